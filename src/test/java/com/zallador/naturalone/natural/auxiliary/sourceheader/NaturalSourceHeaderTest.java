/*
 * Checks the source header, a block of "* :Key value" lines between the >Natural Source Header and
 * <Natural Source Header markers. extractHeader parses the header into the header data and returns
 * the body. addHeader rebuilds the block from that data. readHeader parses a file on disk and
 * records where the header starts and how many lines it spans. A header whose closing marker is
 * missing is not taken as a header.
 */
package com.zallador.naturalone.natural.auxiliary.sourceheader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeader;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeaderData;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.NaturalSourceHeaderFactory;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NaturalSourceHeaderTest {

	private static final String[] SOURCE = {
		"* >Natural Source Header 000001",
		"* :Mode R",
		"* :CP ISO_8859-1:1987",
		"* :LineIncrement 5",
		"* :NatName MYPROG",
		"* :Date 20240131",
		"* <Natural Source Header",
		"WRITE 'X'",
		"END" };

	@Test
	void extractsTheHeaderAndWritesItBack() {
		// A new header from the factory has initial data until a header is extracted or read.
		INaturalSourceHeader header = NaturalSourceHeaderFactory.get(ENaturalObjectType.PROGRAM, null);
		assertTrue(header.getHeaderData().isInitial());
		assertTrue(header.hasHeader(SOURCE));

		// The seven header lines are cut off and only the two program lines remain.
		String[] body = header.extractHeader(SOURCE, false);
		assertArrayEquals(new String[] { "WRITE 'X'", "END" }, body);
		INaturalSourceHeaderData data = header.getHeaderData();
		assertFalse(data.isInitial());
		// The header's Mode R leaves the data not structured, while Mode S in the later test makes
		// it structured.
		assertFalse(data.isStructured());
		assertEquals("ISO_8859-1:1987", data.getCodepage());
		assertEquals(5, data.getLineIncrement());
		assertEquals("MYPROG", data.getName());
		assertEquals("20240131", data.getDate());
		assertTrue(data.isReadOnly());

		// Writing the parsed data back in front of the body gives exactly the original seven
		// lines, in the same key order.
		assertArrayEquals(SOURCE, header.addHeader(body, false));
		// The one-argument form applied to a source that already has a header replaces that header
		// rather than adding a second one.
		assertArrayEquals(SOURCE, header.addHeader(SOURCE), "an existing header is replaced");
	}

	@Test
	void readsTheHeaderFromTheFile(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("MYPROG.NSP");
		// The leading empty line puts the header at index 1, which is the start line expected
		// below.
		Files.write(file, Arrays.asList("", "/* >Natural Source Header 000000", "/* :Mode S",
				"/* <Natural Source Header", "END"));
		INaturalSourceHeader header = NaturalSourceHeaderFactory.get(ENaturalObjectType.PROGRAM, null);
		// Clearing the flag first means the assertion below can only pass if readHeader sets it
		// from the file's Mode S.
		header.getHeaderData().setStructured(false);
		assertEquals(1, header.getStartLine(Files.readAllLines(file).toArray(new String[0])));
		header.readHeader(file.toString());
		assertTrue(header.getHeaderData().isStructured());
		assertFalse(header.getHeaderData().isReadOnly());
		assertEquals(1, header.getHeaderData().getStartLine());
		// The header spans its opening marker, the Mode line and its closing marker.
		assertEquals(3, header.getHeaderData().getNumberOfLines());

		// A file of one program line has no header to read.
		Files.write(file, Arrays.asList("END"));
		INaturalSourceHeader noHeader = NaturalSourceHeaderFactory.get(ENaturalObjectType.PROGRAM, null);
		noHeader.readHeader(file.toString());
		assertTrue(noHeader.getHeaderData().isInitial(), "a file without header stays initial: the builder adds one");
		// Lines without a header give the start line recorded by the earlier readHeader, 1, not 0.
		assertEquals(1, header.getStartLine(new String[] { "END" }), "lines without header: where it was read");

		// The umlaut and sharp s are written as single ISO-8859-1 bytes, which do not form valid
		// UTF-8, so reading the header must still cope with such a file.
		Files.write(file, Arrays.asList("/* >Natural Source Header 000000", "/* :Mode S", "/* <Natural Source Header",
				"WRITE 'Gr\u00fc\u00dfe'", "END"), StandardCharsets.ISO_8859_1);
		INaturalSourceHeader singleByte = NaturalSourceHeaderFactory.get(ENaturalObjectType.PROGRAM, null);
		singleByte.getHeaderData().setStructured(false);
		singleByte.readHeader(file.toString());
		assertTrue(singleByte.getHeaderData().isStructured(), "a source in a single-byte code page");
	}

	@Test
	void unclosedHeaderIsNoHeader() {
		INaturalSourceHeader header = NaturalSourceHeaderFactory.get(ENaturalObjectType.PROGRAM, null);
		// The closing marker is missing.
		String[] lines = { "* >Natural Source Header 000000", "* :Mode R", "END" };
		assertFalse(header.hasHeader(lines));
		// Nothing is removed, so the returned lines equal the input.
		assertArrayEquals(lines, header.extractHeader(lines, false));
	}
}
