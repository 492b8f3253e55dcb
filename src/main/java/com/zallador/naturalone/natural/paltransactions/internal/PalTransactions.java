/*
 * Runs operations against the server over one TCP socket, one line of JSON out and one line in.
 * Every server request goes through call(), which checks the socket, traces, writes, waits for the
 * reply, records it and its messages, answers an SQL logon request, and throws the server's error
 * when "ok" is not true. connect() must come first; it opens the socket, resets the status flags
 * and clears the cached system files and configuration. A list request fetches the whole list in
 * one reply, and first/next then hand it out in blocks from one shared pending list. Source
 * transfers go through callWithTimeStamp so that the caller's time stamp follows the server's.
 */
package com.zallador.naturalone.natural.paltransactions.internal;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zallador.naturalone.natural.pal.PalTypeCP;
import com.zallador.naturalone.natural.pal.PalTypeCmdGuard;
import com.zallador.naturalone.natural.pal.PalTypeDbgNatStack;
import com.zallador.naturalone.natural.pal.PalTypeDbgSpy;
import com.zallador.naturalone.natural.pal.PalTypeDbgStackFrame;
import com.zallador.naturalone.natural.pal.PalTypeDbgStatus;
import com.zallador.naturalone.natural.pal.PalTypeDbgSyt;
import com.zallador.naturalone.natural.pal.PalTypeDbgVarValue;
import com.zallador.naturalone.natural.pal.PalTypeLibId;
import com.zallador.naturalone.natural.pal.PalTypeLibrary;
import com.zallador.naturalone.natural.pal.PalTypeLibraryStatistics;
import com.zallador.naturalone.natural.pal.PalTypeNotify;
import com.zallador.naturalone.natural.pal.PalTypeObject;
import com.zallador.naturalone.natural.pal.PalTypeSQLAuthentification;
import com.zallador.naturalone.natural.pal.PalTypeSearchResult;
import com.zallador.naturalone.natural.pal.PalTypeSearchStatus;
import com.zallador.naturalone.natural.pal.PalTypeStream;
import com.zallador.naturalone.natural.pal.PalTypeSysVar;
import com.zallador.naturalone.natural.pal.PalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.IFileProperties;
import com.zallador.naturalone.natural.pal.external.IPalTimeoutHandler;
import com.zallador.naturalone.natural.pal.external.IPalTypeCP;
import com.zallador.naturalone.natural.pal.external.IPalTypeCmdGuard;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgNatStack;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSpy;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStackFrame;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStatus;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSyt;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarContainer;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarDesc;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarValue;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgaRecord;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibrary;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibraryStatistics;
import com.zallador.naturalone.natural.pal.external.IPalTypeNotify;
import com.zallador.naturalone.natural.pal.external.IPalTypeObjDesc2;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSearchInfo;
import com.zallador.naturalone.natural.pal.external.IPalTypeStream;
import com.zallador.naturalone.natural.pal.external.IPalTypeSysVar;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.PalTimeoutException;
import com.zallador.naturalone.natural.pal.external.PalTrace;
import com.zallador.naturalone.natural.paltransactions.external.EDownLoadOption;
import com.zallador.naturalone.natural.paltransactions.external.ELibraryStatisticsOption;
import com.zallador.naturalone.natural.paltransactions.external.EObjectKind;
import com.zallador.naturalone.natural.paltransactions.external.EReadOption;
import com.zallador.naturalone.natural.paltransactions.external.EStepLibFormat;
import com.zallador.naturalone.natural.paltransactions.external.EUploadOption;
import com.zallador.naturalone.natural.paltransactions.external.IDebugAttachWaitCallBack;
import com.zallador.naturalone.natural.paltransactions.external.IDownloadResult;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsg;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsgCallBack;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsgRecord;
import com.zallador.naturalone.natural.paltransactions.external.ILibraryInfo;
import com.zallador.naturalone.natural.paltransactions.external.INatParm;
import com.zallador.naturalone.natural.paltransactions.external.IPalArabicShaping;
import com.zallador.naturalone.natural.paltransactions.external.IPalClientIdentification;
import com.zallador.naturalone.natural.paltransactions.external.IPalExecutionContext;
import com.zallador.naturalone.natural.paltransactions.external.IPalPreferences;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;
import com.zallador.naturalone.natural.paltransactions.external.IPalSQLIdentification;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.IPalTypeSQLAuthentification;
import com.zallador.naturalone.natural.paltransactions.external.ISearchReplyCallback;
import com.zallador.naturalone.natural.paltransactions.external.IServerConfiguration;
import com.zallador.naturalone.natural.paltransactions.external.ISourceLookupResult;
import com.zallador.naturalone.natural.paltransactions.external.ISuspendResult;
import com.zallador.naturalone.natural.paltransactions.external.ITransactionContext;
import com.zallador.naturalone.natural.paltransactions.external.ITransactionContextDownload;
import com.zallador.naturalone.natural.paltransactions.external.InvalidSourceException;
import com.zallador.naturalone.natural.paltransactions.external.More;
import com.zallador.naturalone.natural.paltransactions.external.ObjectProperties;
import com.zallador.naturalone.natural.paltransactions.external.PalCompileResultException;
import com.zallador.naturalone.natural.paltransactions.external.PalConnectResultException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The transactions of a client with a Natural Development Server over TCP. Each transaction is one
 * request and one reply, each a line of JSON: the request names its operation in "op" and carries
 * its arguments; the reply has "ok" true and the results, or "ok" false with the server's error
 * "number", "kind" and "text" (and "row", "column" ... for a compile error, "reason" for a refused
 * connect). Records go by the names of their fields.
 */
public class PalTransactions implements IPalTransactions {

	/**
	 * Size of each block that first/next hand out. A list of 250 entries comes out as 100, 100 and
	 * 50, and after that as empty arrays.
	 */
	private static final int BLOCK = 100;

