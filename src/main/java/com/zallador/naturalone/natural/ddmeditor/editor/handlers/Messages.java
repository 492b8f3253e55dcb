package com.zallador.naturalone.natural.ddmeditor.editor.handlers;

import org.eclipse.osgi.util.NLS;

/**
 * Utility class to get externalized strings.  
 * 
 *
 */
public class Messages extends NLS {
    
    /**
     * Base name of the properties bundle in this package; its keys must equal the public field
     * names below.
     */
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.ddmeditor.editor.handlers.messages"; //$NON-NLS-1$
    

    public static String DDMEditorDeleteHandler_AskForDeleteConfirmation;
    public static String DDMEditorDeleteHandler_TitleConfirmDelete;
    
    static {
        // initiate the externalized string values
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    
    /**
     * Utility class - don't instantiate.
     */
    private Messages() {
        // don't instantiate
    }
    
}
