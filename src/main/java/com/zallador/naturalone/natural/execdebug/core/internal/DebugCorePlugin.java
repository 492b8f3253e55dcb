package com.zallador.naturalone.natural.execdebug.core.internal;

import com.zallador.naturalone.natural.auxiliary.bidi.internal.ETextDirection;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugTarget;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NaturalLaunchManager;
import com.zallador.naturalone.natural.execdebug.core.sourcelookup.StackFrameAdapterFactory;
import com.zallador.naturalone.natural.ide.execution.internal.NaturalLaunch;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.tomcat.TomcatServer;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

public class DebugCorePlugin extends Plugin
{
  private StackFrameAdapterFactory stackFrameAdapterFactory;
  private static NaturalLaunchManager naturalLaunchManager;


  public void start(BundleContext context) throws Exception
  {
    stackFrameAdapterFactory = new StackFrameAdapterFactory();
  	IAdapterManager mgr = Platform.getAdapterManager();
  	mgr.registerAdapters(stackFrameAdapterFactory, IDebugModelPresentation.class);
    // plugin is set only after super.start and cleared in stop, so getDefault returns null outside
    // that span.
    super.start(context);
    plugin = this;
  }

  public void stop(BundleContext context) throws Exception
  {
    // Flushes this plug-in's instance preferences to disk before the bundle stops.
    new InstanceScope().getNode(PLUGIN_ID).flush();
  	IAdapterManager mgr = Platform.getAdapterManager();
  	// The same factory instance registered in start must be passed here, so the field is cleared
  	// only after unregistering.
  	mgr.unregisterAdapters(stackFrameAdapterFactory);
  	stackFrameAdapterFactory = null;
    super.stop(context);
    plugin = null;
    resourceBundle = null;
  }

  /**
   *  Dieses Plug-In ist ein Singleton und wird mit dieser Instanzvariablen gehalten.
   */
  private static DebugCorePlugin plugin;

  /**
   *  In dieser Instanzvariablen wird die Ressource-Datei des Plug-In aufbewahrt.
   */
  private static ResourceBundle resourceBundle;

  /**
   *  Liefert die Instanz dieses Plug-In.
   *
   *@return    die Instanz.
   */
  public static DebugCorePlugin getDefault()
  {
    return plugin;
  }

  
  public static NaturalLaunchManager getNaturalLaunchManager() {
    // Created on first use and kept in a static field; stop does not reset it.
    if (naturalLaunchManager == null)
      naturalLaunchManager = new NaturalLaunchManager();
    return naturalLaunchManager;
  }

  /**
   *  Liefert zum GIVEN Schlüssel die Übersetzung, die in der Ressourcendatei festgehalten wird.
   *
   *@param  key  der Schlüssel für eine Übersetzung.
   *@return      die Übersetzung.
   */
  public static String getResourceString(String key)
  {
    // getDefault is only non-null while the plug-in is started.
    ResourceBundle bundle = getDefault().getResourceBundle();
    try
    {
      // Falls back to the key itself when the bundle or the key is missing, so callers always get
      // a non-null text.
      return (bundle != null) ? bundle.getString(key) : key;
    }
    catch (MissingResourceException e)
    {
      return key;
    }
  }

  /**
   *  Ermittelt die in einer Datei hinterlegte Übersetzungen.
   *
   *@return    Die Übersetzungen.
   */
  public ResourceBundle getResourceBundle()
  {
    try
    {
      // Loaded once and cached. After a failed load the field stays null, so every later call
      // tries again.
      if (resourceBundle == null)
        resourceBundle = ResourceBundle.getBundle("example.debug.core.DebugCorePluginResources");
    }
    catch (MissingResourceException x)
    {
      resourceBundle = null;
    }
    return resourceBundle;
  }

  /**
   *  Liefert das Ressource, das hinter dem GIVEN LaunchKonfiguration
   *  registriert ist.
   *
   *@param  configuration                             LaunchKonfiguration.
   *@param  isProject                                 true, wenn das Ressouce zu einem Projekt gehört, sonst false.
   *@param  segmentPosition                           Wenn es sich um ein Projektressource handelt, sagt diese Zahl, die wievielte Ressourcenebene das Programm von Projekt ist.
   *@return                                           Das Ressource.
   *@exception  org.eclipse.core.runtime.CoreException
   */
  public IResource getResource(ILaunchConfiguration configuration, boolean isProject, int segmentPosition) throws CoreException
  {
    IResource resource = null;
    // Same attribute as in getResource, but here the full path is resolved, file name included.
    String programPath = configuration.getAttribute("nat.debugModel.ATTR_NAT_PROGRAM", (String) null);
    if (programPath != null)
    {
      IPath resourcePath = new Path(programPath);
      // Drops the file name, and for project resources also segmentPosition + 1 more folders. For
      // "/P/a/b/X" with segmentPosition 0, two segments go and "/P/a" is looked up; when not a
      // project, "/P/a/b" is. findMember yields null if nothing exists there.
      resource = ResourcesPlugin.getWorkspace().getRoot().findMember(resourcePath.removeLastSegments(isProject ? segmentPosition + 2 : 1));
    }
    return resource;
  }

