/*
 * Flips the stored Boolean state of the toggle whose command was executed, then refreshes the open
 * navigator so its content providers read the new state. Last, it redraws the toggle elements so
 * their checked look follows.
 */
package com.zallador.naturalone.natural.navigator.handlers;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigator;
import com.zallador.naturalone.natural.navigator.main.NaturalNavigator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.State;

/**
 * Flips the state of a toggle button of the Natural navigator and shows the navigator again with
 * it.
 */
public class NaturalNavigatorToggleHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) {
        for (EToggleButton toggleButton : EToggleButton.values()) {
            // Every toggle is checked against the executed command's id, so each toggle with that
            // command id has its state flipped.
            if (toggleButton.getStatus().getCommandId().equals(event.getCommand().getId())) {
                State state = event.getCommand().getState(toggleButton.getStatus().getStatusId());
                if (state != null) {
                    // A null or non-Boolean value counts as off, so it becomes TRUE; TRUE becomes
                    // FALSE.
                    state.setValue(Boolean.valueOf(!Boolean.TRUE.equals(state.getValue())));
                }
            }
        }
        // The refresh comes after the state change, because the navigator reads its toggle states
        // while it refreshes; with no navigator open, only the buttons are updated.
        INaturalNavigator naturalNavigator = NaturalNavigator.getNaturalNavigator();
        if (naturalNavigator != null) {
            naturalNavigator.refresh();
        }
        EToggleButton.updateToggleButtonsWithFilter();
        return null;
    }
}
