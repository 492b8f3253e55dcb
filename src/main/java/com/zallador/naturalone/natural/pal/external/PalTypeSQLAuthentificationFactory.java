/*
 * Creates the PalTypeSQLAuthentification that IPalSQLIdentification.handleLogin receives; each
 * call yields a new instance.
 */
package com.zallador.naturalone.natural.pal.external;

import com.zallador.naturalone.natural.pal.PalTypeSQLAuthentification;
import com.zallador.naturalone.natural.paltransactions.external.IPalTypeSQLAuthentification;

/**
 * Creates {@link IPalTypeSQLAuthentification} records.
 */
public final class PalTypeSQLAuthentificationFactory {

	private PalTypeSQLAuthentificationFactory() {
	}

	public static IPalTypeSQLAuthentification newInstance() {
		return new PalTypeSQLAuthentification();
	}
}
