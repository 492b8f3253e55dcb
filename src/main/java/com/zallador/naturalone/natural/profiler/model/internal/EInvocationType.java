package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Type of an invocation in the call stack section of an
 * {@link com.zallador.naturalone.natural.profiler.model.ISystemTraceEvent System Trace Event}.
 * 
 *
 */
public enum EInvocationType {
    		
    UNKNOWN  ('\000', "00", ""),
    
    CALLNAT ('\u0004' , "04", "CALLNAT"),
    
    PERFORM ('\b'    , "08", "PERFORM"),
    
    INPUT_USING_MAP ('\f' , "0C", "INPUT USING MAP"),
    
    DEBUGGER ('\u0010' , "10", "DEBUGGER"), 
    
    USING_GDA ('\u0014' , "14", "USING GDA"),

    EXECUTE ('\u0018' , "18", "EXECUTE"),
    
    CALLNAT_RPC ('\u001c' , "1C", "CALLNAT (RPC)"),
    
    FETCH_RETURN (' '    , "20", "FETCH RETURN"),
    
    CALLNAT_3GL ('$' , "24", "CALLNAT (3GL)"),
    
    RUN ('('    , "28", "RUN"),
    
    INPUT_NO_ERASE (',' , "2C", "INPUT NO ERASE"),
    
    HELPROUTINE ('0' , "30", "HELPROUTINE"),
    
    CALLNAT_METHOD ('4' , "34", "CALLNAT (METHOD)"),
    
    INVESTIGATE ('8' , "38", "INVESTIGATE"),
    
    CMD_PROCESSOR ('<' , "3C", "CMD PROCESSOR"),
    
    SET_CONTROL ('@' , "40", "SET CONTROL"),
    
    FETCH ('D' , "44", "FETCH"),
    
    CLASS_DCOM ('H' , "48", "CLASS DCOM"), 
    
    CLASS_LOCAL ('L' , "4C", "CLASS LOCAL"),
    
    PROCESS_PAGE ('P' , "50", "PROCESS PAGE"),
    
    FUNCTION_1 ('T' , "54", "FUNCTION"),
    
	FUNCTION_2 ('X' , "58", "FUNCTION"),
    
	FUNCTION_3 ('\\' , "5C", "FUNCTION");
    
	   
    // the code
    private char code;
    
    // the string code
    private String stringCode;
        
    // the label
    private String label;
    
    /**
     * C'tor with a given code and label.
     * 
     * @param code a code.
     * @param stringCode the string code.
     * @param label a label for the enumerator.
     */
    private EInvocationType(char code, String stringCode, String label) {
        this.code = code;
        this.stringCode = stringCode;
        this.label = label;
    }
    
    /**
     * @param code
     *            the code of the invocation type.
     * @return an invocation type associated to the code argument; if the code
     *         parameter is an invalid code, the result is UNKNOWN.
     */
    public static EInvocationType fromCode(char code) {
        for(EInvocationType invocationType : EInvocationType.values()) {
            if(invocationType.getCode() == code) {
                return invocationType;
            }
        }
        return UNKNOWN;
        
    }
    
    /**
     * @param index
     *            the index in the enumerator.
     * @return an invocation type associated to the index argument; if the index
     *         parameter is a negative index or a number which exceeds the
     *         number of elements in the enumerator, the result is UNKNOWN.
     */
    public static EInvocationType fromIndex(int index) {
        if(index < 0 || index >= EInvocationType.values().length) {
            return UNKNOWN;
        }
        return EInvocationType.values()[index];
    }
    
    /**
     * @param label
     *            the label of the invocation type.
     * @return an invocation type associated to the label argument; if the label
     *         parameter is an invalid label, the result is UNKNOWN.
     */
    public static EInvocationType fromLabel(String label) {
        for(EInvocationType invocationType : EInvocationType.values()) {
            if(invocationType.getLabel().equalsIgnoreCase(label)) {
                return invocationType;
            }
        }
        return UNKNOWN;
    }
    
    public static EInvocationType fromStringCode(String code) {
        for(EInvocationType invocationType : EInvocationType.values()) {
            if(invocationType.getStringCode().equalsIgnoreCase(code)) {
                return invocationType;
            }
        }
        return UNKNOWN;
    }
        
    /**
     * @return the code of the current enum.
     */
    public char getCode() {
        return this.code;
    }
    
    /**
     * @return the label of the current enum.
     */
    public String getLabel() {
        return this.label;
    }
    
    /**
     * @return the string code of the current enum.
     */
    public String getStringCode() {
        return this.stringCode;
    }
        
}
