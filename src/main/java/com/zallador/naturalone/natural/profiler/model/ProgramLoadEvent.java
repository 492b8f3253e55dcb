package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.EInvocationType;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramLoadEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Represents a program load event within the profiler model.
 * 
 */
@ExternalName(name = "programload")
public class ProgramLoadEvent extends ProgramEvent implements IProgramLoadEvent {

	/**
	 * A constant that identifies the serializable status of this class and its subclasses.
	 */
	private static final long serialVersionUID = 1L;

	/** The name of the load library (either STEPLIB or a locally cataloged library). */
	@ExternalName(name = "loadlibrary")
	private String loadLibrary = "";
	/** The name of the loaded program. */
	@ExternalName(name = "programname")
	private String programName = "";
	/**
	 * Either FNAT (first FETCH RETURN), FUSE (first CALLNAT/PERFORM), NNAT (new Natural program on the stack), or NUSE
	 * (new CALLNAT program on the stack), or UNKNOWN for cobol programs.
	 */
	@ExternalName(name = "invocationtype")
	private EInvocationType invocationType = EInvocationType.UNKNOWN;

	/**
	 * The default constructor sets explicitly the program load type.
	 */
	public ProgramLoadEvent() {
		// Runs before any listener can be registered, so this type change notifies nobody. The
		// type selects the slot in the model's per-type event lists.
		setType(EEventType.PROGRAM_LOAD);
	}

	/**
	 * {@inheritDoc}
	 */
	public IProgramLoadEvent setLoadLibrary(String loadLibrary) {
		String oldLoadLibrary = this.loadLibrary;
		// A null argument throws NullPointerException before anything is stored. A change is
		// reported only when the content differs.
		if (!loadLibrary.equals(oldLoadLibrary)) {
			this.loadLibrary = loadLibrary;
			firePropertyChange("LOAD_LIBRARY", oldLoadLibrary, loadLibrary);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLoadLibrary() {
		return loadLibrary;
	}

	/**
	 * {@inheritDoc}
	 */
	public IProgramLoadEvent setProgramName(String programName) {
		String oldProgramName = this.programName;
		// Same rule as the load library: null is rejected, and only a content change notifies
		// listeners.
		if (!programName.equals(oldProgramName)) {
			this.programName = programName;
			firePropertyChange("PROGRAM_NAME", oldProgramName, programName);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getProgramName() {
		return programName;
	}

	/**
	 * {@inheritDoc}
	 */
	public IProgramLoadEvent setInvocationType(EInvocationType invocationType) {
		EInvocationType oldInvocationType = this.invocationType;
		// Enum values are compared by identity, and a null invocation type is accepted and stored.
		// The field starts as UNKNOWN.
		if (invocationType != oldInvocationType) {
			this.invocationType = invocationType;
			firePropertyChange("INVOCATION_TYPE", oldInvocationType, invocationType);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public EInvocationType getInvocationType() {
		return invocationType;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// An exact class match keeps a program load event from equaling any other program event
		// subclass.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}

		ProgramLoadEvent other = (ProgramLoadEvent) obj;
		// Load library, program name and invocation type all take part in equality. The two
		// strings start empty and their setters cannot store null, so these equals calls have
		// non-null receivers.
		if (!this.getLoadLibrary().equals(other.getLoadLibrary())) {
			return false;
		}
		if (!this.getProgramName().equals(other.getProgramName())) {
			return false;
		}
		if (this.getInvocationType() != other.getInvocationType()) {
			return false;
		}
		return true;
	}

}
