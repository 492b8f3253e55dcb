/*
 * Enum of calling modes for invoke return events, each pairing a one-character code with a display
 * label; lookups by code or label fall back to UNKNOWN when nothing matches.
 */
package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Calling mode of an invoke return event. See {@link IInvokeReturnEvent}.
 * 
 *
 */
public enum ECallingMode {
    
    UNKNOWN('\000', ""),
    
    STATIC('S', "Static"),

    DYNAMIC('D', "Dynamic");
    
    
    private char code;
    
    private String label;

    private ECallingMode(char code, String label) {
        this.code = code;
        this.label = label;
    }
    
    /**
     * Linear scan: 'D' gives DYNAMIC, an unlisted char such as 'X' gives UNKNOWN.
     */
    public static ECallingMode fromCode(char code) {
        for(ECallingMode callingMode : ECallingMode.values()) {
            if(callingMode.getCode() == code) {
                return callingMode;
            }
        }
        return UNKNOWN;
    }
    
    public static ECallingMode fromLabel(String label) {
        for(ECallingMode callingMode : ECallingMode.values()) {
            // Case-insensitive, so "dynamic" gives DYNAMIC; null never matches.
            if(callingMode.getLabel().equalsIgnoreCase(label)) {
                return callingMode;
            }
        }
        return UNKNOWN;
    }
    
    
    public char getCode() {
        return this.code;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    
}
