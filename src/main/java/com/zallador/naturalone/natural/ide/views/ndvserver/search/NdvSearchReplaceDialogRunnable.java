/*
 * Builds and shows the confirmation dialog for one search hit during a replace or delete run, and
 * keeps the chosen button for the caller. The constructor assembles the title and the message
 * right away; the message prefix is built before the old source line is appended, so the highlight
 * offsets can be measured from the prefix length. The caller invokes run to open the dialog and
 * then reads retVal, which stays 0 until run has finished.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.search;

import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.pal.external.IPalTypeSearchInfo;
import com.zallador.naturalone.natural.pal.external.IPalTypeSearchResult;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class NdvSearchReplaceDialogRunnable implements Runnable
{
    private Shell shell;
    private String title;
    private String text;
    private IPalTypeSearchResult result;
    private IPalTypeSystemFile systemFile;
    private IPalTypeSearchInfo searchInfo;
    /**
     * Dialog outcome as an IDialogConstants id; 0 before run.
     */
    private int ret = 0;
    private int replaceStart;
    private int replaceLength;

    NdvSearchReplaceDialogRunnable(Shell shell,
	IPalTypeSearchResult result, IPalTypeSystemFile systemFile,
	IPalTypeSearchInfo searchInfo)
    {
	this.shell = shell;
	this.result = result;
	this.systemFile = systemFile;
	this.searchInfo = searchInfo;

	// Both read searchInfo, result and systemFile, so those fields must be set first.
	setTitle();
	setText();
    }

    private void setTitle()
    {
	StringBuffer stringBuffer = new StringBuffer();
	String action = searchInfo.isDeleteText()
	    ? IdeMessages.NdvSearch_ReplaceDelLc
	    : IdeMessages.NdvSearch_ReplaceReplLc;

	// For system-file kind 6 the title stops after the action and the NdvSearch_Ddms text; every
	// other kind adds the library and the object of the hit.
	if (systemFile.getKind() == 6)
	{
	    stringBuffer.append(IdeMessages.NdvSearch_ReplaceConfirm);
	    stringBuffer.append(" ");
	    stringBuffer.append(action);
	    stringBuffer.append(" ");
	    stringBuffer.append("-");
	    stringBuffer.append(" ");
	    stringBuffer.append(IdeMessages.NdvSearch_Ddms);
	}
	else
	{
	    stringBuffer.append(IdeMessages.NdvSearch_ReplaceConfirm);
	    stringBuffer.append(" ");
	    stringBuffer.append(action);
	    stringBuffer.append(" ");
	    stringBuffer.append("-");
	    stringBuffer.append(" ");
	    stringBuffer.append(IdeMessages.NdvSearch_ReplaceLib);
	    stringBuffer.append(" ");
	    stringBuffer.append(result.getLibrary());
	    stringBuffer.append(" ");
	    stringBuffer.append(IdeMessages.NdvSearch_ReplaceObj);
	    stringBuffer.append(" ");
	    stringBuffer.append(result.getObject());
	}
	title = stringBuffer.toString();
    }

    public void setText()
    {
	StringBuffer stringBuffer = new StringBuffer();

	// Must run first: it sets text to the prefix ending in an opening quote and fixes replaceStart
	// from that prefix's length.
	setTextBasic();

	stringBuffer.append(result.getSourceLineOld());
	stringBuffer.append("'");

	if (searchInfo.isDeleteText() == false)
	{
	    stringBuffer.append(System.lineSeparator());
	    stringBuffer.append(System.lineSeparator());
	    stringBuffer.append(IdeMessages.NdvSearch_ReplaceWith);
	    stringBuffer.append(" ");
	    stringBuffer.append(searchInfo.getReplaceText());
	}
	// Prefix plus old line plus closing quote, followed by the replacement line only when
	// replacing rather than deleting.
	text = text + stringBuffer.toString();
    }

    private void setTextBasic()
    {
	StringBuffer stringBuffer = new StringBuffer();

	stringBuffer.append(searchInfo.isDeleteText()
	    ? IdeMessages.NdvSearch_ReplaceDelete
	    : IdeMessages.NdvSearch_ReplaceRepl);
	stringBuffer.append(" ");
	stringBuffer.append(searchInfo.getContainingText());
	stringBuffer.append(System.lineSeparator());
	stringBuffer.append(System.lineSeparator());
	stringBuffer.append(IdeMessages.NdvSearch_ReplaceInLine);
	stringBuffer.append(" ");
	stringBuffer.append(result.getLineNumber());
	stringBuffer.append(":");
	stringBuffer.append(" ");
	stringBuffer.append("'");

	text = stringBuffer.toString();

	// A column of -1 highlights the whole old source line
	if (result.getColumn() == -1)
	{
	    replaceStart = text.length();
	    replaceLength = result.getSourceLineOld().length();
	}
	else
	{
	    // Example: a 40-character prefix, column 5 and search text ABC give start 45 and length 3,
	    // so the highlight covers the hit inside the quoted old line.
	    replaceStart = text.length() + result.getColumn();
	    replaceLength = searchInfo.getContainingText().length();
	}
    }

    public void run()
    {
	MessageDialog dialog = null;
	int[] dlgResult = new int[1];
	// Maps button index to the returned value, so its order must follow the labels below.
	int[] resultId = new int[]
	{ IDialogConstants.YES_ID, IDialogConstants.YES_TO_ALL_ID, IDialogConstants.NO_ID, IDialogConstants.CANCEL_ID };
	String[] labels = new String[]
	{ IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL,
	    IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL };

	dialog = new NdvSearchReplaceDialog(shell, title, null, text,
	    MessageDialog.QUESTION, labels, 0, replaceStart, replaceLength);

	if (dialog != null)
	{
	    dialog.open();
	    // A return code of -1 means the window was closed without pressing a button and is treated
	    // as cancel; any other code is a button index into resultId.
	    if (dialog.getReturnCode() == -1)
	    {
		dlgResult[0] = IDialogConstants.CANCEL_ID;
	    }
	    else
	    {
		dlgResult[0] = resultId[dialog.getReturnCode()];
	    }
	}
	ret = dlgResult[0];
    }

    public int retVal()
    {
	return ret;
    }
}