	/**
	 * Maps by fields only: getters and setters are ignored in both directions, so the field names
	 * of the record classes are the JSON names on the wire. Reply fields that a record lacks are
	 * skipped rather than failing the conversion. The one configured mapper is shared by all
	 * instances.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.setVisibility(PropertyAccessor.ALL, Visibility.NONE)
			.setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * May be null; connect then sends 0 as the client id.
	 */
	private final IPalClientIdentification clientIdentification;
	/**
	 * Null until the first connect. disconnect closes the socket but keeps the reference, so call
	 * and isConnected also test isClosed.
	 */
	private Socket socket;
	/**
	 * Reads in UTF-8; each readLine returns one whole reply.
	 */
	private BufferedReader in;
	/**
	 * Writes in UTF-8. Every request must be flushed, or the server never sees it while the client
	 * blocks waiting for the reply.
	 */
	private Writer out;
	/**
	 * Set by disconnect, including the one done on a time-out stop, and cleared by connect.
	 */
	private boolean disconnected;
	/**
	 * Set only when readLine reaches the end of the stream; cleared by connect.
	 */
	private boolean peerSocketClosed;
	/**
	 * Set by terminateIO and by each suspend reply whose status reports termination. Cleared by
	 * connect and by any later suspend reply without that status.
	 */
	private boolean sessionTerminated;
	/**
	 * Kept for reconnect and toString, so these maps must hold "host" and "port".
	 */
	private Map<String, String> connectParms;
	/**
	 * Sent with each connect. That request always has a "password" key, so call traces it by op
	 * name only and the token never appears in the trace either.
	 */
	private String password;
	private char[] token;
	/**
	 * Starts true; the value is sent with each connect.
	 */
	private boolean automaticLogon = true;
	/**
	 * Read only in connect, for the socket time-out in seconds. A later change takes effect at the
	 * next connect.
	 */
	private IPalPreferences preferences;
	/**
	 * Answers the server's SQL logon requests inside call. While it is null, such a reply goes on
	 * to the "ok" check.
	 */
	private IPalSQLIdentification sqlIdentification;
	/**
	 * Asked after each socket time-out whether to keep waiting. While it is null, the reader waits
	 * through any number of time-outs.
	 */
	private IPalTimeoutHandler timeoutHandler;
	/**
	 * Gives run the library search order. While it is null, run sends a null "searchOrder".
	 */
	private IPalExecutionContext executionContext;
	/**
	 * Shapes each source line before upload and unshapes each line after downloadSource. While it
	 * is null, lines go through unchanged.
	 */
	private IPalArabicShaping arabicShaping;
	/**
	 * Taken from the connect reply. After a refused connect it is replaced by an empty
	 * PalProperties, so old session data does not linger.
	 */
	private PalProperties properties;
	/**
	 * Cached after the first getSystemFiles and cleared on connect.
	 */
	private IPalTypeSystemFile[] systemFiles;
	/**
	 * Cached after the first getServerConfiguration and cleared on connect.
	 */
	private ServerConfiguration configuration;
	/**
	 * Starts as a fresh NatParm and is sent with every execute, command and debugStart.
	 */
	private INatParm natParm = new NatParm();
	/**
	 * Either fetched once from the server or set by the caller, and sent with every run. Unlike
	 * the other caches, connect does not clear it.
	 */
	private IPalTypeSysVar[] systemVariables;
	/**
	 * Replaced only by a reply that carries "messages". After a reply without them, getLastMsg
	 * still shows an earlier request's messages.
	 */
	private LastMsgRecord[] lastMessages = new LastMsgRecord[0];
	/** The reply of the last request, also when it was an error. */
	private JsonNode lastReply;
	/**
	 * Rest of the last list that has not yet been handed out. Libraries and objects share it, so
	 * starting one listing drops what was left of the other.
	 */
	private final List<Object> pending = new ArrayList<Object>();
	/**
	 * Result of the last utilityBufferSend: at most one of these two fields is set. Both stay null
	 * when that call failed with an IOException.
	 */
	private byte[] utilityReply;
	private PalResultException utilityError;

	public PalTransactions(IPalClientIdentification clientIdentification) {
		this.clientIdentification = clientIdentification;
	}

	public IPalClientIdentification getClientIdentification() {
		return clientIdentification;
	}

	/**
	 * @return the key of a system file that is not active in the session, so that the server
	 *         looks for the library in that system file
	 */
	public static IPalTypeSystemFile createInactiveSystemFileKey(String library, int databaseId, int fileNumber) {
		// The key holds only the database id, the file number and a fixed third value; the library
		// name does not enter it.
		return new PalTypeSystemFile(databaseId, fileNumber, 3);
	}

	/**
	 * @return the step libraries in the order they are shown: the order in which they are
	 *         searched, the last searched (SYSTEM) last, duplicates and entries without a library
	 *         (an unset NSV steplib) dropped
	 */
	public static IPalTypeLibId[] librarySearchOrder2DisplayOrder(IPalTypeLibId[] libraries) {
		// Keeps the first occurrence of each entry, in input order. Example: [A(1,2), unset,
		// A(1,2), B(1,2), A(1,3)] gives [A(1,2), B(1,2), A(1,3)].
		List<IPalTypeLibId> order = new ArrayList<IPalTypeLibId>();
		for (IPalTypeLibId library : libraries) {
			// An entry with no library counts as already shown, so it is dropped. Because of this,
			// no entry in order has a null library, and the equals call below is safe. Library
			// names are compared with equals, which is case-sensitive.
			boolean known = library.getLibrary() == null;
			for (IPalTypeLibId shown : order) {
				known |= shown.getLibrary().equals(library.getLibrary()) && shown.getDatabaseId() == library.getDatabaseId()
						&& shown.getFileNumber() == library.getFileNumber();
			}
			if (!known) {
				order.add(library);
			}
		}
		return order.toArray(new IPalTypeLibId[order.size()]);
	}

	// ---------------------------------------------------------------- transport

	private ObjectNode request(String op, Object... arguments) {
		// Arguments are name/value pairs. For example, request("logon", "library", "X") gives
		// {"op":"logon","library":"X"}. A null value is sent as JSON null, and an odd number of
		// arguments fails with an index exception.
		ObjectNode request = MAPPER.createObjectNode().put("op", op); //$NON-NLS-1$
		for (int i = 0; i < arguments.length; i += 2) {
			request.set((String) arguments[i], MAPPER.valueToTree(arguments[i + 1]));
		}
		return request;
	}

	/**
	 * Sends a request about a source and takes the time stamp of the reply into the properties'
	 * time stamp: the stored one after a download or save, the server's one after a time stamp
	 * conflict.
	 */
	private synchronized JsonNode callWithTimeStamp(IFileProperties properties, String op, Object... arguments)
			throws IOException, PalResultException {
		// Cleared first, so that a failure before any reply (no socket, a broken write) does not
		// copy the time stamp of an earlier request.
		lastReply = null;
		try {
			return call(op, arguments);
		} finally {
			// The finally block runs on success and when the server reports an error. call stores
			// lastReply before it throws, so the server's time stamp from a conflict reply is
			// copied too.
			PalTimeStamp stamp = properties.getTimeStamp();
			PalTimeStamp sent = lastReply == null ? null : as(lastReply.get("timeStamp"), PalTimeStamp.class); //$NON-NLS-1$
			// The stamp is copied into the caller's existing object rather than replaced, so every
			// holder of that object sees the new value. Nothing happens when either side is
			// missing.
			if (stamp != null && sent != null) {
				stamp.copy(sent);
			}
		}
	}

