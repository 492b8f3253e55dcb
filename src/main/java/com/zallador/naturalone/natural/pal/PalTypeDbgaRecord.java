/*
 * Carries a record kind with a client id, project, library and object name, all fixed by the one
 * constructor since there are no setters.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.EDasRecordKind;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgaRecord;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeDbgaRecord}: its fields are what the server sends and receives.
 */
public class PalTypeDbgaRecord implements IPalTypeDbgaRecord, Serializable {

	private static final long serialVersionUID = 1L;

	private EDasRecordKind recordKind;
	private String clientId;
	private String project;
	private String library;
	private String object;

	/**
	 * Arguments are stored as given with no checks, so nulls pass straight through to the getters.
	 */
	public PalTypeDbgaRecord(EDasRecordKind recordKind, String clientId, String project, String library, String object) {
		this.recordKind = recordKind;
		this.clientId = clientId;
		this.project = project;
		this.library = library;
		this.object = object;
	}

	@Override
	public String getLibrary() {
		return library;
	}

	@Override
	public String getObject() {
		return object;
	}

	@Override
	public String getProject() {
		return project;
	}

	public EDasRecordKind getRecordKind() {
		return recordKind;
	}
}
