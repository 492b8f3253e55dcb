package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;

import java.util.Comparator;

/**
 * A list holding {@link IHierarchyObject} instances participating in the change
 * event cycle. Instances are compared to one another by using a
 * {@link Comparator}.
 * 
 * <pre>
 *     Protocol:
 *     - pre
 *     - fire
 *     - post
 * </pre>
 */
public abstract class DynamicPropertyAwareList<E extends IHierarchyObject>
        extends PropertyAwareList<E> {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new list with no parent and comparator.
     */
    public DynamicPropertyAwareList() {
        super();
    }

    /**
     * Creates a new list with the specified parent and comparator.
     * 
     * @param parent
     *            the list's parent hierarchy object
     * @param comparator
     *            the list elements comparator
     */
    public DynamicPropertyAwareList(final HierarchyObject parent,
            final Comparator<? super E> comparator) {
        super(parent, comparator);
    }

    /**
     * Pre-fires a list property change and notifies the parent object. If the
     * list is empty, the property change shall be accompanied by a
     * corresponding <code>CHILD</code> property change event.
     * 
     * @param prop
     *            the name of the changed property.
     * @param oldValue
     *            the old value of the property.
     * @param newValue
     *            the new value of the property.
     */
    @Override
    void firePrePropertyChange(final String prop, final Object oldValue,
            final Object newValue) {
        // Only CHILD changes that add (old null) or remove (new null) an element reach the parent.
        // The reference comparison drops no-op changes, and the cast requires the parent to be a
        // PropertyAwareObject.
        if (prop.equals("CHILD") && newValue != oldValue && getParent() != null) {
            if (oldValue == null) {
                // The pre-event runs before the list mutates, so size 0 here means this add makes
                // the list non-empty and the parent sees the list itself appear as a child.
                if (getList().size() == 0) {
                    ((PropertyAwareObject) getParent()).firePrePropertyChange(
                            prop, null, this);
                }
            } else if (newValue == null) {
                // Likewise, size 1 before a removal means the list is about to become empty and
                // leaves the parent as a child.
                if (getList().size() == 1) {
                    ((PropertyAwareObject) getParent()).firePrePropertyChange(
                            prop, this, null);
                }
            }
        }
        // The parent's pre-event is sent before this list's own, while fire and post send the
        // parent's last, so the parent's events enclose the list's events.
        super.firePrePropertyChange(prop, oldValue, newValue);
    }

    /**
     * Fires the list property change and notifies the parent object. If the
     * list is empty, the property change shall be accompanied by a
     * corresponding <code>CHILD</code> property change event.
     * 
     * @param prop
     *            the name of the changed property.
     * @param oldValue
     *            the old value of the property.
     * @param newValue
     *            the new value of the property.
     */
    @Override
    void firePropertyChange(final String prop, final Object oldValue,
            final Object newValue) {
        super.firePropertyChange(prop, oldValue, newValue);
        if (prop.equals("CHILD") && newValue != oldValue && getParent() != null) {
            if (oldValue == null) {
                // Fire runs after the mutation, so adding the first element leaves size 1 and
                // removing the last leaves size 0.
                if (getList().size() == 1) {
                    ((PropertyAwareObject) getParent()).firePropertyChange(
                            prop, null, this);
                }
            } else if (newValue == null) {
                if (getList().size() == 0) {
                    ((PropertyAwareObject) getParent()).firePropertyChange(
                            prop, this, null);
                }
            }
        }
    }

    /**
     * Post-fires a list property change and notifies the parent object. If the
     * list is empty, the property change shall be accompanied by a
     * corresponding <code>CHILD</code> property change event.
     * 
     * @param prop
     *            the name of the changed property.
     * @param oldValue
     *            the old value of the property.
     * @param newValue
     *            the new value of the property.
     */
    @Override
    void firePostPropertyChange(final String prop, final Object oldValue,
            final Object newValue) {
        super.firePostPropertyChange(prop, oldValue, newValue);
        if (prop.equals("CHILD") && newValue != oldValue && getParent() != null) {
            if (oldValue == null) {
                // Same post-mutation sizes as in firePropertyChange, so the parent gets exactly
                // one post event per appearance or disappearance of the list.
                if (getList().size() == 1) {
                    ((PropertyAwareObject) getParent())
                            .firePostPropertyChange(prop, null, this);
                }
            } else if (newValue == null) {
                if (getList().size() == 0) {
                    ((PropertyAwareObject) getParent())
                            .firePostPropertyChange(prop, this, null);
                }
            }
        }
    }
}
