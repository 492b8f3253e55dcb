/*
 * Session target that wraps a debug platform process and records termination in a flag. The flag
 * starts false and stays true once terminateSession has run, because nothing resets it.
 */
package com.zallador.naturalone.natural.execdebug.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IProcess;

public class NatExecTarget implements INatExecute
{
  private boolean _isTerminated = false;

  private IProcess _process;

  public NatExecTarget(IProcess process)
  {
    _process = process;
  }

  public boolean isSessionTerminated()
  {
    return _isTerminated;
  }

  public void terminateSession(boolean serverShutdown)
  {
    _isTerminated = true;

  }

  public void sessionError(String errorMessage, Throwable throwable) throws CoreException
  {
  }

  public IProcess getProcess()
  {
    return _process;
  }
}
