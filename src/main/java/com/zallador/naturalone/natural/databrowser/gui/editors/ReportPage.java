/*
 * Builds the first page of the report template editor and keeps the page in step with the
 * template's state. createFormContent lays out a two-pane sash with the filter, options and
 * general information sections on the left and the server information and server actions sections
 * on the right. Text fields in the sections can share defaultModifyListener, which writes each
 * edit into the template and shows or clears a validation message on the form and in the status
 * line. The template observer marks the page dirty on template notifications; when the editor
 * swaps templates, updateTemplateObserver moves that observer and templateChanged forwards the new
 * template to all five sections. Both need createFormContent to have run, since the sections and
 * managedForm are set there.
 */
package com.zallador.naturalone.natural.databrowser.gui.editors;

import com.zallador.naturalone.natural.databrowser.Activator;
import com.zallador.naturalone.natural.databrowser.DataBrowserUtil;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Class for creating the report form (page 1)
 */
public class ReportPage extends TemplatePage { 
	
    GeneralInformationSection generalInformationSection;
    OptionsSection optionsSection;
    ServerActionsSection serverActionsSection;
    ServerInformationSection serverInformationSection;
    FilterSection filterSection;
    
    /**
     * Stored by createFormContent; the modify listener uses its message manager, so edits arriving
     * before the form exists would fail.
     */
    IManagedForm managedForm;
    
    ScrolledForm form;
    
    /**
     * Reads the template property key from the Text widget's data and hands the new text to the
     * template, which returns an error message or null.
     */
    public final ModifyListener defaultModifyListener = new ModifyListener() {
        public void modifyText(ModifyEvent e) {
            Text source = (Text)e.getSource();
            String key = (String)source.getData();
            String errormessage = getTemplate().setValue(key, source.getText());

            // An emptied "Maximum Results" field triggers the filter section to refresh that
            // value; this runs after setValue so the section sees the template's updated state.
            if ("Maximum Results".equals(key) && "".equals(source.getText())) { //$NON-NLS-1$ //$NON-NLS-2$
                // refresh maximum results if empty
                filterSection.updateMaximumResults();
            }

            // Messages are registered under the key "error" per control, so each field shows at
            // most one error and the removeMessage call clears only that field's entry.
            if (errormessage != null) {
                managedForm.getMessageManager().addMessage("error", errormessage, null, IMessageProvider.ERROR, (Text) e.getSource()); //$NON-NLS-1$
                DataBrowserUtil.writeErrorToStatusLine(errormessage,  null);
            } else {
                managedForm.getMessageManager().removeMessage("error", (Text) e.getSource()); //$NON-NLS-1$
                DataBrowserUtil.resetErrorStatusLine(null);
            }
        }        
    };
    
    /**
     * Any notification from the template marks the page dirty, except the "Read ISN available"
     * one, which only reports a capability and does not change saved content.
     */
    Observer templateobserver = new Observer () {

        public void update(Observable o, Object arg) {
            if (o instanceof ReportTemplate && arg.equals("Read ISN available")) { //$NON-NLS-1$
                // ISN availability notifications don't make the page dirty
                return;
            }
            updateDirty(true);
        }
    };

