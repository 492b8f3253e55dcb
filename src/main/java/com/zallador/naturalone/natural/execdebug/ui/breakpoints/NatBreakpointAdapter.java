/*
 * Toggles Natural line breakpoints and watchpoints from a text editor and registers them with the
 * Eclipse breakpoint manager under the "nat.debugModel" id. getEditor gates each operation: an
 * editor qualifies only if its input is a file for which NaturalObject.create throws neither
 * exception and whose extension is in ObjectType.BREAKPOINT_EXTENSIONS. A line toggle deletes the
 * existing line breakpoint on the selected line of that file, or else creates one that carries the
 * source header's line increment and header line count. canToggleWatchpoints stores the resolved
 * variable in watchVariable and toggleWatchpoints reads it, so they must run in that order on the
 * same instance.
 */
package com.zallador.naturalone.natural.execdebug.ui.breakpoints;

import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.execdebug.core.breakpoints.internal.NaturalDebugLineBreakpoint;
import com.zallador.naturalone.natural.execdebug.core.breakpoints.internal.NaturalDebugWatchpoint;
import com.zallador.naturalone.natural.execdebug.core.variables.internal.VariableResolver;
import com.zallador.naturalone.natural.pal.external.ObjectType;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Toggle breakpoints action.
 * Creates line breakpoints and watch points depending on
 * the type of the selection text and the type of the source.
 */
public class NatBreakpointAdapter implements IToggleBreakpointsTarget{
	/**
	 * Variable name resolved by the last canToggleWatchpoints call; null means no watchpoint can
	 * be toggled.
	 */
	private String watchVariable = null;
	private VariableResolver variableResolver;
	public NatBreakpointAdapter() {
		// The resolver comes from a shared instance rather than being built per adapter.
		variableResolver = VariableResolver.getInstance();
	}

