package com.zallador.natural.devenv.services.runtimeproxyclient;

import com.zallador.natural.devenv.services.attach.IDebugAttachEnv;
import com.zallador.natural.devenv.services.filetransfer.FileTransferBridgeMainframe;
import com.zallador.natural.devenv.services.filetransfer.FileTransferBridgeUnix;
import com.zallador.natural.devenv.services.preferences.INaturalPreferences;
import com.zallador.natural.devenv.services.runtimeproxy.NatDebugRequest;
import com.zallador.natural.filetransfer.external.INaturalFileTransfer;
import com.zallador.natural.filetransfer.external.INaturalFileTransferBridge;
import com.zallador.natural.filetransfer.external.INaturalFileTransferIO;
import com.zallador.natural.filetransfer.external.NaturalFileTransferFactory;
import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalDateFormat;
import com.zallador.naturalone.natural.auxiliary.project.internal.INaturalFileParserProperties;
import com.zallador.naturalone.natural.paltransactions.external.INatParm;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for communication handshake between product and NaDebug (Natural NDV Debug).
 */
public class SetupCommunication {
	/** localhost string */
	private static final String LOCALHOSTSTR = "localhost"; //$NON-NLS-1$
	/** the ip adress for the localhost (replacement for localhost: 127.0.0.1) */
	public static final String LOCALADDRESS = "127.0.0.1"; //$NON-NLS-1$
	/** debug request failed exception sting */
	private static final String REQ_FAILED = "Request failed: "; //$NON-NLS-1$
	/** error port not found sting */
	private static final String ERR_FREEPORT = "Unable to find free %s."; //$NON-NLS-1$
	/** event port string */
	private static final String EVENTPORT = "event port"; //$NON-NLS-1$
	/** file transfer port string */
	private static final String FILETRANSFERPORT = "file transfer port"; //$NON-NLS-1$
	/** console port string */
	private static final String CONSOLEPORT = "console port"; //$NON-NLS-1$
	/** request port string */
	private static final String REQUESTPORT = "request port"; //$NON-NLS-1$
	/** Natural I/O port string */
	private static final String IOPORT = "Natural I/O port"; //$NON-NLS-1$
	/** Natural I/O port occupied string */
	private static final String ERR_OCCUPIED_IOPORT = "Port %s is already occupied on this  machine.\\n\\n"
			+ "Please specify a different port inside the Natural I/O preferences and try again."; //$NON-NLS-1$
	/** connection to Ndv failed string */
	private static final String OPEN_FAILED = "Unable to connect to Ndv communication "; //$NON-NLS-1$
	/** port string */
	private static final String PORT = " port"; //$NON-NLS-1$
	/** localhost abbreviation string */
	private static final String LH = "localhost"; //$NON-NLS-1$
	/** request abbreviation string */
	private static final String REQ = "request"; //$NON-NLS-1$
	/** event abbreviation string */
	private static final String EVENT = "event"; //$NON-NLS-1$
	/** filetransfer abbreviation string */
	private static final String FT = "filetransfer"; //$NON-NLS-1$
	/** console abbreviation string */
	private static final String CONS = "console"; //$NON-NLS-1$
	/** empty string */
	private static final String EMPTYSTR = ""; //$NON-NLS-1$
	/** colon for pairs separation string */
	private static final String COL = ":"; //$NON-NLS-1$
	/** equals string */
	private static final String EQ = "="; //$NON-NLS-1$
	/** yes to debug attach string */
	private static final String YES = "YES"; //$NON-NLS-1$
	
	/**
	 * Private constructor to hide implicit one.
	 */
	private SetupCommunication() {
	}
	
	
	/**
	 * Searches for a free port on local host starting with parameter startPort
	 * and incrementing until a port is found or endPort is exceeded.
	 * @param startPort the port where to start searching
	 * @param endPort the port where to stop searching
	 * @return unused port number on successful search, otherwise -1
	 */
	private static int findFreePort(int startPort, int endPort) {
		int returnPort = -1;
		int port = startPort;

		// endPort is inclusive. If startPort is greater than endPort, no port is tried and -1 is
		// returned.
		while ((port <= endPort) && (returnPort == -1)) {
			try {
				try ( ServerSocket sock = new ServerSocket(port, 5, InetAddress.getByName(LOCALADDRESS)); ) {
					returnPort = sock.getLocalPort();
				}
			}
			catch (IOException e) {
				// A bind failure moves on to the next number. Other exceptions are not caught
				// here.
				port++;
			}
		}
		return returnPort;
	}

