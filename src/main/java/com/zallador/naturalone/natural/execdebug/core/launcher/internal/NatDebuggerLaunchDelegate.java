/*
 * Launches Natural programs from Eclipse in run or debug mode by starting a separate Java process,
 * the runtime proxy, and talking to it over sockets. launch drives a fixed sequence: init resets
 * the per-launch fields and picks attach or normal arguments, and the handle methods copy
 * configuration attributes, preferences and project settings into launchArguments and
 * naturalPreferences. getArgsJavaEnv and the static class path then form the Java command line.
 * Once the process runs, the channels are opened and initializeEngine sends client identification,
 * step libraries and credentials. handleTarget and dispatch then wire process, channels and event
 * teller into a debug or execution target. All of this state lives in instance fields, so handler
 * order matters (handlePath sets currentProject and naturalObject before handleNdvServer and
 * initializeEngine read them), and launch is synchronized.
 */
package com.zallador.naturalone.natural.execdebug.core.launcher.internal;

import com.zallador.natural.devenv.services.attach.IDebugAttachEnv;
import com.zallador.natural.devenv.services.preferences.INaturalPreferences;
import com.zallador.natural.devenv.services.runtimeproxyclient.DebugChannels;
import com.zallador.natural.devenv.services.runtimeproxyclient.DebugPorts;
import com.zallador.natural.devenv.services.runtimeproxyclient.IAttachArguments;
import com.zallador.natural.devenv.services.runtimeproxyclient.IDebugChannels;
import com.zallador.natural.devenv.services.runtimeproxyclient.IDebugPorts;
import com.zallador.natural.devenv.services.runtimeproxyclient.ILaunchArguments;
import com.zallador.natural.devenv.services.runtimeproxyclient.IStepLibs;
import com.zallador.natural.devenv.services.runtimeproxyclient.SetupCommunication;
import com.zallador.natural.oidc.OIDCTokenType;
import com.zallador.naturalone.natural.common.execution.internal.ENaturalIOServerType;
import com.zallador.naturalone.natural.common.execution.internal.INaturalWebIOServerIdentification;
import com.zallador.naturalone.natural.common.execution.internal.NaturalWebIOServerIdentificationFactory;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.security.internal.NaturalSecureStorage;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.NdvConnectionFactory;
import com.zallador.naturalone.natural.common.server.external.OIDCHandler;
import com.zallador.naturalone.natural.common.tools.internal.Environment;
import com.zallador.naturalone.natural.execdebug.core.internal.DebugCorePlugin;
import com.zallador.naturalone.natural.execdebug.core.model.EventTeller;
import com.zallador.naturalone.natural.execdebug.core.model.INatExecute;
import com.zallador.naturalone.natural.execdebug.core.model.NatExecTarget;
import com.zallador.naturalone.natural.execdebug.core.model.NaturalProxyJob;
import com.zallador.naturalone.natural.execdebug.core.model.ProcessEvents;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugTarget;
import com.zallador.naturalone.natural.ide.attach.external.DebugAttachUtil;
import com.zallador.naturalone.natural.ide.execution.internal.NaturalClientIdentificationFactory;
import com.zallador.naturalone.natural.ide.execution.internal.NaturalLaunch;
import com.zallador.naturalone.natural.ide.main.internal.StartTomcatJob;
import com.zallador.naturalone.natural.ide.permanentconnection.external.IPermanentConnection;
import com.zallador.naturalone.natural.ide.permanentconnection.external.PermanentConnection;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.PalTrace;
import com.zallador.naturalone.natural.pal.external.PalTypeSystemFileFactory;
import com.zallador.naturalone.natural.paltransactions.external.EStepLibFormat;
import com.zallador.naturalone.natural.paltransactions.external.IPalClientIdentification;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.tomcat.TomcatServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Launch delegate whose fields hold the state of the launch in progress; init clears them at the
 * start of each launch, and every later step reads what the earlier steps stored.
 */
public class NatDebuggerLaunchDelegate extends LaunchConfigurationDelegate implements ILaunchConfigurationDelegate {

	/**
	 * Holds a NatAttachArguments in debug attach mode and a NatLaunchArguments otherwise; in
	 * attach mode it is also cast to IAttachArguments to pass the client id.
	 */
	protected ILaunchArguments		 launchArguments;
	/**
	 * Set only for workspace objects in handlePath; stays null for console, command and server
	 * view launches, and handleNdvServer then skips the start library lookup.
	 */
	protected INaturalObject         naturalObject;
	/**
	 * Project of the launched object; null for console, command and server view launches, in which
	 * case initializeEngine sends no attach environment, step libraries or private mode.
	 */
	protected INaturalProject        currentProject;

	/**
	 * Created fresh in init; SetupCommunication.createPorts fills it, and its screen port is
	 * copied into the preferences before the proxy arguments are built.
	 */
	private IDebugPorts              debugPorts;
 	/**
 	 * Opened only after the proxy process has started; its request socket, writer and reader
 	 * become part of the debug target.
 	 */
 	private IDebugChannels           debugChannels;
	/**
	 * Created fresh in init; collects console, application server and DAS settings that later
	 * steps read back.
	 */
	private INaturalPreferences      naturalPreferences;
	/**
	 * Created after the proxy process starts and shared by the debug target and the ProcessEvents
	 * built in dispatch.
	 */
	private EventTeller              eventTeller;
	/**
	 * Set only for permanent connections in handleSystemFile; when non-null, handleNdvServer
	 * tolerates a missing host or port, and in run mode the proxy job receives it.
	 */
	private IPalTransactions         activeNaturalServer;
	/**
	 * Stays null unless handleSystemFile finds a permanent connection or a non-zero system file
	 * kind; handed on to ProcessEvents.
	 */
	private IPalTypeSystemFile       systemFile;
	/**
	 * Eclipse process wrapping the proxy; created in launch(mode, launch, args) and used by both
	 * target kinds.
	 */
	private IProcess                 p;
	/**
	 * Debug target in debug mode or execution target in run mode, chosen by handleTarget.
	 */
	private INatExecute              natTarget;

	//When the object location is SERVER<libname>
	private boolean                   isExecTargetServerView;
	/**
	 * Reset to -1 in init and overwritten from the "natural.io.port" preference except in debug
	 * attach mode; it is the starting point handed to createPorts.
	 */
	private int                       startScreenPort;                   
	/**
	 * Set to true by handleNdvServer when the object carries a start library; getStepLibs then
	 * searches referencing projects for that library.
	 */
	private boolean                   isStartInLibrary;
	/**
	 * Filled by getArgsJavaEnv, so it must run before the process label is built in launch(mode,
	 * launch, args).
	 */
	private String                    jrePath;
	/**
	 * Environment name passed to the NDV connection built in dispatch; empty unless
	 * handleSystemFile supplies one.
	 */
	private String                    environment;
	private boolean                   debugAttachActive;
	/**
	 * Read from the launch configuration in init, only in debug attach mode.
	 */
	private String                    debugAttachClientId;

	private static final String DOT                = ".";
	/**
	 * Main class of the runtime proxy; getArgsJavaEnv appends it as the last Java argument, after
	 * all JVM options.
	 */
	private static final String NDVCOMMLAUNCH = "com.zallador.natural.devenv.services.runtimeproxy.NdvMain";
	/**
	 * Appended to the JRE path to form the label of the Eclipse process.
	 */
	private static final String NDVCOMMDESC = "Natural Runtime Proxy";
	/**
	 * Wraps each class path entry on platforms other than Linux, so that paths containing spaces
	 * stay one entry.
	 */
	private static final String DQ                 = "\"";
	/**
	 * Joins the development workspace folder with a plugin folder name when the class path is
	 * built in development mode.
	 */
	private static final String BS			       = "\\";
	/**
	 * Together with MAIN, forms the "bin/main/" output folder appended to plugin folders in
	 * development mode.
	 */
	private static final String BIN                = "bin";
	private static final String MAIN               = "main";
	private static final String LIB                = "lib";
	private static final String ICP                = "Invalid Classpath.";
	
