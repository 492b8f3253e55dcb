package com.zallador.naturalone.natural.common.server;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.internal.UtilityProtocol;

import java.util.ArrayList;

/**
 * This class reads and stores the steplibs and their attributes of a library
 * via a Utility Call.
 */
public class NscSteplibs
{
	/**
	 * Array list to store all library names
	 */
	private ArrayList<String> steplibName = new ArrayList<String>();

	/**
	 * Array list to store all dbids of the library.
	 */
	private ArrayList<String> steplibDBID = new ArrayList<String>();

	/**
	 * Array list to store all fnrs of the library.
	 */
	private ArrayList<String> steplibFNR = new ArrayList<String>();

	/**
	 * Array list to store all passwords of the steplibs
	 */
	private ArrayList<String> steplibPSW = new ArrayList<String>();

	/**
	 * Array list to store all ciphers of the steplibs
	 */
	private ArrayList<String> steplibCiph = new ArrayList<String>();

	/**
	 * Flag to indicate that the steplib data has been read.
	 */
	private boolean steplibDataRead = false;
	/**
	 * Error number after communication with the server.
	 */
	private int errorNr = 0;
	/**
	 * The debugLevel indicates the debug level of the debug messages (System.out).
	 */
	private int debugLevel;
	private String thisClass = "NscSteplibs: ";
	private UtilityProtocol upi;

	/**
	 * Creates a NscSteplibs object with debug level 0.
	 */
	public NscSteplibs()
	{
		super();
		debugLevel = 0;
	}

	/**
	 * Creates a NscSteplibs object with debug level propagated by a parameter.
	 *
	 * @param pdebugLevel Debug level.
	 */
	public NscSteplibs(int pdebugLevel)
	{
		super();
		debugLevel = pdebugLevel;
	}


	/**
	 * Stores the steplib data to the objects arrays.
	 * Uses the methods from UtilityProtocol to process the Utility calls.
	 *
	 * @param pLibrary Library for which the steplibs are read.
	 * @param pUser User with which the steplibs are read.
	 * @param palTransactions Object to communicate with server.
	 * @return 0 if everything was ok, otherwise an error number (from the Utility Call, -999 for a Natural error, or the NSC---L return code).
	 */
	public int readSteplibData(String pLibrary, String pUser, IPalTransactions palTransactions)
	{
		/*
		 * Initialization
		 */
		upi = new UtilityProtocol(palTransactions);

		upi.setDebugLevel(debugLevel);

		// Levels above 0 print errors, and levels above 9000 also print the trace.
		if (debugLevel > 9000)
		{
			System.out.println(thisClass + "Start of ReadSteplibData for lib: " + pLibrary + " user: " + pUser);
		}

		/*
		 * Build up string which will be transfered to the utility buffer
		 */
		String lLibrary = pLibrary;

		// Pads to 8 blanks, and substring(0, 8) below cuts longer names. For example, "LIB"
		// becomes "LIB     ". A null library or user throws NullPointerException.
		while (lLibrary.length() < 8)
			lLibrary = lLibrary + " ";

		String lUser = pUser;

		while (lUser.length() < 8)
			lUser = lUser + " ";

		// The request is a fixed-position record, so library and user must each occupy exactly 8
		// characters.
		upi.initandfillUtilityBuffer("TPUNSCIF00NS         0000   NSC---L 0000000000                " + lLibrary.substring(0, 8) + lUser.substring(0, 8) + "0000SYSL");

		/*
		 * Do the read
		 */
		short utilityId = 99;
		errorNr = upi.utilityCall(utilityId);

		if (errorNr != 0)
		{
			if (debugLevel > 0)
				System.out.println(thisClass + "Error " + errorNr + " from Utility Call.");

			errorLog("RC " + String.valueOf(errorNr) + " from Utility Call.", palTransactions);
			return errorNr;
		}

		// The reply must hold at least 538 characters, otherwise StringIndexOutOfBoundsException.
		// "XE" at offsets 2-3 marks a Natural error whose text is in 32-284.
		String result = upi.getUtilityBufferStr().substring(0, 538);

		if (result.substring(2, 4).equals("XE"))
		{
			upi.setNatShortErrorText(result.substring(32, 285).trim());
			errorLog(result.substring(32, 285).trim(), palTransactions);
			// -999 is reserved for a Natural error, whose text is then available from
			// getNatShortErrorText.
			return -999;
		}

		/*
		 * Split up the answer string: return code in 16-20,
		 * followed by up to 8 steplib entries starting at 37.
		 */
		result = upi.getUtilityBufferStr().substring(62, 371);

		// The return code is at offsets 78-81 of the buffer. A nonzero code is returned, but the
		// entries are still read.
		if (! result.substring(16, 20).equals("0000"))
		{
			if (debugLevel > 9000)
				System.out.println("RC " + result.substring(16, 20) + " from NSC---L");

			errorNr = convertToInt(result.substring(16, 20));
		}

		// This is set even with a nonzero NSC---L code, so numberSteplibs then reports the count
		// rather than -1.
		steplibDataRead = true;

		steplibName.clear();
		steplibDBID.clear();
		steplibFNR.clear();
		steplibPSW.clear();
		steplibCiph.clear();

		// The fields are stored in blocks: 8 names of 8 characters from 37, 8 DBIDs of 5 from 101,
		// FNRs from 141, passwords from 181 and ciphers from 245. For example, the last entry
		// (i=7) has its cipher at 301-308, which fits the 309-character slice. The first blank
		// name ends the list.
		for (int i = 0; i < 8; ++i)
		{
			int j = i * 8 + 37;
			int k = i * 5 + 101;

			if (result.substring(j, j + 8).equals("        "))
				break;

			// Values are kept as raw fixed-width fields, untrimmed, so names keep their trailing
			// blanks.
			steplibName.add(result.substring(j, j + 8));
			steplibDBID.add(result.substring(k, k + 5));
			steplibFNR.add(result.substring(k + 40, k + 45));
			steplibPSW.add(result.substring(j + 144, j + 152));
			steplibCiph.add(result.substring(j + 208, j + 216));

			if (debugLevel > 9000)
			{
				System.out.println("Library: " + result.substring(j, j + 8) + " DBID: " + result.substring(k, k + 5)
																							+ " FNR: " + result.substring(k + 40, k + 45)
																							+ " PSW: ********"
																							+ " Cipher: " + result.substring(j + 208, j + 216));
			}
		}

		if (debugLevel > 9000)
			System.out.println(thisClass + "End of ReadSteplibData.");

		return errorNr;
	}

