package com.zallador.naturalone.natural.databrowser.gui.editors;

import com.zallador.naturalone.natural.databrowser.DataBrowserUtil;
import com.zallador.naturalone.natural.databrowser.Status;
import com.zallador.naturalone.natural.databrowser.controller.ddmvalidation.DDMValidation;
import com.zallador.naturalone.natural.databrowser.model.fieldvalues.NaturalValueValidator;
import com.zallador.naturalone.natural.databrowser.model.template.FieldOption;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * This class is a special extension of the {@code AbstractReportSection}.
 * Beside the main reference to this section all {@code Text}-elements that are part of it, and the {@code FormToolkit} that is used to create them,
 * this class has a special field for the {@code SortBy} combo. Because of the doubled use of the this ComboBox this has to be marked as a special
 * section, to change it if one of the other views wants to change it.
 * This field is a special {@code SelectionProvider} for the reports tree view of the editor.
 */
public class FilterSection extends AbstractReportSection implements Observer {

    /**
     * Internal implementation of a {@code ISelectionProvider} intended to serve the fields.
     */
    static class FilterFieldSelectionProvider implements ISelectionProvider {
        /** The selection in the reports tree view. */
        ISelection selection;

        /** The listeners on the field selection. */
        private ListenerList listeners = new ListenerList();

        /**
         * {@inheritDoc}
         * The implementation adds a listener to the structure.
         */
        public void addSelectionChangedListener(
                ISelectionChangedListener listener) {
            listeners.add(listener);
        }

        /**
         * {@inheritDoc}
         * If the selection is currently {@code null} then it returns the {@code StructuredSelection.Empty}.
         */
        public ISelection getSelection() {
            // Never returns null: with no selection yet, or after null was set, callers get the
            // empty selection.
            if (selection == null) {
                return StructuredSelection.EMPTY;
            }
            return selection;
        }

        /**
         * {@inheritDoc}
         * Gives a request to remove the handed listener from the internal listeners list.
         */
        public void removeSelectionChangedListener(
                ISelectionChangedListener listener) {
            listeners.remove(listener);
        }

        /**
         * {@inheritDoc}
         * Sets the given selection to the current one.
         */
        public void setSelection(ISelection selection) {
            // This only stores the selection and notifies no listener. Use selectionChanged when
            // listeners must hear of the change.
            this.selection = selection;
        }

        /**
         * Sets the handed selection to the internal selection field and
         * informs all listeners about this change.
         * @param selection
         *        the handed selection of the current database, file or report,
         *        where user has to set the {@code sortby} field
         */
        public void selectionChanged(ISelection selection) {
            // The selection is stored before anyone is notified, so a listener calling
            // getSelection already sees the new value.
            setSelection(selection);
            SelectionChangedEvent e = new SelectionChangedEvent(this, selection);

            // The listener array is a snapshot, so a listener that adds or removes listeners while
            // being notified does not disturb this loop.
            final Object[] olist = listeners.getListeners();
            for (final Object l : olist) {
                assert l instanceof ISelectionChangedListener;
                ((ISelectionChangedListener) l).selectionChanged(e);
            }
        }

    }

    /** The special selection provider for the fields. */
    private FilterFieldSelectionProvider filterFieldSelectionProvider;

    /** The first value. */
    private Text startvalue;
    /** The last value. */
    private Text endvalue;
    /** The combo with the sortby-options. */
    private CCombo filterfield;
    /** The maximum results. */
    private Text maxresults;

    /** The listener on the combo selection. */
    private SelectionListener filterFieldListener;
    /** The listener on the value fields. */
    private ModifyListener startEndValueModifyListener;
    /** The listener on the value fields. focus listener for default start value*/
    private FocusListener startEndValueFocusListener;

    /**
     * Constructor from {@code Composite} and {@code ReportPage}.
     * @param parent
     * @param page
     */
    public FilterSection(Composite parent, ReportPage page) {
        super(parent, page);
    }

    /**
     * Constructor from {@code Section} and {@code ReportPage}.
     * @param section
     * @param page
     */
    public FilterSection(Section section, ReportPage page) {
        super(section, page);
    }

