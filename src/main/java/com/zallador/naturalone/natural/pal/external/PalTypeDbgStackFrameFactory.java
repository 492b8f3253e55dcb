/*
 * Each call returns a new PalTypeDbgStackFrame typed as IPalTypeDbgStackFrame, the type that
 * IPalTransactions.setNextStatement takes.
 */
package com.zallador.naturalone.natural.pal.external;

import com.zallador.naturalone.natural.pal.PalTypeDbgStackFrame;

/**
 * Creates {@link IPalTypeDbgStackFrame} records.
 */
public final class PalTypeDbgStackFrameFactory {

	private PalTypeDbgStackFrameFactory() {
	}

	public static IPalTypeDbgStackFrame newInstance() {
		return new PalTypeDbgStackFrame();
	}
}
