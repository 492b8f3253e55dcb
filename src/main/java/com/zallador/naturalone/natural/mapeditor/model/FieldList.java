package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldList;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation for {@code IFieldList}.
 * <p>
 * This list is intended to be used only by {@link com.zallador.naturalone.natural.mapeditor.model.HierarchyObject} type components.
 */
public class FieldList extends DynamicPropertyAwareList<IField> implements IFieldList {

    private static final long serialVersionUID = 1L;

    /**
     * The last known index at which the object was present in this list.
     */
    private transient int index;

    /**
     * No-arg constructor.
     */
    FieldList() {
    }

    /**
     * Constructor.
     * 
     * @param parent
     *            the parent of the list
     */
    FieldList(HierarchyObject parent) {
        // Elements are kept ordered by row, then column.
        super(parent, new FieldPositionComparator());
    }


    /**
     * Reinitialize record listeners.
     * 
     * @param in
     *            the stream for de-serialization
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The transient index is not restored and reads 0 until the next position change.
        in.defaultReadObject();
        // The listeners are transient, so they are registered again on every element
        for (IField field : getList()) {
            field.addPropertyChangeListener(this);
            field.addPrePropertyChangeListener(this);
        }
    }


    /**
     * Registers this list as listener on added fields and unregisters it from removed fields.
     */
    @Override
    void firePropertyChange(String prop, Object oldValue, Object newValue) {
        // A CHILD event with no old value is an addition, and one with no new value is a removal.
        // A replacement with both values set changes no registration. Values are cast to Field, so
        // other IField types throw ClassCastException.
        if (prop.equals("CHILD") && (newValue != oldValue)) {
            if (oldValue == null) {
                Field field = (Field) newValue;
                field.addPropertyChangeListener(this);
                field.addPrePropertyChangeListener(this);
            } else {
                if (newValue == null) {
                    Field field = (Field) oldValue;
                    field.removePropertyChangeListener(this);
                    field.removePrePropertyChangeListener(this);
                }
            }
        }
        super.firePropertyChange(prop, oldValue, newValue);
    }

    /**
     * Keeps the list sorted when the position of a field changes.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // With this list registered for both pre- and post-change events, the first ROW or COLUMN
        // event still finds the field at its old place and removes it, remembering that index. The
        // next event no longer finds it and inserts it at the point for its new row and column.
        if (evt.getPropertyName().equals("ROW") || evt.getPropertyName().equals("COLUMN")) {
            Field field = (Field) evt.getSource();

            int index = indexOf(field);
            if (index >= 0) {
                getList().remove(index);
                this.index = index;
            } else {
                // indexOf returns -(insertion point) - 1 when absent; e.g. -3 means insert at 2.
                index = -index - 1;
                getList().add(index, field);
                // SEQUENCE fires only when the field lands at a different index than the one it
                // left.
                if (index != this.index) {
                    firePropertyChange("SEQUENCE", first(), last());
                }
            }
        }

        super.propertyChange(evt);
    }

    /**
     * @return the fields with a width greater than zero
     */
    @Override
    public List<IHierarchyObject> getChildren() {
        // Zero-width fields stay in the list but are hidden from children and, in the methods
        // below, from child events.
        List<IHierarchyObject> list = new ArrayList<IHierarchyObject>();
        for (IField child : getList()) {
            if (child.getWidth() > 0) {
                list.add(child);
            }
        }
        return list;
    }

    /**
     * Fires only if no zero-width field is involved.
     */
    @Override
    protected void fireChildPrePropertyChange(Object o1, Object o2) {
        if (!isZeroWidth(o1, o2)) {
            super.fireChildPrePropertyChange(o1, o2);
        }
    }

    /**
     * Fires only if no zero-width field is involved.
     */
    @Override
    protected void fireChildPropertyChange(Object o1, Object o2) {
        if (!isZeroWidth(o1, o2)) {
            super.fireChildPropertyChange(o1, o2);
        }
    }

    /**
     * Fires only if no zero-width field is involved.
     */
    @Override
    protected void fireChildPostPropertyChange(Object o1, Object o2) {
        if (!isZeroWidth(o1, o2)) {
            super.fireChildPostPropertyChange(o1, o2);
        }
    }

    /**
     * @return true if one of the given fields has a width of zero
     */
    private boolean isZeroWidth(Object o1, Object o2) {
        // Both arguments must be IField or null, otherwise the cast throws.
        if ((o1 != null) && (((IField) o1).getWidth() == 0)) {
            return true;
        }
        if ((o2 != null) && (((IField) o2).getWidth() == 0)) {
            return true;
        }
        return false;
    }

    /**
     * @return true if the object is a field
     */
    @Override
    public boolean canAdd(IHierarchyObject obj) {
        return obj instanceof IField;
    }

}
