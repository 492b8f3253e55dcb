package com.zallador.naturalone.natural.coverage.model.internal;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;

/**
 * The coverage model object factory interface. This interface declares the methods which
 * could be used to create new coverage model objects.
 */
public interface ICoverageModelObjectFactory {
    
    /**
     * Creates a new coverage model for the given PAL-transactions.
     *
     * @param palTransactions the PAL-transactions to create a model for.
     * @return the new coverage model.
     */
    ICoverageModel createCoverageModel(final IPalTransactions palTransactions);
    
    /**
     * Returns a new {@code IProgramInformationEvent} object.
     *
     * @return the new {@code IProgramInformationEvent} object.
     */
    IProgramInformationEvent createProgramStartEvent();
    
    /**
     * Returns a new {@code INaturalStatementEvent} object.
     *
     * @return the new {@code INaturalStatementEvent} object.
     */
    INaturalStatementEvent createNaturalStatementEvent();
    
}
