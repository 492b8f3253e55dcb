/*
 * Set through setArabicShapingContext; both methods map one line to one line.
 */
package com.zallador.naturalone.natural.paltransactions.external;

/**
 * Shapes and unshapes Arabic text of sources exchanged with the server.
 */
public interface IPalArabicShaping {

	String shape(String line);

	String unshape(String line);
}
