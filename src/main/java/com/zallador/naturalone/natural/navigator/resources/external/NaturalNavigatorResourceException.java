/*
 * Signals that a Natural navigator resource could not be created, with a numeric code besides the
 * message.
 */
package com.zallador.naturalone.natural.navigator.resources.external;

/**
 * Thrown when a Natural navigator resource cannot be created.
 */
public class NaturalNavigatorResourceException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as given at construction and returned unchanged by getCode.
     */
    private final int code;

    public NaturalNavigatorResourceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