	/**
	 * Prefix of the platform plugin URLs that FileLocator.toFileURL turns into file system
	 * locations.
	 */
	private static final String PPL                = "platform:/plugin/";
	private static final String ES                 = "";
	private static final String BSTR               = " ";
		
	private static final String FALSE                = "false";
	private static final String TRUE                = "true";
	
	private static final String INV_PATH    = "invalid path";
	private static final String INV_AST     = "Application server type is missing";
	private static final String UKN_AST     = "Unknown Application server type";
	private static final String MISS_ASTN   = "Application server name is missing. \nCheck your launch configuration settings in the Natural preferences.";
	private static final String MISS_ASTP   = "Application server port is missing. \nCheck your launch configuration settings in the Natural preferences.";
	private static final String ERR_SF      = "error during evaluation of system file: ";
	private static final String ERR_HNM     = "The host name of the Natural server is missing. \nCheck the Natural server connection settings inside the project properties or your launch configuration settings.";
	private static final String ERR_PM      = "The port number of the Natural server is missing. \nCheck the Natural server connection settings inside the project properties or your launch configuration settings.";
	private static final String ERR_PT      = "error while flushing Pal Trace";
	private static final String ERR_OBJ     = "unspecified object";
	private static final String ERR_APSN    = "Application name is missing. \nCheck your launch configuration settings in the Natural preferences.";
	/**
	 * Static and assigned by every constructor, so all instances use the class path computed most
	 * recently; getArgsJavaEnv places it after "-cp".
	 */
	private static String classPaths;
	

	/**
	 * Constructor.
	 */
	public NatDebuggerLaunchDelegate() {
		//The class path of the runtime proxy is computed once and shared by all launches.
		try {
			 // If the class path cannot be built, only the stack trace is printed and classPaths
			 // keeps its previous value, which is null if no earlier instance set it.
			 classPaths = createLaunchClassPath();
		} catch (CoreException e) {
			e.printStackTrace();
		}	 
	}


	@Override
	public boolean buildForLaunch(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
			throws CoreException {

		// Skip the standard Eclipse building process when the object is executed
		// from the server view or from the console.
		boolean isExecTarServerView = configuration.getAttribute("nat.debugModel.ATTR_EXEC_TARGET_SERVERVIEW", false);
		// Either flag alone is enough to skip the build; both default to false when the attribute
		// is absent.
		boolean isExecTargetConsole = configuration.getAttribute("nat.debugModel.ATTR_EXEC_TARGET_CONSOLE", false);
		if (isExecTarServerView == false && isExecTargetConsole == false) {
			// Ordinary workspace launches use the inherited build behaviour; returning false below
			// tells the platform that no workspace build is needed first.
			return super.buildForLaunch(configuration, mode, monitor);
		}
		return false;
	}

	/**
	 * Launches a Natural program.
	 *
	 * @param configuration - the Launch Configuration containing the properties of
	 *                      the Natural program.
	 * @param mode          - the launch mode (debug | run).
	 * @param launch        - the launch that represents the process.
	 * @param monitor       - a progress monitor.
	 */
	@Override
	public synchronized void launch(ILaunchConfiguration configuration, String mode, ILaunch launch,
									IProgressMonitor monitor) throws CoreException {
		
		// The busy indicator is shown before any check, and abort disposes it before throwing, so
		// every failure through abort hides it again.
		DebugCorePlugin.showBusyIndicator(true);
		// All handlers read from this working copy; nothing in this method saves it back.
		ILaunchConfigurationWorkingCopy configurationCopy = configuration.getWorkingCopy();
		// Must run first: it replaces the arguments, ports and channels objects that every later
		// step writes into.
		init(configurationCopy);
		//run vs, debug
		if (mode.equals(ILaunchManager.DEBUG_MODE)) {
			// Any mode other than debug, normally run, leaves the proxy in non-debug mode.
			launchArguments.setDebug(true);
		} else { 
			//ILaunchManager.RUN_MODE
			launchArguments.setDebug(false);
		}

		// Debug attach launches need neither an application server nor a system file, so
		// activeNaturalServer and systemFile stay null for them.
		if (!isDebugAttachActive()) {
			handleApplicationServer (configurationCopy);
			handleSystemFile        (configurationCopy);
		}
		// Runs before the server handlers because it sets currentProject and naturalObject, which
		// handleNdvServer uses to read project attributes and the start library.
		handlePath              (configurationCopy);
		handleParameter         (configurationCopy);
		// Attach mode reaches the runtime through the DAS host and port from the configuration;
		// otherwise the NDV server settings of the project or configuration are used.
		if (isDebugAttachActive()) {
			handleDasServer (configurationCopy);
		} else {
			handleNdvServer (configurationCopy);
		}
		// An empty result means the ports were set up; any other text is the error message and
		// ends the launch.
		String portResult = SetupCommunication.createPorts(debugPorts, naturalPreferences.isConsoleOutput(), startScreenPort);
		if (!portResult.isEmpty()) {
			abort(portResult, null);
		}
		// The screen port actually chosen may differ from startScreenPort, so it is written back
		// for later users of the preferences.
		naturalPreferences.setScreenPort(debugPorts.getScreenPort());
		// Combines the Java command line from getArgsJavaEnv with the launch arguments and ports
		// into the full command that starts the proxy.
		String[] rtProxyArguments = SetupCommunication.constructArguments(getArgsJavaEnv(), launchArguments, debugPorts);
		try {
			// Pending trace output is written out before the proxy starts; a write failure aborts
			// the launch.
			PalTrace.flush();
		} catch (java.io.IOException e) {
			abort (ERR_PT, e);
		}
		// Starts the proxy process; the channels below can only be opened once it is running.
		launch (mode, launch, rtProxyArguments);
		
		this.eventTeller = new EventTeller();
		// As with createPorts, an empty message means success; failures carry the throwable stored
		// in debugChannels as the cause.
		String channelMessage = SetupCommunication.openChannels(debugChannels, debugPorts);
		if (channelMessage.isEmpty() == false) {
			requestFailed(channelMessage, debugChannels.getThrowable());
		}
		// Sends client identification, step libraries and credentials over the open channels; an
		// empty result means the engine accepted them.
		String initMessage = initializeEngine(debugChannels);
		if (initMessage.isEmpty() == false) {
			requestFailed(initMessage, debugChannels.getThrowable());
		}
		
		// Needs the process wrapper from launch and the channels opened above, so it must follow
		// both.
		handleTarget(mode, launch);
		// Runs last because it needs the target just created.
		dispatch        (configurationCopy);

		// When the attribute is present its value replaces the platform's switch-to-perspective
		// preference; when absent the preference is left unchanged.
		String switchToPerspective = configuration.getAttribute("nat.debugModel.ATTR_ECLIPSE_DEBUG_UI_SWITCH_TO_PERSPECTIVE",(String)null);
		if (switchToPerspective != null) 
		{
			IPreferenceStore ps = NaturalLaunch.getEclipseInternalUIPreferenceStore();
			ps.setValue( "org.eclipse.debug.ui.switch_to_perspective", switchToPerspective);
		}
		
} //public void launch



	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#getLaunch(
	 * org.eclipse.debug.core.ILaunchConfiguration, java.lang.String)
	 */
	@Override
	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException {
		// Returning null lets the debug platform create the default launch object for this
		// configuration.
		return null;
	}



	/**
	 * Handles the Natural parameter.
	 *
	 * @param configuration - The working copy of the launch configuration.
	 *
	 * @throws CoreException The exception is handled by the environment.
	 */
	protected void handleParameter(ILaunchConfigurationWorkingCopy configuration) throws CoreException {

		// A missing parameter attribute becomes an empty string, so the proxy always receives a
		// parameter value.
		String natParameter = configuration.getAttribute("nat.debugModel.ATTR_NAT_PARAMETER", (String) null);
		if (natParameter == null) {
			natParameter = ES;
		}

		launchArguments.setParameter(natParameter);
	}

