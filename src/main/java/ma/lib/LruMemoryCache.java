package ma.lib;

import android.util.LruCache;

/**
 * Size-bounded cache that drops the least recently used entries first; subclasses give each
 * entry's size through sizeOf.
 */
public class LruMemoryCache<K, V> extends LruCache<K, V> {

    public LruMemoryCache(int maxSize) {
        super(maxSize);
    }
}
