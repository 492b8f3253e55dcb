/*
 * Supplies the fixed English texts of the log viewer's find/replace action from a single shared
 * bundle instance.
 */
package com.zallador.cis.ide.logviewer.internal;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * Texts of the find/replace action of the log viewer (keys with the prefix find_action_).
 */
public class FindReplaceResourceBundle extends ListResourceBundle {

    /**
     * One instance serves all callers.
     */
    private static final ResourceBundle INSTANCE = new FindReplaceResourceBundle();

    public static ResourceBundle getResourceBundle() {
        return INSTANCE;
    }

    @Override
    protected Object[][] getContents() {
        // The & in the label marks the mnemonic letter in the menu.
        return new Object[][] {
            { "find_action_label", "&Find/Replace..." },
            { "find_action_tooltip", "Find/Replace" },
            { "find_action_description", "Find or replace text in the log" },
        };
    }
}