	/**
	 * Handles the Natural program to launch.
	 *
	 * @param configuration - The working copy of the launch configuration.
	 *
	 * @throws CoreException The exception is handled by the environment.
	 */
	protected void handlePath(ILaunchConfigurationWorkingCopy configuration) throws CoreException {

		// The object path is required; abort ends the launch when the attribute is missing.
		String programPath = configuration.getAttribute("nat.debugModel.ATTR_NAT_PROGRAM", (String) null);
		String natLibraryFuser = ES;
		if (programPath == null) {
			abort(ERR_OBJ, null);
		}

		// Three cases follow: console launch, command launch, and a resource path that is either a
		// server view path or a workspace file.
		boolean isCommandConsole = configuration.getAttribute("nat.debugModel.ATTR_EXEC_TARGET_CONSOLE", false);
		boolean isCommand = configuration.getAttribute("nat.debugModel.ATTR_NAT_COMMAND", false);
		String natLibrary = ES;
		String natObject = ES;
		// Console launch: the whole path, upper-cased, is the object name, the library stays empty
		// and no project is attached.
		if(isCommandConsole){
			natObject = programPath.toUpperCase();
			currentProject = null;
			isExecTargetServerView = true;
		}else if(isCommand){
			natLibrary = configuration.getAttribute("nat.debugModel.ATTR_NAT_COMMANDLIB", ES);
			natObject = programPath.toUpperCase();
		} else {	
			// For example "SERVER/mylib/Programs/hello" yields library MYLIB and object HELLO; the
			// third segment is not used.
			IPath resourcePath = new Path(programPath);

			// Servers
			String id = resourcePath.segment(0);
			// Only a first segment of exactly "SERVER" selects the server view case; any other
			// value is looked up in the workspace.
			if (id.equals("SERVER")) {

				// Get library name from the second segment
				natLibrary = resourcePath.segment(1).toUpperCase();

				// Get object name from the fourth segment
				natObject = resourcePath.segment(3).toUpperCase();

				// Initialize fields
				currentProject = null;
				// Marks the launch as a server view launch, which later reaches ProcessEvents.
				isExecTargetServerView = true;
			}
			// Workstation
			else {

				// Both Natural exceptions below become a CoreException carrying their message.
				try {
					// Get the Object file
					IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(resourcePath);
					// A path not found in the workspace ends the launch with the path in the
					// message.
					if (resource == null) {
						String error = String.format("Resource \"%s\" does not exist.", resourcePath);
						abort(error, null);
					}

					// Create Natural Object
					this.naturalObject = NaturalObject.create((IFile) resource);

					// Initialize fields
					INaturalLibrary libraryWithFuser = this.naturalObject.getNaturalLibrary().getLibraryWithFuser();
					// The library name comes from the fuser-aware library, which can differ from
					// the object's own library.
					natLibrary = libraryWithFuser.getName();
					// Both ids must be set (not -1); for example database id 10 and file number 32
					// give the string "(10,32)", and otherwise the fuser string stays empty.
					if(   libraryWithFuser.getDatabaseID()!=-1 
							&& libraryWithFuser.getFileNumber()!=-1){
						//Generate this in a Fuserstring (3807,208)
						natLibraryFuser = "(" + libraryWithFuser.getDatabaseID() + "," + libraryWithFuser.getFileNumber() + ")";
					}

					// If a private library has been specified then use it rather than the natural library
					if (isDebugAttachActive()) {
						// In debug attach mode a non-empty private library from the configuration
						// replaces the library name; an empty attribute keeps it.
						String privateLibrary = configuration.getAttribute("nat.debugModel.ATTR_DBA_PRIVLIB", "");
						if (!privateLibrary.isEmpty()) {
							natLibrary = privateLibrary;
						}
					}
					// The object name comes from the Natural object here, unlike the other cases
					// where it is upper-cased from the path.
					natObject = this.naturalObject.getName();

					// Later steps read project-level connection attributes and step libraries
					// through this project.
					this.currentProject = this.naturalObject.getNaturalProject();

				} catch (NaturalLibraryException e) {
					abort(e.getMessage(), e);
				} catch (NaturalObjectException e) {
					abort(e.getMessage(), e);
				}
			}
		}

		// Every case ends here, so library, fuser and program are always set, possibly to empty
		// strings; handleNdvServer may still replace the library.
		launchArguments.setLibrary      (natLibrary);
		launchArguments.setLibraryFuser (natLibraryFuser);
		launchArguments.setProgram    (natObject);
		
	}//protected void handlePath(ILaunchConfigurationWorkingCopy configuration)

		
	/**
	 * init.
	 */
	protected void init(ILaunchConfigurationWorkingCopy configurationCopy) throws CoreException{
		//Clear all internal values
		this.eventTeller            = null;
		// Each launch starts from a clean state, so nothing from the previous launch of this
		// delegate leaks into the next one.
		this.activeNaturalServer = null;
		this.systemFile = null;
		this.naturalObject = null;
		this.currentProject = null;
		this.p = null;
		this.natTarget = null;
		this.isExecTargetServerView = false;
		// -1 stays in place for debug attach launches, which never read the screen port
		// preference.
		this.startScreenPort = -1;
		this.jrePath = ES;
		this.environment = ES;
		// New ports and channels objects for every launch, since the previous ones belong to the
		// previous proxy process.
		this.debugPorts = new DebugPorts();
 		this.debugChannels = new DebugChannels();

		// This flag decides the arguments type and which handlers launch runs, so it is read
		// before anything else is configured.
		this.debugAttachActive = configurationCopy.getAttribute("nat.debugModel.ATTR_DBGA_ACTIVE", false);
		this.launchArguments = this.debugAttachActive? new NatAttachArguments() : new NatLaunchArguments();
		// The preferences object is linked to the arguments, so settings stored in it later are
		// visible through launchArguments.
		this.naturalPreferences = new NatPreferences();
		this.launchArguments.setLaunchPreferences(this.naturalPreferences);

		// informtion from preference
		//Is the flag set to output to the console?
		this.naturalPreferences.setConsoleOutput(NaturalPreferenceContext.getPreferenceStore().
																				  getBoolean("natural.console.output"));
		// Screen port timeout taken from the "natural.io.timeout" preference.
		this.launchArguments.setScreenPortTimeout(NaturalPreferenceContext.getPreferenceStore().
																				  getInt("natural.io.timeout"));

		if (this.debugAttachActive) {
			// Defaults to an empty string when the attribute is absent.
			this.debugAttachClientId = configurationCopy.getAttribute("nat.debugModel.ATTR_DBA_CLID", ES);
			((IAttachArguments) this.launchArguments).setClientId(this.debugAttachClientId);
		}
		else {
			// Boolean.parseBoolean yields true only for "true" in any letter case; anything else,
			// including a missing value, turns autoskip off.
			String autoSkipSelection = NaturalPreferenceContext.getPreferenceStore().getString("natural.io.input.autoskip");
			this.naturalPreferences.setAppServerAutoSkip(Boolean.parseBoolean(autoSkipSelection));

			// Integer.parseInt throws NumberFormatException if the "natural.io.port" preference is
			// not a number.
			this.startScreenPort = Integer.parseInt(NaturalPreferenceContext.getPreferenceStore().
					getString("natural.io.port"));
		}
		// Applies in both attach and normal mode.
		boolean isRetrieveLastmsg = NaturalPreferenceContext.getPreferenceStore().getBoolean("natural.exec.lastmsg");
		this.launchArguments.setRetriveLastMsg(isRetrieveLastmsg);
	}


	/**
	 * launch.
	 */
	protected void  launch (String mode, ILaunch launch, String[] rtProxyArguments) throws CoreException{
        // Stays null in debug mode and receives activeNaturalServer in run mode, which itself is
        // null unless a permanent connection is used.
        IPalTransactions naturalServer = null;
        Process process = null;
        // Debug mode starts the proxy directly with DebugPlugin.exec and turns off output capture;
        // run mode starts it through NaturalProxyJob.
        if (mode.equals(ILaunchManager.DEBUG_MODE)) {
            launch.setAttribute(DebugPlugin.ATTR_CAPTURE_OUTPUT, "false");
            process = DebugPlugin.exec(rtProxyArguments, null);
        } else {
        	naturalServer = getActiveNaturalServer();
            process = NaturalProxyJob.start(rtProxyArguments, naturalServer);
        }
        // The label uses jrePath, which getArgsJavaEnv sets while the arguments are built, so this
        // method must run after constructArguments.
        this.p = DebugPlugin.newProcess(launch, process, this.jrePath + BSTR + NDVCOMMDESC);
}




