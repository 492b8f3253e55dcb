/*
 * Wraps a value string in a new PalTypeDbgVarValue, the form that modifyValue and the spy calls
 * take.
 */
package com.zallador.naturalone.natural.pal.external;

import com.zallador.naturalone.natural.pal.PalTypeDbgVarValue;

/**
 * Creates {@link IPalTypeDbgVarValue} records.
 */
public final class PalTypeDbgVarValueFactory {

	private PalTypeDbgVarValueFactory() {
	}

	public static IPalTypeDbgVarValue newInstance(String value) {
		return new PalTypeDbgVarValue(value);
	}
}
