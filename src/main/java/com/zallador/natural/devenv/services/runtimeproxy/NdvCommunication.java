/*
 * Bridges a debugging or run client, reached over local object-stream sockets, to an Ndv server
 * session held in an IPalTransactions object, and relays the program's screens to an application
 * server over a separate socket. The client first connects the request, event, file transfer and
 * optional console sockets through waitForConnection. It then sends setup requests, which
 * setupEngine stores until request 20. After that, connect or dasConnect opens the server session,
 * and startApplication or startDebugger runs the program. While debugging, dispatch reads one
 * request at a time and answers on the request stream, while notifications go out on the event
 * stream and usually block in getEvent until the client acknowledges. Screens and file-transfer
 * buffers are handled on a separate NdvIOThread, which hands control back and forth with the
 * dispatching thread through the three flags of SyncIO.
 */
package com.zallador.natural.devenv.services.runtimeproxy;

import com.zallador.naturalone.natural.pal.external.IPalTypeDbgNatStack;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSpy;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStackFrame;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStatus;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSyt;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarContainer;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarDesc;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarValue;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;
import com.zallador.naturalone.natural.pal.external.IPalTypeNatParm;
import com.zallador.naturalone.natural.pal.external.IPalTypeNotify;
import com.zallador.naturalone.natural.pal.external.IPalTypeStream;
import com.zallador.naturalone.natural.pal.external.IPalTypeSysVar;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.external.EStepLibFormat;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsg;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsgRecord;
import com.zallador.naturalone.natural.paltransactions.external.INatParm;
import com.zallador.naturalone.natural.paltransactions.external.IPalClientIdentification;
import com.zallador.naturalone.natural.paltransactions.external.IPalExecutionContext;
import com.zallador.naturalone.natural.paltransactions.external.IPalPreferences;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;
import com.zallador.naturalone.natural.paltransactions.external.IPalSQLIdentification;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.IPalTypeSQLAuthentification;
import com.zallador.naturalone.natural.paltransactions.external.IServerConfiguration;
import com.zallador.naturalone.natural.paltransactions.external.ISuspendResult;
import com.zallador.naturalone.natural.paltransactions.external.PalConnectionAdministration;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.paltransactions.external.PalTransactionsFactory;
import com.zallador.naturalone.natural.paltransactions.internal.PalTransactions;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Kept as one shared instance through getInstance. Session state, the cached suspension state and
 * the screen thread's state all live in its fields, and both the dispatching thread and
 * NdvIOThread read and write them.
 */
public class NdvCommunication {
    /**
     * Local ports the client must connect to in this order in waitForConnection. A consolePort of
     * 0 turns off the console socket and makes every consoleOut call do nothing.
     */
    private int requestPort;
    private int eventPort;
    private int fileTransferPort;
    private int consolePort;
    /**
     * Web I/O version reported by the server. initServer replaces it with a fixed default when the
     * server reports 0. The handshake writes it to the application server and compares the
     * client's version against it.
     */
    private int serverWebIOVersion;
    /**
     * Version sent by the application server in its init package. writeInitResponse compares it
     * with serverWebIOVersion and WEB_IO_VERSION_HANDSHAKE_MIN to choose the status code.
     */
    private int clientWebIOVersion;
    /**
     * Port that NdvIOThread listens on for the application server, and the accept timeout in
     * seconds. A timeout of 0 means the accept waits without limit.
     */
    private int screenPort;
    private int screenPortTimeout;
    private Socket requestSocket;
    private Socket eventSocket;
    private Socket fileTransferSocket;
    private Socket consoleSocket;
    private ObjectInputStream eventReader;
    private ObjectInputStream fileTransferReader;
    private ObjectOutputStream eventWriter;
    private ObjectOutputStream fileTransferWriter;
    private ObjectOutputStream consoleWriter;
    private ObjectInputStream requestReader;
    private ObjectOutputStream requestWriter;
    private IPalTransactions palTransaction;
    private IPalProperties palProperties;
    /**
     * Debugger state cached from the last ISuspendResult by startDebugger and handleResume.
     * passStackFrame and passNatStackEntries serve it to the client without another server call.
     */
    private IPalTypeDbgStatus suspendedStatus;
    private IPalTypeDbgStackFrame[] suspendedStackframes;
    private IPalTypeDbgNatStack[] suspendedNatStackentries;
    private IPalTypeDbgSpy suspendedSpy;
    /**
     * System files found by setFnatFuser (kind 1 and kind 2). addDbIdFnr copies their database id
     * and file number into spies and containers that arrive without them.
     */
    private IPalTypeSystemFile fNat;
    private IPalTypeSystemFile fUser;
    /**
     * Failure recorded by NdvIOThread. handleScreen and handleResume read it after wait1 to decide
     * whether the run is reported or dispatching stops.
     */
    private NdvException screenException;
    private ISuspendResult suspendedResult;
    /**
     * Listener for the application server. It stays non-null from the first I/O connection on,
     * even after accept closes it, so later null checks mean "no I/O connection has been opened
     * yet". Only an accept timeout sets it back to null.
     */
    private ServerSocket serverSocket = null;
    private DataInputStream screenReader;
    private DataOutputStream screenWriter;
    /**
     * Current screen or file-transfer buffer from the server. Null means the program produced no
     * further output, which ends the I/O loops.
     */
    private IPalTypeStream stream;
    /**
     * Number of file-transfer buffers relayed since the last closeFileTransferLoop; that method
     * prints it and resets it to 0.
     */
    private int streamCounter;
    private IPalTypeNotify notify;
    private SyncIO synchronizeIO;
    private boolean screenProcessing;
    private boolean debugMode;
    /**
     * isScreensActice tells handleResume whether NdvIOThread is already running and only needs
     * waking. terminateIO asks that thread to leave its page loop after its next wait2.
     */
    private boolean isScreensActice;
    private boolean terminateIO;
    /**
     * Set by writeInitResponse when the client's Web I/O version is refused. The end of stream
     * that follows is then reported as exception kind 4 instead of a normal end of the
     * application.
     */
    private boolean isClientWebVersionWrong;
    private IPalClientIdentification palClientIdentification;
    /**
     * Library search order and its format sent by the client. They are pushed to the server before
     * each start and handed back to the server by the library search order callbacks.
     */
    private IPalTypeLibId[] stepLibs;
    private EStepLibFormat stepLibFormat;
    private INatParm natParm;
    private IPalTypeSysVar[] systemvariables;
    /**
     * Error raised by terminateIO after the application server sent an empty page. handleScreen
     * reports it when the run itself carried no exception.
     */
    private PalResultException terminateIOException;
    private boolean isPrivateMode;
    /**
     * Lowest Web I/O version for which the init/start handshake applies. Below it, processStreams
     * falls back to the older connection package exchange, and writeInitResponse refuses a client
     * below it with status 2.
     */
    private static final int WEB_IO_VERSION_HANDSHAKE_MIN = 50397441;
    /**
     * extendForHA increments this before each use, so the first high-availability session carries
     * number 0.
     */
    private int ha_seq_number = -1;
    private boolean isScreenPortLoopBack;
    private PalConnectionAdministration palConnectionAdministration;
    private boolean isDAP;
    /**
     * Copy of the parameters of the last connect attempt. It is made before connecting and handed
     * to PalConnectionAdministration when a second library file is used.
     */
    private Map<String, String> lastConnectParms;
    /**
     * Static, and replaced each time addPalTransactionCallbacks runs. connect hands the current
     * provider to PalConnectionAdministration.
     */
    private static IPalPreferences preferenceProvider;
    /**
     * Compared exactly with "YES"; any other value, including this default, leaves attach mode
     * off.
     */
    private String ndvSessionInAttachMode = "NO";
    private String dbgAttachClid;
    private String dbgAttachDasHost;
    private String dbgAttachDasPort;
    /**
     * Inserted as TLS= and Verify= into the DBGAT session parameter. The setters only ever store
     * "ON" or "OFF".
     */
    private String dbgAttachDasTls = "OFF";
    private String dbgAttachDasVerifyTls = "OFF";
    private String ssltruststorePath;
    private String ssltruststorePwd;
    private boolean rejectUntrusted;
    /**
     * Credentials from the client. Whenever both are set, a non-empty token is used instead of the
     * password.
     */
    private char[] ndvToken;
    private String ndvPassword;
    public static final String LOCALADDRESS = "127.0.0.1";
    private boolean isDebugAttachActive;
    /**
     * isRetrieveLastMsg enables the LASTMSG query, and doLastMsg marks that the current run has
     * not reported it yet. isCloseIO records that the application server ended I/O. isUseExisting
     * keeps the server session open across runs. doTheTerminate tells startApplication's finally
     * block to send event 2, because no screen did.
     */
    private boolean isRetrieveLastMsg;
    private boolean isCloseIO;
    private boolean isUseExisting;
    private boolean doTheTerminate;
    private boolean doLastMsg;
    /**
     * Type codes written before each value in the handshake packets. A string is written as
     * TYPE_UTF8, a short length and the bytes; 16-bit and 32-bit integers follow their own code.
     */
    private static final short TYPE_UTF8 = 1;
    private static final short TYPE_INT16 = 5;
    private static final short TYPE_INT32 = 6;
    private static final String SYSLIBRARY = "SYS";
    private static final String SYSTEMLIBRARY = "SYSTEM";
    private static NdvCommunication ndvCommunication = null;
    /**
     * Limits checked by isFileTransferUnixBuffer. The header needs at least
     * UNIXFT_BUFFERHEADERLENGTH bytes, and the work file number must lie between the minimum and
     * maximum work file numbers inclusive.
     */
    public static final int UNIXFT_BUFFERMAXLENGTH = 4098;
    public static final int UNIXFT_BUFFERHEADERLENGTH = 20;
    public static final int UNIXFT_MINWORKFILENUMBER = 1;
    public static final int UNIXFT_MAXWORKFILENUMBER = 32;
    public static final int UNIXFT_MINPROTOCOLVERSION = 1;
    public static final int UNIXFT_MAXPROTOCOLVERSION = 4;
    // start sequence of a mainframe file transfer screen, compared from index 2 on
    private final byte[] initFTMainframe = {-11, -61, 17, 64, 64, 60, 64, 64, 0, 17, 64, 64, 29, -16, -43, -93, -61,
            -13};
    /**
     * Connection data saved by connect for haConnectToContinueIO, which rebuilds the server
     * session from it. Host and port switch to the alternative pair when a reconnect is refused.
     */
    private String hostForIOReconnect;
    private int portForIOReconnect;
    private String uidForIOReconnect;
    private String parmForIOReconnect;
    private String libraryForIOReconnect;
    private String ndvObjectForReconnect;
    private String hostAlternative;
    private int portAlternative;
    /**
     * Stays true once session parameters containing APXSESSIONID are seen. From then on, pages go
     * through haExchangeScreen, and an empty page does not call terminateIO.
     */
    private boolean isHa;
    /**
     * Start of the interval shown in the high-availability console messages, measured in
     * System.nanoTime units.
     */
    private long start_time;
    private boolean useSSL;
    private boolean noauthent;

    /**
     * Immutable value built by setClientIdentification from the client's three integers and passed
     * to every PalTransactionsFactory.newInstance call. If the client never sent it, null is
     * passed.
     */
    private static class ClientIdentification implements IPalClientIdentification {
        private int ndvClientId;
        private int ndvClientVersion;
        private int webIOVersion;

        ClientIdentification(int ndvClientId, int ndvClientVersion, int webIOVersion) {
            this.ndvClientId = ndvClientId;
            this.ndvClientVersion = ndvClientVersion;
            this.webIOVersion = webIOVersion;
        }

        @Override
        public int getNdvClientId() {
            return this.ndvClientId;
        }

        @Override
        public int getNdvClientVersion() {
            return this.ndvClientVersion;
        }

        @Override
        public int getWebIOVersion() {
            return this.webIOVersion;
        }
    }

    // hand-over flags between the dispatcher thread and the Natural I/O thread
    private static class SyncIO {
        /**
         * Each flag is set by its wakeup and cleared by its wait, so a wakeup that comes before
         * the wait is kept, but two wakeups before one wait count as one. Flag 1 returns control
         * from NdvIOThread to the dispatching thread. Flag 2 resumes NdvIOThread. Flag 3 tells
         * processStreams that the thread has opened its listener or needs none.
         */
        private boolean screensync1 = false;
        private boolean screensync2 = false;
        private boolean screensync3 = false;

        private SyncIO() {
        }

        /**
         * Loops on the flag because wait can return after a notifyAll meant for another flag, or
         * spuriously. An interrupt does not end the wait; the loop simply checks again.
         */
        private synchronized void wait3() {
            while(!this.screensync3) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                }
            }