	/**
	 * Sets the activeNaturalServer.
	 */
	protected void setActiveNaturalServer(IPalTransactions activeNaturalServer) {
		// Called only from handleSystemFile when a permanent connection is active.
		this.activeNaturalServer = activeNaturalServer;
	}
	
	

	/**
	 * Aborts a process.
	 */
	private void abort(String message,    Throwable e) throws CoreException {
		// Unlike requestFailed, this hides the busy indicator first and reports status code 0
		// under this plugin's symbolic name.
		DebugCorePlugin.disposeBusyIndicator();
		String pluginId = DebugCorePlugin.getDefault().getBundle().getSymbolicName();
		throw new CoreException(new Status(IStatus.ERROR, pluginId, 0, message, e));
	}
	

	/**
	 * creating jrePpath.
	 */
	private String createJREPath() {
		final String JAVA_BIN = "bin";
		final String VM = "java";
		
		// For example java.home "/opt/jre" gives "/opt/jre/bin/java"; forward slashes are used on
		// every platform.
		String path = System.getProperty("java.home");
		if (path != null) {
			// initialize buffer
			StringBuffer javaPath = new StringBuffer();
			javaPath.append(path);
			javaPath.append('/');
			javaPath.append(JAVA_BIN);
			javaPath.append('/');
			javaPath.append(VM);
			path = javaPath.toString();
		}
		 else {
		    // Without java.home the bare command "java" is used and must be found through the
		    // system path.
		    path = VM;	    
		}
		return path;
	}
	
	
	
	/**
	 * Creates the class path of the runtime proxy.
	 *
	 * @return String with the class path of the runtime proxy
	 */
	private String createLaunchClassPath() throws CoreException {
		
		// Stays empty if an exception is reported through requestFailed, since requestFailed
		// always throws.
		String classPath = ES;
		
		// Development mode switches every plugin location from installed bundle URLs to folders
		// next to this bundle in the development workspace.
		boolean inDevelopmentMode = false;
		String strDevWorkspace = null;

		// retrieve Environment Information
		Bundle debugCoreBundle = DebugCorePlugin.getDefault().getBundle();
		BundleContext debugCoreBundleContext = debugCoreBundle.getBundleContext();
		// Without the EnvironmentInfo service development mode stays off and the installed plugin
		// locations are used.
		ServiceReference envInfoServiceRef = debugCoreBundleContext.getServiceReference(EnvironmentInfo.class.getName());
		if (envInfoServiceRef != null) {
			EnvironmentInfo envInfo = (EnvironmentInfo)debugCoreBundleContext.getService(envInfoServiceRef);
			if (envInfo != null) {
				
				// check whether program is running from development environment
				inDevelopmentMode = envInfo.inDevelopmentMode();
				
				if (inDevelopmentMode) {
					// The bundle location is parsed as a path so that its device and segments can
					// be taken apart.
					Path debugCoreBundlePath = new Path(debugCoreBundle.getLocation());
					String device = debugCoreBundlePath.getDevice();
					IPath physicalDebugCoreBundlePath;
					// Only locations whose device is "reference:" need the split below; others are
					// already plain paths.
					if("reference:".equals(device))
					{
						/* The bundle location is split into a reference part
						 * and the real path */
						physicalDebugCoreBundlePath = debugCoreBundlePath.setDevice(debugCoreBundlePath.segment(0))
						.removeFirstSegments(1)
						.makeAbsolute();
					}
					else
					{
					    physicalDebugCoreBundlePath = debugCoreBundlePath.makeAbsolute();
					}
					// The parent folder of this bundle is taken as the development workspace;
					// segments() drops device and leading separator, and the rest are joined with
					// File.separator.
					IPath bundlePath = physicalDebugCoreBundlePath.removeLastSegments(1);
					String[] pathSegments = bundlePath.segments();
					strDevWorkspace = Arrays.stream(pathSegments).collect(Collectors.joining(File.separator));
				}
			}
			// The service reference is released as soon as the environment information has been
			// read.
			debugCoreBundleContext.ungetService(envInfoServiceRef);
		}

		try {
			String servicesPath;
			if (inDevelopmentMode) {
				// In development mode the services plugin is expected as a sibling folder of this
				// bundle.
				servicesPath = strDevWorkspace + BS + "com.zallador.natural.devenv.services";
			} else {
				// FileLocator.toFileURL gives a file URL for the installed plugin, extracting it
				// if needed; a null path ends with "Invalid Classpath.".
				URL servicesURL = FileLocator.toFileURL(new URL(PPL + "com.zallador.natural.devenv.services"));
				String path = servicesURL.getPath();
				if(path == null) {
					requestFailed(ICP, null);
				}
				File servicesFile = new File(path);
				servicesPath = servicesFile.getAbsolutePath();
			}
			StringBuffer servicesPathBuf = new StringBuffer(servicesPath);
			servicesPathBuf.append('/');
			// In development mode compiled classes live under "bin/main", so that folder is added
			// before the final "."; in installed mode only "/." is appended.
			if (inDevelopmentMode && servicesPath.startsWith(strDevWorkspace)) {
				servicesPathBuf.append(BIN);
				servicesPathBuf.append('/');
				servicesPathBuf.append(MAIN);
				servicesPathBuf.append('/');
			}
			servicesPathBuf.append('.');
			servicesPath = servicesPathBuf.toString();
			
			String path;
			if (inDevelopmentMode) {
				// The ndvserveraccess plugin supplies both its own classes and the ICU4J jars from
				// its lib folder.
				path = strDevWorkspace + BS + "com.zallador.naturalone.natural.ndvserveraccess";
			} else {
				URL ndvserveraccessURL = FileLocator.toFileURL(new URL(PPL + "com.zallador.naturalone.natural.ndvserveraccess"));
				path = ndvserveraccessURL.getPath();
				if(path == null) {
					requestFailed(ICP, null);
				}
			}

			// create ICU4J class path
			final String LIB = "lib";
			
			// Builds "<ndvserveraccess>/lib/icu4j.jar"; the next block builds the
			// icu4j-charset.jar path the same way.
			File              icuFile1 =  new File(path);
			String            icuFilePath1 = icuFile1.getAbsolutePath();
			StringBuffer      icuFilePathBuffer1 = new StringBuffer(icuFilePath1);
			
			icuFilePathBuffer1.append('/');
			icuFilePathBuffer1.append(LIB);
			icuFilePathBuffer1.append('/');
			icuFilePathBuffer1.append("icu4j.jar");
			String icuPath1 = icuFilePathBuffer1.toString();

			File              icuFile2 =  new File(path);
			String            icuFilePath2 = icuFile2.getAbsolutePath();
			StringBuffer      icuFilePathBuffer2 = new StringBuffer(icuFilePath2);
			
			icuFilePathBuffer2.append('/');
			icuFilePathBuffer2.append(LIB);
			icuFilePathBuffer2.append('/');
			icuFilePathBuffer2.append("icu4j-charset.jar");
			String icuPath2 = icuFilePathBuffer2.toString();
			
			
			File ndvserveraccessFile = new File(path);
			String ndvserveraccessPath = ndvserveraccessFile.getAbsolutePath();
			
			// An unpacked plugin folder becomes a class folder entry ending in "/." (with
			// "bin/main" in development mode); a jar location is used unchanged.
			if (ndvserveraccessFile.isDirectory()) {
				StringBuffer ndvserveraccessPathBuf = new StringBuffer(ndvserveraccessPath);
				ndvserveraccessPathBuf.append('/');
				if (inDevelopmentMode && ndvserveraccessPath.startsWith(strDevWorkspace)) {
					ndvserveraccessPathBuf.append(BIN);
					ndvserveraccessPathBuf.append('/');
					ndvserveraccessPathBuf.append(MAIN);
					ndvserveraccessPathBuf.append('/');
				}
				ndvserveraccessPathBuf.append('.');
				ndvserveraccessPath = ndvserveraccessPathBuf.toString();
			}


			if (inDevelopmentMode) {
				// The tools plugin is handled like ndvserveraccess: folder entries get the class
				// folder suffix, jars stay as they are.
				path = strDevWorkspace + BS + "com.zallador.natural.tools";
			} else {
				URL toolsURL = FileLocator.toFileURL(new URL(PPL + "com.zallador.natural.tools"));
				path = toolsURL.getPath();
				if(path == null) {
					requestFailed(ICP, null);
				}
			}
			File toolsFile = new File(path);
			String toolsPath = toolsFile.getAbsolutePath();
			
			if (toolsFile.isDirectory()) {
				StringBuffer toolsPathBuf = new StringBuffer(toolsPath);
				toolsPathBuf.append('/');
				if (inDevelopmentMode && toolsPath.startsWith(strDevWorkspace)) {
					toolsPathBuf.append(BIN);
					toolsPathBuf.append('/');
					toolsPathBuf.append(MAIN);
					toolsPathBuf.append('/');
				}
				toolsPathBuf.append('.');
				toolsPath = toolsPathBuf.toString();
			}

			if (inDevelopmentMode) {
				// The auxiliary plugin follows the same pattern as tools.
				path = strDevWorkspace + BS + "com.zallador.naturalone.natural.auxiliary";
			} else {
				URL auxiliaryURL = FileLocator.toFileURL(new URL(PPL + "com.zallador.naturalone.natural.auxiliary"));
				path = auxiliaryURL.getPath();
				if(path == null) {
					requestFailed(ICP, null);
				}
			}
			File axiliaryFile = new File(path);
			String auxiliaryPath = axiliaryFile.getAbsolutePath();
			
			if (axiliaryFile.isDirectory()) {
				StringBuffer auxiliarayPathBuf = new StringBuffer(auxiliaryPath);
				auxiliarayPathBuf.append('/');
				if (inDevelopmentMode && auxiliaryPath.startsWith(strDevWorkspace)) {
					auxiliarayPathBuf.append(BIN);
					auxiliarayPathBuf.append('/');
					auxiliarayPathBuf.append(MAIN);
					auxiliarayPathBuf.append('/');
				}
				auxiliarayPathBuf.append('.');
				auxiliaryPath = auxiliarayPathBuf.toString();
			}

			// On Linux the six entries are joined unquoted; the order is services,
			// ndvserveraccess, auxiliary, tools, icu4j, icu4j-charset.
			if(Environment.isLinux()) {
				classPath = servicesPath + File.pathSeparatorChar +
										      ndvserveraccessPath + File.pathSeparatorChar + auxiliaryPath +
											  File.pathSeparatorChar + toolsPath + 
											  File.pathSeparatorChar + icuPath1 +
											  File.pathSeparatorChar + icuPath2;
			}
			else {
				// Elsewhere each entry is wrapped in double quotes, in the same order and with the
				// same separator.
				classPath =	DQ + servicesPath + DQ + File.pathSeparatorChar +
											DQ + ndvserveraccessPath + DQ + File.pathSeparatorChar +
											DQ + auxiliaryPath + DQ + File.pathSeparatorChar +
											DQ + toolsPath + DQ + File.pathSeparatorChar +
											DQ + icuPath1 + DQ + File.pathSeparatorChar +
											DQ + icuPath2 + DQ;
			}
		} catch (MalformedURLException e) {
			// URL and file errors both end in a CoreException with the "Invalid Classpath."
			// message and the original exception as cause.
			requestFailed( ICP, e );
		} catch (IOException e) {
			requestFailed( ICP, e );
		}

		return classPath;

	}
	
