/*
 * Each call returns a new PalTypeDbgSyt behind the IPalTypeDbgSyt interface.
 */
package com.zallador.naturalone.natural.pal.external;

import com.zallador.naturalone.natural.pal.PalTypeDbgSyt;

/**
 * Creates {@link IPalTypeDbgSyt} records.
 */
public final class PalTypeDbgSytFactory {

	private PalTypeDbgSytFactory() {
	}

	public static IPalTypeDbgSyt newInstance() {
		return new PalTypeDbgSyt();
	}
}
