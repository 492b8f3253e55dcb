package com.zallador.naturalone.natural.coverage.view;

import com.zallador.naturalone.natural.coverage.model.internal.ICoverageModel;
import com.zallador.naturalone.natural.coverage.view.layout.ICoverageLayout;

public interface ICoverageView {

	/**
	 * VIEW_ID for the corresponding plugin.xml
	 */
	public static final String VIEW_ID_COVERAGE = "com.zallador.naturalone.natural.coverage.view";

	void setInput(ICoverageViewInput coverageViewInput);

	ICoverageViewInput getInput();

	void setCoverageModel(ICoverageModel model);

	/**
	 * CoverageViewNdvInput calls setup with the model before starting the monitor session that
	 * fills it.
	 */
	void setup(ICoverageModel model);

	ICoverageLayout getCurrentLayout();
	
	/**
	 * Change the current layout with an other.
	 * @param coverageLayout
	 */
	void setCurrentLayout(ICoverageLayout coverageLayout);
}
