/*
 * Parses the text with java.net.URI and accepts only the http or https scheme, in any letter case,
 * with a non-empty host.
 */
package com.zallador.naturalone.natural.common.ui.internal;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Checks the address of a configuration server.
 */
public class UrlValidator {

	private UrlValidator() {
	}

	/**
	 * @return true if the text is an absolute http or https URL with a host
	 */
	public static boolean isHttpOrHttpsUrl(String url) {
		try {
			URI uri = new URI(url);
			String scheme = uri.getScheme();
			return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) //$NON-NLS-1$ //$NON-NLS-2$
					&& uri.getHost() != null && !uri.getHost().isEmpty();
		} catch (URISyntaxException e) {
			// Unparsable text gives false, as "http:/path" does by having no host; a null url
			// still throws from the URI constructor.
			return false;
		}
	}
}
