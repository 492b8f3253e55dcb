package com.zallador.naturalone.natural.databrowser.gui.editors;

import com.zallador.naturalone.natural.databrowser.Activator;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * This class is a special extension of the {@link AbstractReportSection}.
 * The class just inherits all the things from the class {@link AbstractReportSection}.
 * The GUI elements are from the {@link FormToolkit} of the managed form of the class.
 * The content is from the template identified by a pointer from the edit layer.
 */
public class GeneralInformationSection extends AbstractReportSection {

    /** The editor field to the description. */
    private Text templatedescription;
    /** The editor field to the creation effective date. */
    private Label templatecreation;

    /**
     * Constructor from {@link Composite}.
     * @param parent
     *        the parental composite of this section
     * @param page
     *        the calling page of the section
     */
    public GeneralInformationSection(Composite parent, ReportPage page) {
        super(parent, page);
        Activator.debug("GeneralInformationSection()"); //$NON-NLS-1$
        this.page = page;
    }

    /**
     * Constructor from {@link Section}.
     * @param section
     *        the corresponding section object
     * @param page
     *        the calling page of the section
     */
    public GeneralInformationSection(Section section, ReportPage page) {
        super(section, page);
        Activator.debug("GeneralInformationSection()"); //$NON-NLS-1$
        this.page = page;
    }

    /* (non-Javadoc)
     * @see com.zallador.naturalone.natural.databrowser.gui.editors.AbstractReportSection#addListeners()
     */
    @Override
    protected void addListeners() {
        // Only the description is editable, so it is the only control that gets the page's modify
        // listener.
        this.templatedescription.addModifyListener(((ReportPage) page).defaultModifyListener);
    }

    /**
     * Create the {@link FormToolkit} with the {@link TableWrapLayout} (two columns).
     * We create the following layout:
     * 2 lines, each line with a description in the left control
     * and the value in the right control.
     * [] description
     * [] creation date and time
     */
    @Override
    protected void createControls() {
        // use management form's toolkit
        final FormToolkit toolkit = getManagedForm().getToolkit();

        Section section = getSection();
        section.setText(Messages.GeneralInformationSection_SectionTemplateInformation); // SectionTemplateInformation
        GridData sectdata = new GridData(
                SWT.FILL, SWT.FILL, true, false);
        section.setLayoutData(sectdata);
        final Composite c = toolkit.createComposite(section);
        final TableWrapLayout layout = new TableWrapLayout();
        layout.numColumns = 2;
        c.setLayout(layout);
        section.setClient(c);

        // create the description field
        toolkit.createLabel(c, Messages.GeneralInformationSection_LabelDescription); // Description
        templatedescription = toolkit.createText(c, ""); //$NON-NLS-1$
        templatedescription.setData("Description"); //$NON-NLS-1$
        TableWrapData descrdata = new TableWrapData();
        descrdata.align = TableWrapData.FILL;
        descrdata.grabHorizontal = true;
        descrdata.maxWidth = 50;
        templatedescription.setLayoutData(descrdata);

        // create the creation field, we use the Label for this
        toolkit.createLabel(c, Messages.GeneralInformationSection_LabelCreatedAt); // Created at
        // A label is used, so the creation date and time are shown but cannot be edited.
        templatecreation = toolkit.createLabel(c, ""); //$NON-NLS-1$
        TableWrapData createddata = new TableWrapData();
        createddata.align = TableWrapData.FILL;
        createddata.grabHorizontal = true;
        createddata.maxWidth = 50;
        templatecreation.setLayoutData(createddata);

        // paint all borders for this composite
        toolkit.paintBordersFor(c);
    }

    /**
     * Implement the refresh() routine for data binding. This
     * refresh routine loads the data from the edit layer (pointer to the
     * template) and stores into the current sections. This function is sometimes
     * called, if something extern updated the model.
     */
    @Override
    public void refresh() {
        Activator.debug("GeneralInformationSection.refresh()"); //$NON-NLS-1$
        super.refresh();
        // The text is set while the field is disabled, the same pattern FilterSection uses so that
        // its modify listener does not store loaded values back.
        this.templatedescription.setEnabled(false);
        this.templatedescription.setText(page.getEditor().getTemplate().getDescription());
        this.templatedescription.setEnabled(true);

        // Formatting the creation date (long) and time (medium) in the default locale
        final DateFormat dateform = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
        final DateFormat timeform = new SimpleDateFormat("HH:mm:ss"); //$NON-NLS-1$
        final DateFormat dateoutform = DateFormat.getDateInstance(DateFormat.LONG);
        final DateFormat timeoutform = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        try {
            // Non-lenient parsing makes out-of-range parts, such as month 13 or hour 25, raise
            // ParseException instead of rolling over into another value.
            dateform.setLenient(false);
            final Date date = dateform.parse(page.getEditor().getTemplate().getCreationdate());
            timeform.setLenient(false);
            // The time parses to a Date on the epoch day. Only its time part is formatted, so that
            // day is never shown.
            final Date time = timeform.parse(page.getEditor().getTemplate().getCreationtime());

            // Date and time are joined with a single space, just like the unformatted fallback.
            this.templatecreation.setText(dateoutform.format(date) + " " + timeoutform.format(time)); //$NON-NLS-1$
        } catch (ParseException e) {
            // fall back to the unformatted values
            templatecreation.setText(
                    page.getEditor().getTemplate().getCreationdate() + " "  //$NON-NLS-1$
                    + page.getEditor().getTemplate().getCreationtime());
        }
    }

    /**
     * Refreshes the section and registers the listeners again.
     */
    public void templateChanged(ReportTemplate oldTemplate, ReportTemplate newTemplate) {
        // Reloads from the now current template before registering the description listener again.
        refresh();
        addListeners();
    }
}
