/*
 * Sums up a search with four counts: libraries, objects, objects found and occurrences. Nothing
 * here sets them, so a fresh instance reports 0 for each.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalTypeSearchStatus;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeSearchStatus}: its fields are what the server sends and receives.
 */
public class PalTypeSearchStatus implements IPalTypeSearchStatus, Serializable {

	private static final long serialVersionUID = 1L;

	private int numberOfLibraries;
	private int numberOfObjects;
	private int numberOfFoundObjects;
	/**
	 * The getter keeps the spelling Occurences because it overrides the interface method of that
	 * name.
	 */
	private int numberOfOccurences;

	public PalTypeSearchStatus() {
	}

	@Override
	public int getNumberOfLibraries() {
		return numberOfLibraries;
	}

	@Override
	public int getNumberOfObjects() {
		return numberOfObjects;
	}

	@Override
	public int getNumberOfFoundObjects() {
		return numberOfFoundObjects;
	}

	@Override
	public int getNumberOfOccurences() {
		return numberOfOccurences;
	}
}
