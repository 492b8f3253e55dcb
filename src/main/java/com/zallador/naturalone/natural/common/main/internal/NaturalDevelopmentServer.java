package com.zallador.naturalone.natural.common.main.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.Tools;
import com.zallador.naturalone.natural.common.main.external.INaturalDevelopmentServer;
import com.zallador.naturalone.natural.common.main.external.NaturalRuntimeFile;
import com.zallador.naturalone.natural.common.tools.internal.Environment;

/**
 * Implementations of the development server
 */
public class NaturalDevelopmentServer extends NaturalRuntime implements INaturalDevelopmentServer {

    // ================================================================
    //
    // private Fields
    //
    // ****************************************************************

    /** save instance of the singleton */
    private static NaturalDevelopmentServer instance = null;

    /** set the host name */
    private static final String HOSTNAME = "localhost";

    /** set the minimal port number */
    private static final int MINPORTNUMBER = 2700;

    /** set the number of the used ports */
    private static final int NUMPORTS = 50;

    /** set the name of the server */
    private static final String SERVER_EXEFILE = "natdvsrv";

    /** prefix for port log file */
    private static final String NDVPORTPREFIX = "port number=";

    /** Port number */
    private int portNumber = 0;

    /** default constructor */
    private NaturalDevelopmentServer() {}

    /**
     * Set the port number
     */
    private void setPortNumber(int portNumber) {
        // A zero port is kept only in the field and is never written to the port log; stop writes
        // its zero line itself.
        this.portNumber = portNumber;
        if (portNumber != 0) {
            getPortLogFile(getPortLogFileName()).write(
                    NDVPORTPREFIX + String.valueOf(portNumber));
        }
    }

    /**
     * Get the path of the natdvsrv executable of the current runtime
     */
    private String getDevelopmentServerExecutable() {
        String path = getRuntimeFile().getNatRunPath();
        // An empty runtime path gives an empty executable path rather than one that starts with
        // the separator.
        if (path.length() == 0) {
            return new String();
        }
        // A runtime path of "/opt/nat/bin" gives "/opt/nat/bin/natdvsrv", and ".exe" is appended
        // on Windows.
        return path + FILE_SEPARATOR + SERVER_EXEFILE
                + (Environment.isWindows() ? ".exe" : "");
    }

    /**
     * Get the min port number
     */
    private int getMinPortNumber() {
        // A missing or non-numeric entry makes Integer.valueOf throw NumberFormatException, so the
        // default of 2700 is used.
        String minPort = getRuntimeFile().readValue(NaturalRuntimeFile.TAG_MINPORTNUMBER);
        try {
            return Integer.valueOf(minPort).intValue();
        } catch (NumberFormatException e) {
            return MINPORTNUMBER;
        }
    }

    /**
     * get the number of ports
     */
    private int getNumPorts() {
        // A missing or non-numeric entry falls back to the default of 50 ports.
        String numPorts = getRuntimeFile().readValue(NaturalRuntimeFile.TAG_NUMPORTS);
        try {
            return Integer.valueOf(numPorts).intValue();
        } catch (NumberFormatException e) {
            return NUMPORTS;
        }
    }

    /**
     * get the log file name as string
     */
    @Override
    protected String getLogFileName() {
        return "NaturalDevelopmentServer.log";
    }

    /**
     * get the port log file name
     */
    protected String getPortLogFileName() {
        return "NaturalNdvPort.log";
    }

    /**
     * get the string message if the server is successful started
     */
    @Override
    protected String getStartedMessage(String message) {
        // getPortNumber may reload the port from the port log when the field is zero.
        return "Natural Development Server (" + getPortNumber() + ") started.";
    }

    /**
     * get the error message if the server is not started
     */
    @Override
    protected String getStartFailedMessage(String message, boolean isStarted) {
        return "Natural Development Server (" + getPortNumber()
                + ") failed to " + (isStarted ? "start" : "stop")
                + "! Error: " + message;
    }