	private void dispatch( ILaunchConfigurationWorkingCopy configurationCopy) throws CoreException {
		// The execution id defaults to 0 when the configuration has none.
		int	executionId = configurationCopy.getAttribute( "nat.debugModel.ATTR_EXEC_ID", 0 );
		// Host, port, user, password, command line and TLS flags all come from launchArguments as
		// handleNdvServer or handleDasServer left them.
		INdvConnection ndvConnection = NdvConnectionFactory.newInstance( this.launchArguments.getRuntimeHost(),
				                                                         this.launchArguments.getRuntimePort(),
				                                                         this.environment,
				                                                         this.launchArguments.getUser(),
				                                                         this.launchArguments.getPwd(),
				                                                         this.launchArguments.getCmdLine(),false,
				                                                         this.launchArguments.getSsl(),
				                                                         this.launchArguments.getNoSslAuten() );
		// The ProcessEvents instance is not stored; it receives the target, channels, event teller
		// and the other launch state gathered so far.
		new ProcessEvents(this.natTarget, this.debugChannels, this.eventTeller,
				          this.naturalPreferences, this.naturalObject, this.isExecTargetServerView, launchArguments.getDebug(),
				          executionId,ndvConnection, this.launchArguments.getLibrary(), this.systemFile);
	}
	
	
 	/**
	 * Extracts the host on which the Natural program is executed.
	 *
	 * The host and the port are separated by underscores in the path.
	 *
	 * @param programPath - The location of the Natural program launched
	 *
	 * @return The host extracted from the path.
	 *
	 * @throws CoreException The exception is handled by the environment.
	 */
	private String extractHost(String programPath) throws CoreException{
		final int index = programPath.indexOf('_') + 1;
		if( index == -1 ) {
			abort(INV_PATH + programPath, null);
		}
		final int index_1 = programPath.indexOf('_', index + 1);
		if( index_1 == -1 ) {
			abort(INV_PATH + programPath, null);
		}
		return programPath.substring(index, index_1);
	}
	
	
	/**
	 * Extracts the port on which the Natural program is executed.
	 *
	 * The port follows the last underscore in the path.
	 *
	 * @param programPath - The location of the Natural program launched
	 *
	 * @return The port extracted from the path.
	 *
	 * @throws CoreException The exception is handled by the environment.
	 */
	private int extractPort(String programPath) throws CoreException{

		int prt = 0;
		int portStart = programPath.lastIndexOf('_') + 1;
		try {
			prt = Integer.parseInt( programPath.substring( portStart ) );
		} catch( NumberFormatException e ) {
			abort(INV_PATH + programPath, null);
		}
		return prt;
	}
	
	
	
	private void findLibInReferencingProject() {
		// Requires currentProject to be set; the projects searched are those that reference it.
		IProject [] projects = this.currentProject.getProject().getReferencingProjects();
		if (projects == null) {
			return;
		}
		boolean doStop = false;
		// The first referencing project with a library of the same name as the launch library
		// becomes currentProject; later projects are not examined.
		for (IProject current : projects) {
			INaturalProject project = NaturalProject.getNaturalProject(current);
			INaturalLibrary [] libraries = project.getNaturalLibraries();
			for (INaturalLibrary library : libraries) {
				if (library.getName().equals(this.launchArguments.getLibrary())) {
					this.currentProject = project;
					doStop = true;
					break;
				}
			}
			if (doStop) {
				return;
			}
		}
	}
	
	/**
	 * Returns the activeNaturalServer.
	 */
	private IPalTransactions getActiveNaturalServer() {
		// Returns null unless a permanent connection supplied a server during this launch.
		return this.activeNaturalServer;
	}


	/**
	 * Builds the Java command line which starts the runtime proxy.
	 */
	private List<String> getArgsJavaEnv() {
		// JDWP options that make the proxy listen for a debugger on socket port 8000 without
		// suspending at start.
		final String remoteDebugParms1 = "-Xdebug";
		final String remoteDebugParms2 = "-Xrunjdwp:transport=dt_socket,address=8000,server=y,suspend=n";
		List<String> argsList = new ArrayList<String>();

		this.jrePath = createJREPath();

		// Resulting order: java, "-cp", class path, optional debug options, forwarded system
		// properties, then the main class.
		argsList.add(this.jrePath);
		argsList.add("-cp");
		argsList.add(classPaths);
		
		// Setting the DEBUGENGINE system property to any value adds both debug options.
		String debugEngine = System.getProperty("DEBUGENGINE");
		if (debugEngine != null) {
			argsList.add(remoteDebugParms1);
			argsList.add(remoteDebugParms2);
		}
		
		// Each of these properties, when set in this JVM, is passed on to the proxy as a -D option
		// with the same name and value.
		String palTrace = System.getProperty("PALTRACE");
		String palTraceFile = System.getProperty("PALTRACEFILE");
		String serverClientCodepage = System.getProperty("one.server.clientcodepage"); 
		if (palTrace != null) {
			argsList.add("-DPALTRACE=" + palTrace);
		}
		if (palTraceFile != null) {
			argsList.add("-DPALTRACEFILE=" + palTraceFile);
		}
		if (serverClientCodepage != null) {
			argsList.add("-Done.server.clientcodepage=" + serverClientCodepage);
		}
		argsList.add(NDVCOMMLAUNCH);

		return argsList;
	}


