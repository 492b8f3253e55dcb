/*
 * Holds the localized texts used by this package's server transactions. The static initializer has
 * Eclipse NLS fill each public static String field from the bundle named in BUNDLE_NAME, matching
 * bundle keys to field names.
 */
package com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * Base name of the properties bundle. A field whose key is absent from that bundle does not
	 * receive its text, so field names and keys must change together.
	 */
	private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest.messages"; //$NON-NLS-1$

	public static String DBValidator_NoDDMSelected;

	// VerifyDDM
	public static String VerifyDDM_DBMSmissing;
	public static String VerifyDDM_FileNotAvailable1;
	public static String VerifyDDM_FileNotAvailable2;
	public static String VerifyDDM_DataBaseResponseCode;
	public static String VerifyDDM_ErrorInGenerated;
	public static String VerifyDDM_ErrorInGeneratedRoutine;
	public static String VerifyDDM_NatError;

	// ServerService
	public static String ServerService_ServiceNotEmpty;

	// ReportJob
	public static String ReportJob_MonitorReceivingReport;

	// ResultNumberJob
	public static String ResultNumberJob_NoConnectionAvailable;

	// ReportTransactionHandler
	public static String ReportTransactionHandler_NatError;
	public static String ReportTransactionHandler_SyntaxError;
	public static String ReportTransactionHandler_FileNotAvailable1;
	public static String ReportTransactionHandler_FileNotAvailable2;
	public static String ReportTransactionHandler_DataBaseRespondCode;
	public static String ReportTransactionHandler_ResultError;

	// RequestFieldHeader
	public static String RequestFieldHeader_MaximumNumberExceeded;

	// RequestHeader
	public static String RequestHeader_ServiceTooLong;
	public static String RequestHeader_Details;
	public static String RequestHeader_Service;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor, because the class only holds static fields.
	 */
	private Messages() {
	}
}
