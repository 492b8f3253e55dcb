/*
 * NaturalPluginTrace keeps static trace state per plugin id: init with a file name turns tracing
 * on for that id, init with an empty name leaves it off, and unInit turns it off again, so only
 * the "first" message reaches the file.
 */
package com.zallador.naturalone.natural.auxiliary.miscellaneous;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NaturalPluginTraceTest {

	@Test
	void tracesOnlyPluginsWithATraceFile(@TempDir Path folder) throws Exception {
		Path file = folder.resolve("trace.log");
		NaturalPluginTrace.init("plugin.on", file.toString());
		NaturalPluginTrace.init("plugin.off", "");
		NaturalPluginTrace.write("plugin.on", "first");
		NaturalPluginTrace.write("plugin.off", "not traced");
		NaturalPluginTrace.unInit("plugin.on");
		NaturalPluginTrace.write("plugin.on", "after unInit");

		List<String> lines = Files.readAllLines(file);
		assertEquals(1, lines.size());
		// Each line carries a prefix before the message text, so only its end is compared.
		assertTrue(lines.get(0).endsWith(" first"));
	}
}
