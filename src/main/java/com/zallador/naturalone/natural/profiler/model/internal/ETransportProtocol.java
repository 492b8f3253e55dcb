/*
 * Maps transport protocols to a one-character code and a display label and back; both lookups scan
 * values() in order and return UNKNOWN, never null, when nothing matches.
 */
package com.zallador.naturalone.natural.profiler.model.internal;

public enum ETransportProtocol {
    UNKNOWN('\0', ""),
    /**
     * Broker.
     */
    BROKER('B', "Broker"),
    ;

    private char code;
    private String label;

    private ETransportProtocol(char code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * @param code
     * @return constant for code
     */
    public static ETransportProtocol fromCode(char code) {
        for (ETransportProtocol transportProtocol : values()) {
            // UNKNOWN is declared first, so a code of '\0' resolves to it.
            if (transportProtocol.getCode() == code)
                return transportProtocol;
        }
        return UNKNOWN;
    }

    /**
     * @param label
     * @return constant for label
     */
    public static ETransportProtocol fromLabel(String label) {
        for (ETransportProtocol transportProtocol : values()) {
            // Case is ignored, so "broker" gives BROKER; a null label matches nothing and falls
            // through to UNKNOWN.
            if (transportProtocol.getLabel().equalsIgnoreCase(label))
                return transportProtocol;
        }
        return UNKNOWN;
    }

    /**
     * @return code
     */
    public char getCode() {
        return code;
    }

    /**
     * @return label
     */
    public String getLabel() {
        return label;
    }
}
