package com.zallador.naturalone.natural.common.main.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.Tools;
import com.zallador.naturalone.natural.common.main.external.NaturalRuntimeFile;
import com.zallador.naturalone.natural.common.tools.LogFile;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.common.tools.internal.Environment;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Implements the interface to the Natural Runtime Environment.
 */
public class NaturalRuntime {

	/**
	 * Constant: Default timeout for waiting until a process has stopped.
	 */
	protected static final int DEFAULT_TIMEOUT = 5000;

	/**
	 * Constant: Default timeout for starting an RPC server.
	 */
	protected static final int STARTUP_TIMEOUT_RPC = 2000;	
	
	/**
	 * Constant: Default timeout for starting the NDV Server.
	 */
	protected static final int STARTUP_TIMEOUT_NDV = 1000;
	
	/**
	 * Constant: Default waiting period for starting an external server.
	 */
	protected static final int DEFAULT_WAITPERIOD = 100;
	
	/**
	 * Constant: Relative name of the Natural executable.
	 */
	private static final String NATRT_EXEFILE = "natrt";

    /**
     * Name of the NATUSERDATA path relative to the workspace.
     */
	private static final String USERDATA_PATH = ".naturalone";

	/**
	 * Name of the FUSER directory in the user data path.
	 */
	private static final String FUSER_PATH = "fuser";

	/**
	 * Name of the TEMP directory in the user data path.
	 */
	private static final String TEMP_PATH = "temp";

    /**
     * Name of the TRACE directory in the user data path.
     */
	private static final String TRACE_PATH = "trace";

	/**
	 * Parameter module names. getParamterModule picks ONECE only for the "Personal Edition"
	 * product details.
	 */
	protected static final String PARAMETERMODULE = "ONEPARM";
	protected static final String PARAMETERMODULE_CE = "ONECE";
	protected static final String ENV_LD_LIBRARY_PATH = "LD_LIBRARY_PATH";
	protected static final String ENV_USER_DATA = "NATUSERDATA";
	protected static final String NCTR_BREAK = "NCTR_BREAK";
	protected static final String PRODUCT_DETAILS = "NATLICDETAILS";
	/**
	 * Only read and written on Windows, in addExxPathToPath, where entries are joined with ";".
	 */
	protected static final String ENV_PATH = "Path";
	protected static final String FILE_SEPARATOR = System.getProperty("file.separator");
	protected static final String EXX_ETBLNK = "ETBLNK";
	protected static final String ENV_TRACE_STATE = "NCTR_STATE";
	protected static final String ENV_TRACE_CONFIG = "NCTR_CONFIG";
	protected static final String ENV_TRACE_OUTPUT = "NCTR_OUTPUT";
	/**
	 * These three file names are resolved inside the trace directory, for example
	 * "<workspace>/.naturalone/trace/nctr.dat".
	 */
	protected static final String TRACE_STATE_FILE = "nctr.dat";
	protected static final String TRACE_CONFIG_FILE = "nctr.cfg";
	protected static final String TRACE_OUTPUT_FILE = "+.out";

