/*
 * Creates PalTypeLibId records, either through the no-argument constructor or with the database
 * id, file number, library, password and cipher passed through unchanged.
 */
package com.zallador.naturalone.natural.pal.external;

import com.zallador.naturalone.natural.pal.PalTypeLibId;

/**
 * Creates {@link IPalTypeLibId} records.
 */
public final class PalTypeLibIdFactory {

	private PalTypeLibIdFactory() {
	}

	public static IPalTypeLibId newInstance() {
		return new PalTypeLibId();
	}

	public static IPalTypeLibId newInstance(int databaseId, int fileNumber, String library, String password,
			String cipher) {
		return new PalTypeLibId(databaseId, fileNumber, library, password, cipher);
	}
}
