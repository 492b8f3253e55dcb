/*
 * Notifies registered observers of events and carries one status value; tellEvent marks the object
 * changed first, because Observable ignores notifyObservers otherwise.
 */
package com.zallador.naturalone.natural.execdebug.core.model;

import java.util.Observable;

import org.eclipse.core.runtime.IStatus;

public class EventTeller
  extends Observable
{
  private IStatus _status;

  public void tellEvent(final Object arg)
  {
    setChanged();
    notifyObservers(arg);
  }

  public final IStatus getStatus()
  {
    return _status;
  }

  public final void setStatus(IStatus status)
  {
    _status = status;
  }
}