    /* (non-Javadoc)
     * @see com.zallador.naturalone.natural.databrowser.gui.editors.AbstractReportSection#addListeners()
     */
    @Override
    protected void addListeners() {
        // add listeners
        editor.getRemoteDDMValidator().addObserver(this);
        // java.util.Observable ignores an observer that is already registered, so repeated calls
        // add no duplicate. After a template switch, getTemplate returns the new template, and
        // this section is added to it.
        editor.getLocalDDMValidator().addObserver(this);
        editor.getTemplate().addObserver(this);

        // Each getter returns one cached listener, so both value fields share it and tell
        // themselves apart by the event source.
        this.filterfield.addSelectionListener(getFilterFieldListener());
        this.startvalue.addModifyListener(getStartEndValueModifyListener());
        this.startvalue.addFocusListener(getStartEndValueFocusListener());
        this.endvalue.addModifyListener(getStartEndValueModifyListener());
        this.endvalue.addFocusListener(getStartEndValueFocusListener());
        this.maxresults.addModifyListener(getReportPage().defaultModifyListener);


    }

    /**
     * Implement the update function of the {@code Observer} interface.
     * Observes the {@code ReportTemplate} and the DDM validators.
     * If the read-by-ISN availability changes, the filter field combo is refilled;
     * after a DDM validation the filter errors of the selected field are shown.
     * @param o
     *        the calling object of this method
     * @param arg
     *        special parameter {@code "Read ISN available"} or {@code "ddm validation"}
     */
    public void update(Observable o, Object arg) {
        // Only the read-by-ISN notification from the template rebuilds the combo.
        if (o instanceof ReportTemplate && (arg.equals("Read ISN available"))) { //$NON-NLS-1$
            fillReadBy();
        }

        // After a validation run, the Filter errors of the current sort field are joined into one
        // message on the combo. Local errors X and Y plus remote error Z give the local header,
        // ":\n", X, "\n", Y, "\n", the remote header, ":\n", Z.
        if (o instanceof DDMValidation && (arg.equals("ddm validation"))) { //$NON-NLS-1$
            FieldOption selectedField = getTemplate().getSortbyfield();

            //test if there are errors on the filter to show
            String localmessage = ""; //$NON-NLS-1$
            String remotemessage = ""; //$NON-NLS-1$
            if (selectedField != null) {
                if (editor.getLocalDDMValidator().getFieldValidationStatus(selectedField) != null) {
                    for (final Status message : editor.getLocalDDMValidator().getFieldValidationStatus(
                            selectedField).getMessages()) {
                        if (message.getLocation() == "Filter" && message.isErrorLevel()) { //$NON-NLS-1$
                            // localmessage is still the initial empty literal only until the first
                            // local error is collected, so the header is written first.
                            if (localmessage == "") { //$NON-NLS-1$
                                localmessage = Messages.FilterSection_Local + ":\n" + message.getMessage(); //$NON-NLS-1$
                            } else {
                                localmessage = localmessage + "\n" + message.getMessage(); //$NON-NLS-1$
                            }
                        }
                    }
                }

                if (editor.getRemoteDDMValidator().getFieldValidationStatus(selectedField) != null) {
                    for (final Status message : editor.getRemoteDDMValidator().getFieldValidationStatus(
                            selectedField).getMessages()) {
                        if (message.getLocation() == "Filter" && message.isErrorLevel()) { //$NON-NLS-1$
                            if (remotemessage == "") { //$NON-NLS-1$
                                // The remote block starts on a new line only when a local block
                                // precedes it.
                                if (localmessage != "") { //$NON-NLS-1$
                                    remotemessage = "\n"; //$NON-NLS-1$
                                }
                                remotemessage = remotemessage + Messages.FilterSection_Remote + ":\n" + message.getMessage(); //$NON-NLS-1$
                            } else {
                                remotemessage = remotemessage + "\n" + message.getMessage(); //$NON-NLS-1$
                            }
                        }
                    }
                }
            }
            // With no error, the "error" message is removed from the combo. Otherwise it is added
            // under the same key, replacing any earlier text for that control.
            if (localmessage == "" && remotemessage == "") { //$NON-NLS-1$ //$NON-NLS-2$
                managedForm.getMessageManager().removeMessage("error", filterfield); //$NON-NLS-1$
            } else {
                managedForm.getMessageManager().addMessage("error", localmessage + remotemessage, //$NON-NLS-1$
                        null, IMessageProvider.ERROR, filterfield);
            }
        }
    }

