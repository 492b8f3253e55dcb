/*
 * Checked exception of the tool operations, built from a message and a cause.
 */
package com.zallador.cis.ide.export;

/**
 * Error of the Ajax developer tools.
 */
public class CISToolsException extends Exception
{
  private static final long serialVersionUID = 1L;

  public CISToolsException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
