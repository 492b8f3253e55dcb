/*
 * Checked exception carrying a message from Messages, thrown by DDM model setters and source
 * readers when a value is invalid.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.external;

/**
 * Thrown when a DDM source or a value given to the DDM model is not valid.
 */
public class DDMModelInvalidInputException extends Exception {

    private static final long serialVersionUID = 1L;

    public DDMModelInvalidInputException(String message) {
        super(message);
    }
}
