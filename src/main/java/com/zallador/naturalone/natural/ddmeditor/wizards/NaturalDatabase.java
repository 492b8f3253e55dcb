/*
 * Holds the settings of one database and converts between DDMType values and their display labels.
 * The two conversions mirror each other: getNamedDatabaseType turns each of the seven listed types
 * into its toString label, and getDatabaseTypeFromString matches those same labels back to a type.
 * The wizard page sets only the DBID on an instance before using it as the key of a binary search
 * over the database list.
 */
package com.zallador.naturalone.natural.ddmeditor.wizards;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMType;
import com.zallador.naturalone.natural.auxiliary.ddm.external.INaturalDatabase;

/**
 * One database entry: DBID, FNR, type, version and password. FNR starts at 1 and type at
 * TYPE_UNKNOWN.
 */
public class NaturalDatabase implements INaturalDatabase {
	/**
	 * No initializer, so a new instance has DBID 0; the wizard's placeholder row shows this value.
	 */
	private int dbid;
	private int fnr = DEFAULT_FNR;
	private DDMType type = DDMType.TYPE_UNKNOWN;
	private int version;
	/**
	 * Starts empty rather than null, so getPassword returns null only after setPassword(null).
	 */
	private String password ="";
	
	/**
	 * Being static, this is set before any instance initializer reads it, even though it is
	 * declared below fnr.
	 */
	private static final int DEFAULT_FNR = 1;

	/**
	 * Returns the type's label, or an empty string for any type not listed, such as TYPE_UNKNOWN.
	 */
	public String getNamedDatabaseType(DDMType type) {
		String name = ""; //$NON-NLS-1$
		// A null type throws NullPointerException here, because Java switches on enums cannot take
		// null.
		switch (type) {
		case TYPE_ADABAS:
			name = DDMType.TYPE_ADABAS.toString();
			break;
		case TYPE_COMMAND:
			name = DDMType.TYPE_COMMAND.toString();
			break;
		case TYPE_DL1:
			name = DDMType.TYPE_DL1.toString();
			break;
		case TYPE_PROCESS:
			name = DDMType.TYPE_PROCESS.toString();
			break;
		case TYPE_SQL:
			name = DDMType.TYPE_SQL.toString();
			break;
		case TYPE_VSAM:
			name = DDMType.TYPE_VSAM.toString();
			break;
		case TYPE_XML:
			name = DDMType.TYPE_XML.toString();
			break;
		default:
			break;
		}

		return name;
	}
	
	/**
	 * Exact, case-sensitive match against the listed labels; any other string gives TYPE_UNKNOWN.
	 * s must not be null.
	 */
	public DDMType getDatabaseTypeFromString(String s) {
		// The labels are checked in order and the first match wins.
		DDMType dbType = DDMType.TYPE_UNKNOWN;
		if (s.equals(DDMType.TYPE_ADABAS.toString())) {
			dbType = DDMType.TYPE_ADABAS;
		}
		else if (s.equals(DDMType.TYPE_COMMAND.toString())) {
			dbType = DDMType.TYPE_COMMAND;
		}
		else if (s.equals(DDMType.TYPE_DL1.toString())) {
			dbType = DDMType.TYPE_DL1;
		}
		else if (s.equals(DDMType.TYPE_PROCESS.toString())) {
			dbType = DDMType.TYPE_PROCESS;
		}
		else if (s.equals(DDMType.TYPE_SQL.toString())) {
			dbType = DDMType.TYPE_SQL;
		}
		else if (s.equals(DDMType.TYPE_VSAM.toString())) {
			dbType = DDMType.TYPE_VSAM;
		}
		else if (s.equals(DDMType.TYPE_XML.toString())) {
			dbType = DDMType.TYPE_XML;
		}
		
		return dbType;
	}

	public int getDbid() {
		return dbid;
	}

	public void setDbid(int dbid) {
		this.dbid = dbid;
	}

	@Override
	public DDMType getType() {
		return this.type;
	}

	public void setType(DDMType type) {
		this.type = type;
	}

	public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getFnr() {
		return fnr;
	}

	/**
	 * The value is stored as given, with no range check.
	 */
	public void setFnr(int fnr) {
		this.fnr = fnr;
	}

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
