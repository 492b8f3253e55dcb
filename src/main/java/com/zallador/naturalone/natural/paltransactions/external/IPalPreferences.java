/*
 * Set through setPalPreferences and only read from then on. It covers label creation and format,
 * replacing line number references with labels, time stamp checks, the trust store with its
 * password, and whether authentication is required.
 */
package com.zallador.naturalone.natural.paltransactions.external;

/**
 * The preferences of the user that the transactions follow: time-out, trust store, labels, time stamp checks.
 */
public interface IPalPreferences {

	/** @return seconds to wait for a reply, 0 for no limit */
	int getTimeOut();

	boolean createLabelsInNewLine();

	String getLabelFormat();

	boolean replaceLineNoRefsWithLabels();

	boolean checkTimeStamp();

	String getTrustStore();

	String getTrustStorePwd();

	boolean isAuthenticationRequired();
}
