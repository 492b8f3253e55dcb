/*
 * Exposes only getters for name, type and time stamp, so each implementation decides how it keeps
 * the time stamp the server returns.
 */
package com.zallador.naturalone.natural.pal.external;

import com.zallador.naturalone.natural.paltransactions.internal.PalTimeStamp;

/**
 * The properties of an object that a transfer, check or catalog sends with it (see
 * ObjectProperties.Builder).
 */
public interface IFileProperties {

	String getName();

	int getType();

	/** @return the time stamp sent and, after the request, the one the server returned */
	PalTimeStamp getTimeStamp();
}
