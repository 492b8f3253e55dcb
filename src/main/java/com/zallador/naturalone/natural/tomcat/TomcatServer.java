package com.zallador.naturalone.natural.tomcat;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.Tools;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class represents an instance of the Apache Tomcat web server to run the
 * Natural for Ajax developer webapp.
 */
public class TomcatServer {

  /** Name of Tomcat configuration directory */
  private static final String TOMCAT_CONF = "conf"; //$NON-NLS-1$
  /** Name of Tomcat webapps directory */
  private static final String TOMCAT_WEBAPPS = "webapps"; //$NON-NLS-1$
  /** Name of Tomcat temporary directory (will be kept empty) */
  private static final String TOMCAT_TEMP = "temp"; //$NON-NLS-1$
  /** Name of property file which contains the Tomcat settings */
  private static final String TOMCAT_PROPERTIES_FILE = "tomcat.properties"; //$NON-NLS-1$
  /** Name of property file which contains the NaturalONE settings */
  private static final String NATURALONE_PROPERTIES_FILE = "naturalone.properties"; //$NON-NLS-1$

  /**
   * revision and productversion are read from revision.xml, and cisversion from cisversion.xml.
   */
  enum CIS_VERSION {
    revision, cisversion, productversion
  };

  /** Location of Java runtime used for Tomcat */
  private static final String JAVA_HOME =
      System.getProperty("java.home"); //$NON-NLS-1$ 
  /**
   * Millisecondes interval to wait for Tomcat server synchronisation. The time
   * for the last check may be lower
   */
  private static final int TOMCAT_WAIT_TICK = 2000;

  /** webContxt name of naturalAjax (application name) */
  private final String webContext;
  /** workspacePath of NaturalONE component */
  private final String workspacePath;
  /** root path of Tomcat */
  private final String rootTomcatHome;
  /** root directory of Natural for Ajax runtime */
  private final String rootNJXHomeDir;
  /** root directory of NatUIs */
  private final String rootNatUIsHome;
  /**
   * Parameters passed to Java VM on startup, defined in tomcat.properties
   */
  private final String javaOpts;
  /** Parameters passed to Java VM on startup, defined in tomcat.properties */
  private final String javaOptsStart;
  /** Location of properties file of Tomcat in service NJX installation */
  private final String tomcatPropertiesFile;
  /** singleton instance for NaturalONE */
  private static TomcatServer instance = null;
  /** the location of TOMCAT for NaturalONE */
  private String eclipseTomcatPath = ""; //$NON-NLS-1$
  /** process of the running Tomcat in Eclipse workspace */
  private Process tomcatStartProcess = null;
  /**
   * Set by stopTomcat and cleared by startTomcat.
   */
  private Process tomcatStopProcess = null;
  /** location of NaturalONE component in workspace */
  private IPath workspaceLocation;
  /** port for HTTP connector in Tomcat server */
  private int connectorPort = 0;
  /** port for shutdown signal in Tomcat server */
  private int shutdownPort = 0;
  /** interface for Tomcat properties file */
  private final TomcatPropertiesFile tomcatProperties;
  /** hostname of Tomcat server */
  private String hostName;
  /** sockets reserving the selected ports */
  private ServerSocket connectorSocket, shutdownSocket;
  /** Prevents that several starts of a tomcat server instance can be done */
  private Object startServerLock;

  /**
   * Gets the connector port
   * 
   * @return connectorPort
   */
  public int getConnectorPort() {
    return connectorPort;
  }

  /**
   * Gets the shutdown port
   * 
   * @return shutdownPort
   */
  public int getShutdownPort() {
    return shutdownPort;
  }

  /**
   * Gets the hostname
   * 
   * @return hostName
   */
  public String getHostName() {
    return hostName;
  }

  /**
   * Gets the webapp context
   * 
   * @return webContext
   */
  public String getWebContext() {
    return webContext;
  }

  /**
   * Constructor which intializes path and port information
   * 
   * @param workspace
   *          Eclipse workspace
   * @param reserve
   *          whether to reserve the selected ports
   */
  private TomcatServer(IWorkspace workspace, boolean reserve) {
    IWorkspaceRoot root = workspace.getRoot();
    workspaceLocation = root.getLocation();
    workspacePath = workspaceLocation.toOSString();

    eclipseTomcatPath = workspacePath + File.separator + ".naturalone" //$NON-NLS-1$
        + File.separator + "apache-tomcat";//$NON-NLS-1$

    // Installation directory of the running Eclipse platform, where naturalone.properties is
    // looked up.
    File natOnePropLocFile =
        new File(Platform.getInstallLocation().getURL().getPath());
    String natOnePropLoc = natOnePropLocFile.toString();

    NaturalOnePropertiesFile naturalOneProperties =
        new NaturalOnePropertiesFile(NATURALONE_PROPERTIES_FILE,
            natOnePropLoc);

    rootTomcatHome = naturalOneProperties.getTomcatPath();
    rootNJXHomeDir = naturalOneProperties.getNjxPath();
    rootNatUIsHome = naturalOneProperties.getNatUIsPath();

    // tomcat.properties is located in the Natural for Ajax directory named by
    // naturalone.properties, so that file has to be read first.
    tomcatPropertiesFile =
        rootNJXHomeDir + File.separator + TOMCAT_PROPERTIES_FILE;

    tomcatProperties = new TomcatPropertiesFile(tomcatPropertiesFile);

    webContext = tomcatProperties.getwebContext();
    hostName = tomcatProperties.getHostName();
    javaOpts = tomcatProperties.getJavaOpts();
    javaOptsStart = tomcatProperties.getJavaOptsStart();

    try {
      // Ports are held by sockets only when reserving is requested and the Tomcat installation
      // exists; otherwise they are only selected. A failure is logged, any port not yet selected
      // stays 0, and the object is still created.
      getPorts(reserve && isAvailable());
    } catch (TomcatServerException e) {
      NaturalLog.logError("Could not obtain ports for Tomcat communication", e); //$NON-NLS-1$
    } catch (IOException e) {
      NaturalLog.logError("Could not reserve ports for Tomcat communication", e); //$NON-NLS-1$     
    }
    startServerLock = new Object();
  }

  /**
   * Gets a singleton instance of Tomcat server for NaturalONE
   * 
   * @param workspace
   *          of NaturalONE
   * @param reserve
   *          whether to reserve the selected ports
   * @return either a singleton of tomcat instance
   */
  public static synchronized TomcatServer get(IWorkspace workspace,
      boolean reserve) {
    // reserve only takes effect on the first call. Later calls return the existing instance and
    // ignore both arguments.
    if (instance == null) {
      instance = new TomcatServer(workspace, reserve);
    }

    return instance;
  }

  /**
   * Indicates whether the service installation of Natural for Ajax is available
   * 
   * @return path exist
   */
  public boolean isAvailable() {
    return Tools.getInstance().fileExists(rootTomcatHome);
  }

  /**
   * Copies a sub directory of the Tomcat installation into the NaturalONE
   * workspace
   * 
   * @param subDir
   *          name of sub directory
   * @throws IOException
   */
  private void copyTomcatSubDir(String subDir) throws IOException {
    String rootTomcatSubPath = rootTomcatHome + File.separator + subDir;
    String eclipseTomcatSubPath =
        eclipseTomcatPath + File.separator + subDir;

    File toDir = new File(eclipseTomcatSubPath);
    TomcatServerFileIO.copyDirectory(new File(rootTomcatSubPath), toDir);
  }

