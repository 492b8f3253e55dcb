/*
 * Writes a ".natural" project file into a temporary workspace, reads it through WorkspaceStructure
 * and checks every property category it yields: connection, parser, general, logging, builder,
 * editor and environment. A second test feeds a parsed document straight to single property
 * objects to show that absent or unusable elements leave the current values in place. A third
 * checks the bracketed database and file pair of NaturalLibrarySystemFile. Some values are public
 * fields and others come through getters, and both kinds are checked.
 */
package com.zallador.naturalone.natural.auxiliary.project.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.auxiliary.languages.internal.ENaturalLanguage;
import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalDateFormat;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.auxiliary.structure.internal.WorkspaceStructure;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * Reads a ".natural" project file in the form the project's writers give it.
 */
class NaturalFilePropertiesTest {

	/**
	 * Elements absent here, such as an SSL setting or auto shaping, must keep their defaults,
	 * which the first test checks.
	 */
	private static final String PROJECT_FILE = String.join("\n",
			"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>",
			"<NaturalProperties>",
			"    <ConnectionProperties>",
			"        <Hostname>devhost</Hostname>",
			"        <Portid>2700</Portid>",
			"        <SessionParameters>PARM=NDV</SessionParameters>",
			"        <EnvironmentName>Test</EnvironmentName>",
			"        <SecurityServer>true</SecurityServer>",
			"        <SecurityDbId>10</SecurityDbId>",
			"        <SecurityFnr>20</SecurityFnr>",
			"        <OIDC>true</OIDC>",
			"    </ConnectionProperties>",
			"    <ParserProperties>",
			"        <TerminalCommandChar>$</TerminalCommandChar>",
			"        <TerminalCommandCharSwitch>false</TerminalCommandCharSwitch>",
			"        <DefaultCodepage>UTF-8</DefaultCodepage>",
			"        <UseDefaultCP>true</UseDefaultCP>",
			"        <DecimalCharacter>,</DecimalCharacter>",
			"        <DateFormat>GERMANY</DateFormat>",
			"        <LineSize>132</LineSize>",
			"        <ProcessingLoopLimit>5000</ProcessingLoopLimit>",
			"        <ParserMode>MAINFRAME_MODE</ParserMode>",
			"        <Maxprec>9</Maxprec>",
			"        <StructuredMode>false</StructuredMode>",
			"        <ThousandSeparatorCharacter> </ThousandSeparatorCharacter>",
			"        <ParserIdentifier>",
			"            <NonDbFieldChar>#</NonDbFieldChar>",
			"            <GlobalVariableChar>+</GlobalVariableChar>",
			"        </ParserIdentifier>",
			"    </ParserProperties>",
			"    <GeneralProperties>",
			"        <DataAreaTransformation>OLD_DATAAREA_FORMAT</DataAreaTransformation>",
			"        <GroupByObjectType>true</GroupByObjectType>",
			"        <UserLanguage>2German</UserLanguage>",
			"        <VisualMode>true</VisualMode>",
			"    </GeneralProperties>",
			"    <LoggingProperties>",
			"        <WriteBuilderHistoryLogFile>true</WriteBuilderHistoryLogFile>",
			"        <BuilderHistoryLogFileLocation>Project</BuilderHistoryLogFileLocation>",
			"        <StoreOneLogEntryForEachNaturalObject>true</StoreOneLogEntryForEachNaturalObject>",
			"    </LoggingProperties>",
			"    <BuilderProperties>",
			"        <BuildSequence>P,N</BuildSequence>",
			"    </BuilderProperties>",
			"    <EnvironmentProperties>",
			"        <SteplibNSV>NSVLIB</SteplibNSV>",
			"        <SteplibExtensions>2;LIBA;LIBB</SteplibExtensions>",
			"        <privateMode>true</privateMode>",
			"        <Fuser>(286,222)</Fuser>",
			"    </EnvironmentProperties>",
			"    <EditorProperties>",
			"        <RenumberConstant>true</RenumberConstant>",
			"        <LayoutOrientation>2</LayoutOrientation>",
			"    </EditorProperties>",
			"</NaturalProperties>");

