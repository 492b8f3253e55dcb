/*
 * Loads a properties file once in the constructor and serves trimmed string and integer values
 * with fallbacks. A missing file is logged as info and an unreadable one as an error. Either way,
 * lookups then return their defaults.
 */
package com.zallador.naturalone.natural.tomcat;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A properties file of the Tomcat setup; a missing or unreadable file gives the defaults.
 */
abstract class AbstractPropertiesFile {

  /** the settings read */
  protected final Properties properties = new Properties();

  protected AbstractPropertiesFile(File file) {
    if (file.isFile()) {
      try (InputStream in = new FileInputStream(file)) {
        properties.load(in);
      } catch (IOException e) {
        NaturalLog.logError("Cannot read " + file, e); //$NON-NLS-1$
      }
    } else {
      NaturalLog.logInfo("Properties file not found, using defaults: " + file); //$NON-NLS-1$
    }
  }

  protected String get(String key, String defaultValue) {
    // Trims the stored or default value, so " 8080 " reads as "8080".
    return properties.getProperty(key, defaultValue).trim();
  }

  protected int getInt(String key, int defaultValue) {
    try {
      // For example, "80a" logs an error and returns the default; the default is turned into text
      // first, so a missing key parses back to it.
      return Integer.parseInt(get(key, String.valueOf(defaultValue)));
    } catch (NumberFormatException e) {
      NaturalLog.logError("Invalid number for " + key, e); //$NON-NLS-1$
      return defaultValue;
    }
  }
}
