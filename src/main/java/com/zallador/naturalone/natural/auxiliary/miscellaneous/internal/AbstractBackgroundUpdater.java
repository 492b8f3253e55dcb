/*
 * Folds update requests into one flag that a single daemon thread, started lazily, waits on.
 * setDirty sets the flag and wakes the thread. run clears the flag under the lock before each
 * performUpdate. So a setDirty during an update leads to exactly one more update afterwards, and
 * many calls before the thread wakes lead to just one.
 */
package com.zallador.naturalone.natural.auxiliary.miscellaneous.internal;

/**
 * Runs performUpdate in a background thread of its own after each setDirty. The dirty state is
 * cleared when an update starts, so an update can ask isDirty to learn that a newer request came
 * in meanwhile.
 */
public abstract class AbstractBackgroundUpdater implements IBackgroundUpdater {

    private final Object lock = new Object();
    /**
     * Set by setDirty; cleared by run when an update starts and by dispose.
     */
    private boolean dirty;
    private boolean disposed;
    private Thread thread;

    /**
     * Performs the update; runs in the background thread.
     */
    protected abstract void performUpdate();

    @Override
    public void setDirty() {
        synchronized (lock) {
            if (disposed) {
                return;
            }
            dirty = true;
            if (thread == null) {
                thread = new Thread(this::run, getClass().getName());
                thread.setDaemon(true);
                thread.start();
            }
            lock.notifyAll();
        }
    }

    @Override
    public boolean isDirty() {
        synchronized (lock) {
            return dirty;
        }
    }

    @Override
    public void dispose() {
        synchronized (lock) {
            disposed = true;
            dirty = false;
            lock.notifyAll();
        }
    }

    private void run() {
        for (;;) {
            synchronized (lock) {
                while (!dirty && !disposed) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (disposed) {
                    return;
                }
                // Cleared before the update and under the lock, so a request that comes during
                // performUpdate is kept and not lost when the update ends.
                dirty = false;
            }
            try {
                // Called without the lock held, so setDirty never waits for an update to finish.
                performUpdate();
            } catch (RuntimeException e) {
                // One failed update must not end the updates that follow.
                e.printStackTrace();
            }
        }
    }
}