	/**
	 * send security secrets (aka cloud tokens) - private implementation
	 * 
	 * @param debugChannels main channels
	 * @param token cloud token
	 * @param passwordKey passwd key
	 */
	private static String sendSecrets(IDebugChannels debugChannels, char[] token, String passwordKey) {
		// send tokens
		String returnMsg = EMPTYSTR;
		// The token goes out as the char array itself, and only if it is non-empty.
		if (token != null && token.length > 0) {
			returnMsg = sendRequest(debugChannels, new NatDebugRequest(34), token);
		}
		// The password key is sent only if the token step did not fail. Here an empty key is still
		// sent when it is non-null.
		if (passwordKey != null && returnMsg.isEmpty()) {
			returnMsg = sendRequest(debugChannels, new NatDebugRequest(35), passwordKey);
		}
		return returnMsg;
	}

	/**
	 * send debug attach - private implementation
	 * 
	 * @param debugChannels communication channels
	 * @param debugAttachData the id (client kernel id from the running debug natural server) of the process we want to attach to
	 */
	private static String sendDebugAttach(IDebugChannels debugChannels, IDebugAttachEnv debugAttachData) {
		String returnMsg = EMPTYSTR;
		// attach active
		returnMsg = sendRequest(debugChannels, new NatDebugRequest(25), YES);
		if (returnMsg.isEmpty()) {
			// client id
			returnMsg = sendRequest(debugChannels, new NatDebugRequest(26),
					debugAttachData.getClientId());
			if (returnMsg.isEmpty()) {
				// das host
				returnMsg = sendRequest(debugChannels, new NatDebugRequest(27),
						debugAttachData.getDasHost());
				if (returnMsg.isEmpty()) {
					// das port
					returnMsg = sendRequest(debugChannels, new NatDebugRequest(28),
							debugAttachData.getDasPort());
					if (returnMsg.isEmpty()) {
						// das tls active
						returnMsg = sendRequest(debugChannels, new NatDebugRequest(32),
								String.valueOf(debugAttachData.isTLSActive()));
						if (returnMsg.isEmpty()) {
							// das tls no auth
							returnMsg = sendRequest(debugChannels, new NatDebugRequest(33), String.valueOf(debugAttachData.useTLSNoAuthentication()));
						}
					}
				}
			}
		}
		return returnMsg;
	}

	/**
	 * Send a single request with error handling
	 * @param debugChannels the communication channels
	 * @param request the request type
	 * @param data the appended data
	 * @return error string and an empty string otherwise
	 */
	private static String sendRequest(IDebugChannels debugChannels, NatDebugRequest request, Object data) {
		String returnMsg = EMPTYSTR;
		try {
			// Every request is answered by exactly one reply object. The reply is read and
			// discarded to keep the request stream in step with the responses. With null data only
			// the request object is written.
			debugChannels.getRequestWriter().writeObject(request);
			if (data != null) {
				debugChannels.getRequestWriter().writeObject(data);
			}
			debugChannels.getRequestWriter().flush();
			// The reply is cast to ArrayList<String>. A reply of another type raises
			// ClassCastException, which is not turned into an error message here.
			@SuppressWarnings({ "unused", "unchecked" }) ArrayList<String> macroList =
					(ArrayList<String>) debugChannels.getRequestReader().readObject();

		}
		catch (IOException | ClassNotFoundException e) {
			// The message uses the request's string form. The exception itself is kept on the
			// channels for the caller.
			returnMsg = REQ_FAILED + request;
			debugChannels.setThrowable(e);
		}
		return returnMsg;
	}

