package com.zallador.naturalone.natural.ddmeditor.wizards;

/**
 * Holds the criteria for an XML doctype lookup: a database id, which is 0 until set, and a name
 * pattern that defaults to SELECT_ALL.
 */
public class XmlDoctypeSelection {

	private int dbid;
	private String pattern = SELECT_ALL;

	private static final String SELECT_ALL = "*";

	public int getDbid() {
		return dbid;
	}

	public void setDbid(int dbid) {
		this.dbid = dbid;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
}
