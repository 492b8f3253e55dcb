/*
 * Asks the user, on the UI thread, whether to go ahead with an action on an object whose local and
 * server versions conflict. The dialog offers Yes, Yes to All, No, No to All and Cancel. Query
 * first short-circuits when conflict confirmation is turned off, or when an earlier "to all"
 * answer was stored. Otherwise it stores the object and server time stamp in fields, which the
 * dialog and message builders read. The dialog's return code then becomes an EQueryResult.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.EQueryResult;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.paltransactions.internal.PalTimeStamp;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Time stamp conflict query provider.
 */
public class NaturalBuilderTimeStampConflictQueryProvider implements INaturalBuilderQueryProvider
{
  /**
   * Window title and action verb are fixed at construction; the verb is inserted into the question
   * "Would you like to ... the object anyway?".
   */
  private String title = null;

  private String actionName = null;

  /**
   * Set by query just before the dialog opens, so the message builders describe the object
   * currently being asked about.
   */
  private INaturalObject naturalObject = null;

  private PalTimeStamp timeStamp = null;

  /**
   * Stays null until a Yes to All or No to All answer. Once set, it answers every later query of
   * this instance, and nothing shown clears it.
   */
  private EQueryResult allResult = null;

  private String getTitle()
  {
    return title;
  }

  private String getActionName()
  {
    return actionName;
  }

  private void setNaturalObject(INaturalObject naturalObject)
  {
    this.naturalObject = naturalObject;
  }

  private INaturalObject getNaturalObject()
  {
    return naturalObject;
  }

  private void setTimeStamp(PalTimeStamp timeStamp)
  {
    this.timeStamp = timeStamp;
  }

  private PalTimeStamp getTimeStamp()
  {
    return timeStamp;
  }

  private void setAllResult(EQueryResult allResult)
  {
    this.allResult = allResult;
  }

  private EQueryResult getAllResult()
  {
    return allResult;
  }
  
  private String getMessage(INaturalObject naturalObject, PalTimeStamp timeStamp)
  {
    try
    {
      // An object with a local time stamp gets the time stamp message. Without one, or if reading
      // it fails (that failure is logged), the source conflict message is used.
      if(naturalObject.getTimeStamp() != null)
      {
        return getTimeStampConflictMessage();
      }
    }
    catch(NaturalObjectException e)
    {
      NaturalLog.logError(e);
    }
    return getSourceConflictMessage();
  }

  private String getTimeStampConflictMessage()
  {
    StringBuilder message = new StringBuilder(
        "Time stamp conflict detected for " + naturalObject.getType().getDesc().toLowerCase() + " '"
            + naturalObject.getNaturalLibrary().getName() + "/"
            + ((naturalObject.getType() == ENaturalObjectType.RESOURCE) ? naturalObject.getFileName()
                : naturalObject.getName()) + "'");
    try
    {
      // The local stamp is read again from the object, while the server stamp comes from the value
      // passed to query.
      PalTimeStamp timeStamp = naturalObject.getTimeStamp();
      message.append(":\n\n\tlocal time stamp   :\t"
          + ((timeStamp == null) ? "" : timeStamp.getDisplayString()) + "\n\tserver time stamp:\t"
          + getTimeStamp().getDisplayString());
      // The user suffix is added only when the server stamp names a non-empty user.
      if(getTimeStamp().getUser().length() > 0)
      {
        message.append(" (User: " + getTimeStamp().getUser() + ")");
      }
    }
    catch(Exception e)
    {
      // A failure here is only logged, and the question below is still appended, so the dialog
      // always gets some message.
      NaturalLog.logError(e);
    }

    message.append("\n\nWould you like to " + getActionName() + " the object anyway?");
    return message.toString();
  }

  private String getSourceConflictMessage()
  {
    StringBuilder message = new StringBuilder(
        "Source conflict detected for " + naturalObject.getType().getDesc().toLowerCase() + " '"
            + naturalObject.getNaturalLibrary().getName() + "/"
            + ((naturalObject.getType() == ENaturalObjectType.RESOURCE) ? naturalObject.getFileName() : naturalObject.getName()) + "'.\n\n"
            + "The object in the workspace has no time stamp and its contents differs to the contents of the corresponding object on the server.");
    message.append("\n\nWould you like to " + getActionName() + " the object anyway?");
    return message.toString();
  }

  protected MessageDialogWithToggle getDialog()
  {
    // Store and key are passed as null, so the toggle is not saved through the dialog itself;
    // query writes the preference instead.
    return MessageBoxWithToggleAndYesNoAll.openYesYesAllNoNoAllCancelQuestion(
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getTitle(),
        getMessage(getNaturalObject(), getTimeStamp()), "Always &skip objects without prompt (No To All)",
        false, null, null);

  }



  /**
   * MessageBoxWithToggleAndYesNoAll with own buttons.
   */
  private static class MessageBoxWithToggleAndYesNoAll extends MessageDialogWithToggle
  {
    static String[] getLabels()
    {
      // Button indices follow this order: 0 Yes, 1 Yes to All, 2 No, 3 No to All, 4 Cancel.
      return new String[] { IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL,
          IDialogConstants.NO_LABEL, IDialogConstants.NO_TO_ALL_LABEL, IDialogConstants.CANCEL_LABEL };

    }
    
    /**
     * Opens a question message box. Allows to specify the Yes, Yes to All, No and No to All buttons.
     *
     * @param parent
     *            the parent shell of the dialog, or null if none
     * @param title
     *            the title
     * @param message
     *            the message (a null value receives an empty message)
     * @param toggleMessage
     *            shown to toggle user setting
     * @param toggleState
     *            initial state of the toggle
     * @param store
     *            unused
     * @param key
     *            unused
     * @return the opened dialog
     */
    public static MessageBoxWithToggleAndYesNoAll openYesYesAllNoNoAllCancelQuestion( Shell parent, String title, String message, String toggleMessage, boolean toggleState, IPreferenceStore store, String key )
    {
      return open( QUESTION_WITH_CANCEL, parent, title, message, toggleMessage, toggleState, store, key, SWT.NONE );
    }

