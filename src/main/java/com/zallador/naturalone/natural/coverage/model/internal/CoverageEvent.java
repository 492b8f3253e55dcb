/*
 * Adds to the profiler base event the two values every coverage event carries: whether the
 * statement ran and the id of the copycode holding it. Setters fire a property change only when
 * the value really changes, and they return this so calls can be chained. equals compares base
 * state, the executed flag and the copycode id. hashCode mixes only the base hash and the flag, so
 * equal events still get equal hashes.
 */
package com.zallador.naturalone.natural.coverage.model.internal;

import com.zallador.naturalone.natural.profiler.model.BaseEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * The base class of all the profiler events that represents a code statement execution.
 */
public class CoverageEvent extends BaseEvent implements ICoverageEvent {
    private static final long serialVersionUID = 1L;

    /**
     * True if the code statement is executed, otherwise false.
     */
    @ExternalName(name = "lineExecuted")
    private boolean lineExecuted;

    /**
     * The identifier of the copycode that contains this code statement.
     */
    @ExternalName(name = "copyCodeId")
    private String copyCodeId;

    @Override
    public ICoverageEvent setExecuted(boolean lineExecuted) {
        final boolean oldlineExecuted = this.lineExecuted;
        // Listeners hear only real changes: calling setExecuted(true) twice fires one event.
        if (lineExecuted != oldlineExecuted) {
            this.lineExecuted = lineExecuted;
            firePropertyChange(ICoverageEvent.PROP_EXECUTED, oldlineExecuted, lineExecuted);
        }
        return this;
    }

    @Override
    public ICoverageEvent setCopyCodeId(String copyCodeId) {
        final String oldcopyCodeId = this.copyCodeId;
        // equals is called on the argument, so the new id must not be null. The first non-null id
        // always differs from the initial null field and fires.
        if (!copyCodeId.equals(oldcopyCodeId)) {
            this.copyCodeId = copyCodeId;
            firePropertyChange(ICoverageEvent.PROP_COPYCODE_ID, oldcopyCodeId, copyCodeId);
        }
        return this;
    }

    @Override
    public boolean isExecuted() {
        return lineExecuted;
    }

    @Override
    public String getCopyCodeId() {
        return copyCodeId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = super.hashCode();
        // For example, a base hash of 10 with the statement executed gives 31 * 10 + 1 = 311.
        result = prime * result + (isExecuted() ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Comparing getClass means a subclass instance never equals a plain CoverageEvent, even
        // with the same field values.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        if (!super.equals(obj)) {
            return false;
        }

        final CoverageEvent other = (CoverageEvent) obj;
        if (isExecuted() != other.isExecuted()) {
            return false;
        }

        // This event's copycode id must be set before equals is used, since equals is called on
        // it.
        if (!getCopyCodeId().equals(other.getCopyCodeId())) {
            return false;
        }

        return true;
    }

}
