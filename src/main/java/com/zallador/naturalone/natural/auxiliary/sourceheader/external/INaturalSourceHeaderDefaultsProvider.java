/*
 * The four values new header data starts with; NaturalSourceHeaderDefaultData asks for them once,
 * in its constructor.
 */
package com.zallador.naturalone.natural.auxiliary.sourceheader.external;

/**
 * Supplies the values a new source header starts with, usually the settings of a project.
 */
public interface INaturalSourceHeaderDefaultsProvider {

	boolean isStructured();

	char getSubstitutionChar();

	int getLineIncrement();

	String getCodepage();
}
