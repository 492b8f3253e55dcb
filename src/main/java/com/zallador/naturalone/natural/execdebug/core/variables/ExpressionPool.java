/*
 * Keeps watch expressions in an ordered list, passing most list operations straight through to a
 * private ArrayList. It adds a lookup that finds the first expression whose text matches a given
 * string. Equality and hash code depend only on the list contents, so two pools holding equal
 * expressions in the same order are equal.
 */
package com.zallador.naturalone.natural.execdebug.core.variables;

import com.zallador.naturalone.natural.execdebug.core.model.NatWatchExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * pool of expressions
 */
public class ExpressionPool {

  /**
   * Created in the constructor and never reassigned in this class, so the null branches in
   * hashCode and equals are not reached for pools built here. Duplicates are kept, in insertion
   * order unless an index is given.
   */
  private ArrayList<NatWatchExpression> pool = null;

  /**
   * Default Constructor
   */
  public ExpressionPool() {
    pool = new ArrayList<NatWatchExpression>();
  }

  public boolean add(NatWatchExpression expression) {
    return pool.add(expression);
  }

  public void add(int index, NatWatchExpression element) {
    pool.add(index, element);
  }

  public boolean addAll(Collection<? extends NatWatchExpression> c) {
    return pool.addAll(c);
  }

  public boolean addAll(int index, Collection<? extends NatWatchExpression> c) {
    return pool.addAll(index, c);
  }

  public void clear() {
    pool.clear();
  }

  public boolean contains(Object elem) {
    return pool.contains(elem);
  }

  public boolean containsAll(Collection<?> c) {
    return pool.containsAll(c);
  }

  public void ensureCapacity(int minCapacity) {
    pool.ensureCapacity(minCapacity);
  }

  public NatWatchExpression get(int index) {
    return pool.get(index);
  }

  @Override
  public int hashCode() {
    // Matches the shape of ArrayList.hashCode: for a list hash h the result is 31 * 1 + h, that is
    // 31 + h, so equal lists give equal hashes as equals requires.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((pool == null) ? 0 : pool.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Requires an exact class match, so a subclass instance is never equal to an ExpressionPool
    // even with the same list.
    if (getClass() != obj.getClass()) {
      return false;
    }
    ExpressionPool other = (ExpressionPool) obj;
    if (pool == null) {
      if (other.pool != null) {
        return false;
      }
    } else if (!pool.equals(other.pool)) {
      return false;
    }
    return true;
  }

  public int indexOf(Object elem) {
    return pool.indexOf(elem);
  }

  public boolean isEmpty() {
    return pool.isEmpty();
  }

  /**
   * This is the internal list's own iterator, so removing through it removes from the pool, and
   * changing the pool directly during iteration makes it throw ConcurrentModificationException.
   */
  public Iterator<NatWatchExpression> iterator() {
    return pool.iterator();
  }

  public int lastIndexOf(Object elem) {
    return pool.lastIndexOf(elem);
  }

  public ListIterator<NatWatchExpression> listIterator() {
    return pool.listIterator();
  }

  public ListIterator<NatWatchExpression> listIterator(int index) {
    return pool.listIterator(index);
  }

  public NatWatchExpression remove(int index) {
    return pool.remove(index);
  }

  public boolean remove(Object o) {
    return pool.remove(o);
  }

  public boolean removeAll(Collection<?> c) {
    return pool.removeAll(c);
  }

  public boolean retainAll(Collection<?> c) {
    return pool.retainAll(c);
  }

  public NatWatchExpression set(int index, NatWatchExpression element) {
    return pool.set(index, element);
  }

  public int size() {
    return pool.size();
  }

  /**
   * The result is a view backed by the pool, so changes made through it alter the pool itself.
   */
  public List<NatWatchExpression> subList(int fromIndex, int toIndex) {
    return pool.subList(fromIndex, toIndex);
  }

  public Object[] toArray() {
    return pool.toArray();
  }

  public <T> T[] toArray(T[] a) {
    return pool.toArray(a);
  }

  @Override
  public String toString() {
    return pool.toString();
  }

  public void trimToSize() {
    pool.trimToSize();
  }

  /**
   * look up a expression in the expression pool
   *
   * @param strExpression String containing the expression
   * @return WatchExpression if found else null
   */
  public NatWatchExpression lookup(String strExpression) {
    NatWatchExpression expression = null;
    NatWatchExpression currentExpression = null;
    Iterator<NatWatchExpression> it = pool.iterator();
    // Stops at the first match, so when several expressions share a text the earliest in the list
    // wins; an empty pool or no match returns null.
    while (it.hasNext() && expression == null) {
      currentExpression = it.next();
      // Entries without an underlying expression are skipped; the comparison is case-sensitive,
      // and a null strExpression never matches.
      if (currentExpression.getExpression() != null
          && currentExpression.getExpression().getExpressionText().equals(strExpression)) {
        expression = currentExpression;
      }
    }
    return expression;
  }
}
