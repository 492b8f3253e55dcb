/*
 * Checks small string helpers: detection of the line separator used in a text, xsplit and
 * xsubstring, and one-sided trimming with StringTrimmer.
 */
package com.zallador.naturalone.natural.auxiliary.miscellaneous;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.internal.StringTrimmer;

import org.junit.jupiter.api.Test;

class NaturalStringHelperTest {

	@Test
	void lineSeparatorIsTheFirstOneOfTheText() {
		assertEquals("\r\n", NaturalStringHelper.getLineSeparator("A\r\nB\nC"));
		// The separator that occurs first in the text wins, even when another kind follows it.
		assertEquals("\n", NaturalStringHelper.getLineSeparator("A\nB\r\nC"));
		assertEquals("\r", NaturalStringHelper.getLineSeparator("A\rB"));
		// Text without any line break yields the platform separator.
		assertEquals(System.lineSeparator(), NaturalStringHelper.getLineSeparator("AB"));
	}

	@Test
	void splitTakesARegularExpressionAndDropsTrailingEmptyParts() {
		// The separator is a regular expression, so '|' must be escaped; the empty part between
		// "||" is kept, while the trailing empty parts are dropped.
		assertArrayEquals(new String[] { "LIB", "", "PGM" }, NaturalStringHelper.xsplit("LIB||PGM||", "\\|"));
		// Indices work like String.substring: from index 2 up to but excluding index 5.
		assertEquals("LIB", NaturalStringHelper.xsubstring("MYLIB[1,2]", 2, 5));
	}

	@Test
	void trimmerTrimsOneEndOnly() {
		assertEquals("A B \t", StringTrimmer.trimLeadingWhitespace(" \tA B \t"));
		assertEquals(" \tA B", StringTrimmer.trimTrailingWhitespace(" \tA B \t"));
		assertEquals("X ", new StringTrimmer("  X ").trimLeading());
		assertEquals("", StringTrimmer.trimTrailingWhitespace("   "));
		// An empty string counts as whitespace.
		assertTrue(StringTrimmer.isWhitespace(""));
		assertTrue(StringTrimmer.isWhitespace(" \t"));
		assertFalse(StringTrimmer.isWhitespace(" x "));
	}
}
