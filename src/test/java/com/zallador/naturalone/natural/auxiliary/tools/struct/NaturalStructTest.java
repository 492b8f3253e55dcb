/*
 * Checks NaturalStruct.doStruct, which re-indents source text by its block structure in structured
 * or reporting mode. The helper joins the lines with \n and uses an indent step of 2. A wrong or
 * missing block end makes doStruct throw NaturalStructException. A configured line length caps the
 * indentation.
 */
package com.zallador.naturalone.natural.auxiliary.tools.struct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.naturalone.natural.auxiliary.parser.external.EProgrammingMode;

import org.junit.jupiter.api.Test;

class NaturalStructTest {

	private static String struct(EProgrammingMode mode, String... lines) throws NaturalStructException {
		NaturalStruct struct = new NaturalStruct();
		struct.setInc(2);
		return struct.doStruct('G', mode, String.join("\n", lines));
	}

	@Test
	void indentsNestedBlocks() throws NaturalStructException {
		String result = struct(EProgrammingMode.STRUCTURED_MODE,
				"DEFINE DATA LOCAL",
				"1 #GROUP",
				"2 #I (I4)",
				"END-DEFINE",
				"* loop",
				"R1. FOR #I = 1 TO 3",
				"IF #I = 3 ESCAPE BOTTOM END-IF",
				"IF #I = 2",
				"WRITE 'two' /* END-IF in a comment",
				"ELSE",
				"DECIDE ON FIRST VALUE OF #I",
				"VALUE 1",
				"WRITE 'one'",
				"NONE IGNORE",
				"END-DECIDE",
				"END-IF",
				"",
				"END-FOR",
				"END");
		assertEquals(String.join("\n",
				"DEFINE DATA LOCAL",
				"  1 #GROUP",
				"    2 #I (I4)",
				"END-DEFINE",
				"* loop",
				"R1. FOR #I = 1 TO 3",
				"  IF #I = 3 ESCAPE BOTTOM END-IF",
				"  IF #I = 2",
				"    WRITE 'two' /* END-IF in a comment",
				"  ELSE",
				"    DECIDE ON FIRST VALUE OF #I",
				"      VALUE 1",
				"        WRITE 'one'",
				"      NONE IGNORE",
				"    END-DECIDE",
				"  END-IF",
				"",
				"END-FOR",
				"END"), result);
	}

	@Test
	void reportingModeIndentsDoBlocksAndMovesCommentsLeft() throws NaturalStructException {
		NaturalStruct struct = new NaturalStruct();
		// With comments set to L, a comment line is moved to column 0, as "* note" shows below.
		struct.setComments('L');
		// Without setInc the indent is still two spaces. The CRLF line ends are kept, and the
		// leading spaces of the top-level IF are removed.
		assertEquals("IF #A = 1 IGNORE END-IF\r\nDO\r\n* note\r\n  WRITE 'x'\r\nDOEND",
				struct.doStruct('G', EProgrammingMode.REPORTING_MODE,
						"  IF #A = 1 IGNORE END-IF\r\nDO\r\n    * note\r\nWRITE 'x'\r\nDOEND"));
		// IF ... DO on one line opens a block that DOEND closes.
		assertEquals("IF #A = 1 DO\n  WRITE 'x'\nDOEND",
				struct.doStruct('G', EProgrammingMode.REPORTING_MODE, "IF #A = 1 DO\nWRITE 'x'\nDOEND"));
	}

	@Test
	void wrongOrMissingCloserIsAnError() {
		// END-IF cannot close FOR.
		assertThrows(NaturalStructException.class,
				() -> struct(EProgrammingMode.STRUCTURED_MODE, "FOR #I = 1 TO 2", "END-IF"));
		// READ without END-READ leaves a block open at the end of the text.
		assertThrows(NaturalStructException.class,
				() -> struct(EProgrammingMode.STRUCTURED_MODE, "READ EMPLOYEES", "WRITE NAME"));
	}

	@Test
	void keepsTheLineLength() throws NaturalStructException {
		NaturalStruct struct = new NaturalStruct();
		// Indenting WRITE 'abc' (11 characters) by the usual two spaces would make 13 characters,
		// so it gets one space and fits the limit of 12.
		struct.setSourceLineLength(12);
		assertEquals("IF #A\n WRITE 'abc'\nEND-IF",
				struct.doStruct('G', EProgrammingMode.STRUCTURED_MODE, "IF #A\nWRITE 'abc'\nEND-IF"));
	}
}
