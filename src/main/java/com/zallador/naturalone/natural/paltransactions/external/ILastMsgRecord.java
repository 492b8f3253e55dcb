/*
 * Read-only except for setOrder. It names the program, library, database id and file number, and
 * carries the message number, line, level, text and classes, with the date and time as strings.
 */
package com.zallador.naturalone.natural.paltransactions.external;

/**
 * A message the server recorded for the last request (the errors of a catalog of several objects, for example).
 */
public interface ILastMsgRecord {

	int getOrder();

	void setOrder(int order);

	String getProgram();

	String getLibrary();

	int getNumber();

	int getLine();

	String getMessage();

	int getLevel();

	int getDbid();

	int getFnr();

	String getDate();

	String getTime();

	String getMessageClass();

	String getErrorClass();

	String getErrorType();

	String getObjectType();

	int getLang();
}
