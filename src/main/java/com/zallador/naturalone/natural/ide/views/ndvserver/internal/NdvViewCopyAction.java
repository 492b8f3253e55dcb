package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewId;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewTransfer;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;

/**
 * NdvView CopyAction: copies the selected nodes to the clipboard.
 */

public class NdvViewCopyAction extends NdvViewAction {

    /**
     * Id for copy
     */
    public static final String ID = "org.eclipse.ui.CopyAction"; //$NON-NLS-1$

    private Shell shell;
    private Clipboard clipboard;
    private NdvViewPasteAction pasteAction;

    /**
     * Creates a new <code>NdvViewCopyAction</code>.
     * 
     * @param ndvView the NDV view
     * @param text the string used for the menu text and tool tip text
     */
    protected NdvViewCopyAction(INdvView ndvView, String text) {
        // Leaves shell and clipboard unset, while run() uses clipboard.
        super(ndvView, text);
    }

    /**
     * Creates a new copy action.
     * 
     * @param ndvView the NDV view
     * @param shell the shell for any dialogs
     * @param clipboard the clipboard used for cut/paste
     */
    public NdvViewCopyAction(INdvView ndvView, Shell shell, Clipboard clipboard) {
        super(ndvView, "Copy");
        Assert.isNotNull(shell);
        Assert.isNotNull(clipboard);
        this.shell = shell;
        this.clipboard = clipboard;
        setToolTipText(IdeMessages.NdvViewCopyAction_CopyClipboardObjects);
        setId(ID);
    }

    /**
     * Constructor for the new CopyAction
     * 
     * @param ndvView the NDV view
     * @param shell the shell
     * @param clipboard the clipboard used for cut/paste
     * @param pasteAction the paste action
     */
    public NdvViewCopyAction(INdvView ndvView, Shell shell, Clipboard clipboard,
                             NdvViewPasteAction pasteAction) {
        this(ndvView, shell, clipboard);
        this.pasteAction = pasteAction;
    }

    @Override
    public void run() {
        IStructuredSelection sel = getStructuredSelection();
        NdvViewFileDescription fileDescription = new NdvViewFileDescription(sel.toList());
        // The clipboard holds one description of the whole selection, offered only under
        // NdvViewTransfer. A paste can read it only through that same transfer.
        clipboard.setContents(new Object[] { fileDescription }, new Transfer[] { NdvViewTransfer.getInstance() });
    }

    /**
     * Rejects any selection that contains a root node or a system file node.
     */
    @Override
    boolean validate(IStructuredSelection selection) {
        boolean noRootSelection = NdvViewSelectionUtil.allNdvViewNodesAreNotOfType(selection, NdvViewId.NATURALROOT);
        boolean sysFileSelection = NdvViewSelectionUtil.sysFileSelected(selection);
        return noRootSelection && !sysFileSelection;
    }

    /**
     * Enabled only when validate passes and all nodes share one environment. Then the environment
     * must allow "Copy". The cheap local checks run before the permission query.
     */
    public void selectionChanged(IStructuredSelection selection) {
        boolean allNodesInSameEnv = NdvViewSelectionUtil.allNdvViewNodesAreOfSameEnv(selection);
        boolean enabled = validate(selection);
        if (enabled) {
            if (!allNodesInSameEnv) {
                enabled = false;
            } else {
                enabled = NdvViewSelectionUtil.commandAllowedForSelection("Copy", selection);
            }
        }

        setEnabled(enabled);
    }
}
