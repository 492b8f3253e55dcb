/*
 * Declares a sorted set of hierarchy objects that is itself a hierarchy object, with index-based
 * access added on top of SortedSet.
 */
package com.zallador.naturalone.natural.mapeditor.model.internal;

import java.util.Comparator;
import java.util.SortedSet;

public abstract interface IPropertyAwareList <E extends IHierarchyObject> extends IHierarchyObject, SortedSet <E>
{
    public Comparator <? super E> getComparator ();
    public int indexOf (Object element);
    /**
     * Overloads Collection.remove(Object). An int argument picks this form and returns the removed
     * E, while a boxed Integer picks the Object form.
     */
    public E remove (int index);
}
