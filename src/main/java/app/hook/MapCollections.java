/*
 * Builds the entry, key and value views a Map needs on top of abstract col* accessors, which a
 * subclass maps onto its indexed storage. The views and their iterators copy nothing. They walk
 * indices 0 to colGetSize()-1 and read or write through the col* calls each time, so they always
 * show the map as it is now. An entry object is tied to an index, not to a key. After an earlier
 * removal it reads whatever entry now sits at that index.
 */
package app.hook;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Entry, key and value views over an indexed map. They read and write through the col* calls,
 * so a change made through a view is a change of the map.
 */
public abstract class MapCollections<K, V> {
    protected abstract int colGetSize();

    /**
     * Offset 0 is the key of the entry at index, 1 its value.
     */
    protected abstract Object colGetEntry(int index, int offset);

    protected abstract int colIndexOfKey(Object key);

    protected abstract int colIndexOfValue(Object value);

    protected abstract Map<K, V> colGetMap();

    protected abstract void colPut(K key, V value);

    protected abstract V colSetValue(int index, V value);

    protected abstract void colRemoveAt(int index);

    protected abstract void colClear();

    public Set<Map.Entry<K, V>> getEntrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                return new IndexIterator<Map.Entry<K, V>>() {
                    @Override
                    Map.Entry<K, V> get(int index) {
                        // A new IndexEntry is made each step; it reads the map on every getKey or
                        // getValue instead of holding copies.
                        return new IndexEntry(index);
                    }
                };
            }

            @Override
            public int size() {
                return colGetSize();
            }

            @Override
            public boolean add(Map.Entry<K, V> entry) {
                int size = colGetSize();
                colPut(entry.getKey(), entry.getValue());
                // True only when the put added a new key. Replacing the value of an existing key
                // leaves the size unchanged, so this returns false even though the map changed.
                return size != colGetSize();
            }

            @Override
            public boolean contains(Object object) {
                if (!(object instanceof Map.Entry)) {
                    return false;
                }
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) object;
                // The entry matches only when its key is present and the stored value equals its
                // value, with null matching null.
                int index = colIndexOfKey(entry.getKey());
                if (index < 0) {
                    return false;
                }
                Object value = colGetEntry(index, 1);
                return value == null ? entry.getValue() == null : value.equals(entry.getValue());
            }

            @Override
            public void clear() {
                colClear();
            }
        };
    }

    public Set<K> getKeySet() {
        return new AbstractSet<K>() {
            @Override
            public Iterator<K> iterator() {
                return new IndexIterator<K>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    K get(int index) {
                        return (K) colGetEntry(index, 0);
                    }
                };
            }

            @Override
            public int size() {
                return colGetSize();
            }

            @Override
            public boolean contains(Object object) {
                return colIndexOfKey(object) >= 0;
            }

            @Override
            public boolean remove(Object object) {
                int index = colIndexOfKey(object);
                if (index < 0) {
                    return false;
                }
                colRemoveAt(index);
                return true;
            }

            @Override
            public void clear() {
                colClear();
            }
        };
    }

    public Collection<V> getValues() {
        return new AbstractCollection<V>() {
            @Override
            public Iterator<V> iterator() {
                return new IndexIterator<V>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    V get(int index) {
                        return (V) colGetEntry(index, 1);
                    }
                };
            }

            @Override
            public int size() {
                return colGetSize();
            }

            @Override
            public boolean contains(Object object) {
                return colIndexOfValue(object) >= 0;
            }

            @Override
            public boolean remove(Object object) {
                // Removes the one index colIndexOfValue reports, even when several entries share
                // that value.
                int index = colIndexOfValue(object);
                if (index < 0) {
                    return false;
                }
                colRemoveAt(index);
                return true;
            }

            @Override
            public void clear() {
                colClear();
            }
        };
    }

    private abstract class IndexIterator<T> implements Iterator<T> {
        private int index;
        private boolean canRemove;

        abstract T get(int index);

        @Override
        public boolean hasNext() {
            // The size is read on every call, so removals during iteration shrink the bound.
            return index < colGetSize();
        }

        @Override
        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            // Allows one remove after each next and no more.
            canRemove = true;
            return get(index++);
        }

        @Override
        public void remove() {
            if (!canRemove) {
                throw new IllegalStateException();
            }
            canRemove = false;
            // After next, index is one past the entry returned. If next returned entry 2, index is
            // 3; remove deletes entry 2 and sets index to 2. Because colRemoveAt is expected to
            // shift later entries down, as MapBase.removeAt does, the old entry 3 now sits at
            // index 2 and is not skipped.
            colRemoveAt(--index);
        }
    }

    private class IndexEntry implements Map.Entry<K, V> {
        private final int index;

        IndexEntry(int index) {
            this.index = index;
        }

        @SuppressWarnings("unchecked")
        @Override
        public K getKey() {
            return (K) colGetEntry(index, 0);
        }

        @SuppressWarnings("unchecked")
        @Override
        public V getValue() {
            return (V) colGetEntry(index, 1);
        }

        @Override
        public V setValue(V value) {
            return colSetValue(index, value);
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof Map.Entry)) {
                return false;
            }
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) object;
            Object key = getKey();
            Object value = getValue();
            return (key == null ? entry.getKey() == null : key.equals(entry.getKey()))
                    && (value == null ? entry.getValue() == null : value.equals(entry.getValue()));
        }

        @Override
        public int hashCode() {
            Object key = getKey();
            Object value = getValue();
            // The same formula Map.Entry.hashCode specifies, so these entries hash like other Map
            // entries.
            return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
        }
    }
}
