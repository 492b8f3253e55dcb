/*
 * Holds one variable value as a string with its length; the one-argument constructor derives the
 * length, and markAsUnicode only sets a flag.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarValue;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeDbgVarValue}: its fields are what the server sends and receives.
 */
public class PalTypeDbgVarValue implements IPalTypeDbgVarValue, Serializable {

	private static final long serialVersionUID = 1L;

	private String value;
	private int currentLength;
	private boolean unicode;

	public PalTypeDbgVarValue() {
	}

	public PalTypeDbgVarValue(String value) {
		this.value = value;
		// A null value gives length 0 and "AB" gives 2; the no-argument constructor leaves null
		// and 0.
		this.currentLength = value == null ? 0 : value.length();
	}

	@Override
	public int getCurrentLength() {
		return currentLength;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void markAsUnicode() {
		unicode = true;
	}

	@Override
	public String toString() {
		return value;
	}
}
