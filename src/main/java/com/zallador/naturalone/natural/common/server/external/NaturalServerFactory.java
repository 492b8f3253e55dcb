package com.zallador.naturalone.natural.common.server.external;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.server.internal.NaturalServer;
import com.zallador.naturalone.natural.paltransactions.external.IPalClientIdentification;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.PalTransactionsFactory;

/**
 * Static factory only; every overload ends in one of the two NaturalServer constructors.
 */
public final class NaturalServerFactory {

	/**
	 *  NaturalServerFactory - not to be instantiated
	 */
	 private NaturalServerFactory() {}

	 /**
	 *  newInstance - Initializer with init data as a parameter
	 */
	 public static INaturalServer newInstance(INaturalServerInitData naturalServerInitData) {
		 // Uses the plugin-wide client identification; only the overload taking an
		 // IPalClientIdentification lets the caller choose another.
		 IPalTransactions palTransactions = PalTransactionsFactory.newInstance(NaturalCommonPlugin.getPalClientIdentification(), null);
		 return newInstance(palTransactions, naturalServerInitData);
	 }

	 /**
	 *  newInstance - Initializer with Connection as a parameter
	 */
	 public static INaturalServer newInstance(INdvConnection ndvConnection) {
		 IPalTransactions palTransactions = PalTransactionsFactory.newInstance(NaturalCommonPlugin.getPalClientIdentification(), null);
		 return newInstance(palTransactions, ndvConnection);
	 }

	 /**
	 *  newInstance - Initializer with Connection as a parameter and IPalClientIdentification
	 */
	 public static INaturalServer newInstance(INdvConnection ndvConnection, IPalClientIdentification clientIdentification) {
		 // Same path as the plugin-wide overload, but the caller's identification goes to the PAL
		 // transactions.
		 IPalTransactions palTransactions = PalTransactionsFactory.newInstance(clientIdentification, null);
		 return newInstance(palTransactions, ndvConnection);
	 }

	 /**
	 *  newInstance - Initializer with PAL transactions and Connection as parameters
	 *
	 */
	 public static INaturalServer newInstance(IPalTransactions palTransactions, INdvConnection ndvConnection) {
		 // Callers that already hold PAL transactions can share them across servers through this
		 // overload and the next one.
		 return new NaturalServer(palTransactions, ndvConnection);
	 }

	 /**
	 *  newInstance - Initializer with PAL transactions and init data as parameters
	 *
	 */
	 public static INaturalServer newInstance(IPalTransactions palTransactions, INaturalServerInitData naturalServerInitData) {
		 return new NaturalServer(palTransactions, naturalServerInitData);
	 }
}