	/**
	 * Content of the trace configuration file written if none exists.
	 */
	protected static final String[] TRACE_DEFAULT_CONFIG = {"#", "# NaturalONE default trace config file", "#",
			"options default superwide modnames", "#", "# Startup section",
			"# --------------------------------------------------------------", "trace ncmain/src/nuc_main:* default",
			"#", "# Listener section", "# --------------------------------------------------------------",
			"trace natdvsrv/src/*:* default", "#", "# Server communication section",
			"# --------------------------------------------------------------", "trace natdvserver/src/*:* default",
			"#", "# Pal section", "# --------------------------------------------------------------",
			"trace  natpal/src/palutl:* nothing", "trace  natpal/src/palmain:SerializeDataBlock nothing",
			"trace  natpal/src/palmain:AddRecord nothing", "trace  natpal/src/palmain:PalGetInitAccessAll  nothing",
			"trace  natpal/src/palmain:PalGetInitAccess nothing",
			"trace  natpal/src/palmain:PalGetNdvPalVersion nothing",
			"trace  natpal/src/palmain:PalGetRecordsFromTable nothing",
			"trace  natpal/src/palmain:PalPutInitAccess  nothing",
			"trace  natpal/src/palmain:PalPutInitChunk   nothing",
			"trace  natpal/src/palmain:PalGetProcessType nothing", "trace  natpal/src/palmain:PalGetGotoType nothing",
			"trace  natpal/src/palmain:PalGetRecordHeader nothing",
			"trace  natpal/src/palmain:PalGetPrepareRecord nothing",
			"trace  natpal/src/palmain:PalConnectionLost nothing", "trace  natpal/src/palmain:RestoreDataBlock nothing",
			"trace  natpal/src/palmain:TypeInfoSerialize nothing", "trace  natpal/src/palmain:TypeInfoRestore nothing",
			"trace  natpal/src/palmain:PalSetFlags nothing",
			"trace  natpal/src/palcatal:GetDataFromTable_CATALLDESC nothing",
			"trace  natpal/src/palccfg:GetDataFromTable_CLIENTCONFIG nothing",
			"trace  natpal/src/palcmdg:GetDataFromTable_CMDGUARD nothing",
			"trace  natpal/src/palonn:GetDataFromTable_CONNECT nothing",
			"trace  natpal/src/palcp:GetDataFromTable_CODEPAGE nothing",
			"trace  natpal/src/paldbms:GetDataFromTable_DBMSINFO nothing",
			"trace  natpal/src/paldesc:GetDataFromTable_DESCRIP nothing",
			"trace  natpal/src/palenv:ReceiveCache_ENVIRON nothing",
			"trace  natpal/src/palenv:ReceiveCache_ENVIRON1 nothing",
			"trace  natpal/src/palfdesc:GetDataFromTable_FILEDESC nothing",
			"trace  natpal/src/palfinfo:GetDataFromTable_FINDINFO nothing",
			"trace  natpal/src/palfinfo:GetDataFromTable_FINDRESULT nothing",
			"trace  natpal/src/palfstat:GetDataFromTable_FINDSTATUS nothing",
			"trace  natpal/src/pallibid:GetDataFromTable_LIBID nothing",
			"trace  natpal/src/pallibid:GetDataFromTable_LIBID2 nothing",
			"trace  natpal/src/pallibid:GetDataFromTable_LIBID3 nothing",
			"trace  natpal/src/pallibl:GetDataFromTable_LIBID3 nothing",
			"trace  natpal/src/pallibs:GetDataFromTable_LIBSTAT nothing",
			"trace  natpal/src/palnotif:GetDataFromTable_NOTIFY nothing",
			"trace  natpal/src/palobjd:GetDataFromTable_OBJDESC nothing",
			"trace  natpal/src/palobjd:GetDataFromTable_OBJDESC2 nothing",
			"trace  natpal/src/palobjl:GetDataFromTable_OBJLIST nothing",
			"trace  natpal/src/palop:ReceiveCache_OPERATION nothing",
			"trace  natpal/src/palparm:GetDataFromTable_PARMDATA nothing",
			"trace  natpal/src/palpconn:GetDataFromTable_PROXYCONNECT nothing",
			"trace  natpal/src/palrslt:GetDataFromTable_RESULT nothing",
			"trace  natpal/src/palrsltx:GetDataFromTA_RESULTEX nothing",
			"trace  natpal/src/palsfid:GetDataFromTable_SYSFID nothing",
			"trace  natpal/src/palsfrm:GetDataFromTable_DBGSTCKFRM nothing",
			"trace  natpal/src/palsock:GetDataFromTable_DBGSTCKFRM nothing", "trace  natpal/src/paltypes:* nothing",
			"trace  natpal/*/*:* default", "#"};
	
    /**
     * Returns the path to the user data directory.
     *
     * @return The path
     */
	private static String getUserDataPath() {
	    // For a workspace at "/ws" this yields "/ws/.naturalone". Any failure, such as no
	    // workspace being available, is logged and an empty string is returned instead.
	    try {
			return ResourcesPlugin.getWorkspace().getRoot().getLocation().append(USERDATA_PATH).toOSString();
		} catch (Exception e) {
			NaturalLog.logError(e);
			return new String();
		} 
	}
	
    /**
     * Contains the path to the trace directory.
     */
	private static IPath tracePath = null;
	
