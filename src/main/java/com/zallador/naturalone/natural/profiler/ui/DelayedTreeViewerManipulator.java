/*
 * Batches changes to a JFace tree viewer: add, update and refresh requests queue elements under
 * this object's lock and trigger the base class's delayed UI pass. run() then applies them on the
 * display thread in a fixed order (child additions per parent, label updates, refreshes), packs
 * every column, and clears isWaiting so later requests can schedule a new pass.
 */
package com.zallador.naturalone.natural.profiler.ui;

import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.HotSpotContainer;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeColumn;

public class DelayedTreeViewerManipulator extends DelayedViewerManipulator
    {
        final TreeViewer viewer;

        /**
         * c'tor.
         * 
         * @param viewer
         * @param delayInMs
         */
        public DelayedTreeViewerManipulator (final TreeViewer viewer, final int delayInMs)
            {
                super (viewer, delayInMs);
                this.viewer = viewer;
            }

        /**
         * Elements queued for refresh; refresh() does not queue an element when it or any of its
         * containers is already here.
         */
        private final Collection<Object> elementsToBeRefreshed = new HashSet<Object> ();

        /**
         * Children waiting to be added, keyed by parent; each list keeps arrival order and also
         * keeps duplicates, because adds bypass addToCache.
         */
        private final Map<Object, Collection<Object>> elementsToBeAdded = new HashMap<Object, Collection<Object>> ();

        /**
         * Elements whose labels are to be updated; the set holds each element once.
         */
        private final Collection<Object> updateElements = new HashSet<Object> ();

        /**
         * Steps one level up the hot spot hierarchy: a HotSpotContainer leads to its hot spot
         * model, any other hot spot to its parent, and anything that is not a hot spot to null,
         * which ends the walk in refresh().
         */
        private static Object getContainerObject (final Object element)
            {
                if (element instanceof IHotSpot)
                    {
                        IHotSpot hotSpot = (IHotSpot)element;
                        if (hotSpot instanceof HotSpotContainer)
                            {
                                return hotSpot.getHotSpotModel ();
                            }
                        else
                            {
                                return hotSpot.getParent ();
                            }

                    }
                else
                    {
                        return null;
                    }
            }

        /**
         * Refresh view.
         * 
         * @param element
         */
        public synchronized void refresh (final Object element)
            {
                // Walk from the element through its containers; if the element or any ancestor is
                // already queued, the pending refresh of that ancestor covers it. Example: for a
                // hot spot whose parent is queued, the first check fails, the second matches and
                // the method returns without queuing.
                Object suspect = element;
                while (suspect != null)
                    {
                        if (this.elementsToBeRefreshed.contains (suspect))
                            {
                                return;
                            }
                        suspect = getContainerObject (suspect);

                    }
                addToCache (this.elementsToBeRefreshed, element);
            }

        /**
         * Update element.
         * 
         * @param element
         */
        public synchronized void update (final Object element)
            {
                addToCache (this.updateElements, element);
            }

        /**
         * Add element at the given parent object.
         * 
         * @param parent
         * @param element
         */
        public synchronized void add (final Object parent, final Object element)
            {
                // Adds use the multi-map directly, so triggerUpdate is called here; it starts a
                // delay thread only when none is already waiting.
                addToMultiMap (parent, element, this.elementsToBeAdded);
                triggerUpdate ();
            }

        /**
         * Add element to the multi map defined by the given parent and map.
         * 
         * @param parent
         *            parent of added element
         * @param element
         *            the element to be added to the map
         * @param map2Add
         *            the map to be added the given object to
         */
        private void addToMultiMap (final Object parent, final Object element, final Map<Object, Collection<Object>> map2Add)
            {
                // The child list for a parent is created on its first queued child.
                Collection<Object> set = map2Add.get (parent);
                if (set == null)
                    {
                        set = new ArrayList<Object> ();
                        map2Add.put (parent, set);
                    }
                set.add (element);
            }

        /**
         * The whole pass holds the lock, so add, update and refresh calls from other threads block
         * until it finishes.
         */
        @Override
        public synchronized void run ()
            {
                // When the control is disposed nothing is applied and the queues keep their
                // contents, but isWaiting is still cleared below.
                if (!this.viewer.getControl ().isDisposed ())
                    {
                        for (Object parent : this.elementsToBeAdded.keySet ())
                            {
                                // One viewer add call per parent, carrying all of that parent's
                                // queued children.
                                this.viewer.add (parent, this.elementsToBeAdded.get (parent).toArray ());
                            }
                        this.elementsToBeAdded.clear ();

                        // A null property array asks the viewer for a full label update of each
                        // element.
                        this.viewer.update (this.updateElements.toArray (), null);
                        this.updateElements.clear ();

                        for (Object element : this.elementsToBeRefreshed)
                            {
                                this.viewer.refresh (element);
                            }
                        this.elementsToBeRefreshed.clear ();

                        // pack columns
                        for (TreeColumn column : this.viewer.getTree ().getColumns ())
                            {
                                column.pack ();
                            }
                    }

                this.isWaiting = false;
            }
    }
