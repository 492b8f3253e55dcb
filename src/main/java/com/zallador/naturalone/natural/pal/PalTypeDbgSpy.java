/*
 * Holds one spy record: its place by library, object, database id, file number and line, the
 * numEx, befEx, count, operator and convId values, a status, flags and an active switch. Every
 * field has a plain getter and setter, apart from markAsCopyCode, which adds one bit to the flags
 * without touching the rest.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSpy;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeDbgSpy}: its fields are what the server sends and receives.
 */
public class PalTypeDbgSpy implements IPalTypeDbgSpy, Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * Starts at 1 rather than 0, so a fresh record already carries this bit before any setter
	 * runs.
	 */
	private int flags = 1;
	private int status;
	private String library;
	private String object;
	private int databaseId;
	private int fileNbr;
	private int line;
	private int newLine;
	private int numEx;
	private int befEx;
	private int count;
	private int operator;
	private int convId;
	private boolean active;

	public PalTypeDbgSpy() {
	}

	@Override
	public int getBefEx() {
		return befEx;
	}

	@Override
	public int getConvId() {
		return convId;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public int getDatabaseId() {
		return databaseId;
	}

	@Override
	public int getFileNbr() {
		return fileNbr;
	}

	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public int getId() {
		return id;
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
	public int getNewLine() {
		return newLine;
	}

	@Override
	public int getNumEx() {
		return numEx;
	}

	@Override
	public String getObject() {
		return object;
	}

	@Override
	public int getOperator() {
		return operator;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void markAsCopyCode() {
		// ORs in bit 0x100 and keeps the other bits. A later setFlags replaces the whole value and
		// drops this mark unless the new value includes it.
		flags |= 0x100;
	}

	@Override
	public void setBefEx(int befEx) {
		this.befEx = befEx;
	}

	@Override
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public void setDatabaseId(int databaseId) {
		this.databaseId = databaseId;
	}

	@Override
	public void setFileNbr(int fileNbr) {
		this.fileNbr = fileNbr;
	}

	@Override
	public void setFlags(int flags) {
		// Replaces all bits, including the initial 1 and any mark from markAsCopyCode.
		this.flags = flags;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public void setLibrary(String library) {
		this.library = library;
	}

	@Override
	public void setLine(int line) {
		this.line = line;
	}

	@Override
	public void setNumEx(int numEx) {
		this.numEx = numEx;
	}

	@Override
	public void setObject(String object) {
		this.object = object;
	}

	@Override
	public void setOperator(int operator) {
		this.operator = operator;
	}

	@Override
	public void setNewLine(int newLine) {
		this.newLine = newLine;
	}

	@Override
	public void setConvId(int convId) {
		this.convId = convId;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public void setActive(boolean active) {
		this.active = active;
	}
}
