package com.zallador.naturalone.natural.ide.execution.internal;

import com.zallador.natural.devenv.services.attach.DebugAttachException;
import com.zallador.natural.devenv.services.attach.IDebugAttachEnv;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.OIDCHandler;
import com.zallador.naturalone.natural.ide.attach.external.DebugAttachUtil;
import com.zallador.naturalone.natural.ide.attach.internal.ILocationFromDasRecord;
import com.zallador.naturalone.natural.ide.dialogs.internal.Messages;
import com.zallador.naturalone.natural.ide.main.internal.NaturalLog;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.tomcat.TomcatServer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class for creating a launch configuration directly from
 * the IDE without using the dialog opened by e.g. Ctrl+F11.
 */
public final class NaturalLaunch {
  public static final String ACTIVESERVER = "ACTIVESERVER";
    
  public static final String SERVER = "SERVER";

  /**
   * Stored under the key process_factory_id, the Eclipse debug attribute that selects which
   * factory creates the launched process.
   */
  public static final String NATURAL_PROCESS_FACTORY_ID =
    "com.zallador.naturalone.natural.execdebug.core.processFactory"; //$NON-NLS-1$
	
	/**
   * Constructor.
   */
  private NaturalLaunch() {     
  }

  /**
	 * Performs the default Natural launch for a command.
	 * 
   * @param naturalProject  NaturalProject
   * @param command  program name
   * @param logonLib  library
   * @param parameter additional parameter
   * @param mode debug or run
   * @param executionId execution identifier
   */
	public static void performDefaultLaunch(INaturalProject naturalProject, final String command, String logonLib, String parameter, String mode, int executionId) {
    // Null means the default configuration could not be found or created; the launch is then
    // skipped without a message.
    ILaunchConfigurationWorkingCopy configuration = createWorkingCopy();
    if (configuration != null) {
      // Program names are upper-cased, e.g. "myprog" becomes "MYPROG"; a null command throws here,
      // before any configuration change.
      String commandInfo = command.toUpperCase();
      
      try {
        populateLaunchConfigurationWorkingCopy(configuration, naturalProject, commandInfo, logonLib, parameter, executionId);
        // Unlike the file and Debug Attach variants, no doSave is done before launching here.
        DebugUITools.launch(configuration, mode);
      } catch (CoreException e) {
        NaturalLog.logError(e);
      }
    }
    
		
	}

  /**
   * Performs the default Natural launch.
   * 
   * @param command program
   * @param mode debug or run
   * @param executionId execution identifier
   */
  public static void performDefaultLaunch(final String command, final String mode, int executionId) {
    ILaunchConfigurationWorkingCopy configuration = createWorkingCopy();
    if (configuration != null) {
      String commandInfo = command.toUpperCase();
      
      try {
        populateLaunchConfigurationWorkingCopy(configuration, commandInfo, executionId);
        // Mark the target console as execution target
        configuration.setAttribute("nat.debugModel.ATTR_EXEC_TARGET_CONSOLE", true);
       
        DebugUITools.launch(configuration, mode);
      } catch (CoreException e) {
        NaturalLog.logError(e);
      }
    }
    
  }

  /**
   * Performs the launch from Server View.
   *   
   * @param ndvObject NdvObject
   * @param mode run or debug
   * @param executionId execution identifier
   */
  public static void performDefaultLaunch(INdvObject ndvObject, String mode, int executionId) {
    ILaunchConfigurationWorkingCopy configuration = createWorkingCopy();
    if (configuration != null) {
      // Builds a server path such as "//SERVER//MYLIB//SRC//PROG1" from library "mylib" and object
      // "prog1".
      String path = "//" + SERVER + "//" + ndvObject.getLibrary().toUpperCase() + "//" + "SRC" + "//"
                   + ndvObject.getObjectName().toUpperCase();
      try {
        populateLaunchConfigurationWorkingCopy(configuration, path, ndvObject, executionId);
        //Open debug perspective
        if (mode.equals("debug")) {
           setAttributeSwitchToDebugPerspective(configuration);
        }   
        configuration.setAttribute("nat.debugModel.ATTR_EXEC_TARGET_SERVERVIEW", true);
        // The same named configuration is reused, and the Debug Attach path saves it with this
        // flag true, so it is reset here.
        configuration.setAttribute("nat.debugModel.ATTR_DBGA_ACTIVE", false);
        DebugUITools.launch(configuration, mode);
      } catch (CoreException e) {
        NaturalLog.logError(e);
      }
    }
    
  }
  
