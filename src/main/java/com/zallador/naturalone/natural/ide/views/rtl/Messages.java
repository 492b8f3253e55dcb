/*
 * Holds localized strings for the RTL view, filled in by NLS from the messages bundle when the
 * class loads.
 */
package com.zallador.naturalone.natural.ide.views.rtl;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{

    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.ide.views.rtl.messages"; //$NON-NLS-1$

    /**
     * NLS assigns each field from the bundle entry with the same name.
     */
    public static String RtlView_LTRScreenDirection;
    public static String RtlView_RTLScreenDirection;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }

}