	/**
	 * Overlays with values of the Natural preferences mainframe properties values.
	 * @param natParm the existing INatParm of the Natural Process
	 * @param parserProperties the parser object with values from the properties the tab or the preference page
	 * @param isMF true for a mainframe, where a line size of zero is not overlaid
	 */
	public static void overlayNatParm(INatParm natParm, INaturalFileParserProperties parserProperties,
			boolean isMF) {
		// Each character is narrowed to a byte, so only its low 8 bits are kept.
		natParm.getCharAssign().setTermCommandChar((byte) parserProperties.getCf());
		natParm.getCharAssign().setDecimalChar((byte) parserProperties.getDc());
		natParm.getCharAssign().setInputAssignment((byte) parserProperties.getIa());
		natParm.getCharAssign().setInputDelimiter((byte) parserProperties.getId());
		byte thouSep = (byte) parserProperties.getThsepch();
		natParm.getCharAssign().setThousandSeperator(thouSep);
		natParm.getLimit().setProcessingLoopLimit((int) parserProperties.getLt());
		// if 'Use Preference Settings for Attribs, Line and Page Size' is checked then LS did store a zero and we
		// should not overlay this at mainframe
		if (!isMF || parserProperties.getLs() != 0) {
			natParm.getReport().setLineSize(parserProperties.getLs());
		}
		natParm.getReport().setPageSize(parserProperties.getPs());
		natParm.getReport().setSpacingFactor(parserProperties.getSf());
		// When getCompOpt() returns null, the three flags (64, 8, 16) are left untouched.
		if (natParm.getCompOpt() != null) {
			if (parserProperties.isDbshortOn()) {
				natParm.getCompOpt().setFlags(64);
			}
			else {
				natParm.getCompOpt().resetFlags(64);
			}
		}
		if (natParm.getCompOpt() != null) {
			if (parserProperties.isFsOn()) {
				natParm.getCompOpt().setFlags(8);
			}
			else {
				natParm.getCompOpt().resetFlags(8);
			}
		}
		if (natParm.getCompOpt() != null) {
			if (parserProperties.isStructuredMode()) {
				natParm.getCompOpt().setFlags(16);
			}
			else {
				natParm.getCompOpt().resetFlags(16);
			}
		}
		if (natParm.getRegional() != null) {
			natParm.getRegional().setCodePage(parserProperties.getCp());
		}
		ENaturalDateFormat eDf = parserProperties.getDtform();
		// date format letters: 'E', 'G', 'I', 'U'
		switch (eDf) {
			case EUROPE:
				// The bytes 69, 71, 73 and 85 are the ASCII codes of the letters 'E', 'G', 'I' and
				// 'U'.
				natParm.getFldApp().setDateFormat((byte) 69);
				break;
			case GERMANY:
				natParm.getFldApp().setDateFormat((byte) 71);
				break;
			case INTERNATIONAL:
				natParm.getFldApp().setDateFormat((byte) 73);
				break;
			case USA:
				natParm.getFldApp().setDateFormat((byte) 85);
				break;
			default:
				natParm.getFldApp().setDateFormat((byte) 73);
				break;
		}
	}
	
	/**
	 * Construct the arguments to be given to 'runtime proxy' that to start the processes.
	 * 
	 * @param argsJavaEnv the leading Java environment arguments, may be null
	 * @param launchArguments the arguments map
	 * @param debugPorts the ports used for the debug
	 * @return string array for the runtime proxy arguments
	 */
	public static String[] constructArguments(List<String> argsJavaEnv, ILaunchArguments launchArguments,
			IDebugPorts debugPorts) {
		List<String> arguments = new ArrayList<String>();
		
		// The Java environment arguments come first, followed by KEY=value pairs.
		if (argsJavaEnv != null) {
			arguments.addAll(argsJavaEnv);
		}
		boolean isDebugAttachActive = launchArguments instanceof IAttachArguments; 
		// Without attach, clid is null, so string concatenation produces the literal
		// "DEBUGATTACHCLIENTID=null". Any other null getter value also appears as "null".
		String clid = isDebugAttachActive ? ((IAttachArguments) launchArguments).getClientId() : null;
		arguments.add("MODE" + EQ + launchArguments.getDebug());
		arguments.add("HOST" + EQ + launchArguments.getRuntimeHost());
		arguments.add("PORT" + EQ + launchArguments.getRuntimePort());
		arguments.add("USER" + EQ + launchArguments.getUser());
		arguments.add("CMDLINE" + EQ + launchArguments.getCmdLine());
		arguments.add("LIBRARY" + EQ + launchArguments.getLibrary());
		arguments.add("LIBRARY_FUSER" + EQ + launchArguments.getLibraryFuser());
		arguments.add("OBJECT" + EQ + launchArguments.getProgram());
		arguments.add("PARAMETER" + EQ + launchArguments.getParameter());
		arguments.add("SCREENPORTTIMEOUT" + EQ + launchArguments.getScreenPortTimeout());
		arguments.add("RICH_GUI" + EQ + launchArguments.isNaturalForAjax());
		arguments.add("ISDAP" + EQ + launchArguments.getProtocolType());
		arguments.add("DEBUGATTACHACTIVE" + EQ + isDebugAttachActive);
		arguments.add("DEBUGATTACHCLIENTID" + EQ + clid);
		arguments.add("RETRIEVELASTMSG" + EQ + launchArguments.getRetrieveLastMsg());
		arguments.add("USESSL" + EQ + launchArguments.getSsl());
		arguments.add("SSLTRUSTSTOREPATH" + EQ + launchArguments.getTrustStore());
		arguments.add("SSLTRUSTSTOREPWD" + EQ + launchArguments.getTrustStorePwd());
		arguments.add("NOSSLAUTHEN" + EQ + launchArguments.getNoSslAuten());
		arguments.add("REQ_PORT" + EQ + debugPorts.getRequestPort());
		arguments.add("EVENT_PORT" + EQ + debugPorts.getEventPort());
		arguments.add("FILETRANSFER_PORT" + EQ + debugPorts.getFileTransferPort());
		arguments.add("SCREENPORT" + EQ + debugPorts.getScreenPort());
		arguments.add("CONSOLE_PORT" + EQ + debugPorts.getConsolePort());
		// Only whether a token exists is passed here. The password key itself is passed as a
		// value.
		arguments.add("TOKEN" + EQ + launchArguments.hasToken());
		arguments.add("PASSWORDKEY" + EQ + launchArguments.getPasswordKey());
		return arguments.toArray(new String[arguments.size()]);
	}
	
