/*
 * Holds the current Layout Painter selection and two listener lists, ordinary and post-selection.
 * setSelection only stores the selection, and nothing is sent until fireSelectionChanged. That
 * call delivers one event to all ordinary listeners and then to all post listeners.
 */
package com.zallador.cis.ide.editors;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Selection of the Layout Painter: the attributes of the selected tag.
 */
public class LayoutSelectionProvider implements IPostSelectionProvider
{
  /**
   * Used in place of null, so getSelection never returns null.
   */
  public static final ISelection NO_SELECTION = StructuredSelection.EMPTY;

  /**
   * Copy-on-write lists let a listener add or remove listeners while an event is delivered, since
   * each loop iterates the snapshot it started with; a listener added twice is called twice.
   */
  private final List<ISelectionChangedListener> m_listeners = new CopyOnWriteArrayList<>();
  private final List<ISelectionChangedListener> m_postListeners = new CopyOnWriteArrayList<>();
  private ISelection m_selection = NO_SELECTION;

  @Override
  public void addSelectionChangedListener(ISelectionChangedListener listener)
  {
    m_listeners.add(listener);
  }

  @Override
  public void removeSelectionChangedListener(ISelectionChangedListener listener)
  {
    m_listeners.remove(listener);
  }

  @Override
  public void addPostSelectionChangedListener(ISelectionChangedListener listener)
  {
    m_postListeners.add(listener);
  }

  @Override
  public void removePostSelectionChangedListener(ISelectionChangedListener listener)
  {
    m_postListeners.remove(listener);
  }

  @Override
  public ISelection getSelection()
  {
    return m_selection;
  }

  @Override
  public void setSelection(ISelection selection)
  {
    // A null selection becomes the empty one, and no listener is notified here.
    m_selection = selection == null ? NO_SELECTION : selection;
  }

  /**
   * Tells all listeners the current selection.
   */
  public void fireSelectionChanged()
  {
    // The same event goes to both lists, ordinary listeners first.
    SelectionChangedEvent event = new SelectionChangedEvent(this, m_selection);
    for (ISelectionChangedListener listener : m_listeners)
      listener.selectionChanged(event);
    for (ISelectionChangedListener listener : m_postListeners)
      listener.selectionChanged(event);
  }

  /**
   * Each clear method empties only its own list.
   */
  public void clearSelectionChangedListeners()
  {
    m_listeners.clear();
  }

  public void clearPostSelectionChangedListeners()
  {
    m_postListeners.clear();
  }
}
