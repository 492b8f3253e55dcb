/*
 * Holds one stack frame: level, library, object, type and line, its database id and file number,
 * and the same location data for its GDA. All fields are read-only here and keep their defaults
 * after the no-argument constructor.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStackFrame;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeDbgStackFrame}: its fields are what the server sends and receives.
 */
public class PalTypeDbgStackFrame implements IPalTypeDbgStackFrame, Serializable {

	private static final long serialVersionUID = 1L;

	private int level;
	private String library;
	private String object;
	private int natType;
	private int line;
	private int databaseId;
	private int fileNbr;
	private String gdaLibrary;
	private String gdaObject;
	private int databaseIdGda;
	private int fileNbrGda;

	public PalTypeDbgStackFrame() {
	}

	@Override
	public int getDatabaseId() {
		return databaseId;
	}

	@Override
	public int getDatabaseIdGda() {
		return databaseIdGda;
	}

	@Override
	public int getFileNbr() {
		return fileNbr;
	}

	@Override
	public int getFileNbrGda() {
		return fileNbrGda;
	}

	@Override
	public String getGdaLibrary() {
		return gdaLibrary;
	}

	@Override
	public String getGdaObject() {
		return gdaObject;
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public String getLibrary() {
		return library;
	}

	@Override
	public int getLine() {
		return line;
	}

	@Override
	public int getNatType() {
		return natType;
	}

	@Override
	public String getObject() {
		return object;
	}

	@Override
	public boolean equals1(IPalTypeDbgStackFrame frame) {
		// Compares level, line, library and object only. natType, the database ids, the file
		// numbers and the GDA fields are ignored, so two frames that differ only there count as
		// equal. Objects.equals lets null library or object names match each other, and a null
		// frame gives false. This is a separate method, not an override of equals, so hash-based
		// collections do not use it.
		return frame != null && level == frame.getLevel() && line == frame.getLine() && java.util.Objects.equals(library, frame.getLibrary())
				&& java.util.Objects.equals(object, frame.getObject());
	}
}
