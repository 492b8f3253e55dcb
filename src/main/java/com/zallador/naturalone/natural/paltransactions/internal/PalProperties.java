/*
 * Carries the properties a server reports for a session as one read-only record. It has no
 * setters, so its fields are filled only by a mapper that writes fields directly, as the mapper of
 * PalTransactions does when it converts the "properties" of a connect reply. Each field's name is
 * its JSON key, so renaming a field stops that field from being filled.
 */
package com.zallador.naturalone.natural.paltransactions.internal;

import com.zallador.naturalone.natural.pal.external.EAttachSessionType;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;

import java.io.Serializable;

/**
 * The record behind {@link IPalProperties}: its fields are what the server sends and receives.
 */
public class PalProperties implements IPalProperties, Serializable {

	private static final long serialVersionUID = 1L;

	private int ndvType;
	private String ndvTypeString;
	private int ndvVersion;
	private int natVersion;
	private int palVersion;
	private int webioVersion;
	private String ndvSessionId;
	private String defaultCodePage;
	private String hostName;
	private String devEnvPath;
	private boolean devEnv;
	private boolean ssl;
	private boolean webIOServer;
	private String logonLibrary;
	private int logonCounter;
	private EAttachSessionType attachSessionType;
	private boolean sutf8;
	private boolean timeStampCheck;

	/**
	 * The mapper needs this constructor to create the record before it sets fields. A record made
	 * only this way has every number 0, every flag false and every reference null.
	 */
	public PalProperties() {
	}

	@Override
	public int getNdvType() {
		return ndvType;
	}

	@Override
	public String getNdvTypeString() {
		return ndvTypeString;
	}

	@Override
	public int getNdvVersion() {
		return ndvVersion;
	}

	@Override
	public int getNatVersion() {
		return natVersion;
	}

	@Override
	public int getPalVersion() {
		return palVersion;
	}

	@Override
	public int getWebioVersion() {
		return webioVersion;
	}

	@Override
	public String getNdvSessionId() {
		return ndvSessionId;
	}

	@Override
	public String getDefaultCodePage() {
		return defaultCodePage;
	}

	@Override
	public String getHostName() {
		return hostName;
	}

	@Override
	public String getDevEnvPath() {
		return devEnvPath;
	}

	@Override
	public boolean isDevEnv() {
		return devEnv;
	}

	@Override
	public boolean isSsl() {
		return ssl;
	}

	@Override
	public boolean isWebIOServer() {
		return webIOServer;
	}

	@Override
	public String getLogonLibrary() {
		return logonLibrary;
	}

	@Override
	public int getLogonCounter() {
		return logonCounter;
	}

	@Override
	public EAttachSessionType getAttachSessionType() {
		return attachSessionType;
	}

	@Override
	public boolean isSutf8() {
		return sutf8;
	}

	/**
	 * Named without the is prefix. The mapper reads fields, not getters, so the name has no effect
	 * on mapping.
	 */
	@Override
	public boolean timeStampCheck() {
		return timeStampCheck;
	}
}
