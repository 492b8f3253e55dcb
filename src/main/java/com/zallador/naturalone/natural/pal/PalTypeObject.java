/*
 * Describes one stored object: its names, type, kind, database id and file number, code page, a
 * size, user and date for its source and for its gp, an access date and two flags. Only getters
 * exist here, so a fresh instance gives null strings and dates, 0 numbers and false flags.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.PalDate;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeObject}: its fields are what the server sends and receives.
 */
public class PalTypeObject implements IPalTypeObject, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String longName;
	private int type;
	private int kind;
	private int databaseId;
	private int fileNumber;
	private String codePage;
	/**
	 * The source and gp fields come in pairs of size, user and date, each read by its own getter,
	 * and any of the dates may be null.
	 */
	private int sourceSize;
	private int gpSize;
	private String sourceUser;
	private String gpUser;
	private PalDate sourceDate;
	private PalDate gpDate;
	private PalDate accessDate;
	private boolean structured;
	private boolean linkedDdm;

	public PalTypeObject() {
	}

	@Override
	public PalDate getAccessDate() {
		return accessDate;
	}

	@Override
	public String getCodePage() {
		return codePage;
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
	public PalDate getGpDate() {
		return gpDate;
	}

	@Override
	public int getGpSize() {
		return gpSize;
	}

	@Override
	public String getGpUser() {
		return gpUser;
	}

	@Override
	public int getKind() {
		return kind;
	}

	@Override
	public String getLongName() {
		return longName;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public PalDate getSourceDate() {
		return sourceDate;
	}

	@Override
	public int getSourceSize() {
		return sourceSize;
	}

	@Override
	public String getSourceUser() {
		return sourceUser;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public boolean isLinkedDdm() {
		return linkedDdm;
	}

	@Override
	public boolean isStructured() {
		return structured;
	}
}
