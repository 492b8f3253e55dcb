/*
 * Models one user-interface component: a folder in an Eclipse project that is kept in step with a
 * matching folder and registration inside a web application directory on disk. Static helpers work
 * out where component folders live, either directly in the project or under the optional root
 * folder switched on by the project property "uicomponentFolder", and classify folders by the
 * marker files and subfolders they contain. An instance gets its config and name from the
 * constructor or setters before any create, refresh, copy or disable call, since most of those
 * build paths from both fields. The static ROUTER2 flag is shared by every instance and chooses
 * which router utility registers the component with the web application; it is worked out once by
 * initRouter from a system property and the cached version values. A typical lifecycle runs
 * createEclipseFolders and then refreshOnServer, while disable removes the server side again.
 */
package com.zallador.cis.ide.utils;

import com.zallador.cis.ide.Activator;
import com.zallador.cis.ide.export.CISToolsException;
import com.zallador.cis.ide.export.ProjectTool;
import com.zallador.cis.ide.properties.CISPropertyStore;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * One component: m_config supplies the project and web application paths, and m_name is the folder
 * name used both in the workspace and under the web application.
 */
public class CISApplication
{
  /**
   * Creation modes kept in m_creationMode; among the methods here only addJavaSupport tests the
   * mode, and only against CREATION_MODE_NEW.
   */
  public static final int CREATION_MODE_NEW = 1;
  public static final int CREATION_MODE_ENABLE = 2;
  public static final int CREATION_MODE_COPY = 3;
  public static final int CREATION_MODE_MOVE = 4;

  /**
   * Subfolder names created below each component folder by createEclipseFolders; accesspath is
   * also created below the server copy by createServerFolders.
   */
  public final static String FOLDER_ACCESSPATH = "accesspath";
  public final static String FOLDER_WSDL = "wsdl";
  public final static String FOLDER_XML = "xml";
  public final static String FOLDER_CISCONFIG = "cisconfig";
  public final static String FOLDER_PROTOCOL = "protocol";
  public final static String FOLDER_MULTILANGUAGE = "multilanguage";
  public final static String FOLDER_STYLES = "styles";
  public final static String STYLE_TEMPLATE = "zzz_template";

  /**
   * Tri-state shared by all instances: -1 means not yet decided, 1 selects the
   * FileAccessRouter2Util path plus server refresh commands, 0 selects FileAccessRouterUtil.
   * initRouter sets it and puts it back to -1 after a failure so the next call tries again.
   */
  public static int ROUTER2 = -1;

  /**
   * Version values parsed from cisversion.xml and cached for the whole session; they stay -1 when
   * the file is missing or has no marker, so each getter call then rereads the file.
   */
  private static int CISVERSION_NUM = -1;
  private static int CISVERSION_DATE = -1;

  private CISConfig m_config;
  private int m_creationMode = CREATION_MODE_ENABLE;
  private String m_name;
  /**
   * Optional subfolder name inside the component; null makes createNatdirFolders a no-op, and only
   * a non-empty value is written into the application marker file.
   */
  private String m_natFolder = null;
  /**
   * External directory that copyExternal2Local copies from; null skips that copy.
   */
  private String m_importPath = null;
  /**
   * Set only when createEclipseFolders itself created the component folder, so
   * undoCreateEclipseFolders never deletes a folder that existed beforehand.
   */
  private boolean m_eclipseFolderCreated = false;

  /**
   * Optional container folder for all components, used only when hasUIRoot is true; isValidName
   * also rejects it as a component name.
   */
  public static final String ROOT_FOLDER = "User-Interface-Components";

  /**
   * Looks at segment 1 of a full workspace path, the first folder below the project. For
   * "/P/Business-Services/x" segment 1 is "Business-Services", so the result is true; the
   * comparison ignores case, and paths with fewer than two segments are never ignored.
   */
  public static boolean isIgnorePath(IPath folderPath)
  {
    if (folderPath.segmentCount() >= 2)
    {
      String possibleRoot = folderPath.segment(1);

      return "Application-Modeler".equalsIgnoreCase(possibleRoot)
          || "Business-Services".equalsIgnoreCase(possibleRoot)
          || "Natural-Libraries".equalsIgnoreCase(possibleRoot);
    }
    else
    return false;
  }

  /**
   * Same test as isIgnorePath but without "Natural-Libraries", so paths below that folder are not
   * ignored here.
   */
  public static boolean isIgnorePathOther(IPath folderPath)
  {
    if (folderPath.segmentCount() >= 2)
    {
      String possibleRoot = folderPath.segment(1);

      return "Application-Modeler".equalsIgnoreCase(possibleRoot)
          || "Business-Services".equalsIgnoreCase(possibleRoot);
    }
    else
    return false;
  }

  /**
   * True only when the first folder below the project is "Natural-Libraries", in any case.
   */
  public static boolean isNaturalLibrariesRoot(IPath folderPath)
  {
    if (folderPath.segmentCount() >= 2)
      return "Natural-Libraries".equalsIgnoreCase(folderPath.segment(1));
    else
    return false;
  }

