/*
 * Gives the text of one stack entry and three tests of its sort: data, formatted data or command.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * An entry of the Natural stack of a debugged session.
 */
public interface IPalTypeDbgNatStack {

	String getStackEntry();

	boolean isData();

	boolean isDataFormatted();

	boolean isCommand();
}
