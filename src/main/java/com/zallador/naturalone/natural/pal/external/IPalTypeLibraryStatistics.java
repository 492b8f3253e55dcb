/*
 * A read-only result of IPalTransactions.getLibraryStatistics. It gives counts and sizes for
 * sources, generated programs, resources and error messages, plus one has-flag per object kind, so
 * a caller can tell which kinds a library holds without listing its objects.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * The counts and sizes of a library, and the object types it holds (natTypes, with the count of each in numberObjects).
 */
public interface IPalTypeLibraryStatistics {

	int[] getNatTypes();

	int[] getNumberObjects();

	int getNumberSources();

	int getNumberGPs();

	int getNumberResources();

	int getNumberErrorMessages();

	long getSizeSources();

	long getSizeGPs();

	long getSizeResources();

	long getSizeErrorMessages();

	boolean hasProgram();

	boolean hasSubProgram();

	boolean hasSubRoutine();

	boolean hasCopyCode();

	boolean hasMap();

	boolean hasGda();

	boolean hasLda();

	boolean hasPda();

	boolean hasHelpRoutine();

	boolean hasText();

	boolean hasDdm();

	boolean hasFunction();

	boolean hasClass();

	boolean hasDialog();

	boolean hasAdapter();

	boolean hasErrorMessage();

	boolean hasResource();

	boolean hasNaturalCommandProcessor();

	boolean hasAdaptView();
}
