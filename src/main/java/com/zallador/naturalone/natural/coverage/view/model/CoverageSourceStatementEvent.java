package com.zallador.naturalone.natural.coverage.view.model;

import com.zallador.naturalone.natural.coverage.model.internal.ICoverageEvent;
import com.zallador.naturalone.natural.coverage.model.internal.NaturalStatementEvent;

/**
 * Wraps a statement event so that hash maps treat events with the same line number and executed
 * flag as one statement.
 */
public class CoverageSourceStatementEvent implements ICoverageSourceStatementEvent {

	private ICoverageEvent coverageEvent;

	/*
	 * Constructor for source statement event.
	 * 
	 * @param coverageEvent The coverage event on the event model.
	 */
	public CoverageSourceStatementEvent(ICoverageEvent coverageEvent) {
		this.coverageEvent = coverageEvent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.coverage.view.model.ICoverageSourceStatementEvent
	 * #getEvent()
	 */
	@Override
	public ICoverageEvent getEvent() {
		return coverageEvent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {

			return false;
		}
		final CoverageSourceStatementEvent other = (CoverageSourceStatementEvent) obj;

		// conditions for statement events being same :
		// 1. should have the same line number
		// 2. should have same executed flag.
		if (getEvent().isExecuted() != other.getEvent().isExecuted()) {

			return false;
		}

		// The event must be a NaturalStatementEvent instance, not just an ICoverageEvent, or these
		// casts fail.
		final int thisLine = ((NaturalStatementEvent) getEvent()).getLineNumber();
		final int otherLine = ((NaturalStatementEvent) other.getEvent()).getLineNumber();

		if (thisLine != otherLine) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		final int thisLine = ((NaturalStatementEvent) getEvent()).getLineNumber();
		final boolean executedFlag = ((NaturalStatementEvent) getEvent()).isExecuted();
		// Line 10 executed gives 31 + 10 + 1 = 42, and line 11 not executed also gives 42. Such
		// collisions are allowed because equals still compares both fields.
		result = prime * result + thisLine + (executedFlag ? 1 : 0);
		return result;
	}

}
