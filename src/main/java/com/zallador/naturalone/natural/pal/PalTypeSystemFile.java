/*
 * Describes a system file by kind, database id and file number, with an alias, location, password,
 * cipher and a flag. Equality and hashing use only the three numbers, so objects that differ in
 * the other fields still match as keys.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeSystemFile}: its fields are what the server sends and receives.
 */
public class PalTypeSystemFile implements IPalTypeSystemFile, Serializable {

	private static final long serialVersionUID = 1L;

	private int databaseId;
	private int fileNumber;
	private int kind;
	private String alias;
	private String location;
	/** Empty for a system file without password or cipher code. */
	private String password = "";
	private String cipher = "";
	private boolean rosy;

	public PalTypeSystemFile() {
	}

	/**
	 * Alias and location stay null, and password and cipher keep their empty defaults.
	 */
	public PalTypeSystemFile(int databaseId, int fileNumber, int kind) {
		this.databaseId = databaseId;
		this.fileNumber = fileNumber;
		this.kind = kind;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public String getCipher() {
		return cipher;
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
	public int getKind() {
		return kind;
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public boolean isRosy() {
		return rosy;
	}

	@Override
	public void setCipher(String cipher) {
		this.cipher = cipher;
	}

	@Override
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Changing the database id or file number changes equals and hashCode, so do not call these on
	 * an instance held in a hash set or used as a map key.
	 */
	@Override
	public void setDatabaseId(int databaseId) {
		this.databaseId = databaseId;
	}

	@Override
	public void setFileNumber(int fileNumber) {
		this.fileNumber = fileNumber;
	}

	@Override
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * A system file is its kind, database id and file number.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof IPalTypeSystemFile && ((IPalTypeSystemFile) other).getKind() == kind
				&& ((IPalTypeSystemFile) other).getDatabaseId() == databaseId
				&& ((IPalTypeSystemFile) other).getFileNumber() == fileNumber;
	}

	@Override
	public int hashCode() {
		// Mixes kind, database id and file number with factor 31: kind 1, database id 10 and file
		// number 20 give (31 + 10) * 31 + 20 = 1291.
		return (kind * 31 + databaseId) * 31 + fileNumber;
	}

	/**
	 * The system file as the server view and the temporary project names show it: "(dbid,fnr)".
	 */
	@Override
	public String toString() {
		return "(" + databaseId + "," + fileNumber + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
