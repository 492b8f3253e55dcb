/*
 * A read-only view of a frame: its object, library, line and level, with a second database id,
 * file number, library and object for a GDA.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * A frame of the call stack of a debugged program.
 */
public interface IPalTypeDbgStackFrame {

	int getDatabaseId();

	int getDatabaseIdGda();

	int getFileNbr();

	int getFileNbrGda();

	String getGdaLibrary();

	String getGdaObject();

	int getLevel();

	String getLibrary();

	int getLine();

	int getNatType();

	String getObject();

	/**
	 * A named comparison with another frame, separate from Object.equals.
	 */
	boolean equals1(IPalTypeDbgStackFrame frame);
}