  /**
   *  Liefert das Ressource einer Datei, die hinter dem GIVEN LaunchKonfiguration
   *  registriert ist.
   *
   *@param  configuration                             LaunchKonfiguration.
   *@return                                           Das Ressource.
   *@exception  org.eclipse.core.runtime.CoreException
   */
  public IResource getFileResource(ILaunchConfiguration configuration) throws CoreException
  {
    IResource resource = null;
    String programPath = configuration.getAttribute("nat.debugModel.ATTR_NAT_PROGRAM", (String) null);
    if (programPath != null)
    {
      IPath resourcePath = new Path(programPath);
      resource = ResourcesPlugin.getWorkspace().getRoot().findMember(resourcePath);
    }
    return resource;
  }

  /**
   *  Ermittelt den Wert eines GIVEN Konfigattributs. Wenn der Wert abwesend ist, 
   *  wird ein Default-Wert vom GIVEN NaturalProjekt geliefert.
   *
   *@param  configuration                             LaunchKonfiguration
   *@param  naturalProject                            NaturProjekt
   *@param  key                                       Konfigattributname
   *@return                                           Der Konfigattributwert
   *@exception  org.eclipse.core.runtime.CoreException
   */
  public String getLaunchAttribute(ILaunchConfigurationWorkingCopy configuration, INaturalProject naturalProject, String key) throws CoreException
  {
    String value = configuration.getAttribute(key, (String) null);
    // The fallback runs only when a project is given; without one a missing attribute comes back
    // as null, not "".
    if (value == null && naturalProject != null)
    {
      value = getLaunchAttributeFromProject(key, naturalProject);
      // A found default is written into the working copy, so later reads see it directly. When no
      // default exists, "" is returned but nothing is stored, so the lookup repeats next time.
      if (value != null)
        configuration.setAttribute(key, value);
      else 
      	value = "";
    }
    return value;
  }

  /**
   *  Ermittelt einen Default-Wert aus der Projektkonfiguration bzw. den Präferenzen.
   *
   *@param  key               Konfigattributname.
   *@param  naturalProject    Die aktuelle Projektkonfiguration.
   *@return                   Der Konfigattributwert.
   */
  private String getLaunchAttributeFromProject(String key,
                                               INaturalProject naturalProject) {
	  // Text values are trimmed; the port and SSL flag come back as decimal and "true"/"false"
	  // strings, e.g. 8080 → "8080".
	  if (key.equals("nat.debugModel.ATTR_NDV_HOST"))
      return naturalProject.getConnectionProperties().getHost().trim();
	  else if (key.equals("nat.debugModel.ATTR_NDV_PORT"))
      return Integer.valueOf(naturalProject.getConnectionProperties().getPort()).toString();
	  else if (key.equals("nat.debugModel.ATTR_NDV_USERID"))
      return naturalProject.getConnectionProperties().getUid().trim();
	  else if (key.equals("nat.debugModel.ATTR_NDV_PASSWORD"))
      return naturalProject.getConnectionProperties().getPwd().trim();
	  else if (key.equals("nat.debugModel.ATTR_NDV_SESSIONPARAMETER"))
      return naturalProject.getConnectionProperties().getSessionParameter().trim();
    else if (key.equals("nat.debugModel.ATTR_NDV_SSL"))
      return Boolean.valueOf(naturalProject.getConnectionProperties().isSslActive()).toString();
    else if (key.equals("nat.debugModel.ATTR_NAT_APPSERVERTYPE"))
    {
      // A local Tomcat server always means NJX, whatever the server type preference says.
      if (NaturalLaunch.useLocalTomcatServer()){
      	return "Natural for Ajax (NJX)";
      }
      int serverTypeNumber = NaturalPreferenceContext.getPreferenceStore().getInt("runtime.application.server.type");
      // Only 0 and 1 are mapped; any other number leaves the if-chain and reaches the final return
      // null, which the caller turns into "".
      switch (serverTypeNumber){
        case 0:
          return "Natural for Ajax (NJX)";
        case 1:
          return "Web I/O Interface client (NWO)";
      }
    }
    else if (key.equals("nat.debugModel.ATTR_NAT_APPSERVERNAME"))
    {
      if (NaturalLaunch.useLocalTomcatServer()){
        return getLocalTomcatHostName(naturalProject).trim();
      }
      return NaturalPreferenceContext.getPreferenceStore().getString("natural.io.appserver.host").trim();
    }
    else if (key.equals("nat.debugModel.ATTR_NAT_APPSERVERPORT"))
    {
      if (NaturalLaunch.useLocalTomcatServer()){
        return getLocalTomcatConnectorPort(naturalProject).trim();
      }
      return NaturalPreferenceContext.getPreferenceStore().getString("natural.io.appserver.port").trim();
    }
    else if (key.equals("nat.debugModel.ATTR_NAT_APPNAME"))
    {
      if (NaturalLaunch.useLocalTomcatServer()){
        return getLocalTomcatApplicationName().trim();
      }
      return NaturalPreferenceContext.getPreferenceStore().getString("runtime.applicationname").trim();
    }
    // Keys not listed above have no project default.
    return null;
  }

