/*
 * Consolidated entry for one Natural statement at a given library, program and line. The full
 * constructor lets ConsolidatedEvent set the NATURAL_STATEMENT type and the location, then stores
 * the statement text. The statement is part of equality, so different statements on the same line
 * stay separate entries.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IConsolidatedStatementEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Consolidated natural statement implementation.
 */
@ExternalName(name="consolidatedstatement")
public class ConsolidatedStatementEvent extends ConsolidatedEvent implements IConsolidatedStatementEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor.
	 */
	public
	ConsolidatedStatementEvent()
	{
		super();
	}

	public
	ConsolidatedStatementEvent(String currentLibrary, String currentProgram, int programLine, String statement)
	{
		// The parent constructor sets type, library, program and line in that order before the
		// statement is added.
		super(EEventType.NATURAL_STATEMENT, currentLibrary, currentProgram, programLine);

		setStatement(statement);
	}

	@Override
	public String
	toString()
	{
		// Example: statement "FIND" gives "FIND " followed by the parent's program, library and
		// line text.
		return getStatement()+" "+super.toString();
	}
}