    /**
     * get the message, if the server is successful stopped
     */
    protected String getStoppedMessage(String message) {
        return "Natural Development Server (" + getPortNumber() + ") stopped.";
    }

    /**
     * get the error message if the server is not stopped
     */
    protected String getStopFailedMessage(String message) {
        return "Natural Development Server failed to stop! Error: " + message;
    }

    /**
     * get the error message if server is not started by start with wait
     * 
     * @param message
     *            - The error text to be included in the message
     * @return string message
     */
    protected String getStartFailedMessage(String message) {
        return "Natural Development Server failed to start! Error: " + message;
    }

    // ================================================================
    //
    // public methods
    //
    // ****************************************************************

    /**
     * @return get the single instance of class NaturalDevelopmentServer
     */
    public static NaturalDevelopmentServer get() {
        if (instance == null) {
            instance = new NaturalDevelopmentServer();
        }
        return instance;
    }

    /**
     * Try to start the development server
     */
    public boolean start() throws NaturalRuntimeException {
        if (!prepareStart()) {
            return false;
        }

        // determine an unused port for the development server
        setPortNumber(Tools.getInstance().determineUnusedPort(getMinPortNumber(), getNumPorts()));
        // A result of 0 means no free port was found; any other port has already been written to
        // the port log.
        if (portNumber == 0) {
            // With the defaults the reported range is 2700 to 2749, which is 2700 + 50 - 1.
            throw new NaturalRuntimeException(NaturalRuntimeException.KIND_ERROR, NaturalRuntimeException.ERROR_NOTUNUSEDPORTFOUND, 
                String.format("No unused port found in the range between %d and %d", 
                getMinPortNumber(), getMinPortNumber() + getNumPorts() - 1));
        }

        // The port is passed in -p and, through the RPC server name, in DFS, so port 2700 pairs
        // with NATSRV2700.
        String parameters = String.format("nldchk -onert -q -p%d PARM=%s DFS=(%s,%s,L,,NOSERVDIR)", 
        		getPortNumber(), getParamterModule(), NaturalRPCServer.get().getServerName(), NaturalRuntimeFile.getEntireXRPCServerNode());
        String executable = null;
        // On Linux, WEBIO=ON is appended and the -start argument naming the runtime executable is
        // always placed last.
        if (Environment.isLinux()) {
        	parameters = String.format("%s WEBIO=ON", parameters);
            executable = String.format("-start=%s", getExecutable());
        }
        try {
            // The split is on whitespace, so no parameter value may contain a blank or it becomes
            // two arguments.
            String[] tmpArray = parameters.split("\\s+");
            // Without blanks in the values there are six tokens, so the array has 7 slots, or 9 on
            // Linux with WEBIO=ON and -start.
            int numParms = tmpArray.length+1;
            if (executable != null) {
            	numParms = numParms+1;
            }
            String[] argArray = new String[numParms];
            argArray[0] = getDevelopmentServerExecutable();
            System.arraycopy(tmpArray, 0, argArray, 1, tmpArray.length);
            if (executable != null) {
            	argArray[argArray.length-1] = executable;
            }
            boolean startReturn = start(argArray, STARTUP_TIMEOUT_NDV);
            // The listener line is logged whether start returns true or false.
            getLogFile(getLogFileName()).write("Listener has been started. Port number: " + getPortNumber());            
            return startReturn;
        } catch (NaturalRuntimeException e) {
            getLogFile(getLogFileName()).write(getStartFailedMessage(e.getMessage()));
            // The port is cleared in memory and in the port log before the exception is rethrown.
            getPortLogFile(getPortLogFileName()).write(NDVPORTPREFIX + String.valueOf(0));
            setPortNumber(0);
            throw e;
        }
    }

