/*
 * Tests for the XML toolkit engines. Each test writes a DTD, XML Schema or Natural data area into
 * a fresh temporary folder and points an engine at it with a folder prefix and a file name. It
 * then builds the engine from a start element and checks the text the engine writes: a data area,
 * a parser, a serializer, a DTD or an XSD. Most tests build through toNaturalInternal, but the
 * last three use startEngine instead.
 */
package com.zallador.naturalone.natural.xmltoolkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

class NaturalXmlToolkitEngineTest {

	/**
	 * JUnit gives each test its own folder, so tests that reuse a name such as empl.dtd never see
	 * each other's files.
	 */
	@TempDir
	Path dir;

	/**
	 * Returns the engine it was given, so a caller can configure a subclass first, as the NDA test
	 * does with its parser options. Any exception from toNaturalInternal reaches the test; the
	 * undeclared-start test relies on this.
	 */
	private NaturalXmlToolkitEngine engine(NaturalXmlToolkitEngine engine, String file, String content, String start)
			throws Exception {
		Files.writeString(dir.resolve(file), content);
		// The folder is passed with a trailing slash because the engine takes the folder and the
		// file name as separate strings.
		engine.setStartFile(dir.toString() + "/", file);
		engine.toNaturalInternal(start);
		return engine;
	}

	/**
	 * An employee has a required id attribute, exactly one name and any number of phones, so the
	 * generated structures cover an attribute, a single field and a repeated field.
	 */
	private static final String DTD = "<!ELEMENT employee (name, phone*)>\n<!ATTLIST employee id CDATA #REQUIRED>\n"
			+ "<!ELEMENT name (#PCDATA)>\n<!ELEMENT phone (#PCDATA)>\n";

	@Test
	void aDtdGivesTheDataAreaParserAndSerializer() throws Exception {
		NaturalXmlToolkitEngine engine = engine(new NaturalXmlToolkitEngineDTD(), "empl.dtd", DTD, "employee");
		// The attributes get their own group one level below the element. The repeated phone
		// becomes a dynamic array (A/1:*) preceded by its I4 counter C@phone. The final empty
		// string makes the expected text end with a line separator.
		assertEquals(String.join(System.lineSeparator(), "DEFINE DATA PARAMETER", "1 employee", "2 ATTRIBUTES_OF_employee",
				"3 id (A) DYNAMIC", "2 name (A) DYNAMIC", "2 C@phone (I4)", "2 phone (A/1:*) DYNAMIC", "END-DEFINE", ""),
				engine.toNaturalDataArea("A", "EMPLPDA").toString());
		String parser = engine.toNaturalParse("N", "EMPLPARS", "EMPLPDA").toString();
		assertTrue(parser.contains("PARAMETER USING EMPLPDA"));
		assertTrue(parser.contains("VALUE 'employee/@id'" + System.lineSeparator() + "      id := XML_VALUE"));
		// Each phone the parser reads increments the counter and then grows the array to the
		// counter's value, so the store at phone(C@phone) always has room.
		assertTrue(parser.contains("ADD 1 TO C@phone" + System.lineSeparator() + "      EXPAND ARRAY phone TO (1:C@phone)"));
		assertTrue(parser.contains("phone(C@phone) := XML_VALUE"));
		String serializer = engine.toNaturalCompress("N", "EMPLSER", "EMPLPDA").toString();
		// The serializer writes phones by looping from 1 to the counter, not to the array's
		// declared bound.
		assertTrue(serializer.contains("FOR XML_INDEX_1 = 1 TO C@phone"));
		assertTrue(serializer.contains("COMPRESS XML_DOCUMENT '<phone' '>' phone(XML_INDEX_1) '</phone>' INTO XML_DOCUMENT LEAVING NO"));
		assertTrue(engine.fromNaturalToDTD().toString().contains("<!ELEMENT employee (name, phone*)>"));
	}