    /**
     * Create the {@code FormToolkit} with the {@code TableWrapLayout} (two columns).
     * We create the following layout:
     * 4 lines, each line with one text/combo box in the right control
     * and a description in the left control.
     */
    @Override
    protected void createControls() {
        // use management form's toolkit
        final FormToolkit toolkit = getManagedForm().getToolkit();

        Section section = getSection();
        section.setText(Messages.FilterSection_SectionFilter); // SectionFilters
        GridData sectdata = new GridData(
                SWT.FILL, SWT.FILL, true, false);
        section.setLayoutData(sectdata);
        final Composite c = toolkit.createComposite(section);
        final TableWrapLayout layout = new TableWrapLayout();
        layout.numColumns = 2;
        c.setLayout(layout);
        section.setClient(c);

        // create the filter field combo
        toolkit.createLabel(c, Messages.FilterSection_LabelField);
        // The combo is read-only, so only entries added by fillReadBy can be picked, which keeps
        // the index mapping in widgetSelected valid.
        filterfield = new CCombo(c, SWT.READ_ONLY | SWT.BORDER);
        toolkit.adapt(filterfield, true, true);
        TableWrapData filterdata = new TableWrapData();
        filterdata.align = TableWrapData.FILL;
        filterdata.grabHorizontal = true;
        filterdata.maxWidth = 50;
        filterfield.setLayoutData(filterdata);

        // create the start value field
        toolkit.createLabel(c, Messages.FilterSection_LabelStartValue); // Startvalue
        startvalue = toolkit.createText(c, ""); //$NON-NLS-1$
        startvalue.setData("Startvalue"); //$NON-NLS-1$
        TableWrapData startdata = new TableWrapData();
        startdata.align = TableWrapData.FILL;
        startdata.grabHorizontal = true;
        startdata.maxWidth = 50;
        startvalue.setLayoutData(startdata);

        // create the end value field
        toolkit.createLabel(c, Messages.FilterSection_LabelEndValue); // Endvalue
        endvalue = toolkit.createText(c, ""); //$NON-NLS-1$
        endvalue.setData("Endvalue"); //$NON-NLS-1$
        TableWrapData enddata = new TableWrapData();
        enddata.align = TableWrapData.FILL;
        enddata.grabHorizontal = true;
        enddata.maxWidth = 50;
        endvalue.setLayoutData(enddata);

        // create the maximum results field
        toolkit.createLabel(c, Messages.FilterSection_LabelMaximumResults); // Maximum Results
        maxresults = toolkit.createText(c, ""); //$NON-NLS-1$
        maxresults.setData("Maximum Results"); //$NON-NLS-1$
        TableWrapData maxdata = new TableWrapData();
        maxdata.align = TableWrapData.FILL;
        maxdata.grabHorizontal = true;
        maxdata.maxWidth = 50;
        maxresults.setLayoutData(maxdata);

        // paint all borders for this composite
        toolkit.paintBordersFor(c);
    }

