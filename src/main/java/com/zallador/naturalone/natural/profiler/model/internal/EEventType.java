package com.zallador.naturalone.natural.profiler.model.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Event types provided in Event Information Block (EIB).
 * 
 *
 */
public enum EEventType {
    
    /**
     * Not an enumeration in the context of IEventType.
     */
    UNKNOWN             ("",   "", 0),
    
    SESSION_INITIALIZATION ("SI", "Session Initialization", 1),
    
    SESSION_TERMINATION    ("ST", "Session Termination", 2),
        
    BEFORE_DATABASE_CALL   ("DB", "Before Database Call", 3),
        
    AFTER_DATABASE_CALL    ("DA", "After Database Call", 4),
        
    PROGRAM_LOAD           ("PL", "Program Load", 5),
        
    PROGRAM_START          ("PS", "Program Start", 6),
        
    PROGRAM_TERMINATION    ("PT", "Program Termination", 7),
        
    BEFORE_TERMINAL_IO     ("IB", "Before Terminal I/O", 8),
        
    AFTER_TERMINAL_IO      ("IA", "After Terminal I/O", 9),
        
    RUNTIME_ERROR          ("E", "Runtime Error", 10),
        
    BEFORE_EXTERNAL_PROGRAM_CALL ("CB", "Before External Program Call", 11),
        
    AFTER_EXTERNAL_PROGRAM_CALL  ("CA", "After External Program Call", 12),
        
    INTERNAL_TRACE_CALL    ("N", "Internal Trace Call", 13),
        
    NATURAL_STATEMENT      ("NS", "Natural Statement", 14),
        
    USER_DEFINED           ("U", "User-Defined Event", 15),
        
    START_RPC_REQUEST      ("RS", "Start RPC Request", 16),
        
    INBOUND_RPC_MESSAGE    ("RI", "Inbound RPC Message", 17),
        
    OUTBOUND_RPC_MESSAGE   ("RO", "Outbound RPC Message", 18),
    
    PROGRAM_RESUME         ("PR", "Program Resume", 19),
        
    PROGRAM_INFORMATION    ("PI", "Program Information", 20),
    
    /**
     * Not an enumeration in the context of IEventType.
     */
    FNAT    ("",   "", 64),
    
    /**
     * Shares bit number 0 with UNKNOWN, so the bit number alone does not tell them apart.
     */
    MONITOR_PAUSE          ("MP", "Monitor Pause", 0);

    /**
     * Counts every constant, including UNKNOWN, FNAT and MONITOR_PAUSE: 23.
     */
    public static final int NUM_EVENT_TYPES = EEventType.values().length;    
    
    // code
    private String code;
    
    // label
    private String label; 
    
    // the bit number associated to this event type
    private int bitNumber;

    
    /**
     * Constructor with the code and the label.
     * 
     * @param code the code of the event type.
     * @param label the label of the event type.
     */
    private EEventType(String code, String label, int bitNumber) {
        this.code = code;
        this.label = label;
        this.bitNumber = bitNumber;
    }
    
    /**
     * @param code
     *            the code of the event type.
     * @return the event type associated to the code argument; if the code
     *         parameter is <i>null</i> or an invalid code, the result is
     *         {@link #UNKNOWN} event type.
     */
    public static EEventType fromCode(String code)
    {
        // Case-insensitive match. "" hits UNKNOWN before FNAT, which shares the empty code, so an
        // empty code never reaches charAt below.
        for(EEventType eventType : values())
        {
            if(eventType.getCode().equalsIgnoreCase(code))
            {
                return eventType;
            }
        }
        // A null code matches nothing in the loop and ends here.
        if(code == null)
        {
            return UNKNOWN;
        }
        // Reached only with a non-empty unmatched code, so charAt(0) is in range.
        char first = code.charAt(0);

		// Any code starting with U counts as user-defined, e.g. "U7" gives USER_DEFINED. Other
		// unknown codes, such as "E1", give UNKNOWN.
		return first == 'U' || first == 'u' ? USER_DEFINED : UNKNOWN;
    }

    /**
     * @param label
     *            the label of the event type.
     * @return the event type associated to the label argument; if the label
     *         parameter is <i>null</i> or an invalid label, the result is
     *         {@link #UNKNOWN} event type.
     */
    public static EEventType fromLabel(String label) {
        // "" returns UNKNOWN, not FNAT, because UNKNOWN comes first; null matches nothing.
        for(EEventType eventType : values()) {
            if(eventType.getLabel().equalsIgnoreCase(label)) {
                return eventType;
            }
        }
        return UNKNOWN;
    }


    /*
     * Getter methods.
     */
    public String getCode() {
        return this.code;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public int getBitNumber() {
        return this.bitNumber;
    }
    
    
    /*
     * Helpers.
     */
    public static List<EEventType> asList() {
        // A fresh ArrayList copy, so callers may add or remove without touching values().
        return new ArrayList<EEventType>(Arrays.asList(EEventType.values()));
    }
    
    
    /**
     * Removes only UNKNOWN; FNAT and MONITOR_PAUSE stay in, giving 22 entries.
     */
    public static List<EEventType> collectableEvents() {
        List<EEventType> result = EEventType.asList();
        result.remove(EEventType.UNKNOWN);
        return result;
    }
        
}
