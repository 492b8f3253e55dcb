/*
 * Holds one source field of a descriptor: its name, byte range and whether the line had the
 * indentation Predict writes. The setters store values without checks or change events, and
 * toSource builds the text that follows the indentation.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.external.ISubSuperDescriptor;

import java.io.Serializable;

/**
 * A source field of a descriptor, written as a comment line after the descriptor field: "NAME" or,
 * with the bytes it takes, "NAME(1-5)".
 */
public class SubSuperDescriptor implements ISubSuperDescriptor, Serializable {

    private static final long serialVersionUID = 1L;

    private String name = ""; //$NON-NLS-1$
    private int begin;
    private int end;
    private boolean generatedByPredict;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    @Override
    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * @return true if the line was indented as Predict writes it
     */
    public boolean isGeneratedByPredict() {
        return generatedByPredict;
    }

    public void setGeneratedByPredict(boolean generatedByPredict) {
        this.generatedByPredict = generatedByPredict;
    }

    /**
     * @return the text of the comment line after its indentation
     */
    public String toSource() {
        // The range is printed only when end is positive, so begin on its own is dropped: name ABC
        // with begin 1 and end 5 gives "ABC(1-5)", and with end 0 it gives just "ABC".
        return end > 0 ? String.format("%s(%d-%d)", name, begin, end) : name; //$NON-NLS-1$
    }
}