  /**
   *  Ermittelt den Wert eines GIVEN Konfigattributs. Wenn der Wert abwesend ist, 
   *  wird null geliefert.
   *
   *@param  configuration                             LaunchKonfiguration
   *@param  file                                      Datei
   *@param  key                                       Konfigattributname
   *@return                                           Der Konfigattributwert
   *@exception  org.eclipse.core.runtime.CoreException
   */
  public String getLaunchAttribute(ILaunchConfigurationWorkingCopy configuration, IFile file, String key) throws CoreException {
    // Unlike the project variant, there is no fallback: a missing attribute yields null.
    String value = configuration.getAttribute(key, (String) null);
    if (value != null)
      return value;
    return null;
  }
  
  private static Shell shell;
  private static Cursor busyCursor = null;
  private static Cursor cursor = null;
  
  /**
   *  Ermittelt die Shell des aktiven Fensters.
   *
   *@return    Shell des aktiven Fensters.
   */
  public static Shell getShellOfActiveWindow() {
    final IWorkbench workbench = PlatformUI.getWorkbench();
    if (workbench != null) {
      // syncExec blocks until the UI thread has run the body, so the shell field is set before it
      // is returned here.
      workbench.getDisplay().syncExec(new Runnable() {

        public void run() {
          IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
          if (workbenchWindow != null)
            shell = workbenchWindow.getShell();
        }
      });

    }
    // If no window is active, the shell found on an earlier call is returned, or null if none was
    // ever found.
    return shell;
  }


  /**
   *  Versetzt Aktiv-Fenster in sanduhr-Modus. 
   *
   */
  public static void showBusyIndicator(boolean dispose) {
    if (dispose)
      disposeBusyIndicator();

    // A non-null busyCursor marks the indicator as shown. Further calls change nothing unless
    // dispose is true, which first restores the cursor.
    if (busyCursor == null) {
      final IWorkbench workbench = PlatformUI.getWorkbench();
      if (workbench != null) {
        workbench.getDisplay().syncExec(new Runnable() {
          public void run() {
            IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
            Display display = workbench.getDisplay();
            Shell shell = null;
            if (workbenchWindow != null)
              shell = workbenchWindow.getShell();

            if (shell != null) {
              busyCursor = new Cursor(display, SWT.CURSOR_APPSTARTING);
              // Keeps the shell's current cursor so disposeBusyIndicator can put it back.
              cursor = shell.getCursor();
              shell.setCursor(busyCursor);
            }
          }
        });
      }
    }
  }


  /**
   *  Entfernt die sanduhr von Aktiv-Fenster. 
   *
   */
  public static void disposeBusyIndicator() {
    if (busyCursor != null) {
      final IWorkbench workbench = PlatformUI.getWorkbench();
      if (workbench != null) {
        workbench.getDisplay().syncExec(new Runnable() {
          public void run() {
            IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
            Shell shell = null;
            if (workbenchWindow != null)
              shell = workbenchWindow.getShell();

            if (shell != null)
              shell.setCursor(cursor);

            // Checked again on the UI thread, where busyCursor is only ever set. Disposing frees
            // the native cursor, and the reset to null lets the next showBusyIndicator create a
            // new one.
            if (busyCursor != null){
              busyCursor.dispose();
              busyCursor = null;
            }
          }
        });
      }
    }
  }

