package com.zallador.natural.devenv.services.runtimeproxy;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;

/**
 * Receives the PAL transactions of the runtime proxy once it is connected.
 */
public interface INaturalProxyBase {

	/**
	 * @param palTransactions the connected PAL transactions of the runtime proxy
	 */
	void setPalTransactions(IPalTransactions palTransactions);
}
