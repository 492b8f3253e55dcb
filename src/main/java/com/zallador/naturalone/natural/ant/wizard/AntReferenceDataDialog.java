/*
 * Checks the single field of the reference edit dialog and returns an error message, or null when
 * the name denotes an existing workspace project.
 */
package com.zallador.naturalone.natural.ant.wizard;

import com.zallador.naturalone.natural.ant.tools.AntDataDialog;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Shell;

/**
 * Edits a project reference: the name of a workspace project.
 */
public class AntReferenceDataDialog extends AntDataDialog {

  public AntReferenceDataDialog(AntReferenceGroup referenceGroup, Shell shell, String title, String[] initValues) {
    super(shell, title, new String[] { "Project name:" }, new boolean[1], initValues);
  }

  @Override
  protected String validate(String[] current) {
    if (current[0].isEmpty()) {
      return "Project name must not be empty.";
    }
    // A name containing ':' is rejected before the workspace is asked; for any other name, the
    // workspace project handle for that name must exist.
    if (current[0].contains(":") || !ResourcesPlugin.getWorkspace().getRoot().getProject(current[0]).exists()) {
      return "Project " + current[0] + " does not exist in the workspace.";
    }
    return null;
  }
}