	/**
	 * Returns the path to the Natural trace directory.
	 */
	private static IPath getTracePath() {
		// Computed once and kept for the lifetime of the class, so a later change of workspace
		// location is not picked up. With an empty user data path the result is the relative path
		// "trace".
		if (tracePath == null) {
			tracePath = new Path(getUserDataPath()).append(TRACE_PATH);
		}
		return tracePath;
	}
	
	/**
	 * File: State file in the user data directory.
	 * 
	 * @return The File object.
	 */
	private static File getTraceStateFile() {
	    return getTracePath().append(TRACE_STATE_FILE).toFile();
	}
	
	/**
	 * File: Configuration file in the user data directory.
	 * 
	 * @return The File object.
	 */
	private static File getTraceConfigFile() {
	    return getTracePath().append(TRACE_CONFIG_FILE).toFile();
	}
	
	/**
	 * File: Output file in the user data directory.
	 * Env: NCTR_OUTPUT
	 *   
	 * @return The File object.
	 */
	private static File getTraceOutputFile() {
	    return getTracePath().append(TRACE_OUTPUT_FILE).toFile();
	}
	
	/**
	 * Instance of the runtime file interface.
	 */
	private NaturalRuntimeFile runtimeFile = null;
	
	/**
	 * Defines if the server is actually installed.
	 */
	private boolean installed = getRuntimeFile().propsFileExits() && getRuntimeFile().getNaturalPath().length() > 0;
	
	/**
	 * Defines if the server is actually started.
	 */
	private Process process = null;
	
	/**
	 * Returns the actual process or null. 
	 */
	protected Process getProcess() {
		return process;
	}
	
	/**
	 * Implements callback interface for returning the exit value.
	 */
	private IServerExitValue serverExitValue = null;
	
	/**
	 * Returns serverExitValue.
	 */
	protected IServerExitValue getExitValueCallback() {
		// Created lazily and reused. Each start overwrites the stored value, so it reflects only
		// the latest process that exited within its timeout.
		if (serverExitValue == null) {
			serverExitValue = new IServerExitValue() {

				private int exitValue;
				
				@Override
				public int get() {
					return exitValue;
				}
				
				@Override
				public void set(int exitValue) {
					this.exitValue = exitValue;
				}
			};
		}

		return serverExitValue;
	}
	
	/**
	 * Sets the actual process.
	 * 
	 * @param process A java.lang.Process object or null 
	 */
	protected void setProcess(Process process) {
		this.process = process;
	}

	/**
	 * Returns runtimeFile (creates an object if neccessary). 
	 */
	protected NaturalRuntimeFile getRuntimeFile() {
		// The installed field initializer calls this. It runs after runtimeFile is set to null
		// only because runtimeFile is declared first; reordering the two fields would drop the
		// object created here.
		if (runtimeFile == null) {
			runtimeFile = NaturalRuntimeFile.get();
		}
		return runtimeFile;
	}
	
	/**
	 * Returns the Natural executable.
	 */
	protected String getExecutable() {
		String path = getRuntimeFile().getNatRunPath();
		// An empty bin path yields an empty name rather than a bare "natrt".
		if (path.length() == 0) {
			return new String();
		}
		else {
			// For "/opt/natural/bin" this gives "/opt/natural/bin/natrt" on Linux; on Windows the
			// name ends in "natrt.exe".
			return path + FILE_SEPARATOR + NATRT_EXEFILE + (Environment.isWindows() ? ".exe" : "");
		}
	}

	/**
	 * Create user directories in the workspace.
	 */
	protected void createFolders() {
		// The trace directory must exist before prepareStart writes the default trace state and
		// configuration files into it.
		createUserDataSubPath(FUSER_PATH);
		createUserDataSubPath(TEMP_PATH);
		createUserDataSubPath(TRACE_PATH);
	}
	
	/**
	 * The runtime log file.
	 */
	private LogFile logFile = null;
	
	/**
	 * The port log file.
	 */
	private LogFile portLogFile = null;
	
