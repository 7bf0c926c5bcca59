package com.valderix.photoeditorapp.photeditormaker.sdk.utils;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A set of callbacks, compared by identity. Iterating works on a snapshot, so callbacks may be
 * added or removed while the set is iterated.
 *
 * @param <T> the callback type
 */
public class CallSet<T> implements Iterable<T> {

    private final CopyOnWriteArrayList<T> calls = new CopyOnWriteArrayList<>();

    /**
     * @param call the callback to add
     * @return false if it was already in the set
     */
    public synchronized boolean add(T call) {
        if (indexOf(call) >= 0) {
            return false;
        }
        return calls.add(call);
    }

    /**
     * @param call the callback to remove
     * @return false if it was not in the set
     */
    public synchronized boolean remove(T call) {
        int index = indexOf(call);
        if (index < 0) {
            return false;
        }
        calls.remove(index);
        return true;
    }

    private int indexOf(T call) {
        for (int i = 0; i < calls.size(); i++) {
            if (calls.get(i) == call) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Iterator<T> iterator() {
        return calls.iterator();
    }
}
