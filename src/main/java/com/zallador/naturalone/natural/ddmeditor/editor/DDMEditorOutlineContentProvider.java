/*
 * Supplies the outline tree with its structure: a DDMModel yields its root, a DDM yields its
 * header followed by its fields, and a Field yields its own child fields. When the input changes,
 * inputChanged records the viewer and moves this provider, as property change listener, from every
 * PropertyAwareObject in the old input tree to those in the new one, walking each tree through
 * getChildren. Property events named CHILD, LEVEL, NAME or HEADER_NAME refresh the whole viewer,
 * and CHILD events also move the listener from a replaced subtree to its replacement. The viewer
 * must be set by inputChanged before any property event arrives, because every handler calls
 * refresh on it.
 */
package com.zallador.naturalone.natural.ddmeditor.editor;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDMModel;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Header;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.PropertyAwareObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the DDM editor outline tree viewer.
 */
public class DDMEditorOutlineContentProvider implements ITreeContentProvider,
        PropertyChangeListener {

    /**
     * Assigned only in inputChanged when the input really changes; null until then.
     */
    private Viewer treeViewer;
    /**
     * Root of the tree that currently carries this listener, so the same tree can be unhooked
     * later.
     */
    private Object input;

    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof DDMModel) {
            // The model itself never becomes a node: its single root is the only top element.
            return new Object[] { ((DDMModel) parentElement).getRoot() };
        } else if (parentElement instanceof DDM) {
            final ArrayList<Object> children = new ArrayList<Object>();
            final DDM ddm = (DDM) parentElement;
            // The header is added first, so it always appears above the fields of its DDM.
            children.add(ddm.getHeader());
            children.addAll(ddm.getChildren());
            return children.toArray();
        } else if (parentElement instanceof Field) {
            final ArrayList<Object> children = new ArrayList<Object>();
            final Field field = (Field) parentElement;
            children.addAll(field.getChildren());
            return children.toArray();
        }
        // Headers and unknown objects are leaves.
        return new Object[0];
    }

    /**
     * Only fields and headers report a parent; a DDM or DDMModel gives null and is treated as top
     * level.
     */
    public Object getParent(Object element) {
        if (element instanceof Field) {
            return ((Field) element).getParent();
        } else if (element instanceof Header) {
            return ((Header) element).getParent();
        }
        return null;
    }

    public boolean hasChildren(Object element) {
        if (element instanceof DDMModel) {
            // A model always has a root, so it always reports children.
            return true;
        } else if (element instanceof DDM) {
            // A DDM always has at least its header child, so true is correct even with no fields.
            return true;
        } else if (element instanceof Field) {
            return ((Field) element).hasChildren();
        }
        return false;
    }

    public Object[] getElements(Object inputElement) {
        // For a DDMModel input, the top level shown is therefore its root.
        return getChildren(inputElement);
    }

    public void dispose() {
        // Detaches this listener from the whole current input tree so the model no longer refers
        // to a disposed outline.
        unhookPropertyChangeListener(getInput());
    }

    private Object getInput() {
        return input;
    }

    private void hookPropertyChangeListener(Object obj) {
        if (obj == null) {
            return;
        }

        if (obj instanceof PropertyAwareObject) {
            (((PropertyAwareObject) obj)).addPropertyChangeListener(this);
        }
        // Recursion follows getChildren, so it reaches the header and every nested field shown in
        // the outline.
        for (Object object : getChildren(obj)) {
            hookPropertyChangeListener(object);
        }
    }

    private void unhookPropertyChangeListener(Object obj) {
        if (obj == null) {
            return;
        }

        if (obj instanceof PropertyAwareObject) {
            (((PropertyAwareObject) obj)).removePropertyChangeListener(this);
        }
        for (Object object : getChildren(obj)) {
            unhookPropertyChangeListener(object);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.viewers.IContentProvider
     *      #inputChanged(org.eclipse.jface.viewers.Viewer,
     *           java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Identity comparison: setting the same input again does nothing, which keeps the listener
        // from being registered twice on one object.
        if (newInput != oldInput) {
            treeViewer = viewer;
            // The old tree is unhooked first so its later changes no longer refresh this viewer.
            unhookPropertyChangeListener(getInput());
            input = newInput;
            hookPropertyChangeListener(getInput());
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.beans.PropertyChangeListener#propertyChange(
     *      java.beans.PropertyChangeEvent)
     */
    public void propertyChange(final PropertyChangeEvent evt) {
        final String property = evt.getPropertyName();
        // A null property name would throw NullPointerException here; names are matched exactly
        // and case-sensitively.
        if (property.equals("CHILD")) {
            handleChildChange(evt);
        }
        if (property.equals("LEVEL")) {
            handleLevelChange(evt);
        }
        if (property.equals("NAME")) {
            handleNameChange(evt);
        }
        if (property.equals("HEADER_NAME")) {
            handleHeaderNameChange(evt);
        }
    }

    /**
     * Handles the property change in the child of the outline tree.
     * 
     * @param evt
     *            {@link PropertyChangeEvent}
     */
    private void handleChildChange(PropertyChangeEvent evt) {
        final Object newChild = evt.getNewValue();
        final Object oldChild = evt.getOldValue();
        // Identical old and new values need neither rehooking nor refresh.
        if (newChild != oldChild) {
            if (oldChild != null) {
                // Detaching from the removed subtree stops it from refreshing this outline.
                unhookPropertyChangeListener(oldChild);
            }
            if (newChild != null) {
                // The added subtree is hooked recursively so changes to its fields are seen too.
                hookPropertyChangeListener(newChild);
            }
            // A full refresh is used because the change may add, remove or reorder nodes anywhere
            // under the parent.
            treeViewer.refresh();
        }
    }

    /**
     * Handles the property change in the level of the outline tree.
     * 
     * @param evt
     *            {@link PropertyChangeEvent}
     */
    private void handleLevelChange(PropertyChangeEvent evt) {
        // A level change can move a field to another parent in the hierarchy, so the whole tree is
        // rebuilt.
        treeViewer.refresh();
    }

    /**
     * Handles the property change in the name of the outline tree.
     * 
     * @param evt
     *            {@link PropertyChangeEvent}
     */
    private void handleNameChange(PropertyChangeEvent evt) {
        // Labels come from getName, so a refresh is needed to show the new text.
        treeViewer.refresh();
    }

    /**
     * Handles the property change in the header name of the outline tree.
     * 
     * @param evt
     *            {@link PropertyChangeEvent}
     */
    private void handleHeaderNameChange(PropertyChangeEvent evt) {
        // The header name labels both the header node and its DDM node, so both must be redrawn.
        treeViewer.refresh();
    }

}