    /**
     * Get the {@code ModifyListener} for these report pages.
     * @return {@code ModifyListener}
     */
    private ModifyListener getStartEndValueModifyListener() {
        if (startEndValueModifyListener == null) {
                this.startEndValueModifyListener = new ModifyListener() {

            /**
             * Implement the {@code modifyText} function of {@code ModifyListener}.
             * {@inheritDoc}
             * Validates the start and end value against the selected field and
             * stores them in the field when they are valid.
             * @param e
             *        the occurred {@code ModifyEvent}
             */
            public void modifyText(ModifyEvent e) {
                FieldOption selectedField = getTemplate().getSortbyfield();

                String errormessage = null;
                if (selectedField != null) {

                    // An empty value is not validated and counts as no bound.
                    if (((Text) e.getSource()).getText().length() != 0) {
                        errormessage = NaturalValueValidator.getInstance()
                                .validateConstantValue(((Text) e.getSource()).getText(), selectedField.getFormat(),
                                        selectedField.getLength(), editor.getTemplatefile().getNaturalProject());
                    }

                    // If the edited value is invalid, the error is shown and neither value is
                    // stored in the field.
                    if (errormessage != null) {
                        managedForm.getMessageManager().addMessage("error", errormessage, null, //$NON-NLS-1$
                                IMessageProvider.ERROR, (Text) e.getSource());
                        DataBrowserUtil.writeErrorToStatusLine(errormessage, null);
                    } else {
                        managedForm.getMessageManager().removeMessage("error", (Text) e.getSource()); //$NON-NLS-1$
                        DataBrowserUtil.resetErrorStatusLine(null);

                        //check if first value is larger than last
                        String teststring;
                        // The other value field is validated too, since an invalid value there
                        // must also block the order check and the store.
                        if (startvalue == (Text) e.getSource()) {
                            teststring = endvalue.getText();
                        } else {
                            teststring = startvalue.getText();
                        }

                        // An empty other value leaves errormessage null, so the order check can
                        // still run.
                        if (teststring.length() != 0) {
                            errormessage =
                                NaturalValueValidator.getInstance().validateConstantValue(teststring, selectedField
                                        .getFormat(), selectedField.getLength(),
                                        editor.getTemplatefile().getNaturalProject());
                        }
                        if (errormessage == null) {
                            // The order check runs only when both values are present.
                            // compareValues returning false means the start is after the end, and
                            // the error goes on the field just edited.
                            if (endvalue.getText().length() > 0 && startvalue.getText().length() > 0
                                    && !selectedField.compareValues(startvalue.getText(), endvalue.getText(),
                                            editor.getTemplatefile().getNaturalProject())) {
                                if (startvalue == (Text) e.getSource()) {
                                    errormessage = Messages.FilterSection_StartValueGreater;
                                } else {
                                    errormessage = Messages.FilterSection_EndValueLess;
                                }
                                managedForm.getMessageManager().addMessage("error", errormessage, null, //$NON-NLS-1$
                                        IMessageProvider.ERROR, (Text) e.getSource());
                                DataBrowserUtil.writeErrorToStatusLine(errormessage, null);
                            } else {
                                // Both fields are cleared, because an order error may have been
                                // set on the other field by an earlier edit.
                                managedForm.getMessageManager().removeMessage("error", startvalue); //$NON-NLS-1$
                                managedForm.getMessageManager().removeMessage("error", endvalue); //$NON-NLS-1$
                                DataBrowserUtil.resetErrorStatusLine(null);
                            }
                        }

                        // Both value fields are disabled only while updateStartEndValue copies
                        // values in from the template. Those programmatic changes are still
                        // validated here, but they are never written back to the field.
                        if (errormessage == null && startvalue.getEnabled() && endvalue.getEnabled()) {

                            //check if start value is not empty because U and A fields can not be empty
                            if ((selectedField.getFormat().equals("A") || selectedField.getFormat().equals("U")) && //$NON-NLS-1$ //$NON-NLS-2$
                                    !getTemplate().isDefaultStartValueSupported() && endvalue.getText().length() != 0 &&
                                    startvalue.getText().length() == 0) {
                                errormessage = Messages.FilterSection_EndValueNotConsidered;
                                managedForm.getMessageManager().addMessage("error", errormessage, null, //$NON-NLS-1$
                                        IMessageProvider.WARNING, (Text) e.getSource());
                                DataBrowserUtil.writeErrorToStatusLine(errormessage, null);
                            }

                            selectedField.setStart_value(startvalue.getText());
                            selectedField.setEnd_value(endvalue.getText());
                        }
                    }
                }
            }
                };
        }
        return startEndValueModifyListener;
    }

