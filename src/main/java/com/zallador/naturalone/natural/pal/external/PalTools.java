/*
 * Two stateless static helpers. getInstanceFormat builds a new number-to-letter table from FORMATS
 * on every call, and getIPBytes resolves a host name and turns an unknown host into null.
 */
package com.zallador.naturalone.natural.pal.external;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * Helpers of the PAL client: the format letters of the symbol table formats and the address of a
 * host.
 */
public final class PalTools {

	/**
	 * Indexed by format number, with empty strings marking numbers that have no letter; for
	 * example, 1 maps to N, 11 to HG and 17 to U, while 13 to 16 stay out of the table.
	 */
	private static final String[] FORMATS = { "", "N", "P", "I", "F", "B", "D", "T", "L", "C", "A", "HG", "HO", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$
			"", "", "", "", "U" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private PalTools() {
	}

	/** @return the format letter of each format number of the symbol table */
	public static Hashtable<Integer, String> getInstanceFormat() {
		Hashtable<Integer, String> formats = new Hashtable<Integer, String>();
		// Starts at 1, so index 0 never enters the table even if an entry were put there.
		for (int i = 1; i < FORMATS.length; i++) {
			if (!FORMATS[i].isEmpty()) {
				formats.put(Integer.valueOf(i), FORMATS[i]);
			}
		}
		return formats;
	}

	/** @return the IP address of the host, or null when it is unknown */
	public static byte[] getIPBytes(String host) {
		try {
			// Returns 4 bytes for an IPv4 address and 16 for an IPv6 address; resolving a name may
			// block on a DNS lookup.
			return InetAddress.getByName(host).getAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}
}
