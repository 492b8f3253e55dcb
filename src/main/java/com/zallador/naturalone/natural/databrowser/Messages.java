/*
 * Holds localized strings that NLS loads from the messages bundle in this package once, when the
 * class is first used.
 */
package com.zallador.naturalone.natural.databrowser;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    /* *************************************************************
     *                           Properties
     * *************************************************************/
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.databrowser.messages"; //$NON-NLS-1$

    /**
     * NLS fills each public static String field from the bundle key of the same name, so renaming
     * a field means renaming its key too.
     */
    public static String TemplateContentDescriber_NotDataBrowserTemplate;
    public static String TemplateContentDescriber_NotTemplate;
    

    /* *************************************************************
     *                     Constructors
     * *************************************************************/

    /**
     * Private to avoid instanciating.
     */
    private Messages()
    {
    }


    /**
     * Statically initalize the messages.
     */
    static
    {
        NLS.initializeMessages( BUNDLE_NAME, Messages.class );
    }
}
