package com.zallador.naturalone.natural.common.server;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.internal.UtilityProtocol;

/**
 * This class processes utility trace parameters passed to the server.
 * <p>
 * Trace values starting with DEBUGL set the debug level of the utility protocol,
 * trace values starting with SRVTRC set the server trace level.
 */
public class ProcessUtilityTrace
{
	/**
	 * The debugLevel indicates the debug level of the debug messages (System.out).
	 */
	private int debugLevel;
	private int errorNr = 0;
	private String thisClass = "processUtilityTrace: ";
	private UtilityProtocol utilityProtocol;
	private IPalTransactions iPalTransactions;


	/**
	 * Checks the utility trace parameter and calls the appropriate method.
	 *
	 * @param pTraceValue Trace value that is passed to the Natural utility.
	 * @param pIPalTransactions Object to communicate with server.
	 * @return 0 if everything was ok, otherwise an error number.
	 */
	public int checkAndSetTraceValue(String pTraceValue, IPalTransactions pIPalTransactions)
	{
		// Starts at 999, so any input that reaches no setter is reported as an error. For example,
		// a bare "SRVTRC" is logged with empty text.
		errorNr = 999;
		String errorText = "";
		this.iPalTransactions = pIPalTransactions;
		utilityProtocol = new UtilityProtocol(iPalTransactions);
		debugLevel = utilityProtocol.getDebugLevel();
		if (debugLevel > 9000)
			System.out.println(thisClass + "Start of checkAndSetTraceValue with traceValue=" + pTraceValue);
		// The length check keeps substring(0, 6) in range. Prefixes are case-insensitive, so
		// "srvtrc3" passes "3" and "DEBUGL9001" sets level 9001.
		if (pTraceValue.length() > 5)
		{
			if (pTraceValue.substring(0, 6).toUpperCase().equals("SRVTRC"))
			{
				if (pTraceValue.length() > 6)
					errorNr = setServerTraceLevel(pTraceValue.substring(6));
			}
			else if (pTraceValue.substring(0, 6).toUpperCase().equals("DEBUGL"))
			{
				// A bare "DEBUGL" converts "" to 0, which sets debug level 0.
				errorNr = setUtilityDebugLevel(pTraceValue.substring(6));
			}
			else
				errorText = "Unknown trace value " + pTraceValue.trim();
		}
		else
			errorText = "Trace value to short " + pTraceValue.trim();

		/*
		 * Handle error
		 */
		if (errorNr != 0)
			errorLog(errorText);

		return errorNr;
	}

	/**
	 * Set the server trace level.
	 * Processes the utility call to the server to set the trace level.
	 *
	 * @param pTraceLevel server trace level.
	 * @return 0 if everything was ok or an error number if not.
	 */
	private int setServerTraceLevel(String pTraceLevel)
	{
		if (debugLevel > 9000)
			System.out.println(thisClass + "Start of setServerTraceLevel with pTraceLevel=" + pTraceLevel);
		/*
		 * Issue Utility Call
		 */
		utilityProtocol.initandfillUtilityBuffer("TPUSRINF00ST         0000   " + pTraceLevel);
		// The trace level is appended unpadded after the fixed header.
		short utilityId = 99;
		errorNr = utilityProtocol.utilityCall(utilityId);

		if (errorNr != 0)
		{
			if (debugLevel > 0)
				System.out.println(thisClass + "Error " + errorNr + " from Utility Call.");
			return errorNr;
		}

		/*
		 * Split up the answer
		 */
		String result = utilityProtocol.getUtilityBufferStr().substring(0, 285);

		// The reply must hold at least 285 characters. On "XE" the return code is in 20-23 and the
		// error text starts at 32.
		if (result.substring(2, 4).equals("XE"))
		{
			utilityProtocol.setNatShortErrorText(result.substring(32).trim());

			// A non-numeric code becomes 0 and is then replaced by 999 below.
			int rc = convertToInt(result.substring(20, 24));

			if (debugLevel > 0)
				System.out.println(thisClass + "Error XE " + result.substring(20).trim() + " from Utility Call.");

			/*
			 * Make sure an error is reported even without a return code
			 */
			if (rc == 0)
				rc = 999;

			return rc;
		}
		if (debugLevel > 9000)
		{
			System.out.println("Level " + result.substring(28, 32) + " Name " + result.substring(33, 65).trim() + " Library " + result.substring(65, 73).trim() + " DBID/FNR " + result.substring(73, 83).trim());
			System.out.println(thisClass + "End of setTraceLevel");
		}
		return 0;
	}

	/**
	 * Set the debug level of the Utility Protocol.
	 *
	 * @param pDebugValue debug level value (at most the first 4 characters are used).
	 * @return 0.
	 */
	private int setUtilityDebugLevel(String pDebugValue)
	{
		String st1;

		// Only the first four characters count, so "12345" gives 1234.
		if (pDebugValue.length() > 4)
			st1 = pDebugValue.substring(0, 4);
		else
			st1 = pDebugValue;
		utilityProtocol.setDebugLevel(convertToInt(st1));

		return 0;
	}

	/**
	 * Convert a String to int.
	 *
	 * @param dStr String with the number.
	 * @return Integer value of the String, or 0 if it is not a number.
	 */
	private int convertToInt(String dStr)
	{
		int value;

		try
		{
			value = Integer.parseInt(dStr.trim());
		}
		catch (NumberFormatException e)
		{
			if (debugLevel > 0)
				System.out.println("NumberFormatException:" + e);

			value = 0;
		}

		return value;
	}

	/**
	 * Writes an error message into the naturalone error log.
	 *
	 * @param errorText Error text.
	 */
	private void errorLog(String errorText)
	{
		// iPalTransactions is set in checkAndSetTraceValue before any call here.
		GetServerInfo getServerInfo = new GetServerInfo();
		Exception e = new Exception();
		String st1 = getServerInfo.readData(iPalTransactions);

		NaturalLog.logError(errorText + " (" + st1 + ")", e);
	}

}
