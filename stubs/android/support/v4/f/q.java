package android.support.v4.f;

import java.util.Arrays;

/**
 * Stand-in for the support library's shrunk simple array map: hashes in f, keys and values
 * interleaved in g, size h.
 */
public class q<K, V> {
    public int[] f = new int[0];
    public Object[] g = new Object[0];
    public int h;

    public q() {
    }

    public q(int capacity) {
        a(capacity);
    }

    /** Ensures room for the given number of entries. */
    public void a(int capacity) {
        if (f.length < capacity) {
            f = Arrays.copyOf(f, capacity);
            g = Arrays.copyOf(g, capacity << 1);
        }
    }

    /**
     * Scans linearly in insertion order, unlike the support library's SimpleArrayMap, which keeps
     * hashes sorted and binary-searches them; put here appends instead of inserting in hash order.
     */
    private int indexOf(Object key) {
        int hash = key == null ? 0 : key.hashCode();
        for (int i = 0; i < h; i++) {
            if (f[i] == hash && (key == null ? g[i << 1] == null : key.equals(g[i << 1]))) {
                return i;
            }
        }
        return -1;
    }

    /** The key at index i. */
    @SuppressWarnings("unchecked")
    public K b(int i) {
        return (K) g[i << 1];
    }

    /** The value at index i. */
    @SuppressWarnings("unchecked")
    public V c(int i) {
        return (V) g[(i << 1) + 1];
    }

    public boolean containsKey(Object key) {
        return indexOf(key) >= 0;
    }

    public V put(K key, V value) {
        int i = indexOf(key);
        if (i >= 0) {
            V old = c(i);
            g[(i << 1) + 1] = value;
            return old;
        }
        if (h == f.length) {
            a(Math.max(4, h * 2));
        }
        f[h] = key == null ? 0 : key.hashCode();
        g[h << 1] = key;
        g[(h << 1) + 1] = value;
        h++;
        return null;
    }

    public V remove(Object key) {
        int i = indexOf(key);
        if (i < 0) {
            return null;
        }
        V old = c(i);
        h--;
        System.arraycopy(f, i + 1, f, i, h - i);
        System.arraycopy(g, (i + 1) << 1, g, i << 1, (h - i) << 1);
        g[h << 1] = null;
        g[(h << 1) + 1] = null;
        return old;
    }

    public void clear() {
        Arrays.fill(g, null);
        h = 0;
    }

    public int size() {
        return h;
    }
}
