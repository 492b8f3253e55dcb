package com.zallador.naturalone.natural.paltransactions.external;

/**
 * The messages the server recorded for the last request.
 */
public interface ILastMsg {

	ILastMsgRecord[] getErros();
}
