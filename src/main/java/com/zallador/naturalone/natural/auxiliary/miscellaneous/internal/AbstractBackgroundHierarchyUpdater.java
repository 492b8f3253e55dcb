/*
 * Collects objects marked dirty in an ordered set under one lock and lets a single daemon thread,
 * started lazily, drain them. setDirty adds an object and wakes the thread. run takes all marked
 * objects at once, drops those with a dirty ancestor and clears the set. It then calls
 * performUpdate for the rest outside the lock, so marks made during updates gather for the next
 * round. After dispose, setDirty does nothing and the thread ends the next time it checks for
 * work.
 */
package com.zallador.naturalone.natural.auxiliary.miscellaneous.internal;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs performUpdate in a background thread of its own for each dirty object, in the order the
 * objects were marked. A dirty object is skipped when one of its ancestors, as getParent gives
 * them, is dirty as well, because the update of the ancestor covers it.
 *
 * @param <T> the type of the objects
 */
public abstract class AbstractBackgroundHierarchyUpdater<T> implements IBackgroundHierarchyUpdater<T> {

    /**
     * Guards dirtyObjects, disposed and thread, and is the monitor the thread waits on.
     */
    private final Object lock = new Object();
    /**
     * The LinkedHashSet keeps the order of first marking and ignores a repeated mark of an object
     * not yet taken.
     */
    private final Set<T> dirtyObjects = new LinkedHashSet<T>();
    private boolean disposed;
    private Thread thread;

    /**
     * Performs the update of the object; runs in the background thread.
     */
    protected abstract void performUpdate(T object);

    /**
     * @return the parent of the object, or null where the hierarchy ends
     */
    protected abstract T getParent(T object);

    @Override
    public void setDirty(T object) {
        synchronized (lock) {
            if (disposed) {
                return;
            }
            dirtyObjects.add(object);
            if (thread == null) {
                // Created only on the first setDirty and never replaced; as a daemon it does not
                // keep the JVM running.
                thread = new Thread(this::run, getClass().getName());
                thread.setDaemon(true);
                thread.start();
            }
            lock.notifyAll();
        }
    }

    @Override
    public void clearDirty(T object) {
        synchronized (lock) {
            // Takes effect only while the object is still in the set; once run has taken a batch,
            // a cleared object in it is updated anyway.
            dirtyObjects.remove(object);
        }
    }

    @Override
    public boolean isDirty() {
        synchronized (lock) {
            return !dirtyObjects.isEmpty();
        }
    }

    @Override
    public boolean isDirty(T object) {
        synchronized (lock) {
            // Walks from the object up through getParent, so a dirty ancestor makes the object
            // count as dirty too.
            for (T current = object; current != null; current = getParent(current)) {
                if (dirtyObjects.contains(current)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void dispose() {
        synchronized (lock) {
            disposed = true;
            dirtyObjects.clear();
            lock.notifyAll();
        }
    }

    private void run() {
        for (;;) {
            List<T> objects = new ArrayList<T>();
            synchronized (lock) {
                while (dirtyObjects.isEmpty() && !disposed) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (disposed) {
                    return;
                }
                // If A is marked and then B, whose parent is A, the set holds A and B. B is
                // dropped because A is in it, and only A is updated. getParent is called here with
                // the lock held.
                for (T object : dirtyObjects) {
                    if (!hasDirtyAncestor(object)) {
                        objects.add(object);
                    }
                }
                // Clearing under the same lock as the snapshot means each mark is either in this
                // batch or comes later and waits for the next round.
                dirtyObjects.clear();
            }
            // Runs outside the lock, so setDirty, isDirty and clearDirty are not blocked by a long
            // update. A batch already taken is still worked through even if dispose is called
            // meanwhile.
            for (T object : objects) {
                try {
                    performUpdate(object);
                } catch (RuntimeException e) {
                    // One failed update must not end the updates that follow.
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean hasDirtyAncestor(T object) {
        for (T parent = getParent(object); parent != null; parent = getParent(parent)) {
            if (dirtyObjects.contains(parent)) {
                return true;
            }
        }
        return false;
    }
}
