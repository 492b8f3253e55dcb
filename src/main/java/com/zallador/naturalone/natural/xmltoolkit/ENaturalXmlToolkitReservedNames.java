/*
 * Lists the reserved words that can be checked by exact string lookup. Each enum constant stores
 * its spelling in a private field set by the constructor. The static findByKeyword walks all
 * constants in declaration order, compares that field with the search string and returns true on
 * the first match.
 */
package com.zallador.naturalone.natural.xmltoolkit;

public enum ENaturalXmlToolkitReservedNames {

	ABS("ABS"),
	ACCEPT("ACCEPT"),
	ADD("ADD"),
	ALL("ALL"),
	ANY("ANY"),
	ASSIGN("ASSIGN"),
	AT("AT"),
	ATN("ATN"),
	AVER("AVER"),
	BACKOUT("BACKOUT"),
	BEFORE("BEFORE"),
	BREAK("BREAK"),
	BROWSE("BROWSE"),
	CALL("CALL"),
	CALLDBPROC("CALLDBPROC"),
	CALLNAT("CALLNAT"),
	CLOSE("CLOSE"),
	COMMIT("COMMIT"),
	COMPOSE("COMPOSE"),
	COMPRESS("COMPRESS"),
	COMPUTE("COMPUTE"),
	COPY("COPY"),
	COS("COS"),
	COUNT("COUNT"),
	CREATE("CREATE"),
	DECIDE("DECIDE"),
	DEFINE("DEFINE"),
	DELETE("DELETE"),
	DISPLAY("DISPLAY"),
	DIVIDE("DIVIDE"),
	DLOGOFF("DLOGOFF"),
	DLOGON("DLOGON"),
	DNATIVE("DNATIVE"),
	DO("DO"),
	DOEND("DOEND"),
	DOWNLOAD("DOWNLOAD"),
	EJECT("EJECT"),
	ELSE("ELSE"),
	END("END"),
	/**
	 * Constant names use underscores where the keyword has a hyphen, so this constant stores
	 * "END-ALL". Lookups compare that stored text, so searching for "END_ALL" returns false.
	 */
	END_ALL("END-ALL"),
	END_BEFORE("END-BEFORE"),
	END_BREAK("END-BREAK"),
	END_BROWSE("END-BROWSE"),
	END_DECIDE("END-DECIDE"),
	END_ENDDATA("END-ENDDATA"),
	END_ENDFILE("END-ENDFILE"),
	END_ENDPAGE("END-ENDPAGE"),
	END_ERROR("END-ERROR"),
	END_FILE("END-FILE"),
	END_FIND("END-FIND"),
	END_FOR("END-FOR"),
	END_FUNCTION("END-FUNCTION"),
	END_HISTOGRAM("END-HISTOGRAM"),
	ENDHOC("ENDHOC"),
	END_IF("END-IF"),
	END_LOOP("END-LOOP"),
	END_NOREC("END-NOREC"),
	END_PARSE("END-PARSE"),
	END_PROCESS("END-PROCESS"),
	END_READ("END-READ"),
	END_REPEAT("END-REPEAT"),
	END_RESULT("END-RESULT"),
	END_SELECT("END-SELECT"),
	END_SORT("END-SORT"),
	END_START("END-START"),
	END_SUBROUTINE("END-SUBROUTINE"),
	END_TOPPAGE("END-TOPPAGE"),
	END_WORK("END-WORK"),
	ENTIRE("ENTIRE"),
	ESCAPE("ESCAPE"),
	EXAMINE("EXAMINE"),
	EXP("EXP"),
	EXPAND("EXPAND"),
	EXPORT("EXPORT"),
	FALSE("FALSE"),
	FETCH("FETCH"),
	FIND("FIND"),
	FOR("FOR"),
	FORMAT("FORMAT"),
	FRAC("FRAC"),
	GET("GET"),
	HISTOGRAM("HISTOGRAM"),
	IF("IF"),
	IGNORE("IGNORE"),
	IMPORT("IMPORT"),
	INCCONT("INCCONT"),
	INCDIC("INCDIC"),
	INCDIR("INCDIR"),
	INCLUDE("INCLUDE"),
	INCMAC("INCMAC"),
	INPUT("INPUT"),
	INSERT("INSERT"),
	INT("INT"),
	INVESTIGATE("INVESTIGATE"),
	LIMIT("LIMIT"),
	LOG("LOG"),
	LOOP("LOOP"),
	MAP("MAP"),
	MAX("MAX"),
	MIN("MIN"),
	MOVE("MOVE"),
	MULTIPLY("MULTIPLY"),
	NAVER("NAVER"),
	NCOUNT("NCOUNT"),
	NEWPAGE("NEWPAGE"),
	NMIN("NMIN"),
	NONE("NONE"),
	NULL_HANDLE("NULL-HANDLE"),
	OBTAIN("OBTAIN"),
	OLD("OLD"),
	ON("ON"),
	OPEN("OPEN"),
	OPTIONS("OPTIONS"),
	PARSE("PARSE"),
	PASSW("PASSW"),
	PERFORM("PERFORM"),
	POS("POS"),
	PRINT("PRINT"),
	PROCESS("PROCESS"),
	READ("READ"),
	REDEFINE("REDEFINE"),
	REDUCE("REDUCE"),
	REINPUT("REINPUT"),
	REJECT("REJECT"),
	RELEASE("RELEASE"),
	REPEAT("REPEAT"),
	REQUEST("REQUEST"),
	RESET("RESET"),
	RESIZE("RESIZE"),
	RESTORE("RESTORE"),
	RET("RET"),
	RETRY("RETRY"),
	RETURN("RETURN"),
	ROLLBACK("ROLLBACK"),
	ROUNDED("ROUNDED"),
	RULEVAR("RULEVAR"),
	RUN("RUN"),
	SELECT("SELECT"),
	SEND("SEND"),
	SEPARATE("SEPARATE"),
	SET("SET"),
	SETTIME("SETTIME"),
	SGN("SGN"),
	SHOW("SHOW"),
	SIN("SIN"),
	SKIP("SKIP"),
	SORT("SORT"),
	SORTKEY("SORTKEY"),
	SQRT("SQRT"),
	STACK("STACK"),
	START("START"),
	STOP("STOP"),
	STORE("STORE"),
	SUBSTR("SUBSTR"),
	SUBSTRING("SUBSTRING"),
	SUBTRACT("SUBTRACT"),
	SUM("SUM"),
	SUSPEND("SUSPEND"),
	TAN("TAN"),
	TERMINATE("TERMINATE"),
	TOP("TOP"),
	TOTAL("TOTAL"),
	TRANSFER("TRANSFER"),
	TRUE("TRUE"),
	UNTIL("UNTIL"),
	UPDATE("UPDATE"),
	UPLOAD("UPLOAD"),
	VAL("VAL"),
	VALUE("VALUE"),
	VALUES("VALUES"),
	WASTE("WASTE"),
	WHEN("WHEN"),
	WHILE("WHILE"),
	WITH_CTE("WITH-CTE"),
	WRITE("WRITE");

	/**
	 * Holds the exact spelling that findByKeyword matches against, which differs from name()
	 * wherever the spelling contains a hyphen.
	 */
	private String reservedName;

	private ENaturalXmlToolkitReservedNames(final String theReservedName) {

		this.reservedName = theReservedName;
	}

	/**
	 * Scans values() in a straight line, and values() builds a new array on each call, so each
	 * lookup costs one pass over every constant. The comparison is case-sensitive, so "abs" or "
	 * ABS" are not found.
	 */
	public static boolean findByKeyword(final String theSearch) {

		for (final ENaturalXmlToolkitReservedNames loopName : ENaturalXmlToolkitReservedNames.values()) {

			// equals is called on the stored spelling, never on the argument, so a null search
			// string fails every comparison and the method returns false instead of throwing.
			if (loopName.reservedName.equals(theSearch)) {

				return true;

			}

		}

		// Reached when no stored spelling equals the argument, including an empty string, since no
		// constant stores one.
		return false;

	}

}
