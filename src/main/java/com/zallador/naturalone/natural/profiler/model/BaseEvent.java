/*
 * Root of the event types. It holds the type plus the program library, copycode library, copycode
 * name and current program, which start as UNKNOWN or empty strings. The string setters call
 * equals on their argument, so they throw on null and these fields are never null. That lets
 * hashCode, equals and toString use them without null checks. Every setter fires a change event
 * only on a real change and returns this for chaining. The owning model is a transient link
 * outside equality and hashing, and consolidation is fixed to false here.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Base implementation for all event types.
 */
public abstract class BaseEvent extends ModelObject implements IBaseEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * UNKNOWN until a subclass constructor calls setType.
	 */
	@ExternalName(name="type")
	private
	EEventType	type = EEventType.UNKNOWN;

	@ExternalName(name="programlibrary")
	private
	String		programLibrary = "";

	@ExternalName(name="cclibrary")
	private
	String		copycodeLibrary = "";

	@ExternalName(name="ccname")
	private
	String		copycodeName = "";

	@ExternalName(name="currentprogram")
	private
	String		currentProgram = "";

	/**
	 * The model, for which this event is created.
	 */
	private transient IEventModel model;

	/**
	 * Default constructor.
	 */
	public
	BaseEvent()
	{
	}

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.profiler.model.IBaseEvent#setType(com.zallador.naturalone.natural.profiler.model.internal.EEventType)
	 */
	public IBaseEvent
	setType(EEventType type)
	{
		// Enum constants are singletons, so a reference comparison is enough to detect a change.
		EEventType	oldType = this.type;

		if (type != oldType)
		{
			this.type = type;
			firePropertyChange("TYPE", oldType, type);
		}

		return this;
	}

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.profiler.model.IBaseEvent#getType()
	 */
	public EEventType
	getType()
	{
		return type;
	}

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.profiler.model.IBaseEvent#setProgramLibrary(java.lang.String)
	 */
	public IBaseEvent
	setProgramLibrary(String programLibrary)
	{
		String	oldProgramLibrary = this.programLibrary;

		// A null argument throws NullPointerException here, before any state changes.
		if (!programLibrary.equals(oldProgramLibrary))
		{
			this.programLibrary = programLibrary;
			firePropertyChange("PROGRAM_LIBRARY", oldProgramLibrary, programLibrary);
		}

		return this;
	}

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.profiler.model.IBaseEvent#getProgramLibrary()
	 */
	public String
	getProgramLibrary()
	{
		return programLibrary;
	}

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.profiler.model.IBaseEvent#setCopycodeLibrary(java.lang.String)
	 */
	public IBaseEvent
	setCopycodeLibrary(String copycodeLibrary)
	{
		String oldCopycodeLibrary = this.copycodeLibrary;

		if (!copycodeLibrary.equals(oldCopycodeLibrary))
		{
			this.copycodeLibrary = copycodeLibrary;
			firePropertyChange("COPYCODE_LIBRARY", oldCopycodeLibrary, copycodeLibrary);
		}

		return this;
	}

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.profiler.model.IBaseEvent#getCopycodeLibrary()
	 */
	public String
	getCopycodeLibrary()
	{
		return copycodeLibrary;
	}

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.profiler.model.IBaseEvent#setCurrentProgram(java.lang.String)
	 */
	public IBaseEvent
	setCurrentProgram(String currentProgram)
	{
		String oldCurrentProgram = this.currentProgram;

		if (!currentProgram.equals(oldCurrentProgram))
		{
			this.currentProgram = currentProgram;
			firePropertyChange("CURRENT_PROGRAM", oldCurrentProgram, currentProgram);
		}

		return this;
	}

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.profiler.model.IBaseEvent#getCurrentProgram()
	 */
	public String
	getCurrentProgram()
	{
		return currentProgram;
	}

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.profiler.model.IBaseEvent#setCopycodeName(java.lang.String)
	 */
	public IBaseEvent
	setCopycodeName(String copycodeName)
	{
		String oldCopycodeName = this.copycodeName;

		if (!copycodeName.equals(oldCopycodeName))
		{
			this.copycodeName = copycodeName;
			firePropertyChange("COPYCODE_NAME", oldCopycodeName, copycodeName);
		}

		return this;
	}

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.profiler.model.IBaseEvent#getCopycodeName()
	 */
	public String
	getCopycodeName()
	{
		return copycodeName;
	}

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.profiler.model.IBaseEvent#isConsolidated()
	 */
	public boolean
	isConsolidated()
	{
		// Always false here; ConsolidatedEvent overrides this to return true.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zallador.naturalone.natural.profiler.model.IBaseEvent#setConsolidated(boolean)
	 */
	public void
	setConsolidated(boolean consolidated)
	{
		// N/A
	}

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.profiler.model.IBaseEvent#setModel(com.zallador.naturalone.natural.profiler.model.IEventModel)
	 */
	public void
	setModel(IEventModel model)
	{
		// The model is transient, so it is not serialized and must be set again after
		// deserialization; DataCollectModel sets it when an event is first stored.
		this.model = model;
	}

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.profiler.model.IBaseEvent#getProfilerModel()
	 */
	public IEventModel
	getProfilerModel()
	{
		return model;
	}

	@Override
	public int
	hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Folds the same five fields that equals compares, each multiplied in with 31, so equal
		// events always hash alike. The enum's hash is identity-based, so the values can differ
		// from one JVM run to the next and only suit in-memory maps.
		result = prime * result + getType().hashCode();
		result = prime * result + getProgramLibrary().hashCode();
		result = prime * result + getCopycodeLibrary().hashCode();
		result = prime * result + getCopycodeName().hashCode();
		result = prime * result + getCurrentProgram().hashCode();
		return result;
	}

	@Override
	public boolean
	equals(Object obj)
	{
		if (this == obj)
			return true;
		// Exact class check: events of different concrete types never compare equal, even when all
		// their fields match.
		if (obj == null || getClass() != obj.getClass())
			return false;
		BaseEvent other = (BaseEvent)obj;
		if (getType() != other.getType())
			return false;
		if (!getProgramLibrary().equals(other.getProgramLibrary()))
			return false;
		if (!getCopycodeLibrary().equals(other.getCopycodeLibrary()))
			return false;
		if (!getCopycodeName().equals(other.getCopycodeName()))
			return false;
		if (!getCurrentProgram().equals(other.getCurrentProgram()))
			return false;
		return true;
	}

	@Override
	public String
	toString()
	{
		// Example: a type, program "PROG1" and an empty copycode name give the type name, " PROG1"
		// and a trailing space.
		return getType()+" "+getCurrentProgram()+" "+getCopycodeName();
	}
}