	/**
	 * Returns the instance of logFile.
	 */
	protected LogFile getLogFile(String fileName) {
		// Only the first call creates the file. Later calls return it regardless of the fileName
		// passed.
		if (logFile == null) {
			logFile = LogFile.create(new Path(getUserDataPath()).append(TEMP_PATH+FILE_SEPARATOR+fileName).toFile().toString(),true);
		}
		return logFile;
	}
	
	/**
	 * Returns the instance of portLogFile.
	 */
	protected LogFile getPortLogFile(String fileName) {
		// As in getLogFile, the first fileName wins for the lifetime of this object.
		if (portLogFile == null) {
			portLogFile = LogFile.create(new Path(getUserDataPath()).append(TEMP_PATH+FILE_SEPARATOR+fileName).toFile().toString(), false, true);
		}
		
		return portLogFile;
	}
	
	private void createUserDataSubPath(String subPath) {
	    try {
			// mkdirs also creates missing parents, including the user data directory itself. An
			// existing directory is left as is.
			new Path(getUserDataPath()).append(subPath).toFile().mkdirs();
		} catch (Exception e) {
			NaturalLog.logError(e);
		} 
	}

	/**
	 * Sets NATUSERDATA= pointing to the data directory of the current workspace. 
	 */
	private void addNATUSERDATAEnvironmentVariables() {
		Environment.setVariable(ENV_USER_DATA, getUserDataPath());
	}

	/**
	 * Detail level of the Natural feature.
	 */
	private String productDetails = null;
	
	/**
	 * Returns the detail level of the Natural feature.
	 */
	public String getProductDetails() {
	  return productDetails;
	}

	/**
	 * Sets the detail level of the NaturalONE feature.
	 * 
	 * @param productDetails contains the detail level of the detected Natural feature  
	 */
	public void setProductDetails(String productDetails) {	
		this.productDetails = productDetails;
		// The development server singleton must be available, since its port number is logged
		// here.
		getLogFile(getLogFileName()).write("Details set. Port number: " + NaturalDevelopmentServer.get().getPortNumber());
	}
	
	/**
	 * Sets NATLICDETAILS=<detail level>
	 */
	private void addNATPRODUCTDETAILSEnvironmentVariables() {
		// Nothing is set while no details have been provided.
		if ( productDetails != null )
		    Environment.setVariable(PRODUCT_DETAILS, getProductDetails());
	}
	
	/**
	 * Sets ETBLNK to the libbroker.so in the lib folder next to the EntireX folder.
	 */
	private void addEXXEnvironmentVariables() {
		// Only called on Linux. For "/opt/exx/bin" the variable becomes
		// "/opt/exx/bin/../lib/libbroker.so".
		if (getRuntimeFile().getExxPath() != null
			&& getRuntimeFile().getExxPath().length() > 0)
		{
			Environment.setVariable(EXX_ETBLNK, getRuntimeFile().getExxPath() + FILE_SEPARATOR
					+ ".." + FILE_SEPARATOR + "lib" + FILE_SEPARATOR + "libbroker.so");		
		}
	}
	
	/**
	 * Prepends the Entire X folder to Path environment variable.
	 */
	private void addExxPathToPath() {
		String exxPath = getRuntimeFile().getExxPath();
		if (exxPath.length() == 0) {
			return;
		}
					
		// Backslashes become forward slashes before the duplicate check, so "C:\exx\bin" is both
		// searched for and prepended as "C:/exx/bin".
		exxPath = exxPath.replaceAll("\\\\", "/");
		
		String path = Environment.getVariable(ENV_PATH);
		if (path == null) {
			path = new String();
		}
		else {
			// This is a plain substring test. Any Path value containing the converted folder
			// counts as present, and the variable is left unchanged.
			if (path.indexOf(exxPath) >= 0) {
				return;
			}
		}
		
		// Prepending means the EntireX folder is searched before existing entries, e.g.
		// "C:/exx/bin;C:/Windows".
		Environment.setVariable(ENV_PATH, exxPath + ";" + path);
	}
	
	private void addNCTREnvironmentVariables() {
		// The state variable holds the state file path with a leading "@". The other two hold
		// plain paths.
		Environment.setVariable(ENV_TRACE_STATE,  new Path("@" + getTraceStateFile().toString()).toString());
		Environment.setVariable(ENV_TRACE_CONFIG, getTraceConfigFile().toString());
		Environment.setVariable(ENV_TRACE_OUTPUT, getTraceOutputFile().toString());
	}
	
