/*
 * Gives the object that a lookup found, together with the library and the database id and file
 * number of the system file that hold it.
 */
package com.zallador.naturalone.natural.paltransactions.external;

import com.zallador.naturalone.natural.pal.external.IPalTypeObject;

/**
 * Where the server found an object: its library and system file.
 */
public interface ISourceLookupResult {

	IPalTypeObject getObject();

	String getLibrary();

	int getDatabaseId();

	int getFileNumber();
}
