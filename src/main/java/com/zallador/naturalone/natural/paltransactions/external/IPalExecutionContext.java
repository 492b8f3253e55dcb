/*
 * Set through setApplicationExecutionContext; for a given library it returns the libraries to
 * search and their format.
 */
package com.zallador.naturalone.natural.paltransactions.external;

import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;

/**
 * The library search order of the application a program runs in.
 */
public interface IPalExecutionContext {

	IPalTypeLibId[] getLibrarySearchOrder(String library);

	EStepLibFormat getLibrarySearchOrderFormat(String library);
}
