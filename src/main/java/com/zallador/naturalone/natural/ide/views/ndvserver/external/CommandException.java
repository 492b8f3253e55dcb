/*
 * A checked exception that pairs a message with its underlying cause.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.external;

public class CommandException extends Exception {

  private static final long serialVersionUID = 1L;
  public CommandException (String message, Throwable e) {
    super(message, e);
  }
}
