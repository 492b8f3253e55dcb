/*
 * Three ways to create a PalTypeDbgVarDesc, each returned through its interface.
 */
package com.zallador.naturalone.natural.pal.external;

import com.zallador.naturalone.natural.pal.PalTypeDbgVarDesc;

/**
 * Creates {@link IPalTypeDbgVarDesc} records.
 */
public final class PalTypeDbgVarDescFactory {

	private PalTypeDbgVarDescFactory() {
	}

	public static IPalTypeDbgVarDesc newInstance() {
		return new PalTypeDbgVarDesc();
	}

	public static IPalTypeDbgVarDesc newInstance(IPalTypeDbgSyt syt, IPalIndices indices) {
		// The two-argument form is the three-argument form with range 0.
		return new PalTypeDbgVarDesc(syt, indices, 0);
	}

	public static IPalTypeDbgVarDesc newInstance(IPalTypeDbgSyt syt, IPalIndices indices, int range) {
		return new PalTypeDbgVarDesc(syt, indices, range);
	}
}
