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

/**
 * Leaf node holding the distinct statement lines of one source, split by executed flag.
 */
public class CoverageSourceStatementsNode extends CoverageCopyCodeNode implements ICoverageStatementsNode {

	/**
	 * Key and value are the same wrapper, and the first event seen for a line and flag is the one
	 * kept.
	 */
	private Map<ICoverageSourceStatementEvent, ICoverageSourceStatementEvent> statementsExecuted = new HashMap<ICoverageSourceStatementEvent, ICoverageSourceStatementEvent>();
	private Map<ICoverageSourceStatementEvent, ICoverageSourceStatementEvent> statementsNotExecuted = new HashMap<ICoverageSourceStatementEvent, ICoverageSourceStatementEvent>();

	public CoverageSourceStatementsNode(ICoverageRoot parent, ICoverageEvent event, ICoverageViewModel model,
			ICoverageViewModelListener listener) {
		super(parent, event, model, listener);
	}

	/**
	 * Add the statement Node to the model elements.
	 *
	 * @param event
	 *            The statement event.
	 * @param classes
	 *            List of classes.
	 * @return always null.
	 */
	@Override
	public ICoverageRoot addStatementNode(ICoverageEvent event, List<Class<? extends ICoverageRoot>> classes) {

		final ICoverageSourceStatementEvent coverageSourceStatementEvent = new CoverageSourceStatementEvent(event);
		// A line reported both executed and not executed ends up in both maps.
		if (event.isExecuted()) {
			final ICoverageSourceStatementEvent foundEvent = statementsExecuted.get(coverageSourceStatementEvent);
			if (foundEvent == null) {
				statementsExecuted.put(coverageSourceStatementEvent, coverageSourceStatementEvent);
				// Fired only when a new line is recorded; repeats of a known line stay silent.
				firePropertyChange("PROP_STATEMENT", null, this);
			}
		}
		else {
			final ICoverageSourceStatementEvent foundEvent = statementsNotExecuted.get(coverageSourceStatementEvent);
			if (foundEvent == null) {
				statementsNotExecuted.put(coverageSourceStatementEvent, coverageSourceStatementEvent);
				firePropertyChange("PROP_STATEMENT", null, this);
			}
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.naturalone.natural.coverage.view.model.
	 * ICoverageStatementsNode#getStatementLineNumbers(boolean)
	 */
	@Override
	public ArrayList<Integer> getStatementLineNumbers(boolean isExecuted) {
		Collection<ICoverageSourceStatementEvent> coverageEvents = null;
		if (isExecuted) {
			coverageEvents = statementsExecuted.values();
		}
		else {
			coverageEvents = statementsNotExecuted.values();
		}
		final ArrayList<Integer> lines = new ArrayList<Integer>();
		for (final ICoverageSourceStatementEvent current : coverageEvents) {
			final ICoverageEvent evt = current.getEvent();
			lines.add(((INaturalStatementEvent) evt).getLineNumber());
		}
		// Ascending order, e.g. {30, 5, 12} gives [5, 12, 30].
		Collections.sort(lines, new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				return o1 - o2;
			}
		});
		return lines;
	}

	/**
	 * To get the number of Executed Statements.
	 * 
	 * @return the number of executed statements
	 */
	@Override
	public long getExecutedStatementsCount() {
		// Counts distinct executed lines, not how often they ran.
		return statementsExecuted.size();
	}

	/**
	 * To check if the Executed statement event list is not empty.
	 * 
	 * @return true if IStatementEvent is not empty, else false
	 */
	@Override
	public boolean hasStatementEvents() {

		// Only executed statements count, so a node holding only not-executed lines reports false.
		return !isEmptyExecutedStatementList();
	}

	/**
	 * To check if the Executed statement event list is empty.
	 * 
	 * @return true if IStatementEvent is empty, else false
	 */
	@Override
	public boolean isEmptyExecutedStatementList() {
		return statementsExecuted.size() == 0;
	}

	/**
	 * Checks if the Unexecuted statement event list is empty.
	 * 
	 * @return true if IStatementEvent is empty, else false
	 */
	@Override
	public boolean isEmptyNotExecutedStatementList() {
		return statementsNotExecuted.size() == 0;
	}

	/**
	 * Gets the number of statements for a particular program or a library.
	 * 
	 * @return the number of statements for a particular program or a library.
	 */
	@Override
	public long getNumberOfStatements() {
		// The total comes from the parent, which must be set.
		return getParent().getNumberOfStatements();
	}

	/**
	 * Sets the program type of the parent.
	 */
	@Override
	public void setProgramTypeOfParent() {
		// The parent must be an ICoverageObjectNode. Callers invoke this only after the final
		// parent is set.
		final ICoverageObjectNode objectNode = (ICoverageObjectNode) getParent();
		final EProgramType programType = objectNode.getProgramType();
		setProgramType(programType);
	}

}
