package com.zallador.naturalone.ndvserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Debug Attach Server side of the stand-in. The workbench's debug attach client (activated for
 * a project) connects with the server's address and no user id, signs in and registers the
 * breakpoint records of its client id; deactivating closes the connection. When any session executes
 * a program of a registered record, the client's next wait answers with that record; the debugger it
 * starts binds to the program and debugs it as a debug start does ({@link Session}). A program that a
 * session debugs is debugged in that session.
 */
final class DebugAttachServer {

	/** The user of an attach client's connection. */
	static final String USER = "DEBUG-ATTACH";

	private DebugAttachServer() {
	}

	/** True for the connect of a debug attach client: its parameters name no user id. */
	static boolean isAttachClient(JsonNode connect) {
		return !connect.path("parms").has("user id");
	}

	/** The reply to an attach client's connect: the session's properties, as a logon's. */
	static ObjectNode connect(JsonNode connect, ObjectNode properties) {
		ObjectNode reply = Store.MAPPER.createObjectNode().put("message", "Connected to the Debug Attach Server.");
		reply.set("properties", properties.put("hostName", connect.path("parms").path("host").asText()));
		return reply;
	}

	/** The records each attach client connection registered, and the attaches it is yet to be told of. */
	private static final Map<Object, List<JsonNode>> RECORDS = new HashMap<Object, List<JsonNode>>();
	private static final Map<Object, Deque<JsonNode>> ATTACHES = new HashMap<Object, Deque<JsonNode>>();

	private static boolean matches(JsonNode record, String library, String object) {
		return record.path("library").asText().equalsIgnoreCase(library) && record.path("object").asText().equalsIgnoreCase(object);
	}

	/** Registers (or, with add false, unregisters) a record of a client connection. */
	static synchronized void register(Object client, JsonNode record, boolean add) {
		List<JsonNode> records = RECORDS.computeIfAbsent(client, c -> new ArrayList<JsonNode>());
		records.removeIf(r -> matches(r, record.path("library").asText(), record.path("object").asText()));
		if (add) {
			records.add(record);
		}
	}

	/** A session executes a program: each client that registered a record of it is told of the attach. */
	static synchronized void run(String library, String object) {
		RECORDS.forEach((client, records) -> records.stream().filter(r -> matches(r, library, object)).findFirst()
				.ifPresent(r -> ATTACHES.computeIfAbsent(client, c -> new ArrayDeque<JsonNode>()).add(r)));
		DebugAttachServer.class.notifyAll();
	}

	/** The reply to a wait: the next attach of the client, waited for up to half a second, or no record. */
	static synchronized ObjectNode await(Object client) {
		Deque<JsonNode> attaches = ATTACHES.computeIfAbsent(client, c -> new ArrayDeque<JsonNode>());
		long end = System.currentTimeMillis() + 500;
		try {
			while (attaches.isEmpty() && System.currentTimeMillis() < end) {
				DebugAttachServer.class.wait(Math.max(1, end - System.currentTimeMillis()));
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ObjectNode reply = Store.MAPPER.createObjectNode();
		return attaches.isEmpty() ? reply : (ObjectNode) reply.set("record", attaches.poll());
	}

	/** The client's connection ended. */
	static synchronized void close(Object client) {
		RECORDS.remove(client);
		ATTACHES.remove(client);
	}
}
