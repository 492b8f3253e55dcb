package com.zallador.naturalone.natural.sourceeditor.problem.internal;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Extension interface for {@link INaturalProblemRequester}.
 */
public interface INaturalProblemRequesterExtension {
	/**
	 * Sets the progress monitor, this problem requestor can consult to check if
	 * problem collection should be canceled. Will be called before reporting
	 * starts.
	 * 
	 * @param monitor
	 *            the progress monitor on which reporting progress is reported
	 */
	void setProgressMonitor(IProgressMonitor monitor);

	/**
	 * Sets if the Problem Requester is active. Will be called before reporting
	 * starts.
	 * 
	 * @param isActive
	 *            indicates if the Problem Requester is active
	 */
	void setIsActive(boolean isActive);

	/**
	 * Will be called before one or more
	 * {@link INaturalProblemRequester#beginReporting()} calls.
	 */
	void beginReportingSequence();

	/**
	 * Will be called after all {@link INaturalProblemRequester#endReporting()}
	 * calls are made.
	 */
	void endReportingSequence();

	/**
	 * Sets whether the problem requestor is to handle temporary problems or
	 * not. Temporary problems are problems recreated by re-parsing and
	 * re-resolving invalidated elements without waiting for a save of the
	 * underlying resource.
	 * 
	 * @param state
	 *            <code>true</code> to indicate temporary problems should be
	 *            processed; <code>false</code> to indicate that temporary
	 *            problems should be discarded
	 */
	void setIsHandlingTemporaryProblems(boolean state);
}
