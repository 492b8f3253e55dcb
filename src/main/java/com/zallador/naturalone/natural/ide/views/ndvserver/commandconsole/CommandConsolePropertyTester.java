/*
 * Answers the "isDisplayed" property test: it is true for any IOConsole receiver, and false for
 * any other receiver or any other property name.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.console.IOConsole;

public class CommandConsolePropertyTester extends PropertyTester {

  private static final String IS_DISPLAYED = "isDisplayed"; //$NON-NLS-1$

  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    if (property.equals(IS_DISPLAYED)) {
      return isDisplayed(receiver);
    }
    return false;
  }

  private boolean isDisplayed(Object receiver) {
    // Any IOConsole passes, not only a CommandIOConsole.
    if (receiver instanceof IOConsole) {
      return true;
    } else {
      return false;
    }
  }
}