  /**
   * Performs the launch from Debug Attach.
   * 
   * @param locationFromDasRecord NDVA
   * @param attachEnv environment
   * @param startProject startProject
   */
  public static void performDefaultLaunch(ILocationFromDasRecord locationFromDasRecord, IDebugAttachEnv attachEnv, INaturalProject startProject) {
    ILaunchConfigurationWorkingCopy configuration = createWorkingCopy();
    if (configuration != null) {
      populateLaunchConfigurationWorkingCopy(configuration, locationFromDasRecord, attachEnv, startProject);
      // Always switch perspective on suspend
      IPreferenceStore store = DebugUIPlugin.getDefault().getPreferenceStore();
      String currentPerspectiveAction = store.getString("org.eclipse.debug.ui.switch_perspective_on_suspend");
      // Writes the global Debug UI preference, so the change stays in effect for all later
      // launches, not just this one.
      if(!currentPerspectiveAction.equals("always")) {
        store.setValue("org.eclipse.debug.ui.switch_perspective_on_suspend", "always");
      }
      try {
        // Id 0 is below the first id NaturalExecutionMap hands out (1), so no registered listener
        // matches it.
        configuration.setAttribute("nat.debugModel.ATTR_EXEC_ID", 0);
        // The saved configuration is launched, so attributes set here are also kept for the next
        // reuse of the default configuration.
        ILaunchConfiguration defaultConfiguration = configuration.doSave();
        DebugUITools.launch(defaultConfiguration, ILaunchManager.DEBUG_MODE);
      } catch (CoreException e) {
        NaturalLog.logError(e);
      }
    }
  }


	/**
	 * Performs the default Natural launch.
	 * 
	 * @param file file
	 * @param mode debug or run
	 * @param executionId execution identifier
	 */
	public static void performDefaultLaunch(IFile file, String mode, int executionId) {
	  // A null file is ignored; no launch takes place.
	  if (file == null) return;
		
	  // Case-insensitive here, but the perspective switch below needs an exact "debug" match.
	  if (mode.equalsIgnoreCase(ILaunchManager.DEBUG_MODE)) {
      // When Debug Attach is active, it is started for the file as well as the normal launch; an
      // attach failure is swallowed so the launch still runs.
      try {
        IDebugAttachEnv attachEnv = DebugAttachUtil.getEnv();
	      if (attachEnv != null && attachEnv.isActive()) {
	        DebugAttachUtil.start(file, true);
	      }
      } catch (DebugAttachException e) {
        // Ignore exception
      }
	  }
		ILaunchConfigurationWorkingCopy configuration = createWorkingCopy();
		if (configuration != null) {
			populateLaunchConfigurationWorkingCopy(configuration, file);
			
			try {
			  //Open debug perspective
				if (mode.equals(ILaunchManager.DEBUG_MODE)) {
				  setAttributeSwitchToDebugPerspective(configuration);
				}
				configuration.setAttribute("nat.debugModel.ATTR_EXEC_ID", executionId);
				// Clears a true value that an earlier Debug Attach launch may have saved into the
				// shared configuration.
				configuration.setAttribute("nat.debugModel.ATTR_DBGA_ACTIVE", false);
				ILaunchConfiguration defaultConfiguration = configuration.doSave();
				DebugUITools.launch(defaultConfiguration, mode);
			} catch (CoreException e) {
				NaturalLog.logError(e);
			}

		}
	}

	
  /**
   * Opens debug perspective
   * 
   * @param workingCopy ILaunchConfigurationWorkingCopy
   */
  public static void setAttributeSwitchToDebugPerspective(ILaunchConfigurationWorkingCopy workingCopy) {
  	// The current value is read before being overwritten, so the configuration keeps the user's
  	// previous setting rather than "always".
  	IPreferenceStore ps = getEclipseInternalUIPreferenceStore();
    String switchToPerspective = ps.getString("org.eclipse.debug.ui.switch_to_perspective");
    workingCopy.setAttribute("nat.debugModel.ATTR_ECLIPSE_DEBUG_UI_SWITCH_TO_PERSPECTIVE", switchToPerspective);
    ps.setValue("org.eclipse.debug.ui.switch_to_perspective", "always");
	}

