package com.zallador.naturalone.natural.auxiliary.tools.struct;

/**
 * The enum with the token reduction list.
 */
public enum EStructTokenReductionList {

	// The first entry is used as the default if no other matches.

	_NONE("  ", " ", "<none>"),
	WORK__FILE("\u00c9\u00d3", "\u00c9", "WORK"),
	READ__WORK("\u00c7\u00c9", "\u00e5", "READ_WORK"),
	READ_WORK__FILE("\u00e5\u00d3", "\u00e5", "READ_WORK"),
	HISTOGRAM__none("\u00d6 ", "\u00d6", "HISTOGRAM"),
	HISTOGRAM__VALUE("\u00d6\u00e9", "\u00d6", "HISTOGRAM"),
	HISTOGRAM__FILE("\u00d6\u00d3", "\u00d6", "HISTOGRAM"),
	CALL__FILE("\u00d2\u00d3", "\u00e7", "CALL_FILE"),
	FOR__NUMBER("\u00c3\u00d8", "\u00e8", "FOR_NUMBER "),
	CALL__LOOP("\u00d2\u00c4", "\u00e6", "CALL_LOOP"),
	EJECT__PAGE("\u0097 ", "\u0097", "EJECT"),
	EXAMINE__VALUE("\u00d7\u00e9", "\u00d7", "EXAMINE"),
	EXAMINE__OF("\u00d7\u00f3", "\u00d7", "EXAMINE"),
	EXAMINE__none("\u00d7 ", "\u00d7", "EXAMINE"),
	EXAMINE__AT("\u00d7\u00f2", "\u00d7", "EXAMINE"),
	READ_WORK__none("\u00e5 ", "\u00e5", "READ_WORK"),
	IF__NO("\u0082\u0083", "\u00a9", "IF_NO_REC"),
	ON__ERROR("\u0085\u0086", "\u00a8", "ON_ERROR"),
	NEWPAGE__none("\u0098 ", "\u0098", "NEWPAGE"),
	NEWPAGE__EVEN("\u0098\u0099", "\u0098", "NEWPAGE"),
	NEWPAGE__IF("\u0098\u0082", "\u0098", "NEWPAGE"),
	NEWPAGE__TOP("\u0098\u0089", "\u0098", "NEWPAGE"),
	AT__BREAK("\u00f2\u0093", "\u00a7", "AT_BREAK"),
	AT__END("\u00f2\u00f1", "\u00a4", "END_FILE"),
	END_FILE__OF("\u00a4\u00f3", "\u00a4", "END_FILE"),
	END__OF("\u00f1\u00f3", "\u00f1", "END"),
	END_FILE__PAGE("\u00a4\u0091", "\u00a5", "AT_END_PAGE"),
	END__PAGE("\u00f1\u0091", "\u00a5", "AT_END_PAGE"),
	END_FILE__DATA("\u00a4\u0087", "\u00a6", "AT-END_DATA"),
	END__DATA("\u00f1\u0087", "\u00a6", "AT-END_DATA"),
	AT__START("\u00f2\u0088", "\u0088", "START"),
	START__OF("\u0088\u00f3", "\u0088", "START"),
	START__DATA("\u0088\u0087", "o", "START_DATA"),
	AT__TOP("\u00f2\u0089", "\u0089", "TOP"),
	TOP__OF("\u0089\u00f3", "\u0089", "TOP"),
	TOP__PAGE("\u0089\u0091", "|", "TOP_PAGE"),
	BEFORE__BREAK("\u0092\u0093", "\u0092", "BEFORE_BREAK"),
	DEFINE__DATA("\u00d4\u0087", "{", "DEFINE_DATA"),
	DEFINE__SUBROUTINE("\u00d4\u00a2", "\u00d4", "DEFINE_SUBROUTINE"),
	BREAK__OF("\u0093\u00f3", "\u00a7", "AT_BREAK"),
	BREAK__none("\u0093 ", "\u00a7", "AT_BREAK"),
	CLOSE__LOOP("Z\u00c4", "\u00c4", "LOOP"),
	PERFORM__BREAK("\u0084\u0093", "<", "PERFORM_BREAK"),
	IF__BREAK("\u0082\u0093", "\u0082", "IF"),
	UNION__ALL("P\u00f8", "P", "UNION"),
	DEFINE__CLASS("\u00d4\u001f", "\u00c0", "DEFINE_CLASS"),
	OF__INTERFACE("\u00f3\\u0022", "\u00f3", "OF"),
	SEND__METHOD(".)", ".", "SEND_METHOD"),
	READ__RESULT("\u00c7/", "\u00dc", "READ_RESULT"),
	READ_RESULT__SET("\u00dc0", "\u00dc", "READ_RESULT"),
	FOR__none("\u00c3 ", "\u00c3", "FOR"),
	IF__none("\u0082 ", "\u0082", "IF"),
	DEFINE__FUNCTION("\u00d4?", "H", "DEFINE_FUNCTION"),
	DEFINE__PROTOTYPE("\u00d4G", "I", "DEFINE_PROTOTYPE"),
	PAGE__UPDATE("\u0091O", "Q", "PROCESS_PAGE_UPDATE"),
	PROCESS_PAGE_UPDATE__AND("QS", "Q", "PROCESS_PAGE_UPDATE"),
	PROCESS_PAGE_UPDATE__SEND("Q.", "Q", "PROCESS_PAGE_UPDATE"),
	FIND__PARAMETERS("\u00c6J", "\u00c6", "FIND_PARAMETERS"),
	IF__IS("\u0082(", "\u0082", "IF"),
	IF__AND("\u0082S", "\u0082", "IF"),
	READ__SKIP("\u00c7\\", "\u00c7", "READ");

	private String token;
	private String replacementFrom;
	private String replacementTo;

	private EStructTokenReductionList(final String aReplacementFrom,
			final String aReplacementTo, final String aToken) {
		replacementFrom = aReplacementFrom;
		replacementTo = aReplacementTo;
		token = aToken;
	}

	/**
	 * Get the byte code to replace by using the original.
	 * 
	 * @param searchFromByteCode The byte code encoded
	 * @return The resulting byte code used instead if found or
	 * the default byte code of _NONE.
	 */
	public static char getToByteCodeByFromByteCode(final String searchFromByteCode) {
		for (final EStructTokenReductionList searchToken : EStructTokenReductionList.values()) {
			if (searchToken.replacementFrom.equals(searchFromByteCode)) {
				return searchToken.getToByteCode();
			}
		}
		return _NONE.getToByteCode();
	}

	/**
	 * Get the enum object for a given byte code.
	 * 
	 * @param searchToByteCode The byte code decoded
	 * @return The first matching enum object or _NONE if none matches.
	 */
	public static EStructTokenReductionList findByToByteCode(final char searchToByteCode) {
		for (final EStructTokenReductionList searchToken : EStructTokenReductionList.values()) {
			if (searchToken.replacementTo.charAt(0) == searchToByteCode) {
				return searchToken;
			}
		}
		return _NONE;
	}

	public String getToken() {
		return token;
	}

	public String getFromByteCode() {
		return replacementFrom;
	}

	public char getToByteCode() {
		return replacementTo.charAt(0);
	}

}
