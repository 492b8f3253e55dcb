/*
 * Holds just a library name; with no setter or filling constructor here, a fresh instance returns
 * null from getLibrary.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalTypeLibrary;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeLibrary}: its fields are what the server sends and receives.
 */
public class PalTypeLibrary implements IPalTypeLibrary, Serializable {

	private static final long serialVersionUID = 1L;

	private String library;

	public PalTypeLibrary() {
	}

	@Override
	public String getLibrary() {
		return library;
	}
}
