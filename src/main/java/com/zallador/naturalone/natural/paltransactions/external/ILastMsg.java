/*
 * Returned by IPalTransactions.getLastMsg as a list of ILastMsgRecord.
 */
package com.zallador.naturalone.natural.paltransactions.external;

import java.util.List;

/**
 * The messages the server recorded for the last request.
 */
public interface ILastMsg {

	List<ILastMsgRecord> getErros();
}
