/*
 * Read-only view of one file coupling. AdabasFileCoupling implements it and fills the values from
 * one source line.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.external;

/**
 * A coupling of an Adabas file to another file through a pair of fields.
 */
public interface IAdabasFileCoupling {

    /**
     * The number of the coupled file, written after "of File" in the coupling line.
     */
    int getFileNumber();

    String getFileName();

    /**
     * @return the short name of the coupling field in this file
     */
    String getFrom();

    /**
     * @return the short name of the coupling field in the coupled file
     */
    String getTo();
}