  /**
   * Helper method to get hold of the preference store of the
   * Eclipse debug UI plug-in.
   * 
   * @return preference store
   */
  public static IPreferenceStore getEclipseInternalUIPreferenceStore() {
    return ( DebugUIPlugin.getDefault()).getPreferenceStore();
  }

  /**
   * Populate launch configuration from command.
   * 
   * @param configuration ILaunchConfigurationWorkingCopy
   * @param commandInfo command
   * @param executionId execution identifier
   * @throws CoreException
   */
  private static void populateLaunchConfigurationWorkingCopy(ILaunchConfigurationWorkingCopy configuration, String commandInfo, int executionId) throws CoreException {
    configuration.setAttribute("nat.debugModel.ATTR_PERMANENT_CONNECTION", true);
    configuration.setAttribute("nat.debugModel.ATTR_NAT_PROGRAM", commandInfo);
    configuration.setAttribute("org.eclipse.debug.ui.ATTR_CONSOLE_OUTPUT_ON", false);
    configuration.setAttribute("nat.debugModel.ATTR_EXEC_ID", executionId);
   
    // Null project: the local Tomcat lookup falls back to the workspace from ResourcesPlugin.
    setApplicationServer(configuration, null);
  }
  
	/**
	 * Populate launch configuration from project.
	 * 
   * @param configuration ILaunchConfigurationWorkingCopy
   * @param naturalProject INaturalProject 
   * @param commandInfo command
   * @param logonLib library
	 * @param parameter parameter
   * @param executionId execution identifier
   * @throws CoreException
	 */
	private static void populateLaunchConfigurationWorkingCopy(ILaunchConfigurationWorkingCopy configuration, INaturalProject naturalProject, String commandInfo, String logonLib, String parameter, int executionId)
									throws CoreException {
		configuration.setAttribute("nat.debugModel.ATTR_NAT_COMMAND", true);
    configuration.setAttribute("nat.debugModel.ATTR_NAT_COMMANDLIB", logonLib);
    configuration.setAttribute("nat.debugModel.ATTR_NAT_PARAMETER", parameter);
    configuration.setAttribute("nat.debugModel.ATTR_NAT_PROGRAM", commandInfo);
    configuration.setAttribute("nat.debugModel.ATTR_EXEC_ID", executionId);
    
    // With no project the NDV server attributes are not written, so values left in the reused
    // configuration stay.
    if (naturalProject != null) {
      setNdvServer(configuration, naturalProject.getConnectionProperties());
    }
    setApplicationServer(configuration, null);
  }
	
	/**
	 * Populate launch configuration from Server View.
	 * 
   * @param configuration ILaunchConfigurationWorkingCopy
   * @param path Natural program
   * @param ndvObject NdvObject
   * @param executionId execution identifier
   * @throws CoreException
	 */
	private static void populateLaunchConfigurationWorkingCopy(ILaunchConfigurationWorkingCopy configuration, String path, INdvObject ndvObject,  int executionId)
									throws CoreException {
		configuration.setAttribute("nat.debugModel.ATTR_NAT_PROGRAM", path);
		configuration.setAttribute("org.eclipse.debug.ui.ATTR_CONSOLE_OUTPUT_ON", false);
		configuration.setAttribute("nat.debugModel.ATTR_EXEC_ID", executionId);
    
    setApplicationServer(configuration, null);
    // Server, system file and environment all come from the object's Natural server connection.
    setNdvServer(configuration, ndvObject.getNaturalServer().getNdvConnection());
    setSystemFile(configuration, ndvObject.getSystemFile());
    String environment  = ndvObject.getNaturalServer().getNdvConnection().getEnvironment();
    configuration.setAttribute("nat.debugModel.ATTR_SERVERVIEW_CONNECTION_NANE", environment);
	}

