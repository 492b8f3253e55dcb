/*
 * Builds a two-column form from parallel arrays of labels, check box flags and values, and keeps
 * the entered values only when OK passes validate. Text fields revalidate on each edit and show
 * any error in the status line. OK validates the current values again, because check boxes have no
 * listener.
 */
package com.zallador.naturalone.natural.ant.tools;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog editing the values of one table entry of an Ant wizard: a text field per value, or a
 * check box for a value that is "true" or "false". OK is refused while validate reports an error.
 */
public abstract class AntDataDialog extends StatusDialog {

  private final String[] labels;
  private final boolean[] checkBoxes;
  /**
   * Initial values, replaced by the entered ones only when OK is pressed with valid input.
   */
  private String[] values;
  /**
   * Created in createDialogArea; index i matches labels[i].
   */
  private Control[] controls;

  /**
   * @param labels
   *          a label per value
   * @param checkBoxes
   *          true for the values shown as check box
   * @param initValues
   *          the initial values, as many as labels
   */
  protected AntDataDialog(Shell shell, String title, String[] labels, boolean[] checkBoxes, String[] initValues) {
    super(shell);
    setTitle(title);
    this.labels = labels;
    this.checkBoxes = checkBoxes;
    // Cloned, so later edits don't change the caller's array.
    this.values = initValues.clone();
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    composite.setLayout(new GridLayout(2, false));
    controls = new Control[labels.length];
    for (int i = 0; i < labels.length; i++) {
      new Label(composite, SWT.NONE).setText(labels[i]);
      if (checkBoxes[i]) {
        Button button = new Button(composite, SWT.CHECK);
        // The box is checked only when the value is true in any letter case; any other value,
        // including null, leaves it unchecked.
        button.setSelection("true".equalsIgnoreCase(values[i]));
        controls[i] = button;
      } else {
        Text text = new Text(composite, SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 250;
        text.setLayoutData(gd);
        text.setText(values[i] == null ? "" : values[i]);
        text.addModifyListener(e -> updateStatus(validate(currentValues())));
        controls[i] = text;
      }
    }
    return composite;
  }

  private String[] currentValues() {
    String[] current = new String[controls.length];
    for (int i = 0; i < controls.length; i++) {
      // Check boxes give true or false, and text is trimmed, so spaces around a name are dropped.
      current[i] = checkBoxes[i] ? String.valueOf(((Button) controls[i]).getSelection())
          : ((Text) controls[i]).getText().trim();
    }
    return current;
  }

  private void updateStatus(String error) {
    // An OK status clears the message; an ERROR status shows the message and disables OK.
    updateStatus(error == null ? new Status(IStatus.OK, AntGlobals.PLUGIN_ID, "")
        : new Status(IStatus.ERROR, AntGlobals.PLUGIN_ID, error));
  }

  /**
   * @return the error message for these values, null if they are valid
   */
  protected abstract String validate(String[] current);

  @Override
  protected void okPressed() {
    String[] current = currentValues();
    String error = validate(current);
    updateStatus(error);
    // On an error the dialog stays open with the message shown.
    if (error == null) {
      values = current;
      super.okPressed();
    }
  }

  /**
   * @return the values entered (the initial values until OK is pressed)
   */
  public String[] getResult() {
    // Returns a copy, so callers can't change the stored values.
    return values.clone();
  }
}