	/**
	 * Returns the client id, the client version and the Web I/O version.
	 */
	private ArrayList<Integer> getPalClientIdentification() {
		// NWO is the default; a launch marked as Natural for Ajax in handleApplicationServer
		// reports NJX instead.
		ENaturalIOServerType serverType = ENaturalIOServerType.NWO_J2EE;
		if (this.launchArguments.isNaturalForAjax()) {
			serverType = ENaturalIOServerType.NJX_J2EE;
		}		
		// Built from the application server host, port and name, which stay unset in debug attach
		// mode.
		INaturalWebIOServerIdentification webIOServerIdentification = 
				NaturalWebIOServerIdentificationFactory.create(this.naturalPreferences.getAppServerHost(),
						                                       this.naturalPreferences.getAppSeverPort(),
						                                       serverType,
						                                       this.naturalPreferences.getAppServerName(),
						                                       null);
		IPalClientIdentification palClientIdentification =  NaturalClientIdentificationFactory.create(webIOServerIdentification);
		// The list always has three entries: client id, client version, and the Web I/O version,
		// which is 0 in debug attach mode.
		ArrayList<Integer> versions = new ArrayList<Integer>();
		versions.add(palClientIdentification.getNdvClientId());
		versions.add(palClientIdentification.getNdvClientVersion());
		if (isDebugAttachActive()) {
			versions.add(0);
		} else {
			versions.add(palClientIdentification.getWebIOVersion());
		}
		return versions;
	}
	

	/**
	 * Get StepLibs
	 */
	private IStepLibs getStepLibs() {
		// The anonymous object holds the search order and its format, and perform fills both and
		// returns the object itself.
		return new IStepLibs() {
			private IPalTypeLibId [] stepLibs = null;
			private EStepLibFormat		stepLibsFormat;
			
			// Receives the library search order read from the project connection.
			public void setStepLibs(IPalTypeLibId [] steplibs) {
				 this.stepLibs = steplibs;
			}
			// Receives the format of that search order.
			public void setStebLibsFormat(EStepLibFormat stepLibsFormat) {
				 this.stepLibsFormat = stepLibsFormat;
			}
			
			public IPalTypeLibId [] getStepLibs() {
				return this.stepLibs;
			}
			public EStepLibFormat getStebLibsFormat() {
				return this.stepLibsFormat;
			}
			
			// Returns null when the library cannot be created; returns the object with null step
			// libraries when the connection fails.
			public IStepLibs perform() {
				INaturalLibrary naturalLibrary = null;
				try {
					// The library is created for the current project before any switch, and an
					// exception here is only logged.
					naturalLibrary = NaturalLibrary.create(NatDebuggerLaunchDelegate.this.currentProject,
							                           NatDebuggerLaunchDelegate.this.launchArguments.getLibrary());
					// if a start library is set, look for the library in the referencing projects
					if (isStartInLibrary()) {
						// May replace currentProject, so the connection below is taken from the
						// referencing project that owns the library.
						findLibInReferencingProject();
					}
				} catch (NaturalLibraryException e) {
					NaturalLog.logError(e);
				}
				if (naturalLibrary == null) {
					return null;
				}
				INaturalProjectConnection naturalProjectConnection = NatDebuggerLaunchDelegate.this.currentProject.getConnection();
				// The connection is used only to read the search order and is disconnected again
				// right after.
				boolean isConnected = naturalProjectConnection.connect(EnumSet.of(EConnect.DEFAULT));
				if (isConnected) {
					// With security installed the search order is requested for the fuser-aware
					// library instead.
					if (naturalProjectConnection.isSecurityInstalled()) {
						naturalLibrary = naturalLibrary.getLibraryWithFuser();
					}
					setStepLibs(naturalProjectConnection.getLibrarySearchOrder(naturalLibrary, false, true));
					setStebLibsFormat(naturalProjectConnection.getLibrarySearchOrderFormat(naturalLibrary, false));
					naturalProjectConnection.disconnect();
				}
				return this;
			}
		}.perform();
	}
	
	

	private void handleApplicationServer (ILaunchConfigurationWorkingCopy configurationCopy ) throws CoreException {
		// Only the NJX and NWO type strings below are accepted; a missing or different value
		// aborts the launch.
		String appServerType = configurationCopy.getAttribute("nat.debugModel.ATTR_NAT_APPSERVERTYPE", (String)null);
		if (appServerType == null) {
			abort(INV_AST, null);
		}
		else {
			if(appServerType.equals("Natural for Ajax (NJX)")) {
				this.launchArguments.setNaturalForAjax(true);
			}
			else {
				if(!appServerType.equals("Web I/O Interface client (NWO)")) {
					abort(UKN_AST, null);
				}
			}
		}
			
		// The host must be present and non-empty before any port check is made.
		this.naturalPreferences.setAppserverHost(configurationCopy.getAttribute("nat.debugModel.ATTR_NAT_APPSERVERNAME", (String)null));
		if ((this.naturalPreferences.getAppServerHost() == null) || (this.naturalPreferences.getAppServerHost().length() == 0)) {
			abort(MISS_ASTN, null);
		}

		String appServerPort = configurationCopy.getAttribute("nat.debugModel.ATTR_NAT_APPSERVERPORT", (String)null);
		if ((appServerPort == null) || (appServerPort.length() == 0)) {
			abort(MISS_ASTP, null);
		}
		// Integer.parseInt throws NumberFormatException for a non-numeric port.
		this.naturalPreferences.setAppSeverPort(Integer.parseInt(appServerPort));

		//Start the internal Tomcat server if it is the application server, otherwise check that the server is reachable
		boolean scanSuccess = false;
		TomcatServer tomcat = null;

		// The workspace Tomcat configuration is fetched so its address can be compared with the
		// configured server.
		tomcat = TomcatServer.get(ResourcesPlugin.getWorkspace(),true);
		
		// InetSocketAddress resolves both names, so equal addresses select the internal server
		// even when the host is written differently.
		InetSocketAddress addrTomcat = new InetSocketAddress(tomcat.getHostName(), tomcat.getConnectorPort());
		InetSocketAddress addrServer = new InetSocketAddress(naturalPreferences.getAppServerHost(), naturalPreferences.getAppSeverPort());
		if (addrTomcat.equals(addrServer)) {
			// Success only when startTomcat returns the shared Status.OK_STATUS object itself; any
			// other status counts as failure.
			scanSuccess = StartTomcatJob.startTomcat(null) == Status.OK_STATUS;
        }
        else {
        	// A foreign server counts as reachable when a socket to its host and port can be
        	// opened.
        	scanSuccess = scanPort(this.naturalPreferences.getAppServerHost(), this.naturalPreferences.getAppSeverPort());
        }
        
   		if (!scanSuccess) {
			String errorMessage =
				"The applicaton server \"" +
				this.naturalPreferences.getAppServerHost() + "\" on port \"" +
				this.naturalPreferences.getAppSeverPort() + "\"" +" [" +
				appServerType + "]"+
				" is not accessible. \n\n" +
				"Please check whether the Host and Port are correctly specified inside Preferences --> Software AG --> Natural --> Launch Configuration\n\n" +
				"To verify whether the application server is up and running please enter the URL \"http://" +
				this.naturalPreferences.getAppServerHost() +
				":" +
				this.naturalPreferences.getAppSeverPort() +
				"\" as an address inside your Web Browser.";
			// The message repeats host, port and server type and shows the URL to try in a
			// browser.
			abort(errorMessage, null);

		}
		// The application name is checked only after the server has been found reachable.
		this.naturalPreferences.setAppserverName(configurationCopy.getAttribute("nat.debugModel.ATTR_NAT_APPNAME", (String)null));
		if ((naturalPreferences.getAppServerName() == null) || (naturalPreferences.getAppServerName().isEmpty())) {
			abort(ERR_APSN, null);
		}

	}
	
