/*
 * Locates a container by stack level, type, object, library, database id and file number, with a
 * hex switch. The five is* tests sort it by kind, and getContainerType is the only property
 * without a setter here.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * A variable container (local data, GDA, AIV, context or system variables) of a stack level.
 */
public interface IPalTypeDbgVarContainer {

	int getContainerType();

	int getStackLevel();

	void setStackLevel(int stackLevel);

	int getNatType();

	void setNatType(int natType);

	String getObject();

	void setObject(String object);

	String getLibrary();

	void setLibrary(String library);

	int getDatabaseId();

	void setDatabaseId(int databaseId);

	int getFileNumber();

	void setFileNumber(int fileNumber);

	boolean isHex();

	void setHex(boolean hex);

	boolean isLocal();

	boolean isGlobal();

	boolean isAiv();

	boolean isContext();

	boolean isSystem();
}