  /**
   * Writes the server info file to the NaturalONE workspace. This file
   * contains information about the Tomcat version.
   */
  private void writeServerInfoFileToWorkspace(List<String> serverInfo)
      throws IOException {
    String destPath = eclipseTomcatPath + File.separator + "ServerInfo.txt"; //$NON-NLS-1$
    File destFile = new File(destPath);
    TomcatServerFileIO.writeStringListToFile(destFile, serverInfo);
  }

  /**
   * Extracts the Natural for Ajax WAR file from the Tomcat installation into
   * the NaturalONE workspace.
   * 
   * @param overwrite
   *          whether the directory is removed beforehands
   * @throws IOException
   *           if problems occur while removing, copying or unzipping
   */
  private void updateNjxInEclipseWorkspace(boolean overwrite)
      throws IOException {
    Path src =
        Paths.get(rootNJXHomeDir + File.separator
            + tomcatProperties.getNjxWarFileName());
    Path dest =
        Paths.get(eclipseTomcatPath + File.separator + TOMCAT_WEBAPPS
            + File.separator + webContext + ".war"); //$NON-NLS-1$
    Path deployedDir =
        Paths.get(eclipseTomcatPath + File.separator + TOMCAT_WEBAPPS
            + File.separator + webContext);
    // With overwrite, user_controlparser.xml is saved to the workspace temp directory before the
    // deployed directory is deleted. refreshNJXProjects copies it back from there.
    if (overwrite) {
      // save current user_controlparser.xml
      File userControlParser =
          new File(deployedDir + File.separator + "cis" + File.separator //$NON-NLS-1$
              + "config" + File.separator + "user_controlparser.xml"); //$NON-NLS-1$ //$NON-NLS-2$

      String tempPath =
          ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString()
              + File.separator + ".naturalone" //$NON-NLS-1$
              + File.separator + TOMCAT_TEMP;
      File tempUserControlParser =
          new File(tempPath + File.separator + "user_controlparser.xml"); //$NON-NLS-1$

      // A stale saved copy is removed first. Otherwise, if the deployed webapp has no such file,
      // an older copy would be restored later.
      if (tempUserControlParser.exists()) {
        // delete existing file (from crash?)
        tempUserControlParser.delete();
      }
      try {
        if (userControlParser.exists()) {
          // copy it to workspace temp location
          TomcatServerFileIO.copyFile(userControlParser, tempUserControlParser);
        }
      } catch (IOException ex) {
        NaturalLog.logError("Saving user_controlparser.xml failed: ", ex); //$NON-NLS-1$         
      }

      // Deletion proceeds even when saving failed, in which case the deployed
      // user_controlparser.xml is not preserved.
      TomcatServerFileIO.deleteDirectory(deployedDir.toFile());

    }

    // Without overwrite, the WAR is copied only when no copy is already present in webapps.
    if (overwrite || !dest.toFile().exists()) {
      TomcatServerFileIO.copyFile(src.toFile(), dest.toFile());
    }

    try {
      // Extraction runs on every call, with or without overwrite, on top of whatever the deployed
      // directory contains.
      unzipFolder(dest, deployedDir);
    } catch (IOException ex) {
      //if extraction was not possible, remove dir, so it's clear that unpacking is incomplete
      NaturalLog.logError("Extracting " + webContext + ".war failed: ", ex); //$NON-NLS-1$ //$NON-NLS-2$ 
      TomcatServerFileIO.deleteDirectory(deployedDir.toFile());
    } finally {
      // delete war file to avoid overwriting of extracted contents in case of
      // Tomcat server restart
      // in case of strange behavior this file can be deleted by user
      try {
        Files.delete(dest);
      } catch (Exception ex) {
        NaturalLog.logWarning("Could not clean up " + webContext + ".war", //$NON-NLS-1$ //$NON-NLS-2$
            ex);
      }
    }

  }

  public String getEclipseTomcatPath() {
    return eclipseTomcatPath;
  }

  /**
   * Returns null when configuration, parsing or reading fails. The error is logged, not rethrown.
   * The stream is not closed here.
   */
  static Document getDomDocument(InputStream is) {
    // Step 1: create a DocumentBuilderFactory
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

    // Step 2: create a DocumentBuilder
    Document document = null;
    try {
      // do not resolve external entities or DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
      // If the parser does not support a feature, setFeature throws ParserConfigurationException,
      // and null is returned.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
      factory.setXIncludeAware(false);
      factory.setExpandEntityReferences(false);
      DocumentBuilder builder = factory.newDocumentBuilder();

      // Step 3: parse the input file to get a Document object
      document = builder.parse(is);

    } catch (ParserConfigurationException e) {
      NaturalLog.logError(e);
    } catch (SAXException e) {
      NaturalLog.logError(e);
    } catch (IOException e) {
      NaturalLog.logError(e);
    }
    return document;
  }

  /**
   * Maps the version kind to an element and attribute. revision and productversion are attributes
   * of the first entry element; cisversion is the version attribute of cisversion. Returns "" for
   * a null document, and DOM getAttribute returns "" when the attribute is absent.
   */
  static String getRevisionVersion(Document doc, CIS_VERSION cisVersion) {
    String element;
    String attrib;
    String revision = ""; //$NON-NLS-1$
    switch (cisVersion) {
    case revision:
      element = "entry"; //$NON-NLS-1$
      attrib = "revision"; //$NON-NLS-1$
      break;
    case cisversion:
      element = "cisversion"; //$NON-NLS-1$
      attrib = "version"; //$NON-NLS-1$
      break;
    case productversion:
      element = "entry"; //$NON-NLS-1$
      attrib = "productversion"; //$NON-NLS-1$
      break;
    default:
      return revision;
    }
    if (doc != null) {

      NodeList ndListEntry = doc.getElementsByTagName(element);
      // there is only one such entry
      Node entryNode = ndListEntry.item(0);
      Element entryElement = (Element) entryNode;
      revision = entryElement.getAttribute(attrib);
    }
    return revision;
  }

  /**
   * Gets the revision of the Natural for Ajax runtime located in the Eclipse
   * workspace.
   * 
   */
  private String getWorkspaceRevision(CIS_VERSION useCisversion) {
    // Returns "" when the file is missing or unparsable; callers treat that as unknown. The path
    // always uses the cisnatural directory, independent of webContext.
    String revision = ""; //$NON-NLS-1$
    String revisionSubPath;
    switch (useCisversion) {
    case revision:
    case productversion:
      revisionSubPath =
          TOMCAT_WEBAPPS + File.separator + "cisnatural" + File.separator //$NON-NLS-1$
              + "META-INF" + File.separator + "revision.xml";  //$NON-NLS-1$ //$NON-NLS-2$
      break;
    case cisversion:
      revisionSubPath =
          TOMCAT_WEBAPPS
              + File.separator
              + "cisnatural" + File.separator + "cis" + File.separator //$NON-NLS-1$ //$NON-NLS-2$
              + "config" + File.separator + "cisversion.xml";  //$NON-NLS-1$ //$NON-NLS-2$
      break;
    default:
      return revision;
    }
    String revisionXML =
        eclipseTomcatPath + File.separator + revisionSubPath;
    try (FileInputStream fis = new FileInputStream(revisionXML)) {
      Document doc = getDomDocument(fis);
      if (doc != null) {
        revision = getRevisionVersion(doc, useCisversion);
      }
    } catch (FileNotFoundException ex) {
      NaturalLog.logError("Revision file not found: " + revisionXML, ex); //$NON-NLS-1$
    } catch (IOException ex) {
      NaturalLog.logError("Error while trying to close file", ex); //$NON-NLS-1$
    }
    return revision;
  }