  /**
   *  Ermittelt die Textausrichtung des Projekts bzw. aus den Präferenzen.
   *
   *@param  naturalProject       NaturalProjekt
   *@return     Textausrichtung.
   */
  public static ETextDirection getTextDirection(INaturalProject naturalProject) {

    // A project's own text direction takes precedence over the workspace preference.
    if (naturalProject != null) {
      return naturalProject.getProperties().getGeneralProperties().getTextDirection();
    }
    return NaturalPreferenceContext.getTextDirection();
  }

  /**
   *  Liefert die Instanz des lokalen tomcat Servers und ermittelt seinen Namen.
   *
   *@param  naturalProject NaturProjekt
   *@return     Name des Tomcat Servers
   */
  public static String getLocalTomcatHostName(INaturalProject naturalProject) {
    IWorkspace workspace;
    // The project's workspace is used when a project is given, otherwise the global one.
    if (naturalProject != null)
      workspace = naturalProject.getProject().getWorkspace();
    else
      workspace = ResourcesPlugin.getWorkspace();
      
    return TomcatServer.get(workspace, true).getHostName();
    
  }

  /**
   *  Liefert die Instanz des lokalen tomcat Servers und ermittelt seinen Port-Nummer.
   *
   *@param  naturalProject NaturProjekt
   *@return     Port-Nummer des Tomcat Servers
   */
  
  public static String getLocalTomcatConnectorPort(INaturalProject naturalProject) {
    IWorkspace workspace;
    if (naturalProject != null)
      workspace = naturalProject.getProject().getWorkspace();
    else
      workspace = ResourcesPlugin.getWorkspace();
    
    // The connector port is returned as a decimal string, e.g. 8080 → "8080".
    return Integer.valueOf(TomcatServer.get(workspace, true).getConnectorPort()).toString();
  }

  /**
   *  Liefert den Default-Applikationsname des lokalen Tomcat Servers.
   *
   *@return     Tomcat Server-Applikationsname 
   */
  public static String getLocalTomcatApplicationName() {
    return "cisnatural";
  }


  // Plugin IDs
  public static final String NATURAL_IDE_PLUGIN_ID = "com.zallador.naturalone.natural.ide";
  
  public static final String NATURAL_COMMON_PLUGIN_ID = "com.zallador.naturalone.natural.common";

  public static final String NATURAL_NDVSERVERACCESS_ID = "com.zallador.naturalone.natural.ndvserveraccess";

  public static final String NATURAL_AUXILIARY_ID = "com.zallador.naturalone.natural.auxiliary";

  public static final String NATURAL_SERVICES_ID =    "com.zallador.natural.devenv.services";

  public static final String NATURAL_TOOLS_ID =     "com.zallador.natural.tools";
  
  public static final String PLUGIN_ID                      = "com.zallador.naturalone.natural.execdebug.core";

  /**
   * Resolves to
   * "com.zallador.naturalone.natural.execdebug.core.natural.markerType.lineBreakpoint".
   */
  public static final String LINE_BREAKPOINT_MARKER_ID            = 
        PLUGIN_ID + ".natural.markerType" + ".lineBreakpoint";

  public static final String WATCHPOINT_MARKER_ID = 
        PLUGIN_ID + ".natural.markerType" + ".watchpoint";

  /**
   * Resolves to "com.zallador.natural.devenv.services.runtimeproxy".
   */
  public static final String DEBUGENGINE_PACKAGE_ID = NATURAL_SERVICES_ID + ".runtimeproxy";


  public static boolean isProjectDebug(INaturalProject project)
  {
    boolean isProjectDebug = false;

    ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
    ILaunch launches[] = launchManager.getLaunches();
    for (int i = 0; i < launches.length; i++)
    {
      IDebugTarget[] debugTargets = launches[i].getDebugTargets();
      for (int j = 0; j < debugTargets.length; j++)
      {
        if (debugTargets[j] instanceof NatDebugTarget)
        {
          NatDebugTarget natDebugTarget = (NatDebugTarget) debugTargets[j];
          // Only targets that are still running count. A terminated session of the same project
          // does not mark it as being debugged.
          if (!natDebugTarget.isTerminated() && natDebugTarget.getNaturalProject().equals(project))
          {
            isProjectDebug = true;
          }
        }
      }
    }
    return isProjectDebug;
  }

}
