/*
 * Declares the toggle buttons of the Natural navigator, each pairing one command status, whose
 * command id and state id identify the command and its on/off state. The static update method asks
 * the workbench to redraw every toggle command's tool bar and menu items, so their checked look
 * follows the stored state. It returns quietly while no workbench runs or the command service is
 * missing.
 */
package com.zallador.naturalone.natural.navigator.handlers;

import com.zallador.naturalone.natural.common.navigator.internal.ENaturalNavigatorCommandStatus;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * The toggle buttons of the Natural navigator, one a command status.
 */
public enum EToggleButton {
    SHOW_NATURAL_PROJECTS(ENaturalNavigatorCommandStatus.SHOW_NATURAL_PROJECTS),
    HIDE_ROOT_FOLDERS(ENaturalNavigatorCommandStatus.HIDE_ROOT_FOLDERS),
    SHOW_LIBRARY_VIEW(ENaturalNavigatorCommandStatus.SHOW_LIBRARY_VIEW),
    GROUP_BY_OBJECT_TYPES(ENaturalNavigatorCommandStatus.GROUP_BY_OBJECT_TYPES),
    SHOW_UPDATE_OBJECTS(ENaturalNavigatorCommandStatus.SHOW_UPDATE_OBJECTS),
    HIDE_FILE_EXTENSIONS(ENaturalNavigatorCommandStatus.HIDE_FILE_EXTENSIONS);

    /**
     * The command status of the button, fixed per constant; its command id is what the toggle
     * handler matches against the executed command.
     */
    private final ENaturalNavigatorCommandStatus status;

    private EToggleButton(ENaturalNavigatorCommandStatus status) {
        this.status = status;
    }

    public ENaturalNavigatorCommandStatus getStatus() {
        return status;
    }

    /**
     * Lets the tool bar and menu items of the toggle commands show their state again, after the
     * filters of the navigator changed.
     */
    public static void updateToggleButtonsWithFilter() {
        if (!PlatformUI.isWorkbenchRunning()) {
            return;
        }
        ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
        if (commandService == null) {
            return;
        }
        for (EToggleButton toggleButton : values()) {
            // A null filter refreshes every element of the command, in every window, and not just
            // those of one part.
            commandService.refreshElements(toggleButton.getStatus().getCommandId(), null);
        }
    }
}
