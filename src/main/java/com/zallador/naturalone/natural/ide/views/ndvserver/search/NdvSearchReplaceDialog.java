/*
 * Shows a question message box whose message is drawn as styled text, with one character range
 * given a colored background so the user sees which part of the text a replace or delete would
 * touch. The range is fixed at construction and applied when JFace builds the message area.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.search;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * This is a modified dialog displaying the replaced text string on replacing
 * operations in a text viewer.
 * <p>
 */
public class NdvSearchReplaceDialog extends MessageDialog
{

    /**
     * Character offset into the message where the highlight begins, and its length in characters.
     */
    private int replaceStart;
    private int replaceLength;

    public NdvSearchReplaceDialog(Shell parentShell, String dialogTitle,
	Image dialogTitleImage, String dialogMessage, int dialogImageType,
	String[] dialogButtonLabels, int defaultIndex, int replaceStart,
	int replaceLength)
    {

	super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
	    dialogImageType, dialogButtonLabels, defaultIndex);

	this.replaceStart = replaceStart;
	this.replaceLength = replaceLength;
    }

    @Override
    protected Control createMessageArea(Composite composite)
    {
	// Foreground is null, so only the background color changes over the range.
	StyleRange replaceArea = new StyleRange(replaceStart, replaceLength,
	    null, new Color(229, 204, 255));
	StyleRange[] styleRanges = new StyleRange[]
	{ replaceArea };

	StyledText styledText = null;
	// With no message nothing is created and null is returned as the message area.
	if (message != null)
	{
	    styledText = new StyledText(composite, SWT.NULL);
	    styledText.setBackground(composite.getBackground());
	    styledText.setText(message);
	    styledText.setStyleRanges(styleRanges);
	}
	return styledText;
    }

}
