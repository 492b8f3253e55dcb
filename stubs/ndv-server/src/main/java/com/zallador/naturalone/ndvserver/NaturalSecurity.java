package com.zallador.naturalone.ndvserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

/**
 * Natural Security of the stand-in: a real Natural keeps it in its security system file; the
 * stand-in reads it from files. It is installed when the folder holds a folder .security, and a
 * library is defined in it when that folder holds a file named as the library: a JSON object with
 * the library's profile, "privateMode" (true when the library must be used in private mode),
 * "stepLibs" (its steplibs as the client reads them, first the one it searches first) and
 * "configuration" (session parameters named as the server configuration names them). A logon to
 * such a library sets the session's steplibs and those session parameters; a library without a
 * file is not in private mode and its logon changes neither.
 */
final class NaturalSecurity {

	private NaturalSecurity() {
	}

	/** @return the command guard of a library with what Natural Security says of it */
	static ObjectNode cmdGuard(Path root, String library, ObjectNode guard) throws IOException {
		return guard.put("nSCInstalled", Files.isDirectory(root.resolve(".security")))
				.put("privateModeMandatory", profile(root, library).path("privateMode").asBoolean());
	}

	/** Sets the session parameters of a library's profile on the configuration; @return its steplibs, or the given ones */
	static JsonNode logon(Path root, String library, ObjectNode configuration, JsonNode stepLibs) throws IOException {
		JsonNode profile = profile(root, library);
		if (profile.path("configuration").isObject()) {
			configuration.setAll((ObjectNode) profile.get("configuration"));
		}
		return profile.has("stepLibs") ? profile.get("stepLibs") : stepLibs;
	}

	/** @return the profile of a library, or a missing node when Natural Security does not define it */
	private static JsonNode profile(Path root, String library) throws IOException {
		Path file = root.resolve(".security").resolve(library.trim().toUpperCase(Locale.ROOT));
		return library.trim().isEmpty() || !Files.isRegularFile(file) ? Store.MAPPER.missingNode()
				: Store.MAPPER.readTree(file.toFile());
	}
}
