/*
 * Offers one link per region. When opened, the link selects that region in the active text editor
 * and then runs the open command, which acts on the new selection.
 */
package com.zallador.naturalone.natural.sourceeditor.viewer;

import org.eclipse.core.commands.common.CommandException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Hyperlink on a Natural name: selects the name in the active editor and opens its declaration
 * with the editor's open command.
 */
public class NaturalHyperLink implements IHyperlink {

	/** The command of the source editor's open handler. */
	public static final String OPEN_COMMAND_ID = "com.zallador.naturalone.natural.sourceeditor.commands.open";

	private final IRegion region;

	public NaturalHyperLink(IRegion region) {
		this.region = region;
	}

	@Override
	public IRegion getHyperlinkRegion() {
		return region;
	}

	@Override
	public String getTypeLabel() {
		return null;
	}

	@Override
	public String getHyperlinkText() {
		return "Open Declaration";
	}

	@Override
	public void open() {
		// Without an active window there is neither an editor to select in nor a handler service,
		// so nothing happens.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null)
			return;
		IEditorPart editor = window.getActivePage().getActiveEditor();
		// Selection comes first so the command finds the linked name selected; a non-text editor
		// or a null region skips the selection, but the command still runs.
		if (editor instanceof ITextEditor && region != null)
			((ITextEditor) editor).selectAndReveal(region.getOffset(), region.getLength());
		try {
			// Runs the command with no triggering event.
			window.getService(IHandlerService.class).executeCommand(OPEN_COMMAND_ID, null);
		} catch (CommandException e) {
			// the command is not enabled here: nothing is opened
		}
	}
}
