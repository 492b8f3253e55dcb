/*
 * Enum of the user ID types that accompany a client user ID event, each with a one-character code
 * and a display label; both lookup methods return UNKNOWN rather than null when no constant
 * matches.
 */
package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Type of user ID to accompany a
 * {@link IClientUserIDEvent DI} event.
 * 
 *
 */
public enum EClientUserIDType {
    
    UNKNOWN('\000', ""),
    
    UID_NATURAL('U', "Natural User"),
    
    UID_BROKER_LOGON('L', "Broker Logon");
    
    
    private char code;
    
    private String label;

    private EClientUserIDType(char code, String label) {
        this.code = code;
        this.label = label;
    }
    
    /**
     * 'L' gives UID_BROKER_LOGON; any unlisted char gives UNKNOWN.
     */
    public static EClientUserIDType fromCode(char code) {
        for(EClientUserIDType clientUserIDType : EClientUserIDType.values()) {
            if(clientUserIDType.getCode() == code) {
                return clientUserIDType;
            }
        }
        return UNKNOWN;
    }
    
    public static EClientUserIDType fromLabel(String label) {
        for(EClientUserIDType clientUserIDType : EClientUserIDType.values()) {
            // Case-insensitive comparison, so "natural user" gives UID_NATURAL; a null label gives
            // UNKNOWN.
            if(clientUserIDType.getLabel().equalsIgnoreCase(label)) {
                return clientUserIDType;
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
