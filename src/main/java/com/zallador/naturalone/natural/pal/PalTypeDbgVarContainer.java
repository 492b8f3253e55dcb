/*
 * Holds which container of variables is meant, given by a type code, and where it lies: stack
 * level, type, object, library, database id and file number, plus a hex switch.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarContainer;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeDbgVarContainer}: its fields are what the server sends and receives.
 */
public class PalTypeDbgVarContainer implements IPalTypeDbgVarContainer, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes 1, 2, 4, 8 and 16 select isLocal, isGlobal, isAiv, isContext and isSystem. The tests
	 * use == rather than bit masks, so a combined value such as 3 matches none of them. The
	 * default 0 from the no-argument constructor also matches none.
	 */
	private int containerType;
	private int stackLevel;
	private int natType;
	/**
	 * object and library start as empty strings, not null. Their setters accept null, though, so
	 * callers can still get null back.
	 */
	private String object = "";
	private String library = "";
	private int databaseId;
	private int fileNumber;
	private boolean hex;

	public PalTypeDbgVarContainer() {
	}

	public PalTypeDbgVarContainer(int containerType) {
		this.containerType = containerType;
	}

	@Override
	public int getContainerType() {
		return containerType;
	}

	@Override
	public int getStackLevel() {
		return stackLevel;
	}

	@Override
	public void setStackLevel(int stackLevel) {
		this.stackLevel = stackLevel;
	}

	@Override
	public int getNatType() {
		return natType;
	}

	@Override
	public void setNatType(int natType) {
		this.natType = natType;
	}

	@Override
	public String getObject() {
		return object;
	}

	@Override
	public void setObject(String object) {
		this.object = object;
	}

	@Override
	public String getLibrary() {
		return library;
	}

	@Override
	public void setLibrary(String library) {
		this.library = library;
	}

	@Override
	public int getDatabaseId() {
		return databaseId;
	}

	@Override
	public void setDatabaseId(int databaseId) {
		this.databaseId = databaseId;
	}

	@Override
	public int getFileNumber() {
		return fileNumber;
	}

	@Override
	public void setFileNumber(int fileNumber) {
		this.fileNumber = fileNumber;
	}

	@Override
	public boolean isHex() {
		return hex;
	}

	@Override
	public void setHex(boolean hex) {
		this.hex = hex;
	}

	@Override
	public boolean isLocal() {
		return containerType == 1;
	}

	@Override
	public boolean isGlobal() {
		return containerType == 2;
	}

	@Override
	public boolean isAiv() {
		return containerType == 4;
	}

	@Override
	public boolean isContext() {
		return containerType == 8;
	}

	@Override
	public boolean isSystem() {
		return containerType == 16;
	}
}
