/*
 * Feeds the map model into a JFace tree viewer as the outline and keeps it current by listening to
 * property changes on every property-aware object under the input. Events are moved onto the
 * display thread and dispatched by property name: most lead to a label update, while child and
 * sequence changes mark the parent dirty in a background hierarchy updater, which later calls
 * syncRefresh. Selections requested while updates are pending are kept in a lock-guarded deferred
 * map and reapplied after the refresh that covers them. inputChanged must run before events
 * arrive, since the handlers use the stored viewer.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.internal.AbstractBackgroundHierarchyUpdater;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.internal.IBackgroundHierarchyUpdater;
import com.zallador.naturalone.natural.mapeditor.model.ArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.MapProfile;
import com.zallador.naturalone.natural.mapeditor.model.PropertyAwareObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IColorDefinition;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataItem;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldAttributes;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapData;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapProfile;
import com.zallador.naturalone.natural.mapeditor.model.internal.IPropertyAwareObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.ITextConstant;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Content provider implementation for the map outline view.
 * 
 * <p>
 * This implementation hooks itself into the property change support mechanism of the model and
 * updates the content of the tree view accordingly.
 * 
 */
public class MapOutlineContentProvider implements ITreeContentProvider, PropertyChangeListener
{
    /**
     * Set on every inputChanged call; the handlers cast it to TreeViewer.
     */
    private Viewer viewer;
    /**
     * Root of the listener registration; unhooked and replaced only when a different input object
     * arrives.
     */
    private Object input;
    /**
     * Objects of a pending selection mapped to whether they still await a refresh; null when no
     * selection is deferred.
     */
    private Map<IHierarchyObject, Boolean> deferredSelection;
    /**
     * Guards deferredSelection, which is touched both from setSelection and from refreshes run for
     * the updater.
     */
    private Object deferredSelectionLock = new Object();

    /**
     * Collects objects marked dirty by child and sequence changes and later refreshes them through
     * syncRefresh; getParent gives it the hierarchy so it can relate dirty objects to one another.
     */
    private IBackgroundHierarchyUpdater<IHierarchyObject> asyncSequenceUpdater = new AbstractBackgroundHierarchyUpdater<IHierarchyObject>()
    {
        @Override
        protected void performUpdate(IHierarchyObject obj)
        {
            syncRefresh(obj);
        }

        @Override
        protected IHierarchyObject getParent(IHierarchyObject obj)
        {
            return obj.getParent();
        }
    };

    /**
     * Returns if an object is a descendant of another object.
     * 
     * @param child the object to check
     * @param parent the potential ancestor of the starting object
     * @return <code>true</code> if the first object is a descendant of the second one
     */
    private boolean isDescendant(IHierarchyObject child, IHierarchyObject parent)
    {
        // Walks upward starting from the parent of child, so an object is never its own
        // descendant; reaching a null parent ends the walk with false.
        for (;;)
        {
            child = child.getParent();
            if (child == null)
            {
                return false;
            }

            if (child == parent)
            {
                return true;
            }
        }
    }

