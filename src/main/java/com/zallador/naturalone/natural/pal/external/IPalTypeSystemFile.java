/*
 * Returned by getSystemFiles and passed to nearly every library and object request of
 * IPalTransactions. Alias, kind and isRosy are read-only; location, password, cipher, database id
 * and file number can be changed.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * A system file of the server (FNAT, FUSER, an inactive file ...): database id, file number and kind.
 */
public interface IPalTypeSystemFile {

	String getAlias();

	String getCipher();

	int getDatabaseId();

	int getFileNumber();

	int getKind();

	String getLocation();

	String getPassword();

	boolean isRosy();

	void setCipher(String cipher);

	void setPassword(String password);

	void setDatabaseId(int databaseId);

	void setFileNumber(int fileNumber);

	void setLocation(String location);
}