	/**
	 * Construct the browser URL for launching in client from the preferences.
	 * 
	 * @param naturalPreferences the preferences
	 * @return the URL as string
	 * @throws UnknownHostException if the local host name could not be resolved into an address
	 */
	public static String constructBrowserUrl(INaturalPreferences naturalPreferences) throws UnknownHostException {
		// prefix
		String url = naturalPreferences.isAppServerSSL() ? "https://" : "http://"; //$NON-NLS-1$ //$NON-NLS-2$

		StringBuilder builder = new StringBuilder();
		String localHost = null;
		if (naturalPreferences.isNaturalForAjax()) {
			// in case of ajax client
			String urlPart1 = "/servlet/StartCISPage?PAGEURL=/cisnatural/NatLogon.html"; //$NON-NLS-1$
			String urlClHost = "&xciParameters.natserver="; //$NON-NLS-1$
			String urlClPort = "&xciParameters.natport="; //$NON-NLS-1$
			String urlUser = "&xciParameters.natuser=NDV"; //$NON-NLS-1$
			String urlSession = "&xciParameters.natsession=Local"; //$NON-NLS-1$
			String urlTimeout = "&xciParameters.nattimeout=0"; //$NON-NLS-1$
			String urlNwoAutoskip = "&xciParameters.nwoautoskip=true"; //$NON-NLS-1$
			
			builder.append(url);
			builder.append(naturalPreferences.getAppServerHost());
			builder.append(":"); //$NON-NLS-1$
			builder.append(naturalPreferences.getAppSeverPort());
			builder.append("/"); //$NON-NLS-1$
			builder.append(naturalPreferences.getAppServerName());
			builder.append(urlPart1);
			builder.append(urlClHost);
			// keep a loopback application server host, otherwise use the address of the local host
			localHost = getLocalHostString(naturalPreferences.getAppServerHost());
			if (localHost != null) {
				builder.append(localHost);
			}
			else {
				builder.append(InetAddress.getLocalHost().getHostAddress());
			}
			builder.append(urlClPort);
			builder.append(naturalPreferences.getScreenPort());
			builder.append(urlSession);
			if (naturalPreferences.isAppServerAutoSkip()) {
				builder.append(urlNwoAutoskip);
			}
			builder.append(urlUser);
			builder.append(urlTimeout);
		}
		else {
			// The non-Ajax form has no autoskip parameter, and its session is "localhost" instead
			// of "Local".
			String urlPart1 = "/natural.jsp"; //$NON-NLS-1$
			String urlClHost = "?natserver="; //$NON-NLS-1$
			String urlClPort = "&natport="; //$NON-NLS-1$
			String urlUser = "&natuser=NDV"; //$NON-NLS-1$
			String urlSession = "&natsession=localhost"; //$NON-NLS-1$
			String urlTimeout = "&nattimeout=0"; //$NON-NLS-1$
			builder.append(url);
			builder.append(naturalPreferences.getAppServerHost());
			builder.append(":"); //$NON-NLS-1$
			builder.append(naturalPreferences.getAppSeverPort());
			builder.append("/"); //$NON-NLS-1$
			builder.append(naturalPreferences.getAppServerName());
			builder.append(urlPart1);
			builder.append(urlClHost);
			// keep a loopback application server host, otherwise use the address of the local host
			localHost = getLocalHostString(naturalPreferences.getAppServerHost());
			if (localHost != null) {
				builder.append(localHost);
			}
			else {
				builder.append(InetAddress.getLocalHost().getHostAddress());
			}
			builder.append(urlClPort);
			builder.append(naturalPreferences.getScreenPort());
			builder.append(urlSession);
			builder.append(urlUser);
			builder.append(urlTimeout);
		}
		return builder.toString();
	}

