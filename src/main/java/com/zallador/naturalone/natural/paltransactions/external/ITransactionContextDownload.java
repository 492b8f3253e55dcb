package com.zallador.naturalone.natural.paltransactions.external;

/**
 * The context of a series of downloads.
 */
public interface ITransactionContextDownload extends ITransactionContext {
}
