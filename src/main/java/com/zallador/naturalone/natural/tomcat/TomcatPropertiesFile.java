/*
 * Reads the settings of one properties file given by its path, each with a fixed default used when
 * the file or key is missing. Number settings fall back to their default when the value is not an
 * integer, and all values are trimmed.
 */
package com.zallador.naturalone.natural.tomcat;

import java.io.File;

/**
 * tomcat.properties of the NJX runtime: web application, host, port ranges, Java
 * options and the update policy of the runtime in the workspace.
 */
public class TomcatPropertiesFile extends AbstractPropertiesFile {

  public TomcatPropertiesFile(String path) {
    super(new File(path));
  }

  public String getwebContext() {
    return get("webcontext", "cisnatural"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public String getHostName() {
    return get("hostname", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /** @return Java options for start and stop */
  public String getJavaOpts() {
    return get("javaopts", ""); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /** @return Java options for the start only */
  public String getJavaOptsStart() {
    return get("javaoptsstart", ""); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public String getNjxWarFileName() {
    return get("njxwarfile", "cisnatural.war"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /** @return never, always, ifnewer or ask */
  public String getUpgradenjx() {
    // The value is returned as written; no check limits it to the four listed words.
    return get("upgradenjx", "ask"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public int getMinConnectorPort() {
    return getInt("minconnectorport", 8080); //$NON-NLS-1$
  }

  public int getNumConnectorPorts() {
    // An unparsable count logs an error and gives 20.
    return getInt("numconnectorports", 20); //$NON-NLS-1$
  }

  public int getMinShutdownPort() {
    return getInt("minshutdownport", 8005); //$NON-NLS-1$
  }

  public int getNumshutdownports() {
    // As with the connector ports, an unparsable count logs an error and gives 20.
    return getInt("numshutdownports", 20); //$NON-NLS-1$
  }
}