	/**
	 * Get localhost string if parameter is equal 127.0.0.1 or localhost.
	 * 
	 * @param host host string
	 * @return localhost if host is localhost or 127.0.0.1 and null otherwise
	 */
	private static String getLocalHostString(String host) {
		String localHost = null;
		// Exact, case-sensitive match: "LOCALHOST" or another loopback form returns null.
		if (host.equals(LOCALHOSTSTR) || host.equals(LOCALADDRESS)) {
			localHost = host;
		}
		return localHost;
	}
	
	/**
	 * Initializes and creates the debug and console ports of the NDV engine
	 * @param debugPorts the reference of the debug ports object
	 * @param isConsole the boolean console on/off
	 * @param screenPortStart first port to try for the Natural I/O port, -1 for none
	 * @return the error message or an empty string
	 */
	public static String createPorts(IDebugPorts debugPorts, boolean isConsole, int screenPortStart) {

		// The range 0..0 makes exactly one attempt, letting the system assign the port. An early
		// return leaves the ports found so far already set on debugPorts.
		int eventPort = findFreePort(0, 0);
		if (eventPort == -1) {
			return String.format(ERR_FREEPORT, EVENTPORT);
		}
		else {
			debugPorts.setEventPort(eventPort);
		}
		int fileTransferPort = findFreePort(0, 0);
		if (fileTransferPort == -1) {
			return String.format(ERR_FREEPORT, FILETRANSFERPORT);
		}
		else {
			debugPorts.setFileTransferPort(fileTransferPort);
		}
		int requestPort = findFreePort(0, 0);
		if (requestPort == -1) {
			return String.format(ERR_FREEPORT, REQUESTPORT);
		}
		else {
			debugPorts.setRequestPort(requestPort);
		}
		if (screenPortStart != -1) {
			int searchCount = 10;
			// The range is inclusive, so 11 ports are tried: a start of 2000 tries 2000 through
			// 2010. A start of 0 gets an ephemeral port on the first try.
			int screenPort = findFreePort(screenPortStart, screenPortStart + searchCount);
			if (screenPort == -1) {
				// A non-zero start was a port chosen in the preferences, so the message names that
				// port rather than a generic failure.
				if (screenPortStart != 0) {
					return String.format(ERR_OCCUPIED_IOPORT, Integer.valueOf(screenPortStart));
				}
				else {
					return String.format(ERR_FREEPORT, IOPORT);
				}
			}
			else {
				debugPorts.setScreenPort(screenPort);
			}
		}
		// 0 marks "no console" and is stored even when the console is off.
		int cPort = 0;
		if (isConsole) {
			cPort = findFreePort(0, 0);
			if (cPort == -1) {
				return String.format(ERR_FREEPORT, CONSOLEPORT);
			}
		}
		debugPorts.setConsolePort(cPort);
		return EMPTYSTR;
	}
	
