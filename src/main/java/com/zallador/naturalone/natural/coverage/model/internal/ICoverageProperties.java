package com.zallador.naturalone.natural.coverage.model.internal;

/**
 * The interface holding the common property IDs that are used for the events.
 */
public interface ICoverageProperties {

    /**
     * Property ID to indicate a change in the start GP offset.
     */
    String START_GP_OFFSET = "START_GP_OFFSET";
    
    /**
     * Property ID to indicate a change in the include line number.
     */
    String LINE_NUMBER_INCLUDE = "LINE_NUMBER_INCLUDE";
    
    /**
     * Property ID to indicate a change in the number of code lines.
     */
    String NUMBER_OF_CODELINES = "NUMBER_OF_STATEMENTS";

    /** Property ID to indicate a change in the statement line number. */
    String STMNT_LINE_NUMBER = "STMNT_LINE_NUMBER";

    /** 
     * Property ID to indicate that a change took place in the GPOffset 
     * of the Natural Statement.
     */
    String GP_OFFSET = "GP_OFFSET";
    
    /** Property ID to indicate the parent CopyCodeId. */
    String CC_PARENT = "CC_PARENT";
    
    /** Property ID to indicate a change in the program type. */
    String PROGRAM_TYPE = "PROGRAM_TYPE";

    
}
