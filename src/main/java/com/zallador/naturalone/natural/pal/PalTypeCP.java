/*
 * Carries a single code page name for one record.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalTypeCP;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeCP}: its fields are what the server sends and receives.
 */
public class PalTypeCP implements IPalTypeCP, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null after the no-argument constructor; the class has no setter.
	 */
	private String codePage;

	public PalTypeCP() {
	}

	@Override
	public String getCodePage() {
		return codePage;
	}
}
