/*
 * Wraps one final int request id in a serializable object, so it can be written to an object
 * stream and read back with getRequest.
 */
package com.zallador.natural.devenv.services.runtimeproxy;

import java.io.Serializable;

/**
 * A request sent to the runtime proxy on its request channel; its data objects follow it on the
 * same stream.
 */
public class NatDebugRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int request;

	/**
	 * @param request the request id
	 */
	public NatDebugRequest(int request) {
		this.request = request;
	}

	/**
	 * @return the request id
	 */
	public int getRequest() {
		return request;
	}

	@Override
	public String toString() {
		// E.g. request 7 prints NatDebugRequest(7).
		return "NatDebugRequest(" + request + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
