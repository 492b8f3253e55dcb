/*
 * Checks the two fields of the mapping edit dialog and returns the first error message, or null
 * when both pass.
 */
package com.zallador.naturalone.natural.ant.wizard;

import com.zallador.naturalone.natural.ant.tools.AntDataDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * Edits a mapping: workspace name and target name, both required.
 */
public class AntMappingDataDialog extends AntDataDialog {

  public AntMappingDataDialog(AntMappingGroup mappingGroup, Shell shell, String title, String[] initValues) {
    super(shell, title, new String[] { "Workspace name:", "Target name:" }, new boolean[2], initValues);
  }

  @Override
  protected String validate(String[] current) {
    if (current[0].isEmpty()) {
      return "Workspace name must not be empty.";
    }
    if (current[1].isEmpty()) {
      return "Target name must not be empty.";
    }
    // Both names end up in the mappings text, where '=' splits source from destination and ';'
    // splits entries, so either character would break the text when it is read back.
    if ((current[0] + current[1]).matches(".*[=;].*")) {
      return "Names must not contain '=' or ';'.";
    }
    return null;
  }
}
