/*
 * Builds the fields page of the template editor: a horizontal split whose left side stacks the
 * field tree above the additional-fields section, and whose right side holds the list of selected
 * fields. Each section renders itself when it is constructed. Afterwards their three viewers are
 * joined in a SelectionProviderMediator, which is registered as the site's selection provider, so
 * the workbench sees the selection of whichever viewer has focus. Template changes are passed to
 * all three sections, and field changes only to the tree section.
 */
package com.zallador.naturalone.natural.databrowser.gui.editors;

import com.zallador.naturalone.natural.databrowser.Activator;
import com.zallador.naturalone.natural.databrowser.gui.SelectionProviderMediator;
import com.zallador.naturalone.natural.databrowser.model.template.FieldOption;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Template editor page with the field tree, the additional fields and the list of selected fields.
 */
public class FieldPage extends TemplatePage {

	FieldTreeSection fieldTreeSection;
	FieldListSection fieldListSection;
	AdditionalFieldsSection additionalFieldsSection;

	ScrolledForm form;

	public FieldPage(FormEditor editor, String id, String title) {
		super(editor, id, title);

	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);
		Activator.debug("Creating formContent"); //$NON-NLS-1$
		FormToolkit toolkit = managedForm.getToolkit();
		this.form = managedForm.getForm();
		this.form.setText(Messages.FieldPage_HeaderFields);

		// The shell and the form get different help context ids; the form's id is also what
		// getHelpResource returns.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(this.form.getShell(), "com.zallador.naturalone.natural.doc.core.90020"); //$NON-NLS-1$

		PlatformUI.getWorkbench().getHelpSystem().setHelp(this.form, "com.zallador.naturalone.natural.doc.core.90101"); //$NON-NLS-1$

		SashForm sash = new SashForm(this.form.getBody(), SWT.HORIZONTAL);

		GridData sashdata = new GridData(GridData.FILL_BOTH);
		// Preferred height of 200 pixels for the whole split area.
		sashdata.heightHint = 200;
		sash.setLayoutData(sashdata);
		// Thin 2-pixel dividers between the left and right sides.
		sash.SASH_WIDTH = 2;
		sash.setLayout(new GridLayout());

		Composite treeParent = toolkit.createComposite(sash);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 20;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginRight = 10;
		treeParent.setLayout(layout);

		// Nested split that stacks the field tree above the additional fields, each in its own
		// composite with margins that keep 20 pixels between them.
		SashForm verticalSash = new SashForm(treeParent, SWT.VERTICAL);

		GridData vsdata = new GridData(GridData.FILL_BOTH);
		verticalSash.setLayoutData(vsdata);
		verticalSash.SASH_WIDTH = 2;
		verticalSash.setLayout(new GridLayout());

		Composite fieldTreeParent = toolkit.createComposite(verticalSash);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginBottom = 10;
		fieldTreeParent.setLayout(layout);

		Composite addFieldsParent = toolkit.createComposite(verticalSash);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginTop = 10;
		addFieldsParent.setLayout(layout);

		this.fieldTreeSection = new FieldTreeSection(fieldTreeParent, this);
		this.additionalFieldsSection = new AdditionalFieldsSection(addFieldsParent, this);

		// One weight per child of the vertical split, so both composites must exist first: the
		// tree gets 8 of 10 parts (80%) of its height and the additional fields get 2 parts (20%).
		verticalSash.setWeights(new int[] { 8, 2 });

		Composite listParent = toolkit.createComposite(sash);
		layout = new GridLayout();
		layout.verticalSpacing = 20;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginLeft = 10;
		listParent.setLayout(layout);

		this.fieldListSection = new FieldListSection(listParent, this);

		// Created only after all three sections exist, because it reads their viewers; whichever
		// of them holds focus now becomes the active viewer.
		SelectionProviderMediator selectionprovider =
				new SelectionProviderMediator(new StructuredViewer[] {
						this.fieldTreeSection.getTree(), this.fieldListSection.getList(),
						this.additionalFieldsSection.getViewer() });

		getSite().setSelectionProvider(selectionprovider);

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.zallador.naturalone.natural.databrowser.gui.editors.TemplatePage#getHelpResource()
	 */
	@Override
	protected String getHelpResource() {
		return "com.zallador.naturalone.natural.doc.core.90101"; //$NON-NLS-1$
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		super.doSave(monitor);
		// Clears the page's dirty flag once the inherited save has run.
		updateDirty(false);
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		super.setFocus();
		super.init(site, input);
		// A freshly initialised page starts out not dirty.
		this.dirty = false;
	}

	@Override
	public void setFocus() {
		this.form.setFocus();
	}

	public void setFieldSelection(FieldOption field) {
		// Selects and reveals the field in the tree, then moves focus to the tree section; if the
		// tree control gains focus, the mediator makes it the active viewer and fires selection
		// events.
		StructuredSelection selection = new StructuredSelection(field);
		this.fieldTreeSection.getTree().setSelection(selection, true);
		this.fieldTreeSection.setFocus();

	}

	public void templateChanged(ReportTemplate oldTemplate, ReportTemplate newTemplate) {
		// All three sections reload for the new template and register their listeners again.
		this.fieldListSection.templateChanged(oldTemplate, newTemplate);
		this.fieldTreeSection.templateChanged(oldTemplate, newTemplate);
		this.additionalFieldsSection.templateChanged(oldTemplate, newTemplate);
	}

	public void templateFieldsChanged() {
		// Only the tree section is told; the list and the additional fields follow through their
		// own observers on the template and on the validators.
		this.fieldTreeSection.templateFieldsChanged();
	}

}