	/**
	 * handleDasServer; The values for the DAS host and port come from the launch configuration.
	 * @throws CoreException 
	 */
	private void handleDasServer(ILaunchConfigurationWorkingCopy configurationCopy) throws CoreException{
		// Host, port and TLS flag are stored in the preferences first and then copied from there
		// into the launch arguments.
		this.naturalPreferences.setDasHost(configurationCopy.getAttribute("nat.debugModel.ATTR_DAS_HOST", (String)null));
		this.naturalPreferences.setDasPort(Integer.parseInt(configurationCopy.getAttribute("nat.debugModel.ATTR_DAS_PORT", (String)null)));
		// Boolean.parseBoolean yields false for a missing attribute, so TLS is off unless the
		// value reads "true".
		this.naturalPreferences.setDasSSL(Boolean.parseBoolean(configurationCopy.getAttribute("nat.debugModel.ATTR_DAS_TLS", (String)null)));
		String noSslAutenStr = configurationCopy.getAttribute("nat.debugModel.ATTR_DAS_TLS_NO_AUTH", (String)null);
		boolean noSslAuten = Boolean.parseBoolean(noSslAutenStr);
		String sslTrustStorePath = configurationCopy.getAttribute("nat.debugModel.ATTR_DAS_TLS_TRUSTSTORE", (String)null);
		// Configurations saved before hold the truststore password; others take it from the attach
		// environment, which reads it from the secure storage.
		String sslTrustStorePwd = configurationCopy.getAttribute("nat.debugModel.ATTR_DAS_TLS_TRUSTSTOREPW", DebugAttachUtil.getEnv().getTLSTruststorePwd());
		// The runtime the proxy connects to is the DAS host and port, not an NDV server.
		this.launchArguments.setRuntimeHost(this.naturalPreferences.getDasHost());		
		this.launchArguments.setRuntimePort(this.naturalPreferences.getDasPort());
		this.launchArguments.setSsl(this.naturalPreferences.isDasSSL());
		this.launchArguments.setNoSslAuten(noSslAuten);	
		
		this.launchArguments.setTrustStore(sslTrustStorePath);		
		this.launchArguments.setTrustStorePwd(sslTrustStorePwd);
		//User, password and command line are not used for debug attach
		this.launchArguments.setUser("");
		this.launchArguments.setPwd("");
		this.launchArguments.setCmdLine("");
	}

	/**
	 * HandleNdvServer; The host, port, user and session values are taken from the
	 * launch attributes of the current project.
	 * @param configurationCopy
	 * @throws CoreException 
	 */
	private void handleNdvServer (ILaunchConfigurationWorkingCopy configurationCopy) throws CoreException {
		boolean isSslActive = false;
		boolean noSslAuten = false;
		// With a permanent connection active, a missing host or port is tolerated and becomes an
		// empty host and port 0.
		boolean activeEnvironment = getActiveNaturalServer() != null; 
		int port = 0;
		// Read through DebugCorePlugin with both configuration and current project, so project
		// settings can supply connection values.
		String host = DebugCorePlugin.getDefault().getLaunchAttribute(configurationCopy,this.currentProject,
				                      								  "nat.debugModel.ATTR_NDV_HOST");
		if ((host == null || host.length() == 0) && !activeEnvironment) {
			abort(ERR_HNM, null);
		} 
		if (host == null) {
			host = ES;
		}

		String stringPort = DebugCorePlugin.getDefault().getLaunchAttribute(configurationCopy, this.currentProject,
									   										"nat.debugModel.ATTR_NDV_PORT");
		if ((stringPort == null || stringPort.length() == 0) && !activeEnvironment) {
			abort(ERR_PM, null);
		}
		if (stringPort != null) {
			// Integer.parseInt throws NumberFormatException for a non-numeric port.
			port = Integer.parseInt(stringPort);
		}
		
		// User, password and session parameters default to empty strings when not set.
		String user = DebugCorePlugin.getDefault().getLaunchAttribute(configurationCopy, this.currentProject,
									   								  "nat.debugModel.ATTR_NDV_USERID");
		if (user == null) {
			user = ES;
		} 
 
		String pwd =  DebugCorePlugin.getDefault().getLaunchAttribute(configurationCopy, this.currentProject,
		   		   											"nat.debugModel.ATTR_NDV_PASSWORD");
		if (pwd == null) {
			pwd = ES;
		} 
		
		String cmdLine = DebugCorePlugin.getDefault().getLaunchAttribute(configurationCopy, this.currentProject,
				  										 "nat.debugModel.ATTR_NDV_SESSIONPARAMETER");
		if (cmdLine == null) {
			cmdLine = ES;
		}
		
		String sslString = DebugCorePlugin.getDefault().getLaunchAttribute(configurationCopy, this.currentProject,
				   										"nat.debugModel.ATTR_NDV_SSL");
		// Only the exact lowercase string "true" turns TLS on; "TRUE" or "True" leave it off.
		if (sslString != null ) {
			if(sslString.equals(TRUE)) {
				isSslActive = true;
			}
		}
		
		String noSslAutenString = DebugCorePlugin.getDefault().getLaunchAttribute(configurationCopy, this.currentProject,
				   										"nat.debugModel.ATTR_NDV_NOSSLAUTH");
		if (noSslAutenString != null ) {
			if(noSslAutenString.equals(TRUE)) {
				noSslAuten = true;
			}	
		}
		
		//Get the Key which will be used to get password from Secure storage
		String useTokenString = DebugCorePlugin.getDefault().getLaunchAttribute(configurationCopy,this.currentProject, 
				   		 								"nat.debugModel.ATTR_NDV_USETOKEN");		
		// The key is used later by initializeEngine to read the password from secure storage when
		// no token is used.
		String passwordKey =  DebugCorePlugin.getDefault().getLaunchAttribute(configurationCopy,this.currentProject,
 				 		  								  "nat.debugModel.ATTR_NDV_PASSWORDKEY");
		// Boolean.parseBoolean treats a missing attribute as false, so passwords are used unless
		// the token flag reads "true".
		launchArguments.useToken(Boolean.parseBoolean(useTokenString));
		launchArguments.setPasswordKey(passwordKey);
		
		// The truststore comes from the "natural.ssl.truststore" preference and its password from
		// secure storage, not from the launch configuration.
		launchArguments.setTrustStore(NaturalPreferenceContext.getPreferenceStore().getString("natural.ssl.truststore"));
		launchArguments.setTrustStorePwd(NaturalSecureStorage.getInstance().getTrustStorePassword());
		launchArguments.setNoSslAuten(noSslAuten);
		// Only workspace objects have a file; a start library set on it overrides the library
		// chosen by handlePath and switches on the referencing project search.
		if (naturalObject != null && naturalObject.getFile() != null) {
			String startLibrary = DebugCorePlugin.getDefault().getLaunchAttribute( configurationCopy, naturalObject.getFile(),
																				   "nat.debugModel.ATTR_NDV_STARTLIBRARY");
			if (startLibrary != null && !startLibrary.isEmpty()) {
				launchArguments.setLibrary(startLibrary);
				setStartInLibrary(true);
			}
		}
 		// Written last so these values are in place when constructArguments and dispatch read
 		// them.
 		launchArguments.setRuntimeHost(host);		
		launchArguments.setRuntimePort(port);
		launchArguments.setUser(user);
		launchArguments.setPwd(pwd);
		launchArguments.setCmdLine(cmdLine);
		launchArguments.setSsl(isSslActive);
	}
	

	
	/**
	 * Handles the system file.
	 */
	private void handleSystemFile(ILaunchConfigurationWorkingCopy configuration) throws CoreException{
		
		// A permanent connection takes server, system file and environment from the active
		// connection; otherwise configuration attributes describe them.
		boolean isPermanent = configuration.getAttribute("nat.debugModel.ATTR_PERMANENT_CONNECTION", false);
		IPermanentConnection permanentConnection = PermanentConnection.INSTANCE;
		if (isPermanent) {
			setActiveNaturalServer(permanentConnection.getActive().getServer());
			// The system file is looked up for the logon library of the active connection.
			String logonLibrary = permanentConnection.getActive().getLogonLibrary();

			try {
				// IO and PAL result failures both abort with the "error during evaluation of
				// system file" prefix and the original message.
				this.systemFile =  permanentConnection.getActive().getServer().getPalTypeSystemFile(logonLibrary, -1, -1, false);
				this.environment  = permanentConnection.getActive().getServer().getNdvConnection().getEnvironment();
			} catch(java.io.IOException e) {
				abort (ERR_SF + e.getMessage(), e);
			} catch(PalResultException e) {
				abort (ERR_SF + e.getMessage(), e);
			}
		}
		// user defined servers
		else {
			// Database id, file number and kind default to 0 when the attributes are absent.
			int    dbidNdvServer = configuration.getAttribute("nat.debugModel.ATTR_SERVERVIEW_SYSFILE_DBID", 0);
			int    fnrNdvServer  = configuration.getAttribute("nat.debugModel.ATTR_SERVERVIEW_SYSFILE_FNR", 0);
  			int 	kind = configuration.getAttribute("nat.debugModel.ATTR_SERVERVIEW_SYSFILE_KIND", 0);
	  		this.environment = configuration.getAttribute("nat.debugModel.ATTR_SERVERVIEW_CONNECTION_NANE", ES);
 	 		// A kind of 0 means no system file is created, and systemFile stays null.
 	 		if (kind != 0) {
	  			this.systemFile = PalTypeSystemFileFactory.newInstance(dbidNdvServer, fnrNdvServer, kind);
 	  		}
		}

	}
		
		
	/**
	 * handleTarget.
	 */
	private void handleTarget ( String mode, ILaunch launch) throws CoreException{

		// Debug mode builds a full debug target over the request channel; other modes only wrap
		// the process.
		if (mode.equals(ILaunchManager.DEBUG_MODE)) {

			NatDebugTarget target = null;
			try {
				// The target takes the request socket, writer and reader from the channels opened
				// in launch, plus runtime host, port and the attach flag.
				target = new NatDebugTarget( launch, this.p, this.eventTeller, 
											this.debugChannels.getRequestSocket(),
											this.debugChannels.getRequestWriter(), 
											this.debugChannels.getRequestReader(),
											launchArguments.getRuntimeHost(),
											launchArguments.getRuntimePort(),
											this.debugAttachActive);

			} catch (DebugException e) {
				// The busy indicator is hidden before the DebugException is passed on unchanged.
				DebugCorePlugin.disposeBusyIndicator();
				throw e;
			}

			// Registering the target makes it part of the launch before the event processing
			// starts in dispatch.
			launch.addDebugTarget(target);

			this.natTarget = target;
		} else {
			this.natTarget = new NatExecTarget(this.p);
		}

	} 

	

