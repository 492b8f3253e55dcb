/*
 * Exception that wraps another exception, reporting the wrapped message and recognising a Natural
 * object "already exists" message.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;

/**
 * Wraps an exception raised while adding an object to the workspace.
 */
public class AddToWorkspaceException extends Exception {

  private static final long serialVersionUID = 3436831665998810832L;
  private Exception e;

  public AddToWorkspaceException(Exception e) {
    this.e = e;
  }

  public String getMessage() {
    return e.getMessage();
  }

  /**
   * Returns the message only when the wrapped exception is a NaturalObjectException whose text
   * contains both phrases; otherwise it returns null.
   */
  public String alreadyExistingMessage() {
    if (e instanceof NaturalObjectException) {
      String message = e.getMessage();
      if (message.contains("An object with the name") && message.contains("already exist")) { //$NON-NLS-1$ //$NON-NLS-2$
        return message;
      }
    }
    return null;
  }

}
