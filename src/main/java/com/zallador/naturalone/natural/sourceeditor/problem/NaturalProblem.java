package com.zallador.naturalone.natural.sourceeditor.problem;

import com.zallador.naturalone.natural.sourceeditor.problem.internal.INaturalProblem;

/**
 * This is the default <tt>IProblem</tt> implementation it only stores all
 * essential <tt>IProblem</tt> data.
 */
public class NaturalProblem implements INaturalProblem {
	/**
	 * Problem kind none
	 */
	public static final int NATURAL_PROBLEM_KIND_NONE = 0;
	/**
	 * Problem kind information
	 */
	public static final int NATURAL_PROBLEM_KIND_INFO = 1;
	/**
	 * Problem kind warning
	 */
	public static final int NATURAL_PROBLEM_KIND_WRN = 2;
	/**
	 * Problem kind error
	 */
	public static final int NATURAL_PROBLEM_KIND_ERR = 3;
	/**
	 * Problem kind Task
	 */
	public static final int NATURAL_PROBLEM_KIND_TASK = 4;

	private int problemKind;
	private int line;
	private int offset;
	private int length;
	private String text;
	private int sortId;

	/**
	 * Constructor
	 * 
	 * @param problemKind
	 *            problem kind
	 * @param line
	 *            line
	 * @param offset
	 *            offset
	 * @param length
	 *            length
	 * @param text
	 *            text
	 * @param id
	 *            id
	 */
	public NaturalProblem(int problemKind, int line, int offset, int length, String text, int id) {
		this.problemKind = problemKind;
		this.length = length;
		this.line = line;
		this.offset = offset;
		this.text = text;
		sortId = id;
	}

	@Override
	public String[] getArguments() {
		// Returns null rather than an empty array, so callers must handle null.
		return null;
	}

	@Override
	public int getID() {
		return sortId;
	}

	@Override
	public String getMessage() {
		return text;
	}

	@Override
	public int getSourceEnd() {
		// The end is exclusive: offset 10 with length 5 gives 15.
		return offset + length;
	}

	@Override
	public int getSourceLineNumber() {
		return line;
	}

	@Override
	public int getSourceStart() {
		return offset;
	}

	@Override
	public boolean isError() {
		// Kinds are compared exactly, so NONE or any unknown kind is reported as neither error,
		// warning, info nor task.
		return problemKind == NATURAL_PROBLEM_KIND_ERR;
	}

	@Override
	public boolean isWarning() {
		return problemKind == NATURAL_PROBLEM_KIND_WRN;
	}

	@Override
	public boolean isInfo() {
		return problemKind == NATURAL_PROBLEM_KIND_INFO;
	}

	@Override
	public boolean isTask() {
		return problemKind == NATURAL_PROBLEM_KIND_TASK;
	}

	/**
	 * The source position is fixed by the constructor; these setters leave it unchanged.
	 */
	@Override
	public void setSourceEnd(int end) {
	}

	@Override
	public void setSourceLineNumber(int line) {
	}

	@Override
	public void setSourceStart(int start) {
	}

	@Override
	public String getMarkerType() {
		return "com.zallador.naturalone.natural.problem";
	}

}
