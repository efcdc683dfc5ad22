/*
 * Keeps a small insertion-ordered map in one flat Object array and finds keys by linear search, so
 * each lookup, put and remove scans the live entries. Entries 0 to size-1 stay packed at the
 * front. removeAt shifts later pairs down and nulls the freed pair. equals and hashCode use the
 * java.util.Map formulas, so they agree with any Map holding the same entries.
 */
package app.hook;

import java.util.Arrays;
import java.util.Map;

/**
 * The array behind SimpleMap: the key of entry i at array[2i], its value at array[2i+1], in the
 * order the keys were first put. Keys are compared with equals.
 */
public class MapBase<K, V> {
    /**
     * Room for four pairs to start with; only the first size pairs are live, and the slots after
     * them stay null.
     */
    Object[] array = new Object[8];
    int size;

    public int indexOfKey(Object key) {
        for (int i = 0; i < size; i++) {
            // i << 1 is 2i, the key slot; entry 3 keeps its key at array[6] and its value at
            // array[7].
            if (equal(array[i << 1], key)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfValue(Object value) {
        for (int i = 0; i < size; i++) {
            if (equal(array[(i << 1) + 1], value)) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    public K keyAt(int index) {
        return (K) array[index << 1];
    }

    @SuppressWarnings("unchecked")
    public V valueAt(int index) {
        return (V) array[(index << 1) + 1];
    }

    public V setValueAt(int index, V value) {
        V old = valueAt(index);
        array[(index << 1) + 1] = value;
        return old;
    }

    public V removeAt(int index) {
        V old = valueAt(index);
        // With size 3 and index 0, this copies 4 slots from array[2] to array[0]. The two lines
        // after it null the last pair, which is now a duplicate, so the array holds no stale
        // references.
        System.arraycopy(array, (index + 1) << 1, array, index << 1, (size - index - 1) << 1);
        size--;
        array[size << 1] = null;
        array[(size << 1) + 1] = null;
        return old;
    }

    public void clear() {
        Arrays.fill(array, null);
        size = 0;
    }

    public void ensureCapacity(int minimumCapacity) {
        // Each entry needs two slots, so capacity is measured as minimumCapacity << 1.
        if (array.length < minimumCapacity << 1) {
            array = Arrays.copyOf(array, minimumCapacity << 1);
        }
    }

    public V put(K key, V value) {
        int index = indexOfKey(key);
        if (index >= 0) {
            return setValueAt(index, value);
        }
        if (array.length < (size + 1) << 1) {
            // Grows only when no free pair is left. At size 4 with length 8, a put needs 10 slots;
            // ensureCapacity(8) makes the length 16, which holds 8 pairs.
            ensureCapacity(size * 2);
        }
        array[size << 1] = key;
        array[(size << 1) + 1] = value;
        size++;
        return null;
    }

    public V get(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? valueAt(index) : null;
    }

    public V remove(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? removeAt(index) : null;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    /**
     * Equal to any Map with the same entries.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Map) || ((Map<?, ?>) object).size() != size) {
            return false;
        }
        Map<?, ?> map = (Map<?, ?>) object;
        for (int i = 0; i < size; i++) {
            Object key = keyAt(i);
            // A missing key and a null value both make map.get return null, so containsKey tells a
            // null mapping from an absent one.
            if (!equal(valueAt(i), map.get(key)) || (valueAt(i) == null && !map.containsKey(key))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (int i = 0; i < size; i++) {
            Object key = keyAt(i);
            Object value = valueAt(i);
            // The sum of key hash XOR value hash for each entry, so the order of entries does not
            // change the result.
            hash += (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
        }
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        for (int i = 0; i < size; i++) {
            builder.append(i > 0 ? ", " : "").append(keyAt(i)).append('=').append(valueAt(i));
        }
        return builder.append('}').toString();
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
