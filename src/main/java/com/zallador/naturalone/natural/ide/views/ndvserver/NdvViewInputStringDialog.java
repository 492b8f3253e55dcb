package com.zallador.naturalone.natural.ide.views.ndvserver;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The dialog box prompts for a String value that the user types in. An
 * InputDialog with an extra functionality: a flag for conversion.
 * 
 */
public class NdvViewInputStringDialog extends InputDialog {

  /**
   * Bit values for flags. Any value without the TOUPPER bit leaves the text as typed, so NOCONVERT
   * alone changes nothing.
   */
  public static final int NOCONVERT = 1;
  public static final int TOUPPER = 2;

  private int flags = 0;

  /**
   * Creates an input dialog with OK and Cancel buttons. Note that the dialog
   * will have no visual representation (no widgets) until it is told to open.
   * <p>
   * Note that the <code>open</code> method blocks.
   * </p>
   * 
   * @param parentShell
   *            the parent shell
   * @param dialogTitle
   *            the dialog title
   * @param dialogMessage
   *            the dialog message, or <code>null</code> if none
   * @param initialValue
   *            the initial input value, or <code>null</code> if none (equivalent
   *            to the empty string)
   * @param validator
   *            an input validator, or <code>null</code> if none
   */
  public NdvViewInputStringDialog(Shell parentShell, String dialogTitle, String dialogMessage,
      String initialValue, IInputValidator validator) {
    super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
    // Without explicit flags, input is converted to upper case.
    this.flags = NdvViewInputStringDialog.TOUPPER;
  }

  /**
   * Creates an input dialog with OK and Cancel buttons. Note that the dialog
   * will have no visual representation (no widgets) until it is told to open.
   * <p>
   * Note that the <code>open</code> method blocks.
   * </p>
   * 
   * @param parentShell
   *            the parent shell
   * @param dialogTitle
   *            the dialog title
   * @param dialogMessage
   *            the dialog message, or <code>null</code> if none
   * @param initialValue
   *            the initial input value, or <code>null</code> if none (equivalent
   *            to the empty string)
   * @param validator
   *            an input validator, or <code>null</code> if none
   * @param flags
   *            conversion flags
   */
  public NdvViewInputStringDialog(Shell parentShell, String dialogTitle, String dialogMessage,
      String initialValue, IInputValidator validator, int flags) {
    super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
    this.flags = flags;
  }

  protected Control createDialogArea(Composite parent) {
    // The superclass builds the text field first, and the listener can only be attached to it
    // afterwards.
    Control c = super.createDialogArea(parent);
    Text textControl = getText();

    if (null != textControl) {
      // A verify listener replaces e.text before it reaches the field. Typed and pasted text are
      // both converted, and the validator only ever sees the converted value.
      textControl.addVerifyListener(new VerifyListener() {
        public void verifyText(VerifyEvent e) {
          if ((flags & TOUPPER) == TOUPPER) {
            e.text = e.text.toUpperCase();
          }
        }
      });
    }
    return c;
  }
}
