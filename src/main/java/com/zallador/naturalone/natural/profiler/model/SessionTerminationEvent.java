/*
 * A trace event for the end of a Natural session. It records the termination return code, the ID
 * of the message issued at termination and the back-end program started afterwards. The
 * constructor fixes the type to SESSION_TERMINATION. Each setter stores a new value and fires a
 * property change only when it differs, then returns this for chaining. equals extends the
 * inherited comparison with these three fields.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.ISessionTerminationEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Represents the termination of a Natural session within the profiler model.
 */
@ExternalName(name = "sessiontermination")
public class SessionTerminationEvent extends SessionEvent implements ISessionTerminationEvent {

	/**
	 * A constant that identifies the serializable status of this class and its subclasses.
	 */
	private static final long serialVersionUID = 1L;

	/** The return code with which the session terminated. */
	@ExternalName(name = "terminationreturncode")
	private int terminationReturnCode;
	/** The ID of the message issued at the termination. */
	@ExternalName(name = "messageid")
	private String messageID = "";
	/** The name of the back-end program that is started after the session. */
	@ExternalName(name = "backendprogram")
	private String backEndProgram = "";

	/**
	 * The default constructor sets explicitly the session termination type.
	 */
	public SessionTerminationEvent() {
		// Fixing the type here means consumers can classify the event without any further setup.
		setType(EEventType.SESSION_TERMINATION);
	}

	/**
	 * {@inheritDoc}
	 */
	public ISessionTerminationEvent setTerminationReturnCode(int terminationReturnCode) {
		// The return code starts at 0. Setting 0 on a fresh event fires nothing, while setting 4,
		// for example, fires a change from 0 to 4.
		int oldTerminationReturnCode = this.terminationReturnCode;
		if (terminationReturnCode != oldTerminationReturnCode) {
			this.terminationReturnCode = terminationReturnCode;
			firePropertyChange(PROP_TERMINATION_RETURN_CODE, oldTerminationReturnCode, terminationReturnCode);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getTerminationReturnCode() {
		return terminationReturnCode;
	}

	/**
	 * {@inheritDoc}
	 */
	public ISessionTerminationEvent setMessageID(String messageID) {
		String oldMessageID = this.messageID;
		// equals is invoked on the argument, so passing null throws NullPointerException before
		// the field is touched. messageID therefore stays non-null.
		if (!messageID.equals(oldMessageID)) {
			this.messageID = messageID;
			firePropertyChange(PROP_MESSAGE_ID, oldMessageID, messageID);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getMessageID() {
		return messageID;
	}

	/**
	 * {@inheritDoc}
	 */
	public ISessionTerminationEvent setBackEndProgram(String backEndProgram) {
		String oldBackEndProgram = this.backEndProgram;
		// The same null rule keeps backEndProgram non-null, which lets equals call methods on it
		// directly.
		if (!backEndProgram.equals(oldBackEndProgram)) {
			this.backEndProgram = backEndProgram;
			firePropertyChange(PROP_BACK_END_PROGRAM, oldBackEndProgram, backEndProgram);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getBackEndProgram() {
		return backEndProgram;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The exact runtime class must match, so a SessionInitializationEvent never equals a
		// SessionTerminationEvent, even with identical inherited data.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}

		SessionTerminationEvent other = (SessionTerminationEvent) obj;
		// The fields are checked from cheapest to costliest: the int first, then the two strings.
		if (this.getTerminationReturnCode() != other.getTerminationReturnCode()) {
			return false;
		}
		if (!this.getMessageID().equals(other.getMessageID())) {
			return false;
		}
		if (!this.getBackEndProgram().equals(other.getBackEndProgram())) {
			return false;
		}
		return true;
	}

}
