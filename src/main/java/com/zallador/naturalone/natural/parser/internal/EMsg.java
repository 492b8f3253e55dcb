/*
 * Fixes the severity, number and text of each parser message. The letter and digits in each name
 * match its EMsgType and msgNumber, so NAT_E_0005 is ERROR with number 5.
 */
package com.zallador.naturalone.natural.parser.internal;

/**
 * The messages of the parser. Each has a severity, a number and a text whose %s are filled from
 * the message's arguments.
 */
public enum EMsg {
	NAT_E_0001_Syntax_error(EMsgType.ERROR, 1, "Syntax error: %s not expected."), //$NON-NLS-1$
	NAT_E_0002_Missing_end_of_block(EMsgType.ERROR, 2, "%s expected before end of source."), //$NON-NLS-1$
	NAT_E_0003_Unterminated_string(EMsgType.ERROR, 3, "String is not terminated."), //$NON-NLS-1$
	/**
	 * The only informational message; all others here are errors, and none is a warning.
	 */
	NAT_I_0004_Source_has_more_than_one_error(EMsgType.INFORMATIONAL, 4, "Source has more than one error."), //$NON-NLS-1$
	NAT_E_0005_Invalid_level(EMsgType.ERROR, 5, "Invalid level number %s."), //$NON-NLS-1$
	NAT_E_0006_Invalid_format(EMsgType.ERROR, 6, "Invalid format/length %s."), //$NON-NLS-1$
	NAT_E_0007_Duplicate_definition(EMsgType.ERROR, 7, "%s is defined more than once."), //$NON-NLS-1$
	NAT_E_0008_Undefined_variable(EMsgType.ERROR, 8, "%s is not defined."), //$NON-NLS-1$
	NAT_E_0009_Unexpected_end_of_block(EMsgType.ERROR, 9, "%s without matching start of block."), //$NON-NLS-1$
	NAT_E_0010_Missing_END(EMsgType.ERROR, 10, "END statement missing."), //$NON-NLS-1$
	NAT_E_0011_Object_not_found(EMsgType.ERROR, 11, "Object %s not found."), //$NON-NLS-1$
	NAT_E_0012_Invalid_value(EMsgType.ERROR, 12, "Invalid value %s."); //$NON-NLS-1$

	private final EMsgType msgType;
	private final int msgNumber;
	/**
	 * Kept with its %s unfilled: filling "Invalid level number %s." with 99 gives "Invalid level
	 * number 99.". The texts of messages 3, 4 and 10 have no placeholder.
	 */
	private final String text;

	private EMsg(final EMsgType msgType, final int msgNumber, final String text) {
		this.msgType = msgType;
		this.msgNumber = msgNumber;
		this.text = text;
	}

	public EMsgType getMsgType() {
		return msgType;
	}

	public int getMsgNumber() {
		return msgNumber;
	}

	public String getText() {
		return text;
	}
}
