/*
 * Translates a numeric statement id into a statement name by indexing a fixed table of 138 names,
 * so ids 0 through 137 each map to one entry. Any other id gets a placeholder text built from the
 * zero-padded number, so every call returns a non-null string.
 */
package com.zallador.naturalone.natural.profiler.auxiliary;

/**
 * The Class LUWStatementIds.
 */
public class LUWStatementIds {
	
	/**
	 * Instantiates a new LUW statement ids.
	 */
	private LUWStatementIds() {}
	
	/** The Constant UNKNOWN_STATEMENT. */
	private static final String UNKNOWN_STATEMENT = "STATEMENT ";
	
	/**
	 * The statement table.
	 */
	private static String[] statementTable = { 
			"Initialization", "ASSIGN/COMPUTE",
			"ACCEPT", "REJECT", "(COMPUTE)", "(ASSIGN) ", "ADD",
			"DIVIDE", "MULTIPLY", "SUBTRACT", "(START)", "(TOP)",
			"(BREAK)", "END", "BACKOUT TRANSACTION",
			"BEFORE BREAK PROCESSING", "CALL", "LOOP", "CALLNAT",
			"COMPOSE", "COMPRESS", "DECIDE", "(DEFINE)",
			"DELETE", "DISPLAY", "EJECT", "ESCAPE", "EXAMINE",
			"FETCH", "FIND", "(LIMIT)", "IF", "FOR",
			"(FORMAT)", "GET", "HISTOGRAM", "IGNORE",
			"(INCLUDE)", "INPUT", "INPUT USING MAP", "(CLOSE)",
			"MOVE", "NEWPAGE", "(OBTAIN)",
			"PERFORM Inline Subroutine", "PRINT", "READ",
			"(BROWSE)", "(REDEFINE)", "REINPUT", "RELEASE",
			"REPEAT", "RESET", "RETRY", "RUN", "SEPARATE",
			"SET TIME", "SKIP", "SORT", "STACK", "STOP",
			"TERMINATE", "STORE", "SUSPEND", "UPDATE", "WRITE",
			"(DOWNLOAD)", "(UPLOAD)", "(INCDIR)", "(INCDIC)",
			"(RULEVAR)", "AT BREAK", "AT END OF DATA",
			"AT START OF DATA", "AT TOP OF PAGE", "PROCESS",
			"SELECT", "(INCCONT)", "INSERT", "DLOGON",
			"EXPORT", "IMPORT", "SHOW", "(OPEN)", "(SEND)",
			"INVESTIGATE", "(OPTIONS)", "DNATIVE", "DLOGOFF",
			"RESTORE", "TRANSFER", "CREATE OBJECT",
			"CALLDBPROC", "EXPAND", "REDUCE", "RESIZE",
			"(UNTIL)", "PARSE XML", "AT END OF PAGE", "CALL FILE",
			"CALL LOOP", "CLOSE CONVERSATION", "CLOSE DIALOG",
			"CLOSE PRINTER", "CLOSE WORK FILE", "COMMIT",
			"DEFINE PRINTER", "DEFINE WINDOW",
			"DEFINE WORK FILE", "END OF TRANSACTION",
			"Function Call", "GET SAME",
			"GET TRANSACTION DATA", "IF SELECTION", "ON ERROR",
			"OPEN CONVERSATION", "OPEN DIALOG", "PASSW",
			"PERFORM BREAK PROCESSING", "PROCESS COMMAND",
			"PROCESS GUI", "PROCESS PAGE", "PROCESS REPORTER",
			"PROCESS SQL", "READ RESULT SET", "READ WORK FILE",
			"REQUEST DOCUMENT", "ROLLBACK", "SEND EVENT",
			"SEND METHOD", "SET CONTROL", "SET GLOBALS",
			"SET KEY", "SET WINDOW", "WRITE TITLE",
			"WRITE TRAILER", "WRITE WORK FILE",
			"PERFORM External Subroutine" 
	};

	/**
	 * The last statement id.
	 */
	private static final int LAST_STATEMENT_ID = 137;
	
	/**
	 * Gets the statement.
	 *
	 * @param statementId the statement id
	 * @return the statement
	 */
	public static final String getStatement(int statementId) {
		// LAST_STATEMENT_ID equals the last index of the table, so this check keeps the array
		// access in range: id 137 still returns "PERFORM External Subroutine", while 138 takes the
		// placeholder path.
		if (statementId > LAST_STATEMENT_ID || statementId < 0) {
			// %04d pads to four characters including a sign, so 200 gives "STATEMENT 0200" and -5
			// gives "STATEMENT -005".
			return UNKNOWN_STATEMENT + String.format("%04d", statementId);
		}
		// The id is the array position, so inserting or removing a name shifts every later id and
		// must be matched in LAST_STATEMENT_ID; for example, 0 yields "Initialization" and 18
		// yields "CALLNAT".
		return statementTable[statementId];
	}
}
