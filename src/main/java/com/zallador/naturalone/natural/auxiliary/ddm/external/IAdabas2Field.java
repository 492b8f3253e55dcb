/*
 * Extends the Adabas field contract with a format option and a length check for fields with large
 * lengths.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.external;

/**
 * A field of an Adabas DDM that may have large lengths (LE=, DY) and a format option.
 */
public interface IAdabas2Field extends IAdabasField {

    FormatOption getFormatOption();

    void setFormatOption(FormatOption formatOption);

    /**
     * Declared to throw DDMModelInvalidInputException for a length it rejects.
     */
    boolean validateLength(int length) throws DDMModelInvalidInputException;
}
