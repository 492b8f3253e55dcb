/*
 * Turns a four-character op code into a statement label in three steps. It first tries an exact
 * match in the op code table, then a match on the code's first two characters in the group table,
 * and otherwise returns a generic text that carries the code itself. Both tables are static maps
 * built once, on the first call that needs them, and are reused by every later call. Lookups are
 * plain string equality, so a code must match the uppercase spelling of the keys. Many codes share
 * one label, so a label cannot be turned back into a single code.
 */
package com.zallador.naturalone.natural.profiler.auxiliary;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class MFOpCodes.
 */
public class MFOpCodes {
	
	/**
	 * Instantiates a new MF op codes.
	 */
	private MFOpCodes() {
		// Static class
	}
	
	/** The opcodes. */
	private static Map<String, String> opcodes;
	
	/** The opcode groups. */
	private static Map<String, String> opcodeGroups;

	/** The Constant INITIALIZATION. */
	public static final String INITIALIZATION = "Initialization";
	
	/** The Constant INTERNAL_STATEMENT_CODE. */
	private static final String INTERNAL_STATEMENT_CODE = "Internal Statement Code ";
	
	/**
	 * Returns the statement string for a given op code.
	 *
	 * @param opCode the op code
	 * @return the statement string, or a fallback text containing the op code.
	 */
	public static final String getStatement(String opCode) {
		// The exact table is always consulted first, so a specific entry wins over its group:
		// "0BE0" gives "CLOSE WORK FILE" rather than the "0B" group text "READ/WRITE WORK FILE",
		// and "1A00" gives "DEFINE WINDOW" rather than "SET WINDOW".
		String statementString = getOpCodeTable().get(opCode);
		
		// Only a code that is not an exact key reaches the substring call, so such a code must be
		// non-null and at least two characters long. A null code passes the map lookup, because
		// HashMap.get(null) returns null here, and then fails on substring. A one-character code
		// throws StringIndexOutOfBoundsException. Example: "0799" has no exact entry, so its
		// prefix "07" yields "ASSIGN/MOVE".
		if (statementString == null) {
			// fall back to the group of the first two characters
			statementString = getOpCodeGroupTable().get(opCode.substring(0, 2));
		}
		
		// The fallback keeps the raw code visible. "FF99" has no exact entry, and there is no "FF"
		// group, so it becomes "Internal Statement Code FF99". A lowercase "0be0" also ends here,
		// because neither "0be0" nor "0b" is a key.
		return statementString != null ? statementString : INTERNAL_STATEMENT_CODE + opCode;
	}
	
