/*
 * Gives every model object a parent link, listeners and tags, all created only when first needed,
 * and sends model-wide state to the root found by walking the parent links. firePropertyChange
 * notifies the object's own listeners and then sets the root's modified flag; only the change from
 * false to true sends MODIFIED to the root's listeners, so a series of edits gives one MODIFIED
 * until setModified(false) clears the flag. The parser and the modified flag are read and written
 * only on the root, so an object without a parent holds its own separate values.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.external.IPropertyAwareObject;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the DDM model objects: a parent link, property change listeners and tags. The root of a
 * model (the object without a parent) holds the Natural parser used for validation and the
 * modified flag that every property change sets; setting the flag does not notify anybody.
 */
public abstract class PropertyAwareObject implements IPropertyAwareObject, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String MODIFIED = "MODIFIED"; //$NON-NLS-1$

    // Listeners, the parent and the tags are not copied when an object is serialized, e.g. to the
    // clipboard; a pasted object gets its parent when it is added again.
    private transient PropertyChangeSupport listeners;
    private transient PropertyAwareObject parent;
    private transient Map<String, Object> tags;
    /**
     * Only the root's copy is used; a value stored on an object that has a parent is ignored until
     * it becomes a root again.
     */
    private transient INaturalDDMParser naturalParser;
    private transient boolean modified;

    public PropertyAwareObject getParent() {
        return parent;
    }

    public void setParent(PropertyAwareObject parent) {
        this.parent = parent;
    }

    /**
     * Parent links must not form a cycle, or this loop never ends.
     */
    private PropertyAwareObject getRoot() {
        PropertyAwareObject root = this;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Created lazily, which also covers objects read back from serialization, where the
        // transient field is null.
        if (listeners == null) {
            listeners = new PropertyChangeSupport(this);
        }
        listeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (listeners != null) {
            listeners.removePropertyChangeListener(listener);
        }
    }

    /**
     * Notifies the listeners of this object. The first change after the model was last marked
     * unmodified marks it modified and sends "MODIFIED" to the listeners of the model root.
     */
    protected void firePropertyChange(String prop, Object oldValue, Object newValue) {
        // The object's own listeners hear first, even on the root, so a root listener gets the
        // property event before MODIFIED.
        if (listeners != null) {
            listeners.firePropertyChange(prop, oldValue, newValue);
        }
        PropertyAwareObject root = getRoot();
        // Later changes while the model is already modified do nothing more at the root.
        if (!root.modified) {
            root.modified = true;
            if (root.listeners != null) {
                root.listeners.firePropertyChange(MODIFIED, false, true);
            }
        }
    }

    /**
     * @return the Natural parser of the model root, or null if none is set
     */
    public INaturalDDMParser getNaturalParser() {
        return getRoot().naturalParser;
    }

    public void setNaturalParser(INaturalDDMParser naturalParser) {
        getRoot().naturalParser = naturalParser;
    }

    public boolean isModified() {
        return getRoot().modified;
    }

    public void setModified(boolean modified) {
        getRoot().modified = modified;
    }

    public Object getTag(String key) {
        return tags != null ? tags.get(key) : null;
    }

    public void setTag(String key, Object value) {
        if (tags == null) {
            tags = new HashMap<String, Object>();
        }
        tags.put(key, value);
    }

    @Override
    public List<IPropertyAwareObject> getChildren() {
        // Returns a new empty list on each call, so callers may change it without affecting the
        // object.
        return new ArrayList<IPropertyAwareObject>();
    }

    @Override
    public boolean hasChildren() {
        return false;
    }
}
