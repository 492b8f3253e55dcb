package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IPropertyAwareList;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.SortedSet;

/**
 * Property aware list.
 * 
 * @param <E>
 *            The element type.
 */
public abstract class PropertyAwareList<E extends IHierarchyObject> extends HierarchyObject implements
        SortedSet<E>, Iterable<E>, Comparator<E>, IPropertyAwareList<E> {

    private static final long serialVersionUID = 1L;

	/**
     * Element iterator.
     * 
     * @param <T>
     *            The type of the iterator.
     */
    private class ElementIterator<T extends IHierarchyObject> implements Iterator<T> {

        /**
         * This iterator wraps the backing list iterator so that removal through it fires the same
         * CHILD events as remove(int) and consults canRemove while a model exists.
         */
        private Iterator<T> iterator;

        private T lastElement;
        
        public ElementIterator(Iterator<T> iterator) {
            super();
            this.iterator = iterator;
        }

        /** {@inheritDoc} */
        public boolean hasNext() {
            // A null backing iterator behaves as an empty one.
            if (iterator != null) {
                return iterator.hasNext();
            } else {
                return false;
            }
        }

        /** {@inheritDoc} */
        public T next() {
            if (iterator != null) {
                lastElement = iterator.next();
                return lastElement;
            } else {
                return null;
            }
        }

        /** {@inheritDoc} */
        public void remove() {
            if (iterator != null) {
            	if (getModel() == null || lastElement.canRemove()) {
            		if (lastElement != null) {
            			fireChildPrePropertyChange(lastElement, null);
            		}
            		iterator.remove();
            		if (lastElement != null) {
            			fireChildPropertyChange(lastElement, null);
            			fireChildPostPropertyChange(lastElement, null);
            			lastElement = null;
            		}
                }
            }
        }
    }

    /** The list of elements. */
    private List<E> list;

    /** The comparator. */
    private Comparator<? super E> comparator;

    /**
     * Default constructor.
     */
    public PropertyAwareList() {
        this(null, null);
    }

    /**
     * Constructor.
     * 
     * @param parent
     *            The parent object.
     * @param comparator
     *            The comparator.
     */
    public PropertyAwareList(HierarchyObject parent, Comparator<? super E> comparator) {
        super();
        setComparator(comparator);
        try {
            setParent(parent);
        } catch (MapModelInvalidInputException e) {
            // cannot reach this point
            assert false;
        }
    }

    /**
     * Restores the parent of the list elements after de-serialization.
     * 
     * @param in
     *            The input stream.
     * @throws IOException
     *             I/O error occurs.
     * @throws ClassNotFoundException
     *             Class was not found.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        // After the fields are read, each element is re-pointed at this deserialized list as its
        // parent.
        for (Iterator<E> iterator = getList().iterator(); iterator.hasNext();) {
            E element = iterator.next();
            ((HierarchyObject) element).setParentImmediate(this);
        }
    }

    /**
     * Returns the list with the elements.
     * 
     * @return The list with the elements.
     */
    public List<E> getList() {
        // The list is created lazily, so it may be null until its first access.
        if (list == null) {
            list = new ArrayList<E>();
        }
        return list;
    }
    
    /**
     * Sets the list.
     * 
     * @param list
     *            The list.
     */
    protected void setList(List<E> list) {
        this.list = list;
    }
    
    /** {@inheritDoc} */
    public boolean hasChildren() {
        return ! isEmpty();
    }
    
    /** {@inheritDoc} */
    public List<IHierarchyObject> getChildren() {
        // This returns a copy, so changing it does not change the list.
        return new ArrayList<IHierarchyObject>(getList());
    }
    
    /** {@inheritDoc} */
    public boolean removeChild(IHierarchyObject child) {
        return remove(child);
    }

    /** {@inheritDoc} */
    public Comparator<? super E> comparator() {
        // The set's ordering is compare(), which layers the configured comparator, then
        // Comparable, then the serial number, so this list itself is returned.
        return this;
    }
    
    /**
     * Returns the comparator.
     * 
     * @return The comparator.
     */
    public Comparator<? super E> getComparator() {
        return comparator;
    }
    
    /**
     * Sets the comparator.
     * 
     * @param comparator
     *            The comparator.
     */
    private void setComparator(Comparator<? super E> comparator) {
        this.comparator = comparator;
    }

    /** {@inheritDoc} */
    public E first() {
        if(isEmpty()) {
            throw new NoSuchElementException();
        }
        return get(0);
    }

    /** {@inheritDoc} */
    public SortedSet<E> headSet(E toElement) {
        // The boundary elements must be contained, since their search index is used directly as a
        // list index.
        return subList(0, indexOf(toElement));
    }

    /** {@inheritDoc} */
    public E last() {
        if(isEmpty()) {
            throw new NoSuchElementException();
        }
        return get(size() - 1);
    }

    /** {@inheritDoc} */
    public SortedSet<E> subSet(E fromElement, E toElement) {
        return subList(indexOf(fromElement), indexOf(toElement));
    }

    /**
     * Returns the sorted set containing the specified elements.
	 * 
     * @param fromIndex
     *            The beginning position of the element in the list.
     * @param toIndex
     *            The end position of the element in the list.
     * @return The sorted set containing the specified elements.
     */
    protected SortedSet<E> subList(int fromIndex, int toIndex) {
        PropertyAwareList<E> sublist = null;
        // The result shares this view of the backing list. The copy is created by reflection, so
        // subclasses need an accessible no-argument constructor; otherwise null is returned.
        List<E> view = getList().subList(fromIndex, toIndex);
        try {
            sublist = getClass().newInstance();
            sublist.setParent(getParent());
            sublist.setList(view);
        } catch (MapModelInvalidInputException ex) {
            // should not occur
        } catch (InstantiationException ex) {
            // if we create an abstract class
        } catch (IllegalAccessException ex) {
            // if the constructor is not accessible
        }
        return sublist;
    }
    
    /** {@inheritDoc} */
    public SortedSet<E> tailSet(E fromElement) {
        return subList(indexOf(fromElement), size());
    }

    public E get(int index) {
        return getList().get(index);
    }

    /**
     * Returns the index of the element found by binary search, or a negative
     * value derived from the insertion point if it is not contained.
     * 
     * @param o
     *            The element.
     * @return The index of the element or a negative value.
     */
    public int indexOf(E o) {
        // Binary search is valid only because add() always inserts at the sorted position. For
        // example, with serials [1, 3], adding serial 2 returns -2.
        return Collections.binarySearch(getList(), o, this);
    }
    
    /** {@inheritDoc} */
    public int indexOf(Object o) {
        return Math.max(indexOf((E) o), -1);
    }
    
    /** {@inheritDoc} */
    public boolean add(E o) {
        // An element that compares equal to an existing one is rejected, and no events are fired.
        int index = indexOf(o);
        if (index >= 0) {
            return false;
        }
        // The order is pre event, then parent set, then insert, then the change and post events,
        // so listeners see the element's new parent before it is in the list.
        fireChildPrePropertyChange(null, o);
        try {
            o.setParent(this);
        } catch (MapModelInvalidInputException e) {
            // cannot reach this point
            assert false;
        }
        // This converts the insertion point: -(-2) - 1 = 1, which places serial 2 between 1 and 3.
        getList().add(- index - 1, o);
        fireChildPropertyChange(null, o);
        fireChildPostPropertyChange(null, o);
        return true;
    }

    /** {@inheritDoc} */
    public boolean addAll(Collection<? extends E> c) {
        int size = size();
        for (E element : c) {
            add(element);
        }
        // Returns true if at least one element was added.
        return size != size();
    }

    /** {@inheritDoc} */
    public void clear() {
        // Removing from the end keeps the remaining indices valid, and elements that refuse
        // removal stay in the list.
        for (int index = size() - 1; index >= 0; index--) {
            remove(index);
        }
    }

    /** {@inheritDoc} */
    public boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    /** {@inheritDoc} */
    public boolean containsAll(Collection<?> c) {
        // This uses the backing list's equals, not compare().
        return getList().containsAll(c);
    }

    /** {@inheritDoc} */
    public boolean isEmpty() {
        return getList().isEmpty();
    }

    /** {@inheritDoc} */
    public Iterator<E> iterator() {
        return new ElementIterator<E>(getList().iterator());
    }
    
    /** {@inheritDoc} */    
    public boolean remove(Object o) {
        int index = indexOf(o);
        if (index >= 0) {
            return remove(index) != null;
        }
        return false;
    }
    
    public E remove(int index) {
        if (index < 0 || index > size()) {
            throw new IndexOutOfBoundsException();
        }
        E element = get(index);
        // Without a model, canRemove is not consulted. A refused removal returns null and leaves
        // the list unchanged.
        if (getModel() == null || element.canRemove()) {
        	fireChildPrePropertyChange(element, null);
        	getList().remove(index);
        	fireChildPropertyChange(element, null);
        	fireChildPostPropertyChange(element, null);
        } else {
        	element = null;
        }	
        return element;
    }
    
    /** {@inheritDoc} */
    public boolean removeAll(Collection<?> c) {
        // Bulk removal is not supported.
        throw new UnsupportedOperationException();
    }

    /** {@inheritDoc} */
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }
    
    /** {@inheritDoc} */
    public int size() {
        return getList().size();
    }
    /** {@inheritDoc} */
    public Object[] toArray() {
        return getList().toArray();
    }

    /** {@inheritDoc} */
    public <T> T[] toArray(T[] a) {
        return getList().toArray(a);
    }

    /** {@inheritDoc} */
    public int compare(E o1, E o2) {
        
        // Each step runs only while the previous one reports a tie. The serial number separates
        // elements that otherwise tie, which keeps add() from rejecting them as duplicates.
        int result = 0;
        // 1. use the comparator
        if (getComparator() != null) {
            result = getComparator().compare(o1, o2);
        }
        
        // 2. use the comparable interface
        if (result == 0 && o1 instanceof Comparable) {
            result = ((Comparable<E>) o1).compareTo(o2);
        }
        
        // 3. uses the serial number
        if (result == 0) {
            long s1 = o1.getSerial();
            long s2 = o2.getSerial();
            if (s1 > s2) {
                result = 1;
            } else if (s1 < s2) {
                result = -1;
            }
        }
        
        return result;
    }

    /** Fires the pre property change event for a child. */
    protected void fireChildPrePropertyChange(Object o1, Object o2) {
        // All child events use the property name "CHILD", with the removed element as the old
        // value and the added element as the new value.
        firePrePropertyChange("CHILD", o1, o2);
    }

    /** Fires the property change event for a child. */
    protected void fireChildPropertyChange(Object o1, Object o2) {
        firePropertyChange("CHILD", o1, o2);
    }

    /** Fires the post property change event for a child. */
    protected void fireChildPostPropertyChange(Object o1, Object o2) {
        firePostPropertyChange("CHILD", o1, o2);
    }
}
