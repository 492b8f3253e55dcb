package com.zallador.naturalone.natural.databrowser.model.fieldvalues;

/**
 * thrown when value is invalid
 * 
 */
public class InvalidValueException extends Exception {
    /**
     * Fixed serial version so the serialized form of this exception stays compatible.
     */
    private static final long serialVersionUID = 5434050738726513904L;

    /**
     * @param message
     */
    public InvalidValueException(String message) {
        // The message is the only detail carried; no cause is kept.
        super(message);
    }
}
