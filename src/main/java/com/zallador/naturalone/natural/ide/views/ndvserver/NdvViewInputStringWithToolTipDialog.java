package com.zallador.naturalone.natural.ide.views.ndvserver;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Class for input string dialogs with tooltip, as default parameter.
 * 
 */
public class NdvViewInputStringWithToolTipDialog extends NdvViewInputStringDialog {

  private String toolTip = null;

  public NdvViewInputStringWithToolTipDialog(Shell parentShell, String dialogTitle,
      String dialogMessage, String initialValue, String toolTip, IInputValidator validator) {
    // The superclass constructor without flags converts input to upper case.
    super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
    this.toolTip = toolTip;
  }

  public NdvViewInputStringWithToolTipDialog(Shell parentShell, String dialogTitle,
      String dialogMessage, String initialValue, IInputValidator validator, String message, int flags) {
    super(parentShell, dialogTitle, dialogMessage, initialValue, validator, flags);
    this.toolTip = message;
  }

  /* (non-Javadoc)
   * Method declared on Dialog.
   */
  protected Control createDialogArea(Composite parent) {
    // The superclass call creates the text field together with its conversion listener. The
    // tooltip can only be set after that.
    Composite composite = (Composite) super.createDialogArea(parent);
    Text textControl = getText();
    textControl.setToolTipText(toolTip);
    return composite;
  }
}