	/**
	 * Parses an XML string into a DOM Document, the form setProjectDefaultFromXmlDoc takes.
	 */
	private static Document parse(String text) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void readsEveryCategoryOfTheProjectFile(@TempDir Path workspace) throws Exception {
		// The file must be named ".natural" inside the project folder; the folder, not the file,
		// is what WorkspaceStructure.create receives.
		Path projectFile = workspace.resolve("PROJ/.natural");
		Files.createDirectories(projectFile.getParent());
		Files.write(projectFile, PROJECT_FILE.getBytes(StandardCharsets.UTF_8));
		WorkspaceStructure workspaceStructure = WorkspaceStructure.create(projectFile.getParent().toString(), null);
		INaturalFileProperties properties = workspaceStructure.getFileProperties();
		// Right after reading, the recorded timestamp matches the file, so nothing is outdated.
		assertFalse(workspaceStructure.filePropertiesOutdated());

		NaturalFileConnectionProperties connection = properties.getConnectionProperties();
		assertEquals("devhost", connection.hostName);
		// The numeric text of Portid is converted to an int.
		assertEquals(2700, connection.portID);
		assertEquals("PARM=NDV", connection.sessionParameters);
		assertTrue(connection.securityServer);
		assertEquals(20, connection.secFnr);
		assertTrue(connection.isOIDCActive());
		// No SSL element is present, so the flag stays false.
		assertFalse(connection.isSslActive);

		NaturalFileParserProperties parser = (NaturalFileParserProperties) properties.getParserProperties();
		assertEquals('$', parser.getCf());
		assertFalse(parser.isCfOn());
		assertEquals("UTF-8", parser.getCp());
		assertFalse(parser.isCpSelectionBlank());
		assertEquals(',', parser.getDc());
		assertEquals(ENaturalDateFormat.GERMANY, parser.getDtform());
		assertEquals(132, parser.getLs());
		// The loop limit is read as a long, hence 5000L.
		assertEquals(5000L, parser.getLt());
		assertEquals(EParserMode.MAINFRAME_MODE, parser.getParserMode());
		assertEquals(9, parser.getMaxprec());
		assertFalse(parser.isStructuredMode());
		// The element holds a single blank, which must survive reading as the separator character
		// rather than be trimmed away.
		assertEquals(' ', parser.getThsepch());
		assertEquals("+", parser.getFileParserIdentifier().getGlobalVarChar());

		NaturalFileGeneralProperties general = properties.getGeneralProperties();
		assertEquals("OLD_DATAAREA_FORMAT", general.getDataAreaTransformationString());
		assertTrue(general.groupByObjectType);
		// "2German" is looked up by its first character, '2'.
		assertEquals(ENaturalLanguage.findLanguage('2'), general.ulang);
		assertTrue(general.visualMode);
		// autoShaping has no element in the file and keeps its default.
		assertFalse(general.autoShaping);

		INaturalFileLoggingProperties logging = properties.getLoggingProperties();
		assertTrue(logging.isWriteBuilderHistoryLogFile());
		assertEquals(ENaturalBuilderHistoryFileLocation.PROJECT, logging.getBuilderHistoryFileLocation());
		assertTrue(logging.isWriteUniqueObjectBuilderHistory());

		INaturalFileBuilderProperties builder = properties.getBuilderProperties();
		assertEquals("P,N", builder.getBuildSequence());
		// "P,N" splits at the comma into two build sequence types.
		assertEquals(2, builder.getBuildSequenceTypes().length);

		INaturalFileEditorProperties editor = properties.getEditorProperties();
		assertTrue(editor.isRenConst());
		assertEquals(2, editor.getOrientation());

		NaturalFileEnvironmentProperties environment = properties.getEnvironmentProperties();
		assertEquals("NSVLIB", environment.getSteplibNSVString());
		// "2;LIBA;LIBB" starts with a count, so the array holds only the two library names.
		assertArrayEquals(new String[] { "LIBA", "LIBB" }, environment.getSteplibsStringArray());
		assertTrue(environment.isPrivateMode());
		// "(286,222)" is read as database id 286 and file number 222.
		assertEquals(286, environment.getFuser().getDbid());
		assertEquals(222, environment.getFuser().getFnr());

		// Moving the modification time back by ten seconds makes it differ from the recorded one,
		// so the properties count as outdated even though the file is now older, not newer.
		projectFile.toFile().setLastModified(projectFile.toFile().lastModified() - 10000);
		assertTrue(workspaceStructure.filePropertiesOutdated());
	}

	@Test
	void missingElementsKeepTheCurrentValues() throws Exception {
		// The document holds only a LineSize and a two-character DecimalCharacter, and no
		// EditorProperties at all.
		Document document = parse("<NaturalProperties><ParserProperties><LineSize>80</LineSize>"
				+ "<DecimalCharacter>..</DecimalCharacter></ParserProperties></NaturalProperties>");
		NaturalFileParserProperties parser = new NaturalFileParserProperties();
		char dc = parser.getDc();
		parser.setProjectDefaultFromXmlDoc(document);
		assertEquals(80, parser.getLs());
		// ".." is not a single character, so the decimal character keeps its previous value.
		assertEquals(dc, parser.getDc());

		NaturalFileEditorProperties editor = new NaturalFileEditorProperties();
		editor.setOrientation(1);
		editor.setProjectDefaultFromXmlDoc(document);
		// Without an EditorProperties element, the orientation set before reading is kept.
		assertEquals(1, editor.getOrientation());
	}

	@Test
	void librarySystemFileReadsAndWritesItsBracketForm() {
		NaturalLibrarySystemFile systemFile = new NaturalLibrarySystemFile();
		// A missing opening bracket is tolerated, and toString writes both brackets.
		systemFile.fromString("10,20]");
		assertEquals("[10,20]", systemFile.toString());
		// Non-numeric values are ignored, so the database id from the previous call stays 10.
		systemFile.fromString("[A,B]");
		assertEquals(10, systemFile.getDatabaseID());
		// 255 is rejected as a database id, while 65535 is accepted as a file number and 0 is not.
		assertFalse(NaturalLibrarySystemFile.checkDatabaseID(255));
		assertTrue(NaturalLibrarySystemFile.checkFileNumber(65535));
		assertFalse(NaturalLibrarySystemFile.checkFileNumber(0));
	}
}
