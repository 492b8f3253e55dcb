/*
 * Combines several action groups into one. The context, action bar filling, context menu filling,
 * updates and disposal are passed on to every member group in array order.
 */
package com.zallador.naturalone.natural.sourceeditor.actions;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionGroup;

/**
 * An action group made of other action groups; each call is passed on to all of them.
 */
public class CompositeActionGroup extends ActionGroup {

	private final ActionGroup[] groups;

	/**
	 * The array is stored as given. It must not be null or hold null entries, since every
	 * forwarding method iterates over it.
	 */
	public CompositeActionGroup(ActionGroup[] groups) {
		this.groups = groups;
	}

	@Override
	public void setContext(ActionContext context) {
		// The composite's own context is set first, so getContext on the composite matches what
		// the members receive.
		super.setContext(context);
		for (ActionGroup group : groups)
			group.setContext(context);
	}

	@Override
	public void fillActionBars(IActionBars actionBars) {
		for (ActionGroup group : groups)
			group.fillActionBars(actionBars);
	}

	@Override
	public void fillContextMenu(IMenuManager menu) {
		for (ActionGroup group : groups)
			group.fillContextMenu(menu);
	}

	@Override
	public void updateActionBars() {
		for (ActionGroup group : groups)
			group.updateActionBars();
	}

	@Override
	public void dispose() {
		for (ActionGroup group : groups)
			group.dispose();
		// The members are disposed before the composite's own dispose runs.
		super.dispose();
	}
}
