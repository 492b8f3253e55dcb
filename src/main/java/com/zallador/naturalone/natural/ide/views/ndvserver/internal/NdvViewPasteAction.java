/*
 * Pastes NDV content from the clipboard into the single selected node by scheduling a copy job,
 * with the selection as target and the clipboard objects as source. Enablement needs exactly one
 * selected node that is neither the root nor an object node, plus a command guard that permits
 * "Paste". It also requires NDV content on the clipboard whose type fits the selected node.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.ide.handlers.IdeCommandJob;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewId;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewTransfer;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Shell;

/**
 * Paste action.
 */
public class NdvViewPasteAction extends NdvViewAction {

	/**
	 * The platform's standard paste action ID, assigned with setId so this action is registered
	 * under it.
	 */
	public static final String ID = "org.eclipse.ui.PasteAction";

	private Shell shell;
	private Clipboard clipboard;
	private INdvView ndvView;

	/**
	 * Constructor
	 * @param ndvView the NDV view related
	 * @param text a text
	 */
	protected NdvViewPasteAction(final INdvView ndvView, final String text) {
		super(ndvView, text);
		this.ndvView = ndvView;
	}

	/**
	 * Constructor
	 * @param ndvView the NDV view related
	 * @param shell a shell
	 * @param clipboard a clipboard
	 */
	public NdvViewPasteAction(final INdvView ndvView, final Shell shell, final Clipboard clipboard) {
		super(ndvView, "Paste");
		// Both are required by this constructor; a null one fails the assertion.
		Assert.isNotNull(shell);
		Assert.isNotNull(clipboard);
		this.shell = shell;
		this.ndvView = ndvView;
		this.clipboard = clipboard;
		this.setToolTipText(IdeMessages.NdvViewPasteAction_PasteClipboardObjects);
		this.setId(ID);
	}

	@Override
	public void run() {
		// Null when the clipboard holds no content of the NDV transfer type.
		NdvViewFileDescription fileDescription = (NdvViewFileDescription) clipboard
				.getContents(NdvViewTransfer.getInstance());
		IStructuredSelection selection = getStructuredSelection();
		Object[] selectedObjects = selection.toArray();
		// Without NDV content the action does nothing.
		if (fileDescription != null) {
			Object[] clipboardObjects = fileDescription.toObjectArray();
			CommandContextPaste context = null;
			// 1 = copy
			context = new CommandContextPaste(getShell(), selectedObjects, DND.DROP_COPY);
			context.addRefreshListener((NdvView) ndvView);
			Job downLoadJob = new IdeCommandJob(clipboardObjects, IdeMessages.NdvViewPasteAction_CopyingObject,
					context);
			downLoadJob.setUser(true);
			downLoadJob.schedule();
		}
	}

	@Override
	boolean validate(final IStructuredSelection selection) {
		// Only the root node type is excluded here; the other rules live in selectionChanged.
		return NdvViewSelectionUtil.allNdvViewNodesAreNotOfType(selection, NdvViewId.NATURALROOT);
	}

	@Override
	public void selectionChanged(final IStructuredSelection selection) {
		boolean enabled = false;
		boolean singleSelection = selection.size() == 1;
		boolean sysFileSelection = NdvViewSelectionUtil.sysFileSelected(selection);
		boolean sysFileDdmSelection = NdvViewSelectionUtil.sysFileDdmSelected(selection);
		boolean metaNodeSelected = NdvViewSelectionUtil.metaNodeSelected(selection);
		boolean objectNodeSelected = NdvViewSelectionUtil.objectNodeSelected(selection);

		enabled = validate(selection);

		// More than one node, or an object node, disables paste outright.
		if (enabled && singleSelection && !objectNodeSelected) {
			enabled = NdvViewSelectionUtil.commandAllowedForSelection("Paste", selection);
			// With a clipboard present, the action starts disabled and is enabled only by a
			// supported type whose contents fit the node.
			if (enabled && clipboard != null) {
				// disable action if nothing on clipboard, or if nothing ndv
				// specific is
				// available
				enabled = false;
				TransferData[] types = clipboard.getAvailableTypes();
				// Each supported type re-reads the same clipboard contents, so extra supported
				// types repeat the same check.
				for (int i = 0; i < types.length; i++) {
					NdvViewTransfer transfer = NdvViewTransfer.getInstance();
					// disable action if type does not match
					if (transfer.isSupportedType(types[i])) {
						// A group node accepts content only of its own type.
						if (metaNodeSelected) {
							// A selected meta node must be an INdvGroup, or this cast throws.
							INdvGroup node = (INdvGroup) selection.getFirstElement();
							NdvViewFileDescription fileDescription = (NdvViewFileDescription) clipboard
									.getContents(NdvViewTransfer.getInstance());
							if (node.getType() == fileDescription.getType()) {
								enabled = true;
								break;
							}
						} else if (sysFileDdmSelection) {
							NdvViewFileDescription fileDescription = (NdvViewFileDescription) clipboard
									.getContents(NdvViewTransfer.getInstance());
							if (8 == fileDescription.getType()) {
								enabled = true;
								break;
							}
						} else if (sysFileSelection) {
							NdvViewFileDescription fileDescription = (NdvViewFileDescription) clipboard
									.getContents(NdvViewTransfer.getInstance());
							if (131072 == fileDescription.getType()) {
								enabled = true;
								break;
							}
						} else {
							// library node selected
							enabled = true;
							break;
						}
					}
				}
			}
		} else {
			enabled = false;
		}
		setEnabled(enabled);
	}
}
