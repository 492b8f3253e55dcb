/*
 * Holds the set of keyword spellings that count as one-statement tokens and answers whether a
 * given string is one of them. Each constant stores its keyword text, and findByToken compares the
 * input against those stored texts, not against the constant names, so "END-IF" is found while
 * "END_IF" is not.
 */
package com.zallador.naturalone.natural.auxiliary.tools.struct;

/**
 * The enum with the one statement tokens.
 */
public enum EStructTokenOneStatement {

	/**
	 * Only each constant's string argument takes part in matching, and the lookup returns just a
	 * boolean, so the order of the constants has no effect on any result.
	 */
	ASSIGN("ASSIGN"),
	IF("IF"),
	END_IF("END-IF"),
	REDEFINE("REDEFINE"),
	INPUT("INPUT"),
	READ("READ"),
	ADD("ADD"),
	CALLNAT("CALLNAT"),
	COMPRESS("COMPRESS"),
	DECIDE("DECIDE"),
	END_DECIDE("END-DECIDE"),
	ELSE("ELSE"),
	END("END"),
	END_SUBROUTINE("END-SUBROUTINE"),
	ESCAPE("ESCAPE"),
	MOVE("MOVE"),
	PERFORM("PERFORM"),
	RESET("RESET"),
	WRITE("WRITE"),
	FIND("FIND"),
	BROWSE("BROWSE"),
	UPLOAD("UPLOAD"),
	GET("GET"),
	ACCEPT("ACCEPT"),
	REJECT("REJECT"),
	HISTOGRAM("HISTOGRAM"),
	DOWNLOAD("DOWNLOAD"),
	FORMAT("FORMAT"),
	NEWPAGE("NEWPAGE"),
	EJECT("EJECT"),
	SKIP("SKIP"),
	MAP("MAP"),
	SORT("SORT"),
	BREAK("BREAK"),
	START("START"),
	TOP("TOP"),
	SUBTRACT("SUBTRACT"),
	MULTIPLY("MULTIPLY"),
	DIVIDE("DIVIDE"),
	COMPUTE("COMPUTE"),
	FOR("FOR"),
	DO("DO"),
	DOEND("DOEND"),
	LOOP("LOOP"),
	SETTIME("SETTIME"),
	PASSW("PASSW"),
	CALL("CALL"),
	/**
	 * The stored token is a single period, so findByToken(".") returns true even though the
	 * constant name spells no keyword.
	 */
	END__PERIOD("."),
	ENDHOC("ENDHOC"),
	UPDATE("UPDATE"),
	STORE("STORE"),
	DELETE("DELETE"),
	OBTAIN("OBTAIN"),
	STOP("STOP"),
	LIMIT("LIMIT"),
	BEFORE("BEFORE"),
	RETURN("RETURN"),
	REPEAT("REPEAT"),
	TERMINATE("TERMINATE"),
	REINPUT("REINPUT"),
	BACKOUT("BACKOUT"),
	ROLLBACK("ROLLBACK"),
	FETCH("FETCH"),
	RETRY("RETRY"),
	RELEASE("RELEASE"),
	RUN("RUN"),
	STACK("STACK"),
	EXAMINE("EXAMINE"),
	SUSPEND("SUSPEND"),
	IGNORE("IGNORE"),
	INCLUDE("INCLUDE"),
	SEPARATE("SEPARATE"),
	END_NOREC("END-NOREC"),
	END_BEFORE("END-BEFORE"),
	END_ERROR("END-ERROR"),
	END_BREAK("END-BREAK"),
	END_ENDDATA("END-ENDDATA"),
	END_START("END-START"),
	END_TOPPAGE("END-TOPPAGE"),
	END_ENDPAGE("END-ENDPAGE"),
	END_ENDFILE("END-ENDFILE"),
	END_FIND("END-FIND"),
	END_BROWSE("END-BROWSE"),
	END_READ("END-READ"),
	END_HISTOGRAM("END-HISTOGRAM"),
	END_SORT("END-SORT"),
	END_REPEAT("END-REPEAT"),
	END_FOR("END-FOR"),
	END_WORK("END-WORK"),
	END_FILE("END-FILE"),
	END_LOOP("END-LOOP"),
	END_ALL("END-ALL"),
	UNTIL("UNTIL"),
	WHILE("WHILE"),
	INCDIC("INCDIC"),
	COMPOSE("COMPOSE"),
	PRINT("PRINT"),
	INCDIR("INCDIR"),
	RULEVAR("RULEVAR"),
	SELECT("SELECT"),
	WITH_CTE("WITH_CTE"),
	DLOGON("DLOGON"),
	ENTIRE("ENTIRE"),
	DNATIVE("DNATIVE"),
	TRANSFER("TRANSFER"),
	RESTORE("RESTORE"),
	EXPORT("EXPORT"),
	IMPORT("IMPORT"),
	COPY("COPY"),
	END_SELECT("END-SELECT"),
	SHOW("SHOW"),
	INVESTIGATE("INVESTIGATE"),
	DLOGOFF("DLOGOFF"),
	PROCESS("PROCESS"),
	REQUEST("REQUEST"),
	PARSE("PARSE"),
	END_PARSE("END-PARSE"),
	OPTIONS("OPTIONS"),
	INCMAC("INCMAC"),
	INCCONT("INCCONT"),
	COMMIT("COMMIT"),
	CALLDBPROC("CALLDBPROC"),
	END_RESULT("END-RESULT"),
	EXPAND("EXPAND"),
	REDUCE("REDUCE"),
	RESIZE("RESIZE"),
	END_FUNCTION("END-FUNCTION"),
	END_PROTOTYPE("END-PROTOTYPE"),
	RESPONSE("RESPONSE"),
	END_PROCESS("END-PROCESS"),
	READLOB("READLOB"),
	END_READLOB("END-READLOB"),
	UPDATELOB("UPDATELOB");

	/**
	 * Assigned once by the constructor; it is the exact spelling that findByToken compares
	 * against, and it may differ from the constant name by using hyphens.
	 */
	private String token;

	/**
	 * Constructor.
	 * 
	 * @param aToken
	 *            The token
	 */
	private EStructTokenOneStatement(final String aToken) {
		token = aToken;
	}

	/**
	 * Find the token in the list.
	 * 
	 * @param searchToken
	 *            the token
	 * @return true if the token was found
	 */
	public static boolean findByToken(final String searchToken) {
		// Scans all constants in declaration order on every call, so lookup cost grows with the
		// number of constants.
		for (final EStructTokenOneStatement loopToken : EStructTokenOneStatement.values()) {
			// String.equals is case-sensitive and exact, so "if" or " IF" gives false; a null
			// searchToken also gives false, because equals(null) is false.
			if (loopToken.token.equals(searchToken)) {
				return true;
			}
		}
		// Reached for an empty string too, since no constant stores an empty token.
		return false;
	}

}