    /**
     * Toggle line breakpoints
     *
     * @see org.eclipse.debug.ui.actions.IToggleBreakpointsTarget#toggleLineBreakpoints(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    public void toggleLineBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
    	// Defaults used when the file is not an INaturalSource; both are handed unchanged to the
    	// new breakpoint.
    	int lineIncrement = 1;
    	int sourceHeaderLines = 0;
		ITextEditor editor = getEditor(part);
		if (editor == null) {
			return;
		}
		// The resource is used below both to read header data and to match breakpoints to this
		// file.
		IResource resource = editor.getEditorInput().getAdapter(
				IResource.class);
		if (resource instanceof IFile) {
			try {
				// Get source header data
				INaturalObject obj = NaturalObject.create((IFile) resource); 
				// Only sources carry header data; other Natural objects keep the defaults of 1 and
				// 0.
				if(obj instanceof INaturalSource){
					lineIncrement = ((INaturalSource)obj).getHeaderData().getLineIncrement();
					sourceHeaderLines = ((INaturalSource)obj).getHeaderData().getNumberOfLines();
				}
			} catch (NaturalObjectException e) {
				// If the Natural object cannot be built, nothing is toggled and no error reaches
				// the caller.
				return;
			} catch (NaturalLibraryException e) {
				return;
			}
		}
		
		// The cast assumes the editor always passes a text selection.
		ITextSelection textSelection = (ITextSelection) selection;
		int lineNumber = textSelection.getStartLine();
		// Only breakpoints of the Natural debug model are searched, so breakpoints of other
		// debuggers on the same file are left alone.
		IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints("nat.debugModel");
		for (int i = 0; i < breakpoints.length; i++) {
			IBreakpoint breakpoint = breakpoints[i];
			// A breakpoint counts only if it is a line breakpoint whose marker sits on the same
			// resource as the editor input.
			if ((breakpoint instanceof ILineBreakpoint) && resource.equals(breakpoint.getMarker().getResource())) {
				if(((ILineBreakpoint)breakpoint).getLineNumber() == (lineNumber+1)){
					// Deleting the first match and returning makes the action a toggle: a second
					// invocation on the same line removes what the first one added.
					breakpoint.delete();			
					return;
				}
			}
		}
		
		// No match was found on this line of this file, so a new breakpoint is created with the
		// header values read above.
		NaturalDebugLineBreakpoint lineBreakpoint = new NaturalDebugLineBreakpoint(resource, lineNumber+1,lineIncrement,sourceHeaderLines);
 		DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(lineBreakpoint);
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.actions.IToggleBreakpointsTarget#canToggleLineBreakpoints(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    public boolean canToggleLineBreakpoints(IWorkbenchPart part, ISelection selection) {
    	// Line breakpoints are offered exactly where getEditor accepts the part; the selection is
    	// not inspected here.
    	return getEditor(part)!=null;
    }

    /**
     * This breakpoint target doesn't support method breakpoints.
     *
     * @see org.eclipse.debug.ui.actions.IToggleBreakpointsTarget#toggleMethodBreakpoints(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    public void toggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.actions.IToggleBreakpointsTarget#canToggleMethodBreakpoints(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    public boolean canToggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) {
        // Method breakpoints are never offered, which matches the empty toggleMethodBreakpoints.
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.actions.IToggleBreakpointsTarget#toggleWatchpoints(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    public void toggleWatchpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
        ITextEditor editor = getEditor(part);
        
        if (editor == null) {
            return;
        }
        
        // No variable was resolved by canToggleWatchpoints, so there is nothing to watch.
        if (watchVariable == null) {
        	return;
        }
        
        IResource resource = editor.getEditorInput().getAdapter(IResource.class);

        IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints("nat.debugModel");
        for (int i = 0; i < breakpoints.length; i++) {
            IBreakpoint breakpoint = breakpoints[i];
            
            // Watchpoints are matched by resource and by variable name, so the same variable can
            // be watched separately in different files.
            if ((breakpoint instanceof NaturalDebugWatchpoint) && resource.equals(breakpoint.getMarker().getResource())) {
            	if (((NaturalDebugWatchpoint)breakpoint).getVariable().equals(watchVariable)) {
                    breakpoint.delete();
                    return;
            	}
            }
        }
        
        // No watchpoint for this variable exists on this file, so one is added.
        NaturalDebugWatchpoint watchpoint = new NaturalDebugWatchpoint(resource, watchVariable);
        DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(watchpoint);
        // After adding, the Breakpoints view of the active page is brought to the front so the new
        // watchpoint is visible; this step is skipped when a watchpoint is deleted.
        part.getSite().getWorkbenchWindow().getActivePage().bringToTop(part.getSite().getWorkbenchWindow().getActivePage().findView(IDebugUIConstants.ID_BREAKPOINT_VIEW));
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.actions.IToggleBreakpointsTarget#canToggleWatchpoints(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     *
     * Sets the member variable watchVariable if the given selection
     * is a text selection in a text editor.
     */
    public boolean canToggleWatchpoints(IWorkbenchPart part, ISelection selection) {
    	// Cleared first so a false result never leaves a variable from an earlier selection for
    	// toggleWatchpoints to use.
    	watchVariable = null;
    	ITextEditor editor = getEditor(part);
        IWorkbenchWindow workbenchWindow = null;
        boolean status = false;
        
        // check if a editor is active
        if (editor == null) {
            return false;
        }
        
        // get the selection of the editor
        if (selection instanceof TextSelection) {
            SourceViewer sourceViewer = null;
            // The document is reached through the editor's text operation target; without a
            // SourceViewer the selection cannot be checked and watchpoints are refused.
            ITextOperationTarget textOperationTarget = editor.getAdapter(ITextOperationTarget.class);
            
            // check for SourceViewer
            if (textOperationTarget instanceof SourceViewer) {
            	sourceViewer = (SourceViewer) textOperationTarget;
            } else {
                return false;
            }        	

            // Reject a selection that covers a whole line
			try {
                // Selection that covers exactly one whole line is rejected. Example: line "ABC"
                // followed by a two-character delimiter has length 5, so lenLine is 5 - 2 = 3; a
                // selection starting at the line's first offset with length 3 is refused.
                int currentOffset = ((TextSelection)selection).getOffset();
			
                int lineNbr = sourceViewer.getDocument().getLineOfOffset(currentOffset);
                int startOffset = sourceViewer.getDocument().getLineOffset(lineNbr);
                // Only selections that start at the very beginning of a line can cover the whole
                // line.
                if (currentOffset == startOffset) {
                	// Set length of line delimiter
                	int lenDelimiter = 0;
                	// The last line of a document may have no delimiter, in which case the full
                	// line length is used.
                	String delimiter = sourceViewer.getDocument().getLineDelimiter(lineNbr);
                	if (delimiter != null) {
                		lenDelimiter = delimiter.length();
                	}
                	
                	// Get length of line without delimiter(s)
                    int lenLine = sourceViewer.getDocument().getLineLength(lineNbr)-lenDelimiter;
                    // A selection that starts at the line start but is shorter or longer than the
                    // line passes this check.
                    if (((TextSelection)selection).getLength() == lenLine) {
                        return false;
                    }
                }
            }
			catch (BadLocationException e) {
            	// do nothing
	        }

            // A BadLocationException above is ignored and the check continues here, as if the
            // selection did not cover a whole line.
            if (part != null) {
                // get the workbench window
                workbenchWindow = part.getSite().getWorkbenchWindow();
            	
                // let's check if the current selected text may be a variable
            	watchVariable = variableResolver.getWatchVariable(workbenchWindow, (TextSelection) selection, 7);
            	// The result is true only when the resolver turned the selected text into a
            	// variable name.
            	if (watchVariable != null) {
            		status = true;
            	}
            }
        }
        return status;
    }

    /**
     * Returns the part as a text editor only when it edits a Natural file with a
     * breakpoint-capable extension; null otherwise, which disables every toggle above.
     */
    private ITextEditor getEditor(IWorkbenchPart part) {
		if (part instanceof ITextEditor) {
			ITextEditor editor = (ITextEditor) part;
			IResource resource = editor.getEditorInput().getAdapter(IResource.class);
			if (resource instanceof IFile) {
				try {
					// The created object is not used; the call only confirms that the file can be
					// opened as a Natural object, and either exception makes the editor
					// ineligible.
					@SuppressWarnings("unused")
					INaturalObject obj = NaturalObject.create((IFile) resource);
					String resourceExt = resource.getFileExtension();
					// The extension is upper-cased before lookup, so a lower-case extension on
					// disk still matches an upper-case entry in BREAKPOINT_EXTENSIONS.
					if(resourceExt != null && ObjectType.BREAKPOINT_EXTENSIONS.contains(resourceExt.toUpperCase())) {
						return editor;
					} else {
						return null;
					}
				} catch (NaturalLibraryException e) {
					return null;
				} catch (NaturalObjectException e) {
					return null;
				}
			}
		}
		return null;
    }
}
