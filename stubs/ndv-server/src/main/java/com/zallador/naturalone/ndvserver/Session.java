/*
 * Reads one JSON request per line, requires a connect before any other op, dispatches the request
 * in handle() and writes one JSON reply. A Failure anywhere becomes the error reply, and any other
 * IOException or RuntimeException becomes error 7000. The per-connection state lives in the
 * Session: user, logon library, steplibs, configuration, debug state and trace ids. Locks live in
 * the shared Store under its monitor and are released for this user and port when the connection
 * ends. The debug-attach, profiler and utility ops go to the static helper classes.
 */
package com.zallador.naturalone.ndvserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * One client connection of the stand-in: it reads a request line, carries it out on the
 * {@link Store} and writes the reply line ({"ok":true,...} or {"ok":false,"number":..,"text":..}).
 *
 * Plain answers for what only a real Natural does: check, catalog and stow find one error only (a
 * program, subprogram, subroutine, function or helproutine whose last statement is not END);
 * catalog and stow then record the object as cataloged by the user. execute shows one screen that
 * says the program was not run. A debug session stops at the first statement of the stored
 * source after its DEFINE DATA block, steps line by line (stopping at lines with a breakpoint on
 * resume) and ends after the last line; its variables are the fields of the DEFINE DATA LOCAL
 * block, which keep their initial value unless it is modified. The data browser's utility (28) reads the records of a DDM from
 * a data file beside it ({@link DataBrowserUtility}), the profiler's utility (99) gives the events
 * of the programs that a traced session executes ({@link ProfilerUtility}); SQL tables, XML doctypes
 * and DDM generation ({@link DatabaseUtility}) and Predict rules ({@link PredictUtility}) come from
 * files; the unlock utility (12) lists and releases the locks of the open sessions
 * ({@link UnlockUtility}); other utilities and the trace of the monitor answer that they are not
 * available.
 */
final class Session implements Runnable {

	private static final int CODE_TYPES = 16 | 32 | 256 | 512 | 524288;

	private final Socket socket;
	private final Store store;
	private String user;
	private String logonLibrary = "SYSTEM";
	/** The user system file "(dbid,fnr)" this session asked for instead of the FUSER folder, or null. */
	private String fuser;
	private JsonNode stepLibs = Store.MAPPER.createArrayNode();
	private ObjectNode configuration;
	/** The debug session: the stored source, its current line (0-based) and the breakpoints. */
	private List<String> debugSource;
	private String debugLibrary;
	private String debugObject;
	private int debugLine;
	/** The lines of the DEFINE DATA block, where a debug session does not stop. */
	private final java.util.Set<Integer> dataLines = new java.util.HashSet<Integer>();
	/** The local variables of the debug session from its DEFINE DATA LOCAL block (symbol entries), and their values. */
	private final Map<String, ObjectNode> debugSymbols = new java.util.LinkedHashMap<String, ObjectNode>();
	private final Map<String, String> debugValues = new TreeMap<String, String>();
	private final Map<Integer, ObjectNode> spies = new TreeMap<Integer, ObjectNode>();
	private final DataBrowserUtility dataBrowser;
	/** The id of this session, and the monitor session that traces it (or null). */
	private String sessionId;
	private String monitorSessionId;
	/** The program a debugger of the Debug Attach Server bound to (its dasBind request), or null. */
	private JsonNode attachBind;

	Session(Socket socket, Store store) {
		this.socket = socket;
		this.store = store;
		this.dataBrowser = new DataBrowserUtility(store.root());
	}

