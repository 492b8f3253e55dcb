/*
 * Pairs a recorded statement kind with its Natural line; the visitor creates these values.
 */
package com.zallador.naturalone.natural.profiler.handlers;

import com.zallador.naturalone.natural.parser.internal.EStatement;

public class NaturalObjectStatement
{
	private EStatement statement;
	private int naturalLine;

	public NaturalObjectStatement(EStatement statement, int naturalLine)
	{
		this.statement = statement;
		this.naturalLine = naturalLine;
	}

	public String getStatement()
	{
		// Returns the enum constant name, such as IF.
		return statement.name();
	}

	public int getNaturalLine()
	{
		return naturalLine;
	}
}
