/*
 * Base for form sections of the excludes editor: the constructor records the page and its editor,
 * then initialize stores the managed form, builds the widgets through the subclass's
 * createControls and calls refresh. Because this runs inside the base constructor, a subclass's
 * own field initialisers and constructor body have not yet run when createControls is called.
 */
package com.zallador.naturalone.natural.ide.editors.excludes;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Excludes editor abstract section. 
 */
public abstract class ExcludesEditorAbstractSection extends SectionPart {
	
	protected IExcludesEditorTemplatePage page;
	
	protected ExcludesEditor editor;

	protected IManagedForm managedForm;

	public ExcludesEditor getOwnerEditor() {
		return editor;
	}

	public ExcludesEditorAbstractSection(Composite parent, IExcludesEditorTemplatePage page) {
		// Creates a section with a title bar from the page's form toolkit, then continues in the
		// other constructor.
		this(page.getManagedForm().getToolkit().createSection(parent, ExpandableComposite.TITLE_BAR), page);
	}

	public ExcludesEditorAbstractSection(Section section, IExcludesEditorTemplatePage page) {
		super(section);
		this.page = page;
		editor = page.getEditor();
		// Called from the constructor, so the section is fully built as soon as it is created.
		initialize(page.getManagedForm());
	}

	/**
	 * Create controls. 
	 */
	protected abstract void createControls();
	
	/**
	 * Initialize section.
	 */
	@Override
	public void initialize(IManagedForm form) {
		super.initialize(form);
		managedForm = form;
		createControls();
		refresh();
	}
}