	/**
	 * Populate launch configuration from set file.
	 * 
	 * @param configuration ILaunchConfigurationWorkingCopy
	 * @param file iFile
	 */
	private static void populateLaunchConfigurationWorkingCopy(ILaunchConfigurationWorkingCopy configuration, IFile file) {
		IProject project = file.getProject();
		INaturalProject naturalProject = NaturalProject.getNaturalProject(project);
		// Full workspace path of the file, starting with the project name, e.g. "/Project/...".
		String path = file.getFullPath().toString();
		configuration.setAttribute("nat.debugModel.ATTR_NAT_PROGRAM", path);
		configuration.setAttribute("org.eclipse.debug.ui.ATTR_CONSOLE_OUTPUT_ON", false);
		
		// The project is passed so the local Tomcat workspace is taken from the file's project.
		setApplicationServer(configuration, naturalProject);
		setNdvServer(configuration, naturalProject.getConnectionProperties());
	}
	
  /**
   * Populate launch configuration from Debug Attach panel.
   * 
   * @param configuration ILaunchConfigurationWorkingCopy
   * @param locationFromDasRecord NDVA
   * @param attachEnv environment
   * @param startProject startProject
   */
  private static void populateLaunchConfigurationWorkingCopy(ILaunchConfigurationWorkingCopy configuration, ILocationFromDasRecord locationFromDasRecord, IDebugAttachEnv attachEnv, INaturalProject startProject) {
    String path = locationFromDasRecord.getFilePath().getFullPath().toString();
    configuration.setAttribute("nat.debugModel.ATTR_NAT_PROGRAM", path);
    configuration.setAttribute("org.eclipse.debug.ui.ATTR_CONSOLE_OUTPUT_ON", false);
    
    // Sets the Debug Attach flag to true; the other launch paths reset it to false.
    setDebugAttach(configuration, locationFromDasRecord.getPrivateLibrary(), attachEnv, startProject);
  }
	
  /**
	 * Get launch configuration.
	 * 
	 * @return ILaunchConfigurationWorkingCopy
	 */
  public static ILaunchConfigurationWorkingCopy createWorkingCopy() {
		// Looks up the single configuration named Messages.NaturalDefaultLaunch of type
		// "sag.debugger.launchType" and reuses it, so attributes from earlier launches stay unless
		// overwritten.
		ILaunchConfigurationWorkingCopy defaultLaunchWorkingcopy = null;	
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
    ILaunchConfigurationType type = launchManager.getLaunchConfigurationType("sag.debugger.launchType");
		
		try {
      ILaunchConfiguration[] config = launchManager.getLaunchConfigurations(type);
			for (ILaunchConfiguration current : config) {
        if (current.getName().equals(Messages.NaturalDefaultLaunch)) {
					defaultLaunchWorkingcopy = current.getWorkingCopy();
          break;
				}
			}
		} catch (CoreException e1) {
			// A lookup failure is only printed; the code then goes on to create a new
			// configuration.
			e1.printStackTrace();
		}
		
		try {
		  if (defaultLaunchWorkingcopy == null) {
		    // A null container stores the new configuration locally in the workspace metadata.
		    defaultLaunchWorkingcopy = type.newInstance(null, Messages.NaturalDefaultLaunch);
		  }
			defaultLaunchWorkingcopy.setAttribute("process_factory_id", NATURAL_PROCESS_FACTORY_ID);
		} catch (CoreException e) {
			// Returning null tells every caller to skip the launch.
			defaultLaunchWorkingcopy = null;
		}
		return defaultLaunchWorkingcopy;
	}
	
	/**
   * Set System File.
   * 
   * @param configuration ILaunchConfigurationWorkingCopy
   * @param systemFile IPalTypeSystemFile
   */
  private static void setSystemFile(ILaunchConfigurationWorkingCopy configuration, IPalTypeSystemFile systemFile) {
    configuration.setAttribute("nat.debugModel.ATTR_SERVERVIEW_SYSFILE_DBID", systemFile.getDatabaseId());
    configuration.setAttribute("nat.debugModel.ATTR_SERVERVIEW_SYSFILE_FNR", systemFile.getFileNumber());
    configuration.setAttribute("nat.debugModel.ATTR_SERVERVIEW_SYSFILE_KIND", systemFile.getKind());
  }
  
