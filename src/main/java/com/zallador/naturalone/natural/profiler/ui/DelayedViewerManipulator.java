/*
 * Base for coalescing viewer changes: subclasses queue work and call triggerUpdate, which starts
 * at most one background thread while isWaiting is true. That thread sleeps for the delay and
 * then, if the viewer's control is not disposed, runs the subclass's run() synchronously on the
 * display thread. Subclasses must clear isWaiting in run(), otherwise no further pass is ever
 * scheduled.
 */
package com.zallador.naturalone.natural.profiler.ui;

import java.util.Collection;

import org.eclipse.jface.viewers.Viewer;

abstract public class DelayedViewerManipulator implements Runnable
    {
        protected final int delay;

        /**
         * True from triggerUpdate until the subclass's run() clears it; subclasses read and write
         * it inside their synchronized methods.
         */
        protected boolean isWaiting;

        private final Viewer viewer;

        private final class WaitingRunnable implements Runnable
            {
                public void run ()
                    {
                        try
                            {
                                Thread.sleep (DelayedViewerManipulator.this.delay);
                                if (!isDisposed ())
                                    {
                                        syncExec ();
                                    }
                            }
                        catch (InterruptedException e)
                            {
                                e.printStackTrace ();
                            }
                    }
            }

        /**
         * One runnable instance is reused by every delay thread.
         */
        private Runnable waitingRunnable = new WaitingRunnable ();

        /**
         * c'tor.
         * 
         * @param viewer
         * @param delayInMs
         */
        public DelayedViewerManipulator (final Viewer viewer, final int delayInMs)
            {
                this.delay = delayInMs;
                this.viewer = viewer;
            }

        /**
         * Removing and re-adding moves the element to the end of list-like caches; in a set it
         * only keeps a single copy.
         */
        protected void addToCache (final Collection<Object> cache, final Object element)
            {
                // remove and re-add so the element is placed anew in the cache
                if (cache.contains (element))
                    {
                        cache.remove (element);
                    }
                cache.add (element);
                triggerUpdate ();
            }

        protected void triggerUpdate ()
            {
                if (this.isWaiting)
                    {
                        return;
                    }
                this.isWaiting = true;
                // UI refresh thread
                new Thread (this.waitingRunnable, "View Refresh").start ();
            }

        protected boolean isDisposed ()
            {
                return this.viewer.getControl ().isDisposed ();
            }

        protected void syncExec ()
            {
                // syncExec blocks the delay thread until run() has finished on the display thread.
                this.viewer.getControl ().getDisplay ().syncExec (this);
            }
    }
