/*
 * Creates the editor's five folding actions (toggle, expand, collapse, expand all, collapse all)
 * from a resource bundle. It registers each with the editor and binds it to its folding command
 * ID. A projection listener re-runs update whenever projection mode switches, which refreshes each
 * action's enablement and keeps the toggle action's check state equal to the viewer's projection
 * mode. For a viewer without projection support, the group holds no actions and does nothing.
 * dispose removes the listener.
 */
package com.zallador.naturalone.natural.sourceeditor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.projection.IProjectionListener;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.editors.text.IFoldingCommandIds;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextOperationAction;

/**
 * The folding actions of an editor (toggle, expand, collapse, expand all, collapse all), registered
 * with the editor under the folding command ids and enabled while the viewer is in projection
 * mode.
 */
public class FoldingActionGroup extends ActionGroup {

	private final ProjectionViewer viewer;
	private final IProjectionListener projectionListener;
	private final TextOperationAction[] actions;

	public FoldingActionGroup(ITextEditor editor, ITextViewer viewer) {
		// Without projection support the group becomes inert, with a null viewer, a null listener
		// and an empty action array; update and dispose both guard against this state.
		if (!(viewer instanceof ProjectionViewer)) {
			this.viewer = null;
			this.projectionListener = null;
			this.actions = new TextOperationAction[0];
			return;
		}
		this.viewer = (ProjectionViewer) viewer;
		// Each row holds the bundle key prefix, the folding command ID, and the ProjectionViewer
		// operation stored as a string.
		String[][] definitions = {
				{ "Projection.Toggle.", IFoldingCommandIds.FOLDING_TOGGLE, String.valueOf(ProjectionViewer.TOGGLE) },
				{ "Projection.Expand.", IFoldingCommandIds.FOLDING_EXPAND, String.valueOf(ProjectionViewer.EXPAND) },
				{ "Projection.Collapse.", IFoldingCommandIds.FOLDING_COLLAPSE, String.valueOf(ProjectionViewer.COLLAPSE) },
				{ "Projection.ExpandAll.", IFoldingCommandIds.FOLDING_EXPAND_ALL, String.valueOf(ProjectionViewer.EXPAND_ALL) },
				{ "Projection.CollapseAll.", IFoldingCommandIds.FOLDING_COLLAPSE_ALL, String.valueOf(ProjectionViewer.COLLAPSE_ALL) } };
		ResourceBundle bundle = ResourceBundle.getBundle("com.zallador.naturalone.natural.sourceeditor.actions.FoldingMessages");
		actions = new TextOperationAction[definitions.length];
		for (int i = 0; i < definitions.length; i++) {
			// The operation code is parsed back to the int that TextOperationAction expects.
			int operation = Integer.parseInt(definitions[i][2]);
			actions[i] = new TextOperationAction(bundle, definitions[i][0], editor, operation, true);
			actions[i].setActionDefinitionId(definitions[i][1]);
			// The editor key is the bundle prefix without its trailing dot, so
			// "Projection.Toggle." is registered as "Projection.Toggle".
			editor.setAction(definitions[i][0].substring(0, definitions[i][0].length() - 1), actions[i]);
		}
		// The toggle action is the first row, and its check state reflects whether folding is
		// currently on.
		actions[0].setChecked(this.viewer.isProjectionMode());
		// Enabling or disabling projection changes which operations are possible, so both events
		// refresh all actions.
		projectionListener = new IProjectionListener() {
			@Override
			public void projectionEnabled() {
				update();
			}

			@Override
			public void projectionDisabled() {
				update();
			}
		};
		this.viewer.addProjectionListener(projectionListener);
		// The initial update sets enablement before the listener has fired for the first time.
		update();
	}

	private void update() {
		for (IAction action : actions)
			((TextOperationAction) action).update();
		// The length guard keeps an inert group from touching its null viewer.
		if (actions.length > 0)
			actions[0].setChecked(viewer.isProjectionMode());
	}

	@Override
	public void updateActionBars() {
		update();
	}

	@Override
	public void dispose() {
		// The listener is only removed when one was added, which happens only for a projection
		// viewer.
		if (viewer != null)
			viewer.removeProjectionListener(projectionListener);
		super.dispose();
	}
}
