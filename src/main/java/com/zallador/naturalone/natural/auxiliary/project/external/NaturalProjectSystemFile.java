/*
 * Immutable pair of database ID and file number that identifies one system file, printed in the
 * "(dbid,fnr)" form.
 */
package com.zallador.naturalone.natural.auxiliary.project.external;

/**
 * A Natural system file of a project (FNAT, FUSER, FSEC, FDDM, FDIC), given by its database ID
 * and file number.
 */
public class NaturalProjectSystemFile {

	/**
	 * Both values are final and set only by the constructor. No range is checked, so any int is
	 * kept as given, zero and negatives included.
	 */
	private final int dbid;
	private final int fnr;

	public NaturalProjectSystemFile(int dbid, int fnr) {
		this.dbid = dbid;
		this.fnr = fnr;
	}

	public int getDbid() {
		return dbid;
	}

	public int getFnr() {
		return fnr;
	}

	/**
	 * "(dbid,fnr)", for example "(286,222)"; the form that dbidFromSysfileString and
	 * fnrFromSysfileString of the environment properties read back.
	 */
	@Override
	public String toString() {
		return "(" + dbid + "," + fnr + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
