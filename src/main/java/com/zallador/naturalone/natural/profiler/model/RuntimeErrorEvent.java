/*
 * A trace event for a Natural runtime error. It carries the error number, the abend code of an
 * external program and the name of the error transaction program. The constructor fixes the type
 * to RUNTIME_ERROR. Each setter fires a property change only when the value differs and returns
 * this for chaining. equals extends TraceEvent.equals with these three fields.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IRuntimeErrorEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Represents a runtime error within the profiler model.
 */
@ExternalName(name = "runtimeerror")
public class RuntimeErrorEvent extends TraceEvent implements IRuntimeErrorEvent {

	/**
	 * A constant that identifies the serializable status of this class and its subclasses.
	 */
	private static final long serialVersionUID = 1L;

	/** The Natural error number. */
	@ExternalName(name = "errornumber")
	private int errorNumber;
	/** The abend code of an external program. */
	@ExternalName(name = "externalabendcode")
	private String externalAbendCode = "";
	/** The name of the program that handles the error. */
	@ExternalName(name = "errortransactionprogram")
	private String errorTransactionProgram = "";

	/**
	 * The default constructor sets explicitly the runtime error type.
	 */
	public RuntimeErrorEvent() {
		// The type is fixed once here, so callers only fill in the error details.
		setType(EEventType.RUNTIME_ERROR);
	}

	/**
	 * {@inheritDoc}
	 */
	public IRuntimeErrorEvent setErrorNumber(int errorNumber) {
		// The error number starts at 0, so setting 0 on a new event fires no change.
		int oldErrorNumber = this.errorNumber;
		if (errorNumber != oldErrorNumber) {
			this.errorNumber = errorNumber;
			firePropertyChange(PROP_ERROR_NUMBER, oldErrorNumber, errorNumber);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getErrorNumber() {
		return errorNumber;
	}

	/**
	 * {@inheritDoc}
	 */
	public IRuntimeErrorEvent setExternalAbendCode(String externalAbendCode) {
		String oldExternalAbendCode = this.externalAbendCode;
		// Calling equals on the argument makes a null abend code throw NullPointerException, which
		// keeps the field non-null.
		if (!externalAbendCode.equals(oldExternalAbendCode)) {
			this.externalAbendCode = externalAbendCode;
			firePropertyChange(PROP_EXTERNAL_ABEND_CODE, oldExternalAbendCode, externalAbendCode);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getExternalAbendCode() {
		return externalAbendCode;
	}

	/**
	 * {@inheritDoc}
	 */
	public IRuntimeErrorEvent setErrorTransactionProgram(String errorTransactionProgram) {
		String oldErrorTransactionProgram = this.errorTransactionProgram;
		// The same rule holds for the program name: it is either replaced by a non-null string or
		// the call throws.
		if (!errorTransactionProgram.equals(oldErrorTransactionProgram)) {
			this.errorTransactionProgram = errorTransactionProgram;
			firePropertyChange(PROP_ERROR_TRANSACTION_PROGRAM, oldErrorTransactionProgram, errorTransactionProgram);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getErrorTransactionProgram() {
		return errorTransactionProgram;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Requiring the same runtime class keeps equality symmetric with other TraceEvent
		// subclasses.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}

		RuntimeErrorEvent other = (RuntimeErrorEvent) obj;
		// Inherited state has already matched at this point. The error number is compared first,
		// then the two strings, which the setters keep non-null.
		if (this.getErrorNumber() != other.getErrorNumber()) {
			return false;
		}
		if (!this.getExternalAbendCode().equals(other.getExternalAbendCode())) {
			return false;
		}
		if (!this.getErrorTransactionProgram().equals(other.getErrorTransactionProgram())) {
			return false;
		}
		return true;
	}

}
