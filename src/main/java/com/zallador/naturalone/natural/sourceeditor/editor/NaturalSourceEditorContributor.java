/*
 * Creates the Natural editor's retargetable actions for content assist and for going to a Natural
 * line, places them in the workbench menus, and points them at the active editor's own actions.
 * The constructor builds both actions from the plugin's resource bundle and binds each to a
 * command id. contributeToMenu adds them to the Edit and Navigate menus. setActiveEditor runs on
 * each editor activation and reconnects each action to the handler that the current editor
 * registered.
 */
package com.zallador.naturalone.natural.sourceeditor.editor;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.sourceeditor.main.NaturalSourceEditorPlugin;

import java.util.ResourceBundle;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.RetargetTextEditorAction;

/**
 * Responsible for menu contributions in the Natural Editor.
 * 
 *
 */
public class NaturalSourceEditorContributor extends NaturalSourceEditorBaseContributor {

	/**
	 * Image registry of the common plugin, fetched once in the constructor and used only to look
	 * up action icons.
	 */
	private ImageRegistry imageRregistry;

	protected RetargetAction fRetargetContentAssist;
	protected RetargetTextEditorAction fContentAssist;
	protected RetargetTextEditorAction fGotoNaturalLine;

	public NaturalSourceEditorContributor() {		
		ResourceBundle bundle = NaturalSourceEditorPlugin.getDefault().getResourceBundle();
		
		imageRregistry = NaturalCommonPlugin.getDefault().getImageRegistry();
		// The prefix selects the resource bundle keys, such as the label and tooltip, that give
		// the action its text; the trailing dot belongs to the key prefix.
		fContentAssist = new RetargetTextEditorAction(bundle, "ContentAssistProposal."); //$NON-NLS-1$
		// Binding to the standard content assist command gives this action that command's key
		// binding.
		fContentAssist.setActionDefinitionId("org.eclipse.ui.edit.text.contentAssist.proposals"); //$NON-NLS-1$
		// ImageRegistry returns null for a key with no entry, and the action then has no icon.
		fContentAssist.setImageDescriptor(getImageDescriptor("CONTENT ASSIST")); //$NON-NLS-1$

		fGotoNaturalLine = new RetargetTextEditorAction(bundle, "GotoNaturalLine."); //$NON-NLS-1$
		// Uses this plugin's own command id so that its key binding reaches this action.
		fGotoNaturalLine.setActionDefinitionId("com.zallador.naturalone.natural.sourceeditor.editor.gotonaturalline"); //$NON-NLS-1$
	}
	
	private ImageDescriptor getImageDescriptor(String key) {
		return imageRregistry.getDescriptor(key);
	}
	
	public void contributeToMenu(IMenuManager menu) {
		super.contributeToMenu(menu);
		// Each addition is skipped when the menu bar has no such menu, so a missing Edit or
		// Navigate menu causes no failure.
		IMenuManager editMenu= menu.findMenuUsingPath("edit"); //$NON-NLS-1$
		if (editMenu != null) {
			IMenuManager caMenu = new MenuManager("Co&ntent Assist", "specific_content_assist"); //$NON-NLS-1$ //$NON-NLS-2$
			// Places the submenu right after the Edit menu's assist group marker. The separator
			// added below is a named slot for further entries.
			editMenu.insertAfter("group.assist", caMenu); //$NON-NLS-1$

			caMenu.add(fContentAssist);
			caMenu.add(new Separator("context_info")); //$NON-NLS-1$
		}

		IMenuManager navigateMenu = menu.findMenuUsingPath("navigate"); //$NON-NLS-1$
		if(navigateMenu != null) {
			navigateMenu.appendToGroup("additions", fGotoNaturalLine); //$NON-NLS-1$
		}
	}
	
	public void contributeToStatusLine(IStatusLineManager statusLineManager) {
		super.contributeToStatusLine(statusLineManager);
	}

	/**
	 * Adds nothing to the tool bar and, unlike the other overrides, does not call the superclass.
	 */
	public void contributeToToolBar(IToolBarManager toolBarManager) {
	}

	public void init(IActionBars bars, IWorkbenchPage page) {
		super.init(bars, page);
	}

	public void dispose() {
		super.dispose();
	}
	
	/*
	 * @see IEditorActionBarContributor#setActiveEditor(IEditorPart)
	 */
	public void setActiveEditor(IEditorPart part) {
		super.setActiveEditor(part);

		ITextEditor textEditor = null;
		// Any part that is not a text editor leaves textEditor null, and that null is passed on to
		// getAction.
		if (part instanceof ITextEditor) {
			textEditor = (ITextEditor)part;
		}
		// The ids without the trailing dot are the keys under which the editor registered its own
		// actions; setAction makes each retarget action forward to that one.
		fContentAssist.setAction(getAction(textEditor, "ContentAssistProposal")); //$NON-NLS-1$
		fGotoNaturalLine.setAction(getAction(textEditor, "GotoNaturalLine")); //$NON-NLS-1$
	}
}
