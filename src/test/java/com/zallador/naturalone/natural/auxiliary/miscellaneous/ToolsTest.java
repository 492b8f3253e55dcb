/*
 * Checks the Tools singleton: reading and updating key values in an INI-style file, the path and
 * file name helpers, and the search for a free TCP port.
 */
package com.zallador.naturalone.natural.auxiliary.miscellaneous;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.Tools;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolsTest {

	private final Tools tools = Tools.getInstance();

	@Test
	void iniValuesAreReadAndReplacedInPlace(@TempDir Path folder) {
		File ini = folder.resolve("natdvsrv.ini").toFile();
		tools.writeSource(ini, "[server]\n; comment=1\nMinPort = 2700\nNumPorts=50\n");
		// Blanks around '=' are ignored when reading a value.
		assertEquals("2700", tools.getValue(ini.getPath(), "MinPort"));
		// A key that appears only on a ';' comment line is not found, and a missing key or missing
		// file gives an empty string rather than null.
		assertEquals("", tools.getValue(ini.getPath(), "comment"));
		assertEquals("", tools.getValue(folder.resolve("missing.ini").toString(), "MinPort"));

		// An existing key is rewritten in place without its blanks, while a new key is appended at
		// the end; the file is written back with the platform line separator.
		tools.setValue(ini.getPath(), "MinPort", "3000");
		tools.setValue(ini.getPath(), "Trace", "1");
		String nl = System.lineSeparator();
		assertEquals("[server]" + nl + "; comment=1" + nl + "MinPort=3000" + nl + "NumPorts=50" + nl + "Trace=1" + nl,
			tools.readSource(ini));
	}

	@Test
	void pathsAndFileNames(@TempDir Path folder) {
		assertEquals(new File(folder.toFile(), "natural").getAbsolutePath(),
			tools.getAbsolutePath("natural", folder.toString()));
		// An absolute path is returned unchanged; the base folder is used only for relative ones.
		assertEquals(folder.toString(), tools.getAbsolutePath(folder.toString(), "/elsewhere"));
		assertEquals("", tools.getAbsolutePath("", folder.toString()));
		assertEquals("", tools.readSource(folder.resolve("none.txt").toFile()));
		assertTrue(tools.isValidFileName("PGM1.NSP"));
		assertFalse(tools.isValidFileName("  "));
		assertFalse(tools.isValidFileName("A?B.NSP"));
	}

	@Test
	void unusedPortSkipsPortsInUse() throws Exception {
		try (ServerSocket used = new ServerSocket(0)) {
			int port = used.getLocalPort();
			assertTrue(tools.isPortInUse(port));
			// ServerSocket(0) holds a free port for the whole block; starting from that port with
			// two candidates returns a different port, while with one candidate only the busy port
			// is tried and 0 means none was free.
			assertNotEquals(port, tools.determineUnusedPort(port, 2));
			assertEquals(0, tools.determineUnusedPort(port, 1));
		}
	}
}