	/**
     * Constructor for the report page, i.e. FormPage
     * @param editor FormEditor
     * @param id String for id
     * @param title String for title
     */
	public ReportPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
		Activator.debug("ReportPage()");
		// template up-dates
		getTemplate().addObserver(templateobserver);
	}
	
	@Override
	protected String getHelpResource() {
	    return "com.zallador.naturalone.natural.doc.core.90103";
	}
	
	/**
	 * Creates the layout of the form with Filter, Options, and General Information in the 
	 * left half and with Server Information and Server Actions in the right half.
	 */
	protected void createFormContent(IManagedForm managedForm) {
		Activator.debug("ReportPage.createFormContent()");
		
        // Calls TemplatePage first so the base form content exists before this page adds its own.
        super.createFormContent(managedForm);
        
        this.managedForm = managedForm;
        FormToolkit toolkit = managedForm.getToolkit();
        form = managedForm.getForm();
		
        form.setText(Messages.ReportPage_HeaderReport);
        
        /* Setting help references */
        PlatformUI.getWorkbench().getHelpSystem().setHelp(form.getShell(), "com.zallador.naturalone.natural.doc.core.90020");            
        PlatformUI.getWorkbench().getHelpSystem().setHelp(form, "com.zallador.naturalone.natural.doc.core.90103");
		
        /* create sash form for left and right side */
        SashForm sash = new SashForm(form.getBody(), SWT.H_SCROLL);
        	GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        	sash.setLayoutData(gd);
        	sash.SASH_WIDTH = 2;
    		sash.setLayout(new GridLayout());
        
        /* left side */
		Composite left = toolkit.createComposite(sash);
			GridLayout layleft = new GridLayout();
			// Sections in a column are spaced 20 pixels apart; marginRight here and marginLeft on
			// the right pane leave 20 pixels between the two columns.
			layleft.verticalSpacing = 20;
			layleft.marginHeight = 0;
			layleft.marginWidth = 0;
			layleft.marginRight = 10;
			
			left.setLayout(layleft);
			
			GridData leftdata = new GridData();
			leftdata.grabExcessHorizontalSpace = true;
			left.setLayoutData(leftdata);
		
		/* right side */
		Composite right = toolkit.createComposite(sash);
			GridLayout layright = new GridLayout();
			layright.verticalSpacing = 20;
			layright.marginHeight = 0;
			layright.marginWidth = 0;
			layright.marginLeft = 10;

			right.setLayout(layright);
			
			GridData rightdata = new GridData();
			rightdata.grabExcessHorizontalSpace = true;
			right.setLayoutData(rightdata);
		
		/* sections on the left side */
		filterSection = new FilterSection(left, this);
		optionsSection = new OptionsSection(left, this);
		generalInformationSection = new GeneralInformationSection(left, this);
		
		/* sections on the right side */
		serverInformationSection = new ServerInformationSection(right, this);
		serverActionsSection = new ServerActionsSection(right, this);
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input) {
		Activator.debug("ReportPage.init()");
		// Calls TemplatePage's setFocus, not this class's override, which would need form and that
		// is still null here.
		super.setFocus();
		super.init(site, input);
	}
	
	/**
	 * Sets the Focus for the Form
	 */
	public void setFocus() {
		// form is assigned in createFormContent, so this override is only usable once the page
		// content has been created.
		form.setFocus();
	}

	/**
	 * Initialize the Page
	 * @param editor - FormEditor
	 */
	public void initialize(FormEditor editor) {
		Activator.debug("ReportPage.initialize()");
		super.initialize(editor);
	}
	
	@Override
	protected void setInput(IEditorInput input) {
		Activator.debug("ReportPage.setInput()");
		super.setInput(input);
	}

    /**
     * Detaches the observer from the old template before attaching it to the new one, so the page
     * reacts only to the template now being edited.
     */
    public void updateTemplateObserver(ReportTemplate oldTemplate, ReportTemplate newTemplate) {
        oldTemplate.deleteObserver(templateobserver);
        newTemplate.addObserver(templateobserver);
    }
    
	/**
	 * Each section reloads from the new template; all five fields are null until createFormContent
	 * has run.
	 */
	public void templateChanged(ReportTemplate oldTemplate, ReportTemplate newTemplate) {
	    generalInformationSection.templateChanged(oldTemplate, newTemplate);
	    serverActionsSection.templateChanged(oldTemplate, newTemplate);
	    serverInformationSection.templateChanged(oldTemplate, newTemplate);
        filterSection.templateChanged(oldTemplate, newTemplate);
        optionsSection.templateChanged(oldTemplate, newTemplate);
        
	}
}
