/*
 * Builds a request in a text buffer, sends it through IPalTransactions to a utility chosen by id,
 * and keeps the reply in the same buffer. A failed call leaves an error number and text instead. A
 * call starts with initUtilityBuffer or initandfillUtilityBuffer, then appends the header and
 * data, runs utilityCall, and finally reads getUtilityBufferStr or the error getters. The debug
 * level is static, so setting it on one instance sets it for all.
 */
package com.zallador.naturalone.natural.paltransactions.internal;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The utility protocol: a request buffer of fixed columns (a 28 character header and the data)
 * sent to a utility of the server by its id, and the reply that replaces it. A reply the server
 * refuses leaves its error number and text here.
 */
public class UtilityProtocol {

	private static int debugLevel = 0;

	private final IPalTransactions transactions;
	private final StringBuilder buffer = new StringBuilder();
	private int natError;
	private String natShortErrorText = ""; //$NON-NLS-1$

	public UtilityProtocol(IPalTransactions transactions) {
		this.transactions = transactions;
	}

	public int getDebugLevel() {
		return debugLevel;
	}

	public void setDebugLevel(int level) {
		debugLevel = level;
	}

	/** @return true when the results are to be printed (a debug level above 0) */
	public boolean printResultsIsSet() {
		return debugLevel > 0;
	}

	/**
	 * Must come before each new request; without it the old buffer text and the last error carry
	 * over into the next call.
	 */
	public void initUtilityBuffer() {
		buffer.setLength(0);
		natError = 0;
		natShortErrorText = ""; //$NON-NLS-1$
	}

	public void initandfillUtilityBuffer(String data) {
		initUtilityBuffer();
		buffer.append(data);
	}

	/**
	 * Writes the 28 character header: the request id, a version, a function, an option of 9
	 * characters and a count of 4 digits.
	 */
	public void fillUtilityBufferHeader(String version, String function, String option, String count) {
		// Pads the trimmed count with zeros and keeps its last four digits, so "7" gives "0007"
		// and "12345" gives "2345". The other parts are padded or cut to 2, 2 and 9 characters, so
		// the header is 8+2+2+9+4+3 = 28 characters.
		String digits = "0000" + count.trim(); //$NON-NLS-1$
		buffer.append(String.format("TPUSRINF%-2.2s%-2.2s%-9.9s%s   ", version, function, option, //$NON-NLS-1$
				digits.substring(digits.length() - 4)));
	}

	public void fillUtilityBufferData(String data) {
		buffer.append(data);
	}

	public String getUtilityBufferStr() {
		return buffer.toString();
	}

	/**
	 * Sends the buffer to the utility and puts the reply in its place.
	 *
	 * @return 0, or the error number of the server (-1 when the connection failed)
	 */
	public int utilityCall(short utilityId) {
		try {
			transactions.utilityBufferSend(utilityId, buffer.toString().getBytes(StandardCharsets.ISO_8859_1));
			byte[] reply = transactions.utilityBufferReceive();
			// The buffer is cleared only once a reply has come back; after an exception the
			// request text stays in the buffer.
			buffer.setLength(0);
			buffer.append(new String(reply, StandardCharsets.ISO_8859_1));
			return 0;
		} catch (PalResultException e) {
			setNatError(e.getErrorNumber());
			setNatShortErrorText(e.getShortText());
		} catch (IOException e) {
			setNatError(-1);
			// String.valueOf turns a null message into the text "null", so the error text is never
			// null.
			setNatShortErrorText(String.valueOf(e.getMessage()));
		}
		if (printResultsIsSet()) {
			System.out.println("Utility " + utilityId + ": error " + natError + " " + natShortErrorText); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return natError;
	}

	public int getnatError() {
		return natError;
	}

	public void setNatError(int natError) {
		this.natError = natError;
	}

	public String getnatShortErrorText() {
		return natShortErrorText;
	}

	public void setNatShortErrorText(String text) {
		this.natShortErrorText = text;
	}
}
