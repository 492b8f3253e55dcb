/*
 * Lists each block statement of Natural together with the statement that ends its block and the
 * number of indentation levels it adds; negative numbers mark dividing and closing statements.
 * findByWords compares these phrases with the upper-cased words of a line in declaration order, so
 * the order of the constants decides which of two overlapping phrases wins.
 */
package com.zallador.naturalone.natural.auxiliary.tools.struct;

/**
 * The statements that open, divide and close the blocks which the structurer indents. An opening
 * statement names the statement that closes its block; a phrase of several words must begin the
 * statement with all its words.
 */
public enum EStructTokenList {

	// Openers; a longer phrase stands before the shorter one it begins with.
	IF_NO_RECORDS("IF NO", "END-NOREC", 1),
	/**
	 * IF comes after IF NO, so IF NO RECORDS is recognised as its own block, closed by END-NOREC.
	 */
	IF("IF", "END-IF", 1),
	/**
	 * DECIDE indents two levels. Its VALUE and NONE clauses, one level to the left, still stand
	 * one step inside the DECIDE line, and the statements under them stand two steps inside.
	 */
	DECIDE("DECIDE", "END-DECIDE", 2),
	FOR("FOR", "END-FOR", 1),
	REPEAT("REPEAT", "END-REPEAT", 1),
	READ_WORK("READ WORK", "END-WORK", 1),
	READ_RESULT("READ RESULT", "END-RESULT", 1),
	READ("READ", "END-READ", 1),
	READLOB("READLOB", "END-READLOB", 1),
	/**
	 * These three phrases have level 0, so they win over FIND but open no block and expect no
	 * END-FIND.
	 */
	FIND_NUMBER("FIND NUMBER", null, 0),
	FIND_FIRST("FIND FIRST", null, 0),
	FIND_UNIQUE("FIND UNIQUE", null, 0),
	FIND("FIND", "END-FIND", 1),
	HISTOGRAM("HISTOGRAM", "END-HISTOGRAM", 1),
	BROWSE("BROWSE", "END-BROWSE", 1),
	SORT("SORT", "END-SORT", 1),
	SELECT("SELECT", "END-SELECT", 1),
	PARSE("PARSE", "END-PARSE", 1),
	CALL_FILE("CALL FILE", "END-FILE", 1),
	CALL_LOOP("CALL LOOP", "END-LOOP", 1),
	AT_BREAK("AT BREAK", "END-BREAK", 1),
	BEFORE_BREAK("BEFORE BREAK", "END-BEFORE", 1),
	/**
	 * Only the first two words are compared, so this entry recognises AT START OF DATA by its
	 * first two words.
	 */
	AT_START_OF_DATA("AT START", "END-START", 1),
	AT_END_OF_DATA("AT END OF DATA", "END-ENDDATA", 1),
	AT_END_OF_PAGE("AT END OF PAGE", "END-ENDPAGE", 1),
	AT_TOP_OF_PAGE("AT TOP", "END-TOPPAGE", 1),
	ON_ERROR("ON ERROR", "END-ERROR", 1),
	DEFINE_DATA("DEFINE DATA", "END-DEFINE", 1),
	DEFINE_SUBROUTINE("DEFINE SUBROUTINE", "END-SUBROUTINE", 1),
	DEFINE_FUNCTION("DEFINE FUNCTION", "END-FUNCTION", 1),
	DEFINE_PROTOTYPE("DEFINE PROTOTYPE", "END-PROTOTYPE", 1),
	DO("DO", "DOEND", 1),

	// Statements that divide the block of IF or DECIDE; they stand one step to the left.
	ELSE("ELSE", null, -1),
	VALUE("VALUE", null, -1),
	NONE("NONE", null, -1),
	ANY("ANY", null, -1),
	ALL("ALL", null, -1),
	WHEN("WHEN", null, -1),

	// Closers.
	END_NOREC("END-NOREC", null, -2),
	END_IF("END-IF", null, -2),
	END_DECIDE("END-DECIDE", null, -2),
	END_FOR("END-FOR", null, -2),
	END_REPEAT("END-REPEAT", null, -2),
	END_WORK("END-WORK", null, -2),
	END_RESULT("END-RESULT", null, -2),
	END_READ("END-READ", null, -2),
	END_READLOB("END-READLOB", null, -2),
	END_FIND("END-FIND", null, -2),
	END_HISTOGRAM("END-HISTOGRAM", null, -2),
	END_BROWSE("END-BROWSE", null, -2),
	END_SORT("END-SORT", null, -2),
	END_SELECT("END-SELECT", null, -2),
	END_PARSE("END-PARSE", null, -2),
	END_FILE("END-FILE", null, -2),
	END_LOOP("END-LOOP", null, -2),
	END_BREAK("END-BREAK", null, -2),
	END_BEFORE("END-BEFORE", null, -2),
	END_START("END-START", null, -2),
	END_ENDDATA("END-ENDDATA", null, -2),
	END_ENDPAGE("END-ENDPAGE", null, -2),
	END_TOPPAGE("END-TOPPAGE", null, -2),
	END_ERROR("END-ERROR", null, -2),
	END_DEFINE("END-DEFINE", null, -2),
	END_SUBROUTINE("END-SUBROUTINE", null, -2),
	END_FUNCTION("END-FUNCTION", null, -2),
	END_PROTOTYPE("END-PROTOTYPE", null, -2),
	DOEND("DOEND", null, -2),
	/** Closes all open processing loops. */
	END_ALL("END-ALL", null, -2);

	/**
	 * The closer is null for statements that open no block; it is compared as text with the token
	 * of a closing statement.
	 */
	private final String token;
	private final String closer;
	private final int levels;

	/**
	 * @param aToken the statement, with its words separated by one blank
	 * @param aCloser the statement that closes the block an opener starts
	 * @param aLevels levels an opener indents its block; 0 for a statement that opens no block,
	 *            -1 for a dividing and -2 for a closing statement
	 */
	private EStructTokenList(final String aToken, final String aCloser, final int aLevels) {
		token = aToken;
		closer = aCloser;
		levels = aLevels;
	}

	public String getToken() {
		return token;
	}

	public String getCloser() {
		return closer;
	}

	public int getLevels() {
		return levels;
	}

	public boolean isOpener() {
		return levels > 0;
	}

	public boolean isDivider() {
		return levels == -1;
	}

	public boolean isCloser() {
		return levels == -2;
	}

	/**
	 * The first entry whose words begin the given words, or null.
	 */
	public static EStructTokenList findByWords(final String[] words, final int start) {
		for (final EStructTokenList entry : values()) {
			final String[] tokenWords = entry.token.split(" ");
			// The length check keeps words[start + i] in range, so a phrase longer than the rest
			// of the line never matches.
			boolean match = start + tokenWords.length <= words.length;
			for (int i = 0; match && i < tokenWords.length; i++) {
				match = tokenWords[i].equals(words[start + i]);
			}
			if (match) {
				return entry;
			}
		}
		return null;
	}
}
