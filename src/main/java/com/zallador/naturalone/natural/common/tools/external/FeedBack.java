/*
 * Shows information, confirmation, question, warning and error dialogs from any thread by wrapping
 * each dialog call in a Runnable and handing it to the workbench Display's syncExec. syncExec
 * blocks the caller until the Runnable has run on the UI thread, so methods that need an answer
 * read a field the Runnable set and either return it or turn a Cancel or No result into
 * FeedBackCancelException or FeedBackNoException. The error variants with Cancel, Continue or a
 * toggle leave the dialog itself to FeedBackRunnable and only inspect its result. getErrorStatus
 * and getWarningStatus build IStatus objects, and queryDownloadObject maps a pressed button index
 * to IDialogConstants ids.
 */
package com.zallador.naturalone.natural.common.tools.external;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.tools.FeedBackRunnable;
import com.zallador.naturalone.natural.common.tools.internal.FeedBackCancelException;
import com.zallador.naturalone.natural.common.tools.internal.FeedBackNoException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Shows message dialogs in the display thread.
 */
public class FeedBack
{
    /**
     * Private so the class is used only through its static methods.
     */
    private FeedBack()
    {
        // prevent public constructor
    }
    
    /*
     * @see Display#syncExec(Runnable)
     * @see Runnable
     */
    static public void displayInformation(final String caption, final String text)
    {
        // Only the Display is taken here; the shell is looked up inside run, on the UI thread, at
        // the moment the dialog opens.
        final IWorkbench workBench = PlatformUI.getWorkbench();
        final Display display = workBench.getDisplay();
        final class Confirm implements Runnable 
        { 
        	public void run()
            {
        		IWorkbench workBench = PlatformUI.getWorkbench();
            	Shell shell = workBench.getActiveWorkbenchWindow().getShell();
            	MessageDialog.openInformation(shell, caption, text);
            }
        };
        Confirm confirm = new Confirm();
        // syncExec returns only after run has finished, so the dialog is already closed when this
        // method returns; called on the UI thread itself, run executes directly.
        display.syncExec(confirm);
    }
    
    /*
     * @see Display#syncExec(Runnable)
     * @see Runnable
     */
    static public boolean displayConfirmation(final String caption, final String text)
    {
        final IWorkbench workBench = PlatformUI.getWorkbench();
        final Display display = workBench.getDisplay();
        final class Confirm implements Runnable 
        {
        	/**
        	 * Starts false and is written on the UI thread in run; it becomes true only when
        	 * openConfirm reports that OK was pressed.
        	 */
        	private boolean isOk = false;
        	public void run()
            {
        		IWorkbench workBench = PlatformUI.getWorkbench();
            	Shell shell = workBench.getActiveWorkbenchWindow().getShell();
            	isOk = MessageDialog.openConfirm(shell, caption, text);
            }
        	public boolean isOk()
        	{
        		return isOk;
        	}
        };
        Confirm confirm = new Confirm();
        display.syncExec(confirm);
        // isOk must be read after syncExec returns; read earlier, it could still hold the initial
        // false.
        return confirm.isOk();
    }
    /**
     * @return <code>true</code> if yes was clicked.
     * @see org.eclipse.swt.widgets.Display#syncExec(Runnable)
     * @see java.lang.Runnable
     */
    static public boolean displayQuestion(final String caption, final String text)
    {
        final IWorkbench workBench = PlatformUI.getWorkbench();
        final Display display = workBench.getDisplay();
        final class Confirm implements Runnable 
        {
        	/**
        	 * Same pattern as displayConfirmation: true only when openQuestion reports Yes.
        	 */
        	private boolean isOk = false;
        	public void run()
            {
        		IWorkbench workBench = PlatformUI.getWorkbench();
            	Shell shell = workBench.getActiveWorkbenchWindow().getShell();
            	isOk = MessageDialog.openQuestion(shell, caption, text);
            }
        	public boolean isOk()
        	{
        		return isOk;
        	}
        };
        Confirm confirm = new Confirm();
        display.syncExec(confirm);
        return confirm.isOk();
    }

