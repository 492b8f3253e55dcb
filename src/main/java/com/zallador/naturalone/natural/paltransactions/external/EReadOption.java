/*
 * Options passed as a Set to IPalTransactions.read.
 */
package com.zallador.naturalone.natural.paltransactions.external;

public enum EReadOption {
	EDIT, EDITDDM, LIST, LISTDDM, READ;
}
