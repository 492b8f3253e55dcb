package com.zallador.naturalone.natural.common.main.internal;

import com.zallador.naturalone.natural.common.main.external.INaturalRPCServer;
import com.zallador.naturalone.natural.common.main.external.NaturalRuntimeFile;

/**
 * implementation to define the RPC Server to be supplied when
 * starting natural development servers
 */
public class NaturalRPCServer extends NaturalRuntime implements INaturalRPCServer {

    // ================================================================
    //
    // Constants
    //
    // ****************************************************************

    /** prefix of the server name */
    private static final String RPC_SERVERNAMEPREF = "NATSRV";

    /** prefix of unknown server */
    private static final String RPC_SERVERUNKNOWNPREF = "_UNKNOWN";

    // ================================================================
    //
    // private Fields
    //
    // ****************************************************************

    /** save instance of the singleton */
    private static NaturalRPCServer instance = null;

    /** default constructor */
    private NaturalRPCServer() {
    }

    /**
     * get the file name, where the success of the start or stop message is
     * logged in
     */
    @Override
    protected String getLogFileName() {
        return "NaturalRPCServer.log";
    }

    /**
     * get the string message if the server is successful started
     */
    @Override
    protected String getStartedMessage(String message) {
        // The text follows isStarted at call time, so after a stop it reads "stopped.".
        return "Natural RPC Server '" + getServerName() + "' "
                + (isStarted() ? "started." : "stopped.");
    }

    /**
     * get the error message if the server is not started
     */
    @Override
    protected String getStartFailedMessage(String message, boolean isStarted) {
        return "Natural RPC Server '" + getServerName() + "' failed to "
                + (isStarted ? "start" : "stop") + "! Error: " + message;
    }

    // ================================================================
    //
    // public methods
    //
    // ****************************************************************

    /**
     * get the single instance of class NaturalRPCServer
     * 
     * @return the single instance of class NaturalRPCServer
     */
    public static NaturalRPCServer get() {
        if (instance == null) {
            instance = new NaturalRPCServer();
        }
        return instance;
    }

    /**
     * Start the RPC Server
     */
    public boolean start() throws NaturalRuntimeException {
    	if (!prepareStart()) {
    		return false;
    	}
        // Starts the server with SERVER=ON; stop runs the same arguments with SERVER=STOP.
        String parms = "nldchk " +
                "BATCHMODE " +
                String.format("PARM=%s SRVNAME=%s SRVNODE=%s SERVER=ON",getParamterModule(), getServerName(),NaturalRuntimeFile.getEntireXRPCServerNode());
        // Splitting on whitespace means the module, server and node names must not contain blanks.
        String[] tmpArray = parms.split("\\s+");
        String[] argArray = new String[tmpArray.length+1];
        argArray[0] = this.getExecutable();
        System.arraycopy(tmpArray, 0, argArray, 1, tmpArray.length);
        return start(argArray, STARTUP_TIMEOUT_RPC);
    }

    /**
     * Stop the RPC Server
     */
    public void stop() throws NaturalRuntimeException {
        if (!isStarted()) {
        	return;
        }
        // The server process is kept here because the stop run is itself launched through start,
        // and getProcess may then refer to that run.
        Process p = getProcess();
        String parms = "nldchk " +
                "BATCHMODE " +
                String.format("PARM=%s SRVNAME=%s SRVNODE=%s SERVER=STOP",getParamterModule(), getServerName(),NaturalRuntimeFile.getEntireXRPCServerNode());
        String[] tmpArray = parms.split("\\s+");
        String[] argArray = new String[tmpArray.length+1];
        argArray[0] = this.getExecutable();
        System.arraycopy(tmpArray, 0, argArray, 1, tmpArray.length);
        start(argArray, STARTUP_TIMEOUT_RPC);
        // Waits up to 5000 ms, polling every 100 ms, for the server to exit; if it does not, the
        // failure is logged and the server is killed.
        if (!hasExitValue(p, DEFAULT_TIMEOUT, DEFAULT_WAITPERIOD, getExitValueCallback())){
        	this.getLogFile(getLogFileName()).write(getStartFailedMessage("RPC server killed", false));
        	p.destroy();
        }
        else{
            setProcess(null);
            this.getLogFile(getLogFileName()).write(getStartedMessage(null));
        }
        // This is a second wait on whatever getProcess now returns; if that does not exit either,
        // the server process p is destroyed.
        if(getProcess()!=null && !hasExitValue(getProcess(), DEFAULT_TIMEOUT, DEFAULT_WAITPERIOD, getExitValueCallback())) {
            p.destroy();
        }
        // The process is cleared on every path, whatever the outcome.
        setProcess(null);
    }

    /**
     * get the unique name of the server <code>NATSRV</code> followed by the
     * port number of the development server
     * 
     * @return - the name of the server or <code>NATSRV_UNKNOWN</code> if
     *         currently no port number is known
     */
    @Override
    public String getServerName() {
        // The name follows the development server's port, so port 2700 gives NATSRV2700 and port 0
        // gives NATSRV_UNKNOWN.
        if (NaturalDevelopmentServer.get().getPortNumber() == 0) {
            return RPC_SERVERNAMEPREF+RPC_SERVERUNKNOWNPREF;
        }
        return RPC_SERVERNAMEPREF + NaturalDevelopmentServer.get().getPortNumber();
    }
}