  /**
   * Rejects null, empty, the root folder name in any case, and any listed character. The check
   * runs on the upper-cased name, so lowercase umlauts are caught through their capitals. "ß" is
   * tested on the original name because upper-casing turns it into "SS". For example "orders" is
   * valid, while "my.app" and "my app" are not.
   */
  public static boolean isValidName(String name)
  {
    if (name == null || name.length() == 0)
      return false;
    if (ROOT_FOLDER.equalsIgnoreCase(name))
      return false;
    String upperName = name.toUpperCase();
    boolean notValid =
        upperName.indexOf('.') >= 0 || upperName.indexOf("/") >= 0 || upperName.indexOf("\\") >= 0
            || upperName.indexOf("?") >= 0 || upperName.indexOf(":") >= 0 || upperName.indexOf("*") >= 0
            || upperName.indexOf("<") >= 0 || upperName.indexOf(">") >= 0 || upperName.indexOf("|") >= 0
            || upperName.indexOf("'") >= 0 || upperName.indexOf("#") >= 0 || upperName.indexOf("\"") >= 0
            || upperName.indexOf(" ") >= 0 || upperName.indexOf("&") >= 0 || upperName.indexOf("+") >= 0
            || upperName.indexOf("Ü") >= 0 || upperName.indexOf("Ö") >= 0 || upperName.indexOf("Ä") >= 0
            || name.indexOf("ß") >= 0;
    return !notValid;
  }

  /**
   * Absent property means no root folder; "true" is accepted in any case.
   */
  public static boolean hasUIRoot(IProject project)
  {
    CISPropertyStore propStore = new CISPropertyStore(project);
    String value = propStore.getPropertyValue("uicomponentFolder");
    return value != null && value.equalsIgnoreCase("true");
  }

  public static String appendUIRoot(String path)
  {
    return path + "/" + CISApplication.ROOT_FOLDER;
  }

  /**
   * Does nothing for a null project or when the root folder is switched off; otherwise it creates
   * the folder, non-forced and local, if it is missing. It must run before any component folder is
   * created beneath it.
   */
  public static void ensureUIRoot(IProject project) throws CoreException
  {
    if (project == null)
      return;
    if (!hasUIRoot(project))
      return;
    IFolder folder = project.getFolder(CISApplication.ROOT_FOLDER);
    if (!folder.exists())
      folder.create(false, true, null);
  }

  /**
   * Matches the folder name exactly, case-sensitively, unlike isValidName. With enabled set, the
   * owning project must also be CIS-enabled.
   */
  public static boolean equalsUIRootName(IContainer folder, boolean enabled)
  {
    boolean result = folder != null && CISApplication.ROOT_FOLDER.equals(folder.getName());
    if (result && enabled)
      result = CISConfig.isCISEnabledProject(folder.getProject());
    return result;
  }

  /**
   * A folder counts as a component when it has an xml member and its project is CIS-enabled; with
   * enabled set, it must also hold the ".cisapplication" marker. Null and non-folder resources
   * give false.
   */
  public static boolean isCisApplicationFolder(IResource resource, boolean enabled)
  {
    boolean result = false;
    if (resource == null || !(resource instanceof IFolder))
      return result;
    IFolder folder = (IFolder) resource;
    result = folder.findMember(CISApplication.FOLDER_XML) != null && CISConfig.isCISEnabledProject(folder.getProject());
    if (result && enabled)
      result = folder.findMember(".cisapplication") != null;
    return result;
  }

  /**
   * The result depends only on whether the ".cisapplication_disabled" marker is present in the
   * folder.
   */
  public static boolean isDisabledCisApplicationFolder(IResource resource, boolean enabled)
  {
    boolean result = false;
    if (resource == null || !(resource instanceof IFolder))
      return result;
    IFolder folder = (IFolder) resource;
    result = folder.findMember(".cisapplication_disabled") != null;
    return result;
  }

  /**
   * A folder can be enabled once it contains an xml member; null gives false.
   */
  public static boolean canEnableCisApplicationFolder(IFolder folder)
  {
    if (folder == null)
      return false;
    return folder.findMember(CISApplication.FOLDER_XML) != null;
  }

  /**
   * The given full path must equal the path this project would use for a component of that last
   * segment. With the root folder switched on, "/P/User-Interface-Components/orders" passes and
   * "/P/orders" fails. With checkSubfolder set, the folder must also exist and contain an xml
   * folder.
   */
  public static boolean isValidCisApplicationPath(IProject project, IPath cisappPath, boolean checkSubfolder)
  {
    String cisname = cisappPath.lastSegment();
    IPath expectedPath = project.getFullPath().append(getCisApplicationFolderRelPath(project, cisappPath.lastSegment()));

    if (!expectedPath.equals(cisappPath))
      return false;
    if (!checkSubfolder)
      return true;

    IResource cisfolder = getCisApplicationFolder(project, cisname, true);
    if (cisfolder == null)
      return false;
    IResource layoutFolder = ((IFolder) cisfolder).findMember(CISApplication.FOLDER_XML);
    return layoutFolder != null && layoutFolder.getType() == IResource.FOLDER;
  }

  /**
   * Gives "User-Interface-Components/<name>" when the root folder is switched on, otherwise just
   * "<name>", relative to the project.
   */
  public static IPath getCisApplicationFolderRelPath(IProject project, String cisappName)
  {
    if (hasUIRoot(project))
      return new Path(CISApplication.ROOT_FOLDER).addTrailingSeparator().append(cisappName);
    else
    return new Path(cisappName);
  }

  /**
   * Returns the project itself or the root folder, depending on the property; null when that
   * container is missing or not accessible, for example a closed project.
   */
  public static IContainer getUIRoot(IProject project)
  {
    IResource root = project;
    if (hasUIRoot(project))
      root = project.findMember(CISApplication.ROOT_FOLDER);
    if (root instanceof IContainer && root.isAccessible())
      return (IContainer) root;
    else
    return null;
  }

