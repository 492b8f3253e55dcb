/*
 * A read-only view returned by getPalProperties. It gives the server type as a number and as text,
 * the versions, session id, default code page, host, logon library and counter, and flags for SSL,
 * Web I/O, UTF-8 and time stamp checks. getNdvType is the value that INatParm.get expects.
 */
package com.zallador.naturalone.natural.paltransactions.external;

import com.zallador.naturalone.natural.pal.external.EAttachSessionType;

/**
 * What the server told about itself when the client connected.
 */
public interface IPalProperties {

	int getNdvType();

	String getNdvTypeString();

	int getNdvVersion();

	int getNatVersion();

	int getPalVersion();

	int getWebioVersion();

	String getNdvSessionId();

	String getDefaultCodePage();

	String getHostName();

	String getDevEnvPath();

	boolean isDevEnv();

	boolean isSsl();

	boolean isWebIOServer();

	String getLogonLibrary();

	int getLogonCounter();

	EAttachSessionType getAttachSessionType();

	boolean isSutf8();

	boolean timeStampCheck();
}