	/**
	 * Initialize the runtime proxy for the debug
	 * 
	 * @param debugChannels the communication channels
	 * @param debugAttachData the process (NDV Natural Server Remote Debug Client Id, Das Host, Das Port) to (re)attach,
	 *        null on regular start and restart
	 * @param supportedRemoteVersions the supported protocol versions, may be null
	 * @param stepLibs the step libraries
	 * @param privateMode private mode yes/no
	 * @param token the cloud authentication token
	 * @param passwordKey the password key
	 * @param appServerHost the application server host
	 * @return the error message in event of an error or an empty string
	 */
	public static String initializeRuntimeProxy(IDebugChannels debugChannels, IDebugAttachEnv debugAttachData,
			ArrayList<Integer> supportedRemoteVersions, IStepLibs stepLibs, boolean privateMode, char[] token,
			String passwordKey,	String appServerHost) {
		String returnMsg = EMPTYSTR;
		// send supported protocol version
		if ((supportedRemoteVersions != null)) {
			returnMsg = sendRequest(debugChannels,new NatDebugRequest(18), supportedRemoteVersions);
			if (!returnMsg.isEmpty()) {
				return returnMsg;
			}
		}
		// send security
		if (token != null && token.length > 0 || passwordKey != null && !passwordKey.isEmpty()) {
			returnMsg = sendSecrets(debugChannels, token, passwordKey);
			if (!returnMsg.isEmpty()) {
				return returnMsg;
			}
		}
		// send debug attach
		if (debugAttachData != null) {
			returnMsg = sendDebugAttach(debugChannels, debugAttachData);
			if (!returnMsg.isEmpty()) {
				return returnMsg;
			}
		}
		// send steplibs
		if (stepLibs != null && stepLibs.getStepLibs() != null) {
			// set steplibslist
			returnMsg = sendRequest(debugChannels, new NatDebugRequest(17), stepLibs.getStepLibs());
			if (!returnMsg.isEmpty()) {
				return returnMsg;
			}
			// set stelibsformat
			returnMsg = sendRequest(debugChannels, new NatDebugRequest(24), stepLibs.getStebLibsFormat());
			if (!returnMsg.isEmpty()) {
				return returnMsg;
			}
		}
		// send privatemode
		if (privateMode) {
			// Boxed to Boolean.TRUE, since this branch runs only when privateMode is true.
			returnMsg = sendRequest(debugChannels, new NatDebugRequest(19), privateMode);
			if (!returnMsg.isEmpty()) {
				return returnMsg;
			}
		}
		// set loopback yes/no
		boolean isLoopbackAddress = getLocalHostString(appServerHost) != null;
		if (isLoopbackAddress) {
			returnMsg = sendRequest(debugChannels, new NatDebugRequest(36), isLoopbackAddress);
			if (!returnMsg.isEmpty()) {
				return returnMsg;
			}
		}
		// send initialize
		returnMsg = sendRequest(debugChannels, new NatDebugRequest(20), null);
		return returnMsg;
	}

