/*
 * Base form page of the excludes editor: it lays out the form body, adds a Help button to the form
 * toolbar, and keeps its own dirty flag, which it reports through isDirty. setDirty only stores
 * the flag, while updateDirty also asks the editor to query dirty state again; ExcludesEditor
 * always calls updateDirty.
 */
package com.zallador.naturalone.natural.ide.editors.excludes;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class ExcludesEditorTemplatePage extends FormPage {
	
	private ExcludesEditor editor;
	
	protected boolean dirty = false;
	
	public ExcludesEditorTemplatePage(FormEditor editor, String id, String title) {
		super(editor, id, title);
		// The cast throws ClassCastException for any other FormEditor, so this page only works
		// inside ExcludesEditor.
		this.editor = (ExcludesEditor) editor;
	}
	
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);
		FormToolkit toolkit = managedForm.getToolkit();
		toolkit.decorateFormHeading(managedForm.getForm().getForm());
		final ScrolledForm form = managedForm.getForm();
		GridLayout bodylayout = new GridLayout();
		bodylayout.marginTop = 10;
		bodylayout.marginBottom = 20;
		form.getBody().setLayout(bodylayout);
		// Adding help support
		final String helpID = getHelpResource();
		// The Help button is added only for a non-null ID; the default returns a fixed ID, so a
		// subclass can return null to drop the button.
		if (helpID != null) {
			Action helpAction = new Action("Help") { //$NON-NLS-1$
				@Override
				public void run() {
					BusyIndicator.showWhile(form.getDisplay(), new Runnable() {
						@Override
						public void run() {
							PlatformUI.getWorkbench().getHelpSystem().displayHelp(helpID);
						}
					});
				}
			};
			helpAction.setToolTipText(Messages.getString("ExcludesEditorTemplatePage.0")); //$NON-NLS-1$
			helpAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.zallador.naturalone.natural.ide", "icons/help.gif")); //$NON-NLS-1$ //$NON-NLS-2$
			
			form.getForm().getToolBarManager().add(helpAction);
		}
		// Forces the toolbar to show the action added above.
		form.getForm().getToolBarManager().update(true);
	}

	/**
	 * Returns ID of the help resource.
	 */
	protected String getHelpResource() {
		return "com.zallador.naturalone.natural.doc.core.90033";    //$NON-NLS-1$
	}



	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	/**
	 * Unlike setDirty, this tells the editor that the dirty state changed, so the workbench asks
	 * isDirty again.
	 */
	public void updateDirty(boolean dirty) {
		this.dirty = dirty;
		getEditor().editorDirtyStateChanged();
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}
	
	public boolean isEditor() {
		return true;
	}

	@Override
	public void setFocus() {
		super.setFocus();
		
	}
	@Override
	public ExcludesEditor getEditor() {
		return editor;
	}
}
