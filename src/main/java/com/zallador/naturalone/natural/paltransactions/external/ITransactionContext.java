package com.zallador.naturalone.natural.paltransactions.external;

/**
 * State that a series of requests of the same kind shares (made by createTransactionContext).
 */
public interface ITransactionContext {
}
