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
	 * A long name with a null name when the source defines none.
	 */
	public NaturalObjectParserResultLongName getLongName() {
		return longName == null ? new NaturalObjectParserResultLongName(null, 0, 0) : longName;
	}

	public void setLongName(NaturalObjectParserResultLongName longName) {
		this.longName = longName;
	}

	public NaturalObjectParserResultCallee[] getInlineSubroutines() {
		// An array that was set is returned as it is, not copied, so changing it through the
		// returned reference changes this result too.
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
	 * The callees as "name:typeChar" followed by ".line.column" for each call, separated by
	 * commas.
	 */
	public String calleesToString() {
		StringBuilder entries = new StringBuilder();
		for (NaturalObjectParserResultCallee callee : getCallees()) {
			if (entries.length() > 0) {
				entries.append(',');
			}
			entries.append(callee.getName()).append(':').append(callee.getType().getChar());
			for (NaturalObjectParserResultPosition position : callee.getPositions()) {
				entries.append('.').append(position.getLine()).append('.').append(position.getColumn());
			}
		}
		return entries.toString();
	}

	/**
	 * True once callees were set, even an empty list.
	 */
	public boolean isCalleeListInitialized() {
		return callees != null;
	}
}