  /**
   * Set NDVA.
   * 
   * @param configuration ILaunchConfigurationWorkingCopy
   * @param privateLibrary private library
   * @param attachEnv environment
   * @param naturalProject naturalProject
   */
  private static void setDebugAttach(ILaunchConfigurationWorkingCopy configuration, String privateLibrary, IDebugAttachEnv attachEnv, INaturalProject naturalProject) {
    configuration.setAttribute("nat.debugModel.ATTR_DAS_HOST", attachEnv.getDasHost().trim());
    configuration.setAttribute("nat.debugModel.ATTR_DAS_PORT", attachEnv.getDasPort());
    // Booleans are stored as the strings "true" or "false", not as boolean attributes.
    configuration.setAttribute("nat.debugModel.ATTR_DAS_TLS", String.valueOf(attachEnv.isTLSActive()));
    configuration.setAttribute("nat.debugModel.ATTR_DAS_TLS_NO_AUTH", String.valueOf(attachEnv.useTLSNoAuthentication()));
    configuration.setAttribute("nat.debugModel.ATTR_DAS_TLS_TRUSTSTORE", attachEnv.getTLSTruststorePath());
    // The truststore password stays in the secure storage; the launch reads it from the attach
    // environment.
    configuration.setAttribute("nat.debugModel.ATTR_DAS_TLS_TRUSTSTOREPW", (String) null);
    configuration.setAttribute("nat.debugModel.ATTR_DBA_CLID", attachEnv.getClientId());
    configuration.setAttribute("nat.debugModel.ATTR_DBGA_ACTIVE", true);
    
    configuration.setAttribute("nat.debugModel.ATTR_DBA_PRIVLIB", privateLibrary);
  }
  
  /**
   * Set Natural server connection.
   * 
   * @param configuration ILaunchConfigurationWorkingCopy
   * @param ndvConnection INdvConnection
   */
  private static void setNdvServer(ILaunchConfigurationWorkingCopy configuration, INdvConnection ndvConnection) {
    configuration.setAttribute("nat.debugModel.ATTR_NDV_HOST", ndvConnection.getHost().trim());
    // Port is stored as a decimal string, e.g. 2700 becomes "2700".
    configuration.setAttribute("nat.debugModel.ATTR_NDV_PORT", Integer.valueOf(ndvConnection.getPort()).toString());
    configuration.setAttribute("nat.debugModel.ATTR_NDV_USERID", ndvConnection.getUid().trim());
    // The password stays in the secure storage, where the launch finds it by the password key below.
    configuration.setAttribute("nat.debugModel.ATTR_NDV_PASSWORD", (String) null);
    configuration.setAttribute("nat.debugModel.ATTR_NDV_SESSIONPARAMETER", ndvConnection.getSessionParameter().trim());
    // The start library is always written as empty.
    configuration.setAttribute("nat.debugModel.ATTR_NDV_STARTLIBRARY", "");
    //SSL + TLS
    configuration.setAttribute("nat.debugModel.ATTR_NDV_SSL", "false");
    if (ndvConnection.isSslActive()) {
      configuration.setAttribute("nat.debugModel.ATTR_NDV_SSL", "true");
      
      if (ndvConnection.isSslNoAuthentication()) {
        configuration.setAttribute("nat.debugModel.ATTR_NDV_NOSSLAUTH", "true");
      } else {
        configuration.setAttribute("nat.debugModel.ATTR_NDV_NOSSLAUTH", "false");           
      }
    }
    //Token
    OIDCHandler oidcHandler = OIDCHandler.getInstance();
    // A token is used only when OIDC is enabled on the connection and an OIDCHandler instance
    // exists.
    if (ndvConnection.isOIDCActive() && oidcHandler != null) {
      configuration.setAttribute("nat.debugModel.ATTR_NDV_USETOKEN", "true");
    } else {
      configuration.setAttribute("nat.debugModel.ATTR_NDV_USETOKEN", "false"); 
    }
    //Key
    String passwordKey = ndvConnection.getPasswordKey();
    // Written only when a key exists; otherwise the earlier value of the reused configuration
    // remains.
    if (passwordKey != null) {
      configuration.setAttribute("nat.debugModel.ATTR_NDV_PASSWORDKEY", passwordKey);
    }
  }
  
