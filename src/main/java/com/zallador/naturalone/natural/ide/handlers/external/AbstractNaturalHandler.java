/*
 * Default handler that is enabled for any selection and whose execute does nothing and returns
 * null, so subclasses override one or both.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;

public class AbstractNaturalHandler extends SelectionSensitiveHandler {

  protected boolean isEnabled(ISelection selection) {
    return true;
  }

  public Object execute(ExecutionEvent event) throws ExecutionException {
    return null;
  }
}
