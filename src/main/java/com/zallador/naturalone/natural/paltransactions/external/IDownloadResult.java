/*
 * Returned by downloadSource: the source as an array of strings, with the server's increment kept
 * separately.
 */
package com.zallador.naturalone.natural.paltransactions.external;

/**
 * A downloaded source: its lines and the line number increment of the server.
 */
public interface IDownloadResult {

	String[] getSource();

	int getLineIncrement();
}