	/**
	 * Prepares the environment for start (create folders and set env vars). 
	 * 
	 * @return false if the server is not installed, already started or not all checks succeeded.
	 */
	protected boolean prepareStart() throws NaturalRuntimeException {
		
		// 0. check if installed
		if (!isInstalled()) {
			return false;
		}
		
		getLogFile(NaturalDevelopmentServer.get().getLogFileName()).write("Prepare start - check ini file. Port number: " + NaturalDevelopmentServer.get().getPortNumber());
		// 1. check if the ini file exists
		// if it is missing, an error message is shown and the start is canceled
        if (    getRuntimeFile().getNatRunPath().length() > 0
		     && !getRuntimeFile().iniFileExists()  ) {
        	
        	// The check runs only when a bin path is known. The message strips one leading
        	// separator, so "/opt/nat/bin" is shown as "opt/nat/bin".
        	String path = getRuntimeFile().getNatRunPath();
        	if (path.startsWith(FILE_SEPARATOR)) {
        		path = path.substring(1);
        	}
        	
        	FeedBack.displayError("NaturalONE", "The Natural runtime environment cannot be found at '" + path + "'!");
        	return false;
		}
        getLogFile(NaturalDevelopmentServer.get().getLogFileName()).write("Prepare start - check if started. Port number: " + NaturalDevelopmentServer.get().getPortNumber());
        
		// 2. check if started
		if (isStarted()) {
			// A stored process means isStarted is true, and the environment is not prepared a
			// second time.
			return false;
		}
		
		getLogFile(NaturalDevelopmentServer.get().getLogFileName()).write("Prepare start - create folders. Port number: " + NaturalDevelopmentServer.get().getPortNumber());
		// Folders must exist before the trace files below are written into the trace directory.
		createFolders();
		addNATUSERDATAEnvironmentVariables();
		addNATPRODUCTDETAILSEnvironmentVariables();
		
		// Only on Windows is the EntireX folder added to Path. Linux uses LD_LIBRARY_PATH and
		// ETBLNK instead.
		if (Environment.isWindows()) {
			addExxPathToPath();
		}
		
		if (Environment.isLinux()) {
			getLogFile(NaturalDevelopmentServer.get().getLogFileName()).write("Prepare start - change LD_LIBRARY_PATH. Port number: " + NaturalDevelopmentServer.get().getPortNumber());
			String libraryPath = Environment.getVariable(ENV_LD_LIBRARY_PATH);
			
			// Natural's lib folder is prepended: "/opt/nat/lib" with "/usr/lib" already set gives
			// "/opt/nat/lib:/usr/lib". An unset or empty value gives "/opt/nat/lib" alone.
			Environment.setVariable(ENV_LD_LIBRARY_PATH,
					
					getRuntimeFile().getSharedLibraryPath()
				  + ((libraryPath != null && libraryPath.length() != 0) ? (":" + libraryPath) : ""));
			
			addEXXEnvironmentVariables();
		}

		// Variables are set on every start. The default state (0) and configuration files are
		// written only when missing, so edits to them survive restarts.
		addNCTREnvironmentVariables();
		File defaultStateFile = getTraceStateFile();
		if (defaultStateFile != null && !defaultStateFile.exists()) {
			setTraceStateFile(false);
		}
		File configFile = getTraceConfigFile();
		if (configFile != null && !configFile.exists()) {
			setTraceConfigFile(TRACE_DEFAULT_CONFIG);
		}
		getLogFile(NaturalDevelopmentServer.get().getLogFileName()).write("Prepare start - ended. Port number: " + NaturalDevelopmentServer.get().getPortNumber());
		return true;
	}

