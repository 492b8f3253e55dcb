/*
 * Maps the stored number of an application server type to a constant by its ordinal.
 */
package com.zallador.naturalone.natural.common.execution.internal;

/**
 * The kinds of application server that run the I/O of Natural applications. The numbers are
 * those of the preference "runtime.application.server.type".
 */
public enum ENaturalIOServerType
{
	/** NJX. */
	NJX_J2EE,
	/** Web I/O Interface client. */
	NWO_J2EE;

	/**
	 * @return the type of the number, NJX for an unknown number
	 */
	public static ENaturalIOServerType getType(int number)
	{
		// Only 1, the ordinal of NWO_J2EE, gives NWO_J2EE; 0, negative numbers and any other
		// number give NJX_J2EE. Reordering the constants therefore changes the mapping.
		return number == NWO_J2EE.ordinal() ? NWO_J2EE : NJX_J2EE;
	}
}
