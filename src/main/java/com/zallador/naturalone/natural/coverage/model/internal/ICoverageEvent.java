package com.zallador.naturalone.natural.coverage.model.internal;

import com.zallador.naturalone.natural.profiler.model.IBaseEvent;

/**
 * The interface for the base event that represents a code statement execution.
 */
public interface ICoverageEvent extends IBaseEvent {

    /** Property ID to indicate a change in the executed property of a code statement. */
    String PROP_EXECUTED = "LINE_EXECUTED";

    /** Property ID to indicate that a change in field copyCodeId took place. */
    String PROP_COPYCODE_ID = "COPYCODE_ID";

    /**
     * Returns whether the code statement is executed.
     * 
     * @return true if this code statement is executed, otherwise false.
     */
    boolean isExecuted();

    /**
     * Sets whether the code statement is executed to the given value and notifies the attached listeners.
     * 
     * @param executed true if this code statement is executed, otherwise false.
     */
    ICoverageEvent setExecuted(boolean executed);

    /**
     * Sets the identifier of the copycode that contains this statement.
     * 
     * @param copyCodeId the new id of the copycode.
     */
    ICoverageEvent setCopyCodeId(String copyCodeId);

    /**
     * returns the identifier of the copycode that contains this statement.
     * 
     * @return copyCodeId the identifier of the copycode.
     */
    String getCopyCodeId();

}