	/**
	 * Executes a Natural server. 
	 *
	 * @param cmdAndparms Commmand and parameters.
	 * @return true; a non-zero exit value is only logged, other failures are thrown.
	 */
	protected boolean start(String[] cmdAndparms, int startupTimeout) throws NaturalRuntimeException {

		// 1) call proc and pass the parms vector
		//    and environment vector
		// 2) keep the process instance (it is used by isStarted)
		// 3) check if the process has terminated

		try {

			// The environment array replaces the inherited environment of the new process. An
			// empty command array makes exec throw, which lands in the catch below.
			Process _process = Runtime.getRuntime().exec(cmdAndparms, Environment.getVariableArray());
			// Stored before polling, so isStarted already reports true while the startup timeout
			// runs.
			setProcess(_process);

			boolean hasExitValue = hasExitValue(getProcess(), startupTimeout, 
					DEFAULT_WAITPERIOD, getExitValueCallback());

			// if process has exit value check it and maybe log an error message
			// if process don't return a value it runs in server mode
			if (hasExitValue) {
				// A non-zero exit is logged and the process cleared, yet the method still returns
				// true. Callers see this failure only through isStarted.
				if (getExitValueCallback().get() != 0) {
					String exitVal = Integer.toString(getExitValueCallback().get()); 
					getLogFile(getLogFileName()).write(getStartFailedMessage(exitVal, true));
					setProcess(null);
				} else {
					// show parameter with that the nat{dv,rpc}run is started
					String parms = String.join(" ", Arrays.copyOfRange(cmdAndparms, 1, cmdAndparms.length));					
					getLogFile(getLogFileName()).write(getStartedMessage(null) + " (Parameters: " + parms + ")");
				}
			} else { // runs in server mode
				// show parameter with that the nat{dv,rpc}run is started
				String parms = String.join(" ", Arrays.copyOfRange(cmdAndparms, 1, cmdAndparms.length));					
				getLogFile(getLogFileName()).write(getStartedMessage(null) + " (Parameters: " + parms + ")");
			}			
		} catch (Exception e) {
			// Any exec or polling failure clears the process and is rethrown as
			// ERROR_RUNTIMEFAILEDTOSTART with the original message.
			setProcess(null);
			getLogFile(getLogFileName()).write(getStartFailedMessage(e.getMessage(), true));
			throw new NaturalRuntimeException(NaturalRuntimeException.KIND_ERROR,
					NaturalRuntimeException.ERROR_RUNTIMEFAILEDTOSTART, e.getMessage());
		}
		return true;
	}
	
	/**
	 * Returns the filename of the logfile
	 * 
	 * @return String name of the logfile
	 */
	protected String getLogFileName() {
		return "NaturalRuntime.log";
	}
	
	/**
	 * Returns a message for successfully starting the server.
	 * @param message Message for success.
	 * @return The message.
	 */
	protected String getStartedMessage(String message) {
			return "Natural Runtime started.";
	}

	protected String getStartFailedMessage(String message, boolean isStarted) {
		// The flag selects the verb, e.g. "Natural Runtime failed to start! Error: 3".
		return "Natural Runtime failed to " + (isStarted ? "start" : "stop") + "! Error: " + message;
	}	
	
	/**
	 * Checks if a Process instance has an exit value until a timeout has expired.
	 * 
	 * Polls the Process instance every given period of millisconds.
	 * These are default 100 ms (DEFAULT_WAITPERIOD).
	 * 
	 * @param p Instance of a java.lang.Process.
	 * @param timeOutValue Timeout in milliconds.
	 * @param defaultWaitPeriod Waiting period for polling process p.
	 * @param _serverExitValue Receives the exit value of the process.
	 * @return true if the process returned an exit value within the timeout, otherwise false.
	 */
	protected boolean hasExitValue(Process p, int timeOutValue, int defaultWaitPeriod,
						IServerExitValue _serverExitValue) {

		// this function is called right after exec;
		// poll p for its exit value until the timeout has expired
		// return true if process has a value, false otherwise
		for (int timeout = timeOutValue; timeout > 0; timeout -= defaultWaitPeriod) {
			// exitValue throws IllegalThreadStateException while the process runs, and the loop
			// then sleeps at most the remaining time. With 2000 ms and 100 ms this gives up to 20
			// polls. A timeout of zero or less returns false at once, which start treats as server
			// mode. The period must be positive; with zero the loop ends only when the process
			// exits.
			try {
				try {
					_serverExitValue.set(p.exitValue());
					return true;
				} catch (IllegalThreadStateException ex) {
					// An interrupted sleep still counts as a full period, so interrupts shorten
					// the wait without stopping the loop.
					Thread.sleep(timeout > defaultWaitPeriod ? defaultWaitPeriod : timeout);
				}
			} catch (InterruptedException e) {
				// ignore and continue loop
			}
		}
		return false;
	}
	
