/*
 * Returns a new concrete instance on each call: a CoverageModel bound to the given
 * PAL-transactions, or an unconfigured program-information or statement event. Nothing is cached
 * between calls.
 */
package com.zallador.naturalone.natural.coverage.model.internal;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;

/**
 * The coverage model object factory class.
 */
public class CoverageModelObjectFactory implements ICoverageModelObjectFactory {

    @Override
    public ICoverageModel createCoverageModel(IPalTransactions palTransactions) {
        return new CoverageModel(palTransactions);
    }

    @Override
    public IProgramInformationEvent createProgramStartEvent() {
        return new ProgramInformationEvent();
    }

    @Override
    public INaturalStatementEvent createNaturalStatementEvent() {
        return new NaturalStatementEvent();
    }

}
