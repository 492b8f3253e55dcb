/*
 * Only the language can be set; toString renders the variable.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * A system variable passed to the server session.
 */
public interface IPalTypeSysVar {

	void setLanguage(int language);

	String toString();
}
