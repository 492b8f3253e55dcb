/*
 * Enum of reasons for a monitor pause event, each pairing a one-character code with a display
 * label; both lookups return UNKNOWN instead of null for unmatched input.
 */
package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Reason for an
 * {@link IMonitorPauseEvent Monitor Pause Event}.
 * 
 *
 */
public enum EMonitorPauseReason {
    
    UNKNOWN('\000', ""),
    
    REQUEST('R', "Request"),
    
    FILTER('F', "Filter"),
    
    WAIT('W', "Wait"),
    
    TERMINATE('T', "Terminate"); 
    
    
    private char code;
    
    private String label;

    private EMonitorPauseReason(char code, String label) {
        this.code = code;
        this.label = label;
    }
    
    public static EMonitorPauseReason fromCode(char code) {
        for(EMonitorPauseReason pauseReason : EMonitorPauseReason.values()) {
            // 'W' gives WAIT; 'w' does not match, since char codes compare exactly, and gives
            // UNKNOWN.
            if(pauseReason.getCode() == code) {
                return pauseReason;
            }
        }
        return UNKNOWN;
    }
    
    public static EMonitorPauseReason fromLabel(String label) {
        for(EMonitorPauseReason pauseReason : EMonitorPauseReason.values()) {
            // Unlike the code lookup, labels ignore case: "wait" gives WAIT.
            if(pauseReason.getLabel().equalsIgnoreCase(label)) {
                return pauseReason;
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
