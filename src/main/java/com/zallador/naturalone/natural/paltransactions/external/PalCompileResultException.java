/*
 * Extends the server error with the position of a compile error: row and column. It also records
 * the object type and name, plus the library, database id and file number that hold the source, so
 * a caller can locate the faulty line.
 */
package com.zallador.naturalone.natural.paltransactions.external;

/**
 * A check, catalog or stow that found an error in a source: where it is (row and column, in the
 * object of the library and system file given).
 */
public class PalCompileResultException extends PalResultException {

	private static final long serialVersionUID = 1L;

	private final int row;
	private final int column;
	private final int type;
	private final String object;
	private final String library;
	private final int databaseId;
	private final int fileNumber;

	/**
	 * The first three arguments go to PalResultException in the same order. The remaining seven
	 * are stored unchanged, with no range check, so a row or column of 0 or less passes through as
	 * given.
	 */
	public PalCompileResultException(int errorNumber, int errorKind, String shortText, int row, int column, int type,
			String object, String library, int databaseId, int fileNumber) {
		super(errorNumber, errorKind, shortText);
		this.row = row;
		this.column = column;
		this.type = type;
		this.object = object;
		this.library = library;
		this.databaseId = databaseId;
		this.fileNumber = fileNumber;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public int getType() {
		return type;
	}

	public String getObject() {
		return object;
	}

	public String getLibrary() {
		return library;
	}

	public int getDatabaseId() {
		return databaseId;
	}

	public int getFileNumber() {
		return fileNumber;
	}
}
