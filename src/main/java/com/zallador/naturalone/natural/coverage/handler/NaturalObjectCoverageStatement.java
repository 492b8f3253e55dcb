/*
 * Immutable pair of a boolean flag and a line number, both set by the constructor and read back
 * through getters.
 */
package com.zallador.naturalone.natural.coverage.handler;

public class NaturalObjectCoverageStatement {

	private boolean statement;
	private int naturalLine;

	public NaturalObjectCoverageStatement(boolean statement, int naturalLine) {
		this.statement = statement;
		this.naturalLine = naturalLine;
	}

	public boolean isStatement() {
		return statement;
	}

	public int getNaturalLine() {
		return naturalLine;
	}
}
