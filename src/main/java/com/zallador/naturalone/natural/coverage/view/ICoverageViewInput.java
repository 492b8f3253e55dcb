/*
 * Lets a coverage view ask its input to load coverage data.
 */
package com.zallador.naturalone.natural.coverage.view;

public interface ICoverageViewInput {

	void loadCodeCovergaeData(final ICoverageView coverageView);

}
