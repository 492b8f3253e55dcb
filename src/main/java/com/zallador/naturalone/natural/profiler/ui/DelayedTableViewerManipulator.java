/*
 * Batches additions to a JFace table viewer: add() queues elements under this object's lock and
 * asks the base class for a delayed UI pass, and run(), invoked on the display thread after the
 * delay, hands the whole queue to the viewer in one call.
 */
package com.zallador.naturalone.natural.profiler.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;

public class DelayedTableViewerManipulator extends DelayedViewerManipulator
    {
        private TableViewer viewer;

        /**
         * c'tor.
         * 
         * @param viewer
         * @param delayInMs
         */
        public DelayedTableViewerManipulator (final TableViewer viewer, final int delayInMs)
            {
                super (viewer, delayInMs);
                this.viewer = viewer;
            }

        private List<Object> addedElements = new ArrayList<Object> ();

        /* (non-Javadoc)
         * @see java.lang.Runnable#run() */
        public void run ()
            {
                final Object[] elements;
                // The queue is copied and cleared under the lock so adds arriving during the
                // viewer call start a new batch, and clearing isWaiting lets the next add schedule
                // another pass; the viewer call itself stays outside the lock.
                synchronized (this)
                    {
                        elements = this.addedElements.toArray ();
                        this.addedElements.clear ();
                        this.isWaiting = false;
                    }
                this.viewer.add (elements);
            }

        /**
         * Add element to viewer.
         * 
         * @param element
         *            The object to be added to the viewer
         */
        public synchronized void add (final Object element)
            {
                // addToCache drops an earlier copy of the element before appending it, so an
                // element queued twice is added once, at its latest position.
                addToCache (this.addedElements, element);
            }
    }