	@Test
	void aSubroutineParserAndSerializerOpenTheSubroutineThatTheyEnd() throws Exception {
		NaturalXmlToolkitEngine engine = engine(new NaturalXmlToolkitEngineDTD(), "empl.dtd", DTD, "employee");
		String opening = "END-DEFINE" + System.lineSeparator() + "DEFINE SUBROUTINE ";
		// The "S" variants open a DEFINE SUBROUTINE named after the generated object, directly
		// after END-DEFINE.
		assertTrue(engine.toNaturalParse("S", "EMPLPARS", "EMPLPDA").toString().contains(opening + "EMPLPARS"));
		assertTrue(engine.toNaturalCompress("S", "EMPLSER", "EMPLPDA").toString().contains(opening + "EMPLSER"));
	}

	@Test
	void aGeneratedDataAreaGivesTheSchemaBack() throws Exception {
		// Round trip: the data area generated from the DTD is read back as a PDA, and the DTD
		// rebuilt from it must give the same content model and attribute.
		String area = engine(new NaturalXmlToolkitEngineDTD(), "empl.dtd", DTD, "employee").toNaturalDataArea("PARAMETER").toString();
		NaturalXmlToolkitEngineNDA nda = new NaturalXmlToolkitEngineNDA();
		NaturalXmlToolkitNaturalParserOptions options = new NaturalXmlToolkitNaturalParserOptions();
		options.setENaturalObjectType(ENaturalObjectType.PDA);
		nda.setNaturalParserOptions(options);
		NaturalXmlToolkitEngine engine = engine(nda, "EMPLPDA.NSA", area, "employee");
		String dtd = engine.fromNaturalToDTD().toString();
		assertTrue(dtd.contains("<!ELEMENT employee (name, phone*)>"), dtd);
		assertTrue(dtd.contains("<!ATTLIST employee id CDATA"), dtd);
	}

	@Test
	void anXmlSchemaGivesNaturalFormatsAndBack() throws Exception {
		String xsd = "<?xml version=\"1.0\"?><xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<xs:element name=\"order\"><xs:complexType><xs:sequence>"
				+ "<xs:element name=\"end\" type=\"xs:string\"/>"
				+ "<xs:element name=\"price\"><xs:simpleType><xs:restriction base=\"xs:decimal\">"
				+ "<xs:totalDigits value=\"9\"/><xs:fractionDigits value=\"2\"/></xs:restriction></xs:simpleType></xs:element>"
				+ "<xs:element name=\"item\" type=\"xs:string\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:schema>";
		NaturalXmlToolkitEngine engine = engine(new NaturalXmlToolkitEngineXSD(), "order.xsd", xsd, "order");
		String area = engine.toNaturalDataArea("PARAMETER").toString();
		// a Natural keyword is no field name
		assertTrue(area.contains("2 end_ (A) DYNAMIC"));
		// With totalDigits 9 and fractionDigits 2, the Natural format keeps 9 - 2 = 7 integer
		// digits, giving N7.2.
		assertTrue(area.contains("2 price (N7.2)"));
		assertTrue(engine.toNaturalParse().toString().contains("price := VAL(XML_VALUE)"));
		String schema = engine.fromNaturalToXSD().toString();
		assertTrue(schema.contains("<xs:element name=\"end\" type=\"xs:string\"/>"));
		// In the generated XSD, minOccurs and maxOccurs come before type.
		assertTrue(schema.contains("<xs:element name=\"item\" minOccurs=\"0\" maxOccurs=\"unbounded\" type=\"xs:string\"/>"));
	}

