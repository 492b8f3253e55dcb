/*
 * Bundles what a session reports when it stops after a run or a step. It can hold an error, a
 * screen stream, the debug status with the stack frames and Natural stack entries, a spy, and a
 * notify, all read through separate getters.
 */
package com.zallador.naturalone.natural.paltransactions.external;

import com.zallador.naturalone.natural.pal.external.IPalTypeDbgNatStack;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSpy;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStackFrame;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStatus;
import com.zallador.naturalone.natural.pal.external.IPalTypeNotify;
import com.zallador.naturalone.natural.pal.external.IPalTypeStream;

/**
 * The state of a session after a program ran or stepped: a screen, the debug state, or an error.
 */
public interface ISuspendResult {

	/**
	 * An error travels here as a value, so a caller can inspect it alongside the other parts
	 * instead of catching it.
	 */
	PalResultException getException();

	IPalTypeStream getScreen();

	IPalTypeDbgStatus getStatus();

	IPalTypeDbgStackFrame[] getStackFrames();

	IPalTypeDbgNatStack[] getNatStackEntries();

	IPalTypeDbgSpy getSpy();

	IPalTypeNotify getNotify();
}
