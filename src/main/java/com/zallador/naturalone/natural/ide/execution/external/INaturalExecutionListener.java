package com.zallador.naturalone.natural.ide.execution.external;

/**
 * {@link INaturalExecutionListener} is called upon completing an
 * execution.
 **/
public interface INaturalExecutionListener {
 
	/**
	 * @param exception
	 *            If this parameter is null, the execution is successful,
	 *            otherwise the exception of the failed execution is
	 *            returned
	 */
	void terminated(NaturalExecuteException exception);

	/**
	 * 
	 * @return true to display the error messages to client 
	 */
	
	boolean displayError();
}
