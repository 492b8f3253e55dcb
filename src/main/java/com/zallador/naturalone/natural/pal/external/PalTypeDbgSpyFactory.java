/*
 * Gives callers the IPalTypeDbgSpy interface for a new PalTypeDbgSpy, which the spy calls of
 * IPalTransactions take.
 */
package com.zallador.naturalone.natural.pal.external;

import com.zallador.naturalone.natural.pal.PalTypeDbgSpy;

/**
 * Creates {@link IPalTypeDbgSpy} records.
 */
public final class PalTypeDbgSpyFactory {

	private PalTypeDbgSpyFactory() {
	}

	public static IPalTypeDbgSpy newInstance() {
		return new PalTypeDbgSpy();
	}
}
