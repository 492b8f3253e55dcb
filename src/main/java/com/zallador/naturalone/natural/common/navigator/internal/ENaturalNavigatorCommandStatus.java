/*
 * Pairs each navigator toggle with two fixed string identifiers: one for the command and one for
 * the state that goes with it. Each constant passes both strings to the private constructor, and
 * callers read them back through the two getters. Both ids of a constant share one prefix, and the
 * state id is the command id with "State" appended, so the two stay linked by naming.
 */
package com.zallador.naturalone.natural.common.navigator.internal;

public enum ENaturalNavigatorCommandStatus
{
    SHOW_NATURAL_PROJECTS("com.zallador.naturalone.natural.navigator.ShowOnlyNaturalProjects",
                          "com.zallador.naturalone.natural.navigator.ShowOnlyNaturalProjectsState"),
    HIDE_ROOT_FOLDERS("com.zallador.naturalone.natural.navigator.HideRootFolders",
                      "com.zallador.naturalone.natural.navigator.HideRootFoldersState"),
    SHOW_LIBRARY_VIEW("com.zallador.naturalone.natural.navigator.ShowLibraryView",
                      "com.zallador.naturalone.natural.navigator.ShowLibraryViewState"),
    GROUP_BY_OBJECT_TYPES("com.zallador.naturalone.natural.navigator.GroupByObjTypes",
                          "com.zallador.naturalone.natural.navigator.GroupByObjTypesState"),
    SHOW_UPDATE_OBJECTS("com.zallador.naturalone.natural.navigator.ShowUpdateObjs",
                        "com.zallador.naturalone.natural.navigator.ShowUpdateObjsState"),
    HIDE_FILE_EXTENSIONS("com.zallador.naturalone.natural.navigator.HideFileExtension",
                         "com.zallador.naturalone.natural.navigator.HideFileExtensionState");
    
    /**
     * Command identifier string for this constant, fixed at construction.
     */
    private final String commandId;
    
    /**
     * State identifier that belongs to the same toggle as commandId.
     */
    private final String statusId;
    
    
    private ENaturalNavigatorCommandStatus(String commandId, String statusId)
    {
            this.commandId = commandId;
            this.statusId = statusId;
    }
    
    public String getCommandId()
    {
        return commandId;
    }
    
    public String getStatusId()
    {
        return statusId;
    }
    
}