    /*
     * @see Display#syncExec(Runnable)
     * @see Runnable
     */
    static public void displayError(final String caption, final String shortText, final IStatus status)
    {
        final IWorkbench workBench = PlatformUI.getWorkbench();
        final Display display = workBench.getDisplay();
        // An anonymous Runnable is enough because nothing is returned to the caller; status is
        // handed to ErrorDialog together with shortText.
        display.syncExec(new Runnable()
        {
            public void run()
            {
                ErrorDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), caption, shortText, status);
            }
        });
    }

    /**
     * Like displayInformation but with a warning icon; no answer is returned.
     */
    static public void displayWarning(final String caption, final String shortText)
    {
        final IWorkbench workBench = PlatformUI.getWorkbench();
        final Display display = workBench.getDisplay();
        display.syncExec(new Runnable()
        {
            public void run()
            {
                MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), caption, shortText);
            }
        });
    }    
    
    /**
     * Shows the error with displayCancel set to false and swallows FeedBackCancelException, so
     * callers need no catch block.
     */
    static public void displayError(String caption, String shortText)
    {
        try
        {
            displayErrorCancel(caption, shortText, false);
        }
        catch (FeedBackCancelException exception)
        {
            // ignored
        }
    }
    
    /**
     * @throws FeedBackCancelException if the dialog was cancelled
     */
    static public void displayErrorCancel(String caption, String shortText, boolean displayCancel) throws FeedBackCancelException
    {
        final IWorkbench workBench = PlatformUI.getWorkbench();
        final Display display = workBench.getDisplay();
        // FeedBackRunnable builds and opens the dialog on the UI thread; its result is a dialog
        // button id and is read only after syncExec returns.
        FeedBackRunnable feedBackRunnable = FeedBackRunnable.create(caption, shortText, displayCancel);
        display.syncExec(feedBackRunnable);
        // Only CANCEL_ID ends in an exception; every other result returns normally.
        if (feedBackRunnable.getResult() == IDialogConstants.CANCEL_ID)
        {
        	throw new FeedBackCancelException();
        }
    }
    
    /**
     * @throws FeedBackCancelException if the dialog was cancelled
     */
    static public void displayErrorContinueCancel(String caption, String shortText, boolean displayCancel)
            throws FeedBackCancelException
    {
        final IWorkbench workBench = PlatformUI.getWorkbench();
        final Display display = workBench.getDisplay();
        // Same as displayErrorCancel except for the extra true argument to
        // FeedBackRunnable.create; Cancel still maps to FeedBackCancelException.
        final FeedBackRunnable feedBackRunnable = FeedBackRunnable.create(caption, shortText, displayCancel,
        		true);
        display.syncExec(feedBackRunnable);
        if (feedBackRunnable.getResult() == IDialogConstants.CANCEL_ID)
        {
            throw new FeedBackCancelException();
        }
    }
    
    /**
     * @throws FeedBackCancelException if the dialog was cancelled
     */
    static public void displayErrorCancelWithToggle(String caption, String shortText, boolean displayCancel, String toggleMessage, boolean toggleState, IPreferenceStore store, String key) throws FeedBackCancelException
    {
        final IWorkbench workBench = PlatformUI.getWorkbench();
        final Display display = workBench.getDisplay();
        // The toggle message, initial toggle state, preference store and key are passed through to
        // FeedBackRunnable together with the ERROR dialog kind.
        FeedBackRunnable feedBackRunnable = FeedBackRunnable.create(FeedBackRunnable.EFeedBackDialogKind.ERROR, caption, shortText, displayCancel, toggleMessage, toggleState, store, key);
        display.syncExec(feedBackRunnable);
        if (feedBackRunnable.getResult() == IDialogConstants.CANCEL_ID)
        {
            throw new FeedBackCancelException();
        }
    }

    /**
     * @throws FeedBackCancelException if the dialog was cancelled
     * @throws FeedBackNoException if no was answered
     */
    static public void displayQuestionWithToggle(String caption, String shortText, String toggleMessage,
            boolean toggleState, IPreferenceStore store, String key) throws FeedBackCancelException,
            FeedBackNoException
    {
        final IWorkbench workBench = PlatformUI.getWorkbench();
        final Display display = workBench.getDisplay();
        // Uses the QUESTION kind and passes false for displayCancel.
        FeedBackRunnable feedBackRunnable = FeedBackRunnable.create(FeedBackRunnable.EFeedBackDialogKind.QUESTION,
                caption, shortText, false, toggleMessage, toggleState, store, key);
        display.syncExec(feedBackRunnable);
        // CANCEL_ID throws FeedBackCancelException and NO_ID throws FeedBackNoException; any other
        // result, such as YES_ID, falls out of the switch and the method returns normally.
        switch(feedBackRunnable.getResult())
        {
            case IDialogConstants.CANCEL_ID:
                throw new FeedBackCancelException();
            case IDialogConstants.NO_ID:
                throw new FeedBackNoException();
        }
    }
    
    /**
     * @throws FeedBackCancelException if the dialog was cancelled
     */
    static public void displayErrorContinueCancelWithToggle(String caption, String shortText, boolean displayCancel,
            String toggleMessage, boolean toggleState, IPreferenceStore store, String key)
            throws FeedBackCancelException
    {
        final IWorkbench workBench = PlatformUI.getWorkbench();
        final Display display = workBench.getDisplay();
        // Combines the extra true flag of displayErrorContinueCancel with the toggle arguments of
        // the toggle variants.
        FeedBackRunnable feedBackRunnable = FeedBackRunnable.create(caption, shortText, displayCancel, true, toggleMessage, toggleState, store, key);
        display.syncExec(feedBackRunnable);
        if (feedBackRunnable.getResult() == IDialogConstants.CANCEL_ID)
        {
            throw new FeedBackCancelException();
        }
    }

    static public IStatus getErrorStatus(String message, Exception exception)
    {
    	// The code is the same fixed constant as in getWarningStatus; only the severity differs
    	// between the two methods.
    	final int IS_IMPORTANT_TO_SHOW = 42;
        int severity = IStatus.ERROR;
        // The plugin id is the symbolic name of the NaturalCommonPlugin bundle, so the status
        // names that bundle as its origin.
        String pluginId = NaturalCommonPlugin.getDefault().getBundle().getSymbolicName();
        int code = IS_IMPORTANT_TO_SHOW;
        return new Status(severity, pluginId, code, message, exception);
    }

    static public IStatus getWarningStatus(String message, Exception exception)
    {
    	final int IS_IMPORTANT_TO_SHOW = 42;
        int severity = IStatus.WARNING;
        String pluginId = NaturalCommonPlugin.getDefault().getBundle().getSymbolicName();
        int code = IS_IMPORTANT_TO_SHOW;
        return new Status(severity, pluginId, code, message, exception);
    }    
    
    /**
     * Asks whether an object should be downloaded.
     * 
     * @param multiple whether a "yes to all" and a cancel button are offered
     * @return 2 for yes, 4 for yes to all, 3 for no, 1 for cancel
     */
	public static int queryDownloadObject(Shell shell, String caption,
			String text, boolean multiple)
    {
    	// The dialog is built on the calling thread and only opened inside syncExec; default index
    	// 0 makes Yes the default button in both layouts.
    	final MessageDialog dialog = new MessageDialog(shell, caption, null, text,
 				MessageDialog.QUESTION, multiple ? new String[] {
 						IDialogConstants.YES_LABEL,
 						IDialogConstants.YES_TO_ALL_LABEL,
 						IDialogConstants.NO_LABEL,
 						IDialogConstants.CANCEL_LABEL } : new String[] {
 						IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL },
 				0);
    	
    	// Open the dialog in the display thread
    	shell.getDisplay().syncExec(new Runnable()
    	{
    	    public void run() 
    	    {
    	    	// A JFace dialog blocks on open, so once syncExec returns, getReturnCode holds the
    	    	// final answer.
    	    	dialog.open();
    	    }
    	});
 		
 		// The return code is the index of the pressed button in the label array; for example, with
 		// multiple true, pressing No (index 2) yields NO_ID.
 		int result = dialog.getReturnCode();
 		int response;
 		
 		if (multiple)
 		{
	 		if (result == 0)
	 		{
	 			response = IDialogConstants.YES_ID;
	 		}
	 		else if (result == 1)
	 		{
	 			response = IDialogConstants.YES_TO_ALL_ID;
	 		}
	 		else if (result == 2)
	 		{
	 			response = IDialogConstants.NO_ID;
	 		}
	 		else
	 		{
	 			// Any other code, including one from closing the dialog without pressing a button,
	 			// becomes CANCEL_ID.
	 			response = IDialogConstants.CANCEL_ID;
	 		}
 		}
 		else
 		{
 			// Two-button layout: index 0 is Yes and index 1 is No.
 			if (result == 0)
	 		{
	 			response = IDialogConstants.YES_ID;
	 		}
 			else if (result == 1)
 			{
 				response = IDialogConstants.NO_ID;
 			}
 			else
 			{
 				// This layout has no Cancel button, yet a code other than 0 or 1 still yields
 				// CANCEL_ID.
 				response = IDialogConstants.CANCEL_ID;
 			}
 		}
 		
		return response;
	}
}