  /**
   * Gets the revision of the Natural for Ajax web archive file from the Tomcat
   * installation.
   * 
   */
  private String getNjxWarRevision(CIS_VERSION useCisversion) {
    // Defaults to "0", unlike the workspace lookup. A WAR without a matching entry therefore
    // parses as revision 0 in checkForNJXUpdate.
    String revision = "0"; //$NON-NLS-1$
    InputStream is = null;
    FileInputStream fis = null;
    ZipInputStream zipInputStream = null;
    String versionFile;

    switch (useCisversion) {
    case revision:
    case productversion:
      versionFile = "revision.xml"; //$NON-NLS-1$
      break;
    case cisversion:
      versionFile = "cisversion.xml"; //$NON-NLS-1$
      break;
    default:
      return revision;
    }

    try {
      String src =
          rootNJXHomeDir + File.separator
              + tomcatProperties.getNjxWarFileName();
      fis = new FileInputStream(src);
      zipInputStream = new ZipInputStream(new BufferedInputStream(fis));
      ZipEntry entry;
      while ((entry = zipInputStream.getNextEntry()) != null) {
        String entryName = entry.getName();
        // Matches by suffix, so any entry whose path ends in the file name counts. Only the first
        // such entry is read.
        if (entryName.endsWith(versionFile)) {

          ZipFile zipFile = null;
          try {
            // The entry found by the stream is read through a separate ZipFile on the same
            // archive, which looks the entry up by its name.
            zipFile = new ZipFile(src); // close this zip file
            try {
              is = zipFile.getInputStream(entry);
              // pass is to DocumentBuilder

              if (is != null) {
                Document doc = getDomDocument(is);
                if (doc != null) {
                  revision = getRevisionVersion(doc, useCisversion);
                }
              }
            } catch (IOException ex) {
              NaturalLog.logError("Error while trying to read revision.xml", ex);//$NON-NLS-1$
            } finally {
              if (is != null) {
                is.close();
              }
            }
          } finally {
            if (zipFile != null) {
              zipFile.close();
            }
          }
          // only the first matching entry is evaluated
          break;
        }
      }
    } catch (IOException ex) {
      NaturalLog.logError("IOException occurred in getNjxWarRevision", ex); //$NON-NLS-1$
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException ex) {
          NaturalLog.logError("Error while trying to close file", ex);//$NON-NLS-1$
        }
      }
      if (zipInputStream != null) {
        try {
          zipInputStream.close();
        } catch (IOException ex) {
          NaturalLog.logError("Error while trying to close file", ex);//$NON-NLS-1$
        }
      }
    }
    return revision;
  }

  /**
   * Determines and returns the version string for CIS_VERSION::productversion
   * 
   * @param versionString
   *          version string
   * @param revision
   *          revision string
   * @return the modified version string
   */
  static String postProcessRevision(String versionString, String revision) {
    // Returns "" when the version string matches neither pattern, for example when it is empty.
    String result = ""; //$NON-NLS-1$
    /**
     * examples: CIS_V226_2018062900 or CIS_V226_2018100900
     */
    Pattern cisversion = Pattern.compile("^CIS_V(\\d)(\\d)(\\d).*"); //$NON-NLS-1$
    /** example: 2.3.2.0 */
    Pattern productversion =
        Pattern.compile("^(\\d+\\.\\d+\\.\\d+)\\.(\\d+)"); //$NON-NLS-1$
    // With revision 1234, "CIS_V226_2018062900" gives "Natural for Ajax 2.2.6 Revision 1234". Each
    // version part is exactly one digit.
    Matcher match = cisversion.matcher(versionString);
    if (match.matches()) {
      result =
          "Natural for Ajax " + match.group(1) + "." + match.group(2) + "."
              + match.group(3) + " Revision " + revision;
    }
    match = productversion.matcher(versionString);
    if (match.matches()) {
      result = "Natural for Ajax " + match.group(1);
      // The fix level is compared as text, so only exactly "0" suppresses the Fix part.
      if (!match.group(2).equals("0")) {
        result = result + " Fix " + match.group(2);
      }
      result = result + " Revision " + revision;
    }
    return result;
  }

  /**
   * Checks for NJX updates and asks the user whether to update, depending on
   * the setting in tomcat.properties.
   * 
   * @return true if updated, false if not required or not allowed to update
   */
  public boolean checkForNJXUpdate() {

    // workspace installation has to exist to perform update
    File tomcatHome = new File(eclipseTomcatPath);
    if (!tomcatHome.exists()) {
      return false;
    }

    String upgradeNjx = tomcatProperties.getUpgradenjx();
    // Recognised settings, compared case-insensitively, are never, always and ifnewer. Any other
    // value leads to asking the user.
    if (upgradeNjx.equalsIgnoreCase("never")) { //$NON-NLS-1$
      return false;
    }

    int workspaceRev = 0; // detection plan relies on that zero means
    // "something went wrong"
    int natNjxWarRev = 0; // detection plan relies on that zero means
    // "something went wrong"

    // get revision of workspace
    String workspaceRevision = getWorkspaceRevision(CIS_VERSION.revision);
    try {
      // A workspace revision that does not parse stays 0 and is handled below as unknown. An
      // unparsable WAR revision ends the check at once with false.
      workspaceRev = Integer.parseInt(workspaceRevision);
    } catch (NumberFormatException ex) {
      NaturalLog.logError(
          "Cannot get revision of Natural for Ajax runtime in workspace", ex); //$NON-NLS-1$
    }

    // get revision of NJX war file in service installation
    String njxWarRevision = getNjxWarRevision(CIS_VERSION.revision);
    try {
      natNjxWarRev = Integer.parseInt(njxWarRevision);
    } catch (NumberFormatException ex) {
      NaturalLog.logError(
          "Cannot get revision of Natural for Ajax runtime from file"//$NON-NLS-1$
              + tomcatProperties.getNjxWarFileName(), ex);
      return false;
    }

    // by now we would have recognized if we had a problem
    // if revisions went fine, they might be the same already
    if (njxWarRevision == workspaceRevision) {
      return true;
    }

    // extended version string
    String workspaceExtendedVersion =
        getWorkspaceRevision(CIS_VERSION.productversion);
    // Falls back to cisversion.xml when revision.xml has no productversion attribute.
    if (workspaceExtendedVersion.isEmpty()) {
      workspaceExtendedVersion =
          getWorkspaceRevision(CIS_VERSION.cisversion);
    }
    workspaceExtendedVersion =
        postProcessRevision(workspaceExtendedVersion, workspaceRevision);

    if (workspaceExtendedVersion.isEmpty()) {
      NaturalLog.logInfo("Natural for Ajax runtime revision installed in workspace: " //$NON-NLS-1$
          + workspaceRev);
    } else {
      NaturalLog.logInfo("Natural for Ajax runtime revision installed in workspace: " //$NON-NLS-1$
          + workspaceExtendedVersion);
    }

    String njxWarExtendedVersion =
        getNjxWarRevision(CIS_VERSION.productversion);
    if (njxWarExtendedVersion.isEmpty()) {
      njxWarExtendedVersion = getNjxWarRevision(CIS_VERSION.cisversion);
    }
    njxWarExtendedVersion =
        postProcessRevision(njxWarExtendedVersion, njxWarRevision);

    if (njxWarExtendedVersion == "") { //$NON-NLS-1$
      NaturalLog.logWarning(
          "Cannot get human readable version of Natural for Ajax runtime in workspace", //$NON-NLS-1$
          null);
    }

    // compare version number in service installation with version in workspace
    // and ask user if it should be updated

    boolean feedback = false;

    // With an unknown workspace revision, the user is asked to reinstall unless the setting is
    // always. With always, the branch below compares against 0, so any positive WAR revision
    // updates without asking.
    if (workspaceRev == 0 && !upgradeNjx.equalsIgnoreCase("always")) { //$NON-NLS-1$
      // couldn't get current version
      String messageBoxText =
          NLS.bind(Messages.TomcatServer_NADReinstallText,
              njxWarExtendedVersion);
      feedback =
          FeedBack
              .displayQuestion(Messages.TomcatServer_NADReinstallHeader,
                  messageBoxText);
    } else {
      String versions =
          "New version:\t" + njxWarExtendedVersion + "\nOld version:\t" //$NON-NLS-1$ //$NON-NLS-2$
              + workspaceExtendedVersion;
      // If the WAR is newer, the user is asked unless the setting is always, which updates
      // directly. If the WAR is older, the user is asked unless the setting is always or ifnewer;
      // always updates and ifnewer keeps the workspace. Equal revisions leave feedback false.
      if (natNjxWarRev > workspaceRev) {
        // newer
        if (!upgradeNjx.equalsIgnoreCase("always")) { //$NON-NLS-1$
          String messageBoxText =
              NLS.bind(Messages.TomcatServer_NADUpdateNewText, versions);
          feedback =
              FeedBack.displayQuestion(
                  Messages.TomcatServer_NADUpdateHeader, messageBoxText);
        } else {
          feedback = true;
        }
      } else if (natNjxWarRev < workspaceRev) {
        // workspace is newer, the user has to decide about a downgrade
        if (!upgradeNjx.equalsIgnoreCase("always") //$NON-NLS-1$
            && !upgradeNjx.equalsIgnoreCase("ifnewer")) { //$NON-NLS-1$
          String messageBoxText =
              NLS.bind(Messages.TomcatServer_NADUpdateOldText, versions);
          feedback =
              FeedBack.displayQuestion(
                  Messages.TomcatServer_NADUpdateHeader, messageBoxText);
        } else {
          if (!upgradeNjx.equalsIgnoreCase("ifnewer")) { //$NON-NLS-1$
            feedback = true;
          }
        }
      }
    }

    // Returns true only after the runtime was replaced. An IOException is logged and reported as
    // false.
    if (feedback) {
      try {
        NaturalLog
            .logInfo("Updating Natural for Ajax runtime to: " //$NON-NLS-1$
                + njxWarExtendedVersion);
        updateNjxInEclipseWorkspace(true);
        return true;
      } catch (IOException ex) {
        NaturalLog.logError(
            "Error occurred while updating " + webContext + ".war file to workspace", //$NON-NLS-1$ //$NON-NLS-2$
            ex);

        return false;
      }
    }
    return false;
  }

  /**
   * Simply notifies the CIS ajax developer that the check for webapps
   * is done.
   * 
   */
  public void notifyAjaxDeveloper() {
    // ProjectTool is looked up by name, so this code runs without the CIS IDE classes. Each
    // missing piece is logged at info level and the method returns.
    Class<?> ProjectToolClass = null;
    try {
      ProjectToolClass =
          Class.forName("com.zallador.cis.ide.export.ProjectTool"); //$NON-NLS-1$
    } catch (ClassNotFoundException ex) {
      NaturalLog
          .logInfo("Class com.zallador.cis.ide.export.ProjectTool not found"); //$NON-NLS-1$
      return;
    }

    Method notifyMethod;
    try {
      notifyMethod = ProjectToolClass.getMethod("setWebappCheckDone"); //$NON-NLS-1$
    } catch (Exception e) {
      NaturalLog
          .logInfo("Method com.zallador.cis.ide.export.ProjectTool.setWebappCheck not found");  //$NON-NLS-1$
      return;
    }
    try {
      // setWebappCheckDone is invoked as a static method, hence the null receiver.
      notifyMethod.invoke(null);
    } catch (Exception e) {
      NaturalLog
          .logInfo("FAILED to call com.zallador.cis.ide.export.ProjectTool.setWebappCheck"); //$NON-NLS-1$  
    }
  }

  /**
   * Refreshes the layouts in the NJX projects in the workspace so that the
   * latest versions of the templates from the Natural for Ajax runtime can be
   * used.
   * 
   * @param monitor
   *          progress monitor for update operation
   */
  public void refreshNJXProjects(IProgressMonitor monitor) {

    // A failure to load, construct or resolve ProjectTool returns before the saved
    // user_controlparser.xml is restored.
    Class<?> ProjectToolClass = null;

    try {
      ProjectToolClass =
          Class.forName("com.zallador.cis.ide.export.ProjectTool"); //$NON-NLS-1$
    } catch (ClassNotFoundException ex) {
      NaturalLog
          .logInfo("Class com.zallador.cis.ide.export.ProjectTool not found"); //$NON-NLS-1$
      return;
    }

    Constructor<?> myProjectToolConst = null;
    try {
      myProjectToolConst = ProjectToolClass.getConstructor();
    } catch (SecurityException ex) {
      NaturalLog.logInfo("Class com.zallador.cis.ide.export.ProjectTool"    //$NON-NLS-1$
          + ex.toString());
      return;
    } catch (NoSuchMethodException ex) {
      NaturalLog.logInfo("Class com.zallador.cis.ide.export.ProjectTool"    //$NON-NLS-1$
          + ex.toString());
      return;
    }

    Object projectToolInst = null;
    try {
      projectToolInst = myProjectToolConst.newInstance();
    } catch (IllegalArgumentException ex) {
      NaturalLog.logInfo("Class com.zallador.cis.ide.export.ProjectTool"    //$NON-NLS-1$
          + ex.toString());
      return;
    } catch (InstantiationException ex) {
      NaturalLog.logInfo("Class com.zallador.cis.ide.export.ProjectTool"    //$NON-NLS-1$
          + ex.toString());
      return;
    } catch (IllegalAccessException ex) {
      NaturalLog.logInfo("Class com.zallador.cis.ide.export.ProjectTool"    //$NON-NLS-1$
          + ex.toString());
      return;
    } catch (InvocationTargetException ex) {
      NaturalLog.logInfo("Class com.zallador.cis.ide.export.ProjectTool"    //$NON-NLS-1$
          + ex.toString());
      return;
    }

    // restore the user_controlparser.xml saved in the workspace temp
    // directory before the runtime was updated
    String deployedDir =
        eclipseTomcatPath + File.separator + TOMCAT_WEBAPPS
            + File.separator + webContext;
    File userControlParser =
        new File(deployedDir + File.separator + "cis" + File.separator //$NON-NLS-1$
            + "config" + File.separator + "user_controlparser.xml"); //$NON-NLS-1$ //$NON-NLS-2$

    String tempPath =
        ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString()
            + File.separator + ".naturalone" //$NON-NLS-1$
            + File.separator + TOMCAT_TEMP;
    File tempUserControlParser =
        new File(tempPath + File.separator + "user_controlparser.xml"); //$NON-NLS-1$

    // get rid of pre-existing user_controlparser.xml, because we want to
    // transfer the saved one.
    try {
      // When both copies exist, the deployed file is deleted so the saved one replaces it. The
      // copy is attempted in every case, and an IOException is only logged. This runs before the
      // refresh and publish steps, so projects use the restored file.
      if (tempUserControlParser.exists() && userControlParser.exists()) {
        userControlParser.delete();
      }
      TomcatServerFileIO.copyFile(tempUserControlParser, userControlParser);
    } catch (IOException ex) {
      NaturalLog.logError(
          "Copying saved user_controlparser.xml back failed: ", //$NON-NLS-1$
          ex);
    }
    // First update all projects and plugins
    IProject[] projects =
        ResourcesPlugin.getWorkspace().getRoot().getProjects();
    Method refreshUIProjectsMethod = null;
    try {
      refreshUIProjectsMethod =
          ProjectToolClass
              .getMethod("refreshUIProjects", IProject.class, IProgressMonitor.class); //$NON-NLS-1$
    } catch (SecurityException ex) {
      NaturalLog.logInfo("Class com.zallador.cis.ide.export.ProjectTool"    //$NON-NLS-1$
          + ex.toString());
    } catch (NoSuchMethodException ex) {
      NaturalLog.logInfo("Class com.zallador.cis.ide.export.ProjectTool"    //$NON-NLS-1$
          + ex.toString());
    } catch (Exception ex) {
      NaturalLog.logInfo("Class com.zallador.cis.ide.export.ProjectTool"    //$NON-NLS-1$
          + ex.toString());
    }

    NaturalLog.logInfo("Refreshing workspace projects after updating Natural for Ajax runtime"); //$NON-NLS-1$
    // All projects are refreshed before any layout is regenerated. Any exception for one project
    // is logged and the loop continues with the next, including the one raised when the method
    // could not be resolved.
    for (IProject project : projects) {
      try {
        NaturalLog.logInfo("Refreshing UI project: " + project.getName()); //$NON-NLS-1$
        refreshUIProjectsMethod.invoke(projectToolInst, project, monitor);
      } catch (Exception ex) {
        NaturalLog.logError(
            "Error occurred while refreshing NJX project "  //$NON-NLS-1$
                + project.getName(),
            ex);
      }
    }

    // Second regenerate all Ajax layouts in projects
    Method publishAllUIProjectsMethod = null;
    try {
      publishAllUIProjectsMethod =
          ProjectToolClass.getMethod("publishAllUIProjects", IProject.class); //$NON-NLS-1$
    } catch (SecurityException ex) {
      NaturalLog.logInfo("Class com.zallador.cis.ide.export.ProjectTool"    //$NON-NLS-1$
          + ex.toString());
    } catch (NoSuchMethodException ex) {
      NaturalLog.logInfo("Class com.zallador.cis.ide.export.ProjectTool"    //$NON-NLS-1$
          + ex.toString());
    } catch (Exception ex) {
      NaturalLog.logInfo("Class com.zallador.cis.ide.export.ProjectTool"    //$NON-NLS-1$
          + ex.toString());
    }

    NaturalLog.logInfo("Regenerating Ajax layouts in projects after updating Natural for Ajax runtime"); //$NON-NLS-1$
    // publishAllUIProjects is called once per project, with the same per-project error handling.
    for (IProject project : projects) {
      try {
        NaturalLog.logInfo("Regenerating Ajax layouts project: " + project.getName()); //$NON-NLS-1$
        publishAllUIProjectsMethod.invoke(projectToolInst, project);
      } catch (Exception ex) {
        NaturalLog.logError(
            "Error occurred while regenerating Ajax layouts project " //$NON-NLS-1$
                + project.getName(),
            ex);
      }
    }
  }

  /**
   * Extracts NUIs from NatUIs subfolder in NaturalONE configuration
   * 
   * @param monitor
   *          progress monitor for update operation
   */
  public void deployNatUIs(IProgressMonitor monitor) {

    // Returns without action when either the NatUIs directory or the _uiupdates directory of the
    // deployed cisnatural webapp is missing.
    File natUIsDir = new File(rootNatUIsHome);
    if (!natUIsDir.exists()) {
      return;
    }
    String[] uis = natUIsDir.list();
    String uiupdates =
        eclipseTomcatPath
            + File.separator
            + TOMCAT_WEBAPPS
            + File.separator
            + "cisnatural" + File.separator + "_uiupdates"; //$NON-NLS-1$ //$NON-NLS-2$
    File uiupdatesDir = new File(uiupdates);
    if (!uiupdatesDir.exists()) {
      return;
    }
    String uiWithoutExtension = ""; //$NON-NLS-1$
    // The first failure stops the loop. uiWithoutExtension then names the last archive reached,
    // for the log.
    try {
      for (int i = 0; i < uis.length; i++) {
        File srcFile = new File(natUIsDir, uis[i]);
        // lastIndexOf finds ".zip" anywhere in the name; "tool.zip" gives "tool". Names without it
        // are skipped.
        int exti = uis[i].lastIndexOf(".zip"); //$NON-NLS-1$
        if (exti >= 0) {
          uiWithoutExtension = uis[i].substring(0, exti);
          File destFile = new File(uiupdatesDir, uis[i]);
          File unzippedDest = new File(uiupdatesDir, uiWithoutExtension);
          // A previously extracted folder with the same base name is deleted before the archive is
          // copied in.
          if (unzippedDest.exists()) {
            TomcatServerFileIO.deleteDirectory(unzippedDest);
          }
          TomcatServerFileIO.copyFile(srcFile, destFile);
        }
      }
    } catch (Exception ex) {
      NaturalLog
          .logError(
              "Error occurred while deploying tool ui "  //$NON-NLS-1$ 
                  + uiWithoutExtension, ex);
    }

  }

  /**
   * Compares the current Tomcat version with the version found in the
   * installation and performs the update of the Tomcat configuration data in
   * the workspace, if permitted by the user setting in the preferences.
   * 
   * @param tomcatVersionInfo
   *          object describing Tomcat version
   * @return true if Tomcat configuration data was properly updated
   * @throws IOException
   * @throws TomcatServerException
   */
  private boolean updateTomcat(TomcatVersionInfo tomcatVersionInfo)
      throws IOException, TomcatServerException {

    // compare versions - ask user if Tomcat should be updated
    TomcatVersion workspaceVersion =
        tomcatVersionInfo.getWorkspaceVersionNumber();
    TomcatVersion installVersion =
        tomcatVersionInfo.getInstalledVersionNumber();

    String versions =
        "New version: " + installVersion
            + ", current version in workspace: " + workspaceVersion;
    // This Eclipse IDE preference, default true, decides whether the user is asked. When it is
    // off, the update runs without a question.
    boolean warnUpgradeTomcat =
        Platform.getPreferencesService().getBoolean(
            "org.eclipse.ui.ide", "WARN_ABOUT_WORKSPACE_INCOMPATIBILITY", //$NON-NLS-1$ //$NON-NLS-2$
            true, null);
    boolean feedback;

    feedback = !warnUpgradeTomcat;
    if (warnUpgradeTomcat) {
      String messageBoxText =
          NLS.bind(Messages.TomcatServer_TomcatUpdateText, versions);
      feedback =
          FeedBack.displayQuestion(
              Messages.TomcatServer_TomcatUpdateHeader, messageBoxText);
    }

    if (feedback) {
      NaturalLog.logInfo("Updating Tomcat. " + versions); //$NON-NLS-1$

      // remove configuration file: need to be updated for use with latest
      // Tomcat data
      TomcatServerFileIO.deleteDirectory(eclipseTomcatPath
          + File.separator + TOMCAT_CONF);

      // remove directories, because some files may need to be removed which
      // exist in the workspace, but not in the Tomcat installation
      TomcatServerFileIO.deleteDirectory(eclipseTomcatPath
          + File.separator + TOMCAT_WEBAPPS + File.separator + "docs"); //$NON-NLS-1$
      TomcatServerFileIO.deleteDirectory(eclipseTomcatPath
          + File.separator + TOMCAT_WEBAPPS + File.separator + "examples"); //$NON-NLS-1$
      TomcatServerFileIO.deleteDirectory(eclipseTomcatPath
          + File.separator + TOMCAT_WEBAPPS + File.separator + "host-manager"); //$NON-NLS-1$
      TomcatServerFileIO.deleteDirectory(eclipseTomcatPath
          + File.separator + TOMCAT_WEBAPPS + File.separator + "manager"); //$NON-NLS-1$
      TomcatServerFileIO.deleteDirectory(eclipseTomcatPath
          + File.separator + TOMCAT_WEBAPPS + File.separator + "ROOT"); //$NON-NLS-1$
      // temp and work are cleared as well. The Natural for Ajax webapp under webapps is not
      // deleted, so it survives a Tomcat update.
      TomcatServerFileIO.deleteDirectory(eclipseTomcatPath
          + File.separator + TOMCAT_TEMP);
      TomcatServerFileIO.deleteDirectory(eclipseTomcatPath
          + File.separator + "work"); //$NON-NLS-1$

      // copy Tomcat configuration to NaturalONE workspace
      copyTomcatSubDir(TOMCAT_CONF);
      // Copying happens only after all deletions, so files from the old version do not remain in
      // the cleared directories.
      copyTomcatSubDir(TOMCAT_WEBAPPS);

      // create temp directory
      TomcatServerFileIO.createDirectory(eclipseTomcatPath
          + File.separator + TOMCAT_TEMP);

      // create server info file with the current service
      // installation's version information
      writeServerInfoFileToWorkspace(tomcatVersionInfo.getTomcatServerInfo());
    } else {
      // Declining logs an error, warns the user and returns false. The workspace Tomcat stays as
      // it is.
      NaturalLog
          .logError(
              "Tomcat in workspace incompatible with NaturalONE! "  //$NON-NLS-1$
                  + "Version in workspace: " + workspaceVersion  //$NON-NLS-1$
                  + " NaturalONE version: "  //$NON-NLS-1$
                  + installVersion, null);
      FeedBack.displayWarning(Messages.TomcatServer_TomcatUpdateFailHeader,
          Messages.TomcatServer_TomcatUpdateFailText);
    }
    return feedback;
  }

  /**
   * Copies all the data required from the Tomcat installation into the
   * NaturalONE workspace.
   */
  public boolean copyTomcatInstance() throws TomcatServerException {

    // Returns false when the Tomcat installation is missing, so nothing is created in the
    // workspace.
    if (!isAvailable()) {
      return false;
    }

    TomcatVersionInfo tomcatVersionInfo =
        new TomcatVersionInfo(eclipseTomcatPath, rootTomcatHome);

    tomcatVersionInfo.readTomcatVersionFromInstallation();
    boolean success;

    File tomcatHome = new File(eclipseTomcatPath);
    if (tomcatHome.exists()) {
      try {
        int tomcatCompare =
            tomcatVersionInfo.getWorkspaceVersionNumber().compareTo(
                tomcatVersionInfo.getInstalledVersionNumber());
        // Only a compareTo result of exactly -1 or 1 leads to an update. 0, meaning matching
        // versions, falls through and returns true.
        if ((tomcatCompare == -1) || (tomcatCompare == 1)) {
          return updateTomcat(tomcatVersionInfo);
        }
      } catch (IOException ex) {
        NaturalLog.logError(
            "Error while updating tomcat configuration in the eclipse workspace", ex); //$NON-NLS-1$
        success = false;
        return success;
      }
    } else {

      // First-time setup copies conf and webapps, creates an empty temp, and writes the server
      // info. Then it extracts the NJX WAR without overwriting.
      success = tomcatHome.mkdirs();
      if (success) {

        try {
          copyTomcatSubDir(TOMCAT_CONF);
          copyTomcatSubDir(TOMCAT_WEBAPPS);

          // create temp directory
          TomcatServerFileIO.createDirectory(eclipseTomcatPath
              + File.separator + TOMCAT_TEMP);

          writeServerInfoFileToWorkspace(tomcatVersionInfo
              .getTomcatServerInfo());
          updateNjxInEclipseWorkspace(false);

        } catch (IOException ex) {
          NaturalLog.logError("Error occurred while creating the directory structure for tomcat in the eclipse workpsace", ex); //$NON-NLS-1$
          success = false;
          return success;
        }

      } else {
        NaturalLog.logError("Cannot create directory: " //$NON-NLS-1$
            + eclipseTomcatPath, null);
      }
    }
    success = true;
    return success;
  }

  /**
   * Determines a port number in a given range on the system which is currently
   * unused.
   * 
   * @param minPort
   *          first sequence number of port to check
   * @param range
   *          port numbers range
   * @return the first unused port
   * @throws TomcatServerException
   *           if no unused port was found
   */
  private int determineUnusedPort(int minPort, int range)
      throws TomcatServerException {
    // Tools returns 0 when nothing in the range is free. The message gives the inclusive range: a
    // minimum of 8080 with a range of 10 gives 8080 to 8089.
    int port = Tools.getInstance().determineUnusedPort(minPort, range);
    if (port == 0) {
      throw new TomcatServerException(2,
          1,
          String.format(
              "No unused port found in the range between %d and %d", //$NON-NLS-1$
              minPort, minPort + range - 1));
    }
    return port;
  }

  /**
   * Selects Tomcat HTTP connector and shutdown port from available ports
   * within the defined range on the system. Port numbers are reserved by
   * keeping a dummy socket instance with this port number.
   * 
   * @param reserve
   *          whether to reserve the selected ports
   * @throws TomcatServerException
   * @throws IOException
   */
  private void getPorts(boolean reserve) throws TomcatServerException,
      IOException {

    // evaluate HTTP connector port
    connectorPort =
        determineUnusedPort(tomcatProperties.getMinConnectorPort(),
            tomcatProperties.getNumConnectorPorts());
    if (reserve) {
      // Holds the port on the loopback address with backlog 5 until setPorts releases it. This
      // keeps the port occupied between selection and Tomcat start.
      connectorSocket =
          new ServerSocket(connectorPort, 5, InetAddress.getByName("127.0.0.1")); //$NON-NLS-1$
    }

    // evaluate shutdown port
    // the shutdown port range is shifted by the connector port's offset
    int difftoMinPort = connectorPort - tomcatProperties.getMinConnectorPort();
    // The shutdown search is shifted by the connector port's offset from its minimum, and
    // shortened by the same amount. For example, with a minimum connector port of 8080 and 8083
    // chosen, the offset is 3. The search then starts 3 above the minimum shutdown port and covers
    // the configured number of shutdown ports minus 3.
    shutdownPort =
        determineUnusedPort(difftoMinPort
            + tomcatProperties.getMinShutdownPort(),
            tomcatProperties.getNumshutdownports() - difftoMinPort);

    if (reserve) {
      shutdownSocket =
          new ServerSocket(shutdownPort, 5, InetAddress.getByName("127.0.0.1")); //$NON-NLS-1$
    }
  }

  /**
   * Sets the selected connector and shutdown port numbers in the server.xml
   * file in the workspace.
   * 
   * @return true, if setting of ports succeeded
   * @throws IOException
   * @throws TomcatServerException
   */
  private boolean setPorts() throws TomcatServerException, IOException {

    boolean retValue = false;

    String serverXMLPath =
        eclipseTomcatPath + File.separator + TOMCAT_CONF
            + File.separator + "server.xml"; //$NON-NLS-1$

    File serverXMLFile = new File(serverXMLPath);
    if (!serverXMLFile.exists()) {
      throw new TomcatServerException(2,
          4,
          "The configuration file server.xml was not found in the path: " //$NON-NLS-1$
              + serverXMLPath);
    }

    // Manipulate "server.xml"
    // connector port
    TomcatServerXML tomcatServerXML = new TomcatServerXML(serverXMLPath);
    tomcatServerXML.setPorts(connectorPort, shutdownPort);

    NaturalLog.logInfo("Setting Tomcat HTTP connector port to " //$NON-NLS-1$
        + connectorPort + ",  shutdown port to " + shutdownPort); //$NON-NLS-1$

    // The reserved sockets below are released whatever saveXmlFile returns.
    retValue = tomcatServerXML.saveXmlFile();

    // Release reserved ports instanteously before actually launching Tomcat,
    // but after writing the selected port numbers to server.xml
    if (connectorSocket != null) {
      connectorSocket.close();
      connectorSocket = null;
    }
    if (shutdownSocket != null) {
      shutdownSocket.close();
      shutdownSocket = null;
    }
    return retValue;
  }

  /**
   * Constructs the command line to start or stop Tomcat
   * 
   * @param startTomcat
   *          true for the start command line, false for the stop command line
   */
  private String[] buildTomcatStartString(boolean startTomcat) {

    List<String> tomcatStart = new ArrayList<>();

    StringBuilder javaStartup = new StringBuilder();
    // Tomcat runs on the same Java runtime as Eclipse.
    javaStartup.append(JAVA_HOME).append(File.separator).append("bin"); //$NON-NLS-1$
    javaStartup.append(File.separator).append("java"); //$NON-NLS-1$
    tomcatStart.add(javaStartup.toString());

    // e.g. -Djava.util.logging.manager=org.apache.juli.ClassLoaderLogManager
    StringBuilder loggingManager = new StringBuilder();
    loggingManager.append("-Djava.util.logging.manager="); //$NON-NLS-1$
    loggingManager.append("org.apache.juli.ClassLoaderLogManager"); //$NON-NLS-1$
    tomcatStart.add(loggingManager.toString());

    // e.g. -Djava.util.logging.config.file=
    // C:\Install Directory\tomcat\conf\logging.properties
    StringBuilder loggingConfigFile = new StringBuilder();
    loggingConfigFile.append("-Djava.util.logging.config.file="); //$NON-NLS-1$
    loggingConfigFile.append(eclipseTomcatPath).append(File.separator)
        .append(TOMCAT_CONF);
    loggingConfigFile.append(File.separator).append("logging.properties"); //$NON-NLS-1$
    tomcatStart.add(loggingConfigFile.toString());

    // Options are split on single spaces. A value containing a space cannot be passed, and two
    // adjacent spaces yield an empty argument.
    if (javaOpts.length() > 0) {
      // split startup string that it can be added as flat string array
      String opts[] = javaOpts.split(" ");  //$NON-NLS-1$
      for (int i = 0; i < opts.length; i++) {
        tomcatStart.add(opts[i]);
      }
    }

    // javaOptsStart goes only into the start command; javaOpts goes into both.
    if (startTomcat && javaOptsStart.length() > 0) {
      // split startup string so that it can be added as flat string array
      String opts[] = javaOptsStart.split(" ");  //$NON-NLS-1$
      for (int i = 0; i < opts.length; i++) {
        tomcatStart.add(opts[i]);
      }
    }

    StringBuilder classPath = new StringBuilder();
    tomcatStart.add("-classpath"); //$NON-NLS-1$
    // e.g. -classpath
    // C:\Install Directory\tomcat\bin\bootstrap.jar;
    // C:\Install Directory\tomcat\bin\tomcat-juli.jar
    classPath.append(rootTomcatHome).append(File.separator);
    classPath.append("bin").append(File.separator).append("bootstrap.jar").append(File.pathSeparator); //$NON-NLS-1$ //$NON-NLS-2$
    classPath.append(rootTomcatHome).append(File.separator);
    classPath.append("bin").append(File.separator).append("tomcat-juli.jar"); //$NON-NLS-1$ //$NON-NLS-2$
    // The classpath and catalina.home point at the shared installation. catalina.base, the logging
    // configuration and java.io.tmpdir point at the workspace copy.
    tomcatStart.add(classPath.toString());

    // e.g. -Dcatalina.base=
    // D:\Software AG\NaturalONE1\configuration\apache-tomcat
    StringBuilder catalinaBase = new StringBuilder();
    catalinaBase.append("-Dcatalina.base="); //$NON-NLS-1$
    catalinaBase.append(eclipseTomcatPath);
    tomcatStart.add(catalinaBase.toString());

    // e.g. -Dcatalina.home=
    // D:\Software AG\webMethods6.5\common\apache-tomcat

    StringBuilder catalinaHome = new StringBuilder();
    catalinaHome.append("-Dcatalina.home="); //$NON-NLS-1$
    catalinaHome.append(rootTomcatHome);
    tomcatStart.add(catalinaHome.toString());

    // e.g. -Djava.io.tmpdir=
    // D:\Software AG\NaturalONE1\configuration\apache-tomcat\temp
    StringBuilder tempDir = new StringBuilder();
    tempDir.append("-Djava.io.tmpdir="); //$NON-NLS-1$
    tempDir.append(eclipseTomcatPath).append(File.separator)
        .append(TOMCAT_TEMP);
    tomcatStart.add(tempDir.toString());

    // Finally add Tomcat's main class Bootstrap
    // and flag either start or stop
    tomcatStart.add("org.apache.catalina.startup.Bootstrap"); //$NON-NLS-1$

    if (startTomcat) {
      tomcatStart.add("start"); //$NON-NLS-1$
    } else {
      tomcatStart.add("stop"); //$NON-NLS-1$
    }

    return tomcatStart.toArray(new String[0]);
  }

  /**
   * Starts a new Tomcat process if there is none.
   * 
   * @return either a Process or null
   * @throws TomcatServerException
   * @throws IOException
   */
  public Process startTomcat() throws TomcatServerException, IOException {

    synchronized (startServerLock) {
      // A second call returns the existing process instead of starting another.
      if (tomcatStartProcess != null) {
        return tomcatStartProcess;
      }

      // The ports must be written to server.xml and released before exec, because Tomcat binds
      // them itself.
      if (!setPorts()) {
        return null;
      }

      String[] tomcatStart = buildTomcatStartString(true);

      try {
        tomcatStartProcess = Runtime.getRuntime().exec(tomcatStart);
        tomcatStopProcess = null;
      } catch (IOException ex) {
        throw new TomcatServerException(2,
            2,
            "Cannot start tomcat process"); //$NON-NLS-1$
      }

      return tomcatStartProcess;
    }
  }

  /**
   * Stops the currently running Tomcat process.
   * 
   * @throws TomcatServerException
   */
  public void stopTomcat() throws TomcatServerException {

    synchronized (startServerLock) {
      if (tomcatStartProcess == null) {
        return;
      }

      // The stop command uses the same catalina.base, so Bootstrap reads the same server.xml and
      // sends the shutdown signal to the port written there.
      String[] tomcatStop = buildTomcatStartString(false);

      try {
        tomcatStopProcess = Runtime.getRuntime().exec(tomcatStop);
      } catch (IOException e1) {
        throw new TomcatServerException(2,
            3,
            "Cannot stop tomcat process"); //$NON-NLS-1$    
      }

      try {
        // Blocks until the Tomcat process exits while holding startServerLock, so a concurrent
        // startTomcat waits as well.
        tomcatStartProcess.waitFor();
        tomcatStartProcess = null;
      } catch (InterruptedException e) {
        NaturalLog
            .logError(
                "Exception occurred while waiting for shutdown of tomcat process", e); //$NON-NLS-1$
      }
    }
  }

  /**
   * Tests whether the Tomcat server has started by trying to access the index
   * page.
   * 
   * @param timeout
   *          millisecondes to wait. The time for the last check may be lower
   * @return true if response received, false otherwise
   */
  public boolean waitTomcat(int timeout) {

    boolean started = false;
    URL indexPage = null;

    // Rounds the timeout up to whole ticks of TOMCAT_WAIT_TICK ms. A timeout of 5000 gives (5000 +
    // 1999) / 2000 = 3 attempts, and 4000 gives 2. A timeout of zero or less gives no attempt, so
    // the method returns false at once.
    int ticks = (timeout + TOMCAT_WAIT_TICK - 1) / TOMCAT_WAIT_TICK;

    // a malformed URL means that the configured host or context is wrong
    try {
      indexPage =
          new URL("http://" + getHostName() + ":" + getConnectorPort() + "/" //$NON-NLS-1$ //$NON-NLS-2$
              + getWebContext() + "/index.html"); //$NON-NLS-1$
    } catch (MalformedURLException e) {
      NaturalLog.logError(
          "Invalid URL used for Tomcat server synchronization", e); //$NON-NLS-1$
    }

    for (int i = 0; i < ticks; i++) {
      try {
        // The read timeout shrinks with each attempt. With 3 ticks it is 6000, then 4000, then
        // 2000 ms.
        URLConnection localConnection = indexPage.openConnection();
        localConnection.setUseCaches(false);
        // critical value: thread might sleep for a couple of seconds and
        // that should be substracted
        localConnection.setReadTimeout((ticks - i) * TOMCAT_WAIT_TICK);
        localConnection.connect();

        int bytes = localConnection.getContentLength();

        // a known content length indicates that the server is already
        // serving files
        if (bytes >= 0) {
          started = true;
        }
        // Any successful connection ends the loop. started is true only if the server also
        // reported a content length; otherwise the method returns false without retrying.
        break;
      } catch (IOException e) {
        // Only a failed connection leads to another attempt, after sleeping one full tick.
        try {
          Thread.sleep(TOMCAT_WAIT_TICK);
        } catch (InterruptedException e1) {
          NaturalLog.logError("Tomcat server wait interrupted", e1); //$NON-NLS-1$
          break;
        }
      }
    }
    return started;
  }

  public static void unzipFolder(Path source, Path target)
      throws IOException {
    // try-with-resources closes the stream even when an entry fails. REPLACE_EXISTING lets a
    // repeated extraction overwrite files already present.
    try (ZipInputStream zis = new ZipInputStream(new FileInputStream(
        source.toFile()))) {

      // list files in zip
      ZipEntry zipEntry = zis.getNextEntry();

      while (zipEntry != null) {
        boolean isDirectory = false;
        // some zip stored files and folders separately
        // e.g data/
        // data/folder/
        // data/folder/file.txt
        if (zipEntry.getName().endsWith("\\") | //$NON-NLS-1$
            zipEntry.getName().endsWith("/")) { //$NON-NLS-1$
          isDirectory = true;
        }
        // An entry that resolves outside the target aborts the whole extraction with an
        // IOException. Files already written stay in place.
        Path newPath = zipSlipProtect(zipEntry, target);

        if (isDirectory) {
          Files.createDirectories(newPath);
        } else {

          // some zip stored file path only, need create parent directories
          // e.g data/folder/file.txt
          if (newPath.getParent() != null) {
            // A zip may list a file without its parent directories, so the parents are created on
            // demand.
            if (Files.notExists(newPath.getParent())) {
              Files.createDirectories(newPath.getParent());
            }
          }

          // copy files, nio
          Files.copy(zis, newPath, StandardCopyOption.REPLACE_EXISTING);
        }

        zipEntry = zis.getNextEntry();

      }

      zis.closeEntry();
    }
  }

  // protect zip slip attack
  public static Path zipSlipProtect(ZipEntry zipEntry, Path targetDir)
      throws IOException {

    Path targetDirResolved = targetDir.resolve(zipEntry.getName());

    // make sure normalized file still has targetDir as its prefix
    // else throws exception
    Path normalizePath = targetDirResolved.normalize();
    // Path.startsWith compares whole name elements, not string prefixes. So an entry "../webx/a"
    // under a target ending in "web" normalizes to a sibling "webx/a" and is rejected.
    if (!normalizePath.startsWith(targetDir)) {
      throw new IOException("Bad zip entry: " + zipEntry.getName()); //$NON-NLS-1$
    }

    return normalizePath;
  }

}