    /**
     * Synchronize the viewer's node corresponding to the given object.
     * 
     * @param obj the object in the model
     */
    public void syncRefresh(IHierarchyObject obj)
    {
        // Needs a viewer with a live control; the refresh runs on the display thread and the
        // caller blocks until it finishes.
        Display display = getViewer().getControl().getDisplay();
        final IHierarchyObject o = obj;

        display.syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                ((TreeViewer) viewer).refresh(o, false);

                // reapply outstanding selection
                ISelection selection = validateDeferredSelection(o);
                // validateDeferredSelection returns null while other deferred objects still wait
                // for their refresh, so the current selection is left alone until the last
                // covering refresh.
                if (selection != null)
                {
                    viewer.setSelection(selection, true);
                }
            }
        });
    }

    /**
     * Sets the selection of the map outline view for a given set of objects.
     * 
     * @param selection the selection to highlight in the editor
     */
    public void setSelection(ISelection selection)
    {
        // A null selection clears any deferred one; while the updater still holds dirty objects
        // the selection is stored instead, since the matching tree nodes may not be refreshed yet.
        if ((selection == null) || asyncSequenceUpdater.isDirty())
        {
            setDeferredSelection(selection);
        }
        else
        {
            // With nothing pending the selection applies at once and is revealed.
            viewer.setSelection(selection, true);
        }
    }

    /**
     * Checks whether the given object is hidden in the hierarchy.
     * 
     * @param obj the object to check
     * @return <code>true</code> if the object is to be hidden
     */
    private boolean isHidden(Object obj)
    {
        // Profiles, data items, field attributes and color definitions are kept out of the tree;
        // changes to data items are therefore shown on their parent instead.
        return (obj instanceof IMapProfile) || (obj instanceof IDataItem) || (obj instanceof IFieldAttributes)
            || (obj instanceof IColorDefinition);
    }

    /**
     * Checks whether the given object is of interest for update purposes.
     * 
     * @param obj the object to check
     * @return <code>true</code> if the object is of interest
     */
    private boolean isOfInterest(Object obj)
    {
        // Every object passes, so the hook and unhook walks register on each property-aware object
        // they reach.
        return true;
    }

    /**
     * Returns the list of visible children for a given object in the tree view.
     * 
     * @param obj the parent element
     * @return a list of visible elements
     * @see ITreeContentProvider#getChildren(Object)
     */
    private List<Object> getVisibleChildren(Object obj)
    {
        List<Object> visibleChildren = new ArrayList<Object>();
        // The model itself is not a node: its visible children are the root and, for a map whose
        // profile uses dynamic layout, the layout map as a second top-level node.
        if (obj instanceof IMapModel)
        {
            Object root = ((IMapModel) obj).getRoot();
            if (root != null)
            {
                visibleChildren.add(root);
            }
            if ((root instanceof IMap))
            {
                IMap map = (IMap) root;
                IMap layoutMap = map.getLayoutMap();
                if ((layoutMap != null) && map.getProfile().isDynamicLayout())
                {
                    visibleChildren.add(layoutMap);
                }
            }
        }
        else if (obj instanceof IHierarchyObject)
        {
            // Ordinary hierarchy objects show their children minus the hidden types; any other
            // element has no children.
            for (Object child : ((IHierarchyObject) obj).getChildren())
            {
                if (!isHidden(child))
                {
                    visibleChildren.add(child);
                }
            }
        }
        return visibleChildren;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider
     */
    @Override
    public Object[] getChildren(Object parentElement)
    {
        return getVisibleChildren(parentElement).toArray();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider
     */
    public Object getParent(Object element)
    {
        // Non-hierarchy elements report no parent, which ends the viewer's upward search when it
        // reveals elements.
        if (element instanceof IHierarchyObject)
        {
            return ((IHierarchyObject) element).getParent();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider
     */
    public boolean hasChildren(Object element)
    {
        // Builds the full visible child list just to test emptiness, so a node whose children are
        // all hidden shows no expand arrow.
        return !getVisibleChildren(element).isEmpty();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider
     */
    public Object[] getElements(Object inputElement)
    {
        // Top-level elements are the input's visible children, so for a map model the tree starts
        // at its root and optional layout map.
        return getChildren(inputElement);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider
     */
    public void dispose()
    {
        // Removes the listener from the whole input tree before stopping the updater, so no
        // further events reach a disposed provider.
        unhookPropertyChangeListener(input);
        asyncSequenceUpdater.dispose();
    }

    /**
     * Registers this class as a property change listener for all suitable model objects below the
     * given object. The method parses the whole subtree and installs a listener for all relevant
     * objects.
     * 
     * @param obj the model element for which listeners are to be registered
     */
    private void hookPropertyChangeListener(Object obj)
    {
        // Objects that are not property-aware, including null, end the walk, so nothing below them
        // is hooked.
        if (obj instanceof IPropertyAwareObject)
        {
            if (isOfInterest(obj))
            {
                ((PropertyAwareObject) obj).addPropertyChangeListener(this);
            }
            // The root and the layout map are followed in addition to the ordinary hierarchy
            // children handled below.
            if (obj instanceof IMapModel)
            {
                hookPropertyChangeListener(((IMapModel) obj).getRoot());
            }

            if (obj instanceof IMap)
            {
                IMap map = (IMap) obj;
                hookPropertyChangeListener(map.getLayoutMap());
            }

            if (obj instanceof IHierarchyObject)
            {
                IHierarchyObject hierarchyObject = (IHierarchyObject) obj;
                for (Object child : hierarchyObject.getChildren())
                {
                    hookPropertyChangeListener(child);
                }
            }
        }
    }

    /**
     * De-registers this class as a property change listener for all suitable model objects below
     * the given object. The method parses the whole subtree and removes the listener from all
     * relevant objects.
     * 
     * @param obj the model element for which listeners are to be de-registered
     */
    private void unhookPropertyChangeListener(Object obj)
    {
        // Mirrors hookPropertyChangeListener over the same objects, so a subtree hooked earlier is
        // released completely when it is replaced or removed.
        if (obj instanceof IPropertyAwareObject)
        {
            if (isOfInterest(obj))
            {
                ((PropertyAwareObject) obj).removePropertyChangeListener(this);
            }
            if (obj instanceof IMapModel)
            {
                unhookPropertyChangeListener(((IMapModel) obj).getRoot());
            }
            if (obj instanceof IMap)
            {
                IMap map = (IMap) obj;
                unhookPropertyChangeListener(map.getLayoutMap());
            }
            if (obj instanceof IHierarchyObject)
            {
                IHierarchyObject hierarchyObject = (IHierarchyObject) obj;
                for (Object child : hierarchyObject.getChildren())
                {
                    unhookPropertyChangeListener(child);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
        // The viewer is stored even when the input is unchanged, because the handlers depend on
        // it.
        this.viewer = viewer;

        // Listeners move from the old input to the new one only when the identity changes; a
        // pending deferred selection refers to the old model and is dropped.
        if (newInput != oldInput)
        {
            unhookPropertyChangeListener(input);
            input = newInput;
            hookPropertyChangeListener(input);

            setDeferredSelection(null);
        }
    }

    /**
     * Returns the viewer associated with this class.
     * 
     * @return the viewer
     */
    public Viewer getViewer()
    {
        return viewer;
    }

    /**
     * Returns the input for this model.
     * 
     * @return the input for this model
     */
    public Object getInput()
    {
        return input;
    }

    /**
     * Returns the current value of the deferred selection, if any.
     * 
     * @return the deferred selection or <code>null</code>
     */
    private ISelection getDeferredSelection()
    {
        // Builds a fresh selection from the keys, ignoring the pending flags; the hash map does
        // not keep the order the caller passed in.
        ISelection result = null;
        synchronized (deferredSelectionLock)
        {
            if (deferredSelection != null)
            {
                result = new StructuredSelection(deferredSelection.keySet().toArray());
            }
        }
        return result;
    }

    /**
     * Sets the deferred selection to the given selection. This must be an instance of a
     * {@link IStructuredSelection structured selection}.
     * 
     * @param selection the selection to apply
     */
    private void setDeferredSelection(ISelection selection)
    {
        synchronized (deferredSelectionLock)
        {
            if (selection == null)
            {
                deferredSelection = null;
            }
            else
            {
                // The map is reused and cleared, so a new deferred selection replaces rather than
                // extends the previous one.
                if (deferredSelection == null)
                {
                    deferredSelection = new HashMap<IHierarchyObject, Boolean>();
                }
                else
                {
                    deferredSelection.clear();
                }
                for (Iterator<?> iter = ((IStructuredSelection) selection).iterator(); iter.hasNext();)
                {
                    Object obj = iter.next();
                    // Only hierarchy objects are kept, each flagged with the updater's isDirty
                    // answer for it at this moment; duplicates collapse into one key.
                    if (obj instanceof IHierarchyObject)
                    {
                        deferredSelection.put(((IHierarchyObject) obj), asyncSequenceUpdater
                            .isDirty((IHierarchyObject) obj));
                    }
                }

                Set<IHierarchyObject> keySet = deferredSelection.keySet();
                if (keySet != null)
                {
                	keySet = null;
                }
            }
        }
    }

    /**
     * Check whether all deferred selections are valid, i.e. whether all update operations on the
     * given object have taken place.
     * 
     * @param o the object whose update has completed
     * @return the modified selection or <code>null</code> to not modify the existing selection
     */
    private ISelection validateDeferredSelection(IHierarchyObject o)
    {
        ISelection selection = null;
        synchronized (deferredSelectionLock)
        {
            if (deferredSelection != null)
            {
                // Each refresh of o clears the pending flag of deferred objects that are o or lie
                // below it; any other still-pending object keeps the selection deferred. Example:
                // deferred {A pending, B clear} with A under P; refreshing P clears A, no flag is
                // left true, and the selection {A, B} is returned and the deferral dropped.
                boolean valid = true;
                for (IHierarchyObject obj : deferredSelection.keySet())
                {
                    if (deferredSelection.get(obj).booleanValue())
                    {
                        if (obj == o || isDescendant(obj, o))
                        {
                            deferredSelection.put(obj, false);
                        }
                        else
                        {
                            valid = false;
                        }
                    }
                }
                if (valid)
                {
                    // getDeferredSelection takes the same lock again, which Java monitors allow
                    // for the thread already holding it.
                    selection = getDeferredSelection();
                    deferredSelection = null;
                }
            }
        }
        return selection;
    }

    /**
     * Removes all deferred selections that are, or are contained by, the given node.
     * 
     * @param oldChild the node whose subtree is removed from the deferred selection
     */
    private void pruneDeferredSelection(IHierarchyObject oldChild)
    {
        synchronized (deferredSelectionLock)
        {
            if (deferredSelection != null)
            {
                // Removal goes through the iterator so the key set can change during the walk; the
                // node itself and everything below it are dropped.
                Set<IHierarchyObject> keySet = deferredSelection.keySet();
                for (Iterator<IHierarchyObject> iter = keySet.iterator(); iter.hasNext();)
                {
                    IHierarchyObject obj = iter.next();
                    if ((obj == oldChild) || isDescendant(obj, oldChild))
                    {
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * Central handling of model changes, dispatching on the name of the changed property.
     * 
     * @param evt the event that occurred on the model object
     */
    private void handlePropertyChange(PropertyChangeEvent evt)
    {
        String property = evt.getPropertyName();
        // CHILD is tested on its own rather than in the chain below, so a CHILD event also reaches
        // the final else branch and gets a label update for its source.
        if ("CHILD".equals(property))
        {
            handleChildChange(evt);
        }

        if ("SEQUENCE".equals(property))
        {
            handleSequenceChange(evt);
        }
        else if ("PRINTMODE".equals(property))
        {
            handleMapPrintModeChange(evt);
        }
        else if ("DYNAMICLAYOUT".equals(property))
        {
            handleDynamicLayoutChange(evt);
        }
        else if ("LAYOUTMAP".equals(property))
        {
            handleLayoutMapChange(evt);
        }
        else if ("ITEMNAME".equals(property))
        {
            handleItemNameChange(evt);
        }
        else if ("ITEMARRAYDEF".equals(property))
        {
            handleItemArrayDefChange(evt);
        }
        else if ("DATAITEM".equals(property))
        {
            handleDataItemReferenceChange(evt);
        }
        else if ("ITEMLENGTH".equals(property))
        {
            handleItemLengthChange(evt);
        }
        else if ("ITEMPRECISION".equals(property))
        {
            handleItemPrecisionChange(evt);
        }
        else if ("DECIMALCHARACTER".equals(property))
        {
            handleDecimalCharacterChange(evt);
        }
        else if ("NAME".equals(property) || "LIBRARYNAME".equals(property))
        {
            handleNameChange(evt);
        }
        else
        {
            // Any other property just relabels its source; for an ArrayManager the same property
            // is also updated on each element it manages.
            TreeViewer viewer = (TreeViewer) getViewer();
            viewer.update(evt.getSource(), new String[]
            {
                property
            });

            if (evt.getSource() instanceof ArrayManager)
            {
                for (Object model : ((ArrayManager) evt.getSource()).getElements())
                {
                    viewer.update(model, new String[]
                    {
                        property
                    });
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans. PropertyChangeEvent)
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt)
    {
        // Handling always runs on the display thread via syncExec, and the sender waits until the
        // tree work is done.
        try
        {
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    handlePropertyChange(evt);
                }
            };
            // With no viewer or control yet these lookups throw a NullPointerException, which the
            // empty catch swallows, so the event is ignored.
            Control control = getViewer().getControl();
            Display display = control.getDisplay();
            display.syncExec(runnable);
        }
        catch (java.lang.NullPointerException npe)
        {
        }
    }

    protected void handleMapPrintModeChange(PropertyChangeEvent evt)
    {
        if (evt.getSource() instanceof IMapProfile)
        {
            Character oldValue = (Character) evt.getOldValue(), newValue = (Character) evt.getNewValue();
            // A refresh is needed only when the mode crosses the value 'I' in either direction:
            // 'I' to 'X' triggers it, 'X' to 'Y' does not.
            boolean refresh = (oldValue.charValue() == 'I') != (newValue.charValue() == 'I');

            if (refresh)
            {
                MapProfile profile = (MapProfile) evt.getSource();
                IMap map = (IMap) profile.getParent();
                if (map != null)
                {
                    // Each text constant of the map gets its own event with the same property name
                    // and values, sent back through propertyChange.
                    for (IField field : map.getFields())
                    {
                        if (field instanceof ITextConstant)
                        {
                            PropertyChangeEvent e = new PropertyChangeEvent(field, evt.getPropertyName(), evt
                                .getOldValue(), evt.getNewValue());
                            propertyChange(e);
                        }
                    }
                }
            }
        }
    }

    protected void handleChildChange(PropertyChangeEvent evt)
    {
        Object newChild = evt.getNewValue();
        Object oldChild = evt.getOldValue();
        // A replaced child has its subtree unhooked before the new subtree is hooked, so no
        // listener stays on removed objects; the parent is then marked dirty and the structural
        // refresh happens later through syncRefresh.
        if (newChild != oldChild)
        {
            if (oldChild != null)
            {
                unhookPropertyChangeListener(oldChild);
            }
            if (newChild != null)
            {
                hookPropertyChangeListener(newChild);
            }
            asyncSequenceUpdater.setDirty((IHierarchyObject) evt.getSource());
        }
    }

    protected void handleSequenceChange(PropertyChangeEvent evt)
    {
        // Reordering is refreshed lazily in the same way as child changes.
        asyncSequenceUpdater.setDirty((IHierarchyObject) evt.getSource());
    }

    protected void handleDynamicLayoutChange(PropertyChangeEvent evt)
    {
        if (evt.getSource() instanceof IMapProfile)
        {
            // The profile's parent is taken to be a map; when a layout map exists the listener
            // follows the new dynamic flag, and the full refresh lets getVisibleChildren add or
            // drop the layout map node.
            IMap map = (IMap) ((MapProfile) evt.getSource()).getParent();
            IMap layoutMap = map.getLayoutMap();
            if (layoutMap != null)
            {
                Boolean isDynamic = (Boolean) evt.getNewValue();
                if (isDynamic.booleanValue())
                {
                    hookPropertyChangeListener(layoutMap);
                }
                else
                {
                    unhookPropertyChangeListener(layoutMap);
                }
                viewer.refresh();
            }
        }
    }

    protected void handleLayoutMapChange(PropertyChangeEvent evt)
    {
        if (evt.getSource() instanceof IMap)
        {
            IMap map = (IMap) evt.getSource();
            // Without dynamic layout the layout map is not shown, so its replacement is ignored
            // here.
            if (map.getProfile().isDynamicLayout())
            {
                Object newLayoutMap = evt.getNewValue();
                Object oldLayoutMap = evt.getOldValue();
                if (newLayoutMap != oldLayoutMap)
                {
                    // The new layout map is hooked before the old one is released; null values are
                    // skipped.
                    if (newLayoutMap != null)
                    {
                        hookPropertyChangeListener(newLayoutMap);
                    }
                    if (oldLayoutMap != null)
                    {
                        unhookPropertyChangeListener(oldLayoutMap);
                    }
                }
                viewer.refresh();
            }
        }
    }

    protected void handleItemNameChange(PropertyChangeEvent evt)
    {
        if (evt.getSource() instanceof IDataItem)
        {
            handleDataItemChange(evt);
        }
    }

    protected void handleItemLengthChange(PropertyChangeEvent evt)
    {
        if (evt.getSource() instanceof IDataItem)
        {
            handleDataItemChange(evt);
        }
    }

    protected void handleItemPrecisionChange(PropertyChangeEvent evt)
    {
        if (evt.getSource() instanceof IDataItem)
        {
            handleDataItemChange(evt);
        }
    }

    protected void handleItemArrayDefChange(PropertyChangeEvent evt)
    {
        if (evt.getSource() instanceof IDataItem)
        {
            handleDataItemChange(evt);
        }
    }

    protected void handleDataItemChange(PropertyChangeEvent evt)
    {
        // Data items are hidden nodes, so the change is shown by updating the label of their
        // parent.
        IDataItem dataItem = (IDataItem) evt.getSource();
        ((TreeViewer) viewer).update(dataItem.getParent(), new String[]
        {
            evt.getPropertyName()
        });
    }

    protected void handleDataItemReferenceChange(PropertyChangeEvent evt)
    {
        // The listener moves from the previously referenced item to the new one; a null on either
        // side does nothing because the walks check the type first.
        hookPropertyChangeListener(evt.getNewValue());
        unhookPropertyChangeListener(evt.getOldValue());
        ((TreeViewer) viewer).update(evt.getSource(), new String[]
        {
            evt.getPropertyName()
        });
    }

    protected void handleDecimalCharacterChange(PropertyChangeEvent evt)
    {
        if (evt.getSource() instanceof IMapProfile)
        {
            MapProfile profile = (MapProfile) evt.getSource();
            IMap map = (IMap) profile.getParent();

            if (map != null)
            {
                for (IMapDataSection section : map.getDataSections())
                {
                    for (IMapData mapData : section.getDatas())
                    {
                        // Only entries with a precision above zero show a decimal character, e.g.
                        // precision 2 is updated and precision 0 is skipped.
                        if (mapData.getData().getPrecision() > 0)
                        {
                            ((TreeViewer) viewer).update(mapData, new String[]
                            {
                                evt.getPropertyName()
                            });
                        }
                    }
                }
            }
        }
    }

    private void handleNameChange(PropertyChangeEvent evt)
    {
        // The model has no node of its own, so its name change is shown on the root node; without
        // a root nothing is updated.
        if (evt.getSource() instanceof IMapModel)
        {
            IMapModel model = (IMapModel) evt.getSource();
            if (model.getRoot() != null)
            {
                ((TreeViewer) viewer).update(model.getRoot(), new String[]
                {
                    evt.getPropertyName()
                });
            }
        }
        else
        {
            ((TreeViewer) viewer).update(evt.getSource(), new String[]
            {
                evt.getPropertyName()
            });
        }

    }
}