  /**
   * File-system location of the component container, with backslashes turned into forward slashes
   * so callers can append "/" plus a name on any platform. A null project gives "".
   */
  public static String getAbsoluteCisApplicationRoot(IProject project)
  {
    if (project == null)
      return "";
    IPath path = project.getLocation().addTrailingSeparator();
    if (hasUIRoot(project))
      path = path.append(CISApplication.ROOT_FOLDER);
    File file = path.toFile();
    return file.getAbsolutePath().replace("\\", "/");
  }

  /**
   * Returns a handle to the cisconfig subfolder of an existing component folder; whether that
   * subfolder itself exists is not checked.
   */
  public static IFolder getCisConfigFolder(IProject project, String uiComponentName)
  {
    IFolder cisConfig = null;
    IFolder cisAppFolder = getCisApplicationFolder(project, uiComponentName, false);
    if (cisAppFolder != null & cisAppFolder.exists())
    {
      cisConfig = cisAppFolder.getFolder(CISApplication.FOLDER_CISCONFIG);

    }
    return cisConfig;

  }

  /**
   * With existing set, the member must be present and of folder type, otherwise null. Without it,
   * a folder handle is returned that may not exist yet.
   */
  public static IFolder getCisApplicationFolder(IProject project, String cisappName, boolean existing)
  {
    IPath relpath = getCisApplicationFolderRelPath(project, cisappName);
    IResource cisfolder = null;
    if (existing)
    {
      cisfolder = project.findMember(relpath);
      if (cisfolder == null || (cisfolder.getType() & IResource.FOLDER) == 0)
        return null;
    }
    else
    cisfolder = project.getFolder(relpath);
    return (IFolder) cisfolder;
  }

  /**
   * Leaves config and name null, so getAppFolder returns null until both setters are called.
   */
  public CISApplication()
  {

  }

  /**
   * Builds a fresh CISConfig for the project, which supplies every web application path used by
   * the instance methods.
   */
  public CISApplication(IProject project, String cisappName)
  {
    setConfig(new CISConfig(project));
    setName(cisappName);
  }

  public int getCreationMode()
  {
    return m_creationMode;
  }

  public void setCreationMode(int creationMode)
  {
    this.m_creationMode = creationMode;
  }

  public CISConfig getConfig()
  {
    return m_config;
  }

  public void setConfig(CISConfig config)
  {
    m_config = config;
  }

  public String getName()
  {
    return m_name;
  }

  public void setName(String name)
  {
    m_name = name;
  }

  public String getNatFolder()
  {
    return m_natFolder;
  }

  public void setNatFolder(String natFolder)
  {
    m_natFolder = natFolder;
  }

  public String getImportPath()
  {
    return m_importPath;
  }

  public void setImportPath(String importPath)
  {
    m_importPath = importPath;
  }

  /**
   * Creates "<webapp>/<name>" and then its accesspath child with single-level mkdir calls. This
   * works because existsWebappFolder has just confirmed the web application directory exists; when
   * it is missing the method quietly does nothing.
   */
  public void createServerFolders(IProgressMonitor monitor)
  {
    if (!existsWebappFolder())
      return;
    
    IPath webapp = m_config.getWebappPath();
    IPath path = webapp.addTrailingSeparator().append(m_name);
    File cisappFolder = path.toFile();
    if (!cisappFolder.exists())
    {
      cisappFolder.mkdir();
    }
    File accessPath = path.addTrailingSeparator().append(FOLDER_ACCESSPATH).toFile();
    if (!accessPath.exists())
    {
      accessPath.mkdir();
    }
  }

  /**
   * Order matters: the root folder is ensured first because the component folder may sit inside
   * it, and each parent is created before its children, since IFolder.create does not create
   * parents. wsdl, accesspath and protocol are marked derived; the multilanguage folder gets en
   * and de children. It reports 10 units of work when done.
   */
  public void createEclipseFolders(IProgressMonitor monitor) throws CoreException
  {
    if (monitor == null)
      monitor = new NullProgressMonitor();
    monitor.subTask("Creating folders");

    ensureUIRoot(m_config.getProject());

    IFolder appFolder = getAppFolder();
    if (!appFolder.exists())
    {
      appFolder.create(false, true, monitor);
      m_eclipseFolderCreated = true;
    }
    IFolder xmlFolder = appFolder.getFolder(FOLDER_XML);
    if (!xmlFolder.exists())
    {
      xmlFolder.create(false, true, monitor);
    }
    createDerivedFolder(appFolder, FOLDER_WSDL, monitor);
    createDerivedFolder(appFolder, FOLDER_ACCESSPATH, monitor);
    createDerivedFolder(appFolder, FOLDER_PROTOCOL, monitor);

    IFolder langFolder = appFolder.getFolder(FOLDER_MULTILANGUAGE);
    if (!langFolder.exists())
    {
      langFolder.create(false, true, monitor);
    }
    IFolder enFolder = langFolder.getFolder("en");
    IFolder deFolder = langFolder.getFolder("de");
    if(!enFolder.exists())
    {
      enFolder.create(false, true, monitor);
    }
    if(!deFolder.exists())
    {
      deFolder.create(false, true, monitor);
    }
    IFolder cisconfigFolder = appFolder.getFolder(FOLDER_CISCONFIG);
    if(!cisconfigFolder.exists())
    {
      cisconfigFolder.create(false, true, monitor);
    }
    IFolder stylesFolder = appFolder.getFolder(FOLDER_STYLES);
    if(!stylesFolder.exists())
    {
      stylesFolder.create(false, true, monitor);
    }
    monitor.worked(10);
  }

