/*
 * Writes a small NATstyle configuration of source checks to a temporary file and reads it with
 * NATstyleConfigurationReader. The first test checks that parse refuses an unknown check class and
 * names it in the error message. The second test parses a configuration in which a check is
 * disabled, then runs NATstyleSourceTests over a source that this check would flag.
 */
package com.zallador.naturalone.natural.natstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.natstyle.tester.NATstyleSourceTests;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The NATstyle configuration rules: checks that cannot be found and checks that are switched off.
 */
class NATstyleChecksTest {

	@TempDir
	Path dir;

	private NATstyleConfigurationReader reader(String checks) throws Exception {
		// All checks go inside one checks element of type source, and each test writes its own
		// element into it.
		Path config = Files.writeString(dir.resolve("checks.xml"), "<?xml version='1.0' encoding='UTF-8'?>"
				+ "<naturalStyleCheck version='1.0'><checks type='source'>" + checks + "</checks></naturalStyleCheck>");
		return new NATstyleConfigurationReader(config.toFile(), null, "com.zallador.naturalone.natural.natstyle");
	}

	@Test
	void configurationWithAnUnknownCheckIsRefused() throws Exception {
		NATstyleConfigurationReader unknownCheck = reader("<check class='CheckNoSuchRule' severity='error'/>");
		assertFalse(unknownCheck.parse());
		assertTrue(unknownCheck.getErrorMessage().contains("CheckNoSuchRule"), unknownCheck.getErrorMessage());
	}

	@Test
	void disabledCheckReportsNothing() throws Exception {
		NATstyleConfigurationReader reader = reader("<check class='CheckTabs' severity='error' disabled='true'/>");
		assertTrue(reader.parse(), reader.getErrorMessage());
		// The first line starts with a tab, which is what CheckTabs looks for. Because the check
		// is disabled='true', nothing is reported.
		String[] lines = { "\tWRITE 'B'", "END" };
		File source = Files.writeString(dir.resolve("PROG.NSP"), String.join("\n", lines)).toFile();

		// runTestes receives the file, its lines and the joined text. An empty string means that
		// no violation was reported.
		assertEquals("", new NATstyleSourceTests(reader).runTestes(source, lines, String.join("\n", lines)));
	}
}
