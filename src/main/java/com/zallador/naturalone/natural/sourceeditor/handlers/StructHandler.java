/*
 * Reformats the whole source of the active Natural editor with NaturalStruct, using indentation
 * and maximum line length from the preferences. It then writes back only the lines whose length
 * changed, inside one compound undo change. The cursor offset recorded in isEnabled is restored
 * afterwards.
 */
package com.zallador.naturalone.natural.sourceeditor.handlers;

import com.zallador.naturalone.natural.auxiliary.tools.struct.NaturalStruct;
import com.zallador.naturalone.natural.auxiliary.tools.struct.NaturalStructException;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditor;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for Format Source
 */
@SuppressWarnings("restriction")
public class StructHandler extends SelectionSensitiveHandler
{	
	/**
	 * The last text-selection offset seen by isEnabled; execute puts the caret back there after
	 * reformatting.
	 */
	private int selectionOffset = 0;
	
	@Override
	protected boolean isEnabled(ISelection selection)
	{
		if (selection instanceof ITextSelection)
		{
			selectionOffset = ((ITextSelection)selection).getOffset();
		}
		
		// Always enabled; isEnabled only records the offset.
		return true;
	}

	/**
	 * Default Constructor
	 */
	public StructHandler()
	{
	}

	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		final NaturalSourceEditor editor = UpperCaseHandler.getEditor();
		final IDocument currentDoc = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		final NaturalStruct struct = new NaturalStruct();		
		
		try
		{
			INaturalObject naturalObject = NaturalObject.create(((IFileEditorInput)editor.getEditorInput()).getFile());
			INaturalSource naturalSource = (INaturalSource)naturalObject.getAdapter(INaturalSource.class);
			// Both preference values must parse as integers, for example an indentation of "3" and
			// a maximum line length of "72".
			String sliceSizeStr = NaturalPreferenceContext.getPreferenceStore().getString("natural.editor.struct.indentation");
			int sliceSize = Integer.valueOf(sliceSizeStr);			
			String lineMaxLenStr = NaturalPreferenceContext.getPreferenceStore().getString("natural.editor.struct.line.maxlength");
			int lineMaxLen = Integer.valueOf(lineMaxLenStr);
			struct.setSourceLineLength(lineMaxLen);
			struct.setInc(sliceSize);
			// The programming mode comes from the source's parser options and decides how the
			// current document text is structured.
			String structuredSource = struct.doStruct('G', naturalSource.getNaturalParserOptions(false).getProgrammingMode(), currentDoc.get());
			// Waits for the reconciler before comparing, so the document is not changed while a
			// reconcile is running.
			editor.waitUntilReconcilerHasFinished(INaturalSourceEditor.NO_RECONCILER_WAIT_TIMEOUT);
			// When the structured text equals the document, nothing is replaced and the undo
			// history is untouched.
			if (!structuredSource.equals(currentDoc.get()))
			{
				replaceSource(editor, currentDoc, structuredSource);
				editor.setSelection(false, selectionOffset, 0);
			}
		}
		catch (NaturalStructException nse)			
		{
			// Struct errors are shown to the user in a dialog; the other exceptions are only
			// logged.
			MessageDialog.openError(HandlerUtil.getActiveShell(event), 
									"Struct Error", 
									nse.getMessage());
		}
		catch (NaturalObjectException | NaturalLibraryException | CoreException e)
		{
			NaturalLog.logError(e);
		}
		
		return null;
	}
	
	private void replaceSource(final NaturalSourceEditor editor, IDocument currentDoc, String structuredSource)
	{
		// String.split drops trailing empty strings, so only lines that contain whitespace remain
		// as trailing blank entries.
		String[] currentSourceLines = currentDoc.get().split("\r\n|\n");
		String[] structuredSourceLines = structuredSource.split("\r\n|\n");
		int sourceLineLength = getNumberofLineToCompare(currentSourceLines);
		
		// When the line counts disagree after trailing blank lines are ignored, the document is
		// left unchanged.
		if (sourceLineLength != structuredSourceLines.length)
		{
			return;
		}
		
		int numberOfLines = structuredSourceLines.length;
		String currentSourceLine = null;
		String structuredSourceLine = null;
		boolean modified = false;
		
		// Goes from the last line to the first, because a replacement never changes the offsets of
		// the lines before it in the live document.
		for (int i = numberOfLines-1; i >= 0; i--)
		{
			currentSourceLine = trimTrailing(currentSourceLines[i]);
			structuredSourceLine = structuredSourceLines[i];
			// Only lines whose length, after trailing whitespace is removed, differs from the
			// structured line are rewritten.
			if (currentSourceLine.length() != structuredSourceLine.length())
			{
				if (modified == false)
				{
					// The compound change starts at the first replacement, so all replaced lines
					// are undone as one step.
					editor.getUndoManager().beginCompoundChange();
					modified = true;
				}
				try
				{
					int currentLineOffset = currentDoc.getLineOffset(i);
					int currentLineLength = currentDoc.getLineLength(i);
					String currentLineDelimiter = currentDoc.getLineDelimiter(i);
					int currentLineDelimiterLength = 0;
					if(currentLineDelimiter !=  null)
					{	
						currentLineDelimiterLength = currentLineDelimiter.length();
					}
					// The replaced length excludes the line delimiter, so the existing line
					// endings are kept.
					currentDoc.replace(currentLineOffset, currentLineLength-currentLineDelimiterLength, structuredSourceLine);
				}
				catch (BadLocationException e)
				{
					NaturalLog.logError(e);
				}
			}
		}
		if (modified == true)
		{
			editor.getUndoManager().endCompoundChange();
		}		
	}
	
	private int getNumberofLineToCompare(String[] currentLines)
	{
		int currLength = currentLines.length;
		String line = null;
		int trailingEmptyLines = 0;
		// Stops before index 0, so the first line is never counted as trailing; for example ["A",
		// "  ", " "] gives 2 trailing lines and returns 1.
		for(int i = currLength-1; i > 0; i--)
		{
			line = currentLines[i].trim();
			if(!line.isEmpty())
			{
				break;
			}
			trailingEmptyLines++;
		}
		return currentLines.length - trailingEmptyLines;
	}

	private String trimTrailing(String str)
	{
		if(str != null){
			// A line made only of whitespace finds no non-whitespace character and is returned
			// unchanged.
			for(int i = str.length()-1; i >= 0; i--)
			{
				if(!Character.isWhitespace(str.charAt(i)))
				{
					return str.substring(0, i+1);
				}
			}
		}
		return str;
	}
	
	
}
