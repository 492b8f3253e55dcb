/*
 * Holds the one resource label text. NLS.initializeMessages fills it from the same-named key of
 * the resources bundle when the class loads.
 */
package com.zallador.naturalone.natural.navigator.resources;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.navigator.resources.messages"; //$NON-NLS-1$

    public static String NATURALNAVIGATORRESOURCE_RESOURCE;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
