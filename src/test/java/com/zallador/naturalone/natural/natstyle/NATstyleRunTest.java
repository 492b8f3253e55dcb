/*
 * Runs NATstyle through runChecks with command-line arguments, on a project folder built by
 * sources(), and reads the XML that getResult returns. One test uses the configuration shipped in
 * the natstyle bundle; the others write a configuration with a single parser check through
 * runParserCheck and look for its message in the result. runChecks has to come before getResult,
 * since the result of a NATstyle that never ran is read as failed.
 */
package com.zallador.naturalone.natural.natstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.natstyle.ui.handler.NATstyleViolationsResultReader;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A NATstyle run as the command line and the workbench start it, with the shipped configuration,
 * on a Natural project the test writes, and the reading of its result.
 */
class NATstyleRunTest {

	@TempDir
	Path project;

	@Test
	void runOnAProjectGivesTheViolationsOfEachSourceAsXml() throws Exception {
		Path src = sources();
		Files.writeString(src.resolve("PROG.NSP"), "WRITE 'A TEXT THAT IS FAR LONGER THAN THE SEVENTY-TWO CHARACTERS OF A LINE'\n"
				+ "\tWRITE 'X'\nEND\n");

		NATstyle natStyle = new NATstyle();
		// The configuration path is relative to the working directory.
		assertTrue(natStyle.runChecks(new String[] { "-quiet", "-c", "bundles/com.zallador.naturalone.natural.natstyle/NATstyle/checks.xml",
				"-projectpath", project.toString() }));

		Document result = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(natStyle.getResult().getBytes(StandardCharsets.UTF_8)));
		NodeList errors = result.getElementsByTagName("error");
		assertEquals(2, errors.getLength(), natStyle.getResult());
		assertEquals("1", ((Element) errors.item(0)).getAttribute("line"));
		assertEquals("2", ((Element) errors.item(1)).getAttribute("line"));
		// Each error sits inside an element whose location attribute names the checked source.
		assertTrue(((Element) errors.item(0).getParentNode()).getAttribute("location").endsWith("PROG.NSP"));
	}

	@Test
	void anUnqualifiedViewFieldIsReportedOnlyWhileItsParameterIsOn() throws Exception {
		Path src = sources();
		// The DDM file lets the view EMP resolve NAME, which the program then writes without the
		// EMP prefix.
		Files.writeString(src.resolve("EMPLOYEES.NSD"), "DB: 10 FILE: 11 - EMPLOYEES\nTYPE: ADABAS\n"
				+ "T L DB Name                              F Leng  S D Remark\n"
				+ "- - -- --------------------------------  - ----  - - --------------------\n"
				+ "  1 AE NAME                              A   20    D\n");
		Files.writeString(src.resolve("PROG.NSP"), "DEFINE DATA LOCAL\n1 EMP VIEW OF EMPLOYEES\n  2 NAME\nEND-DEFINE\n"
				+ "READ EMP BY NAME\n  WRITE NAME\nEND-READ\nEND\n");
		for (String viewField : new String[] { "true", "false" }) {
			String result = runParserCheck("CheckFullQualifiedVariable", "viewField", viewField);
			// The message must appear with viewField true and must be absent with false.
			assertEquals(viewField.equals("true"), result.contains("View field NAME not fully qualified as EMP.NAME."), result);
		}
	}

	@Test
	void aCallLoopNestedInAnIfCountsInTheNPathComplexity() throws Exception {
		Path src = sources();
		Files.writeString(src.resolve("PROG.NSP"), "DEFINE DATA LOCAL\n1 #A (I4)\nEND-DEFINE\nIF #A = 1\n  CALL LOOP 'X' #A\n    IGNORE\n"
				+ "  END-LOOP\nEND-IF\nIF #A = 2\n  IGNORE\nEND-IF\nEND\n");
		String result = runParserCheck("CheckNPathComplexity", "max", "5");
		// The program has two IF blocks, the first holding the CALL LOOP, and must be reported
		// with the exact value 6 against the maximum 5.
		assertTrue(result.contains("NPath complexity of 6 (Highest = 5)."), result);
	}

	/** the library source folder of the project, after its project file */
	private Path sources() throws Exception {
		Files.writeString(project.resolve(".natural"), "<?xml version='1.0' encoding='UTF-8'?><natural/>");
		return Files.createDirectories(project.resolve("MYLIB").resolve("SRC"));
	}

	/** the result of a run on the project with one parser check, one of its properties set */
	private String runParserCheck(String check, String property, String value) throws Exception {
		// Overwrites checks.xml in the project folder on each call, with one check of severity
		// error and one property.
		Path config = Files.writeString(project.resolve("checks.xml"), "<?xml version='1.0' encoding='UTF-8'?>"
				+ "<naturalStyleCheck version='1.0'><checks type='parser'><check class='" + check + "' severity='error'>"
				+ "<property name='" + property + "' value='" + value + "'/></check></checks></naturalStyleCheck>");
		NATstyle natStyle = new NATstyle();
		assertTrue(natStyle.runChecks(new String[] { "-quiet", "-c", config.toString(), "-projectpath", project.toString() }));
		return natStyle.getResult();
	}

	@Test
	void aResultWithoutRunIsReadAsFailed() {
		// The result of a NATstyle that never ran goes straight to the reader.
		NATstyleViolationsResultReader reader = new NATstyleViolationsResultReader(new NATstyle().getResult());

		assertFalse(reader.parse());
		assertEquals("No result generated", reader.getErrorMessage());
	}
}
