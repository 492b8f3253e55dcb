/*
 * Enum of database types a database call can target, each with a one-character code and a short
 * display label; code and label lookups both scan the constants in declaration order and return
 * UNKNOWN when none matches.
 */
package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Database type invoked in an Adabas, DatacomDB, DB2, IDMS, ISAM, VSAM, SQL,
 * Text Retrieval System, or Natural Process call.
 * 
 *
 */
public enum EDatabaseType {
    
    UNKNOWN('\000', ""),
    
    VSAM('V', "VSAM"),

    DL1('D', "DL/1"),
    
    NATURAL_PROCESS('P', "Natural Process"),
    
    /**
     * Codes mix letters and digits, so '2' here is a char code, not a numeric value.
     */
    DB2('2', "DB2"),
    
    USER_DB('U', "User DB Handler"),
    
    TEXT_RETRIEVAL_SYSTEM('T', "TRS"),
    
    INCORE_DB('C', "Incore DB"),
    
    ADABAS_ONLINE_SERVICES('B', "AOS"),
    
    CONNECX('X', "CONNX"),
    
    DATACOM('M', "Datacom"),
    
    ADABAS_V7('7', "Adabas V7"),
    
    ADABAS_V8('8', "Adabas V8");


    private char code;
    
    private String label;

    private EDatabaseType(char code, String label) {
        this.code = code;
        this.label = label;
    }
    
    
    public static EDatabaseType fromCode(char code) {
        for(EDatabaseType databaseType : EDatabaseType.values()) {
            // 'M' gives DATACOM; an unlisted char gives UNKNOWN.
            if(databaseType.getCode() == code) {
                return databaseType;
            }
        }
        return UNKNOWN;
    }
    
    
    public static EDatabaseType fromLabel(String label) {
        for(EDatabaseType databaseType : EDatabaseType.values()) {
            // Matches the label ignoring case, so "trs" gives TEXT_RETRIEVAL_SYSTEM, while the
            // constant name "TEXT_RETRIEVAL_SYSTEM" gives UNKNOWN.
            if(databaseType.getLabel().equalsIgnoreCase(label)) {
                return databaseType;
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
