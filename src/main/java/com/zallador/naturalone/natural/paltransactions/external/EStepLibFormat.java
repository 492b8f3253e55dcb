/*
 * The step library format that setStepLibs takes and getLibrarySearchOrderFormat returns.
 */
package com.zallador.naturalone.natural.paltransactions.external;

public enum EStepLibFormat {
	PRIVATE, SHARED, UNKNOWN;
}
