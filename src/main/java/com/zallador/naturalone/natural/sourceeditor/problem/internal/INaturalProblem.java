/*
 * Exposes a problem's identifier, message arguments, marker type and position, given as start and
 * end offsets plus a line number. The setters let the position be moved after the problem is
 * created.
 */
package com.zallador.naturalone.natural.sourceeditor.problem.internal;

/**
 * A problem found in a Natural source: its kind, message, range and line.
 */
public interface INaturalProblem {

	String[] getArguments();

	int getID();

	String getMessage();

	int getSourceEnd();

	int getSourceLineNumber();

	int getSourceStart();

	boolean isError();

	boolean isWarning();

	boolean isInfo();

	boolean isTask();

	void setSourceEnd(int end);

	void setSourceLineNumber(int line);

	void setSourceStart(int start);

	String getMarkerType();
}