            this.screensync3 = false;
        }

        private synchronized void wait2() {
            while(!this.screensync2) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                }
            }

            this.screensync2 = false;
        }

        private synchronized void wait1() {
            while(!this.screensync1) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                }
            }

            this.screensync1 = false;
        }

        private synchronized void wakeup1() {
            this.screensync1 = true;
            this.notifyAll();
        }

        private synchronized void wakeup2() {
            this.screensync2 = true;
            this.notifyAll();
        }

        private synchronized void wakeup3() {
            this.screensync3 = true;
            this.notifyAll();
        }
    }

    /**
     * Creates the shared instance on the first call only. Later calls return that instance, and
     * their arguments have no effect.
     */
    public static NdvCommunication getInstance(int requestPort, int eventPort, int fileTransferPort, int consolePort, boolean isRetrieveLastMsg, boolean isDAP) {
        if (ndvCommunication == null) {
            ndvCommunication = new NdvCommunication(requestPort, eventPort, fileTransferPort, consolePort, isRetrieveLastMsg, isDAP);
        }

        return ndvCommunication;
    }

    /**
     * Returns the shared instance, creating it with default field values when none exists, so all
     * ports are 0 and console output stays off.
     */
    public static NdvCommunication getInstance() {
        if (ndvCommunication == null) {
            ndvCommunication = new NdvCommunication();
        }

        return ndvCommunication;
    }

    NdvCommunication(int requestPort, int eventPort, int fileTransferPort, int consolePort, boolean retrieveLastMsg, boolean inIsDap) {
        this();
        this.requestPort = requestPort;
        this.eventPort = eventPort;
        this.fileTransferPort = fileTransferPort;
        this.consolePort = consolePort;
        this.isRetrieveLastMsg = retrieveLastMsg;
        this.isDAP = inIsDap;
    }

    private NdvCommunication() {
        this.terminateIO = false;
        this.isClientWebVersionWrong = false;
        this.isPrivateMode = false;
        this.isScreenPortLoopBack = false;
        this.isCloseIO = false;
        this.isUseExisting = false;
        this.doTheTerminate = false;
        this.doLastMsg = false;
        this.streamCounter = 0;
        this.synchronizeIO = new SyncIO();
    }

    /**
     * Must be set before the first screen, because NdvIOThread reads both values when it opens the
     * listener.
     */
    void setScreenPort(int screenPort, int screenPortTimeout) {
        this.screenPort = screenPort;
        this.screenPortTimeout = screenPortTimeout;
    }

    /**
     * Accepts one client on each loopback port in turn and closes each listener after its accept,
     * so the client must connect to the request, event, file transfer and console ports in that
     * order. The ObjectInputStream constructor blocks until it reads the peer's stream header. On
     * the request socket the client must therefore write its header first, while on the event and
     * file transfer sockets this side writes first. An IOException is printed and leaves the later
     * sockets unset.
     */
    void waitForConnection() {
        try {
            try (ServerSocket locServerSocket = new ServerSocket(this.requestPort, 5, InetAddress.getByName("127.0.0.1"))) {
                this.requestSocket = locServerSocket.accept();
                this.requestReader = new ObjectInputStream(this.requestSocket.getInputStream());
                this.requestWriter = new ObjectOutputStream(this.requestSocket.getOutputStream());
            }

            try (ServerSocket eventServer = new ServerSocket(this.eventPort, 5, InetAddress.getByName("127.0.0.1"))) {
                this.eventSocket = eventServer.accept();
                this.eventWriter = new ObjectOutputStream(this.eventSocket.getOutputStream());
                this.eventReader = new ObjectInputStream(this.eventSocket.getInputStream());
            }

            try (ServerSocket fileTransferServer = new ServerSocket(this.fileTransferPort, 5, InetAddress.getByName("127.0.0.1"))) {
                this.fileTransferSocket = fileTransferServer.accept();
                this.fileTransferWriter = new ObjectOutputStream(this.fileTransferSocket.getOutputStream());
                this.fileTransferReader = new ObjectInputStream(this.fileTransferSocket.getInputStream());
            }

            // The console socket is only written to, so no input stream is created for it.
            if (this.consolePort != 0) {
                try (ServerSocket consoleServer = new ServerSocket(this.consolePort, 5, InetAddress.getByName("127.0.0.1"))) {
                    this.consoleSocket = consoleServer.accept();
                    this.consoleWriter = new ObjectOutputStream(this.consoleSocket.getOutputStream());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers the callbacks the server uses to ask the client for data during a transaction
     * call. Each callback sends an event and then blocks reading exactly one answer object from
     * the event stream. Must run on every new IPalTransactions; connect and haConnectToContinueIO
     * both call it.
     */
    void addPalTransactionCallbacks() {
        this.palTransaction.setPalSQLIdentification(new IPalSQLIdentification() {
            public IPalTypeSQLAuthentification handleLogin(IPalTypeSQLAuthentification authentification) {
                NdvCommunication.this.sendEvent(new NatDebugEvent(19), authentification);
                return NdvCommunication.this.getSqlAuthetification();
            }
        });
        this.palTransaction.setApplicationExecutionContext(new IPalExecutionContext() {
            public IPalTypeLibId[] getLibrarySearchOrder(String library) {
                NdvCommunication.this.sendEvent(new NatDebugEvent(20), library);
                return NdvCommunication.this.getStepLibs();
            }

            public EStepLibFormat getLibrarySearchOrderFormat(String library) {
                NdvCommunication.this.sendEvent(new NatDebugEvent(27), library);
                return NdvCommunication.this.getStepLibFormat();
            }
        });
        // The trust store settings come from the last connect call. Authentication is required
        // unless that call asked for no authentication.
        this.palTransaction.setPalPreferences(preferenceProvider = new IPalPreferences() {
            @Override
            public String getTrustStore() {
                return NdvCommunication.this.ssltruststorePath;
            }

            @Override
            public String getTrustStorePwd() {
                return NdvCommunication.this.ssltruststorePwd;
            }

            @Override
            public boolean isAuthenticationRequired() {
                return NdvCommunication.this.rejectUntrusted;
            }

            public int getTimeOut() {
                return 0;
            }

            @Override
            public boolean replaceLineNoRefsWithLabels() {
                return false;
            }

            @Override
            public boolean createLabelsInNewLine() {
                return false;
            }

            @Override
            public String getLabelFormat() {
                return null;
            }

            @Override
            public boolean checkTimeStamp() {
                return false;
            }
        });
    }

    /**
     * Opens a debug attach session in three steps, in this order: connect to the DAS, bind to the
     * session of the given library, object and client id, then sign in. String.valueOf turns a
     * null trust store path or password into the text "null", so the Hashtable never receives a
     * null value. On a PalResultException the transaction is closed before the error is rethrown.
     */
    boolean dasConnect(String host, int port, boolean useTLS, String library, String object, String clientId, String truststorePath, String truststorePwd, boolean sslNoAuthentication) throws PalResultException, IOException {
        this.dbgAttachClid = clientId;
        this.palTransaction = PalTransactionsFactory.newInstance(this.palClientIdentification, null);
        Hashtable<String, String> connectParms = new Hashtable<>();
        connectParms.put("host", host);
        connectParms.put("port", Integer.toString(port));
        connectParms.put("ssl/tls", String.valueOf(useTLS));
        connectParms.put("ssl truststore path", String.valueOf(truststorePath));
        connectParms.put("ssl truststore password", String.valueOf(truststorePwd));
        connectParms.put("ssl no authentication", String.valueOf(sslNoAuthentication));

        try {
            this.palTransaction.dasConnect(connectParms, 3);
            this.palTransaction.dasBindToAttachSession(library, object, clientId);
            this.palTransaction.dasSignIn();
            return true;
        } catch (PalResultException e) {
            this.closePalTransaction();
            throw e;
        }
    }

    /**
     * Opens the server session, logs on to ndvLibrary and configures the server. It first saves
     * the trust store settings, host, port, user, parameters and SSL flags for the callbacks and
     * for a later high-availability reconnect. It returns true when connect succeeded or raised
     * only a warning. Any other PalResultException is sent to the client as event 7, the
     * acknowledgement is awaited, and false is returned without a logon. Socket and argument
     * errors become NdvException with a readable message.
     */
    boolean connect(String host, int port, String userId, String parameter, boolean isRichGui, String ndvLibrary, String ndvLibraryFuser, boolean isOneForFree, boolean inUseSSL, boolean inNoauthent, String inSsltruststorePath, String inSsltruststorePwd, boolean useToken, String passwordKey) throws PalResultException, IOException, NdvException {
        boolean isSuccess = false;
        String ndvParmsExt = parameter;
        this.ssltruststorePath = inSsltruststorePath;
        this.ssltruststorePwd = inSsltruststorePwd;
        this.rejectUntrusted = !inNoauthent;
        this.hostForIOReconnect = host;
        this.portForIOReconnect = port;
        this.uidForIOReconnect = userId;
        this.parmForIOReconnect = parameter;
        this.libraryForIOReconnect = ndvLibrary;
        this.useSSL = inUseSSL;
        this.noauthent = inNoauthent;
        this.palTransaction = PalTransactionsFactory.newInstance(this.palClientIdentification, null);
        this.addPalTransactionCallbacks();
        StringBuilder allParms = new StringBuilder();
        // In high-availability mode each new session gets the next sequence number appended to the
        // session parameters.
        if (this.isHA(parameter)) {
            ndvParmsExt = this.extendForHA(parameter);
        }

        allParms.append(ndvParmsExt);
        // In attach mode a DBGAT clause is appended from the values sent during setupEngine, for
        // example DBGAT=(ACTIVE=ON,HOST='h',PORT=1234,CLID='c',TLS=OFF,Verify=OFF).
        if (this.isNdvSessionInAttachMode()) {
            allParms.append(" ");
            allParms.append("DBGAT=(ACTIVE=ON,");
            allParms.append("HOST=");
            allParms.append("'");
            allParms.append(this.dbgAttachDasHost);
            allParms.append("'");
            allParms.append(",PORT=");
            allParms.append(this.dbgAttachDasPort);
            allParms.append(",CLID=");
            allParms.append("'");
            allParms.append(this.dbgAttachClid);
            allParms.append("'");
            allParms.append(",TLS=");
            allParms.append(this.dbgAttachDasTls);
            allParms.append(",Verify=");
            allParms.append(this.dbgAttachDasVerifyTls);
            allParms.append(")");
        }

        this.consoleOut(25, "session parameters: " + allParms);
        Map<String, String> connectParms = new HashMap<>();
        connectParms.put("host", host);
        connectParms.put("port", ((Integer)port).toString());
        connectParms.put("user id", userId);
        connectParms.put("session parameters", allParms.toString());
        connectParms.put("rich gui", ((Boolean)isRichGui).toString());
        connectParms.put("nfn private mode", ((Boolean)this.isPrivateMode).toString());
        connectParms.put("one is for free", ((Boolean)isOneForFree).toString());
        connectParms.put("ssl/tls", ((Boolean)this.useSSL).toString());
        connectParms.put("ssl no authentication", ((Boolean)this.noauthent).toString());
        connectParms.put("use token", ((Boolean)useToken).toString());
        // The password is set only when no non-empty token exists.
        if (this.ndvToken != null && this.ndvToken.length > 0) {
            this.palTransaction.setNdvToken(this.ndvToken);
        } else if (this.ndvPassword != null) {
            this.palTransaction.setNdvPassword(this.ndvPassword);
        }

        try {
            // Saved before connecting, so the copy exists even when connect throws.
            this.lastConnectParms = new HashMap<>(connectParms);
            this.palTransaction.connect(connectParms);
            isSuccess = true;
        } catch (ConnectException e) {
            throw new NdvException("connection to host " + host + ", port " + port + " failed", e);
        } catch (UnknownHostException e) {
            throw new NdvException("unknown host " + host, e);
        } catch (IOException e) {
            throw new NdvException("connection broken", e);
        } catch (IllegalArgumentException e) {
            throw new NdvException("invalid port " + port, e);
        } catch (IllegalStateException e) {
            throw new NdvException("connect already called successfully", e);
        } catch (NullPointerException e) {
            throw new NdvException("host, port or uid not available (null)", e);
        } catch (PalResultException e) {
            this.sendEvent(new NatDebugEvent(7), e);
            // A warning still counts as success, so the logon and server setup in the finally
            // block run as usual.
            if (e.getErrorKind() == PalResultException.WARNING) {
                isSuccess = true;
            } else {
                // The acknowledgement is read so the event stream stays in step. The method then
                // returns false.
                NatDebugEvent finalEvent = this.getEvent();
                if (finalEvent.getEvent() == 8) {
                    ;
                }
            }
        } finally {
            // Runs after a normal connect and after a warning. With a second library,
            // ndvLibraryFuser, the logon uses a connection from PalConnectionAdministration. That
            // object is created once and reused while it is not empty, and it gets the credentials
            // in the same token-before-password order.
            try {
                if (isSuccess) {
                    try {
                        this.consoleOut(25, "Logon to Library " + ndvLibrary);
                        if (ndvLibraryFuser != null && !ndvLibraryFuser.isEmpty()) {
                            if (this.palConnectionAdministration == null || this.palConnectionAdministration.isEmpty()) {
                                this.palConnectionAdministration = new PalConnectionAdministration(this.palTransaction, this.lastConnectParms, preferenceProvider, this.palTransaction.getSystemFiles());
                            }

                            if (this.ndvToken != null && this.ndvToken.length > 0) {
                                this.palConnectionAdministration.setNdvToken(this.ndvToken);
                            } else if (this.ndvPassword != null) {
                                this.palConnectionAdministration.setNdvPassword(this.ndvPassword);
                            }

                            this.palTransaction = this.palConnectionAdministration.getConnection(ndvLibraryFuser);
                        }

                        this.palTransaction.logon(ndvLibrary, false);
                    } catch (PalResultException e) {
                        this.consoleOut(25, e.getMessage());
                        throw e;
                    }

                    // An NdvException from initServer closes the session before it propagates. A
                    // PalResultException from logon is printed to the console and rethrown.
                    this.initServer();
                }
            } catch (NdvException e) {
                this.closePalTransaction();
                throw e;
            }

        }

        return isSuccess;
    }

    void setPalTransaction(IPalTransactions palTransactions) {
        this.palTransaction = palTransactions;
    }

    /**
     * Sends the Natural parameters and system variables unless an existing connection is reused,
     * then checks that the server supports Web I/O. Without Web I/O it throws an NdvException with
     * empty text, of kind 2 for ndvType 1 and kind 3 otherwise. A reported version of 0 is
     * replaced by a fixed default, so the handshake always has a version to write and compare.
     */
    void initServer() throws PalResultException, IOException, NdvException {
        if (!this.useExistingConnection()) {
            this.configureNdvServer();
        }

        IPalProperties properties = this.palTransaction.getPalProperties();
        if (!properties.isWebIOServer()) {
            this.consoleOut(25, "disconnect from server");
            NdvException locScreenException = new NdvException("", null);
            if (properties.getNdvType() == 1) {
                locScreenException.setExceptionKind(2);
            } else {
                locScreenException.setExceptionKind(3);
            }

            throw locScreenException;
        } else {
            this.serverWebIOVersion = properties.getWebioVersion();
            this.consoleOut(25, "Ndv server Web I/O version " + String.format("%x", this.serverWebIOVersion));
            if (this.serverWebIOVersion == 0) {
                this.serverWebIOVersion = 67240193;
                this.consoleOut(25, "use Client Web I/O version " + String.format("%x", this.serverWebIOVersion));
            }

        }
    }

    /**
     * Makes a round trip through the client. The server's parameters go out as event 21, the
     * client sends back possibly changed parameters on the event stream, and those are written to
     * the server. System variables follow the same pattern with event 26, and private mode then
     * goes out with the server configuration. A PalResultException is reported as event 7 and
     * logged, does not stop the connect, and no acknowledgement is read for it.
     */
    private void configureNdvServer() throws PalResultException, IOException {
        try {
            this.natParm = this.palTransaction.getNaturalParameters();
            this.sendEvent(new NatDebugEvent(21), this.natParm);
            this.natParm = this.getNatParm();
            this.consoleArrayOut(25, this.natParm.get(this.palTransaction.getPalProperties().getNdvType()));
            this.palTransaction.setNaturalParameters(this.natParm);
            this.systemvariables = this.palTransaction.getSystemVariables();
            this.sendEvent(new NatDebugEvent(26), this.systemvariables);
            this.systemvariables = this.getSystemVariables();
            this.palTransaction.setSystemVariables(this.systemvariables);
            this.consoleArrayOut(25, this.systemvariables);
            IServerConfiguration serverConfiguration = this.palTransaction.getServerConfiguration(false);
            serverConfiguration.setPrivateMode(this.isPrivateMode);
            serverConfiguration.sendToServer();
        } catch (PalResultException e) {
            this.sendEvent(new NatDebugEvent(7), e);
            this.consoleOut(25, "Ndv server configuration: " + e.getMessage());
        }

    }

    /**
     * Starts the program under the debugger and caches the first suspension. With debug attach
     * active, the DAS session opened by dasConnect is used. Otherwise the system files are loaded
     * for addDbIdFnr and the step libraries are pushed before debugStart. If the start produced a
     * screen, handleScreen runs the I/O thread and reports event 18. The AIV and context change
     * events are sent only when handleScreen returned false.
     */
    boolean startDebugger(String ndvLibrary, String ndvObject, String inputParms, boolean inIsDebugAttachActive) throws PalResultException, NdvException {
        boolean mainframeErrorScreen = false;
        this.doLastMsg = true;
        this.setDebugAttachActive(inIsDebugAttachActive);

        try {
            if (this.isDebugAttachActive()) {
                this.suspendedResult = this.palTransaction.dasDebugStart();
                this.consoleOut(25, "Debug " + ndvLibrary + " " + ndvObject + " " + inputParms);
            } else {
                this.setFnatFuser();
                if (this.stepLibs != null) {
                    try {
                        this.consoleArrayOut(25, this.stepLibs);
                        this.palTransaction.setStepLibs(this.stepLibs, this.stepLibFormat);
                    } catch (PalResultException e) {
                        this.consoleOut(25, e.getMessage());
                        throw e;
                    }
                }

                this.suspendedResult = this.palTransaction.debugStart(ndvLibrary, ndvObject, inputParms);
                this.consoleOut(25, "Debug " + ndvLibrary + " " + ndvObject + " " + inputParms);
            }

            this.suspendedSpy = this.suspendedResult.getSpy();
            // The cast through Object only changes the static type of the returned arrays.
            this.suspendedStackframes = (IPalTypeDbgStackFrame[]) (Object) this.suspendedResult.getStackFrames();
            this.suspendedNatStackentries = (IPalTypeDbgNatStack[]) (Object) this.suspendedResult.getNatStackEntries();
            this.suspendedStatus = this.suspendedResult.getStatus();
            this.stream = this.suspendedResult.getScreen();
            mainframeErrorScreen = this.handleScreen(this.stream, 18);
            if (!mainframeErrorScreen) {
                if (this.suspendedStatus != null && this.suspendedStatus.isAivModified()) {
                    this.sendEvent(new NatDebugEvent(14));
                }

                if (this.suspendedStatus != null && this.suspendedStatus.isCtxModified()) {
                    this.sendEvent(new NatDebugEvent(13));
                }
            }

            return mainframeErrorScreen;
        } catch (IOException e) {
            throw new NdvException("Ndv connection broken", e);
        }
    }

    /**
     * Runs a program without the debugger and always finishes the same way: it closes the
     * file-transfer loop, retrieves LASTMSG if still due, sends event 2 when no screen did, and
     * closes the session unless it is shared. A PalResultException from the start is logged and
     * rethrown after this cleanup. An IOException is stored as the screen exception instead.
     * Failures during cleanup are ignored.
     */
    void startApplication(String ndvLibrary, String ndvObject, String ndvPgmParameter, int subType) throws PalResultException {
        this.doTheTerminate = false;
        this.doLastMsg = true;
        int inSubType = subType;

        try {
            if (this.stepLibs != null) {
                try {
                    this.consoleArrayOut(25, this.stepLibs);
                    this.palTransaction.setStepLibs(this.stepLibs, this.stepLibFormat);
                } catch (PalResultException e) {
                    this.consoleOut(25, e.getMessage());
                    throw e;
                }
            }

            // There are three ways to start. On a reused connection, the object runs as a command
            // with subtype 6 unless ndvType is 1. Without program parameters, it is executed and
            // remembered for a high-availability reconnect. With parameters, for example object
            // OBJ and parameters "P1 P2", the command "OBJ P1 P2" is sent with subtype 0.
            if (this.useExistingConnection()) {
                if (this.palTransaction.getPalProperties().getNdvType() != 1) {
                    inSubType = 6;
                }

                this.suspendedResult = this.palTransaction.command(ndvObject, inSubType);
                this.consoleOut(25, "execute program) " + ndvObject);
            } else if (ndvPgmParameter.isEmpty()) {
                this.ndvObjectForReconnect = ndvObject;
                this.suspendedResult = this.palTransaction.execute(ndvObject);
                this.consoleOut(25, "execute command " + ndvObject);
            } else {
                inSubType = 0;
                String stack = ndvObject + " " + ndvPgmParameter;
                this.suspendedResult = this.palTransaction.command(stack, inSubType);
                this.consoleOut(25, "execute command " + stack);
            }

            // An error reported inside the result is thrown like one raised by the call, so it
            // passes through the same cleanup.
            PalResultException resultException = this.suspendedResult.getException();
            if (resultException != null) {
                this.consoleOut(25, "throws PalResultException");
                throw resultException;
            }

            this.consoleOut(25, "executing command/program");
            this.sendEvent(new NatDebugEvent(1));
            this.stream = this.suspendedResult.getScreen();
            // With no screen, nothing else reports the end of the run, so the finally block sends
            // event 2 and waits for the acknowledgement.
            if (this.stream != null) {
                this.handleScreen(this.stream, 2);
            } else {
                this.doTheTerminate = true;
            }
        } catch (IOException e) {
            this.setScreenException(new NdvException("Ndv connection broken", e));
        } catch (PalResultException e) {
            this.consoleOut(23, e.getMessage());
            throw e;
        } finally {
            try {
                this.closeFileTransferLoop();
                if (this.isRetrieveLastMsg && this.doLastMsg) {
                    this.performLastMsg();
                }

                if (this.doTheTerminate) {
                    this.sendEvent(new NatDebugEvent(2));
                    NatDebugEvent finalEvent = this.getEvent();
                    if (finalEvent.getEvent() == 8) {
                        ;
                    }
                }

                if (!this.useExistingConnection()) {
                    this.consoleOut(25, "disconnect from server");
                    this.closePalTransaction();
                }
            } catch (PalResultException e) {
                ;
            } catch (IOException e) {
                ;
            }
        }

    }

    /**
     * Writes a one-byte array to the file-transfer peer as the end-of-transfer signal and resets
     * the buffer count. It runs at every end of a run, exit or termination. A write failure is
     * printed and otherwise ignored.
     */
    private void closeFileTransferLoop() {
        try {
            byte[] fileTransferScreen = new byte[1];
            if (this.streamCounter != 0) {
                this.consoleOut(25, "terminate File Transfer (" + this.streamCounter + " screens exchanged)");
            }

            this.streamCounter = 0;
            this.fileTransferWriter.writeObject(fileTransferScreen);
            this.fileTransferWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the server's LASTMSG records, logs each one, sends the list to the client as event
     * 30 and waits for the acknowledgement.
     */
    private void performLastMsg() {
        this.consoleOut(25, "retrieve LASTMSG...");
        ILastMsg lastMsg = this.palTransaction.getLastMsg(null);

        for (ILastMsgRecord record : lastMsg.getErros()) {
            this.consoleOut(25, record.toString());
        }

        this.sendEvent(new NatDebugEvent(30), lastMsg.getErros());
        NatDebugEvent finalEvent = this.getEvent();
        if (finalEvent.getEvent() == 8) {
            ;
        }

        this.consoleOut(25, "...finished");
    }

    /**
     * Starts NdvIOThread for a non-null screen and blocks until the thread hands control back
     * through flag 1. Unless the thread ended with an accept timeout (exception kind 1), it
     * reports LASTMSG if enabled. It then sends the run's own exception, or the terminateIO error,
     * as event 7, or otherwise the given event. It waits for the acknowledgement and returns true.
     * It returns false for a null screen or a timeout.
     */
    private boolean handleScreen(IPalTypeStream inScreen, int event) {
        boolean hasScreen = false;
        if (inScreen != null) {
            this.processStreams();
            this.synchronizeIO.wait1();
            if (this.getScreenException() == null || this.getScreenException().getExceptionKind() != 1) {
                PalResultException resultException = this.suspendedResult.getException();
                if (resultException == null) {
                    resultException = this.terminateIOException;
                }

                if (this.isRetrieveLastMsg) {
                    this.performLastMsg();
                    // Cleared so that startApplication's finally block does not retrieve LASTMSG a
                    // second time.
                    this.doLastMsg = false;
                }

                if (resultException != null) {
                    this.consoleOut(25, "send event RESULTEXCEPTION");
                    this.sendEvent(new NatDebugEvent(7), resultException);
                } else {
                    this.consoleOut(25, "send event TERMINATED");
                    this.sendEvent(new NatDebugEvent(event));
                }

                NatDebugEvent finalEvent = this.getEvent();
                if (finalEvent.getEvent() == 8) {
                    ;
                }

                hasScreen = true;
            }
        }

        return hasScreen;
    }

    private boolean isFileTransferUnixBuffer() {
        if (this.stream == null) {
            return false;
        } else {
            return this.isFileTransferUnixBuffer(this.stream.getStreamRecord());
        }
    }

    /**
     * Recognises a UNIX file-transfer buffer by its 20-character header. Characters 0-3 must
     * contain UXFT. Characters 12-19 must match two digits, four letter classes and two digits.
     * The first two digits are the work file number (1 to 32) and the last two the protocol
     * version (0 to UNIXFT_MAXPROTOCOLVERSION). For example, a header part "05DSCP02" is accepted
     * as work file 5, protocol 2, while "33DSCP02" fails the work file range. A mainframe transfer
     * screen is never taken as a UNIX buffer.
     */
    protected boolean isFileTransferUnixBuffer(byte[] streamBuffer) {
        if (this.isFileTransferMFScreen(streamBuffer)) {
            return false;
        } else if (streamBuffer == null) {
            return false;
        } else {
            int bufferLength = streamBuffer.length;
            if (bufferLength < UNIXFT_BUFFERHEADERLENGTH) {
                return false;
            } else {
                String record = new String(streamBuffer, StandardCharsets.UTF_8);
                String sessionID = record.substring(0, 4);
                String recordHeader = record.substring(12, 20);
                String workfileNumberString = recordHeader.substring(0, 2);
                String protocolVersionString = recordHeader.substring(6, 8);
                int workfileNumber = 0;
                int protocolVersion = 0;

                // Digit positions that do not parse reject the buffer before the patterns are
                // tried.
                try {
                    workfileNumber = Integer.parseInt(workfileNumberString);
                    protocolVersion = Integer.parseInt(protocolVersionString);
                } catch (NumberFormatException e) {
                    return false;
                }

                Pattern sessionIDPattern = Pattern.compile("(UXFT)");
                Matcher sessionIDMatcher = sessionIDPattern.matcher(sessionID);
                boolean sessionIDFound = sessionIDMatcher.find();
                if (!sessionIDFound) {
                    return false;
                } else {
                    Pattern pattern = Pattern.compile("\\d{2}(D|R|V|C)(S|H|B)(C|S|O|0)(P|I|O|0)\\d{2}");
                    Matcher matcher = pattern.matcher(recordHeader);
                    boolean found = matcher.find();
                    if (!found) {
                        return false;
                    } else if (workfileNumber >= UNIXFT_MINWORKFILENUMBER && workfileNumber <= UNIXFT_MAXWORKFILENUMBER) {
                        if (protocolVersion >= 0 && protocolVersion <= UNIXFT_MAXPROTOCOLVERSION) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
        }
    }

    private boolean isFileTransferMFScreen() {
        if (this.stream == null) {
            return false;
        } else {
            return this.isFileTransferMFScreen(this.stream.getStreamRecord());
        }
    }

    /**
     * A mainframe transfer screen needs at least 18 bytes, with bytes 2 to 17 equal to the same
     * positions of initFTMainframe. Bytes 0 and 1 are not compared.
     */
    protected boolean isFileTransferMFScreen(byte[] screenBuffer) {
        if (screenBuffer == null) {
            return false;
        } else {
            if (screenBuffer.length >= 18) {
                for(int i = 2; i < 18; ++i) {
                    if (screenBuffer[i] != this.initFTMainframe[i]) {
                        return false;
                    }
                }

                return true;
            } else {
                return false;
            }
        }
    }

    private boolean isFileTransfer() {
        boolean isUnixFt = this.isFileTransferUnixBuffer();
        if (this.isFileTransferMFScreen() || isUnixFt) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any non-null buffer that is not a file transfer counts as a screen for the application
     * server.
     */
    private boolean isIOScreen() {
        if (this.stream != null && !this.isFileTransfer()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Relays file-transfer buffers until the server stops sending them. Each buffer goes to the
     * file-transfer peer, the peer's reply is sent to the server as a screen, and the server's
     * answer becomes the next buffer. Every step blocks on the peer's reply. An answer that is not
     * a transfer stays in stream for the screen loop.
     */
    private void processFileTransfer() throws IOException, ClassNotFoundException {
        byte[] fileTransferStream = this.stream.getStreamRecord();

        while(fileTransferStream != null) {
            byte[] replyFileTransferStream = null;
            ++this.streamCounter;
            this.consoleOut(25, "send data to File Transfer (" + fileTransferStream.length + " bytes)");
            this.fileTransferWriter.writeObject(fileTransferStream);
            this.fileTransferWriter.flush();
            replyFileTransferStream = (byte[])this.fileTransferReader.readObject();
            this.consoleOut(25, "receive data from File Transfer (" + replyFileTransferStream.length + " bytes) ...");
            this.suspendedResult = this.palTransaction.sendScreen(replyFileTransferStream);
            this.stream = this.suspendedResult.getScreen();
            if (this.isFileTransfer()) {
                fileTransferStream = this.stream.getStreamRecord();
            } else {
                fileTransferStream = null;
            }
        }

    }

    /**
     * Starts NdvIOThread, which serves file transfers and relays screens between the server and
     * the application server. It then waits on flag 3 until the thread has opened its listener or
     * found that none is needed. START_IO (event 15) is sent only if a listener exists. The caller
     * afterwards waits on flag 1 for the thread to hand control back.
     */
    private void processStreams() {
        this.setScreenProcessing(true);
        (new Thread("NdvIOThread") {
            @Override
            public void run() {
                NdvException locScreenException = null;
                Socket screenSocket = null;
                boolean hasMore = true;
                boolean terminateBrowser = true;
                boolean doWakeUp1 = false;

                try {
                    // The outer loop runs while the current buffer is a transfer or a screen.
                    // After each inner page loop it checks the buffer again, so a transfer
                    // arriving in the middle of the dialogue is served before screens resume.
                    while(NdvCommunication.this.isFileTransfer() || NdvCommunication.this.isIOScreen()) {
                        while(NdvCommunication.this.isFileTransfer()) {
                            NdvCommunication.this.processFileTransfer();
                        }

                        // Outside debug mode, output that ended after file transfer needs no
                        // application server. The thread raises flag 3 only if no listener was
                        // opened, and the finally block raises flag 1 for the waiting caller.
                        if (!NdvCommunication.this.isDebugMode() && !NdvCommunication.this.isIOScreen()) {
                            if (NdvCommunication.this.serverSocket == null) {
                                NdvCommunication.this.synchronizeIO.wakeup3();
                            }

                            doWakeUp1 = true;
                            return;
                        }

                        // The listener is opened once per session and binds only to the local
                        // address when loopback is set. Flag 3 is raised before accept, so
                        // processStreams can send START_IO while this thread waits. The listener
                        // is closed after its single accept.
                        if (NdvCommunication.this.serverSocket == null) {
                            NdvCommunication.this.serverSocket = NdvCommunication.this.isScreenPortLoopBack ? new ServerSocket(NdvCommunication.this.screenPort, 5, InetAddress.getByName("127.0.0.1")) : new ServerSocket(NdvCommunication.this.screenPort, 5);
                            if (NdvCommunication.this.screenPortTimeout != 0) {
                                NdvCommunication.this.serverSocket.setSoTimeout(NdvCommunication.this.screenPortTimeout * 1000);
                                NdvCommunication.this.consoleOut(25, "Natural I/O timeout: " + NdvCommunication.this.screenPortTimeout + "sec");
                            }

                            NdvCommunication.this.consoleOut(25, "Natural I/O port: " + NdvCommunication.this.screenPort);
                            NdvCommunication.this.synchronizeIO.wakeup3();
                            screenSocket = NdvCommunication.this.serverSocket.accept();
                            NdvCommunication.this.consoleOut(25, "open Natural I/O socket " + screenSocket);
                            NdvCommunication.this.serverSocket.close();
                            InputStream is = screenSocket.getInputStream();
                            OutputStream os = screenSocket.getOutputStream();
                            NdvCommunication.this.screenReader = new DataInputStream(is);
                            NdvCommunication.this.screenWriter = new DataOutputStream(os);
                            // The init/start handshake is tried first. If the first packet is not
                            // an init packet and the server's version is below
                            // WEB_IO_VERSION_HANDSHAKE_MIN, the older connection exchange
                            // continues on the same stream.
                            boolean isHandShake = this.initalizeConnectionV4();
                            if (!isHandShake && NdvCommunication.this.serverWebIOVersion < WEB_IO_VERSION_HANDSHAKE_MIN) {
                                this.initalizeConnection();
                            }
                        }

                        if (!NdvCommunication.this.isDebugMode() || NdvCommunication.this.stream != null) {
                            this.sendPageToAppServer();

                            // Page dialogue: each page from the application server goes to the
                            // server, and the server's next screen goes back. The loop ends when
                            // there is no screen, a file transfer starts, or the dispatcher asks
                            // the thread to end.
                            while(hasMore) {
                                NdvCommunication.this.notify = NdvCommunication.this.suspendedResult.getNotify();
                                byte[] page = this.receivePageFromAppServer();
                                // An empty page, from a length of 0 or less, means the application
                                // server ended I/O. TERMINATE_IO is then not sent, and isCloseIO
                                // lets handleResume close the session. Outside high availability
                                // the server is told to end I/O, and any error from that is kept
                                // for handleScreen.
                                if (page.length <= 0) {
                                    NdvCommunication.this.consoleOut(25, "empty page received from application server");
                                    terminateBrowser = false;
                                    NdvCommunication.this.stream = null;
                                    NdvCommunication.this.isCloseIO = true;
                                    if (!NdvCommunication.this.isHa) {
                                        try {
                                            NdvCommunication.this.palTransaction.terminateIO();
                                        } catch (PalResultException e) {
                                            NdvCommunication.this.terminateIOException = e;
                                        }
                                    }
                                } else if (NdvCommunication.this.notify != null && NdvCommunication.this.notify.getNotification() == 14) {
                                    // Non-conversational output: the page's last byte must repeat
                                    // notification 14 as the acknowledgement. The next screen is
                                    // then fetched with nextScreen instead of sending the page.
                                    NdvCommunication.this.consoleOut(25, "non conversational I/O");
                                    if (page[page.length - 1] != 14) {
                                        throw new NdvException("error in non conversational mode: application server passed a wrong auto acknowledge id");
                                    }

                                    NdvCommunication.this.suspendedResult = NdvCommunication.this.palTransaction.nextScreen();
                                    NdvCommunication.this.stream = NdvCommunication.this.suspendedResult.getScreen();
                                } else if (NdvCommunication.this.isHa) {
                                    NdvCommunication.this.haExchangeScreen(page);
                                } else {
                                    NdvCommunication.this.suspendedResult = NdvCommunication.this.palTransaction.sendScreen(page);
                                    NdvCommunication.this.stream = NdvCommunication.this.suspendedResult.getScreen();
                                }

                                // With no further screen, the dialogue ends outside debug mode. In
                                // debug mode control goes to the dispatcher (flag 1) and the
                                // thread sleeps until resumed (flag 2). It leaves when
                                // terminateIOThread has set terminateIO.
                                if (NdvCommunication.this.stream == null) {
                                    if (!NdvCommunication.this.isDebugMode()) {
                                        break;
                                    }

                                    NdvCommunication.this.synchronizeIO.wakeup1();
                                    NdvCommunication.this.synchronizeIO.wait2();
                                    if (NdvCommunication.this.isTerminateIO()) {
                                        break;
                                    }
                                }

                                if (NdvCommunication.this.isFileTransfer()) {
                                    break;
                                }

                                if (NdvCommunication.this.isIOScreen()) {
                                    this.sendPageToAppServer();
                                }
                            }
                        } else {
                            // debug mode without a screen: hand control back to the dispatcher and wait for the next step
                            NdvCommunication.this.synchronizeIO.wakeup1();
                            NdvCommunication.this.synchronizeIO.wait2();
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // An accept timeout is recorded as kind 1, which handleScreen does not report
                    // further and which stops handleResume. The listener is closed and cleared, so
                    // a later run opens a new one.
                    NdvCommunication.this.consoleOut(23, "SocketTimeoutException");
                    locScreenException = new NdvException("Timeout occured: The application server did not connect. Please check whether the application server is up and the application server name and port are correct.", e);
                    locScreenException.setExceptionKind(1);
                    doWakeUp1 = true;
                    if (NdvCommunication.this.serverSocket != null) {
                        try {
                            NdvCommunication.this.serverSocket.close();
                            NdvCommunication.this.serverSocket = null;
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                } catch (EOFException e) {
                    // End of stream from the application server is kind 4 after a version refusal
                    // in the handshake, otherwise kind 5 for a normal end of the application.
                    NdvCommunication.this.consoleOut(23, "EOFException");
                    if (NdvCommunication.this.isClientWebVersionWrong) {
                        locScreenException = new NdvException("", e);
                        locScreenException.setExceptionKind(4);
                    } else {
                        locScreenException = new NdvException("Natural application terminated", e);
                        locScreenException.setExceptionKind(5);
                    }
                } catch (IOException e) {
                    // Other I/O errors are kind 6 and send no TERMINATE_IO. Flag 3 is raised when
                    // no listener exists yet, because processStreams may still be waiting on it.
                    NdvCommunication.this.consoleOut(23, "IOException");
                    locScreenException = new NdvException("broken connection to application server", e);
                    locScreenException.setExceptionKind(6);
                    doWakeUp1 = true;
                    terminateBrowser = false;
                    if (NdvCommunication.this.serverSocket == null) {
                        NdvCommunication.this.synchronizeIO.wakeup3();
                    }
                } catch (ClassNotFoundException e) {
                    NdvCommunication.this.consoleOut(23, "ClassNotFoundException");
                    locScreenException = new NdvException("internal error in screen processing", e);
                    locScreenException.setExceptionKind(6);
                    doWakeUp1 = true;
                } catch (NdvException e) {
                    locScreenException = e;
                } finally {
                    // The order matters. The socket is closed and the exception stored before
                    // shutdownScreenProcessing reads it. The final wakeup1 covers the paths that
                    // set doWakeUp1, including those where no listener was opened and no shutdown
                    // ran.
                    try {
                        if (screenSocket != null) {
                            NdvCommunication.this.consoleOut(25, "close Natural I/O socket " + screenSocket);
                            screenSocket.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (locScreenException != null) {
                        NdvCommunication.this.setScreenException(locScreenException);
                    }

                    if (NdvCommunication.this.serverSocket != null) {
                        this.shutdownScreenProcessing(terminateBrowser);
                    }

                    if (doWakeUp1) {
                        NdvCommunication.this.synchronizeIO.wakeup1();
                    }

                }

            }

            // Sends TERMINATE_IO (event 16), unless the application server ended I/O itself or the
            // connection broke. It then sends any stored screen exception as event 7, each time
            // waiting for the acknowledgement. Finally it releases both processStreams (flag 3)
            // and the dispatcher (flag 1).
            private void shutdownScreenProcessing(boolean terminateBrowser) {
                if (terminateBrowser) {
                    NdvCommunication.this.consoleOut(25, "send event TERMINATE_IO");
                    NdvCommunication.this.sendEvent(new NatDebugEvent(16));
                    NatDebugEvent finalEvent = NdvCommunication.this.getEvent();
                    if (finalEvent.getEvent() == 8) {
                        ;
                    }
                }

                NdvCommunication.this.screenException = NdvCommunication.this.getScreenException();
                if (NdvCommunication.this.screenException != null) {
                    NdvCommunication.this.consoleOut(25, "send event EXCEPTION");
                    NdvCommunication.this.sendEvent(new NatDebugEvent(7), NdvCommunication.this.screenException);
                    NatDebugEvent finalEvent = NdvCommunication.this.getEvent();
                    if (finalEvent.getEvent() == 8) {
                        NdvCommunication.this.consoleOut(25, "response EVENT_PROCESSED");
                    }
                }

                NdvCommunication.this.synchronizeIO.wakeup3();
                NdvCommunication.this.synchronizeIO.wakeup1();
            }

            // Older exchange: reads the client's connection package, then answers with a fixed
            // connection response.
            private void initalizeConnection() throws IOException {
                this.readConnectionPackage();
                this.writeConnectionResponse();
            }

            // Runs the handshake in four steps: read the init package, write the init response,
            // read the start package, write the start response. Returns false without writing
            // anything when the first packet is not an init packet.
            private boolean initalizeConnectionV4() throws IOException {
                boolean isHandShake = this.readInitPackage();
                if (!isHandShake) {
                    return false;
                } else {
                    this.writeInitResponse();
                    this.readStartPackage();
                    this.writeStartResponse();
                    return true;
                }
            }

            // Writes the start response. The leading length counts every byte written, including
            // itself. That is 4 for the length field, 4 plus the session id, 2 for the packet code
            // and 28 for seven type/value pairs, plus the version text, hence 38 plus both text
            // lengths. The session id is the time of day as HH:mm:ss:SSS, always 12 characters, so
            // a version text "9.1.2" gives 55. writeBytes keeps only the low byte of each
            // character.
            private void writeStartResponse() throws IOException {
                short P_STARTRESPONSE = 17;
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss:SSS");
                String sessionId = dateFormat.format((new GregorianCalendar()).getTime());
                int lengthSessionId = sessionId.length();
                String natVersion = this.getNatVersion();
                int lengthNatVersion = natVersion.length();
                NdvCommunication.this.screenWriter.writeInt(38 + lengthSessionId + lengthNatVersion);
                NdvCommunication.this.screenWriter.writeShort(TYPE_UTF8);
                NdvCommunication.this.screenWriter.writeShort(lengthSessionId);
                NdvCommunication.this.screenWriter.writeBytes(sessionId);
                NdvCommunication.this.screenWriter.writeShort(P_STARTRESPONSE);
                NdvCommunication.this.screenWriter.writeShort(TYPE_INT16);
                NdvCommunication.this.screenWriter.writeShort(0);
                NdvCommunication.this.screenWriter.writeShort(TYPE_UTF8);
                NdvCommunication.this.screenWriter.writeShort(0);
                NdvCommunication.this.screenWriter.writeShort(TYPE_INT16);
                NdvCommunication.this.screenWriter.writeShort(0);
                NdvCommunication.this.screenWriter.writeShort(TYPE_INT16);
                NdvCommunication.this.screenWriter.writeShort(0);
                NdvCommunication.this.screenWriter.writeShort(TYPE_UTF8);
                NdvCommunication.this.screenWriter.writeShort(0);
                NdvCommunication.this.screenWriter.writeShort(TYPE_INT16);
                NdvCommunication.this.screenWriter.writeShort(0);
                NdvCommunication.this.screenWriter.writeShort(TYPE_UTF8);
                NdvCommunication.this.screenWriter.writeShort(lengthNatVersion);
                NdvCommunication.this.screenWriter.writeBytes(natVersion);
            }

            // Writes the fixed connection response. 61 is the total byte count including the
            // length field, so adding or changing a field here means changing it too. Only the
            // server's Web I/O version varies.
            private void writeConnectionResponse() throws IOException {
                short P_CONNECTRESPONSE = 2;
                NdvCommunication.this.screenWriter.writeInt(61);
                NdvCommunication.this.screenWriter.writeShort(TYPE_UTF8);
                NdvCommunication.this.screenWriter.writeShort(13);
                NdvCommunication.this.screenWriter.writeBytes("SessionID9999");
                NdvCommunication.this.screenWriter.writeShort(P_CONNECTRESPONSE);
                NdvCommunication.this.screenWriter.writeShort(TYPE_INT16);
                NdvCommunication.this.screenWriter.writeShort(0);
                NdvCommunication.this.screenWriter.writeShort(TYPE_INT32);
                NdvCommunication.this.screenWriter.writeInt(NdvCommunication.this.serverWebIOVersion);
                NdvCommunication.this.screenWriter.writeShort(TYPE_UTF8);
                NdvCommunication.this.screenWriter.writeShort(0);
                NdvCommunication.this.screenWriter.writeShort(TYPE_UTF8);
                NdvCommunication.this.screenWriter.writeShort(4);
                NdvCommunication.this.screenWriter.writeBytes("9999");
                NdvCommunication.this.screenWriter.writeShort(TYPE_INT16);
                NdvCommunication.this.screenWriter.writeShort(0);
                NdvCommunication.this.screenWriter.writeShort(TYPE_INT16);
                NdvCommunication.this.screenWriter.writeShort(0);
                NdvCommunication.this.screenWriter.writeShort(TYPE_UTF8);
                NdvCommunication.this.screenWriter.writeShort(0);
                NdvCommunication.this.screenWriter.writeShort(1);
                NdvCommunication.this.screenWriter.writeShort(0);
            }

            // Reads the start package field by field to move past it: a total length, the session
            // id, a packet code, then type/length/bytes fields in a fixed order. Two trailing
            // fields carry no payload. When the server's version is at least the default set in
            // initServer, two more fields follow, the second with token bytes.
            private void readStartPackage() throws IOException {
                int dataDef = 0;
                byte[] userName = null;
                byte[] password = null;
                byte[] clientAddress = null;
                byte[] naturalApp = null;
                byte[] newPassword = null;
                byte[] parameters = null;
                byte[] token = null;
                int inc = 0;
                NdvCommunication.this.screenReader.readInt();
                inc += 4;
                dataDef = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                int len = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                if (len > 0) {
                    byte[] dummySessionId = new byte[len];
                    NdvCommunication.this.screenReader.read(dummySessionId, 0, len);
                    inc += dummySessionId.length;
                }

                NdvCommunication.this.screenReader.readShort();
                inc += 2;
                dataDef = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                len = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                if (len > 0) {
                    byte[] domain = new byte[len];
                    NdvCommunication.this.screenReader.read(domain, 0, len);
                    inc += domain.length;
                }

                dataDef = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                len = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                if (len > 0) {
                    userName = new byte[len];
                    NdvCommunication.this.screenReader.read(userName, 0, len);
                    inc += userName.length;
                }

                dataDef = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                len = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                if (len > 0) {
                    password = new byte[len];
                    NdvCommunication.this.screenReader.read(password, 0, len);
                    inc += password.length;
                }

                dataDef = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                len = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                if (len > 0) {
                    clientAddress = new byte[len];
                    NdvCommunication.this.screenReader.read(clientAddress, 0, len);
                    inc += clientAddress.length;
                }

                dataDef = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                len = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                if (len > 0) {
                    naturalApp = new byte[len];
                    NdvCommunication.this.screenReader.read(naturalApp, 0, len);
                    inc += naturalApp.length;
                }

                dataDef = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                len = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                if (len > 0) {
                    newPassword = new byte[len];
                    NdvCommunication.this.screenReader.read(newPassword, 0, len);
                    inc += newPassword.length;
                }

                dataDef = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                len = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                if (len > 0) {
                    parameters = new byte[len];
                    NdvCommunication.this.screenReader.read(parameters, 0, len);
                    inc += parameters.length;
                }

                dataDef = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                len = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                if (len > 0) {
                    byte[] language = new byte[len];
                    NdvCommunication.this.screenReader.read(language, 0, len);
                    inc += language.length;
                }

                dataDef = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                len = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                dataDef = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                len = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                if (NdvCommunication.this.serverWebIOVersion >= 67240193) {
                    dataDef = NdvCommunication.this.screenReader.readShort();
                    inc += 2;
                    len = NdvCommunication.this.screenReader.readShort();
                    inc += 2;
                    dataDef = NdvCommunication.this.screenReader.readShort();
                    inc += 2;
                    len = NdvCommunication.this.screenReader.readShort();
                    inc += 2;
                    if (len > 0) {
                        token = new byte[len];
                        NdvCommunication.this.screenReader.read(token, 0, len);
                        inc += token.length;
                    }
                }

            }

            // Reads the 8-byte eyecatcher, a total length and the packet code. Only for code 18
            // (P_INIT) does it go on to read the client's Web I/O version and two more fields,
            // returning true. Otherwise the 14 bytes already consumed are not restored and false
            // is returned.
            private boolean readInitPackage() throws IOException {
                short TYPE_WEBIOJ2EE = 1;
                short TYPE_WEBIOASPNET = 2;
                short TYPE_NATAJAX = 3;
                short TYPE_RICHGUIASPNET = 4;
                short P_INIT = 18;
                int len = 8;
                byte[] eyecatcher = new byte[len];
                NdvCommunication.this.screenReader.read(eyecatcher, 0, len);
                int inc = eyecatcher.length;
                NdvCommunication.this.screenReader.readInt();
                inc += 4;
                short content = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                if (content != P_INIT) {
                    return false;
                } else {
                    short dataDef = NdvCommunication.this.screenReader.readShort();
                    inc += 2;
                    NdvCommunication.this.clientWebIOVersion = NdvCommunication.this.screenReader.readInt();
                    inc += 4;
                    dataDef = NdvCommunication.this.screenReader.readShort();
                    inc += 2;
                    NdvCommunication.this.screenReader.readShort();
                    inc += 2;
                    dataDef = NdvCommunication.this.screenReader.readShort();
                    inc += 2;
                    NdvCommunication.this.screenReader.readShort();
                    inc += 2;
                    return true;
                }
            }

            // Answers the init package. The status is 0 when client and server versions are equal
            // and 1 when the client is newer. It is 2, and the client is marked wrong, when the
            // client is older than the server or older than WEB_IO_VERSION_HANDSHAKE_MIN. The
            // length 57 counts all bytes written, including the length field.
            private void writeInitResponse() throws IOException {
                short P_INITRESPONSE = 19;
                NdvCommunication.this.screenWriter.writeInt(57);
                NdvCommunication.this.screenWriter.writeShort(TYPE_UTF8);
                NdvCommunication.this.screenWriter.writeShort(14);
                NdvCommunication.this.screenWriter.writeBytes("DummySessionID");
                NdvCommunication.this.screenWriter.writeShort(P_INITRESPONSE);
                int statusCode = 0;
                if (NdvCommunication.this.clientWebIOVersion < WEB_IO_VERSION_HANDSHAKE_MIN) {
                    statusCode = 2;
                    NdvCommunication.this.isClientWebVersionWrong = true;
                } else if (NdvCommunication.this.clientWebIOVersion > NdvCommunication.this.serverWebIOVersion) {
                    statusCode = 1;
                } else if (NdvCommunication.this.clientWebIOVersion < NdvCommunication.this.serverWebIOVersion) {
                    statusCode = 2;
                    NdvCommunication.this.isClientWebVersionWrong = true;
                }

                NdvCommunication.this.screenWriter.writeShort(TYPE_INT16);
                NdvCommunication.this.screenWriter.writeShort(statusCode);
                NdvCommunication.this.screenWriter.writeShort(TYPE_INT32);
                NdvCommunication.this.screenWriter.writeInt(NdvCommunication.this.serverWebIOVersion);
                NdvCommunication.this.screenWriter.writeShort(TYPE_UTF8);
                NdvCommunication.this.screenWriter.writeShort(7);
                NdvCommunication.this.screenWriter.writeBytes("1.3.1.0");
                NdvCommunication.this.screenWriter.writeShort(TYPE_INT16);
                NdvCommunication.this.screenWriter.writeShort(this.getServerTypeId());
                NdvCommunication.this.screenWriter.writeShort(TYPE_INT16);
                NdvCommunication.this.screenWriter.writeShort(0);
                NdvCommunication.this.screenWriter.writeShort(TYPE_INT16);
                NdvCommunication.this.screenWriter.writeShort(0);
            }

            // Maps ndvType to the server type id written in the init response: 1 and 2 stay the
            // same, 3 becomes 4, and anything else becomes 0.
            private int getServerTypeId() {
                switch(NdvCommunication.this.palTransaction.getPalProperties().getNdvType()) {
                    case 1:
                        return 1;
                    case 2:
                        return 2;
                    case 3:
                        return 4;
                    default:
                        return 0;
                }
            }

            // digits of the Natural version joined with dots, e.g. 912 -> "9.1.2"
            private String getNatVersion() {
                int natIntVersion = NdvCommunication.this.palTransaction.getPalProperties().getNatVersion();
                char[] natCharVersion = Integer.valueOf(natIntVersion).toString().toCharArray();
                StringBuilder natStrVersion = new StringBuilder();

                for(int i = 0; i < natCharVersion.length; ++i) {
                    natStrVersion.append(Character.valueOf(natCharVersion[i]));
                    if (i < natCharVersion.length - 1) {
                        natStrVersion.append(".");
                    }
                }

                return natStrVersion.toString();
            }

            // Reads the older connection package to move past it: a version, then eight
            // type/length/bytes fields in a fixed order. For versions other than the two compared
            // at the end, a further 100 bytes are read and skipped.
            private void readConnectionPackage() throws IOException {
                int dataDef = 0;
                byte[] userName = null;
                byte[] password = null;
                byte[] clientAddress = null;
                byte[] naturalApp = null;
                byte[] clientId = null;
                byte[] newPassword = null;
                byte[] codepage = null;
                byte[] parameters = null;
                byte[] customInfo = null;
                int inc = 0;
                dataDef = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                int version = NdvCommunication.this.screenReader.readInt();
                inc += 4;
                dataDef = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                int len = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                if (len > 0) {
                    userName = new byte[len];
                    NdvCommunication.this.screenReader.read(userName, 0, len);
                    inc += userName.length;
                }

                dataDef = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                len = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                if (len > 0) {
                    password = new byte[len];
                    NdvCommunication.this.screenReader.read(password, 0, len);
                    inc += password.length;
                }

                dataDef = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                len = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                if (len > 0) {
                    clientAddress = new byte[len];
                    NdvCommunication.this.screenReader.read(clientAddress, 0, len);
                    inc += clientAddress.length;
                }

                dataDef = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                len = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                if (len > 0) {
                    naturalApp = new byte[len];
                    NdvCommunication.this.screenReader.read(naturalApp, 0, len);
                    inc += naturalApp.length;
                }

                dataDef = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                len = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                if (len > 0) {
                    clientId = new byte[len];
                    NdvCommunication.this.screenReader.read(clientId, 0, len);
                    inc += clientId.length;
                }

                dataDef = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                len = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                if (len > 0) {
                    newPassword = new byte[len];
                    NdvCommunication.this.screenReader.read(newPassword, 0, len);
                    inc += newPassword.length;
                }

                dataDef = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                len = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                if (len > 0) {
                    codepage = new byte[len];
                    NdvCommunication.this.screenReader.read(codepage, 0, len);
                    inc += codepage.length;
                }

                dataDef = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                len = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                if (len > 0) {
                    parameters = new byte[len];
                    NdvCommunication.this.screenReader.read(parameters, 0, len);
                    inc += parameters.length;
                }

                dataDef = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                len = NdvCommunication.this.screenReader.readShort();
                inc += 2;
                if (len > 0) {
                    customInfo = new byte[len];
                    NdvCommunication.this.screenReader.read(customInfo, 0, len);
                    inc += customInfo.length;
                }

                if (version != 33620225 && version != 33620226) {
                    byte[] remaining = new byte[100];
                    NdvCommunication.this.screenReader.read(remaining, 0, 100);
                }

            }

            // a page starts with a 4-byte big-endian length that includes the length field itself
            private byte[] receivePageFromAppServer() throws IOException, EOFException {
                int totalBytes = 0;
                int lengthBytes = 4;
                byte[] lengthBuffer = new byte[4];
                byte[] dataBuffer = null;

                int readBytes;
                // Reads until all four length bytes have arrived or the stream ends; on an early
                // end the missing bytes stay 0.
                for(readBytes = -1; totalBytes < lengthBytes && (readBytes = NdvCommunication.this.screenReader.read(lengthBuffer, totalBytes, lengthBytes - totalBytes)) > 0; totalBytes += readBytes) {
                }

                // For example, bytes 00 00 00 68 give 104, so 100 data bytes follow. A length of 0
                // or less yields an empty page, and lengths 1 to 3 are rejected.
                int length = (lengthBuffer[0] & 255) << 24 | (lengthBuffer[1] & 255) << 16 | (lengthBuffer[2] & 255) << 8 | lengthBuffer[3] & 255;
                if (length > 0) {
                    if (length < lengthBytes) {
                        throw new IOException("invalid page length " + length + " received from application server");
                    }

                    totalBytes = 0;
                    lengthBytes = length - 4;
                } else {
                    lengthBytes = 0;
                }

                // the buffer grows with the data actually received, not with the announced length
                byte[] chunk = new byte[8192];
                ByteArrayOutputStream pageData = new ByteArrayOutputStream(Math.min(lengthBytes, chunk.length));

                // Reads chunks of at most 8192 bytes until the announced data is complete or the
                // stream ends. A short page raises EOFException, which the thread reports as the
                // end of the application.
                for(readBytes = -1; totalBytes < lengthBytes && (readBytes = NdvCommunication.this.screenReader.read(chunk, 0, Math.min(chunk.length, lengthBytes - totalBytes))) > 0; totalBytes += readBytes) {
                    pageData.write(chunk, 0, readBytes);
                }

                if (totalBytes < lengthBytes) {
                    throw new EOFException("page from application server incomplete (" + totalBytes + " of " + lengthBytes + " bytes)");
                }

                dataBuffer = pageData.toByteArray();

                if (!NdvCommunication.this.isHa) {
                    NdvCommunication.this.consoleOut(25, "receive page from Application server (" + totalBytes + " bytes)");
                }

                return dataBuffer;
            }

            // Sends the current screen framed like a received page, with a length that counts its
            // own 4 bytes; for example, a 100-byte screen goes out as 104 followed by the 100
            // bytes.
            private void sendPageToAppServer() throws IOException {
                int length = 0;
                byte[] screenBuffer = NdvCommunication.this.stream.getStreamRecord();
                length = screenBuffer.length + 4;
                NdvCommunication.this.screenWriter.writeInt(length);
                NdvCommunication.this.screenWriter.write(screenBuffer);
                NdvCommunication.this.screenWriter.flush();
                if (!NdvCommunication.this.isHa) {
                    NdvCommunication.this.consoleOut(25, "send page to Application server (" + length + " bytes)");
                }

            }
        }).start();
        this.synchronizeIO.wait3();
        if (this.serverSocket != null) {
            this.consoleOut(25, "send event START_IO");
            this.sendEvent(new NatDebugEvent(15));
        }

    }

    /**
     * Reads setup requests before the session exists. Each request handled here is followed on the
     * request stream by one value object, which its setter stores and answers with an empty list.
     * Request 20 ends setup after its reply. A non-numeric alternative port string throws
     * NumberFormatException out of this method. Stream errors end setup with an NdvException.
     */
    void setupEngine() throws NdvException {
        boolean continueDispatching = true;

        while(continueDispatching) {
            try {
                NatDebugRequest request = (NatDebugRequest)this.requestReader.readObject();
                switch(request.getRequest()) {
                    case 17:
                        this.setStepLibs();
                        break;
                    case 18:
                        this.setClientIdentification();
                        break;
                    case 19:
                        this.setPrivateMode();
                        break;
                    case 20:
                        this.sendRequestReply(new ArrayList());
                        continueDispatching = false;
                        break;
                    case 24:
                        this.setStepLibFormat();
                        break;
                    case 25:
                        this.setNdvServerInAttachMode();
                        break;
                    case 26:
                        this.setDebugAttachClid();
                        break;
                    case 27:
                        this.setDebugAttachDasHost();
                        break;
                    case 28:
                        this.setDebugAttachDasPort();
                        break;
                    case 30:
                        this.setHaAltServerHost();
                        break;
                    case 31:
                        this.setHaAltServerPort();
                        break;
                    case 32:
                        this.setDebugAttachDasTls();
                        break;
                    case 33:
                        this.setDebugAttachDasVerifyTls();
                        break;
                    case 34:
                        this.setNdvToken();
                        break;
                    case 35:
                        this.setNdvPassword();
                        break;
                    case 36:
                        this.setScreenPortLoopBack();
                }
            } catch (IOException e) {
                throw new NdvException("Ndv communication  error while setting up engine", e);
            } catch (ClassNotFoundException e) {
                throw new NdvException("create Object error while setting up engine", e);
            }
        }

    }

    /**
     * Main loop while a program runs: reads one request at a time and answers on the request
     * stream. The loop ends when a resume ends the session, the client acknowledges exit, request
     * 17, 18 or 24 stores its value (their setters return false), or ndvType 1 reports its
     * internal remote debug error. A PalResultException is sent as an event of kind 7, or 11 for
     * spy requests, and the loop continues. Stream errors end it with an NdvException naming the
     * server kind.
     */
    void dispatch() throws NdvException {
        ArrayList<Object> dummyList = new ArrayList<>();
        int excpetionType = 7;
        IPalTypeDbgSpy spyReturn = null;
        boolean continueDispatching = true;

        try {
            while(continueDispatching) {
                IPalTypeDbgSpy spy = null;
                IPalTypeDbgVarDesc varDesc = null;
                IPalTypeDbgVarValue varValue = null;
                try {
                    excpetionType = 7;
                    NatDebugRequest request = (NatDebugRequest)this.requestReader.readObject();
                    int id = request.getRequest();
                    switch(id) {
                        case 0:
                        case 2:
                        case 5:
                        case 6:
                        case 29:
                            // Resume and step requests go through handleResume, whose result
                            // decides whether dispatching continues.
                            continueDispatching = this.handleResume(id);
                            break;
                        // Exit: the reply goes out before debugExit. A still-connected debug
                        // attach session is disconnected; otherwise the session is closed after
                        // LASTMSG. The I/O thread is then stopped and event 2 sent, and
                        // dispatching ends only when the client acknowledges with 8.
                        case 3: {
                            this.closeFileTransferLoop();
                            this.sendRequestReply(dummyList);
                            this.palTransaction.debugExit();
                            if (this.isNdvSessionInAttachMode()) {
                                this.sendEvent(new NatDebugEvent(28), this.dbgAttachClid);
                            }

                            if (this.isDebugAttachActive() && this.palTransaction.isConnected()) {
                                this.disconnectPalTransaction();
                            } else {
                                if (this.isRetrieveLastMsg) {
                                    this.performLastMsg();
                                }

                                this.closePalTransaction();
                            }

                            this.terminateIOThread();
                            this.sendEvent(new NatDebugEvent(2));
                            NatDebugEvent finalEvent = this.getEvent();
                            if (finalEvent.getEvent() == 8) {
                                continueDispatching = false;
                            }
                            break;
                        }
                        case 4:
                            this.passStackFrame();
                            break;
                        case 7:
                            // Spy requests carry their own objects: the spy, then a variable
                            // description unless flag bit 1 is set, then a value only when the
                            // operator is not 0. The client must send exactly these, in this
                            // order.
                            excpetionType = 11;
                            spy = (IPalTypeDbgSpy)this.requestReader.readObject();
                            this.addDbIdFnr(spy);
                            if ((spy.getFlags() & 1) != 1) {
                                varDesc = (IPalTypeDbgVarDesc)this.requestReader.readObject();
                                if (spy.getOperator() != 0) {
                                    varValue = (IPalTypeDbgVarValue)this.requestReader.readObject();
                                }
                            }

                            spyReturn = this.palTransaction.spySet(spy, varDesc, varValue);
                            this.returnSpy(spyReturn);
                            break;
                        case 8:
                            excpetionType = 11;
                            spy = (IPalTypeDbgSpy)this.requestReader.readObject();
                            this.addDbIdFnr(spy);
                            spyReturn = this.palTransaction.spyDelete(spy);
                            this.returnSpy(spyReturn);
                            break;
                        case 9:
                            this.passSyt();
                            break;
                        case 10:
                            this.passValue();
                            break;
                        case 11:
                            this.passPalProperties();
                            break;
                        case 12:
                            excpetionType = 11;
                            spy = (IPalTypeDbgSpy)this.requestReader.readObject();
                            this.addDbIdFnr(spy);
                            if ((spy.getFlags() & 1) != 1) {
                                varDesc = (IPalTypeDbgVarDesc)this.requestReader.readObject();
                                if (spy.getOperator() != 0) {
                                    varValue = (IPalTypeDbgVarValue)this.requestReader.readObject();
                                }
                            }

                            spyReturn = this.palTransaction.spyModify(spy, varDesc, varValue);
                            this.returnSpy(spyReturn);
                            break;
                        case 13:
                        case 14:
                            this.passIndices(id);
                            break;
                        case 15:
                            this.modifyValue();
                            break;
                        case 16:
                            this.handleWakeup();
                            break;
                        case 17:
                            continueDispatching = this.setStepLibs();
                            break;
                        case 18:
                            continueDispatching = this.setClientIdentification();
                            break;
                        case 21:
                            this.passNatStackEntries();
                            break;
                        case 22:
                            this.passNatParm();
                            break;
                        case 23:
                            this.setNextStatement();
                            break;
                        case 24:
                            continueDispatching = this.setStepLibFormat();
                            break;
                        case 34:
                            // During dispatch the credentials are stored without a reply, unlike
                            // in setupEngine.
                            this.ndvToken = (char[])this.requestReader.readObject();
                            break;
                        case 35:
                            this.ndvPassword = (String)this.requestReader.readObject();
                            break;
                        default:
                            break;
                    }
                } catch (PalResultException e) {
                    this.sendEvent(new NatDebugEvent(excpetionType), e);
                    String message = e.getMessage();
                    // On ndvType 1, this server message ends dispatching after the file-transfer
                    // loop is closed.
                    if (this.palTransaction.getPalProperties().getNdvType() == 1 && message.contains("Internal error during Remote Debug, terminating")) {
                        this.closeFileTransferLoop();
                        continueDispatching = false;
                    }
                }
            }

            return;
        } catch (IOException e) {
            String server = this.isDebugAttachActive() ? "Debug Attach Server" : "Ndv Server";
            throw new NdvException("connection to " + server + " broken", e);
        } catch (ClassNotFoundException e) {
            throw new NdvException("create Object error while dispatching model requests", e);
        } catch (InterruptedException e) {
            throw new NdvException("synchronisation error", e);
        }
    }

    /**
     * Replies with a one-element list holding the server's spy, or an empty list when the server
     * returned none.
     */
    private void returnSpy(IPalTypeDbgSpy spyReturn) {
        ArrayList<Object> retList = new ArrayList<>();
        if (spyReturn != null) {
            retList.add(spyReturn);
        }

        this.sendRequestReply(retList);
    }

    /**
     * Console output ignores write failures, so logging does not interrupt a run.
     */
    void sendConsoleEvent(NatDebugEvent event, String message) {
        try {
            this.consoleWriter.writeObject(event);
            this.consoleWriter.writeObject(message);
            this.consoleWriter.flush();
        } catch (IOException e) {
            ;
        }

    }

    void sendConsoleEvent(NatDebugEvent event) {
        try {
            this.consoleWriter.writeObject(event);
            this.consoleWriter.flush();
        } catch (IOException e) {
            ;
        }

    }

    /**
     * Each event is written to the event stream and flushed at once. The payload overloads write
     * the event followed by one object, which the client reads in the same order. Write failures
     * are printed, not rethrown.
     */
    void sendEvent(NatDebugEvent event) {
        try {
            this.eventWriter.writeObject(event);
            this.eventWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes exactly like sendEvent(NatDebugEvent).
     */
    void sendTerminateEvent(NatDebugEvent event) {
        try {
            this.eventWriter.writeObject(event);
            this.eventWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    void sendRequestReply(List<?> requestReply) {
        try {
            this.requestWriter.writeObject(requestReply);
            this.requestWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Written to the request stream, not to the file-transfer stream.
     */
    void sendFileTransferBuffer(byte[] ftBuffer) {
        try {
            this.requestWriter.writeObject(ftBuffer);
            this.requestWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * modifyValue uses this overload, replying with an exception object for both success and
     * failure.
     */
    void sendRequestReply(Exception exception) {
        try {
            this.requestWriter.writeObject(exception);
            this.requestWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    void sendEvent(NatDebugEvent event, IPalTypeSQLAuthentification authentification) {
        try {
            this.eventWriter.writeObject(event);
            this.eventWriter.writeObject(authentification);
            this.eventWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    void sendEvent(NatDebugEvent event, INatParm inNatParm) {
        try {
            this.eventWriter.writeObject(event);
            this.eventWriter.writeObject(inNatParm);
            this.eventWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    void sendEvent(NatDebugEvent event, IPalTypeSysVar[] systemVariables) {
        try {
            this.eventWriter.writeObject(event);
            this.eventWriter.writeObject(systemVariables);
            this.eventWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    void sendEvent(NatDebugEvent event, List<ILastMsgRecord> lastMsgRecords) {
        try {
            this.eventWriter.writeObject(event);
            this.eventWriter.writeObject(lastMsgRecords);
            this.eventWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    void sendEvent(NatDebugEvent event, String id) {
        try {
            this.eventWriter.writeObject(event);
            this.eventWriter.writeObject(id);
            this.eventWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    void sendEvent(NatDebugEvent event, Exception exeption) {
        try {
            this.eventWriter.writeObject(event);
            this.eventWriter.writeObject(exeption);
            this.eventWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    void sendEvent(NatDebugEvent event, IPalTypeDbgSpy spy) {
        try {
            this.eventWriter.writeObject(event);
            this.eventWriter.writeObject(spy);
            this.eventWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Blocks until the client sends its next event object, usually an acknowledgement compared
     * with 8. Returns null when reading fails.
     */
    NatDebugEvent getEvent() {
        NatDebugEvent event = null;

        try {
            event = (NatDebugEvent)this.eventReader.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return event;
    }

    /**
     * Answer to the SQL login callback. Anything other than an IPalTypeSQLAuthentification, or a
     * read failure, yields null.
     */
    private IPalTypeSQLAuthentification getSqlAuthetification() {
        try {
            Object obj = this.eventReader.readObject();
            if (!(obj instanceof IPalTypeSQLAuthentification)) {
                return null;
            }

            return (IPalTypeSQLAuthentification)obj;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Answer to the library search order callback. On failure the error is reported as event 7 and
     * an empty search order is returned.
     */
    private IPalTypeLibId[] getStepLibs() {
        IPalTypeLibId[] locStepLibs = new IPalTypeLibId[0];

        try {
            locStepLibs = (IPalTypeLibId[])this.eventReader.readObject();
        } catch (IOException e) {
            this.sendEventException(new NdvException(e.getMessage()));
        } catch (ClassNotFoundException e) {
            this.sendEventException(new NdvException(e.getMessage()));
        }

        return locStepLibs;
    }

    /**
     * On failure the error is reported and the format stays UNKNOWN.
     */
    private EStepLibFormat getStepLibFormat() {
        EStepLibFormat locStepLibFormat = EStepLibFormat.UNKNOWN;

        try {
            locStepLibFormat = (EStepLibFormat)this.eventReader.readObject();
        } catch (IOException e) {
            this.sendEventException(new NdvException(e.getMessage()));
        } catch (ClassNotFoundException e) {
            this.sendEventException(new NdvException(e.getMessage()));
        }

        return locStepLibFormat;
    }

    /**
     * Read back after event 21 in configureNdvServer; it is null after a failed read.
     */
    private INatParm getNatParm() {
        INatParm locNatParm = null;

        try {
            locNatParm = (INatParm)this.eventReader.readObject();
        } catch (IOException e) {
            this.sendEventException(new NdvException(e.getMessage()));
        } catch (ClassNotFoundException e) {
            this.sendEventException(new NdvException(e.getMessage()));
        }

        return locNatParm;
    }

    private IPalTypeSysVar[] getSystemVariables() {
        IPalTypeSysVar[] palTypeSysVars = null;

        try {
            palTypeSysVars = (IPalTypeSysVar[])this.eventReader.readObject();
        } catch (IOException e) {
            this.sendEventException(new NdvException(e.getMessage()));
        } catch (ClassNotFoundException e) {
            this.sendEventException(new NdvException(e.getMessage()));
        }

        return palTypeSysVars;
    }

    /**
     * Answers the request, then sends events 3 and 6, both with detail 5.
     */
    private void handleWakeup() {
        this.sendRequestReply(new ArrayList());
        this.sendEvent(new NatDebugEvent(3, 5));
        this.sendEvent(new NatDebugEvent(6, 5));
    }

    /**
     * Returns the symbol table for the container after filling in a missing database id or file
     * number. For system containers the symbols are sorted by name with String.compareTo, so
     * uppercase names come before lowercase ones. An empty list is sent when the server returns
     * none.
     */
    private void passSyt() throws IOException, ClassNotFoundException, PalResultException {
        IPalTypeDbgVarContainer container = (IPalTypeDbgVarContainer)this.requestReader.readObject();
        this.addDbIdFnr(container);
        IPalTypeDbgSyt[] symbolTable = this.palTransaction.getSymbolTable(container);
        List<IPalTypeDbgSyt> symbolPool = null;
        if (symbolTable != null) {
            symbolPool = new ArrayList<>(Arrays.asList(symbolTable));
            if (container.isSystem()) {
                Collections.sort(symbolPool, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        String name1 = ((IPalTypeDbgSyt)o1).getName();
                        String name2 = ((IPalTypeDbgSyt)o2).getName();
                        return name1.compareTo(name2);
                    }
                });
            }
        }

        if (symbolTable != null) {
            this.sendRequestReply(symbolPool);
        } else {
            this.sendRequestReply(new ArrayList());
        }

    }

    /**
     * Expects a list of three Integers in the order client id, client version, Web I/O version.
     * Every later PalTransactionsFactory call uses the result. Returning false makes dispatch end
     * its loop after this request.
     */
    private boolean setClientIdentification() throws IOException, ClassNotFoundException {
        ArrayList versions = (ArrayList)this.requestReader.readObject();
        this.palClientIdentification = new ClientIdentification((Integer)versions.get(0), (Integer)versions.get(1), (Integer)versions.get(2));
        this.sendRequestReply(new ArrayList());
        return false;
    }

    private boolean setStepLibs() throws IOException, ClassNotFoundException {
        this.stepLibs = (IPalTypeLibId[])this.requestReader.readObject();
        this.sendRequestReply(new ArrayList());
        return false;
    }

    private boolean setNdvToken() throws IOException, ClassNotFoundException {
        this.ndvToken = (char[])this.requestReader.readObject();
        this.sendRequestReply(new ArrayList());
        return false;
    }

    private boolean setNdvPassword() throws IOException, ClassNotFoundException {
        this.ndvPassword = (String)this.requestReader.readObject();
        this.sendRequestReply(new ArrayList());
        return false;
    }

    private boolean setStepLibFormat() throws IOException, ClassNotFoundException {
        this.stepLibFormat = (EStepLibFormat)this.requestReader.readObject();
        this.sendRequestReply(new ArrayList());
        return false;
    }

    private boolean setPrivateMode() throws IOException, ClassNotFoundException {
        this.isPrivateMode = (Boolean)this.requestReader.readObject();
        this.sendRequestReply(new ArrayList());
        return false;
    }

    private boolean setScreenPortLoopBack() throws IOException, ClassNotFoundException {
        this.isScreenPortLoopBack = (Boolean)this.requestReader.readObject();
        this.sendRequestReply(new ArrayList());
        return false;
    }

    private void setNdvServerInAttachMode() throws IOException, ClassNotFoundException {
        this.ndvSessionInAttachMode = (String)this.requestReader.readObject();
        this.sendRequestReply(new ArrayList());
    }

    private boolean isNdvSessionInAttachMode() {
        return this.ndvSessionInAttachMode.equals("YES");
    }

    private boolean setDebugAttachClid() throws IOException, ClassNotFoundException {
        this.dbgAttachClid = (String)this.requestReader.readObject();
        this.sendRequestReply(new ArrayList());
        return false;
    }

    private boolean setDebugAttachDasHost() throws IOException, ClassNotFoundException {
        this.dbgAttachDasHost = (String)this.requestReader.readObject();
        this.sendRequestReply(new ArrayList());
        return false;
    }

    private boolean setDebugAttachDasPort() throws IOException, ClassNotFoundException {
        this.dbgAttachDasPort = (String)this.requestReader.readObject();
        this.sendRequestReply(new ArrayList());
        return false;
    }

    /**
     * Boolean.valueOf treats "true" in any letter case as on; every other string, including null,
     * stores "OFF".
     */
    private boolean setDebugAttachDasTls() throws IOException, ClassNotFoundException {
        String dbgAttachDasTlsTmp = (String)this.requestReader.readObject();
        boolean isTLS = Boolean.valueOf(dbgAttachDasTlsTmp);
        if (isTLS) {
            this.dbgAttachDasTls = "ON";
        } else {
            this.dbgAttachDasTls = "OFF";
        }

        this.sendRequestReply(new ArrayList());
        return false;
    }

    private boolean setDebugAttachDasVerifyTls() throws IOException, ClassNotFoundException {
        String dbgAttachDasVerifyTlsTmp = (String)this.requestReader.readObject();
        boolean isVerifyTLS = Boolean.valueOf(dbgAttachDasVerifyTlsTmp);
        if (isVerifyTLS) {
            this.dbgAttachDasVerifyTls = "ON";
        } else {
            this.dbgAttachDasVerifyTls = "OFF";
        }

        this.sendRequestReply(new ArrayList());
        return false;
    }

    /**
     * Request 13 resolves with true and 14 with false. The container and the current index follow
     * the request, in that order.
     */
    private void passIndices(int id) throws IOException, ClassNotFoundException, PalResultException {
        IPalTypeDbgVarContainer container = (IPalTypeDbgVarContainer)this.requestReader.readObject();
        IPalTypeDbgVarDesc currentIndex = (IPalTypeDbgVarDesc)this.requestReader.readObject();
        IPalTypeDbgVarDesc[] resolvedIndex = null;
        if (id == 13) {
            resolvedIndex = this.palTransaction.resolveIndices(true, container, currentIndex);
        } else {
            resolvedIndex = this.palTransaction.resolveIndices(false, container, currentIndex);
        }

        this.sendRequestReply(new ArrayList(Arrays.asList(resolvedIndex)));
    }

    /**
     * The container and variable description follow the request; the values come straight from the
     * server.
     */
    private void passValue() throws IOException, ClassNotFoundException, PalResultException {
        IPalTypeDbgVarContainer container = (IPalTypeDbgVarContainer)this.requestReader.readObject();
        IPalTypeDbgVarDesc vardesc = (IPalTypeDbgVarDesc)this.requestReader.readObject();
        IPalTypeDbgVarValue[] values = this.palTransaction.getValue(container, vardesc);
        this.sendRequestReply(new ArrayList(Arrays.asList(values)));
    }

    /**
     * Both outcomes reply with an exception object: a new plain Exception when the server accepted
     * the change, or the PalResultException itself when it refused.
     */
    private void modifyValue() throws IOException, ClassNotFoundException {
        IPalTypeDbgVarContainer container = (IPalTypeDbgVarContainer)this.requestReader.readObject();
        IPalTypeDbgVarDesc vardesc = (IPalTypeDbgVarDesc)this.requestReader.readObject();
        IPalTypeDbgVarValue value = (IPalTypeDbgVarValue)this.requestReader.readObject();

        try {
            this.palTransaction.modifyValue(container, vardesc, value);
            this.sendRequestReply(new Exception());
        } catch (PalResultException e) {
            this.sendRequestReply(e);
        }

    }

    /**
     * Served from the frames cached at the last suspension, not fetched from the server.
     */
    private void passStackFrame() {
        if (this.suspendedStackframes != null) {
            this.sendRequestReply(new ArrayList(Arrays.asList(this.suspendedStackframes)));
        } else {
            this.sendRequestReply(new ArrayList());
        }

    }

    private void passNatStackEntries() {
        if (this.suspendedNatStackentries != null) {
            this.sendRequestReply(new ArrayList(Arrays.asList(this.suspendedNatStackentries)));
        } else {
            this.sendRequestReply(new ArrayList());
        }

    }

    /**
     * The properties are fetched on the first request and reused for every later one.
     */
    private void passPalProperties() {
        if (this.palProperties == null) {
            this.palProperties = this.palTransaction.getPalProperties();
        }

        ArrayList<IPalProperties> properties = new ArrayList<>();
        properties.add(this.palProperties);
        this.sendRequestReply(properties);
    }

    private void passNatParm() {
        ArrayList<INatParm> parms;
        if (this.natParm != null) {
            parms = new ArrayList<>();
            parms.add(this.natParm);
            this.sendRequestReply(parms);
        } else {
            this.sendRequestReply(new ArrayList());
        }

    }

    /**
     * The frames returned here go to the client but are not cached; passStackFrame keeps serving
     * those of the last suspension.
     */
    private void setNextStatement() throws IOException, ClassNotFoundException, PalResultException {
        IPalTypeDbgStackFrame stackFrame = (IPalTypeDbgStackFrame)this.requestReader.readObject();
        IPalTypeDbgStackFrame[] frames = this.palTransaction.setNextStatement(stackFrame);
        if (frames != null) {
            this.sendRequestReply(new ArrayList(Arrays.asList(frames)));
        } else {
            this.sendRequestReply(new ArrayList());
        }

    }

    /**
     * Resumes or steps the program and reports the next suspension. Outside DAP mode the request
     * is acknowledged first; in DAP mode only after everything is done. Request 29 resumes without
     * first sending event 3, 0 resumes, and 2, 5 and 6 step over, into and return. A screen goes
     * to NdvIOThread, which is started on first use or woken after event 17, and this thread waits
     * until control returns. Returns false after an I/O failure or an acknowledged end of session.
     */
    private boolean handleResume(int id) throws IOException, ClassNotFoundException, InterruptedException, PalResultException {
        ArrayList<Object> dummyList = new ArrayList<>();
        NdvCommunicationException exception = null;
        boolean continueDispatch = true;
        if (!this.isDAP) {
            this.sendRequestReply(dummyList);
        }

        if (id == 29) {
            this.suspendedResult = this.palTransaction.debugResume();
        } else if (id == 0) {
            this.sendEvent(new NatDebugEvent(3, 5));
            this.suspendedResult = this.palTransaction.debugResume();
        } else if (id == 2) {
            this.sendEvent(new NatDebugEvent(3, 5));
            this.suspendedResult = this.palTransaction.debugStepOver();
        } else if (id == 5) {
            this.sendEvent(new NatDebugEvent(3, 5));
            this.suspendedResult = this.palTransaction.debugStepInto();
        } else if (id == 6) {
            this.sendEvent(new NatDebugEvent(3, 5));
            this.suspendedResult = this.palTransaction.debugStepReturn();
        }

        this.stream = this.suspendedResult.getScreen();

        // Only mainframe transfer screens are relayed here; UNIX transfer buffers are left to
        // NdvIOThread.
        while(this.isFileTransferMFScreen()) {
            this.processFileTransfer();
        }

        if (this.stream != null) {
            if (!this.isScreensActice()) {
                this.setScreensActice(true);
                this.processStreams();
                this.synchronizeIO.wait1();
            } else {
                this.sendEvent(new NatDebugEvent(17));
                this.synchronizeIO.wakeup2();
                this.synchronizeIO.wait1();
            }
        }

        // A stored screen exception stops dispatching without reporting a suspension.
        this.screenException = this.getScreenException();
        if (this.screenException != null) {
            this.consoleOut(25, "screen exception");
            continueDispatch = false;
        }

        if (continueDispatch) {
            this.suspendedSpy = this.suspendedResult.getSpy();
            this.suspendedStackframes = (IPalTypeDbgStackFrame[]) (Object) this.suspendedResult.getStackFrames();
            this.suspendedNatStackentries = (IPalTypeDbgNatStack[]) (Object) this.suspendedResult.getNatStackEntries();
            this.suspendedStatus = this.suspendedResult.getStatus();
            exception = this.suspendedResult.getException() == null ? null : new NdvCommunicationException(this.suspendedResult.getException(), this.suspendedStatus != null ? this.suspendedStatus.isTerminated() : false);
            if (this.suspendedStatus != null && this.suspendedStatus.isAivModified()) {
                this.sendEvent(new NatDebugEvent(14));
            }

            if (this.suspendedStatus != null && this.suspendedStatus.isCtxModified()) {
                this.sendEvent(new NatDebugEvent(13));
            }

            if (this.suspendedStatus != null && this.suspendedStatus.isGdaModified()) {
                this.sendEvent(new NatDebugEvent(29));
            }

            // Detail 5 marks a step and 4 a resume, so request 2 reports with detail 5 while
            // requests 0 and 29 report with 4. An exception takes priority over a spy hit, and a
            // spy hit over a plain suspension.
            int detail = id != 2 && id != 5 && id != 6 ? 4 : 5;
            if (exception != null) {
                this.sendEvent(new NatDebugEvent(10, detail), exception);
            } else if (this.suspendedSpy != null) {
                this.sendEvent(new NatDebugEvent(9, detail), this.suspendedSpy);
            } else {
                this.sendEvent(new NatDebugEvent(6, detail));
            }

            // When the application server ended I/O or the program terminated, the session is shut
            // down. An own session is closed after LASTMSG, and a debug attach session is
            // disconnected. If closing fails, the error is reported instead of event 2.
            if (this.isCloseIO || this.suspendedStatus != null && this.suspendedStatus.isTerminated()) {
                this.closeFileTransferLoop();
                boolean isSkip = false;

                try {
                    this.consoleOut(25, "disconnect from server");
                    if (!this.useExistingConnection() && !this.isDebugAttachActive()) {
                        if (this.isNdvSessionInAttachMode()) {
                            this.sendEvent(new NatDebugEvent(28), this.dbgAttachClid);
                        }

                        if (this.isRetrieveLastMsg) {
                            this.performLastMsg();
                        }

                        this.closePalTransaction();
                    }

                    if (this.isDebugAttachActive()) {
                        this.disconnectPalTransaction();
                    }
                } catch (PalResultException e) {
                    this.sendEvent(new NatDebugEvent(7), e);
                    NatDebugEvent finalEvent = this.getEvent();
                    if (finalEvent.getEvent() == 8) {
                        continueDispatch = false;
                    }

                    isSkip = true;
                }

                this.terminateIOThread();
                if (!isSkip) {
                    this.sendEvent(new NatDebugEvent(2));
                    NatDebugEvent finalEvent = this.getEvent();
                    if (finalEvent.getEvent() == 8) {
                        continueDispatch = false;
                    }
                }
            }
        }

        if (this.isDAP) {
            this.sendRequestReply(dummyList);
        }

        return continueDispatch;
    }

    /**
     * Uses PalConnectionAdministration when connect created one, otherwise the transaction itself.
     * closePalTransaction chooses between them the same way.
     */
    private void disconnectPalTransaction() throws IOException {
        if (this.palConnectionAdministration != null) {
            this.palConnectionAdministration.disconnect();
        } else {
            this.palTransaction.disconnect();
        }

    }

    private void closePalTransaction() throws IOException, PalResultException {
        if (this.palConnectionAdministration != null) {
            this.palConnectionAdministration.close();
        } else {
            this.palTransaction.close();
        }

    }

    /**
     * Stops the I/O thread if it runs: the thread is woken with terminateIO set, leaves its page
     * loop, and this thread waits until its shutdown raises flag 1.
     */
    private void terminateIOThread() {
        if (this.isScreensActice()) {
            this.terminateIO = true;
            this.synchronizeIO.wakeup2();
            this.synchronizeIO.wait1();
        }

    }

    /**
     * Fills in the database id and file number when either is 0. Libraries starting with SYS,
     * other than SYSTEM, take the FNAT values, for example "SYSEXT". All others take the FUSER
     * values, for example "SYSTEM" and "MYLIB". A SYS library also falls back to FUSER when FNAT
     * was not loaded, and nothing changes when the matching file is missing.
     */
    private void addDbIdFnr(IPalTypeDbgSpy spy) {
        if (spy.getFileNbr() == 0 || spy.getDatabaseId() == 0) {
            if (this.isFnatLibrary(spy.getLibrary()) && this.fNat != null) {
                spy.setDatabaseId(this.fNat.getDatabaseId());
                spy.setFileNbr(this.fNat.getFileNumber());
            } else if (this.fUser != null) {
                spy.setDatabaseId(this.fUser.getDatabaseId());
                spy.setFileNbr(this.fUser.getFileNumber());
            }
        }

    }

    /**
     * Applies the same rule as for spies to a variable container before a symbol table request.
     */
    private void addDbIdFnr(IPalTypeDbgVarContainer container) {
        if (container.getFileNumber() == 0 || container.getDatabaseId() == 0) {
            if (this.isFnatLibrary(container.getLibrary()) && this.fNat != null) {
                container.setDatabaseId(this.fNat.getDatabaseId());
                container.setFileNumber(this.fNat.getFileNumber());
            } else if (this.fUser != null) {
                container.setDatabaseId(this.fUser.getDatabaseId());
                container.setFileNumber(this.fUser.getFileNumber());
            }
        }

    }

    /**
     * Kind 1 becomes fNat and kind 2 becomes fUser. With several entries of one kind the last one
     * wins, and other kinds are ignored.
     */
    private void setFnatFuser() throws IOException, PalResultException {
        IPalTypeSystemFile[] systemFiles = this.palTransaction.getSystemFiles();

        for(int i = 0; i < systemFiles.length; ++i) {
            if (systemFiles[i].getKind() == 1) {
                this.fNat = systemFiles[i];
            } else if (systemFiles[i].getKind() == 2) {
                this.fUser = systemFiles[i];
            }
        }

    }

    /**
     * Console output goes out only when a console port was configured; kind 25 is used for
     * progress messages and 23 for errors.
     */
    void consoleOut(int kind, String output) {
        if (this.consolePort != 0) {
            this.sendConsoleEvent(new NatDebugEvent(kind), output);
        }

    }

    /**
     * Prints step libraries in display order. Libraries outside the active system files get their
     * ids appended, for example " (10,32)", and SYSTEM on the FNAT file gets " (FNAT)". Parameters
     * and system variables print every entry whose text is not empty.
     */
    void consoleArrayOut(int kind, Object[] array) {
        if (this.consolePort != 0) {
            if (array instanceof IPalTypeLibId[]) {
                this.consoleOut(kind, "pass Steplibs:");
                IPalTypeLibId[] libraries = PalTransactions.librarySearchOrder2DisplayOrder((IPalTypeLibId[])array);

                for (IPalTypeLibId current : libraries) {
                    StringBuffer libraryOutput = new StringBuffer();
                    libraryOutput.append(current.getLibrary());
                    if (!this.isActiveSystemFile(current)) {
                        libraryOutput.append(String.format(" (%d,%d)", Integer.valueOf(current.getDatabaseId()), Integer.valueOf(current.getFileNumber())));
                    } else if (current.getLibrary().equals("SYSTEM") && this.isFnatSystemFile(current)) {
                        libraryOutput.append(" (FNAT)");
                    }

                    this.consoleOut(kind, "\t" + libraryOutput.toString());
                }
            } else if (array instanceof IPalTypeNatParm[]) {
                this.consoleOut(kind, "pass server configuration (natparm):");

                for (IPalTypeNatParm current : (IPalTypeNatParm[])array) {
                    String out = current.toString();
                    if (out.length() > 0) {
                        this.consoleOut(kind, "\t" + current.toString());
                    }
                }
            } else if (array instanceof IPalTypeSysVar[]) {
                this.consoleOut(kind, "pass server configuration (sysvar):");

                for (IPalTypeSysVar current : (IPalTypeSysVar[])array) {
                    String out = current.toString();
                    if (out.length() > 0) {
                        this.consoleOut(kind, "\t" + current.toString());
                    }
                }
            }
        }

    }

    /**
     * A library without a positive database id and file number counts as active. Otherwise the
     * system files are loaded on first use, ignoring any failure, and the library is active only
     * if it lies on FNAT or FUSER.
     */
    private boolean isActiveSystemFile(IPalTypeLibId library) {
        if (library.getDatabaseId() > 0 && library.getFileNumber() > 0) {
            int kind = 0;
            if (this.fNat == null) {
                try {
                    this.setFnatFuser();
                } catch (Exception e) {
                    ;
                }
            }

            if (this.fNat != null && library.getDatabaseId() == this.fNat.getDatabaseId() && library.getFileNumber() == this.fNat.getFileNumber()) {
                kind = this.fNat.getKind();
            } else if (this.fUser != null && library.getDatabaseId() == this.fUser.getDatabaseId() && library.getFileNumber() == this.fUser.getFileNumber()) {
                kind = this.fUser.getKind();
            }

            if (kind == 0) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    private boolean isFnatSystemFile(IPalTypeLibId library) {
        if (library.getDatabaseId() > 0 && library.getFileNumber() > 0) {
            if (this.fNat != null && library.getDatabaseId() == this.fNat.getDatabaseId() && library.getFileNumber() == this.fNat.getFileNumber()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A prefix test, so "SYS" itself and every library starting with SYS except "SYSTEM" count.
     */
    private boolean isFnatLibrary(String libName) {
        return libName.startsWith("SYS") && !libName.equals("SYSTEM");
    }

    void consoleOut(int kind) {
        if (this.consolePort != 0) {
            this.sendConsoleEvent(new NatDebugEvent(kind));
        }

    }

    public final boolean isScreenProcessing() {
        return this.screenProcessing;
    }

    public final IPalTransactions getPalTransaction() {
        return this.palTransaction;
    }

    public final NdvException getScreenException() {
        return this.screenException;
    }

    public final ISuspendResult getSuspendedResult() {
        return this.suspendedResult;
    }

    public final boolean isDebugMode() {
        return this.debugMode;
    }

    public final boolean isScreensActice() {
        return this.isScreensActice;
    }

    public final void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public final void setScreensActice(boolean isScreensActice) {
        this.isScreensActice = isScreensActice;
    }

    public final void setScreenException(NdvException screenException) {
        this.screenException = screenException;
    }

    public final void setScreenProcessing(boolean screenProcessing) {
        this.screenProcessing = screenProcessing;
    }

    private final boolean isTerminateIO() {
        return this.terminateIO;
    }

    /**
     * Reports a failure while reading a callback answer as event 7 and waits for the
     * acknowledgement.
     */
    private void sendEventException(NdvException e) {
        this.sendEvent(new NatDebugEvent(7), e);
        NatDebugEvent finalEvent = this.getEvent();
        if (finalEvent.getEvent() == 8) {
            ;
        }

    }

    boolean useExistingConnection() {
        return this.isUseExisting;
    }

    void setExistingConnection(boolean isUseExisting) {
        this.isUseExisting = isUseExisting;
    }

    private boolean isDebugAttachActive() {
        return this.isDebugAttachActive;
    }

    private void setDebugAttachActive(boolean isDebugAttachActive) {
        this.isDebugAttachActive = isDebugAttachActive;
    }

    /**
     * Increments the sequence number before appending it, so connect gets 0 and each reconnect the
     * next number.
     */
    private String extendForHA(String inNdvParms) {
        String outNdvParms = inNdvParms;
        outNdvParms = outNdvParms + " HA_SEQUENTIAL_NUMBER=" + ++this.ha_seq_number;
        return outNdvParms;
    }

    /**
     * Once parameters containing APXSESSIONID are seen, high availability stays on for the rest of
     * the session.
     */
    private boolean isHA(String inNdvParms) {
        if (!this.isHa && inNdvParms.contains("APXSESSIONID")) {
            this.isHa = true;
        }

        return this.isHa;
    }

    /**
     * Sends a page in high-availability mode. If the server session has shut down, a new one is
     * created and the program restarted first. If the answer is empty because the peer closed
     * meanwhile, the same page is sent again after another reconnect. The elapsed time is logged
     * in milliseconds, so 250000000 ns shows as 250 ms.
     */
    private void haExchangeScreen(byte[] page) throws IOException, NdvException {
        this.start_time = System.nanoTime();
        if (this.palTransaction.isPeerSocketClosed()) {
            this.consoleOut(25, "HA(" + this.ha_seq_number + ") --> server session " + this.hostForIOReconnect + "(" + this.portForIOReconnect + ") has shut down");

            try {
                this.consoleOut(25, "HA(" + (this.ha_seq_number + 1) + ") --> create new server session on " + this.hostForIOReconnect + "(" + this.portForIOReconnect + ") ...");
                this.haConnectToContinueIO();
            } catch (PalResultException e) {
                ;
            }

            this.start_time = System.nanoTime();
        }

        this.suspendedResult = this.palTransaction.sendScreen(page);
        if (this.suspendedResult != null) {
            this.stream = this.suspendedResult.getScreen();
        }

        if (this.stream == null && this.palTransaction.isPeerSocketClosed()) {
            this.haExchangeScreen(page);
        } else {
            long end_time = System.nanoTime();
            int difference = (int)((end_time - this.start_time) / 1E06);
            this.consoleOut(25, "HA(" + this.ha_seq_number + ") --> next page received(*" + difference + " ms*)");
        }
    }

    /**
     * Builds a new transaction from the saved connection data with the next sequence number, rich
     * GUI on and token use off, and connects. A refused connection switches once to the
     * alternative host and port, if one was sent and differs from the current host. Other failures
     * return false. After success, the saved program is executed again with the library appended,
     * so the next page can be fetched.
     */
    private boolean haConnectToContinueIO() throws PalResultException, IOException, NdvException {
        boolean isSuccess = false;
        this.start_time = System.nanoTime();
        this.palTransaction = PalTransactionsFactory.newInstance(this.palClientIdentification, null);
        this.addPalTransactionCallbacks();
        StringBuilder allParms = new StringBuilder();
        String ndvParmsExt = this.extendForHA(this.parmForIOReconnect);
        allParms.append(ndvParmsExt);
        Map<String, String> connectParms = new HashMap<>();
        connectParms.put("host", this.hostForIOReconnect);
        connectParms.put("port", ((Integer)this.portForIOReconnect).toString());
        connectParms.put("user id", this.uidForIOReconnect);
        connectParms.put("session parameters", allParms.toString());
        connectParms.put("rich gui", ((Boolean)true).toString());
        connectParms.put("raw", "");
        connectParms.put("ssl/tls", ((Boolean)this.useSSL).toString());
        connectParms.put("ssl no authentication", ((Boolean)this.noauthent).toString());
        connectParms.put("use token", "false");

        try {
            this.lastConnectParms = new HashMap<>(connectParms);
            // The reconnect sets an empty password and no token instead of the client's
            // credentials.
            this.palTransaction.setNdvPassword("");
            this.palTransaction.setNdvToken(null);
            this.palTransaction.connect(connectParms);
            long end_time = System.nanoTime();
            int difference = (int)((end_time - this.start_time) / 1E06);
            this.consoleOut(25, "HA(" + this.ha_seq_number + ") --> server session created (*" + difference + " ms*)");
            isSuccess = true;
        } catch (ConnectException e) {
            if (this.hostAlternative != null && !this.hostAlternative.isEmpty() && !this.hostForIOReconnect.equalsIgnoreCase(this.hostAlternative)) {
                this.consoleOut(25, "HA(" + this.ha_seq_number + ")--> failed creating new server session");
                this.hostForIOReconnect = this.hostAlternative;
                this.portForIOReconnect = this.portAlternative;
                this.consoleOut(25, "HA(" + this.ha_seq_number + ") --> create new server session on " + this.hostForIOReconnect + "(" + this.portForIOReconnect + ") ...");
                this.haConnectToContinueIO();
                return isSuccess;
            }
        } catch (UnknownHostException e) {
            return isSuccess;
        } catch (IOException e) {
            return isSuccess;
        } catch (IllegalArgumentException e) {
            return isSuccess;
        } catch (IllegalStateException e) {
            return isSuccess;
        } catch (NullPointerException e) {
            return isSuccess;
        } catch (PalResultException e) {
            return isSuccess;
        } finally {
            if (isSuccess) {
                this.start_time = System.nanoTime();
                this.consoleOut(25, "HA(" + this.ha_seq_number + ") --> get next page from server runtime");
                this.palTransaction.execute(this.ndvObjectForReconnect + " " + this.libraryForIOReconnect);
            }

        }

        return isSuccess;
    }

    private boolean setHaAltServerHost() throws IOException, ClassNotFoundException {
        this.hostAlternative = (String)this.requestReader.readObject();
        this.sendRequestReply(new ArrayList());
        return false;
    }

    /**
     * A port string that is not numeric throws NumberFormatException, which setupEngine does not
     * catch.
     */
    private boolean setHaAltServerPort() throws IOException, ClassNotFoundException {
        String portString = (String)this.requestReader.readObject();
        this.portAlternative = Integer.parseInt(portString);
        this.sendRequestReply(new ArrayList());
        return false;
    }

    public char[] getNdvToken() {
        return this.ndvToken;
    }

    public String getNdvPassword() {
        return this.ndvPassword;
    }
}
