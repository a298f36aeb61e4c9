package android.support.v4.f;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Stand-in for the support library's shrunk array map: the simple array map with a key set view.
 */
public class a<K, V> extends q<K, V> {

    public a() {
    }

    public a(int capacity) {
        super(capacity);
    }

    public Set<K> keySet() {
        return new AbstractSet<K>() {
            @Override
            public Iterator<K> iterator() {
                // Unlike the support library's ArrayMap, this key set's iterator can't remove:
                // remove() throws UnsupportedOperationException.
                return new Iterator<K>() {
                    private int next;

                    @Override
                    public boolean hasNext() {
                        return next < h;
                    }

                    @Override
                    public K next() {
                        if (next >= h) {
                            throw new NoSuchElementException();
                        }
                        return b(next++);
                    }
                };
            }

            @Override
            public int size() {
                return h;
            }
        };
    }
}