  /**
   * Deletes the component folder, forcing the delete, only when this instance created it, and
   * clears the flag first so a second call does nothing.
   */
  public void undoCreateEclipseFolders(IProgressMonitor monitor) throws CoreException
  {
    if (!m_eclipseFolderCreated)
      return;
    m_eclipseFolderCreated = false;
    IFolder appFolder = getAppFolder();
    if (appFolder != null && appFolder.exists())
      appFolder.delete(IResource.FORCE, monitor);
  }

  /**
   * Runs only when a nat folder is set and the project carries the given nature. It creates
   * "<name>/<natFolder>" under the UI root, which needs the component folder to exist already, as
   * createEclipseFolders provides.
   */
  public void createNatdirFolders(IProgressMonitor monitor) throws CoreException
  {
    if (m_natFolder == null)
      return;
    IProject project = m_config.getProject();
    if (project.hasNature("com.zallador.naturalone.natural.ide.naturalNature"))
    {
      IFolder natFolder = getUIRoot(project).getFolder(new Path(m_name).addTrailingSeparator().append(m_natFolder));
      if (natFolder != null && !natFolder.exists())
      {
        natFolder.create(false, true, monitor);

      }
    }
  }

  /**
   * Writes the component marker file through CISApplicationFile and records the nat path only when
   * it is non-empty.
   */
  public void createCISApplicationFile(IProgressMonitor monitor)
  {
    IFolder appFolder = getAppFolder();
    CISApplicationFile cisapplFile = new CISApplicationFile(appFolder);
    if (m_natFolder != null && m_natFolder.length() > 0)
      cisapplFile.setNatpath(m_natFolder);
    cisapplFile.create(monitor);
  }

  /**
   * Loads the component's EditorConfig and reads its flag. Any load failure counts as false, and
   * the config is discarded once the flag has been read.
   */
  public static boolean isUseUICisconfig(IFolder appfolder)
  {
    EditorConfig editorConfig = new EditorConfig(appfolder);
    try
    {
      editorConfig.load();
    }
    catch (Exception e)
    {
      return false;
    }
    boolean useUICisconfig = editorConfig.getUseUICisconfig();
    editorConfig.discard();

    return useUICisconfig;

  }

  public boolean isUseUICisconfig()
  {
    return isUseUICisconfig(getAppFolder());
  }

  /**
   * If the web application is not reachable, no change is made and an error dialog explains why.
   * Otherwise it resets the user cisconfig, removes the router entry, then deletes the server
   * folder; failures in the first and last steps are only printed, so later steps still run.
   */
  public void disable(IProgressMonitor monitor)
  {
    if (!existsWebappFolder())
    {
      // asyncExec hands the dialog to the UI thread, because disable may be called from a
      // background job.
      Display.getDefault().asyncExec(new Runnable()
      {
        public void run()
        {
          StringBuilder message = new StringBuilder();
          String projectName = m_config.getProject().getName();
          message.append("The user interface component ");
          message.append(m_name);
          message.append(" in the project ");
          message.append(projectName);
          message.append(" could not be removed.");
          message.append("\n\n");
          message.append("Possible reason:");
          if (m_config.useRealPath())
          {
            message.append("The initialization of the workspace is not yet finished.");
            message.append("\n\n");
            message.append("Please wait until the initialization of the workspace is finished.");
            message.append("Then retry to remove the user interface component.");
          }
          else
          {
            message.append("The web application settings of the project are not correct.");
            message.append("\n\n");
            message.append("Please correct the web application settings of the project.");
            message.append("Then retry to remove the user interface component.");
          }
          MessageDialog.openError(ExecutionHelper.getShell(), "Ajax Developer Error", message.toString());
        }
      });
      return;

    }

    try
    {
      // Passing false means the server-side user_cisconfig.xml is removed without asking about the
      // local copy.
      if (isUseUICisconfig())
        resetUserCisconfig(monitor, false);

    }
    catch (Exception e1)
    {

      e1.printStackTrace();
    }
    removeWebappEntry(monitor);
    try
    {
      deleteServerFolders(monitor);
    }
    catch (IOException e)
    {

      e.printStackTrace();
    }
  }

  /**
   * Does nothing when the web application directory is the component root itself, since source and
   * destination would be the same. Otherwise it deep-copies "<webapp>/<name>" to the local root,
   * deletes the server copy, and recreates the empty server folder and its accesspath child.
   */
  public void moveServer2Local(IProgressMonitor monitor) throws IOException
  {
    if (webappEqualsProject())
      return;
    if (!existsWebappFolder())
      return;
    
    String srcpath = m_config.getWebappFolder() + "/" + m_name;
    String destpath = getAbsoluteCisApplicationRoot(m_config.getProject()) + "/" + m_name;

    DirectoryManager dirman = new DirectoryManager(srcpath, destpath);
    dirman.doDeepCopy();

    dirman.doDeepDelete();
    createServerFolders(monitor);

  }

  /**
   * Copies the import directory into the local component folder. It is skipped without an import
   * path, when the import directory already sits directly inside the web application, or when the
   * web application is missing.
   */
  public void copyExternal2Local(IProgressMonitor monitor) throws IOException
  {
    if (m_importPath == null)
      return;
    if (externalWebappEqualsProject())
      return;
    if (!existsWebappFolder())
      return;
    
    String destpath = getAbsoluteCisApplicationRoot(m_config.getProject()) + "/" + m_name;

    DirectoryManager dirman = new DirectoryManager(m_importPath, destpath);
    dirman.doDeepCopy();
  }

