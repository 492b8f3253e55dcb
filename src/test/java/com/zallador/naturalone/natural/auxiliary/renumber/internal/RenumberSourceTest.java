/*
 * Checks RenumberSource, which strips the leading line numbers from a numbered source and can turn
 * numeric line references into labels. The helper numbered wraps each line in a StringBuffer. The
 * helper labels supplies an IInsertLabels with the fixed format LABEL{count}, and its flag decides
 * whether a label gets a line of its own. The second test probes the reference checks by character
 * position.
 */
package com.zallador.naturalone.natural.auxiliary.renumber.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RenumberSourceTest {

	private static List<StringBuffer> numbered(String... lines) {
		List<StringBuffer> source = new ArrayList<StringBuffer>();
		for (String line : lines) {
			source.add(new StringBuffer(line));
		}
		return source;
	}

	private static IInsertLabels labels(final boolean newLine) {
		return new IInsertLabels() {
			public boolean isInsertLabels() {
				return true;
			}

			public boolean isCreateNewLine() {
				return newLine;
			}

			public String getLabelFormat() {
				return "LABEL{count}";
			}
		};
	}

	@Test
	void replacesLineReferencesByLabels() {
		// The same list goes into all three calls below, so the expectations rely on
		// removeLineNumbers leaving the buffers' numbers in place.
		List<StringBuffer> source = numbered("0010 READ EMPLOYEES", "0020   DISPLAY NAME (0010) 'see (0010)'",
				"0030 END-READ", "0040 * (0010)");
		// Labels only: the reference in code becomes LABEL1., while the one inside the string
		// constant and the one on the comment line stay numeric.
		assertArrayEquals(new String[] { "LABEL1. READ EMPLOYEES", "  DISPLAY NAME (LABEL1.) 'see (0010)'",
				"END-READ", "* (0010)" }, RenumberSource.removeLineNumbers(source, true, false, 5, 1, labels(false)));
		// With the second flag also set, the reference inside the constant is replaced as well,
		// the label stands on its own line, and the comment line still keeps its number.
		assertArrayEquals(new String[] { "LABEL1.", "READ EMPLOYEES", "  DISPLAY NAME (LABEL1.) 'see (LABEL1.)'",
				"END-READ", "* (0010)" }, RenumberSource.removeLineNumbers(source, true, true, 5, 1, labels(true)));
		// Without labels, only the numbers are removed and every reference stays as written.
		assertArrayEquals(new String[] { "READ EMPLOYEES", "  DISPLAY NAME (0010) 'see (0010)'", "END-READ",
				"* (0010)" }, RenumberSource.removeLineNumbers(source, false, false, 5, 1, labels(false)));
	}

	@Test
	void findsReferencesOutsideCommentsAndConstants() {
		String line = "ESCAPE BOTTOM (0100) /* (0200)";
		// Index 14 is the opening parenthesis of (0100); index 13 is the space before it.
		assertTrue(RenumberSource.isLineReference(14, line));
		assertFalse(RenumberSource.isLineReference(13, line));
		assertFalse(RenumberSource.isCommentedReference(14, line, false));
		assertTrue(RenumberSource.isCommentedReference(24, line, false));
		// Index 6 lies inside the quoted constant: without the last flag it counts as commented,
		// and with it it does not.
		assertTrue(RenumberSource.isCommentedReference(6, "X := '(0100)'", false));
		assertFalse(RenumberSource.isCommentedReference(6, "X := '(0100)'", true));
	}
}
