/*
 * Contract for a session that can report termination, be terminated, and be told about session
 * errors.
 */
package com.zallador.naturalone.natural.execdebug.core.model;

import org.eclipse.core.runtime.CoreException;

public interface INatExecute
{
  public boolean isSessionTerminated();

  public void terminateSession(boolean serverShutdown);

  public void sessionError(String errorMessage, Throwable throwable) throws CoreException;
}
