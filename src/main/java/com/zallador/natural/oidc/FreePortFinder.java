/*
 * Finds the first port in an inclusive range that can be bound on the preferred loopback address,
 * the same address AuthServer listens on.
 */
package com.zallador.natural.oidc;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Find a free port
 */
public class FreePortFinder {

    /**
     * Searches in the range of start port to maximum port for a free port
     * 
     * @param anServerPortStart Start range for search
     * @param anServerPortMax Maximum range for search
     * @return Free port within the range
     */
    public static int findFreePort (final int anServerPortStart, final int anServerPortMax) 
        throws RuntimeException {
        InetAddress loopbackAddress = LoopbackUtil.getPreferredLoopback();
        // Both bounds are included, so 2424 to 2524 tries up to 101 ports; a start above the
        // maximum tries none and throws.
        for (int port = anServerPortStart; port <= anServerPortMax; port++) {
            // Try-with-resources closes the probe socket before returning, so the caller must bind
            // the port again itself.
            try (ServerSocket socket = new ServerSocket(port, 0, loopbackAddress)) {
                // If the socket was successfully created, the port is free.
                return port;
            } catch (IOException e) {
                // Port is occupied, continue with the next one.
            }
        }
        throw new RuntimeException("No free port found in the range "
                                    + anServerPortStart
                                    + " to "
                                    + anServerPortMax);
    }
}
