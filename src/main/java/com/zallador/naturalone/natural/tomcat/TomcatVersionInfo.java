/*
 * Reads the Tomcat version of an installation from the ServerInfo properties inside
 * lib/catalina.jar, and the version of a workspace copy from its ServerInfo.txt.
 * readTomcatVersionFromInstallation fills the info lines and the installed version; until it
 * succeeds, the getters return an empty list and an empty version. The "Server number: " line it
 * builds uses the same prefix that getWorkspaceVersionNumber looks for, so the two versions can be
 * compared with TomcatVersion.
 */
package com.zallador.naturalone.natural.tomcat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Version of the Tomcat installation (from the server information in lib/catalina.jar) and of the
 * copy in the workspace (from the ServerInfo.txt written when it was copied).
 */
public class TomcatVersionInfo {

  private static final String SERVER_INFO = "org/apache/catalina/util/ServerInfo.properties"; //$NON-NLS-1$
  private static final String SERVER_NUMBER = "Server number: "; //$NON-NLS-1$

  private final String eclipseTomcatPath;
  private final String rootTomcatHome;
  private final List<String> serverInfo = new ArrayList<>();
  /**
   * An empty version has no parts and compares equal to "0".
   */
  private TomcatVersion installedVersion = new TomcatVersion(""); //$NON-NLS-1$

  public TomcatVersionInfo(String eclipseTomcatPath, String rootTomcatHome) {
    this.eclipseTomcatPath = eclipseTomcatPath;
    this.rootTomcatHome = rootTomcatHome;
  }

  /**
   * Reads the server information of the Tomcat installation.
   * 
   * @throws TomcatServerException
   *           if the installation holds no server information
   */
  public void readTomcatVersionFromInstallation() throws TomcatServerException {
    File jar = new File(rootTomcatHome, "lib" + File.separator + "catalina.jar"); //$NON-NLS-1$ //$NON-NLS-2$
    Properties info = new Properties();
    // A missing or unreadable jar ends here as error 6; the TomcatServerException thrown inside is
    // not an IOException, so it passes through unchanged.
    try (ZipFile zip = new ZipFile(jar)) {
      ZipEntry entry = zip.getEntry(SERVER_INFO);
      if (entry == null) {
        throw new TomcatServerException(2, 6, "No server information in " + jar); //$NON-NLS-1$
      }
      try (InputStream in = zip.getInputStream(entry)) {
        info.load(in);
      }
    } catch (IOException e) {
      throw new TomcatServerException(2, 6, "Cannot read the Tomcat version from " + jar); //$NON-NLS-1$
    }
    // Cleared first so that a repeated read replaces the lines instead of adding to them.
    serverInfo.clear();
    serverInfo.add("Server version: " + info.getProperty("server.info", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    serverInfo.add("Server built: " + info.getProperty("server.built", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    serverInfo.add(SERVER_NUMBER + info.getProperty("server.number", "")); //$NON-NLS-1$ //$NON-NLS-2$
    // Read without a default: a missing server.number gives null, which TomcatVersion treats as an
    // empty version.
    installedVersion = new TomcatVersion(info.getProperty("server.number")); //$NON-NLS-1$
  }

  /** @return the lines written to ServerInfo.txt in the workspace */
  public List<String> getTomcatServerInfo() {
    // Returns the live list, so later reads change what a caller already holds.
    return serverInfo;
  }

  public TomcatVersion getInstalledVersionNumber() {
    return installedVersion;
  }

  /**
   * @throws IOException
   *           if ServerInfo.txt of the workspace copy cannot be read
   */
  public TomcatVersion getWorkspaceVersionNumber() throws IOException {
    File file = new File(eclipseTomcatPath, "ServerInfo.txt"); //$NON-NLS-1$
    // A missing ServerInfo.txt raises IOException from the read.
    for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
      if (line.startsWith(SERVER_NUMBER)) {
        return new TomcatVersion(line.substring(SERVER_NUMBER.length()));
      }
    }
    // When no such line exists, an empty version is returned.
    return new TomcatVersion(""); //$NON-NLS-1$
  }
}
