/*
 * Three read-only numbers: the client id, the client version and the Web I/O version.
 */
package com.zallador.naturalone.natural.paltransactions.external;

/**
 * Identifies the client to the server: its id and versions.
 */
public interface IPalClientIdentification {

	int getNdvClientId();

	int getNdvClientVersion();

	int getWebIOVersion();
}
