/*
 * Wraps a server-reported PalResultException as a checked exception and adds a flag fixed at
 * construction.
 */
package com.zallador.natural.devenv.services.runtimeproxy;

import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

/**
 * A runtime error of the debugged program, with whether the program terminated with it.
 */
public class NdvCommunicationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final boolean terminated;

	/**
	 * @param cause the runtime error reported by the server
	 * @param terminated whether the program terminated
	 */
	public NdvCommunicationException(PalResultException cause, boolean terminated) {
		// The cause's message becomes this exception's message and the cause is kept; a null cause
		// throws NullPointerException here.
		super(cause.getMessage(), cause);
		this.terminated = terminated;
	}

	/**
	 * @return whether the program terminated
	 */
	public boolean isTerminated() {
		return terminated;
	}
}
