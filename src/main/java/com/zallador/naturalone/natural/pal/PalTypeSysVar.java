/*
 * Holds one system variable as a name and a value and prints it as name=value.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalTypeSysVar;

import java.io.Serializable;

/**
 * The record behind {@link IPalTypeSysVar}: its fields are what the server sends and receives.
 */
public class PalTypeSysVar implements IPalTypeSysVar, Serializable {

	private static final long serialVersionUID = 1L;

	private int language;
	private String name;
	private String value;

	public PalTypeSysVar() {
	}

	@Override
	public void setLanguage(int language) {
		this.language = language;
	}

	@Override
	public String toString() {
		// A null name prints ""; the name "*LANGUAGE" prints the int language instead of value, so
		// language 1 gives "*LANGUAGE=1", and any other name with a null value prints "null" after
		// the equals sign.
		return name == null ? "" : name + "=" + (name.equals("*LANGUAGE") ? String.valueOf(language) : value);
	}
}