  /**
   * Refreshes and waits for the server restart when one was triggered.
   */
  public boolean refreshOnServer(IProgressMonitor monitor)
  {
    return refreshOnServer(monitor, true);
  }

  /**
   * Waits up to about 20 seconds for the web application, then deletes
   * "cis/config/user_cisconfig.xml" there. A reload through web.xml is triggered only if that file
   * existed. With deleteFromUI set, it asks before deleting the local cisconfig.xml; the default
   * button is index 1, "No".
   */
  public void resetUserCisconfig(IProgressMonitor monitor, boolean deleteFromUI) throws CoreException
  {
    if (!existsWebappFolder(monitor, true))
      return;

    String destpath = m_config.getWebappFolder() + "/cis/config";
    File destConfigFile = new File(destpath + "/user_cisconfig.xml");
    boolean doReload = destConfigFile.exists();
    if (doReload)
    {
      destConfigFile.delete();
    }
    if (deleteFromUI)
    {

      IFolder localFolder = getAppFolder().getFolder(CISApplication.FOLDER_CISCONFIG);
      if (localFolder.exists())
      {
        IFile localFile = localFolder.getFile("cisconfig.xml");
        if (localFile.exists())
        {

          MessageDialog messageDialog =
              new MessageDialog(ExecutionHelper.getShell(), "User interface component properties", null,
                  "Do you want to delete the cisconfig.xml" + " in the user interface component?",
                  MessageDialog.QUESTION, new String[]
                  { "&Yes", "&No" }, 1);
          // open returns the index of the pressed button, and index 0 is "&Yes", which equals
          // MessageDialog.OK.
          if (messageDialog.open() == MessageDialog.OK)
          {
            localFile.delete(true, monitor);
          }
        }
      }
    }
    if (doReload)
      triggerWebappReload();
  }

  public void resetUserCisconfig(IProgressMonitor monitor) throws Exception
  {
    resetUserCisconfig(monitor, false);
  }

  /**
   * Creates the Eclipse folders first so the local cisconfig folder exists, then copies the
   * server's cisconfig.xml into it only when no local file exists. A depth-one refresh lets the
   * workspace see the new file before the sync pushes it back as user_cisconfig.xml.
   */
  public void initUserCisconfig(IProgressMonitor monitor, boolean refresh) throws Exception
  {

    createEclipseFolders(monitor);

    if (!existsWebappFolder(monitor, true))
      return;

    String serverPath = m_config.getWebappFolder() + "/cis/config";
    File serverFile = new File(serverPath + "/cisconfig.xml");

    String destPath = getAbsoluteCisApplicationRoot(m_config.getProject()) + "/" + m_name;
    destPath += "/" + FOLDER_CISCONFIG;

    // copy the cisconfig only if none exists yet
    File destConfigFile = new File(destPath + "/cisconfig.xml");
    if (!destConfigFile.exists())
    {
      DirectoryManager.doCopyFile(serverFile, destConfigFile);
      getAppFolder().getFolder(FOLDER_CISCONFIG).refreshLocal(IResource.DEPTH_ONE, monitor);
    }

    synchronizeUICisconfigWithWebapp(refresh);
  }

  /**
   * Returns false only when initRouter fails; a missing web application returns true after the
   * information dialog. Flow: create server folders, decide the router, register the component if
   * it is not yet registered, sync the local cisconfig, optionally wait for the restart, then
   * refresh router2.
   */
  public boolean refreshOnServer(IProgressMonitor monitor, boolean waitfortomcat)
  {
    boolean ret = true;

    if (!existsWebappFolder(monitor, true))
      return ret;

    createServerFolders(monitor);
    boolean webAppRefresh = false;

    ret = initRouter();
    if (!ret)
      return ret;

    // check if the webapp entry exists
    if (!existsWebappEntry())
    {
      webAppRefresh = addWebappEntry();
    }

    // check if cisconfig is different
    boolean cisconfigTriggeredRestart = false;
    if (isUseUICisconfig())
    {

      try
      {
        // With router2 the sync always triggers its own reload. With the older router, it triggers
        // one only when no entry was just added, because a new entry already leads to the wait
        // below.
        cisconfigTriggeredRestart = synchronizeUICisconfigWithWebapp(ROUTER2 == 1 ? true : webAppRefresh == false);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }

    // Waits when the cisconfig sync touched web.xml, or when the older router has just gained a
    // new entry; router2 registrations are announced by refreshRouter2 instead.
    if ((waitfortomcat && cisconfigTriggeredRestart) || (waitfortomcat && ROUTER2 != 1 && webAppRefresh))
    {
      try
      {
        TomcatAccessUtil.waitForTomcatRestart();
      }
      catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException
          | IllegalArgumentException | InvocationTargetException e)
      {

        e.printStackTrace();
      }

    }
    if (ROUTER2 == 1 && webAppRefresh)
    {
      refreshRouter2();
    }
    return ret;
  }

