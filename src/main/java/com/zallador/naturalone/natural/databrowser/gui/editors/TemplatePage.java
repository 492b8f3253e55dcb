package com.zallador.naturalone.natural.databrowser.gui.editors;

import com.zallador.naturalone.natural.databrowser.Activator;
import com.zallador.naturalone.natural.databrowser.controller.ddmvalidation.ServerActions;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This is the basic page of every page in the editor page.
 * Contains the ServerActions used to create a report from the template.
 */
public abstract class TemplatePage extends FormPage implements ITemplateEditorPage{

	/** The editor. */
	TemplateEditor editor;
	
	/** The serveractions. */
	ServerActions	serveractions;
	
	/** The dirty. */
	boolean dirty = false;
	
	/**
	 * Instantiates a new template page.
	 *
	 * @param editor the editor
	 * @param id the id
	 * @param title the title
	 */
	public TemplatePage(FormEditor editor, String id, String title) {
		super(editor, id, title);
		// Every page must belong to a TemplateEditor; any other FormEditor fails with a
		// ClassCastException here.
		this.editor = (TemplateEditor)editor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.forms.editor.FormPage#createFormContent(org.eclipse.ui.forms.IManagedForm)
	 */
	protected void createFormContent(IManagedForm managedForm) {
	
		super.createFormContent(managedForm);
		Activator.debug("Creating formContent (TemplatePage)");
		FormToolkit toolkit = managedForm.getToolkit();
		
		toolkit.decorateFormHeading(managedForm.getForm().getForm());

		final ScrolledForm form = managedForm.getForm();
		GridLayout bodylayout = new GridLayout();
		bodylayout.marginTop = 10;
		bodylayout.marginBottom = 20;
		form.getBody().setLayout(bodylayout);
		
		// serveractions exists only after the form content is created; before that
		// getServeractions returns null.
		serveractions = new ServerActions(this);
		Action createReportAction = new Action("Create Report") { public void run() { 
			serveractions.createReport();
		}};
		createReportAction.setToolTipText(Messages.TemplatePage_TipCreateReport);
		createReportAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.zallador.naturalone.natural.databrowser","icons/run_exc.gif"));
		form.getForm().getToolBarManager().add(createReportAction);
		
		// The Help button appears only if a subclass overrides getHelpResource; the default null
		// adds no action.
		String helpID = getHelpResource();
		if(helpID != null){
			Action helpAction = new Action("Help"){ public void run() { 
				BusyIndicator.showWhile(form.getDisplay(), new Runnable() {
				    public void run() {
				        // helpID is captured by the inner class, so it must stay effectively
				        // final.
				        PlatformUI.getWorkbench().getHelpSystem().displayHelp(helpID);
				    }
				});
			}};
			helpAction.setToolTipText(Messages.TemplatePage_TipHelp);
			helpAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.zallador.naturalone.natural.databrowser","icons/help.gif"));
			form.getForm().getToolBarManager().add(helpAction);
		}
		// Forces the toolbar to show the actions added above.
		form.getForm().getToolBarManager().update(true);
	}
	
	/**
	 * Gets the help resource.
	 *
	 * @return the help resource
	 */
	protected String getHelpResource() {
		return null;
	}

	/**
	 * Sets the dirty.
	 *
	 * @param dirty the new dirty
	 */
	public void setDirty(boolean dirty){
		this.dirty = dirty;
	}
	
	/**
	 * Update the dirty flag of the editor.
	 *
	 * @param dirty the dirty
	 */
	public void updateDirty(boolean dirty){
		this.dirty = dirty;
		// Notifies the editor so its dirty marker reflects the new state.
		getEditor().editorDirtyStateChanged();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.EditorPart#isDirty()
	 */
	public boolean isDirty() {
		return dirty;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.naturalone.natural.databrowser.gui.editors.ITemplateEditorPage#isEditor()
	 */
	public boolean isEditor() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.forms.editor.FormPage#setFocus()
	 */
	public void setFocus() {
		super.setFocus();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.naturalone.natural.databrowser.gui.editors.ITemplateEditorPage#getEditor()
	 */
	public TemplateEditor getEditor() {
		return editor;
	}

	/**
	 * Gets the template.
	 *
	 * @return the template
	 */
	public ReportTemplate getTemplate() {
		return getEditor().getTemplate();
	}
	
	/**
	 * Display error message.
	 *
	 * @param title the title
	 * @param text the text
	 */
	public static void displayErrorMessage(String title, String text)
	{
		// Needs an active workbench window, so this must run on the UI thread.
		MessageBox noConnectionError = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.ICON_ERROR);
		noConnectionError.setText(title);
		noConnectionError.setMessage(text);
		noConnectionError.open();
	}
	
	/**
	 * Display error message.
	 *
	 * @param title the title
	 * @param text1 the text1
	 * @param text2 the text2
	 */
	public static void displayErrorMessage(String title, String text1, String text2)
	{
		// Joins both parts with a newline; for example "A" and "B" become "A\nB".
		StringBuilder text = new StringBuilder(text1);
		text.append("\n");
		text.append(text2);
		displayErrorMessage(title, text.toString());
	}

	/**
	 * Gets the serveractions.
	 *
	 * @return the serveractions
	 */
	public ServerActions getServeractions() {
		return serveractions;
	}

	

}
