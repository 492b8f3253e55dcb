/*
 * A value returned by IPalTransactions.getValue and handed to modifyValue and to the spy calls.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * The value of a variable of a debugged program.
 */
public interface IPalTypeDbgVarValue {

	int getCurrentLength();

	String getValue();

	void markAsUnicode();

	String toString();
}
