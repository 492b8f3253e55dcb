/*
 * The single entry point for making transaction objects, and the step where the SQL identification
 * is attached.
 */
package com.zallador.naturalone.natural.paltransactions.external;

import com.zallador.naturalone.natural.paltransactions.internal.PalTransactions;

/**
 * Makes the transactions of a client with a Natural Development Server.
 */
public final class PalTransactionsFactory {

	/**
	 * Private, so the class only offers its static method and can't be instantiated.
	 */
	private PalTransactionsFactory() {
	}

	/**
	 * @param clientIdentification
	 *            the id and versions of the client
	 * @param sqlIdentification
	 *            asks for an SQL logon when the server needs one, may be null
	 * @return new transactions, not yet connected
	 */
	public static IPalTransactions newInstance(IPalClientIdentification clientIdentification,
			IPalSQLIdentification sqlIdentification) {
		// The object is created without a connection; the caller connects it later. The SQL
		// identification may be null and is passed through as it is.
		PalTransactions transactions = new PalTransactions(clientIdentification);
		transactions.setPalSQLIdentification(sqlIdentification);
		return transactions;
	}
}