    /**
     * Get the {@code FocusListener} for these report pages.
     * @return {@code FocusListener}
     */
    private FocusListener getStartEndValueFocusListener() {
        if (startEndValueFocusListener == null) {
            this.startEndValueFocusListener = new FocusListener() {

            public void focusGained(FocusEvent e) {
                // nothing to do
            }
            public void focusLost(FocusEvent e) {
                FieldOption selectedField = getTemplate().getSortbyfield();

                if (selectedField != null) {
                    // This tests the end value already stored in the field, not the text box. The
                    // default low value is filled in only for formats other than A and U.
                    if (selectedField.getEnd_value().length() != 0 && startvalue.getText().length() == 0) {
                        String errormessage = ""; //$NON-NLS-1$
                        if (selectedField.getFormat().equals("A") || selectedField.getFormat().equals("U")) { //$NON-NLS-1$ //$NON-NLS-2$
                            // A and U fields do not accept default value for first value
                        } else {
                            // set default value for first value
                            startvalue.setText(
                                    selectedField.getDefaultLowValue(editor.getTemplatefile().getNaturalProject()));
                            errormessage = Messages.FilterSection_DefaultStartValueSet;
                            managedForm.getMessageManager().addMessage("error", errormessage, null, //$NON-NLS-1$
                                    IMessageProvider.INFORMATION, startvalue);
                            DataBrowserUtil.writeErrorToStatusLine(errormessage, null);
                            selectedField.setStart_value(startvalue.getText());
                        }
                    }
                }
            }
        };

        }
        return startEndValueFocusListener;
    }


    /**
     * Initialize the {@code SelectionListener} of the {@code filterfield} combo.
     * @return {@code SelectionListener}
     */
    private SelectionListener getFilterFieldListener() {
        if (filterFieldListener == null) {
            this.filterFieldListener = new SelectionListener() {

            /*
             * (non-Javadoc)
             *
             * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetDefaultSelected(SelectionEvent e) {
                // not implemented
            }

            /**
             * If the filterfield combo selection changes this call back method is called.
             * The selection index of the combo is mapped to the template fields:
             * index 0 is the physical read (no field), index 1 is {@code *ISN} if
             * {@code isReadByIsnAvailable()} is true, the remaining entries are the
             * descriptor fields.
             * {@inheritDoc}
             */
            public void widgetSelected(SelectionEvent e) {
                // The combo index is mapped to a template field, so the item order from fillReadBy
                // must match this. With *ISN available and descriptors [D0, D1], the combo is
                // [Physical Read, *ISN, D0, D1], and index 3 gives 3 - 1 - 1 = 1, which is D1.
                // Without *ISN, index 2 gives 2 - 1 = 1, also D1.
                FieldOption sortby;
                // - 1: physical read field cannot be filtered, this is no real field
                if (filterfield.getSelectionIndex() == 0) {
                    // Physical read has no field, so the sort field becomes null.
                    sortby = null;
                } else if (filterfield.getSelectionIndex() == 1 && getTemplate().isReadByIsnAvailable()) {
                    sortby = getTemplate().getGeneralField("*ISN"); //$NON-NLS-1$
                } else {
                    int selectionIndex = filterfield.getSelectionIndex() - 1;
                    if (getTemplate().isReadByIsnAvailable()) {
                        selectionIndex--;
                    }
                    sortby = getTemplate().getDescriptorFields()[selectionIndex];
                }
                // The sort field is set on the template first, because both validators receive the
                // template and updateStartEndValue reads its values from it.
                getTemplate().setSortby(sortby);
                if (sortby == null) {
                    filterFieldSelectionProvider.selectionChanged(StructuredSelection.EMPTY);
                } else {
                    filterFieldSelectionProvider.selectionChanged(new StructuredSelection(sortby));
                }
                // validate after template's SortBy
                editor.getLocalDDMValidator().validate(getTemplate(), editor.getLocalDDM());
                // Without an existing remote DDM, the remote validator still runs, with a null
                // DDM.
                if (editor.getRemoteDDM() != null && editor.getRemoteDDM().remoteDdmObjectExists()) {
                    editor.getRemoteDDMValidator().validate(getTemplate(), editor.getRemoteDDM().getDdm());
                } else {
                    editor.getRemoteDDMValidator().validate(getTemplate(), null);
                }
                // update start and end value text boxes
                updateStartEndValue();
            }
        };
        }
        return filterFieldListener;
    }

