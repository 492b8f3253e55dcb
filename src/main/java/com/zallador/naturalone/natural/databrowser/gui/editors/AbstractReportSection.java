package com.zallador.naturalone.natural.databrowser.gui.editors;

import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Base class for the sections of a template editor page.
 */

public abstract class AbstractReportSection extends SectionPart {
	/**
	 * The page to which this section belongs
	 */
	protected ITemplateEditorPage page;
	/**
	 * The editor to which this section belongs
	 */
	protected TemplateEditor editor;
	/**
	 * The form to which this section belongs
	 */
	protected IManagedForm managedForm;

	/**
	 * Constructs a new AbstractReportSection for the page
	 * and renders a new section inside the parent composite
	 * 
	 * @param parent
	 *            the parent composite
	 * @param page
	 *            the page to which this section belongs
	 */

	public AbstractReportSection(Composite parent, ITemplateEditorPage page) {

		// Creates a title-bar section with the page's toolkit and then delegates to the section
		// constructor.
		this(page.getManagedForm().getToolkit().createSection(parent, Section.TITLE_BAR), page);
	}

	/**
	 * Constructs a new AbstractReportSection for the page onto of the given section. 
	 * 
	 * @param section
	 *            an already created section
	 * @param page
	 *            the page to which this section belongs
	 */
	public AbstractReportSection(Section section, ITemplateEditorPage page) {
		super(section);
		this.page = page;
		this.editor = page.getEditor();
		// initialize runs inside the constructor, so subclass createControls, refresh and
		// addListeners run before subclass field initializers. A subclass field given an explicit
		// initializer would overwrite what these calls stored.
		initialize(page.getManagedForm());
	}
	

	/**
	 * Adds Listeners for the contents in this section.
	 * This Method should only add Listeners, it doesn't care about content refresh,
	 * this is done in the refresh Method 
	 */
	protected abstract void addListeners();

	/**
	 * During creation of the form this method is called to paint the controls of this section.
	 * This is mainly the most important method in this class. All controls for this section
	 * are painted here. 
	 */
	protected abstract void createControls();

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.forms.AbstractFormPart#initialize(org.eclipse.ui.forms.
	 * IManagedForm)
	 */
	@Override
	public void initialize(IManagedForm form) {
		super.initialize(form);
		this.managedForm = form;
		// Controls must exist before refresh fills them. Listeners come last, so no notification
		// reaches the section before its content is set.
		createControls();
		refresh();
		addListeners();
	}

	public ReportTemplate getTemplate() {
		return this.editor.getTemplate();
	}
	
	public abstract void templateChanged(ReportTemplate oldTemplate, ReportTemplate newTemplate);

}