	/** Sends a request and returns the reply, or throws the server's error. */
	private synchronized JsonNode call(String op, Object... arguments) throws IOException, PalResultException {
		// This check also covers a socket closed by disconnect, by a refused connect or by a
		// time-out stop.
		if (socket == null || socket.isClosed()) {
			throw new IOException("not connected to a Natural Development Server"); //$NON-NLS-1$
		}
		ObjectNode request = request(op, arguments);
		// The default writer produces no indentation and escapes control characters inside
		// strings, so the request fits on one line and the newline below can end it.
		String line = MAPPER.writeValueAsString(request);
		// A request that carries a password is traced by its name only.
		PalTrace.write("> " + (request.has("password") ? op : line)); //$NON-NLS-1$ //$NON-NLS-2$
		out.write(line + "\n"); //$NON-NLS-1$
		out.flush();
		String replyLine = readReply();
		PalTrace.write("< " + replyLine); //$NON-NLS-1$
		JsonNode reply = MAPPER.readTree(replyLine);
		// Stored before the "ok" check, so callWithTimeStamp also sees replies that end in an
		// exception.
		lastReply = reply;
		if (reply.has("messages")) { //$NON-NLS-1$
			lastMessages = MAPPER.convertValue(reply.get("messages"), LastMsgRecord[].class); //$NON-NLS-1$
		}
		// The SQL answer goes out as its own request, and that request's reply stands for the
		// original one. If the server asks again, the recursion repeats.
		if (reply.has("sqlAuthentification") && sqlIdentification != null) { //$NON-NLS-1$
			// the server asks for an SQL logon before it carries out the request
			IPalTypeSQLAuthentification answer = sqlIdentification
					.handleLogin(as(reply.get("sqlAuthentification"), PalTypeSQLAuthentification.class)); //$NON-NLS-1$
			return call("sqlLogon", "authentification", answer); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// A missing "ok" reads as false, so such a reply is treated as an error too.
		if (!reply.path("ok").asBoolean()) { //$NON-NLS-1$
			throw error(reply);
		}
		return reply;
	}

	/**
	 * Loops because a socket time-out leaves the connection usable; time-outs happen only when
	 * connect set a positive time-out. The read is retried until a line arrives, the stream ends,
	 * or the handler declines to go on.
	 */
	private String readReply() throws IOException {
		while (true) {
			try {
				String reply = in.readLine();
				if (reply == null) {
					peerSocketClosed = true;
					throw new IOException("the server closed the connection"); //$NON-NLS-1$
				}
				return reply;
			} catch (SocketTimeoutException e) {
				if (timeoutHandler != null && !timeoutHandler.continueOperation()) {
					// The socket is closed before the exception is thrown, so a late reply can
					// never be read as the answer to the next request.
					disconnect();
					throw new PalTimeoutException("no reply from the server within the time-out", e); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * "reason" is checked before "row", so a reply with both becomes a connect error. Missing
	 * fields default to number 0, kind 3 and empty text. Example:
	 * {"ok":false,"number":1234,"text":"x"} gives PalResultException(1234, 3, "x").
	 */
	private static PalResultException error(JsonNode reply) {
		int number = reply.path("number").asInt(); //$NON-NLS-1$
		int kind = reply.path("kind").asInt(3); //$NON-NLS-1$
		String text = reply.path("text").asText(); //$NON-NLS-1$
		if (reply.has("reason")) { //$NON-NLS-1$
			return new PalConnectResultException(number, text, kind, reply.get("reason").asInt()); //$NON-NLS-1$
		}
		if (reply.has("row")) { //$NON-NLS-1$
			return new PalCompileResultException(number, kind, text, reply.path("row").asInt(), //$NON-NLS-1$
					reply.path("column").asInt(), reply.path("type").asInt(), reply.path("object").asText(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					reply.path("library").asText(), reply.path("databaseId").asInt(), reply.path("fileNumber").asInt()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return new PalResultException(number, kind, text);
	}

	private static <T> T as(JsonNode node, Class<T> type) {
		// Returns null for an absent key or an explicit JSON null, so callers can test for null
		// instead of catching. A value that does not fit the type still fails the conversion.
		return node == null || node.isNull() || node.isMissingNode() ? null : MAPPER.convertValue(node, type);
	}

	private static String[] lines(JsonNode reply) {
		// Null when the reply has no "lines".
		return as(reply.get("lines"), String[].class); //$NON-NLS-1$
	}

	// ---------------------------------------------------------------- connection and session

	@Override
	public More connect(Map<String, String> parms) throws IOException, PalConnectResultException {
		String host = parms.get("host"); //$NON-NLS-1$
		// A missing or non-numeric "port" fails here with a NumberFormatException, before any
		// socket is opened.
		int port = Integer.parseInt(parms.get("port")); //$NON-NLS-1$
		socket = new Socket();
		socket.connect(new InetSocketAddress(host, port));
		int timeOut = preferences == null ? 0 : preferences.getTimeOut();
		// The preference is in seconds and the socket wants milliseconds: 30 gives 30000. Zero or
		// a negative value gives 0, which means reads never time out.
		socket.setSoTimeout(timeOut > 0 ? timeOut * 1000 : 0);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		// The flags are reset before the connect request, so a failure of that request is judged
		// on fresh state.
		connectParms = parms;
		disconnected = false;
		peerSocketClosed = false;
		sessionTerminated = false;
		try {
			// The token goes out as a String. clientId is 0 when no identification was given.
			JsonNode reply = call("connect", "parms", parms, "password", password, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"token", token == null ? null : new String(token), "clientId", //$NON-NLS-1$ //$NON-NLS-2$
					clientIdentification == null ? 0 : clientIdentification.getNdvClientId(), "automaticLogon", automaticLogon); //$NON-NLS-1$
			properties = as(reply.get("properties"), PalProperties.class); //$NON-NLS-1$
			// Both caches are cleared so that they are fetched again over this connection.
			systemFiles = null;
			configuration = null;
			return new More(reply.path("message").asText()); //$NON-NLS-1$
		} catch (PalConnectResultException e) {
			// A refused connect leaves empty properties and a closed socket, so isConnected
			// reports false and getSessionId returns the empty properties' value.
			properties = new PalProperties();
			socket.close();
			throw e;
		} catch (PalResultException e) {
			socket.close();
			// Any other server error is rethrown as a connect error with reason 0, so callers see
			// one exception type.
			throw new PalConnectResultException(e.getErrorNumber(), e.getShortText(), e.getErrorKind(), 0);
		}
	}

	@Override
	public void reconnect() throws IOException, PalResultException {
		// Needs an earlier connect: before one, connectParms is null and connect fails when it
		// reads "host".
		disconnect();
		connect(connectParms);
	}

	@Override
	public void disconnect() throws IOException {
		// The socket is closed but not set to null; the flag is set even when there was never a
		// socket.
		disconnected = true;
		if (socket != null) {
			socket.close();
		}
	}

	@Override
	public void close() throws IOException, PalResultException {
		// The close request goes out only on a live socket. disconnect runs in the finally block,
		// so the socket closes even when that request fails.
		if (isConnected()) {
			try {
				call("close"); //$NON-NLS-1$
			} finally {
				disconnect();
			}
		}
	}

	@Override
	public void close(int id) throws IOException, PalResultException {
		// The id takes no part; this closes the whole connection.
		close();
	}

	@Override
	public boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	@Override
	public boolean isDisconnected() {
		return disconnected;
	}

	@Override
	public boolean isPeerSocketClosed() {
		return peerSocketClosed;
	}

	@Override
	public boolean isSessionTerminated() {
		return sessionTerminated;
	}

	@Override
	public String getSessionId() {
		return properties == null ? null : properties.getNdvSessionId();
	}

	@Override
	public IPalProperties getPalProperties() {
		return properties;
	}

	@Override
	public void setNdvPassword(String password) {
		this.password = password;
	}

	@Override
	public void setNdvToken(char[] token) {
		this.token = token;
	}

	@Override
	public void setAutomaticLogon(boolean automaticLogon) {
		this.automaticLogon = automaticLogon;
	}

	@Override
	public void setPalPreferences(IPalPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public void setPalSQLIdentification(IPalSQLIdentification identification) {
		this.sqlIdentification = identification;
	}

	@Override
	public void setPalTimeoutHandler(IPalTimeoutHandler handler) {
		this.timeoutHandler = handler;
	}

	@Override
	public void setApplicationExecutionContext(IPalExecutionContext context) {
		this.executionContext = context;
	}

	@Override
	public void setArabicShapingContext(IPalArabicShaping shaping) {
		this.arabicShaping = shaping;
	}

	@Override
	public Object createTransactionContext(Class<?> context) {
		// Returns an empty context only for the download context type, and null for every other
		// type.
		return context == ITransactionContextDownload.class ? new ITransactionContextDownload() {
		} : null;
	}

	@Override
	public void disposeTransactionContext(ITransactionContext context) {
		// a context holds nothing on the server
	}

	@Override
	public void logon(String library) throws IOException, PalResultException {
		call("logon", "library", library); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void logon(String library, boolean compareWithCurrentLibrary) throws IOException, PalResultException {
		// Compares case-insensitively: logged on to "MYLIB", a call with "mylib" sends no logon.
		// The comparison itself costs one getLogonLibrary request.
		if (!compareWithCurrentLibrary || !library.equalsIgnoreCase(getLogonLibrary())) {
			logon(library);
		}
	}

	@Override
	public void logon(String library, IPalTypeLibId[] stepLibs) throws IOException, PalResultException {
		// The step libraries are sent after the logon, and always in the PRIVATE format.
		logon(library);
		setStepLibs(stepLibs, EStepLibFormat.PRIVATE);
	}

	@Override
	public String getLogonLibrary() throws IOException, PalResultException {
		// asText on a missing "library" gives an empty string, not null.
		return call("getLogonLibrary").path("library").asText(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public IPalTypeLibId[] getStepLibs() throws IOException, PalResultException {
		return as(call("getStepLibs").get("stepLibs"), PalTypeLibId[].class); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void setStepLibs(IPalTypeLibId[] stepLibs, EStepLibFormat format) throws IOException, PalResultException {
		call("setStepLibs", "stepLibs", stepLibs, "format", format); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	// ---------------------------------------------------------------- server configuration

	@Override
	public IPalTypeSystemFile[] getSystemFiles() throws IOException, PalResultException {
		if (systemFiles == null) {
			// A reply without "systemFiles" leaves the cache null, so the next call asks the
			// server again.
			systemFiles = as(call("getSystemFiles").get("systemFiles"), PalTypeSystemFile[].class); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return systemFiles;
	}

	@Override
	public IPalTypeCP[] getCodePages() throws IOException, PalResultException {
		return as(call("getCodePages").get("codePages"), PalTypeCP[].class); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public IServerConfiguration getServerConfiguration(boolean refresh) throws IOException, PalResultException {
		// refresh forces a new request even when a configuration is cached.
		if (configuration == null || refresh) {
			configuration = as(call("getServerConfiguration").get("configuration"), ServerConfiguration.class); //$NON-NLS-1$ //$NON-NLS-2$
			// Gives the configuration a link back to this instance.
			configuration.transactions = this;
		}
		return configuration;
	}

	/** Sends a changed configuration to the server. */
	void setServerConfiguration(ServerConfiguration changed) throws IOException, PalResultException {
		// Package-private; the configuration is sent as a whole under "configuration".
		call("setServerConfiguration", "configuration", changed); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public INatParm getNaturalParameters() {
		return natParm;
	}

	@Override
	public void setNaturalParameters(INatParm natParm) {
		// Only stored here; the server gets these parameters with the next run.
		this.natParm = natParm;
	}

	@Override
	public IPalTypeSysVar[] getSystemVariables() throws IOException, PalResultException {
		if (systemVariables == null) {
			systemVariables = as(call("getSystemVariables").get("systemVariables"), PalTypeSysVar[].class); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return systemVariables;
	}

	@Override
	public void setSystemVariables(IPalTypeSysVar[] systemVariables) {
		// Replaces the cache without a server call. The given values go out with each later run.
		this.systemVariables = systemVariables;
	}

	// ---------------------------------------------------------------- libraries and objects

	@SuppressWarnings("unchecked")
	private <T> T[] first(List<T> all, T[] empty) {
		// Replaces whatever was left of the previous listing, then hands out the first block.
		pending.clear();
		pending.addAll(all);
		return next(empty);
	}

	@SuppressWarnings("unchecked")
	private <T> T[] next(T[] empty) {
		// The block is copied out before the sub-list view is cleared, because clearing the view
		// also empties anything that still refers to it. Example: with 250 pending this returns
		// 100 and leaves 150. With none pending it returns an empty array.
		List<Object> block = new ArrayList<Object>(pending.subList(0, Math.min(BLOCK, pending.size())));
		pending.subList(0, block.size()).clear();
		// The zero-length array only fixes the element type of the new array that toArray
		// allocates.
		return block.toArray(empty);
	}

	@Override
	public IPalTypeLibrary[] getLibrariesFirst(IPalTypeSystemFile systemFile, String filter)
			throws IOException, PalResultException {
		// The server sends every matching library in one reply; the later blocks come from memory,
		// not from new requests.
		PalTypeLibrary[] all = as(call("getLibraries", "systemFile", systemFile, "filter", filter).get("libraries"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				PalTypeLibrary[].class);
		return first(Arrays.<IPalTypeLibrary> asList(all), new IPalTypeLibrary[0]);
	}

	@Override
	public IPalTypeLibrary[] getLibrariesNext() {
		return next(new IPalTypeLibrary[0]);
	}

	@Override
	public int getNumberOfLibraries(IPalTypeSystemFile systemFile, String filter) throws IOException, PalResultException {
		// Counts by sending the same full list request again.
		return call("getLibraries", "systemFile", systemFile, "filter", filter).get("libraries").size(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Override
	public boolean isLibraryEmpty(IPalTypeSystemFile systemFile, String library) throws IOException, PalResultException {
		try {
			// Lists every object ("*" with kind and type 0) and asks only whether there are any.
			return getObjects(systemFile, library, "*", 0, 0).length == 0; //$NON-NLS-1$
		} catch (PalResultException e) {
			// Only error number 82 becomes true; every other error is rethrown.
			if (e.getErrorNumber() != 82) {
				throw e;
			}
			return true; // a library that does not exist holds no objects
		}
	}

	@Override
	public IPalTypeLibraryStatistics getLibraryStatistics(Set<ELibraryStatisticsOption> options,
			IPalTypeSystemFile systemFile, String library) throws IOException, PalResultException {
		// The options go out as a JSON array of the enum constant names.
		return as(call("getLibraryStatistics", "systemFile", systemFile, "library", library, "options", options) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				.get("statistics"), PalTypeLibraryStatistics.class); //$NON-NLS-1$
	}

	@Override
	public ILibraryInfo getLibraryInfo(int subKey, IPalTypeSystemFile systemFile, String library)
			throws IOException, PalResultException {
		// One request gives both the command guard and the private prefix. subKey takes no part,
		// and a missing "privatePrefix" becomes an empty string.
		JsonNode reply = call("getLibraryInfo", "systemFile", systemFile, "library", library); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		LibraryInfo info = new LibraryInfo();
		info.cmdGuard = as(reply.get("cmdGuard"), PalTypeCmdGuard.class); //$NON-NLS-1$
		info.privatePrefix = reply.path("privatePrefix").asText(); //$NON-NLS-1$
		return info;
	}

	@Override
	public IPalTypeCmdGuard getCmdGuardInfo(int subKey, IPalTypeSystemFile systemFile, String library)
			throws IOException, PalResultException {
		// Sends the full library info request and keeps only the command guard.
		return getLibraryInfo(subKey, systemFile, library).getCmdGuard();
	}

	@Override
	public PalTypeLibId getLibraryFuserInfo(String library) throws IOException, PalResultException {
		return as(call("getLibraryFuser", "library", library).get("libId"), PalTypeLibId.class); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public IPalTypeLibId getLibraryOfObject(IPalTypeLibId libId, String object, Set<EObjectKind> kind)
			throws IOException, PalResultException {
		return as(call("getLibraryOfObject", "libId", libId, "object", object, "kind", kind).get("libId"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				PalTypeLibId.class);
	}

	private IPalTypeObject[] getObjects(IPalTypeSystemFile systemFile, String library, String filter, int kind, int type)
			throws IOException, PalResultException {
		// Returns the whole list in one reply; first/next and the counters all build on it.
		return as(call("getObjects", "systemFile", systemFile, "library", library, "filter", filter, "kind", kind, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"type", type).get("objects"), PalTypeObject[].class); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public IPalTypeObject[] getObjectsFirst(IPalTypeSystemFile systemFile, String filter, int kind)
			throws IOException, PalResultException {
		// Uses an empty library name and the fixed type 8.
		return getObjectsFirst(systemFile, "", filter, kind, 8); //$NON-NLS-1$
	}

	@Override
	public IPalTypeObject[] getObjectsFirst(IPalTypeSystemFile systemFile, String library, String filter, int kind,
			int type) throws IOException, PalResultException {
		return first(Arrays.asList(getObjects(systemFile, library, filter, kind, type)), new IPalTypeObject[0]);
	}

	@Override
	public IPalTypeObject[] getObjectsFirst(IPalTypeSystemFile systemFile, String library, String filter, int kind,
			int type, int flags) throws IOException, PalResultException {
		// flags takes no part; the call is the same as without it.
		return getObjectsFirst(systemFile, library, filter, kind, type);
	}

	@Override
	public IPalTypeObject[] getObjectsNext() {
		return next(new IPalTypeObject[0]);
	}

	@Override
	public int getNumberOfObjects(IPalTypeSystemFile systemFile, String filter, int kind)
			throws IOException, PalResultException {
		// Counts with the same empty library and type 8 as the overload without a library, by
		// fetching the whole list.
		return getObjects(systemFile, "", filter, kind, 8).length; //$NON-NLS-1$
	}

	@Override
	public int getNumberOfObjects(IPalTypeSystemFile systemFile, String library, String filter, int kind, int type)
			throws IOException, PalResultException {
		return getObjects(systemFile, library, filter, kind, type).length;
	}

	@Override
	public IPalTypeObject exists(IPalTypeSystemFile systemFile, String ddm, int kind) throws IOException, PalResultException {
		return exists(systemFile, "", ddm, kind); //$NON-NLS-1$
	}

	@Override
	public IPalTypeObject exists(IPalTypeSystemFile systemFile, String library, String object, int kind)
			throws IOException, PalResultException {
		// The object name is sent as the filter, with type 0. The first match is returned, or null
		// when none matched; with a wildcard name that is simply the first object in the list.
		IPalTypeObject[] found = getObjects(systemFile, library, object, kind, 0);
		return found.length == 0 ? null : found[0];
	}

	private ISourceLookupResult lookup(IPalTypeSystemFile systemFile, String library, String name, boolean longName,
			int type, boolean searchStepLibs) throws IOException, PalResultException {
		JsonNode reply = call("lookup", "systemFile", systemFile, "library", library, "name", name, "longName", longName, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"type", type, "searchStepLibs", searchStepLibs); //$NON-NLS-1$ //$NON-NLS-2$
		// A reply without "object" means the name was not found, and null is returned instead of
		// an empty result.
		if (!reply.has("object")) { //$NON-NLS-1$
			return null;
		}
		SourceLookupResult result = new SourceLookupResult();
		result.object = as(reply.get("object"), PalTypeObject.class); //$NON-NLS-1$
		result.libId = as(reply.get("libId"), PalTypeLibId.class); //$NON-NLS-1$
		return result;
	}

	@Override
	public ISourceLookupResult getObjectByName(IPalTypeSystemFile systemFile, String library, String name, int type,
			boolean searchStepLibs) throws IOException, PalResultException {
		return lookup(systemFile, library, name, false, type, searchStepLibs);
	}

	@Override
	public ISourceLookupResult getObjectByLongName(IPalTypeSystemFile systemFile, String library, String longName,
			int type, boolean searchStepLibs) throws IOException, PalResultException {
		return lookup(systemFile, library, longName, true, type, searchStepLibs);
	}

	@Override
	public void terminateRetrieval() {
		// Drops the rest of the current listing, so the following next calls return empty arrays.
		pending.clear();
	}

	// ---------------------------------------------------------------- sources

	private JsonNode download(IPalTypeSystemFile systemFile, String library, IFileProperties properties)
			throws IOException, PalResultException {
		// Goes through callWithTimeStamp, so every download updates the time stamp in properties.
		return callWithTimeStamp(properties, "download", "systemFile", systemFile, "library", library, "properties", properties); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Override
	public IDownloadResult downloadSource(ITransactionContext context, IPalTypeSystemFile systemFile, String library,
			IFileProperties properties, Set<EDownLoadOption> options) throws IOException, PalResultException {
		JsonNode reply = download(systemFile, library, properties);
		DownloadResult result = new DownloadResult();
		result.source = lines(reply);
		// A reply without "lines", such as one for binary content, is reported as an invalid
		// source.
		if (result.source == null) {
			throw new InvalidSourceException(properties.getName(), null);
		}
		if (arabicShaping != null) {
			// The returned lines are unshaped in place.
			for (int i = 0; i < result.source.length; i++) {
				result.source[i] = arabicShaping.unshape(result.source[i]);
			}
		}
		// The line increment defaults to 10 when the reply has none.
		result.lineIncrement = reply.path("lineIncrement").asInt(10); //$NON-NLS-1$
		return result;
	}

	private static ByteArrayOutputStream bytes(JsonNode reply) {
		ByteArrayOutputStream contents = new ByteArrayOutputStream();
		// A missing "data" decodes as an empty string, giving an empty stream. Text that is not
		// Base64 fails with an IllegalArgumentException.
		byte[] data = Base64.getDecoder().decode(reply.path("data").asText()); //$NON-NLS-1$
		contents.write(data, 0, data.length);
		return contents;
	}

	@Override
	public ByteArrayOutputStream downloadBinary(IPalTypeSystemFile systemFile, String library, String name, int type)
			throws IOException, PalResultException {
		// Builds minimal properties from the name and type. Their time stamp, if the builder gives
		// one, is what callWithTimeStamp updates.
		return downloadBinary(systemFile, library, new ObjectProperties.Builder(name, type).build());
	}

	@Override
	public ByteArrayOutputStream downloadBinary(IPalTypeSystemFile systemFile, String library, String name,
			String longName, int type) throws IOException, PalResultException {
		return downloadBinary(systemFile, library, new ObjectProperties.Builder(name, type).longName(longName).build());
	}

	@Override
	public ByteArrayOutputStream downloadBinary(IPalTypeSystemFile systemFile, String library,
			IFileProperties properties) throws IOException, PalResultException {
		return bytes(download(systemFile, library, properties));
	}

	@Override
	public ByteArrayOutputStream downloadBinary(ITransactionContext context, IPalTypeSystemFile systemFile,
			String library, IFileProperties properties) throws IOException, PalResultException {
		return downloadBinary(systemFile, library, properties);
	}

	@Override
	public String[] read(IPalTypeSystemFile systemFile, String library, String name, Set<EReadOption> options)
			throws IOException, PalResultException {
		// Downloads with type 0 and ignores options. The result is null when the reply has no
		// "lines".
		return lines(download(systemFile, library, new ObjectProperties.Builder(name, 0).build()));
	}

	@Override
	public Object[] receiveFiles(IPalTypeSystemFile systemFile, String library, IFileProperties properties,
			Set<EDownLoadOption> options) throws IOException, PalResultException {
		JsonNode reply = download(systemFile, library, properties);
		// The delete runs only after the download succeeded, so a failed download leaves the
		// source in place.
		if (options.contains(EDownLoadOption.DELETE_ON_TARGET)) {
			delete(systemFile, library, properties);
		}
		// One element: the lines when the reply has them, otherwise the decoded bytes.
		return new Object[] { reply.has("lines") ? lines(reply) : bytes(reply).toByteArray() }; //$NON-NLS-1$
	}

	@Override
	public void abortFileOperation(Set<EDownLoadOption> options) {
		// Clears the pending listing; options takes no part.
		pending.clear();
	}

	private void upload(IPalTypeSystemFile systemFile, String library, IFileProperties properties, String[] lines,
			byte[] data, Set<EUploadOption> options) throws IOException, PalResultException {
		// The lines are shaped into a new array, so the caller's array stays unchanged.
		String[] sent = lines;
		if (arabicShaping != null && lines != null) {
			sent = new String[lines.length];
			for (int i = 0; i < lines.length; i++) {
				sent[i] = arabicShaping.shape(lines[i]);
			}
		}
		// Source and binary uploads share one request: the unused side goes out as JSON null, and
		// the bytes as Base64.
		callWithTimeStamp(properties, "upload", "systemFile", systemFile, "library", library, "properties", properties, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"lines", sent, "data", data == null ? null : Base64.getEncoder().encodeToString(data), "options", options); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public void uploadSource(IPalTypeSystemFile systemFile, String library, IFileProperties properties,
			Set<EUploadOption> options, String[] lines) throws IOException, PalResultException {
		upload(systemFile, library, properties, lines, null, options);
	}

	@Override
	public void uploadBinary(IPalTypeSystemFile systemFile, String library, IFileProperties properties,
			ByteArrayOutputStream contents) throws IOException, PalResultException {
		// Binary uploads send no options.
		upload(systemFile, library, properties, null, contents.toByteArray(), null);
	}

	@Override
	public void sendFiles(IPalTypeSystemFile systemFile, String library, ObjectProperties properties,
			Set<EUploadOption> options, Object[] files) throws IOException, PalResultException {
		// Each file is a separate upload with the same properties. Anything that is not a String[]
		// is cast to byte[]. An error stops the loop, and files sent before it stay on the server.
		for (Object file : files) {
			if (file instanceof String[]) {
				upload(systemFile, library, properties, (String[]) file, null, options);
			} else {
				upload(systemFile, library, properties, null, (byte[]) file, options);
			}
		}
	}

	@Override
	public void setCodePageOfSource(IPalTypeSystemFile systemFile, String library, String name, int type,
			String codePage) throws IOException, PalResultException {
		call("setCodePage", "systemFile", systemFile, "library", library, "name", name, "type", type, "codePage", codePage); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	@Override
	public void delete(IPalTypeSystemFile systemFile, String library, IFileProperties properties)
			throws IOException, PalResultException {
		// Sends kind 0 and takes name and type from the properties.
		delete1(systemFile, library, properties.getType(), 0, properties.getName());
	}

	@Override
	public void delete(IPalTypeSystemFile systemFile, int kind, String ddm) throws IOException, PalResultException {
		// Uses an empty library name and the fixed type 8.
		delete1(systemFile, "", 8, kind, ddm); //$NON-NLS-1$
	}

	@Override
	public void delete1(IPalTypeSystemFile systemFile, String library, int type, int kind, String object)
			throws IOException, PalResultException {
		call("delete", "systemFile", systemFile, "library", library, "type", type, "kind", kind, "name", object); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	@Override
	public void delete2(IPalTypeSystemFile systemFile, String library, int type, int kind, String object,
			String baseLibrary) throws IOException, PalResultException {
		// baseLibrary is not sent; the request is the same as delete1's.
		delete1(systemFile, library, type, kind, object);
	}

	private void transfer(String op, IPalTypeSystemFile systemFile, String library, String object,
			IPalTypeSystemFile targetSystemFile, String targetLibrary, String targetObject, int kind, int type)
			throws IOException, PalResultException {
		// Copy and move share this request layout and differ only in the op name.
		call(op, "systemFile", systemFile, "library", library, "name", object, "targetSystemFile", targetSystemFile, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"targetLibrary", targetLibrary, "targetName", targetObject, "kind", kind, "type", type); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Override
	public void copy(IPalTypeSystemFile systemFile, String library, String object, IPalTypeSystemFile targetSystemFile,
			String targetLibrary, int kind, int type) throws IOException, PalResultException {
		// A copy keeps the object's name in the target library.
		transfer("copy", systemFile, library, object, targetSystemFile, targetLibrary, object, kind, type); //$NON-NLS-1$
	}

	@Override
	public void copy(IPalTypeSystemFile systemFile, String library, String object, IPalTypeSystemFile targetSystemFile,
			String targetLibrary, IPalTypeObject palTypeObject) throws IOException, PalResultException {
		copy(systemFile, library, object, targetSystemFile, targetLibrary, palTypeObject.getKind(), palTypeObject.getType());
	}

	@Override
	public void move(IPalTypeSystemFile systemFile, String library, String object, IPalTypeSystemFile targetSystemFile,
			String targetLibrary, String targetObject, int kind, int type) throws IOException, PalResultException {
		transfer("move", systemFile, library, object, targetSystemFile, targetLibrary, targetObject, kind, type); //$NON-NLS-1$
	}

	@Override
	public void move(IPalTypeSystemFile systemFile, String library, String object, IPalTypeSystemFile targetSystemFile,
			String targetLibrary, String targetObject, IPalTypeObject palTypeObject) throws IOException, PalResultException {
		move(systemFile, library, object, targetSystemFile, targetLibrary, targetObject, palTypeObject.getKind(),
				palTypeObject.getType());
	}

	private void lockRequest(String op, IPalTypeSystemFile systemFile, String library, String name, int type)
			throws IOException, PalResultException {
		// kind is not sent with lock requests. The outcome reaches the caller only as a normal
		// return or a thrown PalResultException.
		call(op, "systemFile", systemFile, "library", library, "name", name, "type", type); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Override
	public void lock(IPalTypeSystemFile systemFile, String library, String name, int kind, int type)
			throws IOException, PalResultException {
		lockRequest("lock", systemFile, library, name, type); //$NON-NLS-1$
	}

	@Override
	public void unlock(IPalTypeSystemFile systemFile, String library, String name, int kind, int type)
			throws IOException, PalResultException {
		lockRequest("unlock", systemFile, library, name, type); //$NON-NLS-1$
	}

	@Override
	public void isLocked(IPalTypeSystemFile systemFile, String library, String name, int kind, int type)
			throws IOException, PalResultException {
		lockRequest("isLocked", systemFile, library, name, type); //$NON-NLS-1$
	}

	@Override
	public void search(IPalTypeSystemFile[] systemFiles, IPalTypeLibId[] libraries, IPalTypeObjDesc2 objects,
			IPalTypeSearchInfo searchInfo, ISearchReplyCallback callback) throws IOException, PalResultException {
		// The whole search runs as one request.
		JsonNode reply = call("search", "systemFiles", systemFiles, "libraries", libraries, "objects", objects, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"searchInfo", searchInfo); //$NON-NLS-1$
		PalTypeSearchResult[] results = as(reply.get("results"), PalTypeSearchResult[].class); //$NON-NLS-1$
		// All results are delivered in one callback with offset 0. A nonzero answer stops here,
		// before the status is delivered; with no results, only the status is delivered.
		if (results.length > 0 && callback.deliverSearchResult(results, 0) != 0) {
			return;
		}
		// The single status is wrapped in a one-element array.
		callback.deliverSearchStatus(new PalTypeSearchStatus[] { as(reply.get("status"), PalTypeSearchStatus.class) }); //$NON-NLS-1$
	}

	// ---------------------------------------------------------------- check, catalog, stow

	private void compile(String mode, IPalTypeSystemFile systemFile, String library, IFileProperties properties,
			String[] sourceLines) throws IOException, PalResultException {
		// mode selects the server action. The lines sent are the caller's and are not shaped. Each
		// mode updates the time stamp like a download.
		callWithTimeStamp(properties, "compile", "mode", mode, "systemFile", systemFile, "library", library, "properties", properties, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				"lines", sourceLines); //$NON-NLS-1$
	}

	@Override
	public void check(IPalTypeSystemFile systemFile, String library, IFileProperties properties, String[] sourceLines)
			throws IOException, PalResultException {
		compile("check", systemFile, library, properties, sourceLines); //$NON-NLS-1$
	}

	@Override
	public void catalog(IPalTypeSystemFile systemFile, String library, IFileProperties properties, String[] sourceLines)
			throws IOException, PalResultException {
		compile("catalog", systemFile, library, properties, sourceLines); //$NON-NLS-1$
	}

	@Override
	public void save(IPalTypeSystemFile systemFile, String library, IFileProperties properties, String[] sourceLines)
			throws IOException, PalResultException {
		compile("save", systemFile, library, properties, sourceLines); //$NON-NLS-1$
	}

	@Override
	public void stow(IPalTypeSystemFile systemFile, String library, IFileProperties properties, String[] sourceLines)
			throws IOException, PalResultException {
		compile("stow", systemFile, library, properties, sourceLines); //$NON-NLS-1$
	}

	@Override
	public ILastMsg getLastMsg(ILastMsgCallBack callBack) {
		// Takes a snapshot, so a later request that replaces lastMessages does not change this
		// result.
		final LastMsgRecord[] messages = lastMessages;
		if (callBack != null) {
			// The callback gets start, then each message in order, then stop.
			callBack.startRetrieval();
			for (LastMsgRecord message : messages) {
				callBack.message(message);
			}
			callBack.stopRetrieval();
		}
		return new ILastMsg() {
			// Returns a new list on every call, so callers may change it freely.
			@Override
			public List<ILastMsgRecord> getErros() {
				return new ArrayList<ILastMsgRecord>(Arrays.asList(messages));
			}
		};
	}

	private String[] generateDdm(Object... arguments) throws IOException, PalResultException {
		// Returns null when the reply has no "lines".
		return lines(call("generateDdm", arguments)); //$NON-NLS-1$
	}

	@Override
	public String[] generateAdabasDdm(int databaseId, int fileNumber, String password)
			throws IOException, PalResultException {
		// The request carries a "password" key, so call traces it by op name only.
		return generateDdm("source", "ADABAS", "databaseId", databaseId, "fileNumber", fileNumber, "password", password); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	@Override
	public String[] generateSqlDdm(int databaseId, int fileNumber, String tableOwner, String tableName)
			throws IOException, PalResultException {
		// Owner and table name are joined with a dot: "OWNER" and "TABLE" give "OWNER.TABLE".
		return generateDdm("source", "SQL", "databaseId", databaseId, "fileNumber", fileNumber, "table", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				tableOwner + "." + tableName); //$NON-NLS-1$
	}

	@Override
	public String[] generateXmlDdm(int databaseId, int fileNumber, String docId, String docSchema, String docCollection,
			String docType) throws IOException, PalResultException {
		// Only docType is sent, under "table"; docId, docSchema and docCollection are not sent.
		return generateDdm("source", "XML", "databaseId", databaseId, "fileNumber", fileNumber, "table", docType); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	// ---------------------------------------------------------------- execution and debugging

	private ISuspendResult suspend(String op, Object... arguments) throws IOException {
		// Server errors go into the result instead of being thrown, so the caller still gets
		// whatever state there is. I/O errors propagate.
		SuspendResult result = new SuspendResult();
		try {
			JsonNode reply = call(op, arguments);
			result.screen = as(reply.get("screen"), PalTypeStream.class); //$NON-NLS-1$
			result.status = as(reply.get("status"), PalTypeDbgStatus.class); //$NON-NLS-1$
			result.stackFrames = as(reply.get("stackFrames"), PalTypeDbgStackFrame[].class); //$NON-NLS-1$
			result.natStackEntries = as(reply.get("natStack"), PalTypeDbgNatStack[].class); //$NON-NLS-1$
			result.spy = as(reply.get("spy"), PalTypeDbgSpy.class); //$NON-NLS-1$
			result.notify = as(reply.get("notify"), PalTypeNotify.class); //$NON-NLS-1$
			// Recomputed on each successful reply: a reply without a terminated status sets it
			// back to false. An error reply leaves it as it was.
			sessionTerminated = result.status != null && result.status.isTerminated();
		} catch (PalResultException e) {
			result.exception = e;
		}
		return result;
	}

	private ISuspendResult run(String op, String library, String object, String parameters) throws IOException {
		// The search order is asked for per library; execute and command pass null as the library.
		IPalTypeLibId[] searchOrder = executionContext == null ? null : executionContext.getLibrarySearchOrder(library);
		return suspend(op, "library", library, "object", object, "parameters", parameters, "natParm", natParm, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"systemVariables", systemVariables, "searchOrder", searchOrder); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public ISuspendResult execute(String program) throws IOException {
		// The program goes out as "object", with no library and no parameters.
		return run("execute", null, program, null); //$NON-NLS-1$
	}

	@Override
	public ISuspendResult execute(String program, int subKey) throws IOException {
		// subKey takes no part.
		return execute(program);
	}

	@Override
	public ISuspendResult command(String command, int subKey) throws IOException {
		// The command text goes out as "object".
		return run("command", null, command, null); //$NON-NLS-1$
	}

	@Override
	public ISuspendResult nextScreen() throws IOException {
		return suspend("nextScreen"); //$NON-NLS-1$
	}

	@Override
	public ISuspendResult sendScreen(byte[] stream) throws IOException {
		// The screen bytes are sent as Base64.
		return suspend("sendScreen", "data", Base64.getEncoder().encodeToString(stream)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void terminateIO() throws IOException, PalResultException {
		call("terminate"); //$NON-NLS-1$
		// Set only after the server accepted the request; an error leaves the flag unchanged.
		sessionTerminated = true;
	}

	@Override
	public void utilityBufferSend(short utilityId, byte[] buffer) throws IOException {
		// Both fields are cleared first, so utilityBufferReceive never returns an earlier call's
		// result.
		utilityReply = null;
		utilityError = null;
		try {
			utilityReply = Base64.getDecoder().decode(
					call("utility", "id", utilityId, "data", Base64.getEncoder().encodeToString(buffer)).path("data").asText()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} catch (PalResultException e) {
			utilityError = e;
		}
	}

	@Override
	public byte[] utilityBufferReceive() throws PalResultException {
		// A stored server error is thrown again on each receive until the next send.
		if (utilityError != null) {
			throw utilityError;
		}
		return utilityReply;
	}

	@Override
	public void initTraceSession(String monitorSessionId) throws PalResultException {
		try {
			call("initTraceSession", "session", monitorSessionId); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			// An I/O failure becomes a PalResultException with number 7000 and kind 3, carrying
			// the I/O message; dasWaitForAttach and dasRequest do the same.
			throw new PalResultException(7000, 3, e.getMessage());
		}
	}

	@Override
	public ISuspendResult debugStart(String library, String object, String parameters) throws IOException, PalResultException {
		ISuspendResult result = run("debugStart", library, object, parameters); //$NON-NLS-1$
		// a program that could not be started has no stack: the error is the answer
		if (result.getException() != null && result.getStackFrames() == null) {
			throw result.getException();
		}
		return result;
	}

	@Override
	public ISuspendResult debugResume() throws IOException {
		// All four step commands send the op "debugStep" and differ only in "how".
		return suspend("debugStep", "how", "resume"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public ISuspendResult debugStepInto() throws IOException {
		return suspend("debugStep", "how", "into"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public ISuspendResult debugStepOver() throws IOException {
		return suspend("debugStep", "how", "over"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public ISuspendResult debugStepReturn() throws IOException {
		return suspend("debugStep", "how", "return"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public void debugExit() throws IOException, PalResultException {
		call("debugExit"); //$NON-NLS-1$
	}

	@Override
	public IPalTypeDbgStackFrame[] setNextStatement(IPalTypeDbgStackFrame stackFrame) throws IOException, PalResultException {
		// Returns the frames the server sends back after the move.
		return as(call("setNextStatement", "frame", stackFrame).get("stackFrames"), PalTypeDbgStackFrame[].class); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public IPalTypeDbgSyt[] getSymbolTable(IPalTypeDbgVarContainer container) throws IOException, PalResultException {
		return as(call("getSymbolTable", "container", container).get("symbols"), PalTypeDbgSyt[].class); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public IPalTypeDbgVarDesc[] resolveIndices(boolean isXarray, IPalTypeDbgVarContainer container,
			IPalTypeDbgVarDesc description) {
		// Makes no request and returns the given description as the only element.
		return new IPalTypeDbgVarDesc[] { description };
	}

	@Override
	public IPalTypeDbgVarValue[] getValue(IPalTypeDbgVarContainer container, IPalTypeDbgVarDesc description)
			throws IOException, PalResultException {
		return as(call("getValue", "container", container, "description", description).get("values"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				PalTypeDbgVarValue[].class);
	}

	@Override
	public void modifyValue(IPalTypeDbgVarContainer container, IPalTypeDbgVarDesc description, IPalTypeDbgVarValue value)
			throws IOException, PalResultException {
		call("modifyValue", "container", container, "description", description, "value", value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private IPalTypeDbgSpy spy(String op, IPalTypeDbgSpy spy, IPalTypeDbgVarDesc varDesc, IPalTypeDbgVarValue value)
			throws IOException, PalResultException {
		// When there is no description or value, they go out as JSON null.
		return as(call(op, "spy", spy, "description", varDesc, "value", value).get("spy"), PalTypeDbgSpy.class); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Override
	public IPalTypeDbgSpy spySet(IPalTypeDbgSpy spy) throws IOException, PalResultException {
		return spy("spySet", spy, null, null); //$NON-NLS-1$
	}

	@Override
	public IPalTypeDbgSpy spySet(IPalTypeDbgSpy spy, IPalTypeDbgVarDesc varDesc, IPalTypeDbgVarValue varValue)
			throws IOException, PalResultException {
		return spy("spySet", spy, varDesc, varValue); //$NON-NLS-1$
	}

	@Override
	public IPalTypeDbgSpy spyModify(IPalTypeDbgSpy spy) throws IOException, PalResultException {
		return spy("spyModify", spy, null, null); //$NON-NLS-1$
	}

	@Override
	public IPalTypeDbgSpy spyModify(IPalTypeDbgSpy spy, IPalTypeDbgVarDesc varDesc, IPalTypeDbgVarValue varValue)
			throws IOException, PalResultException {
		return spy("spyModify", spy, varDesc, varValue); //$NON-NLS-1$
	}

	@Override
	public IPalTypeDbgSpy spyDelete(IPalTypeDbgSpy spy) throws IOException, PalResultException {
		return spy("spyDelete", spy, null, null); //$NON-NLS-1$
	}

	// ---------------------------------------------------------------- debug attach

	@Override
	public void dasConnect(Map<String, String> parms, int subKey) throws IOException, PalResultException {
		// subKey takes no part, and the More from connect is dropped.
		connect(parms);
	}

	@Override
	public void dasBindToAttachSession(String library, String object, String clientId) throws IOException, PalResultException {
		call("dasBind", "library", library, "object", object, "clientId", clientId); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Override
	public void dasSignIn() throws IOException, PalResultException {
		call("dasSignIn"); //$NON-NLS-1$
	}

	@Override
	public ISuspendResult dasDebugStart() throws IOException {
		return suspend("dasDebugStart"); //$NON-NLS-1$
	}

	@Override
	public void dasWaitForAttach(String clientId, IDebugAttachWaitCallBack callBack) throws PalResultException {
		JsonNode record;
		try {
			// A missing "record" yields null, which means no program attached.
			record = call("dasWait", "clientId", clientId).get("record"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (IOException e) {
			throw new PalResultException(7000, 3, e.getMessage());
		}
		// the server answers with the record of a program that attached, or with none when none did in its wait
		if (record != null) {
			// The server's record becomes an ADD record carrying the clientId given by the caller.
			// The callback runs at most once per call.
			callBack.attached(new com.zallador.naturalone.natural.pal.PalTypeDbgaRecord(com.zallador.naturalone.natural.pal.EDasRecordKind.ADD,
					clientId, record.path("project").asText(), record.path("library").asText(), record.path("object").asText())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	@Override
	public void dasRegisterDebugAttachRecord(IPalTypeDbgaRecord record) throws PalResultException {
		dasRequest("dasRegister", "record", record); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void dasUnregisterDebugAttachRecord(IPalTypeDbgaRecord record, int subKey) throws PalResultException {
		dasRequest("dasUnregister", "record", record); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Shared by register and unregister, so both report I/O failures as PalResultException.
	 */
	private void dasRequest(String op, Object... arguments) throws PalResultException {
		try {
			call(op, arguments);
		} catch (IOException e) {
			throw new PalResultException(7000, 3, e.getMessage());
		}
	}

	@Override
	public String toString() {
		// Before any connect this returns the class name; after one, it returns host and port,
		// such as "ndvhost:4711".
		return connectParms == null ? "PalTransactions" //$NON-NLS-1$
				: connectParms.get("host") + ":" + connectParms.get("port"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	// ---------------------------------------------------------------- results

	private static class DownloadResult implements IDownloadResult {
		/**
		 * Lines after unshaping.
		 */
		private String[] source;
		/**
		 * Defaults to 10 when the reply has none.
		 */
		private int lineIncrement;

		@Override
		public String[] getSource() {
			return source;
		}

		@Override
		public int getLineIncrement() {
			return lineIncrement;
		}
	}

	/**
	 * The library, database id and file number all come from libId.
	 */
	private static class SourceLookupResult implements ISourceLookupResult {
		private IPalTypeObject object;
		private PalTypeLibId libId;

		@Override
		public IPalTypeObject getObject() {
			return object;
		}

		@Override
		public String getLibrary() {
			return libId.getLibrary();
		}

		@Override
		public int getDatabaseId() {
			return libId.getDatabaseId();
		}

		@Override
		public int getFileNumber() {
			return libId.getFileNumber();
		}
	}

	private static class LibraryInfo implements ILibraryInfo {
		private IPalTypeCmdGuard cmdGuard;
		private String privatePrefix;

		@Override
		public IPalTypeCmdGuard getCmdGuard() {
			return cmdGuard;
		}

		@Override
		public String getPrivatePrefix() {
			return privatePrefix;
		}
	}

	/**
	 * When exception is set, the server's state fields stay null.
	 */
	private static class SuspendResult implements ISuspendResult {
		private PalResultException exception;
		private IPalTypeStream screen;
		private IPalTypeDbgStatus status;
		private IPalTypeDbgStackFrame[] stackFrames;
		private IPalTypeDbgNatStack[] natStackEntries;
		private IPalTypeDbgSpy spy;
		private IPalTypeNotify notify;

		@Override
		public PalResultException getException() {
			return exception;
		}

		@Override
		public IPalTypeStream getScreen() {
			return screen;
		}

		@Override
		public IPalTypeDbgStatus getStatus() {
			return status;
		}

		@Override
		public IPalTypeDbgStackFrame[] getStackFrames() {
			return stackFrames;
		}

		@Override
		public IPalTypeDbgNatStack[] getNatStackEntries() {
			return natStackEntries;
		}

		@Override
		public IPalTypeDbgSpy getSpy() {
			return spy;
		}

		@Override
		public IPalTypeNotify getNotify() {
			return notify;
		}
	}
}
