/*
 * Pairs a getter and a setter for each property of a spy: its place by library, object, database
 * id, file number and line, its counts, flags, operator, status and an active switch.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * A spy (breakpoint or watchpoint) of a debug session.
 */
public interface IPalTypeDbgSpy {

	int getBefEx();

	int getConvId();

	int getCount();

	int getDatabaseId();

	int getFileNbr();

	int getFlags();

	int getId();

	String getLibrary();

	int getLine();

	int getNewLine();

	int getNumEx();

	String getObject();

	int getOperator();

	int getStatus();

	boolean isActive();

	/**
	 * Takes no argument and has no matching getter here.
	 */
	void markAsCopyCode();

	void setBefEx(int befEx);

	void setCount(int count);

	void setDatabaseId(int databaseId);

	void setFileNbr(int fileNbr);

	void setFlags(int flags);

	void setId(int id);

	void setLibrary(String library);

	void setLine(int line);

	void setNumEx(int numEx);

	void setObject(String object);

	void setOperator(int operator);

	void setNewLine(int newLine);

	void setConvId(int convId);

	void setStatus(int status);

	void setActive(boolean active);
}
