/*
 * An immutable holder of the nine offsets of one message's parts, set once by the constructor and
 * only read through the ISourcePosition getters.
 */
package com.zallador.naturalone.natural.tools.erroreditor.model;

/**
 * The positions of the parts of one message in the error message file.
 */
public class SourcePosition implements ISourcePosition {

	private final int number;
	private final int shortText;
	private final int shortTextEnd;
	private final int longText;
	private final int longTextEnd;
	private final int expl;
	private final int explEnd;
	private final int actn;
	private final int actnEnd;

	/**
	 * The arguments come in the same order as the getters: the number, then the start and end of
	 * the short text, long text, explanation and action. By the interface's rule, a missing part
	 * is 0.
	 */
	public SourcePosition(int number, int shortText, int shortTextEnd, int longText, int longTextEnd, int expl,
			int explEnd, int actn, int actnEnd) {
		this.number = number;
		this.shortText = shortText;
		this.shortTextEnd = shortTextEnd;
		this.longText = longText;
		this.longTextEnd = longTextEnd;
		this.expl = expl;
		this.explEnd = explEnd;
		this.actn = actn;
		this.actnEnd = actnEnd;
	}

	public int getNumber() {
		return number;
	}

	public int getShortText() {
		return shortText;
	}

	public int getShortTextEnd() {
		return shortTextEnd;
	}

	public int getLongText() {
		return longText;
	}

	public int getLongTextEnd() {
		return longTextEnd;
	}

	public int getExpl() {
		return expl;
	}

	public int getExplEnd() {
		return explEnd;
	}

	public int getActn() {
		return actn;
	}

	public int getActnEnd() {
		return actnEnd;
	}
}
