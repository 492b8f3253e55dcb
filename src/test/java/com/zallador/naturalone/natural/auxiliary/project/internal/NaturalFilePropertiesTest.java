package com.zallador.naturalone.natural.auxiliary.project.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.auxiliary.languages.internal.ENaturalLanguage;
import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalDateFormat;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * Reads a ".natural" project file in the form the project's writers give it.
 */
class NaturalFilePropertiesTest {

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
			"    <EditorProperties>",
			"        <RenumberConstant>true</RenumberConstant>",
			"        <LayoutOrientation>2</LayoutOrientation>",
			"    </EditorProperties>",
			"</NaturalProperties>");

	private static Document parse(String text) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void readsEveryCategoryOfTheProjectFile() throws Exception {
		Document document = parse(PROJECT_FILE);

		NaturalFileConnectionProperties connection = new NaturalFileConnectionProperties();
		connection.setProjectDefaultFromXmlDoc(document);
		assertEquals("devhost", connection.hostName);
		assertEquals(2700, connection.portID);
		assertEquals("PARM=NDV", connection.sessionParameters);
		assertTrue(connection.securityServer);
		assertEquals(20, connection.secFnr);
		assertTrue(connection.isOIDCActive());
		assertFalse(connection.isSslActive);

		NaturalFileParserProperties parser = new NaturalFileParserProperties();
		parser.setProjectDefaultFromXmlDoc(document);
		assertEquals('$', parser.getCf());
		assertFalse(parser.isCfOn());
		assertEquals("UTF-8", parser.getCp());
		assertFalse(parser.isCpSelectionBlank());
		assertEquals(',', parser.getDc());
		assertEquals(ENaturalDateFormat.GERMANY, parser.getDtform());
		assertEquals(132, parser.getLs());
		assertEquals(5000L, parser.getLt());
		assertEquals(EParserMode.MAINFRAME_MODE, parser.getParserMode());
		assertEquals(9, parser.getMaxprec());
		assertFalse(parser.isStructuredMode());
		assertEquals(' ', parser.getThsepch());
		assertEquals("+", parser.getFileParserIdentifier().getGlobalVarChar());

		NaturalFileGeneralProperties general = new NaturalFileGeneralProperties();
		general.setProjectDefaultFromXmlDoc(document);
		assertEquals("OLD_DATAAREA_FORMAT", general.getDataAreaTransformationString());
		assertTrue(general.groupByObjectType);
		assertEquals(ENaturalLanguage.findLanguage('2'), general.ulang);
		assertTrue(general.visualMode);
		assertFalse(general.autoShaping);

		NaturalFileLoggingProperties logging = new NaturalFileLoggingProperties();
		logging.setProjectDefaultFromXmlDoc(document);
		assertTrue(logging.isWriteBuilderHistoryLogFile());
		assertEquals(ENaturalBuilderHistoryFileLocation.PROJECT, logging.getBuilderHistoryFileLocation());
		assertTrue(logging.isWriteUniqueObjectBuilderHistory());

		NaturalFileBuilderProperties builder = new NaturalFileBuilderProperties();
		builder.setProjectDefaultFromXmlDoc(document);
		assertEquals("P,N", builder.getBuildSequence());
		assertEquals(2, builder.getBuildSequenceTypes().length);

		NaturalFileEditorProperties editor = new NaturalFileEditorProperties();
		editor.setProjectDefaultFromXmlDoc(document);
		assertTrue(editor.isRenConst());
		assertEquals(2, editor.getOrientation());
	}

	@Test
	void missingElementsKeepTheCurrentValues() throws Exception {
		Document document = parse("<NaturalProperties><ParserProperties><LineSize>80</LineSize>"
				+ "<DecimalCharacter>..</DecimalCharacter></ParserProperties></NaturalProperties>");
		NaturalFileParserProperties parser = new NaturalFileParserProperties();
		char dc = parser.getDc();
		parser.setProjectDefaultFromXmlDoc(document);
		assertEquals(80, parser.getLs());
		assertEquals(dc, parser.getDc());

		NaturalFileEditorProperties editor = new NaturalFileEditorProperties();
		editor.setOrientation(1);
		editor.setProjectDefaultFromXmlDoc(document);
		assertEquals(1, editor.getOrientation());
	}

	@Test
	void librarySystemFileReadsAndWritesItsBracketForm() {
		NaturalLibrarySystemFile systemFile = new NaturalLibrarySystemFile();
		systemFile.fromString("10,20]");
		assertEquals("[10,20]", systemFile.toString());
		systemFile.fromString("[A,B]");
		assertEquals(10, systemFile.getDatabaseID());
		assertFalse(NaturalLibrarySystemFile.checkDatabaseID(255));
		assertTrue(NaturalLibrarySystemFile.checkFileNumber(65535));
		assertFalse(NaturalLibrarySystemFile.checkFileNumber(0));
	}
}
