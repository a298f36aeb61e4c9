/*
 * Implements a Set on a map that stores each element as both key and value, so membership,
 * insertion, removal and size go to that map and iteration walks its key set. When the argument to
 * addAll is another instance of this class, it takes the bulk path zza(zza) instead of calling add
 * once per element.
 */
package com.google.android.gms.common.util;

import android.support.v4.f.a;
import android.support.v4.f.q;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

public class zza<E> extends AbstractSet<E> {
    /**
     * Backing map from each element to itself; only its keys carry meaning for the set.
     */
    private final a<E, E> AJ;

    public zza() {
        this.AJ = new a<>();
    }

    public zza(int capacity) {
        this.AJ = new a<>(capacity);
    }

    public zza(Collection<E> collection) {
        this(collection.size());
        addAll(collection);
    }

    @Override
    public boolean add(E e) {
        // An element that is already present returns false and leaves the stored instance in
        // place.
        if (this.AJ.containsKey(e)) {
            return false;
        }
        this.AJ.put(e, e);
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        // Any other collection goes through AbstractSet.addAll, which calls add once per element.
        return collection instanceof zza ? zza((zza) collection) : super.addAll(collection);
    }

    @Override
    public void clear() {
        this.AJ.clear();
    }

    @Override
    public boolean contains(Object obj) {
        return this.AJ.containsKey(obj);
    }

    @Override
    public Iterator<E> iterator() {
        return this.AJ.keySet().iterator();
    }

    @Override
    public boolean remove(Object obj) {
        if (!this.AJ.containsKey(obj)) {
            return false;
        }
        this.AJ.remove(obj);
        return true;
    }

    @Override
    public int size() {
        return this.AJ.size();
    }

    /**
     * Returns whether this set grew; e.g. this {x} merged with {x, y} goes from size 1 to 2 and
     * returns true, while merging {x} alone returns false.
     */
    public boolean zza(zza<? extends E> other) {
        int size = size();
        q targetMap = this.AJ;
        q sourceMap = other.AJ;
        int sourceSize = sourceMap.h;
        targetMap.a(targetMap.h + sourceSize);
        if (targetMap.h == 0) {
            // Empty target: copy the backing arrays directly
            if (sourceSize > 0) {
                System.arraycopy(sourceMap.f, 0, targetMap.f, 0, sourceSize);
                System.arraycopy(sourceMap.g, 0, targetMap.g, 0, sourceSize << 1);
                targetMap.h = sourceSize;
            }
        } else {
            for (int index = 0; index < sourceSize; index++) {
                targetMap.put(sourceMap.b(index), sourceMap.c(index));
            }
        }
        return size() > size;
    }
}
