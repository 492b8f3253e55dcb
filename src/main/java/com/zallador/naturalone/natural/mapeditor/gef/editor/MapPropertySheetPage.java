/*
 * Shows map model properties in the workbench property sheet, keeping them current while the
 * selected objects change state. selectionChanged passes model selections to an inner listener,
 * which watches the selected hierarchy objects for error-status and modified events and, through
 * its background updater, refreshes the root entry on the UI thread. setRootEntry keeps that entry
 * so the listener can reach it, and a custom sorter orders entries of the same category by sort
 * id.
 */
package com.zallador.naturalone.natural.mapeditor.gef.editor;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.internal.AbstractBackgroundUpdater;
import com.zallador.naturalone.natural.mapeditor.editor.MapEditor;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetSorter;

/**
 * The map property sheet based on a PropertySheetPage.
 * @see MapPropertySheetEntry
 */
public class MapPropertySheetPage extends PropertySheetPage {

    /** The root entry. */
    IPropertySheetEntry rootEntry;

    /** The status change listener. */
    StatusChangeListener statusChangeListener;

    /**
     * This Listener listens for changes in the status of the selected model objects. The root
     * entry of the property sheet is refreshed when an object changes its state.
     */
    protected class StatusChangeListener extends AbstractBackgroundUpdater implements PropertyChangeListener {

        /** The observed objects. */
        private Object[] objects;

        /** Registers this listener on every element of the objects. */
        private void addListeners() {
            // A null array is allowed, and elements that are not hierarchy objects are skipped.
            if (objects != null) {
                for (Object obj : objects) {
                    if (obj instanceof IHierarchyObject) {
                        ((IHierarchyObject) obj).addPropertyChangeListener(this);
                    }
                }
            }
        }

        /** Removes this listener from every element of the objects. */
        private void removeListeners() {
            if (objects != null) {
                for (Object obj : objects) {
                    if (obj instanceof IHierarchyObject) {
                        ((IHierarchyObject) obj).removePropertyChangeListener(this);
                    }
                }
            }
        }

        /**
         * Sets the new Objects.
         * @param objs the new objects
         */
        public void setObjects(final Object[] objs) {
            // The old objects are detached before the new ones are attached, so objects no longer
            // selected stop triggering refreshes.
            removeListeners();
            objects = objs;
            addListeners();
        }

        @Override
        public void dispose() {
            // Detaching first keeps the disposed listener from staying referenced by model
            // objects.
            removeListeners();
            super.dispose();
        }

        /** {@inheritDoc} */
        public void propertyChange(final PropertyChangeEvent evt) {
            String name = evt.getPropertyName();
            if (name.equals("ERRORSTATUS") || name.equals("CHILDERRORSTATUS")
                    || name.equals("MODIFIED")) {
                // setDirty asks the inherited background updater for a refresh rather than
                // refreshing directly; all other property names are ignored.
                setDirty();
            }
        }

        protected void performUpdate() {
            Control control = MapPropertySheetPage.this.getControl();
            // A page whose control is already disposed skips the refresh.
            if (control.isDisposed()) {
                return;
            }
            Display display = MapPropertySheetPage.this.getControl().getDisplay();

            final IPropertySheetEntry rootEntry = MapPropertySheetPage.this.rootEntry;
            if (rootEntry instanceof MapPropertySheetEntry) {
                // The refresh runs synchronously on the display thread, since property sheet
                // widgets may be touched only there; a root entry that is not a
                // MapPropertySheetEntry is never refreshed.
                display.syncExec(new Runnable() {
                    public void run() {
                        ((MapPropertySheetEntry) rootEntry).refresh();
                    }
                });
            }
        }
    }

    /**
     * Instantiates a new map property sheet page.
     */
    public MapPropertySheetPage() {
        super();
        setSorter(new PropertySorter());
        statusChangeListener = new StatusChangeListener();
    }

    public void createControl(final Composite parent) {
        super.createControl(parent);

        // initialize with the current selection of the active page
        IWorkbenchPage activePage = getSite().getPage();
        // Without this the page would stay empty until the next selection event.
        selectionChanged(activePage.getActivePart(), activePage.getSelection());
    }

    /**
     * The sorted view.
     */
    private static class PropertySorter extends PropertySheetSorter {

        @Override
        public int compare(final IPropertySheetEntry entryA, final IPropertySheetEntry entryB) {
            if ((entryA instanceof MapPropertySheetEntry) && (entryB instanceof MapPropertySheetEntry)) {
                MapPropertySheetEntry e1 = (MapPropertySheetEntry) entryA;
                MapPropertySheetEntry e2 = (MapPropertySheetEntry) entryB;
                // Within one sort category, entries are compared by sort id using the collator;
                // anything else falls back to the base class ordering.
                if (e1.getSortCategory().equals(e2.getSortCategory())) {
                    return getCollator().compare(e1.getSortId(), e2.getSortId());
                }
            }
            return super.compare(entryA, entryB);
        }
    }

    @Override
    public void selectionChanged(final IWorkbenchPart part, final ISelection selection) {
        // Only model selections retarget the listener; any other selection leaves the previously
        // observed objects watched.
        if (MapEditor.isModelSelection(selection) && statusChangeListener != null) {
            statusChangeListener.setObjects(((IStructuredSelection) selection).toArray());
        }
        super.selectionChanged(part, selection);
    }

    @Override
    public void dispose() {
        if (statusChangeListener != null) {
            statusChangeListener.dispose();
        }
        super.dispose();
    }

    @Override
    public void setRootEntry(final IPropertySheetEntry entry) {
        // The copy is kept because performUpdate needs the entry to refresh it.
        rootEntry = entry;
        super.setRootEntry(entry);
    }

}