    /**
     * Method to update the first and the last value in the template.
     * It manipulates the GUI, but is not able to write them back to the edit layer.
     */
    private void updateStartEndValue() {
        // Disabling both fields makes the modify listener skip storing while the template values
        // are copied in. Without this, the setText calls would write the values straight back to
        // the field.
        startvalue.setEnabled(false);
        endvalue.setEnabled(false);
        startvalue.setText(getTemplate().getStartvalue());
        endvalue.setText(getTemplate().getEndvalue());
        startvalue.setEnabled(true);
        endvalue.setEnabled(true);

        // check if a field is selected
        if (getTemplate().getSortbyfield() == null) {
            startvalue.setEditable(false);
            startvalue.setToolTipText(Messages.FilterSection_IfFieldSelected);
            endvalue.setEditable(false);
            endvalue.setToolTipText(Messages.FilterSection_IfFieldSelected);
            managedForm.getMessageManager().removeMessage("error", startvalue); //$NON-NLS-1$
            managedForm.getMessageManager().removeMessage("error", endvalue); //$NON-NLS-1$
            DataBrowserUtil.resetErrorStatusLine(null);
        } else {
            startvalue.setEditable(true);
            startvalue.setToolTipText(null);
            endvalue.setEditable(true);
            endvalue.setToolTipText(null);
        }
    }

    /**
     * Load the current maximum results from the template and fill the corresponding
     * {@code maxresults} text field.
     */
    public void updateMaximumResults() {
        maxresults.setText(getTemplate().getMaxResults());
    }

    /**
     * Reload the maximum results, the filter field combo and the start and end
     * values from the template.
     */
    @Override
    public void refresh() {
        super.refresh();
        // The value is set with the field disabled, the same way updateStartEndValue loads the
        // value fields.
        this.maxresults.setEnabled(false);
        this.maxresults.setText(getTemplate().getMaxResults());
        this.maxresults.setEnabled(true);
        // The combo is rebuilt before the value fields are loaded.
        fillReadBy();
        updateStartEndValue();
    }

    /**
     * Update the filter field combo box with values of template and select from template.
     */
    private void fillReadBy() {
        // The item order here is physical read, then *ISN if available, then the descriptor fields
        // in template order. widgetSelected relies on this order to map an index back to a field.
        filterfield.removeAll();
        filterfield.add(">> Physical Read <<"); //$NON-NLS-1$

        if (editor.getTemplate().isReadByIsnAvailable()) {
            filterfield.add("*ISN"); //$NON-NLS-1$
        }
        for (FieldOption o : editor.getTemplate().getDescriptorFields()) {
            filterfield.add(o.getName());
        }
        // Selects the entry whose text equals the template's sort-by value.
        filterfield.select(filterfield.indexOf(editor.getTemplate().getSortby()));
        // set the selection to fit to the combo box
        StructuredSelection selection;
        if (getTemplate().getSortbyfield() != null) {
            selection = new StructuredSelection(getTemplate().getSortby());
        } else {
            selection = StructuredSelection.EMPTY;
        }
        // Unlike setFilterFieldSelection, this notifies the selection listeners.
        filterFieldSelectionProvider.selectionChanged(selection);
    }

    /**
     * Convenience method for return the current page, casted to a {@link ReportPage}.
     * Because we need the current {@code ReportPage} extension.
     * @return {@link ReportPage}
     */
    private ReportPage getReportPage() {
        // Both constructors take a ReportPage.
        return (ReportPage) this.page;
    }

    /**
     * Creates the field selection provider, calls the superclass to set the
     * managed-form object and registers the selection provider at the page site.
     * @param form
     *        is an object for connecting this section to a life-cycle container.
     */
    @Override
    public void initialize(IManagedForm form) {
        // fillReadBy and the combo listener use this provider without a null check, so it is
        // created before super.initialize runs.
        this.filterFieldSelectionProvider = new FilterFieldSelectionProvider();
        super.initialize(form); // sets the managed-form instance

        getReportPage().getSite().setSelectionProvider(this.filterFieldSelectionProvider);
    }

    /**
     * Stores the given field in the selection provider and sets the focus
     * to the filter field combo box.
     * @param field
     *        the selected field
     */
    public void setFilterFieldSelection(FieldOption field) {
        // This only stores the selection. It neither notifies listeners nor changes the combo
        // entry.
        StructuredSelection selection = new StructuredSelection(field);
        this.filterFieldSelectionProvider.setSelection(selection);
        this.filterfield.setFocus();
    }

    /**
     * Refreshes the section and registers the listeners again.
     */
    public void templateChanged(ReportTemplate oldTemplate, ReportTemplate newTemplate) {
        // Reloads from the now current template, then registers the listeners and observers again.
        this.refresh();
        this.addListeners();
    }

}
