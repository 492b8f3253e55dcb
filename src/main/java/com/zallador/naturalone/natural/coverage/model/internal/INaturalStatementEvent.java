package com.zallador.naturalone.natural.coverage.model.internal;

/**
 * The specific interface for the event that represents a Natural code statement.
 */
public interface INaturalStatementEvent extends ICoverageEvent {
    
    /** Property ID to indicate a change in the statement line number. */
    String PROP_STMNT_LINE_NUMBER = "STMNT_LINE_NUMBER";
    
    /** Property ID to indicate that a change took place in the GPOffset of the profiler object. */
    String PROP_GP_OFFSET = "GP_OFFSET";    
    
    /**
     * Sets the line number to the given value and notifies the attached listeners.
     * 
     * @param statementLineNumber new line number.
     */
    INaturalStatementEvent setLineNumber(int statementLineNumber);
    
    /**
     * Gets the line number of the profiler object.
     * 
     * @return the line number.
     */
    int getLineNumber();

    /**
     * Sets the GPOffset to the given value and notifies the attached listeners.
     * 
     * @param gpOffset new GPOffset value
     */
    INaturalStatementEvent setGPOffset(int gpOffset);
    
    /**
     * Gets the GPOffset of the profiler event.
     * 
     * @return the GPOffset.
     */
    int getGPOffset();
    
}
