package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IConsolidatedEvent;

/**
 * Base implementation for consolidated events.
 */
public abstract class ConsolidatedEvent extends DataCollectingEvent implements IConsolidatedEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor.
	 */
	public
	ConsolidatedEvent()
	{
	}

	/**
	 * @param type The event type.
	 * @param currentLibrary The current library.
	 * @param currentProgram The current program.
	 * @param programLine The program line.
	 */
	public
	ConsolidatedEvent(EEventType type, String currentLibrary, String currentProgram, int programLine)
	{
		setType(type);

		// A null library or program throws NullPointerException in the setter.
		setCurrentLibrary(currentLibrary);
		setCurrentProgram(currentProgram);
		setProgramLine(programLine);
	}

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.profiler.model.IBaseEvent#isConsolidated()
	 */
	public boolean
	isConsolidated()
	{
		// Always true for this class and its subclasses.
		return true;
	}

	@Override
	public void
	setConsolidated(boolean consolidated)
	{
		// Setting true is accepted and ignored; only false throws.
		if (!consolidated)
			throw new UnsupportedOperationException();
	}

	@Override
	public String
	toString()
	{
		return getCurrentProgram()+"("+getCurrentLibrary()+")on line: "+getProgramLine();
	}
}
