/*
 * Holds one immutable message of the adapter generation and formats it as a single line of text.
 */
package com.zallador.naturalone.natural.njx;

/**
 * A message of the Natural adapter generation: the CIS name of the field concerned, the type
 * (E error, I information) and the text.
 */
public class NaturalNJXAdapterGenerationMessage {

    private final String cisName;
    private final char messageType;
    private final String messageText;

    public NaturalNJXAdapterGenerationMessage(final String cisName, final char messageType, final String messageText) {
        this.cisName = cisName;
        this.messageType = messageType;
        this.messageText = messageText;
    }

    public String getCisName() {
        return cisName;
    }

    public char getMessageType() {
        return messageType;
    }

    public String getMessageText() {
        return messageText;
    }

    @Override
    public String toString() {
        // Example: type 'E', CIS name "FIELD1" and text "No type" give "E: (FIELD1) No type". A
        // null name prints as "null".
        return messageType + ": (" + cisName + ") " + messageText;
    }
}
