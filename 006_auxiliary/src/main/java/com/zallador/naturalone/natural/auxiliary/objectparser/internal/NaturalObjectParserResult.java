package com.zallador.naturalone.natural.auxiliary.objectparser.internal;

/**
 * What the object parser finds in a source: its size, line count, long name, inline subroutines
 * and callees.
 */
public class NaturalObjectParserResult {

	private int sourceSize = 0;
	private int lineCount = 0;
	private NaturalObjectParserResultLongName longName = null;
	private NaturalObjectParserResultCallee[] inlineSubroutines = null;
	private NaturalObjectParserResultCallee[] callees = null;

	public int getSourceSize() {
		return sourceSize;
	}

	public void setSourceSize(int sourceSize) {
		this.sourceSize = sourceSize;
	}

	public int getLineCount() {
		return lineCount;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

	/**
	 * Null when the source defines no long name.
	 */
	public NaturalObjectParserResultLongName getLongName() {
		return longName;
	}

	public void setLongName(NaturalObjectParserResultLongName longName) {
		this.longName = longName;
	}

	public NaturalObjectParserResultCallee[] getInlineSubroutines() {
		return inlineSubroutines == null ? new NaturalObjectParserResultCallee[0] : inlineSubroutines;
	}

	public void setInlineSubroutines(NaturalObjectParserResultCallee[] inlineSubroutines) {
		this.inlineSubroutines = inlineSubroutines;
	}

	public NaturalObjectParserResultCallee[] getCallees() {
		return callees == null ? new NaturalObjectParserResultCallee[0] : callees;
	}

	public void setCallees(NaturalObjectParserResultCallee[] callees) {
		this.callees = callees;
	}

	/**
	 * True once callees were set, even an empty list.
	 */
	public boolean isCalleeListInitialized() {
		return callees != null;
	}
}