	/**
	 * Set Natural IO Application server.
	 * 
	 * @param configuration ILaunchConfigurationWorkingCopy
	 * @param naturalProject Natural project
	 */
	private static void setApplicationServer(ILaunchConfigurationWorkingCopy configuration, INaturalProject naturalProject) {
		IPreferenceStore idePreferenceStore = NaturalPreferenceContext.getPreferenceStore();

		String serverType = null;
		
		int serverTypeNumber;
		// The local Tomcat setting overrides all four preference values: type 0, plus host, port
		// and application name from the local server.
		if (useLocalTomcatServer()) {
		  serverTypeNumber = 0;
		} else {
		  serverTypeNumber = idePreferenceStore.getInt("runtime.application.server.type");
		}
		
		String host;
		if (useLocalTomcatServer()) {
		  host = getLocalTomcatHostName(naturalProject);
		} else {
		  host = idePreferenceStore.getString("natural.io.appserver.host");
		}
		
		String port;
		if (useLocalTomcatServer()) {
		  port = getLocalTomcatConnectorPort(naturalProject);
		} else {
		  port = idePreferenceStore.getString("natural.io.appserver.port");
		}
		
		String appname;
		if (useLocalTomcatServer()) {
		  appname = getLocalTomcatAppName();
		} else {
		  appname = idePreferenceStore.getString("runtime.applicationname");
		}

		// Only type numbers 0 and 1 are mapped to a server type name.
		switch (serverTypeNumber) {
			case 0:
			  serverType = "Natural for Ajax (NJX)";
	      break;
			case 1:
			  serverType = "Web I/O Interface client (NWO)";
        break;
	    default:
	      break;
		}

		// All four values are trimmed before being stored.
		configuration.setAttribute("nat.debugModel.ATTR_NAT_APPSERVERTYPE", serverType.trim());
		configuration.setAttribute("nat.debugModel.ATTR_NAT_APPSERVERNAME", host.trim());
		configuration.setAttribute("nat.debugModel.ATTR_NAT_APPSERVERPORT", port.trim());
		configuration.setAttribute("nat.debugModel.ATTR_NAT_APPNAME", appname.trim());
	}
	
  /**
   * Get local Tomcat server parameter.
   * @return Status of Tomcat server
   */
  public static boolean useLocalTomcatServer() {
    IPreferenceStore idePreferenceStore = NaturalPreferenceContext.getPreferenceStore();
    // True selects the local Tomcat server instead of the configured application server.
    return idePreferenceStore.getBoolean("runtime.default.configuration");
  }
  
  /**
   * Get local Tomcat host for NaturalProject.
   * @param naturalProject Natural project
   * @return Host name
   */
  public static String getLocalTomcatHostName(INaturalProject naturalProject) {
    IWorkspace workspace;
    if (naturalProject != null) {
      workspace = naturalProject.getProject().getWorkspace(); 
    } else {
      workspace = ResourcesPlugin.getWorkspace();
    }
    return TomcatServer.get(workspace,true).getHostName();
  }
  
  /**
   * Get local Tomcat port for NaturalProject.
   * @param naturalProject Natural project
   * @return Port number
   */
  public static String getLocalTomcatConnectorPort(INaturalProject naturalProject) {
    IWorkspace workspace;
    if (naturalProject != null) {
      workspace = naturalProject.getProject().getWorkspace(); 
    } else {
      workspace = ResourcesPlugin.getWorkspace();
    }
    // The connector port is returned as a decimal string, e.g. 8080 becomes "8080".
    return Integer.valueOf(TomcatServer.get(workspace,true).getConnectorPort()).toString();
  }
  
  /**
   * Get local Tomcat application name.
   * @return Application name
   */
  public static String getLocalTomcatAppName() {
    // Fixed application name used whenever the local Tomcat server is selected.
    return "cisnatural";  
  }

}