  /**
   * Compares modification times rather than contents, so any difference counts as a change, and a
   * missing destination (-1) always does. The local cisconfig.xml then replaces
   * user_cisconfig.xml. The result is true only when a reload was actually triggered, which
   * callers use to decide whether to wait.
   */
  public boolean synchronizeUICisconfigWithWebapp(boolean refresh) throws IOException
  {
    boolean changed = false;
    String destpath = m_config.getWebappFolder() + "/cis/config";
    File destConfigFile = new File(destpath + "/user_cisconfig.xml");
    long destlastmodified = -1;
    if (destConfigFile.exists())
      destlastmodified = destConfigFile.lastModified();

    String sourcepath = getAbsoluteCisApplicationRoot(m_config.getProject()) + "/" + m_name;
    sourcepath += "/" + FOLDER_CISCONFIG;
    File sourcedir = new File(sourcepath);
    if (sourcedir.exists())
    {
      File sourceConfigFile = new File(sourcepath + "/cisconfig.xml");
      if (sourceConfigFile.exists() && destlastmodified != sourceConfigFile.lastModified())
      {
        destConfigFile.delete();
        changed = true;
        DirectoryManager.doCopyFile(sourceConfigFile, destConfigFile);
      }
    }

    if (changed && refresh)
      triggerWebappReload();
    return changed && refresh;
  }

  /**
   * Deletes the marker file through CISApplicationFile; without a config or name nothing happens.
   */
  public void deleteCisApplicationFile()
  {
    IFolder folder = getAppFolder();
    if (folder == null)
      return;
    CISApplicationFile cisappfile = new CISApplicationFile(folder);
    cisappfile.deleteFile();
  }

  /**
   * Adds a source folder with its own output folder and the web application's cis.jar to the raw
   * classpath. The source subfolder defaults to "src". Other modes may take it from the
   * EditorConfig when that directory is absolute and lies inside the component: with the component
   * at "/ws/P/orders" and sourceDir "/ws/P/orders/java", the substring is "/java" and makeRelative
   * turns it into "java".
   */
  public void addJavaSupport(IProgressMonitor monitor) throws CoreException
  {
    IFolder applFolder = getAppFolder();
    IJavaProject javaProject = JavaCore.create(m_config.getProject());
    String srcsub = "src";
    if (m_creationMode == CISApplication.CREATION_MODE_NEW)
    {
      // no config yet; we will create default, only
    }
    else
    {
      EditorConfig cisEditorConfig = new EditorConfig(applFolder);
      if (cisEditorConfig.getSourceDir() != null && cisEditorConfig.getSourceDir().length() > 0)
      {
        IPath srcLocation = new Path(cisEditorConfig.getSourceDir());
        if (srcLocation.isAbsolute() && applFolder.getLocation().isPrefixOf(srcLocation))
          srcsub = srcLocation.toString().substring(applFolder.getLocation().toString().length());
      }
    }
    IPath subpath = new Path(srcsub).makeRelative();
    IFolder srcFolder = applFolder.getFolder(subpath);
    if (!srcFolder.exists())
      srcFolder.create(false, true, monitor);
    // Compiled classes go to "appclasses/classes" inside the component instead of the project's
    // default output folder.
    IPath output = new Path(applFolder.getFullPath().append("/appclasses/classes").toString());
    IClasspathEntry entry = JavaCore.newSourceEntry(srcFolder.getFullPath(), new IPath[]
    {}, new IPath[]
    {}, output);
    addToClasspath(entry, javaProject, monitor);
    // The library entry gets a javadoc_location attribute pointing into cisjavadoc.zip through a
    // "jar:file:/...!/" URL built from the web application path.
    IPath pathCisJar = new Path(m_config.getWebappPath().append("WEB-INF/lib/cis.jar").toString());
    IPath javaDocFilePath = new Path(m_config.getWebappPath().append("cisjavadoc.zip").toString());
    StringBuilder docFilePath = new StringBuilder("jar:file:/");
    docFilePath.append(javaDocFilePath).append("!/");
    IClasspathAttribute attribute = JavaCore.newClasspathAttribute("javadoc_location", docFilePath.toString());
    IClasspathEntry classpathEntry =
        JavaCore.newLibraryEntry(pathCisJar, null, null, new IAccessRule[]
        {}, new IClasspathAttribute[]
        { attribute }, false);
    addToClasspath(classpathEntry, javaProject, monitor);
  }

  /**
   * Returns a handle that may not exist yet; null without config or name.
   */
  public IFolder getAppFolder()
  {
    if (m_config == null || m_name == null)
      return null;
    return getCisApplicationFolder(m_config.getProject(), m_name, false);
  }

