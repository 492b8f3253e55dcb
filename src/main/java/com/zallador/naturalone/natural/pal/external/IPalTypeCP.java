/*
 * Names one code page as a string through its single getter.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * A code page the server knows.
 */
public interface IPalTypeCP {

	String getCodePage();
}
