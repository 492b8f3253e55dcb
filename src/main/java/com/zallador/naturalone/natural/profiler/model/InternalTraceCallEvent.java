package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IInternalTraceCallEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Represents an internal trace event within the profiler model.
 * 
 */
@ExternalName(name = "internaltracecall")
public class InternalTraceCallEvent extends TraceEvent implements IInternalTraceCallEvent {

	/**
	 * A constant that identifies the serializable status of this class and its subclasses.
	 */
	private static final long serialVersionUID = 1L;

	/** A string of colon-separated internal trace data items. */
	@ExternalName(name = "internaltracedata")
	private String internalTraceData = "";

	/**
	 * The default constructor sets explicitly the internal trace call type.
	 */
	public InternalTraceCallEvent() {
		setType(EEventType.INTERNAL_TRACE_CALL);
	}

	/**
	 * {@inheritDoc}
	 */
	public IInternalTraceCallEvent setInternalTraceData(String internalTraceData) {
		String oldInternalTraceData = this.internalTraceData;
		// A change is reported only when the content differs. A null argument throws
		// NullPointerException here, before anything is stored.
		if (!internalTraceData.equals(oldInternalTraceData)) {
			this.internalTraceData = internalTraceData;
			firePropertyChange("INTERNAL_TRACE_DATA", oldInternalTraceData, internalTraceData);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getInternalTraceData() {
		return internalTraceData;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// An exact class match keeps equality symmetric. An internal trace call never equals an
		// event of another class, even one sharing the same base fields.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}

		InternalTraceCallEvent other = (InternalTraceCallEvent) obj;
		// The trace data is compared by content. The field starts as an empty string and the
		// setter cannot store null, so this getter returns non-null.
		if (!this.getInternalTraceData().equals(other.getInternalTraceData())) {
			return false;
		}
		return true;
	}

}
