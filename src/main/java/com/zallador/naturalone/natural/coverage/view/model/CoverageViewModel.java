/*
 * Top-level view model that feeds coverage events into a single object container. It builds the
 * container lazily on the first event and passes every event to it. It also notes whether any
 * Natural statement event has arrived. It registers itself as the container's listener and relays
 * each modelChanged to its own listeners. clear disposes the container, so the next event builds a
 * fresh one.
 */
package com.zallador.naturalone.natural.coverage.view.model;

import com.zallador.naturalone.natural.coverage.model.internal.ICoverageEvent;
import com.zallador.naturalone.natural.coverage.model.internal.ICoverageModel;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

public class CoverageViewModel
		implements
			ICoverageViewModel,
			ICoverageViewModelListener {

	/**
	 * Duplicates are allowed, so a listener added twice is notified twice.
	 */
	private List<ICoverageViewModelListener> listeners = new ArrayList<ICoverageViewModelListener>();
	private CoverageObjectContainer coverageContainer;
	private ICoverageModel coverageModel;
	/**
	 * Starts true and has no setter in this class.
	 */
	private boolean isStatementsEnabled = true;
	/**
	 * Only ever set to true; clear leaves it unchanged.
	 */
	private boolean statementsAvailable = false;

	public void modelChanged(PropertyChangeEvent evt) {

		// Listeners are called in the order they were registered. Adding or removing one during
		// this loop throws ConcurrentModificationException.
		for (ICoverageViewModelListener listener : listeners) {
			listener.modelChanged(evt);
		}
	}

	public ICoverageObjectContainer getCoverageContainer() {
		return (coverageContainer);
	}

	public void clear() {
		if (coverageContainer != null) {
			coverageContainer.dispose();
			coverageContainer = null;
		}
	}

	@Override
	public String toString() {
		return "Coverage View Model";
	}

	public void addListener(ICoverageViewModelListener listener) {
		listeners.add(listener);

	}

	public void removeListener(ICoverageViewModelListener listener) {
		listeners.remove(listener);
	}

	public void setCoverageModel(ICoverageModel coverageModel) {
		this.coverageModel = coverageModel;

	}

	public ICoverageModel getCoverageModel() {
		return coverageModel;
	}

	/**
	 * Returns whether the statements node is enabled.
	 * 
	 * @return isStatementsEnabled
	 */
	public boolean isStatementsEnabled() {
		return isStatementsEnabled;
	}

	public ICoverageRoot addChildren(ICoverageEvent event,
			List<Class<? extends ICoverageRoot>> classes) {

		if (!statementsAvailable
				&& event.getType() == EEventType.NATURAL_STATEMENT)
			statementsAvailable = true;

		if (coverageContainer == null) {
			// The first event seeds the container, which gets a null parent and this object as
			// both its model and its listener.
			coverageContainer = new CoverageObjectContainer(null, event, this,
					this);
		}
		coverageContainer.addChildren(event, classes);

		// Always returns null; the caller reaches the tree through getCoverageContainer.
		return null;
	}
}
