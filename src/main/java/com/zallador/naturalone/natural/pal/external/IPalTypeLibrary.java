/*
 * One entry of the arrays that getLibrariesFirst and getLibrariesNext return.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * A library as listed by the server.
 */
public interface IPalTypeLibrary {

	String getLibrary();
}
