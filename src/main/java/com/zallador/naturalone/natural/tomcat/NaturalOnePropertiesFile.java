/*
 * Reads installation paths from a properties file in a given directory and resolves each path
 * against that directory when it is relative. Each getter has its own key and its own relative
 * default.
 */
package com.zallador.naturalone.natural.tomcat;

import java.io.File;

/**
 * naturalone.properties in the installation directory: where the Tomcat installation, the
 * NJX runtime (its tomcat.properties and web archive) and the Natural UIs are.
 * Relative paths are taken relative to that directory.
 */
public class NaturalOnePropertiesFile extends AbstractPropertiesFile {

  private final File dir;

  public NaturalOnePropertiesFile(String fileName, String dir) {
    super(new File(dir, fileName));
    // Kept as the base for relative paths; the file itself was already read by the superclass
    // constructor.
    this.dir = new File(dir);
  }

  private String getPath(String key, String defaultValue) {
    File path = new File(get(key, defaultValue));
    // For dir "/opt/no", a missing tomcat.path gives "/opt/no/tomcat", while an absolute value
    // such as "/srv/tomcat" is returned as it stands.
    return (path.isAbsolute() ? path : new File(dir, path.getPath())).getPath();
  }

  /** @return the Tomcat installation (CATALINA_HOME) */
  public String getTomcatPath() {
    return getPath("tomcat.path", "tomcat"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /** @return the directory of the NJX runtime */
  public String getNjxPath() {
    return getPath("njx.path", "njx"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /** @return the directory of the Natural UIs (zip files) */
  public String getNatUIsPath() {
    return getPath("natuis.path", "NatUIs"); //$NON-NLS-1$ //$NON-NLS-2$
  }
}
