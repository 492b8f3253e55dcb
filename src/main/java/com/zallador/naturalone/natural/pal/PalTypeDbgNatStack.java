/*
 * Holds one stack entry as text, plus a numeric entry type that the three is-methods classify.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalTypeDbgNatStack;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeDbgNatStack}: its fields are what the server sends and receives.
 */
public class PalTypeDbgNatStack implements IPalTypeDbgNatStack, Serializable {

	private static final long serialVersionUID = 1L;

	private String stackEntry;
	/**
	 * The values 1, 2 and 3 select isData, isDataFormatted and isCommand. Any other value,
	 * including the default 0, makes all three false.
	 */
	private int entryType;

	public PalTypeDbgNatStack() {
	}

	@Override
	public String getStackEntry() {
		return stackEntry;
	}

	@Override
	public boolean isData() {
		return entryType == 1;
	}

	@Override
	public boolean isDataFormatted() {
		return entryType == 2;
	}

	@Override
	public boolean isCommand() {
		return entryType == 3;
	}
}
