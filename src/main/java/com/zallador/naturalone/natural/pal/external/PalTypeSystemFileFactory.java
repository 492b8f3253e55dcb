/*
 * Creates system file records, either through the no-argument constructor or from a database id,
 * file number and kind; IPalTypeSystemFile has no setter for kind.
 */
package com.zallador.naturalone.natural.pal.external;

import com.zallador.naturalone.natural.pal.PalTypeSystemFile;

/**
 * Creates {@link IPalTypeSystemFile} records.
 */
public final class PalTypeSystemFileFactory {

	private PalTypeSystemFileFactory() {
	}

	public static IPalTypeSystemFile newInstance() {
		return new PalTypeSystemFile();
	}

	public static IPalTypeSystemFile newInstance(int databaseId, int fileNumber, int kind) {
		return new PalTypeSystemFile(databaseId, fileNumber, kind);
	}
}