  /**
   * Scans every other workspace project for a component of the same name; only the last match
   * found ends up in errStr, because each match overwrites it. The error is also printed, with a
   * timestamp, to a console named "Tomcat" when one exists. The dialog opens directly, so this
   * must run on the UI thread.
   */
  public void checkCisProject()
  {
    String projectName = getConfig().getProject().getName();
    String uiComp = getName();
    String errStr = "";
    ProjectTool projectTool = new ProjectTool();

    IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
    Iterator<IProject> iprojectIter = Arrays.asList(projects).iterator();
    while (iprojectIter.hasNext())
    {
      IProject project = iprojectIter.next();
      if (project.getName().equals(projectName))
        continue;
      try
      {
        Collection<String> uiprojectNames = projectTool.findUIProjects(project);
        Iterator<String> iterator = uiprojectNames.iterator(); 
        while (iterator.hasNext())
        {
          String cisappName = iterator.next();
          if (cisappName.equals(uiComp))
          {
            errStr = "The user interface component '" + uiComp + "' already exists in the project '" + project.getName() + "'.\n";
          }
        }
      
      }
      catch (CISToolsException e)
      {

        e.printStackTrace();
      }
    }
    if (errStr.length() > 0)
    {
      MessageConsoleStream consoleOut = null;
      MessageConsole tomcatConsole = findConsole("Tomcat");
      if(tomcatConsole != null)
        consoleOut = tomcatConsole.newMessageStream();
   
      if(consoleOut != null)
      {
        Date dNow = new Date( );
        SimpleDateFormat ft = new SimpleDateFormat ("dd-MMM-yyyy HH:mm:ss:SSS");
        consoleOut.print(ft.format(dNow)+" Error detected while opening project '" + projectName + "': " +errStr);

      }      
      errStr =
          "The following error was detected while opening the project '" + projectName + "':\n\n" + errStr;
      errStr += "\nA user interface component name has to be unique within the workspace.";
      MessageDialog.openError(ExecutionHelper.getShell(), "User interface components already exists", errStr);
    }
    
  }
  /**
   * Only the timestamp of web.xml changes, not its content.
   */
  private void triggerWebappReload()
  {
    // updating modification date will trigger reload of webapp
    File webxmlFile = new File(m_config.getWebappFolder() + "/WEB-INF/web.xml");
    webxmlFile.setLastModified(new Date().getTime());
  }
  /**
   * Reads the version file on first use; see initCISVersion for when the value stays -1.
   */
  private int getCISVersionNum()
  {
    if(CISVERSION_NUM == -1)
      initCISVersion();
    return CISVERSION_NUM;
  }
  private int getCISVersionDate()
  {
    if(CISVERSION_DATE == -1)
      initCISVersion();
    return CISVERSION_DATE;
  }
  /**
   * Returns the first console whose name matches exactly, cast to MessageConsole, or null when
   * none matches.
   */
  private MessageConsole findConsole(String name) 
  {
    ConsolePlugin plugin = ConsolePlugin.getDefault();
    IConsoleManager conMan = plugin.getConsoleManager();
    IConsole[] existing = conMan.getConsoles();
    for (int i = 0; i < existing.length; i++)
    {
      if (name.equals(existing[i].getName()))
        return (MessageConsole) existing[i];
    }
    return null;
  }
  /**
   * Takes the digits after "CIS_V" up to the next underscore as the number, and the eight
   * characters after that underscore as the date. Text "...CIS_V12_34567890..." gives 12 and
   * 34567890. A missing file or a marker that is absent or at index 0 leaves both -1; parse errors
   * propagate to initRouter, which catches them.
   */
  private void initCISVersion()
  {
    
    String versionFile = m_config.getWebappFolder()+"/cis/config/cisversion.xml";
    String cisversionContent = FileAccessRouter2Util.readTextFileIntoStringUTF8(versionFile);
    if(cisversionContent == null)
      return;
    int inumstart = cisversionContent.indexOf("CIS_V");
    if(inumstart < 1)
      return;
    int inumend = cisversionContent.indexOf("_",inumstart+5);
    CISVERSION_NUM = new Integer(cisversionContent.substring(inumstart+5,inumend));
    CISVERSION_DATE = new Integer(cisversionContent.substring(inumend+1,inumend+9));


    
  }
  /**
   * Skipped when the web application directory is the component root, because the server folder
   * would then be the component itself.
   */
  private void deleteServerFolders(IProgressMonitor monitor) throws IOException
  {
    if (webappEqualsProject())
      return;
    IPath webapp = m_config.getWebappPath();
    IPath path = webapp.addTrailingSeparator().append(m_name);
    File cisappFolder = path.toFile();
    if (!cisappFolder.exists())
      return;
    DirectoryManager dirman = new DirectoryManager(cisappFolder.getAbsolutePath());
    dirman.doDeepDelete();

  }

  /**
   * Polls up to 100 times at 200 ms intervals, about 20 seconds, while the web application may
   * still be initialising; an interrupt ends the wait early. On failure it shows an information
   * dialog on the UI thread and returns false.
   */
  private boolean existsWebappFolder(IProgressMonitor monitor, boolean wait)
  {
    if (monitor == null)
      monitor = new NullProgressMonitor();
    int retries = 100;
    boolean webappOK = false;
    while (retries-- > 0)
    {

      try
      {
        webappOK = existsWebappFolder();
        if (!webappOK)
        {
          monitor.worked(1);
          Thread.sleep(200);
        }
        else
          break;
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
        break;
      }
    }
    monitor.worked(retries - 10);
    if (!webappOK)
    {
      Display.getDefault().asyncExec(new Runnable()
      {

        public void run()
        {
          StringBuilder message = new StringBuilder();
          String projectName = m_config.getProject().getName();
          message.append("The user interface component ");
          message.append(m_name);
          message.append(" in the project ");
          message.append(projectName);
          message.append(" is not Ajax enabled.");
          message.append("\n\n");
          message.append("Possible reason:");
          if (m_config.useRealPath())
          {
            message.append("The initialization of the workspace is not yet finished.");
            message.append("\n\n");
            message.append("Please wait until the initialization of the workspace is finished.\n");
            message
                .append("Then use \"Ajax Developer > Refresh User Interface Components\" in the context menu of the project to enable the user interface component manually.");
          }
          else
          {
            message.append("The web application settings of the project are not correct.");
            message.append("\n\n");
            message.append("Please correct the web application settings of the project.\n");
            message
                .append("Then use \"Ajax Developer > Refresh User Interface Components\" in the context menu of the project to enable the user interface component manually.");
          }
          MessageDialog.openInformation(ExecutionHelper.getShell(), "Ajax Developer Information", message.toString());
        }

      });
      return false;
    }
    if (monitor != null)
      monitor.worked(10);
    return true;
  }

