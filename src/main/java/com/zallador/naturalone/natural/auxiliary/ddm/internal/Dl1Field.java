/*
 * Gives DL/I fields their own class while keeping every column, check and source line of the
 * Adabas field unchanged.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

/**
 * A field of a DL/I DDM; it has the columns and source lines of an Adabas field.
 */
public class Dl1Field extends AdabasField {

    private static final long serialVersionUID = 1L;
}