	/**
	 * Waits up to 5000 ms in 100 ms steps, about 50 polls. False means the process was still
	 * running. Interrupts are ignored.
	 */
	protected boolean waitForStopped(Process p) {
		for (int timeout = DEFAULT_TIMEOUT; timeout > 0; timeout -= DEFAULT_WAITPERIOD) {
			try {
				p.exitValue();
				return true;
			} catch (IllegalThreadStateException e) {
				try {
					Thread.sleep((timeout > DEFAULT_WAITPERIOD ? DEFAULT_WAITPERIOD : timeout));
				} catch (InterruptedException ex) {
				}
			}
		}
		return false;
	}

	/**
	 * Writes the state file for the natural trace facility. 
	 * 
	 * @param state true - the file contains 1, otherwise 0.
	 */
	public static void setTraceStateFile(boolean state) {
		// The file holds a single "0" or "1" with no line separator.
		Tools.getInstance().writeSource(getTraceStateFile(), (state ? "1" : "0"));
	}
	
	/**
	 * Reads a state file for the natural trace facility.  
	 *
	 * @return true if state file exists with entry 1, otherwise false.
	 */
	public static boolean getTraceState() {
		
		File traceStateFile = getTraceStateFile();
		if (traceStateFile == null || !traceStateFile.exists()) {
			return false;
		}
		
		String source = Tools.getInstance().readSource(getTraceStateFile());
		if (source == null) {
			return false;
		}
		
		// Exactly one trailing platform line separator is removed, so "1\n" on Linux reads as on.
		// Anything other than a lone "0" or "1", such as " 1" or "1\n\n", reads as off.
		if (source.endsWith(System.getProperty("line.separator"))) {
			source = source.substring(0, source.length()-System.getProperty("line.separator").length());
		}
		
		if (source.length() == 1 && (source.equals("0") || source.equals("1"))) {
			return source.equals("1");
		}
		
		return false;
	}

	public static void setTraceConfigFile(String[]configuration) {

		StringBuilder source = new StringBuilder();
		for (String line : configuration) {
			// Every line, including the last, ends with the platform line separator. An empty
			// array writes an empty file.
			source.append(line + System.getProperty("line.separator"));
		}

		Tools.getInstance().writeSource(getTraceConfigFile(),source.toString());
	}
	
	public static IPath getBinariesPath() {
        // An empty bin path yields an empty IPath.
        String runtimePath = NaturalRuntimeFile.get().getNatRunPath();
        return new Path(runtimePath);
    }

    public static IPath getBackupPath() {
        IPath backup = null;
        // Off Windows the backup path is empty rather than relative to the binaries.
        if (Tools.getInstance().isWindows()) {
            backup = getBinariesPath().append("backup");
        } else {
            backup = new Path("");
        }
        return backup;
    }

    public static boolean isBackupPathAvailable() {
        if (!Tools.getInstance().isWindows()) {
            return false;
        }
        // A missing path and a plain file both give false.
        File file = new File(getBackupPath().toOSString());
        return file.isDirectory() && file.exists();
    }

    public static boolean isDebugDirectory(String location) {
        if (!Tools.getInstance().isWindows()) {
            return false;
        }
        IPath path = new Path(location);
        // The presence of this single file in the location decides the result. Off Windows the
        // answer is always false.
        File file = new File(path.append("xerces-c_2_7d.dll").toOSString());
        return file.exists();
    }

    /**
	 * Returns if the server is installed.
	 */
	public boolean isInstalled() {
		return installed;
	}

	/**
	 * Returns true if there is a Natural process, otherwise false.
	 */
	public boolean isStarted() {
		return getProcess() != null;
	}
	
	/**
	 * Returns the parameter module; the decision depends on the product details.
     */
	public String getParamterModule() {   
        // Exact, case-sensitive match. Null or any other details select ONEPARM.
        if ( "Personal Edition".equals(getProductDetails()) )
           return PARAMETERMODULE_CE; 
        else
           return PARAMETERMODULE;        
	}
}
