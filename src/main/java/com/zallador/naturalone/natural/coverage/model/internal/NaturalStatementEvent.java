package com.zallador.naturalone.natural.coverage.model.internal;

import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * A Coverage event representing a Natural statement in a program including its copycodes.
 */
public class NaturalStatementEvent extends CoverageEvent implements INaturalStatementEvent {

    private static final long serialVersionUID = 1L;

    /**
     * The lineNumber of the executed natural statement.
     */
    @ExternalName(name = "statementLineNumber")
    private int statementLineNumber;

    /**
     * The GP offset of the executed natural statement.
     */
    @ExternalName(name = "gpOffset")
    private int gpOffset;

    /**
     * Sets the line number to the given value.
     * 
     * @param statementLineNumber the new line number
     */
    public INaturalStatementEvent setLineNumber(int statementLineNumber) {
        // Fires a change only when the line number actually differs.
        final int oldstatementLineNumber = this.statementLineNumber;
        if (statementLineNumber != oldstatementLineNumber) {
            this.statementLineNumber = statementLineNumber;
            firePropertyChange(INaturalStatementEvent.PROP_STMNT_LINE_NUMBER, oldstatementLineNumber,
                statementLineNumber);
        }
        return this;
    }

    public int getLineNumber() {
        return statementLineNumber;
    }

    /**
     * Sets the GPOffset to the given value.
     * 
     * @param gpOffset the new GP offset
     */
    public INaturalStatementEvent setGPOffset(int gpOffset) {
        final int oldGPOffset = this.gpOffset;
        if (gpOffset != oldGPOffset) {
            this.gpOffset = gpOffset;
            firePropertyChange(INaturalStatementEvent.PROP_GP_OFFSET, oldGPOffset, gpOffset);
        }
        return this;
    }

    public int getGPOffset() {
        return gpOffset;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = super.hashCode();
        // Example: super hash 218, line 10, offset 4 gives 218*31+10+4 = 6772. Line and offset are
        // summed, so (10,4) and (4,10) collide, but equals still tells them apart. Large values
        // wrap silently.
        result = prime * result + getLineNumber() + getGPOffset();
        return result;

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The getClass check keeps a NaturalStatementEvent from ever equaling a
        // ProgramInformationEvent that has the same base fields.
        if (obj == null || getClass() != obj.getClass())
            return false;
        if (!super.equals(obj))
            return false;

        final NaturalStatementEvent other = (NaturalStatementEvent) obj;
        if (getLineNumber() != other.getLineNumber())
            return false;
        if (getGPOffset() != other.getGPOffset())
            return false;

        return true;
    }

    @Override
    public String toString() {
        // Format: type, program, copycode name, then (line, GP offset, copyCodeId).
        return this.getType() + " " + this.getCurrentProgram() + " " + this.getCopycodeName() + " (" + getLineNumber()
            + "," + getGPOffset() + "," + getCopyCodeId() + ")";
    }

}
