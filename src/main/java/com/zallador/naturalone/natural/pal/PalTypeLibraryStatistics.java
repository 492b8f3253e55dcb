/*
 * Reports counts and sizes of a library's contents and answers which object types it holds.
 * natTypes and numberObjects are read as parallel arrays, and every has* method passes one fixed
 * type code to the private has, which looks that code up in them.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalTypeLibraryStatistics;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeLibraryStatistics}: its fields are what the server sends and receives.
 */
public class PalTypeLibraryStatistics implements IPalTypeLibraryStatistics, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Type codes, matched by position with the counts in numberObjects.
	 */
	private int[] natTypes;
	private int[] numberObjects;
	private int numberSources;
	private int numberGPs;
	private int numberResources;
	private int numberErrorMessages;
	private long sizeSources;
	private long sizeGPs;
	private long sizeResources;
	private long sizeErrorMessages;

	public PalTypeLibraryStatistics() {
	}

	/**
	 * Finds the first position holding type and treats it as present unless a count exists there
	 * and is 0 or less: natTypes {16, 32} with numberObjects {3, 0} gives true for 16, false for
	 * 32 and false for 64. A null natTypes or an unlisted code gives false, a null or shorter
	 * numberObjects counts as present, and a duplicate code is decided by its first position only.
	 */
	private boolean has(int type) {
		for (int i = 0; natTypes != null && i < natTypes.length; i++) {
			if (natTypes[i] == type) {
				return numberObjects == null || i >= numberObjects.length || numberObjects[i] > 0;
			}
		}
		return false;
	}

	/**
	 * Returns the array itself, so changes a caller makes to it show in later has* answers.
	 */
	@Override
	public int[] getNatTypes() {
		return natTypes;
	}

	@Override
	public int[] getNumberObjects() {
		return numberObjects;
	}

	@Override
	public int getNumberSources() {
		return numberSources;
	}

	@Override
	public int getNumberGPs() {
		return numberGPs;
	}

	@Override
	public int getNumberResources() {
		return numberResources;
	}

	@Override
	public int getNumberErrorMessages() {
		return numberErrorMessages;
	}

	@Override
	public long getSizeSources() {
		return sizeSources;
	}

	@Override
	public long getSizeGPs() {
		return sizeGPs;
	}

	@Override
	public long getSizeResources() {
		return sizeResources;
	}

	@Override
	public long getSizeErrorMessages() {
		return sizeErrorMessages;
	}

	@Override
	public boolean hasProgram() {
		return has(16);
	}

	@Override
	public boolean hasSubProgram() {
		return has(32);
	}

	@Override
	public boolean hasSubRoutine() {
		return has(256);
	}

	@Override
	public boolean hasCopyCode() {
		return has(128);
	}

	@Override
	public boolean hasMap() {
		return has(64);
	}

	@Override
	public boolean hasGda() {
		return has(1);
	}

	@Override
	public boolean hasLda() {
		return has(2);
	}

	@Override
	public boolean hasPda() {
		return has(4);
	}

	@Override
	public boolean hasHelpRoutine() {
		return has(512);
	}

	@Override
	public boolean hasText() {
		return has(4096);
	}

	@Override
	public boolean hasDdm() {
		return has(8);
	}

	@Override
	public boolean hasFunction() {
		return has(524288);
	}

	@Override
	public boolean hasClass() {
		return has(1024);
	}

	@Override
	public boolean hasDialog() {
		return has(2048);
	}

	@Override
	public boolean hasAdapter() {
		return has(2097152);
	}

	@Override
	public boolean hasErrorMessage() {
		return has(32768);
	}

	@Override
	public boolean hasResource() {
		return has(65536);
	}

	@Override
	public boolean hasNaturalCommandProcessor() {
		return has(8192);
	}

	@Override
	public boolean hasAdaptView() {
		return has(16384);
	}
}
