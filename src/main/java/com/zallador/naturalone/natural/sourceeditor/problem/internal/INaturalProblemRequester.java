package com.zallador.naturalone.natural.sourceeditor.problem.internal;

import java.util.ArrayList;

import org.eclipse.jface.text.Position;

/**
 * The requestor needs to implement <tt>INaturalProblemRequester</tt> to return
 * the the problems to the editor.
 * 
 */
public interface INaturalProblemRequester {
	/**
	 * Initiates the error reporting process. This is called before any problem
	 * is reported via {@link #acceptProblem(INaturalProblem)}.
	 */
	void beginReporting();

	/**
	 * Reports a problem to this collector.
	 * 
	 * @param problem
	 *            the problem to report
	 */
	void acceptProblem(INaturalProblem problem);

	/**
	 * Concludes the error reporting. This is called after all problems have
	 * been reported via {@link #acceptProblem(INaturalProblem)}.
	 */
	void endReporting();

	/**
	 * Returns <code>true</code> if the receiver is interested in getting
	 * reports.
	 * 
	 * @return <code>true</code> if the receiver is interested in getting
	 *         reports
	 */
	boolean isActive();

	/**
	 * Report read-only marked positions.
	 * 
	 * @param readOnlyPositionList
	 *            the list of positions to report
	 */
	void reportReadOnlyPositions(ArrayList<Position> readOnlyPositionList);
}