  /**
   * Both the web application directory and its WEB-INF/web.xml must exist.
   */
  private boolean existsWebappFolder()
  {
    IPath webappPath = m_config.getWebappPath();
    File webappDir = webappPath.toFile();
    String webxmlfileName = m_config.getWebappFolder() + "/WEB-INF/web.xml";
    File webxmlFile = new File(webxmlfileName);
    return (webappDir.exists() && webxmlFile.exists());

  }

  /**
   * The router utility's return value becomes webAppRefresh in refreshOnServer, deciding whether
   * to wait for a restart or refresh router2.
   */
  private boolean addWebappEntry()
  {
    // if the project webapp root path matches the source path
    // in the workspace, the webapp must not be changed
    if (webappEqualsProject())
      return false;
    if (ROUTER2 == 1)
      return FileAccessRouter2Util.addApplication(m_config, m_name);
    else
      return FileAccessRouterUtil.addApplication(m_config, m_name);
  }

  /**
   * Decides the router once for the session: router2 unless the system property is "false", or the
   * version is below number 836, or is 836 with a date below 20150709. An unreadable version (-1)
   * keeps router2. Any Throwable resets the flag, logs the error and returns false.
   */
  private boolean initRouter()
  {
    try
    {
      if (ROUTER2 == -1)
      {
        ROUTER2 = 1; // router2 is the default
        String router2 = System.getProperty("com.zallador.cis.ide.router2");
        if ("false".equalsIgnoreCase(router2))
          ROUTER2 = 0;
        else
        {
          // older cis versions fall back to router1
          int num = getCISVersionNum();
          int date = getCISVersionDate();
          if (num > -1 && (num < 836 || (num == 836 && date < 20150709)))
            ROUTER2 = 0;
        }
      }
      
      return true;
    }
    catch (Throwable t)
    {
      ROUTER2 = -1;
      IStatus status =new Status(IStatus.ERROR, "com.zallador.cis.ide", "No cisnatural web application found", t);
      Activator.getDefault().getLog().log(status);
    }
    return false;
  }

  /**
   * When the web application is the component root, nothing is registered and false is returned;
   * addWebappEntry then returns false too.
   */
  private boolean existsWebappEntry()
  {
    if (webappEqualsProject())
      return false;
    if (ROUTER2 == 1)
      return FileAccessRouter2Util.existsApplication(m_config, m_name);
    else
      return FileAccessRouterUtil.existsApplication(m_config, m_name);
  }

  /**
   * The result of initRouter is not checked here; a value other than 1, including -1 after a
   * failure, takes the older router branch.
   */
  private void removeWebappEntry(IProgressMonitor monitor)
  {
    if (webappEqualsProject())
      return;

    initRouter();

    if (ROUTER2 == 1)
    {
      FileAccessRouter2Util.removeApplication(m_config, m_name);
      refreshRouter2();
    }
    else
      FileAccessRouterUtil.removeApplication(m_config, m_name);
  }

  /**
   * Sends REFRESHAJAXDEVELOPER with no parameters and discards the command afterwards.
   */
  private void refreshRouter2()
  {
    Map<String, Object> params = new HashMap<>();
    CIServerCommand command = new CIServerCommand(m_config.getProject());
    command.execute("REFRESHAJAXDEVELOPER", params);
    command.discard();
  }

  /**
   * True when the import path's parent is the web application directory; for example
   * "/srv/webapp/orders" with web application "/srv/webapp". Paths with fewer than two segments
   * give false.
   */
  private boolean externalWebappEqualsProject()
  {
    IPath importPath = new Path(m_importPath);
    if (importPath.segmentCount() < 2)
      return false;
    IPath webappPath = m_config.getWebappPath();
    return webappPath.equals(importPath.removeLastSegments(1));
  }

  /**
   * Both sides are IPath values, and getAbsoluteCisApplicationRoot has already normalised
   * separators to "/".
   */
  private boolean webappEqualsProject()
  {
    IPath webappPath = m_config.getWebappPath();
    IPath projectPath = new Path(getAbsoluteCisApplicationRoot(m_config.getProject()));
    return webappPath.equals(projectPath);
  }

  /**
   * setDerived runs even when the folder already existed, so existing folders are marked derived
   * too.
   */
  private void createDerivedFolder(IFolder folder, String derivedName, IProgressMonitor monitor) throws CoreException
  {
    IFolder derivedFolder = folder.getFolder(derivedName);
    if (!derivedFolder.exists())
      derivedFolder.create(false, true, monitor);
    derivedFolder.setDerived(true);
  }
  /**
   * Returns at once if an equal entry is already present; otherwise the new entry goes first. For
   * [A, B] plus C the classpath becomes [C, A, B].
   */
  private static void addToClasspath(IClasspathEntry classpathEntry, IJavaProject javaProject,
      IProgressMonitor monitor) throws JavaModelException
  {
    IClasspathEntry[] cl = javaProject.getRawClasspath();
    for (int i = 0; i < cl.length; i++)
    {
      if (classpathEntry.equals(cl[i]))
        return; // nothing to do
    }
    IClasspathEntry[] cNewEntries = new IClasspathEntry[cl.length + 1];
    cNewEntries[0] = classpathEntry;
    for (int i = 1; i < cNewEntries.length; i++)
      cNewEntries[i] = cl[i - 1];
    javaProject.setRawClasspath(cNewEntries, monitor);
  }

}
