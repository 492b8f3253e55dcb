/*
 * Mutable bean carrying the lookup criteria: a new instance matches every owner and name until the
 * setters narrow it, and dbid starts at 0.
 */
package com.zallador.naturalone.natural.ddmeditor.wizards;

/**
 * The criteria of the SQL table retrieval: the database and the owner and name patterns.
 */
public class SqlTableSelection {

	private int dbid;
	/**
	 * Both patterns default to SELECT_ALL "*".
	 */
	private String owner = SELECT_ALL;
	private String name = SELECT_ALL;

	/**
	 * A compile-time constant, so the instance initializers above can refer to it although it is
	 * declared after them.
	 */
	private static final String SELECT_ALL = "*";

	public int getDbid() {
		return dbid;
	}

	public void setDbid(int dbid) {
		this.dbid = dbid;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
