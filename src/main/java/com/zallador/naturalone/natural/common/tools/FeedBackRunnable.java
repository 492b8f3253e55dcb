package com.zallador.naturalone.natural.common.tools;

import com.zallador.naturalone.natural.common.tools.internal.FeedBackDialogWithToggle;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;

/**
 * A runnable opening a feedback dialog.
 */
public class FeedBackRunnable implements Runnable
{
  /**
  Kind of the feedback dialog.
  */
  public enum EFeedBackDialogKind
  {
    /** No kind */
    _NONE,
    /** Error kind */
    ERROR,
    /** Question kind. */
    QUESTION
  }
      
  /**
   * Stays 0 until run has executed; getResult before that reports 0.
   */
  private int returnValue = 0;
  
  // Text and infos displayed for getting feedback from the user.
  private String caption = "";
  private String text = "";
  private boolean displayCancel = false;
  private boolean continueButton = false;
  // Message text displayed with a toggle button Note: this text is only for the toggle button.
  private String toggleMessage = "";
  // Initial state of the toggle button False for not checked, or true for checked.
  private boolean toggleState = false;
  // Preference store that will be updated with the toggle state.
  private IPreferenceStore store = null;
  // Preference key used for storing the initial state.
  private String key = "";
  // Defines the type of dialog to open.
  private boolean dialogWithToggle = false;
  // Used for defining the type of dialog.
  private EFeedBackDialogKind dialogKind = EFeedBackDialogKind._NONE;

  /**
   * The basic form is an error dialog without a toggle, with the Continue label off.
   */
  private FeedBackRunnable( String caption, String text, boolean displayCancel )
  {
    this.caption = caption;
    this.text = text;
    this.displayCancel = displayCancel;
    continueButton = false;
    dialogKind = EFeedBackDialogKind.ERROR;
  }
  
  private FeedBackRunnable( String caption, String text, boolean displayCancel, boolean continueButton )
  {
    this( caption, text, displayCancel );
    this.continueButton = continueButton;
  }
  
  private FeedBackRunnable( EFeedBackDialogKind kind, String caption, String text, boolean displayCancel,
      String toggleMessage, boolean toggleState, IPreferenceStore store, String key )
  {
    // Delegating with continueButton false and then setting dialogWithToggle is what routes run to
    // openDialogWithToggle.
    this( caption, text, displayCancel, false );
    this.toggleMessage = toggleMessage;
    this.toggleState = toggleState;
    this.store = store;
    this.key = key;
    dialogWithToggle = true;
    dialogKind = kind;
  }
  
  private FeedBackRunnable( String caption, String text, boolean displayCancel, boolean continueButton,
      String toggleMessage, boolean toggleState, IPreferenceStore store, String key )
  {
    // The delegate resets continueButton to false, so it must be assigned after this call, not
    // before.
    this( EFeedBackDialogKind.ERROR, caption, text, displayCancel, toggleMessage, toggleState, store, key );
    this.continueButton = continueButton;
  }

  private int openDialog()
  {
    // Button index maps to a result: index 0 gives OK_ID, index 1 gives CANCEL_ID. The label
    // arrays below must keep this order.
    int[] resultId = 
      new int[] { IDialogConstants.OK_ID, IDialogConstants.CANCEL_ID };
    String[] labels = null;
  
    if ( displayCancel )
    {
      if ( continueButton )
      { 
        labels = new String[] { FeedBackDialogWithToggle.CONTINUE_LABEL, IDialogConstants.CANCEL_LABEL };
      }
      else
      { 
        labels = new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL };
      }
    }
    else
    {
      labels = new String[] { IDialogConstants.OK_LABEL};
    }

    MessageDialog dialog = 
      new MessageDialog( 
          PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
          caption, 
          null, // accept the default window icon 
          text, 
          MessageDialog.ERROR, 
          labels, 
          0); // the first button is the default
    dialog.open();
    
