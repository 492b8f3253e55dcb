/*
 * Contract for the top-level coverage view model. It covers access to the node container,
 * clearing, listener registration, a link to the underlying coverage model and a statements flag.
 * Events enter through the inherited addChildren.
 */
package com.zallador.naturalone.natural.coverage.view.model;

import com.zallador.naturalone.natural.coverage.model.internal.ICoverageModel;

public interface ICoverageViewModel extends ICoverageBase {

	/**
	 * @return coverageContainer - the container for all the coverage nodes
	 */
	ICoverageObjectContainer getCoverageContainer();

	void clear();

	void addListener(ICoverageViewModelListener listener);

	void removeListener(ICoverageViewModelListener listener);

	void setCoverageModel(ICoverageModel coverageModel);

	ICoverageModel getCoverageModel();

	boolean isStatementsEnabled();
}
