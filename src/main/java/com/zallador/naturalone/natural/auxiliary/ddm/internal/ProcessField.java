/*
 * Gives process DDM fields their own class while keeping every column, check and source line of
 * the Adabas field unchanged.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

/**
 * A field of a process DDM; it has the columns and source lines of an Adabas field.
 */
public class ProcessField extends AdabasField {

    private static final long serialVersionUID = 1L;
}
