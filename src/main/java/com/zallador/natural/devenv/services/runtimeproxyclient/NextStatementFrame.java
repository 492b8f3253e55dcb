/*
 * Copies every value of a stack frame into final fields at construction, replacing only the line,
 * so the copy is immutable and serializable. equals1 compares frames by level and line alone.
 */
package com.zallador.natural.devenv.services.runtimeproxyclient;

import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStackFrame;

import java.io.Serializable;

/**
 * A frame of the server with another line, for set next statement: the debug model sends it to the
 * runtime proxy, so it lives in a bundle on the proxy's class path.
 */
public final class NextStatementFrame implements IPalTypeDbgStackFrame, Serializable {

	private static final long serialVersionUID = 1L;
	private final int level;
	private final String library;
	private final String object;
	private final int natType;
	private final int line;
	private final int databaseId;
	private final int fileNbr;
	private final String gdaLibrary;
	private final String gdaObject;
	private final int databaseIdGda;
	private final int fileNbrGda;

	public NextStatementFrame(IPalTypeDbgStackFrame frame, int line) {
		// The source frame is read once here, so later changes to it do not reach this copy. A
		// null frame throws NullPointerException.
		level = frame.getLevel();
		library = frame.getLibrary();
		object = frame.getObject();
		natType = frame.getNatType();
		this.line = line;
		databaseId = frame.getDatabaseId();
		fileNbr = frame.getFileNbr();
		gdaLibrary = frame.getGdaLibrary();
		gdaObject = frame.getGdaObject();
		databaseIdGda = frame.getDatabaseIdGda();
		fileNbrGda = frame.getFileNbrGda();
	}

	public int getDatabaseId() {
		return databaseId;
	}

	public int getDatabaseIdGda() {
		return databaseIdGda;
	}

	public int getFileNbr() {
		return fileNbr;
	}

	public int getFileNbrGda() {
		return fileNbrGda;
	}

	public String getGdaLibrary() {
		return gdaLibrary;
	}

	public String getGdaObject() {
		return gdaObject;
	}

	public int getLevel() {
		return level;
	}

	public String getLibrary() {
		return library;
	}

	public int getLine() {
		return line;
	}

	public int getNatType() {
		return natType;
	}

	public String getObject() {
		return object;
	}

	public boolean equals1(IPalTypeDbgStackFrame frame) {
		// Library and object are ignored, so frames of two objects at the same level and line
		// match, and null gives false. This is not equals, so collections and hashing do not use
		// it.
		return frame != null && frame.getLevel() == level && frame.getLine() == line;
	}
}
