/*
 * Serves the command-history command: the chosen history entry arrives as a command parameter, is
 * appended to the console text, and the caret is moved to the end so typing continues after it.
 * The handler turns itself off while no history exists or the history is empty.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class CommandConsoleHistoryHandler extends CommandConsoleHandler {

  public static final String KEY_COMMAND_PARM = "com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.SelectCommandParameter"; //$NON-NLS-1$

  @Override
  public boolean isEnabled() {
    // With no history object there is nothing to offer, so the handler reports disabled without
    // touching the inherited flag.
    if (CommandConsole.getCommandHistory() == null) {
      return false;
    }
    // This only switches the handler off; turning it back on is left to the inherited update on an
    // execution-finished event.
    if (CommandConsole.getCommandHistory().getCommandHistory().isEmpty()) {
      changeEnabled(false);
    }
    return super.isEnabled();
  }

  @Override
  public Object execute(ExecutionEvent e) throws ExecutionException {
    // A null parameter means no history entry was chosen, and nothing is changed.
    String command = e.getParameter(KEY_COMMAND_PARM);
    if (command != null) {
      CommandConsole.getIOConsole().getConsoleText().append(command);
      CommandConsole.getIOConsole().getConsoleText().setCaretOffset(
          CommandConsole.getIOConsole().getConsoleText().getCharCount());
    }
    return null;
  }

}
