/*
 * A read-only pair: a database id and its parameter string.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * A database assignment of the server.
 */
public interface IPalTypeDbmsInfo {

	int getDbid();

	String getParameter();
}
