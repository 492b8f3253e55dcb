/*
 * Holds one row of a table lookup result as a plain mutable bean; every field starts non-null, as
 * empty strings and a blank type, until its setter runs.
 */
package com.zallador.naturalone.natural.ddmeditor.wizards;

/**
 * One SQL table found by the table retrieval: owner, name and type ('T' table, 'V' view).
 */
public class SqlTableItem {

	private String owner = "";
	private String name = "";
	private char type = ' ';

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

	public char getType() {
		return type;
	}

	public void setType(char type) {
		this.type = type;
	}
}
