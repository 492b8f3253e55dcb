package com.zallador.naturalone.ndvserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The Debug Attach Server side of the stand-in. The workbench's debug attach client (activated for
 * a project) connects with the server's address and no user id, signs in and registers the
 * breakpoint records of its client id; deactivating closes the connection. No Natural session of
 * the stand-in attaches to a client, so a debug start in attach mode is refused ({@link Session}).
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

	/** The reply to an attach client's connect. */
	static ObjectNode connect(JsonNode connect) {
		ObjectNode reply = Store.MAPPER.createObjectNode().put("message", "Connected to the Debug Attach Server.");
		reply.putObject("properties").put("hostName", connect.path("parms").path("host").asText());
		return reply;
	}
}
