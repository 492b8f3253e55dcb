/*
 * Passed to IPalTransactions.getLastMsg; message takes one ILastMsgRecord per call, between
 * startRetrieval and stopRetrieval.
 */
package com.zallador.naturalone.natural.paltransactions.external;

/**
 * Receives the messages of the last request one by one.
 */
public interface ILastMsgCallBack {

	void startRetrieval();

	void message(ILastMsgRecord record);

	void stopRetrieval();
}