    /**
     * Opens a message box. Allows to specify the Yes, Yes to All, No and No to All buttons.
     *
     * @param kind
     *            the kind of dialog to open, one of {@link MessageDialog#ERROR}, {@link MessageDialog#INFORMATION },
     *            {@link MessageDialog#QUESTION }, {@link MessageDialog#WARNING}, {@link MessageDialog#CONFIRM },
     *            {@link MessageDialog#QUESTION}, or {@link MessageDialog#QUESTION_WITH_CANCEL}.
     * @param parent
     *            the parent shell of the dialog, or null if none
     * @param title
     *            the title
     * @param message
     *            the message (a null value receives an empty message)
     * @param toggleMessage
     *            shown to toggle user setting
     * @param toggleState
     *            initial state of the toggle
     * @param store
     *            unused
     * @param key
     *            unused
     * @param style
     *            SWT style of dialog, for instance SWT.SHEET
     * @return the opened dialog
     */
    public static MessageBoxWithToggleAndYesNoAll open( int kind, Shell parent, String title, String message, String toggleMessage, boolean toggleState, IPreferenceStore store, String key, int style )
    {
      // Default index 2 makes No the default button.
      MessageBoxWithToggleAndYesNoAll dialog = new MessageBoxWithToggleAndYesNoAll( parent, title, null, message, kind, getLabels(), 2, toggleMessage, toggleState );
      // Masking keeps only the SHEET bit of the requested style, so no other SWT style flag
      // reaches the shell.
      style = style & SWT.SHEET;
      dialog.setShellStyle( dialog.getShellStyle() | style );
      // Confirm.run reads the return code right after this returns, so it depends on open blocking
      // until the dialog closes.
      dialog.open();

      return dialog;
    }
    

    public MessageBoxWithToggleAndYesNoAll(Shell parentShell, String dialogTitle,
                                     Image image, String message,
                                     int dialogImageType, String[] dialogButtonLabels,
                                     int defaultIndex, String toggleMessage, boolean toggleState)
    {
      super(parentShell, dialogTitle, image, message, dialogImageType,
                      dialogButtonLabels, defaultIndex, toggleMessage, toggleState);
    }

    protected Button createToggleButton(Composite parent)
    {
      Button toggle = super.createToggleButton(parent);
      toggle.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent e)
        {
          // A checked toggle disables Yes, Yes to All and No, leaving only No to All and Cancel.
          // Unchecking it enables them again.
          getButton(IDialogConstants.YES_ID).setEnabled(!((Button)e.getSource()).getSelection());
          getButton(IDialogConstants.YES_TO_ALL_ID).setEnabled(!((Button)e.getSource()).getSelection());
          getButton(IDialogConstants.NO_ID).setEnabled(!((Button)e.getSource()).getSelection());
        }
      });

      return toggle;
    }
  }
  
  public NaturalBuilderTimeStampConflictQueryProvider(String title, String actionName)
  {
    this.title = title;
    this.actionName = actionName;    
  }
  
  public EQueryResult query(INaturalObject naturalObject, PalTimeStamp timeStamp)
  {
    // When confirmation is turned off, every conflict is answered No without showing a dialog.
    if(!NaturalBuilder.isConfirmTimeStampConflict()) { return EQueryResult.NO; }
    if(getAllResult() != null)
    {
      return getAllResult();
    }
    setNaturalObject(naturalObject);
    setTimeStamp(timeStamp);
    // A local Runnable carries the answer back out of syncExec; its result defaults to NO.
    final class Confirm implements Runnable
    {
      private EQueryResult returnCode = EQueryResult.NO;

      public void run()
      {
        MessageDialogWithToggle dialog = getDialog();
        // The preference is written only for No to All, and it stores the inverse of the toggle,
        // so a checked toggle saves false.
        if(dialog.getReturnCode() == IDialogConstants.NO_TO_ALL_ID)
        {
          // Remember whether time stamp conflicts shall be confirmed
          IPreferenceStore preferenceStore = NaturalPreferenceContext.getPreferenceStore();
          preferenceStore.setValue("builder.reset.timestamp.confirm", !dialog.getToggleState());
        }
        setReturnCode(dialog.getReturnCode());
      }

      public void setReturnCode(int returnCode)
      {
        switch(returnCode)
        {
          case IDialogConstants.YES_ID:
            this.returnCode = EQueryResult.YES;
            break;
          case IDialogConstants.NO_ID:
            this.returnCode = EQueryResult.NO;
            break;
          // The "to all" answers also record allResult, which makes later queries return at once.
          case IDialogConstants.YES_TO_ALL_ID:
            this.returnCode = EQueryResult.YES;
            setAllResult(EQueryResult.YES);
            break;
          case IDialogConstants.NO_TO_ALL_ID:
            this.returnCode = EQueryResult.NO;
            setAllResult(EQueryResult.NO);
            break;
          // Cancel, or any other code such as closing the window, maps to CANCEL.
          default:
            this.returnCode = EQueryResult.CANCEL;
            break;
        }
      }

      public EQueryResult getReturnCode()
      {
        return returnCode;
      }
    }
    final Confirm confirm = new Confirm();
    // syncExec runs the dialog on the display thread and waits for it, so the return code is final
    // when it is read below.
    PlatformUI.getWorkbench().getDisplay().syncExec(confirm);
    return confirm.getReturnCode();
  }
}
