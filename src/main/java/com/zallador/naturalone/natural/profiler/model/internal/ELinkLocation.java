/*
 * Enum of the locations a link event can update, each with a one-character code and display label;
 * lookups return UNKNOWN when nothing matches.
 */
package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Link location updated by a
 * {@link ILinkEvent Link Event}.
 * 
 *
 */
public enum ELinkLocation {
    
    UNKNOWN('\000', ""),
        
    NUCLEUS('N', "Nucleus"),
    
    DRIVER('D', "Driver"),
    
    NATPARM('P', "Natparm"),
    
    RCA('R', "RCA");
    
    
    /**
     * Code and label are set only by the constructor and read afterwards through the getters.
     */
    private char code;
    
    private String label;

    private ELinkLocation(char code, String label) {
        this.code = code;
        this.label = label;
    }
    
    public static ELinkLocation fromCode(char code) {
        for(ELinkLocation linkLocation : ELinkLocation.values()) {
            // 'P' gives NATPARM; an unlisted char gives UNKNOWN.
            if(linkLocation.getCode() == code) {
                return linkLocation;
            }
        }
        return UNKNOWN;
    }
    
    
    public static ELinkLocation fromLabel(String label) {
        for(ELinkLocation linkLocation : ELinkLocation.values()) {
            // Case-insensitive, so "natparm" and "NATPARM" both give NATPARM; a null label gives
            // UNKNOWN.
            if(linkLocation.getLabel().equalsIgnoreCase(label)) {
                return linkLocation;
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
