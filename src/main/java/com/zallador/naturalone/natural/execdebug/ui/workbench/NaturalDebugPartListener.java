/*
 * Switches Natural debug menus and wires editor support in response to workbench part events. When
 * a Natural source editor is activated in the Debug perspective, the menu handler shows the
 * Natural group and hides the JDT group, and deactivating the editor swaps them back. Opening and
 * closing a source editor are reported to the menu handler, and opening also installs a text hover
 * on the editor's source viewer. Activating the Breakpoint view looks up a breakpoint-properties
 * command and asks whether it is enabled. The remaining part events do nothing.
 */
package com.zallador.naturalone.natural.execdebug.ui.workbench;

import com.zallador.naturalone.natural.execdebug.ui.DebugUIPlugin;
import com.zallador.naturalone.natural.execdebug.ui.editor.TextHoverAdapter;
import com.zallador.naturalone.natural.execdebug.ui.menu.NaturalDebugMenuHandler;
import com.zallador.naturalone.natural.ide.editor.internal.EditorTools;

import org.eclipse.core.commands.Command;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewerExtension2;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * An active natural editor part listener.<br>
 * <p>
 * If the <i>Debug perspective</i> is active and the part activated is a <i>Natural
 * editor</i>, the <i>Natural</i> menu group is shown instead of the <i>JDT</i> group.
 * <p>
 * Opening and closing a <i>Natural Editor</i> is reported to the menu handler.
 * 
 */
public class NaturalDebugPartListener implements IPartListener2 {

    /**
     * {@inheritDoc}
     */
    @Override
    public void partActivated(final IWorkbenchPartReference partRef) {
        IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IPerspectiveDescriptor perspective = workbenchWindow.getActivePage().getPerspective();
        // Only source editor ids get the menu swap. Any other part is checked only against the
        // Breakpoint view id.
        if (EditorTools.isSourceEditorId(partRef.getId())) {
            if (perspective.getId().equals("org.eclipse.debug.ui.DebugPerspective")) { //$NON-NLS-1$
                NaturalDebugMenuHandler menuHandler = DebugUIPlugin.getDefault().getMenuHandler();
                // The groups are toggled only when addMainMenuItems returns true, so the swap does
                // not run if the menu items are not in place.
                if (menuHandler.addMainMenuItems()) {
                    menuHandler.jdtGroupVisible(false);
                    menuHandler.naturalGroupVisible(true);
                }
            }
        } else if (partRef.getId().equals("org.eclipse.debug.ui.BreakpointView")) { //$NON-NLS-1$
            // The command service comes from the window that owns this part, not from the active
            // workbench window found above.
            ICommandService commandService = partRef.getPage().getWorkbenchWindow()
                    .getService(ICommandService.class);
            Command command = commandService.getCommand("com.zallador.naturalone.natural.execdebug." + "ui.commands.BreakpointProperties"); //$NON-NLS-1$
            command.isEnabled();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void partBroughtToTop(final IWorkbenchPartReference partRef) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void partClosed(final IWorkbenchPartReference partRef) {
        if (EditorTools.isSourceEditorId(partRef.getId())) {
            // With false, getPart does not restore a part that is not yet created. It then returns
            // null, and the close is not reported.
            IEditorPart editorPart = (IEditorPart) partRef.getPart(false);
            if (editorPart != null) {
                DebugUIPlugin.getDefault().getMenuHandler().editorPartClosed(editorPart);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void partDeactivated(final IWorkbenchPartReference partRef) {
        IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IPerspectiveDescriptor perspective = workbenchWindow.getActivePage().getPerspective();
        // Unlike activation, this checks the perspective for null before reading its id. Both
        // tests must hold before the groups are reset to JDT shown and Natural hidden.
        if (perspective != null && perspective.getId().equals("org.eclipse.debug.ui.DebugPerspective") //$NON-NLS-1$
                && EditorTools.isSourceEditorId(partRef.getId())) {
            NaturalDebugMenuHandler menuHandler = DebugUIPlugin.getDefault().getMenuHandler();
            if (menuHandler.addMainMenuItems()) {
                menuHandler.jdtGroupVisible(true);
                menuHandler.naturalGroupVisible(false);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void partHidden(final IWorkbenchPartReference partRef) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void partInputChanged(final IWorkbenchPartReference partRef) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void partOpened(final IWorkbenchPartReference partRef) {
        if (EditorTools.isSourceEditorId(partRef.getId())) {
            // getPart(false) does not create the part, so an editor that is not yet created is
            // skipped.
            IEditorPart editorPart = (IEditorPart) partRef.getPart(false);
            if (editorPart != null) {
                DebugUIPlugin.getDefault().getMenuHandler().editorPartOpened(editorPart);
                // The cast relies on every part that passes isSourceEditorId being an ITextEditor.
                // Any other type would throw ClassCastException here.
                ITextEditor textEditor = (ITextEditor) editorPart;
                ITextOperationTarget textOperationTarget = textEditor
                        .getAdapter(ITextOperationTarget.class);
                // If the editor has no ITextOperationTarget adapter, the instanceof test is false
                // and no hover is installed.
                if (textOperationTarget instanceof SourceViewer) {
                    SourceViewer sourceViewer = (SourceViewer) textOperationTarget;
                    // The hover covers only the default content type and is shown with the default
                    // hover state mask, so other partition types keep their own hovers.
                    sourceViewer.setTextHover(new TextHoverAdapter(textEditor),
                            IDocument.DEFAULT_CONTENT_TYPE,
                            ITextViewerExtension2.DEFAULT_HOVER_STATE_MASK);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void partVisible(final IWorkbenchPartReference partRef) {
    }
}
