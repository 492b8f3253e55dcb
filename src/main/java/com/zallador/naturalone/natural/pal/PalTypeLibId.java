/*
 * Names a library by its name, database id and file number, which the setters may change later;
 * password and cipher are set only through the five-argument constructor.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeLibId}: its fields are what the server sends and receives.
 */
public class PalTypeLibId implements IPalTypeLibId, Serializable {

	private static final long serialVersionUID = 1L;

	private String library;
	private int databaseId;
	private int fileNumber;
	private String password;
	private String cipher;

	public PalTypeLibId() {
	}

	/**
	 * The argument order puts database id and file number first and library third, unlike the
	 * field order, so check it when calling.
	 */
	public PalTypeLibId(int databaseId, int fileNumber, String library, String password, String cipher) {
		this.databaseId = databaseId;
		this.fileNumber = fileNumber;
		this.library = library;
		this.password = password;
		this.cipher = cipher;
	}

	@Override
	public int getDatabaseId() {
		return databaseId;
	}

	@Override
	public int getFileNumber() {
		return fileNumber;
	}

	@Override
	public String getLibrary() {
		return library;
	}

	@Override
	public void setDatabaseId(int databaseId) {
		this.databaseId = databaseId;
	}

	@Override
	public void setFileNumber(int fileNumber) {
		this.fileNumber = fileNumber;
	}

	@Override
	public void setLibrary(String library) {
		this.library = library;
	}
}