	private String getPassword( String  passwordKey){
		String password = ES;
		// The password is read from the "Server" node of the secure storage under the key stored
		// in launchArguments.
		ISecurePreferences node = NaturalSecureStorage.getInstance().init("Server");
		password = NaturalSecureStorage.getInstance().getValue(node, passwordKey);
		return password;
    }
		
	/**
	 * Initiliazes runtime proxy inside natural debug engine
	 * @param inDebugChannels
	 */
	private String initializeEngine(IDebugChannels inDebugChannels) {
		// attachEnv, stepLibs and private mode keep their defaults when no project is set or debug
		// attach is active.
		IDebugAttachEnv        attachEnv        = null;
		IStepLibs              stepLibs         = null;
		boolean                isPrivateMode    = false;
		char[]                 token = null;
		String                 password = null;
		ArrayList<Integer>     clientVersions = getPalClientIdentification();
		// Without a project, only client identification and credentials are sent to the engine.
		if (this.currentProject != null) {
			if (!isDebugAttachActive()) {
				attachEnv = DebugAttachUtil.getEnv ();
				boolean isDasFilled = DebugAttachUtil.isSetup(this.currentProject);
				// The client id is written into the attach environment before its checks, even if
				// the environment is then not passed on.
				attachEnv.setClientId(this.currentProject.getClientID());
				// The attach environment is sent only when it is active and the project has its
				// DAS settings filled in.
				if(attachEnv.isActive()  == false || isDasFilled == false) {
 					attachEnv = null;
				}
			}
 			if (!isDebugAttachActive()) {
				stepLibs = getStepLibs();
				isPrivateMode = isPrivateMode();
			}
		}
		OIDCHandler oidcHandler = OIDCHandler.getInstance();
		// The token path needs three conditions: the token flag from handleNdvServer, an OIDC
		// handler and an OIDC provider; otherwise the stored password is used.
		if (this.launchArguments.hasToken() && oidcHandler != null && oidcHandler.getOIDCProvider() != null) {
			password = null;
			//Connect with the OIDC ID token instead of a password.
			token = oidcHandler.getOIDCProvider().getTokenStorage().retrieveToken(OIDCTokenType.ID);
		} else {
			// Exactly one of password and token is non-null when the engine is initialized.
			password = getPassword(launchArguments.getPasswordKey()); 
			token = null;
		} 		
		// The application server host is null in debug attach mode, since handleApplicationServer
		// is skipped there.
		String initMessage = SetupCommunication.initializeRuntimeProxy(inDebugChannels,
																	   attachEnv,
																	   clientVersions,
														               stepLibs,
														               isPrivateMode,
														               token,
														               password,
														               naturalPreferences.getAppServerHost());
		// The ID token is removed from memory once it has been sent, whether or not initialization
		// succeeded.
		if (token != null)
			OIDCHandler.getInstance().getOIDCProvider().getTokenStorage().clearTokenFromMemory(); 
		return initMessage;
	}

	/**
	 * Checks if routines to dynamically load are in a private library.
	 */
	private boolean isPrivateMode() {
		// True when the launch library is in private mode or the project has any private
		// libraries.
		boolean isPrivateMode = false;

		try {
			INaturalLibrary naturalLibrary =
					NaturalLibrary.create(this.currentProject, this.launchArguments.getLibrary());
			// A NaturalLibraryException leaves the result false without logging.
			isPrivateMode = (naturalLibrary.isPrivateMode() || this.currentProject.hasPrivateLibraries());
		} catch (NaturalLibraryException e) {

		}
		return isPrivateMode;
	}

	


	private boolean isDebugAttachActive () {
		return debugAttachActive;
	}
	
	
	private boolean isStartInLibrary () {
		return isStartInLibrary;
	}
	
	
	/**
	 * Raises an Eclipse level exception.
	 *
	 * @param message - The exception error message
	 * @param e - The cause
	 *
	 * @throws CoreException - The Eclipse level exception
	 */
	private void requestFailed(String message, Throwable e) throws CoreException {
		// Unlike abort, this keeps the busy indicator and reports status code 5010 under the debug
		// platform id.
		final int CODE = 5010;
		throw new CoreException(new Status(IStatus.ERROR, DebugPlugin.getUniqueIdentifier(), CODE, message, e));
	}

	
	/**
	 * Checks whether a socket connection to the specified host and port can be made.
	 */
	private static boolean scanPort(String host, int port) {
		// Any failure to connect, including an unknown host, yields false; a successful connection
		// is closed at once.
		try {
			Socket socket = new Socket(host, port);  
			socket.close();
			return true; 
		} catch (Exception e) {
			return false;
		}
	}

	

	/**
	 * Set only by handleNdvServer and read by the step library lookup in getStepLibs.
	 */
	private void setStartInLibrary (boolean isStartInLibrary) {
		this.isStartInLibrary = isStartInLibrary;
	}
	
}
