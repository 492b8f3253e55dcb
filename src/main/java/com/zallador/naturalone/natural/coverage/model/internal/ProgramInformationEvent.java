package com.zallador.naturalone.natural.coverage.model.internal;

import com.zallador.naturalone.natural.profiler.model.internal.EProgramType;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * A Coverage event representing the start of a program including its copycodes.
 */
public class ProgramInformationEvent extends CoverageEvent implements IProgramInformationEvent {

    /**
     * equals/hashCode are inherited from CoverageEvent. Code line count, include line, start
     * offset, parent id and program type therefore do not affect the model's duplicate check.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Number of code lines recorded for this program.
     */
    @ExternalName(name = "numberOfCodeLines")
    private int numberOfCodeLines;

    /**
     * The line number of the include.
     */
    @ExternalName(name = "lineNumberInclude")
    private int lineNumberInclude;

    /**
     * The start offset of the copycode in the GP.
     */
    @ExternalName(name = "startOffsetOfCopyCodeInGP")
    private int startOffsetOfCopyCodeInGP;

    /**
     * The parentCopyCode Id of this executed program including its copycodes.
     */
    @ExternalName(name = "parentCopyCodeId")
    private String parentCopyCodeId;

    /**
     * The Programtype of this event.
     */
    @ExternalName(name = "programType")
    private EProgramType programType;

    /**
     * Sets number of code lines of the program.
     * 
     * @param numberOfCodeLines the number of code lines
     */
    public IProgramInformationEvent setNumberOfCodeLines(final int numberOfCodeLines) {
        // Fires a change only when the count actually differs.
        final int oldNumberOfCodelines = this.numberOfCodeLines;
        if (numberOfCodeLines != oldNumberOfCodelines) {
            this.numberOfCodeLines = numberOfCodeLines;
            firePropertyChange(IProgramInformationEvent.PROP_NUMBER_OF_CODELINES, oldNumberOfCodelines,
                numberOfCodeLines);
        }
        return this;
    }

    public int getNumberOfCodeLines() {
        return numberOfCodeLines;
    }

    /**
     * Sets the parent CopyCodeId to the given value.
     * 
     * @param parentCopyCodeId the parent copy code identifier
     */
    public IProgramInformationEvent setParentCopyCodeId(final String parentCopyCodeId) {
        final String oldparentCopyCodeId = this.parentCopyCodeId;
        // parentCopyCodeId must not be null, or this throws NullPointerException. The first
        // non-null set always fires, since the old value starts as null.
        if (!parentCopyCodeId.equals(oldparentCopyCodeId)) {
            this.parentCopyCodeId = parentCopyCodeId;
            firePropertyChange(IProgramInformationEvent.PROP_CC_PARENT, oldparentCopyCodeId, parentCopyCodeId);
        }
        return this;
    }

    public String getParentCopyCodeId() {
        return parentCopyCodeId;
    }

    /**
     * Sets the programType to the given value.
     * 
     * @param programType the program type
     */
    public IProgramInformationEvent setProgramType(EProgramType programType) {
        final EProgramType oldProgramType = this.programType;
        // Enum constants compare by identity, and null is accepted here, unlike the string
        // setters.
        if (programType != oldProgramType) {
            this.programType = programType;
            firePropertyChange(IProgramInformationEvent.PROP_PGMTYPE, oldProgramType, programType);
        }
        return this;
    }

    public EProgramType getProgramType() {
        return programType;
    }

    /**
     * Sets the lineNumberInclude to the given value.
     * 
     * @param lineNumberInclude the include line number
     */
    public IProgramInformationEvent setLineNumberInclude(int lineNumberInclude) {
        final int oldLineNumberInclude = this.lineNumberInclude;
        if (lineNumberInclude != oldLineNumberInclude) {
            this.lineNumberInclude = lineNumberInclude;
            // PROP_LINE_NUMBER_INCLUDE resolves to the constant inherited from
            // IProgramInformationEvent.
            firePropertyChange(PROP_LINE_NUMBER_INCLUDE, oldLineNumberInclude, lineNumberInclude);
        }
        return this;
    }

    /**
     * Sets the start GP Offset of the {@code IProgramInformationEvent}.
     * 
     * @param startOffsetOfCopyCodeInGP the start offset of the copycode in the GP
     */
    public IProgramInformationEvent setStartGpOffset(int startOffsetOfCopyCodeInGP) {
        final int oldstartOffsetOfCopyCodeInGP = this.startOffsetOfCopyCodeInGP;
        if (startOffsetOfCopyCodeInGP != oldstartOffsetOfCopyCodeInGP) {
            this.startOffsetOfCopyCodeInGP = startOffsetOfCopyCodeInGP;
            firePropertyChange(IProgramInformationEvent.PROP_START_GP_OFFSET, oldstartOffsetOfCopyCodeInGP,
                startOffsetOfCopyCodeInGP);
        }
        return this;
    }

    // Returns the include line number.
    public int getStartGpOffset() {
        return this.lineNumberInclude;
    }
    
    @Override
    public String toString() {
        // Format: type, program, copycode name, then (code lines, parent id, copyCodeId).
        return this.getType() + " " + this.getCurrentProgram() + " " + this.getCopycodeName() + " (" + this.getNumberOfCodeLines() + ","
            + this.getParentCopyCodeId() + "," + this.getCopyCodeId() + ")";
    }

    /**
     * This getter is the one that returns the value stored by setStartGpOffset.
     */
    public int getStartOffsetOfCopyCodeInGP() {
        return startOffsetOfCopyCodeInGP;
    }

}
