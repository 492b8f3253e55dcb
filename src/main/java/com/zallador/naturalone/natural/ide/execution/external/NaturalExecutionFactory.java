package com.zallador.naturalone.natural.ide.execution.external;

import com.zallador.naturalone.natural.ide.execution.internal.NaturalExecution;

/**
 * The factory create an instance of <code>INaturalExecution</code> interface.
 *
 */
public class NaturalExecutionFactory {

	/**
	 * @return instance of INaturalExecution interface.
	 */
	public static INaturalExecution create() {
		// Returns a new instance on every call; nothing is cached or shared.
		return new NaturalExecution();
	}
}
