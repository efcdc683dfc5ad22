/*
 * Adapts MapBase's storage to the full java.util.Map interface by supplying entry, key and value
 * views through a lazily created MapCollections. The anonymous subclass maps each view operation
 * onto SimpleMap's size, its array and its index and mutation methods, so changes made through a
 * view write straight into this map.
 */
package app.hook;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class SimpleMap<K, V> extends MapBase<K, V> implements Map<K, V> {
    /**
     * Created on the first view request and reused for every later one.
     */
    MapCollections<K, V> collectionView;

    private MapCollections<K, V> getCollectionView() {
        if (collectionView == null) {
            collectionView = new MapCollections<K, V>() {
                @Override
                protected int colGetSize() {
                    return SimpleMap.this.size;
                }

                @Override
                protected Object colGetEntry(int index, int offset) {
                    // The slot is index times two plus offset; for index 3 and offset 1 that reads
                    // array[7].
                    return SimpleMap.this.array[(index << 1) + offset];
                }

                @Override
                protected int colIndexOfKey(Object key) {
                    return SimpleMap.this.indexOfKey(key);
                }

                @Override
                protected int colIndexOfValue(Object value) {
                    return SimpleMap.this.indexOfValue(value);
                }

                @Override
                protected Map<K, V> colGetMap() {
                    return SimpleMap.this;
                }

                @Override
                protected void colPut(K key, V value) {
                    SimpleMap.this.put(key, value);
                }

                @Override
                protected V colSetValue(int index, V value) {
                    return SimpleMap.this.setValueAt(index, value);
                }

                @Override
                protected void colRemoveAt(int index) {
                    SimpleMap.this.removeAt(index);
                }

                @Override
                protected void colClear() {
                    SimpleMap.this.clear();
                }
            };
        }

        return collectionView;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Grows storage once for the case where no key of map is already present, instead of
        // growing inside the loop; keys that already exist only leave spare capacity.
        int newSize = size + map.size();
        ensureCapacity(newSize);

        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            K key = entry.getKey();
            V value = entry.getValue();
            put(key, value);
        }
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return getCollectionView().getEntrySet();
    }

    @Override
    public Set<K> keySet() {
        return getCollectionView().getKeySet();
    }

    @Override
    public Collection<V> values() {
        return getCollectionView().getValues();
    }
}
