/*
 * Enum of the program object types the profiler reports, each pairing a one-character type code
 * with a display label; lookups by code or label scan the constants in declaration order and
 * return UNKNOWN when none matches.
 */
package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Valid program type set by the Natural Profiler.
 * 
 *
 */
public enum EProgramType {
    
    UNKNOWN('\000', ""),
    
    /**
     * Several codes are octal escapes rather than printable letters or digits, so callers must
     * pass the exact char value to find them.
     */
    TESTPLAN ('\001', "Testplan"),
        
    VIEWPLAN ('\002', "Viewplan"),
        
    AIV_DATA_AREA ('\004', "AIV Data Area"),
        
    PREDICT_DESC ('D', "Predict Desc."),
        
    GLOBAL_DATA_AREA ('G', "Global Data Area"), 
        
    HELP_ROUTINE ('H', "Help Routine"),
        
    SERVER_PROGRAM ('K', "Server Program"),
        
    MAP ('M', "Map"),
        
    SUBPROGRAM ('N', "Subprogram"),
        
    PROGRAM ('P', "Program"),
        
    REPORT ('R', "Report"),
        
    SUBROUTINE ('S', "Subroutine"),
        
    VIEW ('V', "View"),
        
    GENERATED_SQL ('2',"Generated SQL"),
        
    DIALOG ('3', "Dialog"),
        
    COMMAND_PROCESSOR ('5', "Command Processor"),
        
    FUNCTION ('7', "Function"),
        
    ADAPTER ('8', "Adapter"),
        
    COPYCODE ('C', "Copycode"),
    
    SYMBOL_TABLE ('\376', "Symbol Table");
    
    
    private char code;
    
    private String label;

    private EProgramType(char code, String label) {
        this.code = code;
        this.label = label;
    }
    
    public static EProgramType fromCode(char code) {
        for(EProgramType programType : EProgramType.values()) {
            // Exact char comparison: 'P' gives PROGRAM, but lowercase 'p' matches nothing and
            // gives UNKNOWN.
            if(programType.getCode() == code) {
                return programType;
            }
        }
        return UNKNOWN;
    }
    
    public static EProgramType fromLabel(String label) {
        for(EProgramType programType : EProgramType.values()) {
            if(programType.getLabel().equalsIgnoreCase(label)) {
                // Case-insensitive, so "global data area" gives GLOBAL_DATA_AREA; a null label
                // gives UNKNOWN.
                return programType;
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
