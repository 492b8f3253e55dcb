/*
 * Dialog with a name field and a Selected check box for one UI component row; it refuses empty
 * names and names containing separators.
 */
package com.zallador.naturalone.natural.ant.njx.wizard;

import com.zallador.naturalone.natural.ant.tools.AntDataDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * Edits a UI component entry: its name and whether it is deployed.
 */
public class AntAjaxUICompDataDialog extends AntDataDialog {

  public AntAjaxUICompDataDialog(AntAjaxUICompGroup uicompGroup, Shell shell, String title, String[] initValues) {
    // An empty selected value starts the check box as checked, which matches the string
    // constructor of AntAjaxUICompData.
    super(shell, title, new String[] { "UI component name:", "Selected:" }, new boolean[] { false, true },
        new String[] { initValues[0], initValues[1].isEmpty() ? "true" : initValues[1] });
  }

  @Override
  protected String validate(String[] current) {
    if (current[0].isEmpty()) {
      return "UI component name must not be empty.";
    }
    // A comma in the name would split the name when the row text is read back.
    if (current[0].matches(".*[,;].*")) {
      return "UI component name must not contain ',' or ';'.";
    }
    return null;
  }
}