	@Test
	void aRecursiveTypeIsTruncatedAtTheSameDepthEachTimeItIsUsed() throws Exception {
		String xsd = "<?xml version=\"1.0\"?><xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<xs:complexType name=\"node\"><xs:sequence><xs:element name=\"child\" type=\"node\" minOccurs=\"0\"/>"
				+ "</xs:sequence></xs:complexType><xs:element name=\"tree\"><xs:complexType><xs:sequence>"
				+ "<xs:element name=\"first\" type=\"node\"/><xs:element name=\"second\" type=\"node\"/>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:schema>";
		String area = engine(new NaturalXmlToolkitEngineXSD(), "tree.xsd", xsd, "tree").toNaturalDataArea("PARAMETER").toString();
		// Both first and second use the recursive node type. Each branch stops at level 7 with a
		// dynamic alphanumeric field, and the two fields differ only in their suffixes, 5 and 10.
		assertTrue(area.contains("7 child_5 (A) DYNAMIC"), area);
		assertTrue(area.contains("7 child_10 (A) DYNAMIC"), area);
	}

	@Test
	void aStartElementThatIsNotDeclaredIsAnError() throws Exception {
		// The DTD declares no manager element, so building from it must fail.
		assertThrows(NaturalXmlToolkitException.class, () -> engine(new NaturalXmlToolkitEngineDTD(), "empl.dtd", DTD, "manager"));
	}

	/** As the command-line programs do: start the engine and write, with no toNaturalInternal. */
	private String startedDataArea(NaturalXmlToolkitEngine engine, String file, String content, String start) throws Exception {
		Files.writeString(dir.resolve(file), content);
		engine.setStartFile(dir.toString() + "/", file);
		// startEngine replaces toNaturalInternal here, and the data area must still be written.
		engine.startEngine(start);
		return engine.toNaturalDataArea("PARAMETER").toString();
	}

	@Test
	void theXmlSchemaProgramWritesWithoutToNaturalInternal() throws Exception {
		String xsd = "<?xml version=\"1.0\"?><xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<xs:element name=\"testsuites\"><xs:complexType><xs:sequence>"
				+ "<xs:element name=\"testsuite\" maxOccurs=\"unbounded\"><xs:complexType><xs:sequence>"
				+ "<xs:element name=\"name\" type=\"xs:string\"/></xs:sequence>"
				+ "<xs:attribute name=\"id\" type=\"xs:string\"/></xs:complexType></xs:element>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:schema>";
		String area = startedDataArea(new NaturalXmlToolkitEngineXSD(), "junit.xsd", xsd, "testsuites");
		// An unbounded complex element becomes a group array (1:*), and its attributes group sits
		// directly below it.
		assertTrue(area.contains("2 testsuite (1:*)" + System.lineSeparator() + "3 ATTRIBUTES_OF_testsuite"), area);
	}

	@Test
	void theDataAreaProgramReadsADataAreaWithoutParserOptions() throws Exception {
		String area = startedDataArea(new NaturalXmlToolkitEngineNDA(), "EMPLOYEE.NSA",
				"DEFINE DATA PARAMETER\n1 EMPLOYEE\n2 NAME (A20)\n2 CITY (A20/1:5)\nEND-DEFINE\n", "EMPLOYEE");
		// Unlike the round-trip test, no parser options are set here. The fixed array CITY
		// (A20/1:5) comes back as a dynamic array with its own counter, and it keeps the A20
		// format.
		assertTrue(area.contains("2 C@CITY (I4)" + System.lineSeparator() + "2 CITY (A20/1:*)"), area);
	}

	@Test
	void theAttributesGroupAfterAFieldGivesThatFieldsAttributes() throws Exception {
		String area = startedDataArea(new NaturalXmlToolkitEngineNDA(), "EMPLOYEE.NSA",
				"DEFINE DATA PARAMETER\n1 EMPLOYEE\n2 NAME (A20)\n2 ATTRIBUTES_OF_NAME\n3 LANG (A2)\nEND-DEFINE\n", "EMPLOYEE");
		// An ATTRIBUTES_OF_NAME group declared beside NAME is moved beneath it, so the group moves
		// to level 3 and its field to level 4.
		assertTrue(area.contains("3 ATTRIBUTES_OF_NAME" + System.lineSeparator() + "4 LANG (A2)"), area);
	}
}
