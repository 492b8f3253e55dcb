/*
 * Removes a leading command keyword from a command string. The input must contain CMDSEPARATOR,
 * split into at least two pieces, and have a first piece that, upper-cased, equals DOSCMDSTRING or
 * OSCMDSTRING. The pieces after it are then rejoined with single separators.
 */
package com.zallador.natural.filetransfer.misc.internal;

import java.util.Arrays;

public class DosOsCmdParser {
	private static final String DOSCMDSTRING = "";
	private static final String OSCMDSTRING = "";

	private static final String CMDSEPARATOR = " ";

	public static String parse(String downloadPcCmdString) {
		String cleanedCommand = null;
		if (downloadPcCmdString == null || downloadPcCmdString.isEmpty() || downloadPcCmdString.contains(CMDSEPARATOR) == false)
			return cleanedCommand;
		String downloadPcCmdStringTrim = downloadPcCmdString.trim();
		String[] downloadPcCmdSplited = downloadPcCmdStringTrim.split("");

		// cmdSplit minimum 2 member string start with: OSCMDSTRING | DOSCMDSTRING
		if (downloadPcCmdSplited.length <= 1
				|| !(downloadPcCmdSplited[0].toUpperCase().equals(DOSCMDSTRING) || downloadPcCmdSplited[0].toUpperCase().equals(OSCMDSTRING)))
			return cleanedCommand;

		cleanedCommand = new String();
		boolean firstRound = true;
		// Drops the keyword piece and joins the rest, with a separator only between pieces. Pieces
		// keyword, a, b give "a b".
		String[] cmdSplit = Arrays.copyOfRange(downloadPcCmdSplited, 1, downloadPcCmdSplited.length);
		for (String subString : cmdSplit) {
			if (firstRound == false) {
				cleanedCommand += CMDSEPARATOR;
			} else {
				firstRound = false;
			}
			cleanedCommand += subString;
		}

		return cleanedCommand;
	}
}
