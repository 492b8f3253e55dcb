/*
 * A mutable library identity; IPalTransactions uses arrays of these for step libraries and search,
 * and IPalExecutionContext uses them for search order.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * A library together with the system file that holds it.
 */
public interface IPalTypeLibId {

	int getDatabaseId();

	int getFileNumber();

	String getLibrary();

	void setDatabaseId(int databaseId);

	void setFileNumber(int fileNumber);

	void setLibrary(String library);
}
