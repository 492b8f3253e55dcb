/*
 * Holds four read-only status flags: terminated, and whether AIV, context or GDA data was
 * modified. All four stay false after the no-argument constructor, since there are no setters.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStatus;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeDbgStatus}: its fields are what the server sends and receives.
 */
public class PalTypeDbgStatus implements IPalTypeDbgStatus, Serializable {

	private static final long serialVersionUID = 1L;

	private boolean terminated;
	private boolean aivModified;
	private boolean ctxModified;
	private boolean gdaModified;

	public PalTypeDbgStatus() {
	}

	@Override
	public boolean isAivModified() {
		return aivModified;
	}

	@Override
	public boolean isCtxModified() {
		return ctxModified;
	}

	@Override
	public boolean isGdaModified() {
		return gdaModified;
	}

	@Override
	public boolean isTerminated() {
		return terminated;
	}
}
