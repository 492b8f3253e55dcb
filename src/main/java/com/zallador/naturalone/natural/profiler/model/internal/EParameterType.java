/*
 * Enum of parameter passing types in an external program call event, each with a one-character
 * code and a display label; unmatched lookups yield UNKNOWN.
 */
package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Parameter type in an
 * {@link IExternalProgramCallEvent Program Call Event} / PRI.
 * 
 *
 */
public enum EParameterType {
    
    UNKNOWN('\000', ""),
    
    CALL_BY_VALUE('V', "Value"),
    
    CALL_BY_REFERENCE('R', "Reference");
    
    
    private char code;
    
    private String label;

    private EParameterType(char code, String label) {
        this.code = code;
        this.label = label;
    }
    
    public static EParameterType fromCode(char code) {
        for(EParameterType parameterType : EParameterType.values()) {
            // 'R' gives CALL_BY_REFERENCE; anything other than 'V' or 'R' gives UNKNOWN.
            if(parameterType.getCode() == code) {
                return parameterType;
            }
        }
        return UNKNOWN;
    }
    
    public static EParameterType fromLabel(String label) {
        for(EParameterType parameterType : EParameterType.values()) {
            // Labels are "Value" and "Reference", compared ignoring case, so "value" gives
            // CALL_BY_VALUE.
            if(parameterType.getLabel().equalsIgnoreCase(label)) {
                return parameterType;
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