	/**
	 * Gets the op code table.
	 *
	 * @return the op code table
	 */
	private static Map<String, String> getOpCodeTable() {
		// The map is built on the first call and then returned unchanged, so the cost of filling
		// it is paid once per class load.
		if (opcodes == null) {
			// The field is assigned before the entries are added; getStatement only reads the map
			// once this method returns.
			opcodes = new HashMap<>();
			
			// Shares the public INITIALIZATION constant, so callers can compare the returned label
			// with that constant instead of repeating the text.
			opcodes.put("0001", INITIALIZATION);
			opcodes.put("0600", "DISPLAY");
			opcodes.put("0608", "WRITE");
			opcodes.put("0609", "PRINT");
			opcodes.put("0610", "INPUT");
			opcodes.put("0611", "INPUT");
			opcodes.put("0618", "INPUT");
			opcodes.put("0620", "EJECT/NEWPAGE/SKIP/SUSPEND");
			opcodes.put("0628", "CLOSE/DEFINE PRINTER");
			opcodes.put("0630", "INPUT");
			opcodes.put("0638", "MOVE");
			// Codes with a "0B" prefix that are listed here override the broader "0B" group label.
			opcodes.put("0BE0", "CLOSE WORK FILE");
			opcodes.put("0BC0", "DEFINE WORK FILE");
			opcodes.put("0E58", "DLOGON");
			opcodes.put("0E5C", "IMPORT");
			opcodes.put("0E5D", "IMPORT");
			opcodes.put("0E60", "DNATIVE");
			opcodes.put("1000", "SEPARATE");
			opcodes.put("1001", "MOVE");
			opcodes.put("1804", "CALLNAT");
			opcodes.put("1808", "PERFORM");
			opcodes.put("180C", "INPUT USING MAP");
			opcodes.put("1818", "EXECUTE");
			opcodes.put("181C", "CALLNAT");
			opcodes.put("1820", "FETCH");
			opcodes.put("1828", "RUN");
			opcodes.put("182C", "INPUT USING MAP");
			opcodes.put("1830", "Execute helproutine");
			opcodes.put("1834", "SEND METHOD");
			opcodes.put("183C", "PROCESS COMMAND");
			opcodes.put("1844", "FETCH");
			opcodes.put("1848", "CREATE OBJECT");
			opcodes.put("184C", "CREATE OBJECT");
			opcodes.put("1850", "PROCESS PAGE USING");
			opcodes.put("1854", "Function Call");
			opcodes.put("1858", "Function Call");
			opcodes.put("185C", "Function Call");
			// Exact entry under the "1A" prefix; any other "1A" code falls back to the "SET
			// WINDOW" group.
			opcodes.put("1A00", "DEFINE WINDOW");
			opcodes.put("1BF0", "DEFINE WORK FILE");
			opcodes.put("1BF4", "CLOSE WORK FILE");
			opcodes.put("1C00", "OPEN CONVERSATION");
			opcodes.put("1C04", "CLOSE CONVERSATION");
			opcodes.put("1D00", "READ");
			opcodes.put("1D03", "RELEASE");
			opcodes.put("1D04", "FIND");
			opcodes.put("1D08", "STORE");
			opcodes.put("1D0C", "GET SAME");
			opcodes.put("1D0D", "DELETE");
			opcodes.put("1D10", "GET");
			opcodes.put("1D14", "UPDATE");
			opcodes.put("1D15", "UPDATELOB");
			opcodes.put("1D18", "FIND");
			opcodes.put("1D1C", "FIND");
			opcodes.put("1D1D", "FIND");
			opcodes.put("1D21", "FIND");
			opcodes.put("1D22", "FIND");
			opcodes.put("1D23", "FIND");
			opcodes.put("1D24", "FIND");
			opcodes.put("1D25", "FIND");
			opcodes.put("1D34", "BACKOUT TRANSACTION");
			opcodes.put("1D35", "GET TRANSACTION DATA");
			opcodes.put("1D40", "READ");
			opcodes.put("1D41", "READ");
			opcodes.put("1D42", "READ RESULT SET");
			opcodes.put("1D43", "READ");
			opcodes.put("1D44", "READ");
			opcodes.put("1D48", "HISTOGRAM");
			opcodes.put("1D4B", "HISTOGRAM");
			opcodes.put("1D50", "FIND");
			opcodes.put("1D55", "FIND");
			opcodes.put("1D58", "READLOB");
			opcodes.put("1D80", "READ");
			opcodes.put("1D84", "FIND");
			opcodes.put("1D98", "FIND");
			opcodes.put("1D9C", "FIND");
			opcodes.put("1D9D", "FIND");
			opcodes.put("1DA1", "FIND");
			opcodes.put("1DA2", "FIND");
			opcodes.put("1DA3", "FIND");
			opcodes.put("1DA4", "FIND");
			opcodes.put("1DA5", "FIND");
			opcodes.put("1DC0", "READ");
			opcodes.put("1DC1", "READ");
			opcodes.put("1DC3", "READ");
			opcodes.put("1DC4", "READ");
			opcodes.put("1DC8", "HISTOGRAM");
			opcodes.put("1DCB", "HISTOGRAM");
			opcodes.put("1DD0", "FIND");
			opcodes.put("1DD5", "FIND");
			opcodes.put("2100", "CREATE OBJECT");
			opcodes.put("2104", "SEND METHOD");
			opcodes.put("2300", "EXPAND");
			opcodes.put("2304", "EXPAND");
			opcodes.put("2308", "REDUCE");
			opcodes.put("230C", "REDUCE");
			opcodes.put("2310", "RESIZE");
			opcodes.put("2314", "RESIZE");
			opcodes.put("2400", "EXPAND");
			opcodes.put("2404", "EXPAND");
			opcodes.put("2408", "REDUCE");
			opcodes.put("240C", "REDUCE");
			opcodes.put("2410", "RESIZE");
			opcodes.put("2414", "RESIZE");
			opcodes.put("2500", "REQUEST DOCUMENT");
			opcodes.put("2504", "PARSE XML");
			opcodes.put("2508", "PARSE XML");
			opcodes.put("2804", "PROCESS PAGE");
			opcodes.put("2A0A", "PERFORM BREAK PROCESSING");
			// None of the "FF" codes has a group entry, so an "FF" code missing from this list
			// always ends in the generic fallback text.
			opcodes.put("FF01", "LOOP");
			opcodes.put("FF05", "RETRY");
			opcodes.put("FF06", "ON ERROR");
			opcodes.put("FF07", "ON ERROR");
			opcodes.put("FF08", "END");
			opcodes.put("FF09", "STOP");
			opcodes.put("FF0A", "AT");
			opcodes.put("FF0B", "RETURN");
			opcodes.put("FF0C", "IF");
			opcodes.put("FF0D", "FOR/REPEAT");
			opcodes.put("FF0E", "REPEAT");
			opcodes.put("FF0F", "FOR");
			opcodes.put("FF10", "ACCEPT");
			opcodes.put("FF11", "REJECT");
			opcodes.put("FF14", "ESCAPE");
			opcodes.put("FF15", "ESCAPE");
			opcodes.put("FF16", "ESCAPE");
			opcodes.put("FF17", "ESCAPE");
			opcodes.put("FF18", "ESCAPE");
			opcodes.put("FF19", "ESCAPE");
			opcodes.put("FF1A", "ESCAPE");
			opcodes.put("FF1B", "ESCAPE");
			opcodes.put("FF1C", "PERFORM");
			opcodes.put("FF20", "FOR");
			opcodes.put("FF21", "REPEAT");
			opcodes.put("FF22", "CALL FILE");
			opcodes.put("FF24", "RESET");
			opcodes.put("FF25", "RESET");
			opcodes.put("FF26", "RESET");
			opcodes.put("FF28", "IF");
			opcodes.put("FF2C", "MOVE");
			opcodes.put("FF2D", "MOVE");
			opcodes.put("FF2E", "MOVE");
			opcodes.put("FF2F", "MOVE");
			opcodes.put("FF30", "FETCH");
			opcodes.put("FF31", "FETCH");
			opcodes.put("FF32", "FETCH");
			opcodes.put("FF34", "IF SELECTION");
			opcodes.put("FF35", "FETCH");
			opcodes.put("FF36", "FETCH");
			opcodes.put("FF37", "FETCH");
			opcodes.put("FF38", "MOVE");
			opcodes.put("FF3C", "SET KEY");
			opcodes.put("FF40", "AT END OF DATA");
			opcodes.put("FF41", "AT BREAK");
			opcodes.put("FF44", "PASSW");
			opcodes.put("FF48", "END TRANSACTION");
			opcodes.put("FF4C", "RUN");
			opcodes.put("FF4D", "RUN REPEAT");
			opcodes.put("FF4E", "RUN");
			opcodes.put("FF4F", "RUN REPEAT");
			opcodes.put("FF50", "TERMINATE");
			opcodes.put("FF54", "RELEASE");
			opcodes.put("FF59", "IGNORE");
			opcodes.put("FF5A", "INCLUDE");
			opcodes.put("FF5B", "INCLUDE");
			opcodes.put("FF5C", "STACK");
			opcodes.put("FF5C", "STACK");
			opcodes.put("FF60", "RELEASE");
			opcodes.put("FF64", "OPTIONS");
			opcodes.put("FF65", "OPTIONS");
			opcodes.put("FF66", "DECIDE ON");
			opcodes.put("FF67", "DECIDE ON");
			opcodes.put("FF68", "SET GLOBALS");
			opcodes.put("FF69", "IF");
			opcodes.put("FF6A", "ACCEPT");
			opcodes.put("FF6B", "REJECT");
			opcodes.put("FF6C", "IF");
			opcodes.put("FF6D", "FOR/REPEAT");
			opcodes.put("FF6E", "REPEAT");
			opcodes.put("FF70", "SET CONTROL");
			opcodes.put("FF71", "REPEAT");
			opcodes.put("FF72", "REPEAT");
			opcodes.put("FF81", "LOOP");
			opcodes.put("FF86", "ON ERROR");
			opcodes.put("FF8C", "IF");
			opcodes.put("FF8D", "FOR/REPEAT");
			opcodes.put("FF8E", "REPEAT");
			opcodes.put("FF8F", "FOR");
			opcodes.put("FF90", "ACCEPT");
			opcodes.put("FF91", "REJECT");
			opcodes.put("FF95", "ESCAPE");
			opcodes.put("FF96", "ESCAPE");
			opcodes.put("FF9C", "PERFORM");
			opcodes.put("FF9D", "REPEAT");
			opcodes.put("FF9E", "REPEAT");
			opcodes.put("FFA0", "FOR");
			opcodes.put("FFA1", "REPEAT");
			opcodes.put("FFA2", "CALL FILE");
			opcodes.put("FFA8", "IF");
			opcodes.put("FFB4", "IF SELECTION");
			opcodes.put("FFC0", "AT END OF DATA");
			opcodes.put("FFC1", "AT BREAK");
			opcodes.put("FFDA", "INCLUDE");
			opcodes.put("FFDB", "INCLUDE");
		}
		// Later calls skip the filling block and get this same map instance.
		return opcodes;
	}
	