    // SWT.DEFAULT is the code for a dialog closed without pressing a button, which is treated as
    // cancel.
    if ( dialog.getReturnCode() == SWT.DEFAULT )
    {
      return IDialogConstants.CANCEL_ID;
    }
    else
    { 
      int ret = dialog.getReturnCode();
      // A return code of 256 is mapped to the first button.
      return resultId[ ( ret == IDialogConstants.INTERNAL_ID ) ? 0 : ret ];
    }
  }

  private int openDialogWithToggle(){

    // _NONE falls through and is shown as an error dialog.
    switch ( dialogKind ){
    case _NONE:
    case ERROR: 
      FeedBackDialogWithToggle dialog;
      if ( displayCancel )
      {
        if ( continueButton )
        { 
          dialog =
            FeedBackDialogWithToggle.openContinueCancelError( 
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
                caption, 
                text, 
                toggleMessage,
                toggleState,
                store,
                key);
        }
        else
        { 
          dialog =
            FeedBackDialogWithToggle.openOKCancelError( 
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
                caption, 
                text, 
                toggleMessage,
                toggleState,
                store,
                key);
        }
      }
      else
      {
        dialog =
          FeedBackDialogWithToggle.openError( 
              PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
              caption, 
              text, 
              toggleMessage,
              toggleState,
              store,
              key);
      }
      
      // Uses the same mapping as openDialog: closing without a button means cancel, 256 means the
      // first button, and any other index is looked up in resultId.
      if ( dialog.getReturnCode() == SWT.DEFAULT )
      {
        return IDialogConstants.CANCEL_ID;
      }
      else
      {
        int[] resultId = 
          new int[] { IDialogConstants.OK_ID, IDialogConstants.CANCEL_ID };
        int ret = dialog.getReturnCode();
        return resultId[ ( ret == IDialogConstants.INTERNAL_ID ) ? 0 : ret ];
      }
 
    case QUESTION:
      FeedBackDialogWithToggle ndialog;

      ndialog = FeedBackDialogWithToggle.openQuestion( 
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
                caption, 
                text, 
                toggleMessage,
                toggleState,
                store,
                key);

      int ret = ndialog.getReturnCode();
      // Unlike the error branch, 256 counts as cancel here. Any other code is returned as the
      // dialog gave it, without mapping.
      if ( ( ret == SWT.DEFAULT ) ||  ( ret == IDialogConstants.INTERNAL_ID )){
          return IDialogConstants.CANCEL_ID;
      } else {
          return  ret ; 
      }
    // Any kind not listed here yields cancel.
    default:
      return IDialogConstants.CANCEL_ID;
    }
    
  }

  /**
   * Creates an instance of FeedBackRunnable class.
   * @param caption Dialog caption.
   * @param text Dialog text.
   * @param displayCancel If true, the dialog will contain a cancel button. 
   * @return The new instance of FeedBackRunnable.
   */
  public static FeedBackRunnable create( String caption, String text, boolean displayCancel )
  {
    return new FeedBackRunnable( caption, text, displayCancel );  
  }
  
  /**
   * Creates an instance of FeedBackRunnable class having the continue button label into the dialog.
   * @param caption Dialog caption.
   * @param text Dialog text.
   * @param displayCancel If true, the dialog will contain a cancel button. 
   * @param continueButton If true, the dialog will contain a "Continue" button.
   * @return The new instance of FeedBackRunnable.
   */
  public static FeedBackRunnable create( String caption, String text, boolean displayCancel, boolean continueButton )
  {
    return new FeedBackRunnable( caption, text, displayCancel, continueButton );  
  }

  /**
   * 
   * Creates an instance of FeedBackRunnable class opening a dialog with a toggle button.
   * @param kind Kind of dialog : Error or question
   * @param caption Dialog caption.
   * @param text Dialog text.
   * @param displayCancel If true, the dialog will contain a cancel button. 
   * @param toggleMessage Message text displayed with a toggle button Note: this text is only for the toggle button.
   * @param toggleState Initial state of the toggle button: false for not checked, or true for checked.
   * @param store Preference store that will be updated with the toggle state.
   * @param key Preference key used for storing the initial toggle state
   * @return The new instance of FeedBackRunnable.
   * 
   */
  public static FeedBackRunnable create( EFeedBackDialogKind kind, String caption, String text, boolean displayCancel, 
      String toggleMessage, boolean toggleState, IPreferenceStore store, String key )
  {
    return new FeedBackRunnable(kind, caption, text, displayCancel, toggleMessage, toggleState, store, key );  
  }
  
  /**
   * Creates an instance of FeedBackRunnable class opening an error dialog with a toggle button.
   * @param caption Dialog caption.
   * @param text Dialog text.
   * @param displayCancel If true, the dialog will contain a cancel button. 
   * @param continueButton If true, the dialog will contain a "Continue" button.
   * @param toggleMessage Message text displayed with a toggle button Note: this text is only for the toggle button.
   * @param toggleState Initial state of the toggle button: false for not checked, or true for checked.
   * @param store Preference store that will be updated with the toggle state.
   * @param key Preference key used for storing the initial toggle state
   * @return The new instance of FeedBackRunnable.
   * 
   */
  public static FeedBackRunnable create( String caption, String text, boolean displayCancel, boolean continueButton,
      String toggleMessage, boolean toggleState, IPreferenceStore store, String key )
  {
    return new FeedBackRunnable( caption, text, displayCancel, continueButton, toggleMessage, toggleState, store, key );  
  }
  
  /**
   * Executes the dialog.
   */
  @Override public void run() 
  {
    final int[] result = new int[1];
    if ( dialogWithToggle )
    {
      result[0] = openDialogWithToggle();
    }
    else
    {
      result[0] = openDialog();
    }
    returnValue = result[0];
  } 
  
  /**
   * Returns the selected result kind.
   * @return The selected result kind.
   */
  public int getResult()
  {
    return returnValue;
  }
  
  /**
   * Returns the toggle button state associated to the dialog instance.
   * 
   * @return True if the button is checked, false otherwise
   */
  public boolean getToggleState()
  {
    // Returns the state given at creation. Nothing in this class updates it from the dialog; the
    // dialog writes to the store under key instead.
    return toggleState;
  }
}
