/*
 * Resolves the address that local listeners bind to. It defaults to the IPv4 loopback and falls
 * back to the JVM's loopback address when the given host cannot be resolved. AuthServer and
 * FreePortFinder both use the no-argument form, so they probe and bind the same address.
 */
package com.zallador.natural.oidc;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Binding to a preferred loopback IP address (defaults to {@code 127.0.0.1} if none provided).
 * <pre>
 * new ServerSocket(port, backlog, LoopbackUtil.getPreferredLoopback("127.0.0.1"));
 * </pre>
 */
public class LoopbackUtil {

    /**
     * Default IPv4 loopback address ({@code 127.0.0.1}).
     */
    public static final String IPV4_LOOPBACK = "127.0.0.1";

    /**
     * Returns the preferred loopback IP address ({@link #IPV4_LOOPBACK}).
     * <p>
     * This method is a shorthand for {@link #getPreferredLoopback(String)} with the default IPv4 loopback.
     * </p>
     *
     * @return an {@link InetAddress} representing {@value #IPV4_LOOPBACK}
     */
    public static InetAddress getPreferredLoopback() {
        return getPreferredLoopback(IPV4_LOOPBACK);
    }

    /**
     * Returns the preferred loopback IP address given as {@code String preferredHost}. Falls back to the
     * loopback address of the default stack if the host cannot be resolved.
     *
     * @param preferredHost a string containing a (loopback) IP address (eg {@code ::1})
     * @return an {@link InetAddress} representing {@code preferredHost} or the default loopback address as fallback
     */
    public static InetAddress getPreferredLoopback(String preferredHost) {
        try {
            // An IP literal such as the default is parsed without a name lookup; a host name would
            // be resolved, and only UnknownHostException triggers the fallback.
            return InetAddress.getByName(preferredHost);
        } catch (UnknownHostException e) {
            // Fallback: use loopback of the default stack
            return InetAddress.getLoopbackAddress();
        }
    }
}
