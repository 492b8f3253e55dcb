/*
 * Keeps a properties file in the web application that maps component names to their folders. Every
 * operation reads the whole file, changes the map and writes it back, so nothing is cached between
 * calls. The three-argument forms take the file path below the web application folder, so a
 * subclass can target another file.
 */
package com.zallador.cis.ide.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Registers user interface components that live in a workspace project with the web
 * application: the router file of the web application maps each component name to its folder.
 */
public class FileAccessRouterUtil
{
  static final String ROUTER_FILE = "/cis/config/cisrouter.properties"; //$NON-NLS-1$

  protected FileAccessRouterUtil()
  {
  }

  public static boolean addApplication(CISConfig config, String name)
  {
    return addApplication(config, name, ROUTER_FILE);
  }

  public static boolean existsApplication(CISConfig config, String name)
  {
    return readRoutes(config, ROUTER_FILE).containsKey(name);
  }

  public static void removeApplication(CISConfig config, String name)
  {
    removeApplication(config, name, ROUTER_FILE);
  }

  static boolean addApplication(CISConfig config, String name, String routerFile)
  {
    Properties routes = readRoutes(config, routerFile);
    // The value is the project's component root plus the name; name Demo maps to <root>/Demo,
    // overwriting any entry already present for Demo.
    routes.setProperty(name, CISApplication.getAbsoluteCisApplicationRoot(config.getProject()) + "/" + name); //$NON-NLS-1$
    return writeRoutes(config, routerFile, routes);
  }

  static void removeApplication(CISConfig config, String name, String routerFile)
  {
    Properties routes = readRoutes(config, routerFile);
    // The file is rewritten only when the name was present.
    if (routes.remove(name) != null)
      writeRoutes(config, routerFile, routes);
  }

  static Properties readRoutes(CISConfig config, String routerFile)
  {
    Properties routes = new Properties();
    File file = new File(config.getWebappFolder() + routerFile);
    if (file.exists())
    {
      try (InputStream in = new FileInputStream(file))
      {
        // A read error is not reported and may leave only part of the entries loaded, and the next
        // write stores just those.
        routes.load(in);
      }
      catch (IOException e)
      {
        // no routes readable
      }
    }
    return routes;
  }

  private static boolean writeRoutes(CISConfig config, String routerFile, Properties routes)
  {
    File file = new File(config.getWebappFolder() + routerFile);
    // Creates the config folder when the web application has no router file yet.
    file.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file))
    {
      // store rewrites the whole file with this comment and a timestamp header. Entries come out
      // in no set order, and comments in the old file are lost.
      routes.store(out, "User interface components in the workspace"); //$NON-NLS-1$
      return true;
    }
    catch (IOException e)
    {
      return false;
    }
  }
}
