/*
 * Reaches the internal Tomcat server object only through reflection. getTomcatServer loads the
 * class by name and calls its static get method for the workspace, and the public methods then
 * call methods on that object. Each call looks the server up again, and a missing class reaches
 * the caller as ClassNotFoundException.
 */
package com.zallador.cis.ide.utils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Access to the internal Tomcat server of the workspace, looked up by name so that this plug-in
 * runs without the Tomcat plug-in.
 */
public class TomcatAccessUtil
{
  private static final String TOMCAT_SERVER = "com.zallador.naturalone.natural.tomcat.TomcatServer"; //$NON-NLS-1$
  private static final int RESTART_TIMEOUT = 60000;

  private TomcatAccessUtil()
  {
  }

  private static Object getTomcatServer() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
      InvocationTargetException
  {
    // The static get method is invoked with a null target, the workspace and true. The result's
    // type is unknown here, so later calls go through its runtime class.
    return Class.forName(TOMCAT_SERVER).getMethod("get", IWorkspace.class, boolean.class) //$NON-NLS-1$
        .invoke(null, ResourcesPlugin.getWorkspace(), true);
  }

  /**
   * Waits until the web application answers again after its reload.
   */
  public static void waitForTomcatRestart() throws ClassNotFoundException, NoSuchMethodException, SecurityException,
      IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
    Object server = getTomcatServer();
    // Exceptions thrown by waitTomcat itself reach the caller wrapped in
    // InvocationTargetException.
    server.getClass().getMethod("waitTomcat", int.class).invoke(server, RESTART_TIMEOUT); //$NON-NLS-1$
  }

  /**
   * @return host:port of the internal Tomcat server
   */
  public static String getServerConnection() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
      InvocationTargetException
  {
    Object server = getTomcatServer();
    // Both results become text by string concatenation, so localhost and 8080 give localhost:8080.
    return server.getClass().getMethod("getHostName").invoke(server) + ":" //$NON-NLS-1$ //$NON-NLS-2$
        + server.getClass().getMethod("getConnectorPort").invoke(server); //$NON-NLS-1$
  }
}