    /**
     * Stop the development server
     */
    public void stop() throws NaturalRuntimeException {
        // When the server is not started, no stop command is sent and nothing is logged.
        if (!isStarted()) {
            return;
        }
        try {
            // The stop request is a separate natdvsrv run with -t and the port; that run is not
            // waited on.
            String[] command = { getDevelopmentServerExecutable(), "-q", String.format("-t%d", getPortNumber()) };
            String[] envp = Environment.getVariableArray();
            Runtime.getRuntime().exec(command, envp);
            getLogFile(getLogFileName()).write(getStoppedMessage(null));
            // The zero line is written here because setPortNumber(0) does not touch the port log.
            getPortLogFile(getPortLogFileName()).write(NDVPORTPREFIX + String.valueOf(0));
            // Waits up to 5000 ms, polling every 100 ms, and kills the server process if it has
            // not exited by then.
            if (!hasExitValue(getProcess(), DEFAULT_TIMEOUT, DEFAULT_WAITPERIOD, getExitValueCallback())){
            	getProcess().destroy();
            }
            setPortNumber(0);
            setProcess(null);
        } catch (Exception e) {
            getLogFile(getLogFileName()).write(getStopFailedMessage(e.getMessage()));
            throw new NaturalRuntimeException(NaturalRuntimeException.KIND_ERROR, NaturalRuntimeException.ERROR_SERVERFAILEDTOSTOP, e.getMessage());
        }
    }

    /**
     * get the host name
     */
    @Override
    public String getHostName() {
        return HOSTNAME;
    }

    /**
     * get the port number
     */
    @Override
    public int getPortNumber() {
        // With a zero field the port is read back from the port log, so "port number=2700" gives
        // 2700; an empty, malformed or zero line leaves 0.
        if (portNumber == 0) {
            String portLine = getPortLogFile(getPortLogFileName()).read();
            if (!portLine.isEmpty()) {
                int index = portLine.indexOf("=");
                if (index != -1) {
                    String portString = portLine.substring(index+1).trim();
                    try {
                        portNumber = Integer.parseInt(portString);
                    } catch (NumberFormatException nfe) {                       
                    }
                }
            }
        }
        return portNumber;
    }

    /**
     * wait until the server has started
     * @return boolean value - success
     */
    public boolean waitForStarted() {
        return waitForStarted(5000);
    }

    /**
     * wait until the server has started
     * @param timeout
     *            time in milliseconds
     * @return boolean value - success
     */
    public boolean waitForStarted(int timeout) {
        int portNumber = getPortNumber();
        boolean portInUse = false;
        // Polls every 100 ms; a timeout of 5000 gives at most 50 sleeps, and the last sleep is cut
        // to the remaining time when it is under 100.
        while (!(portInUse = Tools.getInstance().isPortInUse(portNumber))
            && (timeout > 0)) {
            try {
                // Interrupts are ignored and the loop keeps polling until the timeout is used up.
                Thread.sleep((timeout>100) ? 100 : timeout);
            } catch (InterruptedException e) {
                // nothing to do
            }
            timeout -= 100;
        }
        // Reflects the last check, which is made after the final sleep.
        return portInUse;
    }

    /**
     * wait until the server has stopped
     * @return true if the port is still in use
     */
    public boolean waitForStopped() {
        return waitForStopped(DEFAULT_TIMEOUT);
    }

    /**
     * wait until the server has stopped
     * @return true if the port is still in use
     */
    public boolean waitForStopped(int timeout) {
        int portNumber = getPortNumber();
        boolean portUnused = false;
        // Same loop with the condition inverted: it returns true if the port is still in use when
        // the timeout runs out.
        while ((portUnused = Tools.getInstance().isPortInUse(portNumber))
            && (timeout > 0)) {
            try {
                Thread.sleep((timeout>100) ? 100 : timeout);
            } catch (InterruptedException e) {
                // nothing to do
            }
            timeout -= 100;
        }
        return portUnused;
    }
}
