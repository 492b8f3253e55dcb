/*
 * Read-only counts of libraries, objects, found objects and occurrences.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * The progress of a search.
 */
public interface IPalTypeSearchStatus {

	int getNumberOfLibraries();

	int getNumberOfObjects();

	int getNumberOfFoundObjects();

	int getNumberOfOccurences();
}
