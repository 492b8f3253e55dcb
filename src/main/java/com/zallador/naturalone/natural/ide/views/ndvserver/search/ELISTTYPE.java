package com.zallador.naturalone.natural.ide.views.ndvserver.search;

/**
 * Identifies the combo's and histories stored within the search pane
 * 
 */

public enum ELISTTYPE
{
    /**
     * Constant names serve as combo ids when returned as Strings by IComboListData.getId().
     */
    LIBRARIES, SYSTEMFILES, TYPES, NAMES, REPLACEITEMS
}
