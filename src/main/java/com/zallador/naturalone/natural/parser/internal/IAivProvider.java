package com.zallador.naturalone.natural.parser.internal;

/**
 * Knows the application independent variables of a project.
 */
public interface IAivProvider {

	/**
	 * @return the variable of that name, or null
	 */
	IAivField getAivField(String aivName);
}
