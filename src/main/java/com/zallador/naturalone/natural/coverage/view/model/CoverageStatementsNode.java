/*
 * Records statement coverage for one node in the view tree. Events are kept in an executed map or
 * a not-executed map, each keyed by the event itself, and they are never added as child nodes.
 * Because of the map, an event equal to one already stored is counted once and fires
 * PROP_STATEMENT only when it is first added. Line numbers come back sorted. The statement total
 * is the parent's total minus the totals of its siblings that are not statement nodes.
 */
package com.zallador.naturalone.natural.coverage.view.model;

import com.zallador.naturalone.natural.coverage.model.internal.ICoverageEvent;
import com.zallador.naturalone.natural.coverage.model.internal.INaturalStatementEvent;
import com.zallador.naturalone.natural.profiler.model.internal.EProgramType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoverageStatementsNode extends CoverageCopyCodeNode
		implements
			ICoverageStatementsNode {

	/**
	 * Key and value are the same event, so the map works as a set and relies on the event's equals
	 * and hashCode to spot duplicates.
	 */
	private Map<ICoverageEvent, ICoverageEvent> statementsExecuted = new HashMap<ICoverageEvent, ICoverageEvent>();
	private Map<ICoverageEvent, ICoverageEvent> statementsNotExecuted = new HashMap<ICoverageEvent, ICoverageEvent>();

	public CoverageStatementsNode(ICoverageRoot parent, ICoverageEvent event,
			ICoverageViewModel model, ICoverageViewModelListener listener) {
		super(parent, event, model, listener);
	}

	public ICoverageRoot addStatementNode(ICoverageEvent event,
			List<Class<? extends ICoverageRoot>> classes) {
		if (event.isExecuted()) {
			// check if this event already has been added
			ICoverageEvent foundEvent = statementsExecuted.get(event);
			if (foundEvent == null) {
				// Statement events are not added to the tree; they are only
				// kept in a map so that each event is counted once.
				statementsExecuted.put(event, event);
				firePropertyChange(PROP_STATEMENT, null, this);
			}
		} else {
			// check if this event already has been added
			ICoverageEvent foundEvent = statementsNotExecuted.get(event);
			if (foundEvent == null) {
				statementsNotExecuted.put(event, event);
				firePropertyChange(PROP_STATEMENT, null, this);
			}
		}
		// Every path returns null because no child node is created.
		return null;
	}

	public ArrayList<Integer> getStatementLineNumbers(boolean isExecuted) {

		Collection<ICoverageEvent> coverageEvents;
		if (isExecuted) {
			coverageEvents = statementsExecuted.values();
		} else {
			coverageEvents = statementsNotExecuted.values();
		}

		ArrayList<Integer> lines = new ArrayList<Integer>();
		for (ICoverageEvent current : coverageEvents) {
			// Every stored event must be an INaturalStatementEvent, or this cast throws
			// ClassCastException.
			lines.add(((INaturalStatementEvent) current).getLineNumber());
		}

		Collections.sort(lines, new Comparator<Integer>() {

			@Override
			public int compare(Integer o1, Integer o2) {
				return o1 - o2;
			}
		});

		return (lines);
	}

	/**
	 * Returns the number of executed Statements.
	 * 
	 * @return number of executed Statements
	 */
	@Override
	public long getExecutedStatementsCount() {
		return statementsExecuted.size();
	}

	public boolean hasStatementEvents() {
		// Only executed statements count here, so a node holding only not-executed events returns
		// false.
		return !isEmptyExecutedStatementList();
	}

	public boolean isEmptyExecutedStatementList() {
		return statementsExecuted.size() == 0;
	}

	public boolean isEmptyNotExecutedStatementList() {
		return statementsNotExecuted.size() == 0;
	}

	@Override
	public long getNumberOfStatements() {
		int numberOfStatements = 0;
		long numberOfStatementsStatementContainer = 0;

		ICoverageRoot parent = this.getParent();

		// Needs a non-null parent. This node and any other statement nodes are skipped. E.g. a
		// parent total of 50 with other children of 20 and 10 leaves 20 for this node.
		for (ICoverageRoot current : parent.getChildren()) {
			if (!(current instanceof ICoverageStatementsNode))
				numberOfStatements += current.getNumberOfStatements();
		}

		numberOfStatementsStatementContainer = parent.getNumberOfStatements()
				- numberOfStatements;

		return numberOfStatementsStatementContainer;
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;

		ICoverageRoot other = (ICoverageRoot) obj;

		boolean isStmntCont1 = other instanceof ICoverageStatementsNode;
		// This class implements ICoverageStatementsNode, so the check reduces to requiring that
		// the other node is also a statements node.
		boolean isStmntCont2 = this instanceof ICoverageStatementsNode;

		if (isStmntCont1 != isStmntCont2)
			return false;

		return true;
	}

	public void setProgramTypeOfParent() {
		// The parent must be an ICoverageObjectNode, or this throws ClassCastException; its
		// program type is copied onto this node.
		ICoverageObjectNode objectNode = (ICoverageObjectNode) getParent();
		EProgramType programType = objectNode.getProgramType();
		setProgramType(programType);
	}
}