	/**
	 * Returns number of stored steplibs of a library.
	 *
	 * @return Number of stored steplibs of that library, or -1 if no data has been read.
	 */
	public int numberSteplibs()
	{
		// -1 separates "never read" from a library with zero steplibs.
		if (! steplibDataRead)
			return -1;
		else
			return steplibName.size();
	}

	/**
	 * Returns the steplib and its attributes of a given steplib number.
	 * It returns a String array with the library, DBID, FNR, password and cipher
	 * of the ith library in the list of steplibs of the given library.
	 *
	 * @param pSteplibNr The number of the steplib in the list of steplibs of the given library.
	 * @return String array with the steplib and its attributes.
	 */
	public String[] getSteplib(int pSteplibNr)
	{
		String[] sl = new String[5];

		// An index past the end returns five nulls, and a negative index throws
		// IndexOutOfBoundsException.
		if (pSteplibNr < steplibName.size())
		{
			sl[0] = steplibName.get(pSteplibNr);
			sl[1] = steplibDBID.get(pSteplibNr);
			sl[2] = steplibFNR.get(pSteplibNr);
			sl[3] = steplibPSW.get(pSteplibNr);
			sl[4] = steplibCiph.get(pSteplibNr);
		}

		return sl;
	}

	/**
	 * Returns the short Natural error text.
	 *
	 * @return the short Natural error text.
	 */
	public String getNatShortErrorText()
	{
		// Requires a prior readSteplibData call, because upi is null before it.
		return upi.getnatShortErrorText();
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
	 * @param iPalTransactions Object to communicate with server.
	 */
	private void errorLog(String errorText, IPalTransactions iPalTransactions)
	{
		// Makes a second server call, whose result is appended in parentheses. The exception is
		// never thrown and only carries the stack trace into the log.
		GetServerInfo getServerInfo = new GetServerInfo();
		Exception e = new Exception();
		String st1 = getServerInfo.readData(iPalTransactions);

		NaturalLog.logError(errorText + " (" + st1 + ")", e);
	}

}
