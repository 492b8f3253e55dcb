package com.zallador.naturalone.natural.coverage.model.internal;

import com.zallador.naturalone.natural.profiler.model.internal.EProgramType;

/**
 * The interface for the base event that represents the program start.
 */
public interface IProgramInformationEvent extends ICoverageEvent {

    /**
     * Property ID to indicate a change in the start GP offset.
     */
    String PROP_START_GP_OFFSET = "START_GP_OFFSET";

    /**
     * Property ID to indicate a change in the include line number.
     */
    String PROP_LINE_NUMBER_INCLUDE = "LINE_NUMBER_INCLUDE";

    /**
     * Property ID to indicate a change in the number of code lines.
     */
    String PROP_NUMBER_OF_CODELINES = "NUMBER_OF_STATEMENTS";

    /**
     * Property ID to indicate the parent CopyCodeId.
     */
    String PROP_CC_PARENT = "CC_PARENT";

    /**
     * Property ID to indicate a change in the program type.
     */
    String PROP_PGMTYPE = "PROGRAM_TYPE";
    
    /**
     * Sets the number of recorded codelines in this event.
     * 
     * @param numberOfCodeLines
     *            the number of codelines recorded.
     * @return this event for chaining.
     */
    IProgramInformationEvent setNumberOfCodeLines(int numberOfCodeLines);

    /**
     * Gets the number of recorded codelines from this event.
     * 
     * @return the number of recorded codelines.
     */
    

    int getNumberOfCodeLines();

    /**
     * Sets the parentCopyCodeId to the given value and notifies the attached listeners.
     * 
     * @param parentCopyCodeId
     *            the new parent copy code identifier.
     */
    IProgramInformationEvent setParentCopyCodeId(String parentCopyCodeId);

    /**
     * Gets the parent CopyCodeId from the profiler event. 
     * 
     * @return the parent CopyCodeId.
     */
    String getParentCopyCodeId();

    /**
     * Sets the programType to the given value and notifies the attached listeners.
     * 
     * @param programType new program type
     */
    IProgramInformationEvent setProgramType(EProgramType programType);

    /**
     * Gets the programType from the profiler event. 
     * 
     * @return the programType.
     */
    EProgramType getProgramType();

    /**
     * Sets the lineNumberInclude to the given value and notifies the attached listeners.
     * 
     * @param lineNumberInclude new line numberInclude value
     */
    IProgramInformationEvent setLineNumberInclude(int lineNumberInclude);

    /**
     * Sets the start GP Offset of the {@code IProgramInformationEvent}.
     * 
     * @param startOffsetOfCopyCodeInGP the start offset of the copycode in the GP.
     */
    public IProgramInformationEvent setStartGpOffset(int startOffsetOfCopyCodeInGP);

    /**
     * Gets the lineNumberInclude from the profiler event. 
     * 
     * @return the lineNumberInclude.
     */
    public int getStartGpOffset();

    /**
     * Gets the start GP Offset of the {@code IProgramInformationEvent}.
     * 
     * @return the start GP Offset.
     */
    public int getStartOffsetOfCopyCodeInGP();

}
