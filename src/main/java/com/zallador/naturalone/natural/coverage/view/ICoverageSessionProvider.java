package com.zallador.naturalone.natural.coverage.view;

import com.zallador.naturalone.natural.coverage.model.internal.ICoverageModel;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageViewModel;

/**
 * Access to the currently selected FCV file.
 *
 */
public interface ICoverageSessionProvider {

    /**
     * Access to the unfiltered coverage model of the currently selected file.
     */
    ICoverageModel getCoverageModel();

    /**
     * Access to the current active view model. The view model contains the coverage data after
     * applying filters and sorters on all levels (Tests, LIBs,...,Statements).
     */
    ICoverageViewModel getCoverageViewModel();

}
