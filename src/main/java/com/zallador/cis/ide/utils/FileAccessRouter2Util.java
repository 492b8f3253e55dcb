/*
 * Runs the same registry operations as FileAccessRouterUtil against a second router file in the
 * web application's config folder. Each public method calls the inherited three-argument form with
 * that path. It also reads a whole text file as UTF-8.
 */
package com.zallador.cis.ide.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The router of newer web applications (router2): its own router file, which the server reads
 * again on the REFRESHAJAXDEVELOPER command instead of restarting.
 */
public class FileAccessRouter2Util extends FileAccessRouterUtil
{
  static final String ROUTER2_FILE = "/cis/config/cisrouter2.properties"; //$NON-NLS-1$

  private FileAccessRouter2Util()
  {
  }

  public static boolean addApplication(CISConfig config, String name)
  {
    // Static methods are hidden, not overridden, so callers must name this class to reach the
    // second file.
    return addApplication(config, name, ROUTER2_FILE);
  }

  public static boolean existsApplication(CISConfig config, String name)
  {
    return readRoutes(config, ROUTER2_FILE).containsKey(name);
  }

  public static void removeApplication(CISConfig config, String name)
  {
    removeApplication(config, name, ROUTER2_FILE);
  }

  /**
   * @return the content of the file, null if it cannot be read
   */
  public static String readTextFileIntoStringUTF8(String fileName)
  {
    try
    {
      return new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8);
    }
    catch (IOException e)
    {
      // Any read failure, a missing file included, gives null instead of an exception.
      return null;
    }
  }
}
