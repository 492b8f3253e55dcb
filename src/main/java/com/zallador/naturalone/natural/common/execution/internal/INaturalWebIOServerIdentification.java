package com.zallador.naturalone.natural.common.execution.internal;

/**
 * Identifies the application server that runs the I/O of Natural applications.
 */
public interface INaturalWebIOServerIdentification
{
	/**
	 * @return the Web I/O version, one byte per part of major.minor.servicepack.patch
	 */
	int getVersion();
}