	@Override
	public void run() {
		try (Socket s = socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
			String line;
			while ((line = in.readLine()) != null) {
				ObjectNode reply;
				boolean close = false;
				try {
					JsonNode request = Store.MAPPER.readTree(line);
					String op = request.path("op").asText();
					close = op.equals("close");
					if (user == null && !op.equals("connect")) {
						throw new Failure(3000, "Not logged on; connect first.");
					}
					reply = handle(op, request);
					reply.put("ok", true);
				} catch (Failure f) {
					reply = f.reply;
				} catch (IOException | RuntimeException e) {
					reply = new Failure(7000, "Stand-in server error: " + e).reply;
				}
				out.write(Store.MAPPER.writeValueAsString(reply) + "\n");
				out.flush();
				if (close) {
					break;
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			synchronized (store) {
				store.locks.values().removeIf(owner -> owner.equals(lockOwner()));
			}
			ProfilerUtility.traceEnd(monitorSessionId);
			DebugAttachServer.close(this);
		}
	}

	/** A request the server refuses, with its error number and text. */
	static final class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		final ObjectNode reply;

		Failure(int number, String text) {
			this(Store.MAPPER.createObjectNode().put("ok", false).put("number", number).put("kind", 3).put("text", text));
		}

		Failure(ObjectNode reply) {
			super(reply.path("text").asText());
			this.reply = reply;
		}
	}

	private static ObjectNode ok() {
		return Store.MAPPER.createObjectNode();
	}

	private String lockOwner() {
		return user + "@" + socket.getPort();
	}

	private ObjectNode handle(String op, JsonNode r) throws IOException, Failure {
		switch (op) {
		case "connect":
			if (DebugAttachServer.isAttachClient(r)) {
				user = DebugAttachServer.USER;
				return DebugAttachServer.connect(r, properties());
			}
			return connect(r);
		case "close":
		case "terminate":
		case "debugExit":
			debugSource = null;
			return ok();
		case "logon": // a library that does not exist yet is taken: it begins with its first saved object
			logonLibrary = r.path("library").asText().toUpperCase(Locale.ROOT);
			stepLibs = NaturalSecurity.logon(store.root(), logonLibrary, configuration(), stepLibs);
			return ok();
		case "getLogonLibrary":
			return ok().put("library", logonLibrary);
		case "getStepLibs":
			return (ObjectNode) ok().set("stepLibs", stepLibs);
		case "setStepLibs":
			stepLibs = r.path("stepLibs");
			return ok();
		case "getSystemFiles":
			return (ObjectNode) ok().set("systemFiles", Store.MAPPER.valueToTree(systemFiles()));
		case "getCodePages":
			ArrayNode codePages = ok().arrayNode();
			// The code pages offered are the charsets of the running JVM, not the list that a
			// Natural installation would give.
			for (String name : java.nio.charset.Charset.availableCharsets().keySet()) {
				codePages.addObject().put("codePage", name);
			}
			return (ObjectNode) ok().set("codePages", codePages);
		case "getServerConfiguration":
			return (ObjectNode) ok().set("configuration", configuration());
		case "setServerConfiguration":
			configuration = (ObjectNode) r.path("configuration");
			return ok();
		case "getSystemVariables":
			ArrayNode variables = ok().arrayNode();
			// The system variables are three fixed entries, with *LANGUAGE always 1.
			variables.addObject().put("name", "*LANGUAGE").put("language", 1);
			variables.addObject().put("name", "*USER").put("value", user);
			variables.addObject().put("name", "*LIBRARY-ID").put("value", logonLibrary);
			return (ObjectNode) ok().set("systemVariables", variables);
		case "getLibraries":
			return libraries(r);
		case "getLibraryStatistics":
			return statistics(r);
		case "getLibraryInfo":
			library(r.path("systemFile"), r.path("library").asText());
			ObjectNode guard = NaturalSecurity.cmdGuard(store.root(), r.path("library").asText(), cmdGuard().put("fDICInstalled", systemFileOfKind(5) != null));
			return (ObjectNode) ok().put("privatePrefix", "").set("cmdGuard", guard);
		case "getLibraryFuser":
		case "getLibraryOfObject":
			return libraryOf(r);
		case "getObjects":
			return objects(r);
		case "lookup":
			return lookup(r);
		case "download":
			return download(r);
		case "upload":
			return upload(r);
		case "setCodePage":
			return setMeta(r, "codePage", r.path("codePage").asText());
		case "delete":
			return delete(r);
		case "copy":
		case "move":
			return transfer(r, op.equals("move"));
		case "lock":
		case "unlock":
		case "isLocked":
			return lock(r, op);
		case "search":
			return search(r);
		case "compile":
			return compile(r);
		case "execute":
		case "command":
		case "nextScreen":
		case "sendScreen":
			if (op.equals("execute")) {
				DebugAttachServer.run(r.path("library").asText(logonLibrary), r.path("object").asText().trim().split("\\s+")[0]);
			}
			if ((op.equals("execute") || op.equals("command")) && monitorSessionId != null) {
				trace(r);
			}
			if (op.equals("sendScreen") || op.equals("nextScreen")) {
				return ok(); // the program's one screen is answered: it ends with no further screen
			}
			String text = "The stand-in server does not run Natural: " + r.path("object").asText(op) + " was not executed.";
			return (ObjectNode) ok().set("screen", ok().put("streamRecord", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))));
		case "debugStart":
			return debugStart(r);
		case "debugStep":
			return debugStep(r.path("how").asText());
		case "dasDebugStart":
			if (attachBind == null) {
				throw new Failure(7001, "No program has attached to this stand-in server.");
			}
			return debugStart(attachBind);
		case "setNextStatement":
			debugLine = Math.max(0, r.path("frame").path("line").asInt() / 10 - 1);
			return (ObjectNode) ok().set("stackFrames", frames());
		case "getSymbolTable":
			return (ObjectNode) ok().set("symbols", localContainer(r) ? Store.MAPPER.valueToTree(debugSymbols.values()) : ok().arrayNode());
		case "getValue":
			return (ObjectNode) ok().set("values", value(r));
		case "spySet":
		case "spyModify":
		case "spyDelete":
			return spy(r.path("spy"), op);
		case "dasBind":
			attachBind = r;
			return ok();
		case "dasWait":
			return DebugAttachServer.await(this);
		case "dasRegister":
		case "dasUnregister":
			DebugAttachServer.register(this, r.path("record"), op.equals("dasRegister"));
			return ok();
		case "dasSignIn":
			return ok();
		case "utility":
			byte[] answer = r.path("id").asInt() == 20 ? PredictUtility.call(store.root(), Base64.getDecoder().decode(r.path("data").asText()))
					: DatabaseUtility.call(store.root(), r.path("id").asInt(), Base64.getDecoder().decode(r.path("data").asText()));
			if (answer != null) {
				return ok().put("data", Base64.getEncoder().encodeToString(answer));
			}
			if (r.path("id").asInt() == 28) {
				byte[] reply = dataBrowser.call(Base64.getDecoder().decode(r.path("data").asText()));
				return ok().put("data", Base64.getEncoder().encodeToString(reply));
			}
			if (r.path("id").asInt() == 12) return ok().put("data", UnlockUtility.call(store, r.path("data").asText()));
			if (r.path("id").asInt() == 99) {
				byte[] reply = ProfilerUtility.call(store.root(), sessionId, Base64.getDecoder().decode(r.path("data").asText()));
				return ok().put("data", Base64.getEncoder().encodeToString(reply));
			}
			throw new Failure(9998, "Utility " + r.path("id").asInt() + " is not available on the stand-in server.");
		case "generateDdm":
			return (ObjectNode) ok().set("lines", Store.MAPPER.valueToTree(DatabaseUtility.generateDdm(store.root(), r)));
		case "initTraceSession":
			throw new Failure(9998, "The stand-in server has no monitor trace.");
		case "modifyValue":
			value(r);
			String name = r.path("description").path("name").asText();
			String newValue = r.path("value").path("value").asText();
			JsonNode symbol = debugSymbols.get(name);
			int length = symbol.path("length").asInt();
			// a numeric field (formats N, P, I, F) takes a number with no more integer digits than it has,
			// an alphanumeric one no more characters than its length, filled up with blanks
			boolean numeric = symbol.path("format").asInt() <= 4;
			newValue = numeric ? newValue.trim() : newValue;
			if (numeric ? !newValue.matches("[+-]?\\d*([.,]\\d*)?")
					|| newValue.replaceAll("^[+-]?0*|[.,].*$", "").length() > length - symbol.path("precision").asInt()
					: newValue.length() > length) {
				throw new Failure(1305, "Value " + newValue + " is not valid for " + name + ".");
			}
			debugValues.put(name, numeric ? newValue : String.format("%-" + length + "s", newValue));
			return ok();
		default:
			throw new Failure(9999, "Unknown transaction " + op + ".");
		}
	}

	private ObjectNode connect(JsonNode r) throws IOException, Failure {
		JsonNode parms = r.path("parms");
		String userId = parms.path("user id").asText();
		if (userId.isEmpty()) {
			throw new Failure(829, "A user id is required to log on.");
		}
		Path passwords = store.root().resolve(".passwords");
		if (Files.exists(passwords)) {
			// user=password lines, when the folder has them; without the file any password is taken
			boolean valid = false;
			for (String line : Files.readAllLines(passwords, StandardCharsets.UTF_8)) {
				valid |= line.equals(userId + "=" + r.path("password").asText());
			}
			if (!valid) {
				ObjectNode reply = new Failure(873, "Invalid password for user " + userId + ".").reply;
				reply.put("reason", 1);
				throw new Failure(reply);
			}
		}
		user = userId.toUpperCase(Locale.ROOT);
		monitorSessionId = parms.path("monitor session ID").asText(null);
		ProfilerUtility.traceStart(monitorSessionId);
		fuser = parms.hasNonNull("fuser") && !parms.get("fuser").asText().isEmpty() ? parms.get("fuser").asText() : null;
		return (ObjectNode) ok().put("message", "Logged on as " + user + ".").set("properties", properties());
	}

	/** @return the properties a connect answers, a logon's and a debug attach session's alike, with a new session id */
	private ObjectNode properties() throws IOException {
		// The server properties are fixed values (type UNIX, version 913 and so on), whatever host
		// runs this server. Only the host name and the session id, taken from System.nanoTime,
		// vary, and every call replaces sessionId.
		return ok().put("ndvType", 2).put("ndvTypeString", "UNIX").put("ndvVersion", 913)
				.put("natVersion", 913).put("palVersion", 50).put("webioVersion", 0)
				.put("ndvSessionId", sessionId = Long.toHexString(System.nanoTime())).put("defaultCodePage", "UTF-8")
				.put("hostName", java.net.InetAddress.getLocalHost().getHostName()).put("devEnv", false).put("ssl", false)
				.put("webIOServer", true).put("logonLibrary", logonLibrary).put("logonCounter", 0)
				.put("attachSessionType", "NDV").put("sutf8", true).put("timeStampCheck", true);
	}

	private ObjectNode configuration() {
		if (configuration == null) {
			// These defaults are fixed values and are not read from any Natural parameter
			// settings. setServerConfiguration replaces them as a whole, for this session only.
			configuration = ok().put("dateFormat", "I").put("decimalChar", ".").put("inputAssignment", "=")
					.put("inputDelimiter", ",").put("termCommandChar", "%").put("thousandSeperator", ",")
					.put("displayOrder", "L").put("pm", "S").put("alternatCaretCharacter", "^")
					.put("dynamicSourceCharacter", "&").put("globalVariableCharacter", "+").put("nonDBFieldCharacter", "#")
					.put("sqlSeparatorCharacter", ":").put("structuredMode", true).put("lineSize", 250).put("pageSize", 60)
					.put("maxprec", 7).put("maxyear", 2699).put("processingLoopLimit", 99999999).put("spacingFactor", 1)
					.put("languageCode", 1);
		}
		return configuration;
	}

	private static ObjectNode cmdGuard() {
		ObjectNode guard = ok();
		// Every command is allowed here before NaturalSecurity.cmdGuard receives the guard.
		for (String command : new String[] { "catalog", "catalogDdm", "check", "copy", "copyDdm", "cut", "cutDdm", "delete",
				"deleteDdm", "deleteLibrary", "edit", "list", "listDdm", "paste", "pasteDdm", "read", "rename", "renameDdm",
				"renameLibrary", "save", "saveDdm", "stow", "stowDdm", "unlock" }) {
			guard.put(command + "Allowed", true);
		}
		return guard;
	}

	/** @return the system files as this session sees them: the FUSER it asked for has kind 2 */
	private List<ObjectNode> systemFiles() throws IOException {
		List<ObjectNode> files = store.systemFiles();
		for (ObjectNode file : fuser == null ? new ArrayList<ObjectNode>() : files) {
			String key = "(" + file.get("databaseId").asInt() + "," + file.get("fileNumber").asInt() + ")";
			if (key.equals(fuser)) {
				file.put("kind", 2);
			} else if (file.get("kind").asInt() == 2) {
				file.put("kind", 3);
			}
		}
		return files;
	}

	/** @return the folder of the system file of the given kind (1 FNAT, 2 FUSER, 6 FDDM), or null */
	private Path systemFileOfKind(int kind) throws IOException {
		for (ObjectNode file : systemFiles()) {
			if (file.get("kind").asInt() == kind) {
				return Path.of(file.get("location").asText());
			}
		}
		return null;
	}

	/** @return the folder of the system file a request names (its databaseId and fileNumber) */
	private Path systemFile(JsonNode systemFile) throws IOException, Failure {
		int kind = systemFile.path("kind").asInt();
		Path folder = systemFile.path("databaseId").asInt() == 0 && kind != 3 ? systemFileOfKind(kind == 0 ? 2 : kind)
				: store.systemFile(systemFile.path("databaseId").asInt(), systemFile.path("fileNumber").asInt());
		if (folder == null) {
			throw new Failure(3040, "System file (" + systemFile.path("databaseId").asInt() + ","
					+ systemFile.path("fileNumber").asInt() + ") is not defined.");
		}
		return folder;
	}

	/**
	 * @return the folder of a library; an empty library name, or any in a DDM system file, stands for the system file
	 *         itself (DDMs). Without a system file a library SYS... other than SYSTEM is looked for in the FNAT, any
	 *         other in the FUSER.
	 */
	private Path library(JsonNode systemFile, String library) throws IOException, Failure {
		Path folder = systemFile.size() == 0 ? systemFileOfKind(library.toUpperCase(Locale.ROOT).startsWith("SYS")
				&& !library.equalsIgnoreCase("SYSTEM") ? 1 : 2)
				: systemFile(systemFile);
		if (library == null || library.isEmpty() || systemFile.path("kind").asInt() == 6) {
			return folder;
		}
		for (Path candidate : Store.children(folder, true)) {
			if (candidate.getFileName().toString().equalsIgnoreCase(library)) {
				return candidate;
			}
		}
		throw new Failure(82, "Library " + library.toUpperCase(Locale.ROOT) + " does not exist.");
	}

	/** @return the folder of a library; {@link #write} makes it when it does not exist yet: a library begins with its first object */
	private Path newLibrary(JsonNode systemFile, String library) throws IOException, Failure {
		try {
			return library(systemFile, library);
		} catch (Failure f) {
			return library(systemFile, "").resolve(library.toUpperCase(Locale.ROOT));
		}
	}

	private ObjectNode libraries(JsonNode r) throws IOException, Failure {
		ArrayNode libraries = ok().arrayNode();
		for (Path folder : Store.children(systemFile(r.path("systemFile")), true)) {
			if (Store.matches(folder.getFileName().toString(), r.path("filter").asText("*"))) {
				libraries.addObject().put("library", folder.getFileName().toString().toUpperCase(Locale.ROOT));
			}
		}
		return (ObjectNode) ok().set("libraries", libraries);
	}

	private ObjectNode statistics(JsonNode r) throws IOException, Failure {
		Map<Integer, Integer> counts = new TreeMap<Integer, Integer>();
		ObjectNode statistics = ok();
		int sources = 0, gps = 0, resources = 0, errors = 0;
		long sourceSize = 0, gpSize = 0, resourceSize = 0, errorSize = 0;
		Path library = library(r.path("systemFile"), r.path("library").asText());
		ObjectNode meta = Store.meta(library);
		for (Path file : Store.children(library, false)) {
			int type = Store.typeOf(file.getFileName().toString());
			counts.merge(type, 1, Integer::sum);
			long size = Files.size(file);
			if (type == Store.RESOURCE) {
				resources++;
				resourceSize += size;
			} else if (type == 32768) {
				errors++;
				errorSize += size;
			} else {
				sources++;
				sourceSize += size;
			}
			JsonNode objectMeta = meta.path(file.getFileName().toString());
			if (objectMeta.has("gpDate")) {
				gps++;
				gpSize += objectMeta.path("gpSize").asInt();
			}
		}
		ArrayNode types = statistics.putArray("natTypes");
		ArrayNode numbers = statistics.putArray("numberObjects");
		counts.forEach((type, count) -> {
			types.add(type);
			numbers.add(count);
		});
		statistics.put("numberSources", sources).put("numberGPs", gps).put("numberResources", resources)
				.put("numberErrorMessages", errors).put("sizeSources", sourceSize).put("sizeGPs", gpSize)
				.put("sizeResources", resourceSize).put("sizeErrorMessages", errorSize);
		return (ObjectNode) ok().set("statistics", statistics);
	}

	private ObjectNode libraryOf(JsonNode r) throws IOException, Failure {
		String name = r.has("libId") ? r.path("libId").path("library").asText() : r.path("library").asText();
		for (ObjectNode file : store.systemFiles()) {
			for (Path library : Store.children(Path.of(file.get("location").asText()), true)) {
				boolean found = library.getFileName().toString().equalsIgnoreCase(name)
						&& (!r.has("object") || Store.objectFile(library, r.path("object").asText(), 0) != null);
				if (found) {
					return (ObjectNode) ok().set("libId", ok().put("library", name.toUpperCase(Locale.ROOT))
							.put("databaseId", file.get("databaseId").asInt()).put("fileNumber", file.get("fileNumber").asInt()));
				}
			}
		}
		throw new Failure(82, "Library " + name.toUpperCase(Locale.ROOT) + " does not exist.");
	}

	private ObjectNode objects(JsonNode r) throws IOException, Failure {
		Path library = library(r.path("systemFile"), r.path("library").asText());
		int type = r.path("type").asInt();
		int dbid = r.path("systemFile").path("databaseId").asInt();
		int fnr = r.path("systemFile").path("fileNumber").asInt();
		ArrayNode objects = ok().arrayNode();
		for (Path file : Store.children(library, false)) {
			ObjectNode object = Store.object(file, dbid, fnr);
			boolean typeMatches = type == 0 || type == 131072 || (type & object.get("type").asInt()) != 0;
			int kind = r.path("kind").asInt();
			if (typeMatches && (kind == 0 || (kind & object.get("kind").asInt()) != 0) && Store.matches(object.get("name").asText(), r.path("filter").asText("*"))) {
				objects.add(object);
			}
		}
		return (ObjectNode) ok().set("objects", objects);
	}

	private ObjectNode lookup(JsonNode r) throws IOException, Failure {
		List<JsonNode> order = new ArrayList<JsonNode>();
		order.add(ok().put("library", r.path("library").asText()).setAll((ObjectNode) r.path("systemFile")));
		if (r.path("searchStepLibs").asBoolean()) {
			stepLibs.forEach(order::add);
		}
		for (JsonNode libId : order) {
			Path library;
			try {
				library = libId.has("kind") ? library(r.path("systemFile"), libId.path("library").asText())
						: library(ok().put("databaseId", libId.path("databaseId").asInt()).put("fileNumber",
								libId.path("fileNumber").asInt()).put("kind", 3), libId.path("library").asText());
			} catch (Failure notThere) {
				continue;
			}
			for (Path file : Store.children(library, false)) {
				ObjectNode object = Store.object(file, libId.path("databaseId").asInt(), libId.path("fileNumber").asInt());
				String name = object.get(r.path("longName").asBoolean() ? "longName" : "name").asText();
				int type = r.path("type").asInt();
				if (name.equalsIgnoreCase(r.path("name").asText()) && (type <= 0 || type == 131072 || type == object.get("type").asInt())) {
					ObjectNode reply = ok();
					reply.set("object", object);
					reply.set("libId", ok().put("library", library.getFileName().toString().toUpperCase(Locale.ROOT))
							.put("databaseId", libId.path("databaseId").asInt()).put("fileNumber", libId.path("fileNumber").asInt()));
					return reply;
				}
			}
		}
		return ok();
	}

	/** @return the file of the object a request names in "properties" (or "name" and "type") */
	private Path objectFile(JsonNode r, boolean mustExist) throws IOException, Failure {
		Path library = mustExist ? library(r.path("systemFile"), r.path("library").asText()) : newLibrary(r.path("systemFile"), r.path("library").asText());
		JsonNode properties = r.has("properties") ? r.path("properties") : r;
		String name = properties.path("name").asText();
		int type = properties.path("type").asInt();
		Path file = Store.objectFile(library, name, type);
		if (file == null && mustExist) {
			throw new Failure(82, "Object " + name.toUpperCase(Locale.ROOT) + " does not exist in library "
					+ r.path("library").asText().toUpperCase(Locale.ROOT) + ".");
		}
		if (file == null) {
			String ext = Store.extensionOf(type);
			file = library.resolve(ext == null ? name : name.toUpperCase(Locale.ROOT) + "." + ext);
		}
		return file;
	}

	private ObjectNode download(JsonNode r) throws IOException, Failure {
		Path file = objectFile(r, true);
		ObjectNode reply = ok().put("lineIncrement", 10);
		if (Store.typeOf(file.getFileName().toString()) == Store.RESOURCE) {
			reply.put("data", Base64.getEncoder().encodeToString(Files.readAllBytes(file)));
		} else {
			reply.set("lines", Store.MAPPER.valueToTree(Files.readAllLines(file, StandardCharsets.UTF_8)));
		}
		reply.set("timeStamp", Store.timeStamp(file));
		return reply;
	}

	private ObjectNode upload(JsonNode r) throws IOException, Failure {
		Path file = objectFile(r, false);
		String key = lockKey(file);
		synchronized (store) {
			String owner = store.locks.get(key);
			if (owner != null && !owner.equals(lockOwner())) {
				throw new Failure(7744, "Object " + file.getFileName() + " is locked by " + owner.split("@")[0] + ".");
			}
			if ((checkTimeStamp(file, r) & 4) == 0) {
				write(file, r);
			}
			return (ObjectNode) ok().set("timeStamp", Store.timeStamp(file));
		}
	}

	/**
	 * Refuses (7740) a source whose time stamp, sent with flag 1, is not the stored one.
	 *
	 * @return the flags sent (4: only check, do not store)
	 */
	private static int checkTimeStamp(Path file, JsonNode r) throws IOException, Failure {
		JsonNode sent = r.path("properties").path("timeStamp");
		int flags = sent.path("flags").asInt();
		if ((flags & 1) != 0 && Files.exists(file) && sent.path("year").asInt() != 0) {
			ObjectNode stored = Store.timeStamp(file);
			stored.remove("user");
			for (Iterator<String> fields = stored.fieldNames(); fields.hasNext();) {
				String field = fields.next();
				if (stored.get(field).asInt() != sent.path(field).asInt()) {
					Failure conflict = new Failure(7740, "Object " + file.getFileName() + " was changed on the server by "
							+ Store.metaOf(file.getParent(), file.getFileName().toString()).path("user").asText() + ".");
					conflict.reply.set("timeStamp", Store.timeStamp(file));
					throw conflict;
				}
			}
		}
		return flags;
	}

	private void write(Path file, JsonNode r) throws IOException {
		Files.createDirectories(file.getParent());
		if (r.hasNonNull("data")) {
			Files.write(file, Base64.getDecoder().decode(r.path("data").asText()));
		} else {
			List<String> lines = new ArrayList<String>();
			r.path("lines").forEach(line -> lines.add(line.asText()));
			Files.write(file, lines, StandardCharsets.UTF_8);
		}
		// seconds are what a time stamp holds, so the stored time has no fraction
		Files.setLastModifiedTime(file, FileTime.from(Instant.ofEpochSecond(Instant.now().getEpochSecond())));
		ObjectNode meta = Store.meta(file.getParent());
		ObjectNode object = Store.entry(meta, file.getFileName().toString());
		JsonNode properties = r.path("properties");
		object.put("user", user);
		if (properties.hasNonNull("longName")) {
			object.put("longName", properties.get("longName").asText());
		}
		if (properties.has("isStructured")) {
			object.put("structured", properties.get("isStructured").asBoolean());
		}
		object.remove("gpDate");
		Store.saveMeta(file.getParent(), meta);
	}

	private ObjectNode setMeta(JsonNode r, String field, String value) throws IOException, Failure {
		Path file = objectFile(r, true);
		ObjectNode meta = Store.meta(file.getParent());
		Store.entry(meta, file.getFileName().toString()).put(field, value);
		Store.saveMeta(file.getParent(), meta);
		return ok();
	}

	private ObjectNode delete(JsonNode r) throws IOException, Failure {
		Path file = objectFile(r, true);
		synchronized (store) {
			String owner = store.locks.get(lockKey(file));
			if (owner != null && !owner.equals(lockOwner())) {
				throw new Failure(7744, "Object " + file.getFileName() + " is locked by " + owner.split("@")[0] + ".");
			}
			Files.delete(file);
			ObjectNode meta = Store.meta(file.getParent());
			meta.remove(file.getFileName().toString());
			Store.saveMeta(file.getParent(), meta);
		}
		return ok();
	}

	private ObjectNode transfer(JsonNode r, boolean move) throws IOException, Failure {
		Path source = objectFile(r, true);
		Path target = library(r.path("targetSystemFile"), r.path("targetLibrary").asText());
		String targetName = r.path("targetName").asText(r.path("name").asText()).toUpperCase(Locale.ROOT);
		String fileName = source.getFileName().toString();
		int dot = fileName.lastIndexOf('.');
		Path targetFile = target.resolve(Store.typeOf(fileName) == Store.RESOURCE || dot < 0 ? targetName : targetName + fileName.substring(dot));
		if (!targetFile.equals(source) && Files.exists(targetFile)) {
			throw new Failure(7743, "Object " + targetFile.getFileName() + " already exists in the target library.");
		}
		JsonNode objectMeta = Store.metaOf(source.getParent(), fileName);
		if (move) {
			Files.move(source, targetFile, StandardCopyOption.REPLACE_EXISTING);
			ObjectNode meta = Store.meta(source.getParent());
			meta.remove(fileName);
			Store.saveMeta(source.getParent(), meta);
		} else {
			Files.copy(source, targetFile, StandardCopyOption.COPY_ATTRIBUTES);
		}
		ObjectNode meta = Store.meta(target);
		meta.set(targetFile.getFileName().toString(), objectMeta);
		Store.saveMeta(target, meta);
		return ok();
	}

	private static String lockKey(Path file) {
		return file.toAbsolutePath().toString().toUpperCase(Locale.ROOT);
	}

	private ObjectNode lock(JsonNode r, String op) throws IOException, Failure {
		Path file;
		try {
			file = objectFile(r, true);
		} catch (Failure f) {
			if (op.equals("isLocked")) {
				return ok(); // an object that does not exist is not locked
			}
			throw f;
		}
		String key = lockKey(file);
		synchronized (store) {
			String owner = store.locks.get(key);
			if (owner != null && !owner.equals(lockOwner())) {
				throw new Failure(7744, "Object " + file.getFileName() + " is locked by " + owner.split("@")[0] + ".");
			}
			if (op.equals("lock")) {
				store.locks.put(key, lockOwner());
				UnlockUtility.LOCKED_AT.put(key, java.time.LocalDateTime.now());
			} else if (op.equals("unlock")) {
				store.locks.remove(key);
			}
		}
		return ok();
	}

	private ObjectNode search(JsonNode r) throws IOException, Failure {
		JsonNode info = r.path("searchInfo");
		String text = info.path("containingText").asText();
		boolean caseSensitive = (info.path("flags").asInt() & 2) != 0;
		ArrayNode results = ok().arrayNode();
		int libraries = 0, objects = 0, found = 0, occurrences = 0;
		String wanted = caseSensitive ? text : text.toUpperCase(Locale.ROOT);
		for (JsonNode systemFile : r.path("systemFiles")) {
			// a library name of the request may be a filter such as * or MY*
			List<Path> searched = new ArrayList<Path>();
			for (Path candidate : Store.children(systemFile(systemFile), true)) {
				for (JsonNode libId : r.path("libraries")) {
					if (!searched.contains(candidate) && Store.matches(candidate.getFileName().toString(), libId.path("library").asText())) {
						searched.add(candidate);
					}
				}
			}
			for (Path library : searched) {
				libraries++;
				for (Path file : Store.children(library, false)) {
					ObjectNode object = Store.object(file, systemFile.path("databaseId").asInt(), systemFile.path("fileNumber").asInt());
					int natType = r.path("objects").path("natType").asInt();
					if ((natType != 0 && (natType & object.get("type").asInt()) == 0)
							|| !Store.matches(object.get("name").asText(), r.path("objects").path("nameFilter").asText("*"))
							|| object.get("type").asInt() == Store.RESOURCE) {
						continue;
					}
					objects++;
					List<String> lines = text.isEmpty() ? List.of("") : Files.readAllLines(file, StandardCharsets.UTF_8);
					boolean hit = false;
					int lineOffset = 0;
					for (int i = 0; i < lines.size(); i++) {
						String line = lines.get(i);
						// the columns of every occurrence in the line; a name search takes the object once
						List<String> columns = new ArrayList<String>();
						String searchedLine = caseSensitive ? line : line.toUpperCase(Locale.ROOT);
						for (int column = searchedLine.indexOf(wanted); !text.isEmpty() && column >= 0; column = searchedLine.indexOf(wanted, column + wanted.length())) {
							columns.add(String.valueOf(column));
						}
						if (text.isEmpty() || !columns.isEmpty()) {
							hit = true;
							occurrences += columns.size();
							results.addObject().put("library", library.getFileName().toString().toUpperCase(Locale.ROOT))
									.put("object", object.get("name").asText()).put("name", file.getFileName().toString())
									.put("longName", object.get("longName").asText()).put("natType", object.get("type").asInt())
									.put("natKind", 1).put("lineNumber", (i + 1) * 10).put("row", i)
									.put("column", columns.isEmpty() ? 0 : Integer.parseInt(columns.get(0)))
									.put("lineOffset", lineOffset).put("sourceLineOld", line).put("sourceLineNew", "")
									.put("matchPosBuffer", String.join(",", columns));
						}
						lineOffset += line.length();
					}
					found += hit ? 1 : 0;
				}
			}
		}
		ObjectNode reply = ok();
		reply.set("results", results);
		reply.set("status", ok().put("numberOfLibraries", libraries).put("numberOfObjects", objects)
				.put("numberOfFoundObjects", found).put("numberOfOccurences", occurrences));
		return reply;
	}

	private ObjectNode compile(JsonNode r) throws IOException, Failure {
		String mode = r.path("mode").asText();
		Path file = objectFile(r, false);
		JsonNode properties = r.path("properties");
		List<String> lines = new ArrayList<String>();
		r.path("lines").forEach(line -> lines.add(line.asText()));
		boolean stored = !r.has("lines") || r.path("lines").isNull();
		if (stored) {
			lines.addAll(Files.readAllLines(objectFile(r, true), StandardCharsets.UTF_8));
		}
		int type = Store.typeOf(file.getFileName().toString());
		if ((type & CODE_TYPES) != 0) {
			int last = lines.size() - 1;
			while (last >= 0 && lines.get(last).trim().isEmpty()) {
				last--;
			}
			String statement = last < 0 ? "" : lines.get(last).trim().toUpperCase(Locale.ROOT);
			if (!statement.equals("END") && !statement.startsWith("END ") && !statement.equals(".")) {
				String text = "NAT0311 END statement missing in " + properties.path("name").asText() + ".";
				ObjectNode reply = new Failure(311, text).reply;
				reply.put("row", last + 1).put("column", 0).put("type", type)
						.put("object", properties.path("name").asText()).put("library", r.path("library").asText())
						.put("databaseId", r.path("systemFile").path("databaseId").asInt())
						.put("fileNumber", r.path("systemFile").path("fileNumber").asInt());
				reply.putArray("messages").addObject().put("order", 1).put("program", properties.path("name").asText())
						.put("library", r.path("library").asText()).put("number", 311).put("line", (last + 1) * 10)
						.put("message", text).put("level", 1).put("dbid", r.path("systemFile").path("databaseId").asInt())
						.put("fnr", r.path("systemFile").path("fileNumber").asInt());
				throw new Failure(reply);
			}
		}
		if ((mode.equals("save") || mode.equals("stow")) && !stored) {
			synchronized (store) {
				checkTimeStamp(file, r);
				write(file, r);
			}
		}
		if (mode.equals("catalog") || mode.equals("stow")) {
			if (!Files.exists(file)) {
				throw new Failure(82, "Object " + properties.path("name").asText() + " has no source to catalog.");
			}
			ObjectNode meta = Store.meta(file.getParent());
			// Cataloging only records gpDate, gpUser and gpSize (the length of the joined source)
			// in the metadata. No generated program is written.
			Store.entry(meta, file.getFileName().toString()).put("gpDate", System.currentTimeMillis()).put("gpUser", user)
					.put("gpSize", String.join("\n", lines).length());
			Store.saveMeta(file.getParent(), meta);
		}
		ObjectNode reply = (ObjectNode) ok().set("messages", ok().arrayNode());
		return mode.equals("save") || mode.equals("stow") ? (ObjectNode) reply.set("timeStamp", Store.timeStamp(file)) : reply;
	}

	/** Gives the monitor session that traces this session the events of the program executed (a command names it first). */
	private void trace(JsonNode r) throws IOException, Failure {
		Path library = library(ok(), r.path("library").asText(logonLibrary));
		String program = r.path("object").asText().trim().split("\\s+")[0];
		Path file = Store.objectFile(library, program, 16);
		if (file != null) {
			String[] systemFile = library.getParent().getFileName().toString().split("_");
			ProfilerUtility.traceExecution(monitorSessionId, sessionId, user, library.getFileName().toString().toUpperCase(Locale.ROOT),
					program.toUpperCase(Locale.ROOT), Integer.parseInt(systemFile[1]), Integer.parseInt(systemFile[2]),
					Files.readAllLines(file, StandardCharsets.UTF_8));
		}
	}

	private ObjectNode debugStart(JsonNode r) throws IOException, Failure {
		Path library = library(ok(), r.path("library").asText(logonLibrary));
		Path file = Store.objectFile(library, r.path("object").asText(), 16);
		if (file == null) {
			throw new Failure(82, "Program " + r.path("object").asText() + " does not exist in library "
					+ library.getFileName() + ".");
		}
		debugSource = Files.readAllLines(file, StandardCharsets.UTF_8);
		debugLibrary = library.getFileName().toString().toUpperCase(Locale.ROOT);
		debugObject = r.path("object").asText().toUpperCase(Locale.ROOT);
		debugLine = -1;
		dataLines.clear();
		debugSymbols.clear();
		debugValues.clear();
		boolean data = false;
		java.util.regex.Pattern field = java.util.regex.Pattern.compile("(\\d+)\\s+(\\S+)\\s*\\(([A-Z])(\\d+)(?:[.,](\\d+))?\\)");
		for (int i = 0; i < debugSource.size(); i++) {
			String text = debugSource.get(i).trim().toUpperCase(Locale.ROOT);
			data |= text.startsWith("DEFINE DATA");
			if (data) {
				dataLines.add(i);
				java.util.regex.Matcher m = field.matcher(text);
				// a field of the local data: its format number is the place of its letter in the PAL format list
				if (m.lookingAt() && " NPIFBDTLCA".indexOf(m.group(3)) > 0) {
					int precision = m.group(5) == null ? 0 : Integer.parseInt(m.group(5));
					debugSymbols.put(m.group(2), ok().put("name", m.group(2)).put("level", Integer.parseInt(m.group(1)))
							.put("format", " NPIFBDTLCA".indexOf(m.group(3))).put("length", Integer.parseInt(m.group(4)) + precision)
							.put("precision", precision).put("flags", 0).put("lineReference", (i + 1) * 10));
					// Any initial values in the DEFINE DATA lines are ignored. Alphanumeric fields
					// start as blanks of their length and all other fields as 0, unlike real
					// Natural, which applies INIT.
					debugValues.put(m.group(2), m.group(3).equals("A") ? " ".repeat(Integer.parseInt(m.group(4))) : "0");
				}
			}
			data &= !text.startsWith("END-DEFINE");
		}
		return step(false);
	}

	private boolean localContainer(JsonNode r) {
		return debugSource != null && r.path("container").path("containerType").asInt() == 1;
	}

	/** @return the value of the local variable a request describes, as the values of a getValue reply */
	private ArrayNode value(JsonNode r) throws Failure {
		String name = r.path("description").path("name").asText();
		if (!localContainer(r) || !debugValues.containsKey(name)) {
			throw new Failure(3700, "Variable " + name + " is not defined in " + debugObject + ".");
		}
		String value = debugValues.get(name);
		ArrayNode values = ok().arrayNode();
		values.addObject().put("value", value).put("currentLength", value.length());
		return values;
	}

	private ObjectNode debugStep(String how) throws Failure {
		if (debugSource == null) {
			throw new Failure(7002, "No debug session is active.");
		}
		// Every step mode other than resume, including step into and step out, moves to the next
		// statement line. There is only ever the one stack frame from frames(), so a CALLNAT or
		// PERFORM is never entered.
		return how.equals("resume") ? step(true) : step(false);
	}

	/** Goes to the next statement (or, on resume, to the next line with a breakpoint). */
	private ObjectNode step(boolean resume) {
		do {
			debugLine++;
			while (debugLine < debugSource.size() && (isComment(debugSource.get(debugLine)) || dataLines.contains(debugLine))) {
				debugLine++;
			}
		} while (resume && debugLine < debugSource.size() && !hasSpy((debugLine + 1) * 10));
		ObjectNode reply = ok();
		boolean terminated = debugLine >= debugSource.size();
		reply.set("status", ok().put("terminated", terminated));
		if (terminated) {
			debugSource = null;
		} else {
			reply.set("stackFrames", frames());
		}
		return reply;
	}

	private static boolean isComment(String line) {
		String text = line.trim();
		return text.isEmpty() || text.startsWith("*") || text.startsWith("/*");
	}

	private boolean hasSpy(int line) {
		for (ObjectNode spy : spies.values()) {
			if (spy.path("line").asInt() == line && spy.path("object").asText().equalsIgnoreCase(debugObject)) {
				return true;
			}
		}
		return false;
	}

	private ArrayNode frames() {
		ArrayNode frames = ok().arrayNode();
		frames.addObject().put("level", 1).put("library", debugLibrary).put("object", debugObject).put("natType", 16)
				.put("line", (debugLine + 1) * 10);
		return frames;
	}

	private ObjectNode spy(JsonNode spy, String op) {
		// Spies are stored as sent, with status 1. Only their line and object are ever read, to
		// find where a resume stops.
		ObjectNode stored = spy.deepCopy();
		if (op.equals("spyDelete")) {
			spies.remove(spy.path("id").asInt());
		} else {
			stored.put("status", 1);
			spies.put(spy.path("id").asInt(), stored);
		}
		return (ObjectNode) ok().set("spy", stored);
	}
}