	/**
	 * Open remaining communication channels
	 * 
	 * @param debugChannels the communication channels
	 * @param debugPorts the ports for debug
	 * @return error message
	 */
	public static String openChannels(final IDebugChannels debugChannels, final IDebugPorts debugPorts) {
		// local helper that connects a single channel and opens its object streams
		final class ConnectSetup {
			private int port;
			private Socket socket;
			private ObjectOutputStream writer;
			private ObjectInputStream reader;
			private Exception e;
			private String message;
			private String kind;
			private final static String msgpre = OPEN_FAILED;
			private final static String msgpost = PORT;
			Socket getSocket() {return socket;};
			ObjectOutputStream getWriter() {return writer;}
			ObjectInputStream getReader() {return reader;}
			Exception getE() {return e;}
			String getMessage() {return message;}
					
			ConnectSetup(int port, String kind) {
				this.port=port;
				this.kind=kind;
			}
			void setup() {
				// try connecting to the ports
				int loopCount = 0;
				// Up to 20000 attempts, each preceded by a 500 ms sleep, so a port that never
				// opens blocks this thread for about 10000 s (roughly 2.8 hours). Even a first-try
				// connect waits 0.5 s.
				do {
					loopCount++;
					try {
						Thread.sleep(500);
						socket = new Socket(LOCALHOSTSTR, port);
					}
					catch (Exception excep) {
						e = excep;
						socket = null;
					}
				}
				while (socket == null && loopCount < 20000);
				// Socket can only stay null via the catch above, so e then holds the exception
				// from the last attempt.
				if (socket == null) {
					message = msgpre + kind + msgpost;
				}
				else {
					// Clears any exception kept from an earlier failed attempt, so the caller's
					// check getE() == null means the connection succeeded.
					e=null;
					try {
						writer = new ObjectOutputStream(socket.getOutputStream());
						// The output stream is created first because its constructor writes the
						// stream header, while the ObjectInputStream constructor blocks until the
						// peer's header arrives; if both ends opened the input first, neither
						// would ever send a header.
						reader = new ObjectInputStream(socket.getInputStream());
					}
					catch (UnknownHostException except) {
						message = msgpre + kind + msgpost;
						e = except;
					}
					catch (IOException excep) {
						message = msgpre + kind + msgpost;
						e = excep;
					}		
				}
			}
		};
		ConnectSetup connectSetupRequest=null;
		String returnMsg = EMPTYSTR;
		// request port
		connectSetupRequest = new ConnectSetup(debugPorts.getRequestPort(), REQ);
		connectSetupRequest.setup();
		// Failure is detected through the stored exception, not the message. Channels opened
		// before a failure stay set on debugChannels.
		if (connectSetupRequest.getE() != null) {
			debugChannels.setThrowable(connectSetupRequest.getE());
			return connectSetupRequest.getMessage();
		}
		else {
			// Only the request channel keeps its socket; the other channels hand over just their
			// streams.
			debugChannels.setRequestSocket(connectSetupRequest.getSocket());
			debugChannels.setRequestWriter(connectSetupRequest.getWriter());
			debugChannels.setRequestReader(connectSetupRequest.getReader());
		}
		// event port
		connectSetupRequest = new ConnectSetup(debugPorts.getEventPort(), EVENT);
		connectSetupRequest.setup();
		if (connectSetupRequest.getE() != null) {
			debugChannels.setThrowable(connectSetupRequest.getE());
			return connectSetupRequest.getMessage();
		}
		else {
			debugChannels.setEventWriter(connectSetupRequest.getWriter());
			debugChannels.setEventReader(connectSetupRequest.getReader());
		}
		// file transfer port
		connectSetupRequest = new ConnectSetup(debugPorts.getFileTransferPort(), FT);
		connectSetupRequest.setup();
		if (connectSetupRequest.getE() != null) {
			debugChannels.setThrowable(connectSetupRequest.getE());
			return connectSetupRequest.getMessage();
		}
		else {
			debugChannels.setFileTransferWriter(connectSetupRequest.getWriter());
			debugChannels.setfileTransferReader(connectSetupRequest.getReader());
		}
		// console port
		if (debugPorts.getConsolePort() != 0) {
			connectSetupRequest = new ConnectSetup(debugPorts.getConsolePort(), CONS);
			connectSetupRequest.setup();
			if (connectSetupRequest.getE() != null) {
				debugChannels.setThrowable(connectSetupRequest.getE());
				return connectSetupRequest.getMessage();
			}
			else {
				debugChannels.setConsoleReader(connectSetupRequest.getReader());
				debugChannels.setConsoleWriter(connectSetupRequest.getWriter());
			}
		}
		return returnMsg;
	}

	/**
	 * Perform the file transfer. Creates the bridge depending on NDV Type and INaturalFileTransferFactory. Calls
	 * #perform
	 * @param fileTransferPageReader the file transfer reader port
	 * @param fileTransferPageWriter the file transfer writer port
	 * @param fileTransferIO the actual io handler of the implementor
	 * @param translation translation between platform code and ebcdic
	 * @param palProperties the PAL properties with the NDV type (mainframe, unix)
	 * @param isnatShareExternal whether NatShare is external, passed to the file transfer factory
	 * @return the return code of the INaturalFileTransfer
	 * @throws IOException if an I/O error occurred
	 */
	public static int performFileTransfer(ObjectInputStream fileTransferPageReader,
			ObjectOutputStream fileTransferPageWriter, INaturalFileTransferIO fileTransferIO, String translation,
			IPalProperties palProperties, boolean isnatShareExternal) throws IOException {
		// the bridge implementation of file transfer and strategy specific processing
		boolean trace = System.getProperty("one.uxfttrace") != null; //$NON-NLS-1$
		INaturalFileTransferBridge bridge;
		// NDV type 1 is mainframe
		boolean isMainframe = palProperties.getNdvType() == 1;
		// Every NDV type other than 1 gets the Unix bridge.
		if (isMainframe) {
			bridge = new FileTransferBridgeMainframe(fileTransferPageReader, fileTransferPageWriter);
		}
		else {
			bridge = new FileTransferBridgeUnix(fileTransferPageReader, fileTransferPageWriter, trace, palProperties
					.getNdvVersion());
		}
		INaturalFileTransfer fileTransfer = NaturalFileTransferFactory.newInstance(bridge, fileTransferIO, translation,
				isMainframe, isnatShareExternal);
		return fileTransfer.perform();
	}
}
