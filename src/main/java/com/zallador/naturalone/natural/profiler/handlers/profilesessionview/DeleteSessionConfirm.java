package com.zallador.naturalone.natural.profiler.handlers.profilesessionview;

import com.zallador.naturalone.natural.profiler.preferences.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Runnable so it can be passed to Display.syncExec; the caller reads the answer afterwards through
 * retVal.
 */
public final class DeleteSessionConfirm implements Runnable {

	/**
	 * Stays 0 until run has finished; 0 is neither YES_ID nor YES_TO_ALL_ID, so callers treat it
	 * as no.
	 */
	private int	ret		= 0;
	private Shell	shell		= null;
	private String name	= null;
	private String title;
	private String confirmText;

	/**
	 * create a dialog
	 * 
	 * @param sh shell
	 * @param name name of the session shown in the message
	 */
	DeleteSessionConfirm(Shell sh, String name) 
	{
		this.shell = sh;
		this.name = name;
		setInformationText(Messages.TraceSessionViewDelete_Header, 
				Messages.TraceSessionViewDelete_AreYouSure);
	}
	
	public void setInformationText(String title, String text) 
	{
		this.title = title;
		this.confirmText = text;
	}

	/**
	 * open the dialog
	 */
	@Override
	public void run() 
	{
		MessageDialog dialog = null;
		int[] result = new int[1]; 
		int[] resultId = new int[] {IDialogConstants.YES_ID, IDialogConstants.NO_ID};
		String[] labels = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL};
		
		String message = null;

		// The name goes in twice so the message pattern can show it in two places; String.format
		// ignores unused arguments.
		message = String.format(confirmText, name, name);
		dialog = new MessageDialog(shell, title, null, message, MessageDialog.QUESTION,
				labels, 0);

		if (dialog != null) {
			dialog.open();

			// dialog closed without pressing a button
			if (dialog.getReturnCode() == -1) {
				result[0] = IDialogConstants.CANCEL_ID;
			} else {
				// The button index maps to an id, so resultId must keep the same order as labels:
				// 0 is YES_ID, 1 is NO_ID.
				result[0] = resultId[dialog.getReturnCode()];
			}
		}
		this.ret = result[0];
	}

	/**
	 * return result
	 * 
	 * @return the id of the chosen answer
	 */
	public int retVal() 
	{
		return this.ret;
	}
}
