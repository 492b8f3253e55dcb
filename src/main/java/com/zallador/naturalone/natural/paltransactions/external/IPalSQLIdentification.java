package com.zallador.naturalone.natural.paltransactions.external;

/**
 * Asks the user for an SQL logon when the server needs one.
 */
public interface IPalSQLIdentification {

	/** @return the authentification with user id and password filled, or null when the user cancelled */
	IPalTypeSQLAuthentification handleLogin(IPalTypeSQLAuthentification authentification);
}
