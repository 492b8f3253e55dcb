/*
 * Carries a severity and an error number next to the message. The callers shown here use severity
 * 2, with number 5 for an invalid server.xml and number 6 for unreadable version information.
 */
package com.zallador.naturalone.natural.tomcat;

/**
 * Error while preparing, starting or stopping the Tomcat server.
 */
public class TomcatServerException extends Exception {

  private static final long serialVersionUID = 1L;

  /** severity of the error (2 = error) */
  private final int severity;
  /** number of the error within the Tomcat server handling */
  private final int errorNumber;

  /**
   * @param severity
   *          severity of the error
   * @param errorNumber
   *          number of the error
   * @param message
   *          description of the error
   */
  public TomcatServerException(int severity, int errorNumber, String message) {
    super(message);
    this.severity = severity;
    this.errorNumber = errorNumber;
  }

  public int getSeverity() {
    return severity;
  }

  public int getErrorNumber() {
    return errorNumber;
  }
}
