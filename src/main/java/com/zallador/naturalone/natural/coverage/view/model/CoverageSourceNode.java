/*
 * Builds a tree node for one source, labelled by copy code name and library or, when the event
 * names no copy code, by program and library. Statement events go to a single statements child,
 * created on the first event, and equality rests on class and label only.
 */
package com.zallador.naturalone.natural.coverage.view.model;

import com.zallador.naturalone.natural.coverage.model.internal.ICoverageEvent;
import com.zallador.naturalone.natural.coverage.model.internal.INaturalStatementEvent;

import java.util.List;

public class CoverageSourceNode extends CoverageCopyCodeNode implements ICoverageSourceNode {

	public CoverageSourceNode(ICoverageRoot parent, ICoverageEvent event, ICoverageViewModel model,
			ICoverageViewModelListener listener) {
		super(parent, event, model, listener);
		final String copyCodeName = getCopyCodeName();
		String sourceName;
		String sourceLibrary;
		if (!copyCodeName.isEmpty()) {
			// event with copy code
			sourceName = copyCodeName;
			sourceLibrary = getCopyCodeLibrary();
		}
		else {
			// event without copy code
			sourceName = getProgram();
			sourceLibrary = getProgramLibrary();
		}
		// Replaces the label the superclass constructor set, so statement events get no
		// angle-bracket markers here; program "P1" in library "L1" gives "P1 (L1)".
		setLabel(sourceName + " (" + sourceLibrary + ")");
		setSourceName(sourceName);
		setLibraryName(sourceLibrary);
	}

	/**
	 * Add the statement Node to the model elements.
	 * 
	 * @param event
	 *            The event.
	 * @param classes
	 *            List of classes.
	 * @return always null.
	 */
	@Override
	public ICoverageRoot addStatementNode(ICoverageEvent event, List<Class<? extends ICoverageRoot>> classes) {
			ICoverageStatementsNode child = (ICoverageStatementsNode) super.createChild(event, classes);
			if (!hasChildren()) {
				addChild(child);
				child.setProgramTypeOfParent();
			}
			else {
				// A child is built on each call, but once one exists the new one is dropped and
				// the first stored child receives the event.
				Object[] cildren = getChildren().toArray();
				child = (ICoverageStatementsNode) cildren[0];
			}
			child.addStatementNode((INaturalStatementEvent) event, null);
		return null;
	}

	/**
	 * Unlike the superclass, the copy code id is not compared, so nodes with equal labels match as
	 * one child key.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ICoverageRoot other = (ICoverageRoot) obj;
		if (!getLabel().equals(other.getLabel()))
			return false;
		return true;
	}

}
