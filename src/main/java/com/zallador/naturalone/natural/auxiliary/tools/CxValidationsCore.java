/*
 * Validates single dialog field values without touching the workspace. Each check returns its
 * input unchanged or an empty string, so callers test the result for emptiness instead of catching
 * errors. Free-text fields share one control-character check; host, port, number and user ID
 * fields use a regular expression, and file paths go through the platform's path parser.
 */
package com.zallador.naturalone.natural.auxiliary.tools;

import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

/**
 * Checks of values entered in dialogs that need no workspace. Each check returns the value as
 * given when it is valid, else an empty string; null and empty input give an empty string.
 */
public class CxValidationsCore
{
  private static boolean isEmpty(String value) {
    return value == null || value.isEmpty();
  }

  /**
   * A value without control characters.
   */
  private static String getValidatedText(String value) {
    if (isEmpty(value)) {
      return "";
    }
    // Any control character, including tab and line breaks, rejects the whole value.
    for (int i = 0; i < value.length(); i++) {
      if (Character.isISOControl(value.charAt(i))) {
        return "";
      }
    }
    return value;
  }

  /**
   * A path that the file system of this platform accepts.
   */
  public static String getValidatedFilePath(String validationFilePath) {
    if (getValidatedText(validationFilePath).isEmpty()) {
      return "";
    }
    try {
      // Only the parse matters here. Paths.get throws InvalidPathException for characters the
      // platform rejects in paths, and the path does not have to exist.
      Paths.get(validationFilePath);
    } catch (InvalidPathException e) {
      return "";
    }
    return validationFilePath;
  }

  /**
   * A host name or IP address: letters, digits, '.', '-', ':' (IPv6), '[' and ']'.
   */
  public static String getValidatedNDVHostName(String validationHostName) {
    if (isEmpty(validationHostName)) {
      return "";
    }
    return validationHostName.matches("[A-Za-z0-9.\\-:\\[\\]]+") ? validationHostName : "";
  }

  /**
   * A port number from 1 to 65535.
   */
  public static String getValidatedNDVPort(String validationPort) {
    // Allowing at most five digits keeps parseInt from overflowing. The range check then turns
    // away 0 and values such as 65536, while 080 passes and is returned with its leading zero.
    if (isEmpty(validationPort) || !validationPort.matches("[0-9]{1,5}")) {
      return "";
    }
    int port = Integer.parseInt(validationPort);
    return (port >= 1 && port <= 65535) ? validationPort : "";
  }

  public static String getValidatedProjectDescription(String validationProjectDescription) {
    return getValidatedText(validationProjectDescription);
  }

  public static String getValidatedNDVEnvironment(String validationEnvironment) {
    return getValidatedText(validationEnvironment);
  }

  public static String getValidatedNDVSessParm(String validationSessParm) {
    return getValidatedText(validationSessParm);
  }

  /**
   * A number of one or two digits.
   */
  public static String getValidatedNumber2(String validationNumber) {
    if (isEmpty(validationNumber)) {
      return "";
    }
    return validationNumber.matches("[0-9]{1,2}") ? validationNumber : "";
  }

  /**
   * A Natural user ID: one to eight characters without blanks.
   */
  public static String getValidatedUserId(String validationUserId) {
    if (isEmpty(validationUserId)) {
      return "";
    }
    // \S accepts any non-blank character, so ABC DEF and any nine-character ID are rejected.
    return validationUserId.matches("\\S{1,8}") ? validationUserId : "";
  }

  public static String getValidatedPwd(String validationPwd) {
    return getValidatedText(validationPwd);
  }
}