	/**
	 * Gets the op code group table.
	 *
	 * @return the op code group table
	 */
	private static Map<String, String> getOpCodeGroupTable() {
		// Built lazily like the exact table, and only on a call whose code missed the exact table,
		// since the group lookup is reached only then.
		if (opcodeGroups == null) {
			opcodeGroups = new HashMap<>();
			// Keys are the first two characters of a code; a code matches a group only when it has
			// no exact entry.
			opcodeGroups.put("03", "SET TIME");
			opcodeGroups.put("07", "ASSIGN/MOVE");
			opcodeGroups.put("08", "ASSIGN/COMPUTE/MOVE");
			opcodeGroups.put("09", "SORT");
			opcodeGroups.put("0A", "CALL");
			opcodeGroups.put("0B", "READ/WRITE WORK FILE");
			opcodeGroups.put("0C", "DOWNLOAD PC/WRITE PC");
			opcodeGroups.put("0F", "EXAMINE");
			opcodeGroups.put("11", "COMPRESS");
			opcodeGroups.put("15", "ASSIGN/MOVE");
			opcodeGroups.put("16", "NOC compiled statement");
			opcodeGroups.put("17", "NOC compiled statement");
			opcodeGroups.put("1A", "SET WINDOW");
			opcodeGroups.put("1B", "READ/WRITE WORK FILE");
			opcodeGroups.put("1E", "NOC compiled statement");
			opcodeGroups.put("1F", "ASSIGN/MOVE");
			opcodeGroups.put("20", "ASSIGN/MOVE");
			opcodeGroups.put("22", "MOVE SUBSTRING");
			opcodeGroups.put("28", "PROCESS PAGE");
			opcodeGroups.put("29", "SYSTEM FUNCTION");
			opcodeGroups.put("FE", "NOC compiled statement");
		}
		// Returns the same shared instance on every call after the first.
		return opcodeGroups;
	}
}
