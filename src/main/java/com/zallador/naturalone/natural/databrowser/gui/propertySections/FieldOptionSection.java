/*
 * Shows and edits the properties of one template field (FieldOption) in a tabbed property sheet of
 * a TemplateEditor. createControls builds a fixed four-column grid of read-only caption/value
 * rows, one per entry of FieldOption.field_attributes. refresh fills those rows, then disposes and
 * rebuilds the editable part below them: user edit mask, user header, one start/end pair per
 * occurrence dimension, and the message area. Two ModifyListeners validate edits, report errors
 * through a ManagedForm message manager and the status line, and write accepted values back into
 * the field. setInput picks the field and subscribes validationObserver once to three editor
 * validators; the observer calls refresh only while the section is shown.
 */
package com.zallador.naturalone.natural.databrowser.gui.propertySections;

import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiSegmentParser;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.ETextDirection;
import com.zallador.naturalone.natural.databrowser.Activator;
import com.zallador.naturalone.natural.databrowser.DataBrowserUtil;
import com.zallador.naturalone.natural.databrowser.gui.editors.TemplateEditor;
import com.zallador.naturalone.natural.databrowser.model.fieldvalues.NaturalValueValidator;
import com.zallador.naturalone.natural.databrowser.model.template.FieldOption;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Section of the "extended" property tab which is shown for each field. Contains message, property and occurrence
 * information.
 * 
 * @see FieldOption
 * 
 */

public class FieldOptionSection extends AbstractPropertySection {
    
    /* Constants */
    public static final String  ECLIPSE_PROPSHEET_TABBED_VIEW_ID = "org.eclipse.ui.views.PropertySheet";
    
    /* Composite */
    FieldOption                 field;
    /**
     * Value labels of the read-only attribute rows, indexed like FieldOption.field_attributes;
     * each label keeps its attribute name as data.
     */
    CLabel[]                    attributes;
    /**
     * Bold heading of the user-defined section; this and the widgets below it are disposed and
     * recreated on every refresh, and stay null when the field cannot have user definitions.
     */
    FormText                    userdefinitionslabel;
    CLabel                      usereditmasklabel;
    CLabel                      userheaderlabel;
    /**
     * Data key "Field Editmask"; its text reaches the field through setValue only after passing
     * edit-mask validation.
     */
    Text                        usereditmask;
    /**
     * Data key "Field Header"; its text is stored without validation on every edit while listeners
     * are enabled.
     */
    Text                        userheader;
    /**
     * Null when the field has children or no occurrence dimensions, or when no editable section is
     * built.
     */
    Text[][]                    occurrences;                    // first index: occurrence dimension,
                                                                 // second index: 0 for start, 1 for end
    CLabel[][]                  occurrencelabels;               // same
                                                                 // structure
                                                                 // like
                                                                 // occurrences
    Composite                   composite;                      // parent
                                                                 // composite
    FormText                    errormsg;
    /**
     * Set by aboutToBeShown and cleared by aboutToBeHidden; validationObserver refreshes only
     * while it is true.
     */
    boolean                     doRefresh;
    /**
     * Kept false while refresh rebuilds widgets, so attributemodifylistener ignores modify events
     * caused by filling them; refresh sets it true at its end.
     */
    boolean                     modifyListenerEnabled         = false;
    
    /* External */
    TemplateEditor              editor;
    /**
     * Its control is updated at the end of refresh, after the rebuilt widgets are laid out.
     */
    TabbedPropertySheetPage     tabbedPropertySheetPage;   // required to update occurrence table
    /* Managed Form: to display warnings, infos */
    ManagedForm                 managedForm;
    
    
    /**
     * Localized captions keyed by attribute name; also supplies the captions for the user edit
     * mask, user header and occurrence rows.
     */
    private HashMap<String, String> propertylabels;
    private void setPropertyLabels() {
        propertylabels.put("Name",             Messages.FieldOptionSection_LabelName);
        propertylabels.put("Type",             Messages.FieldOptionSection_LabelType);
        propertylabels.put("Level", 		   Messages.FieldOptionSection_LabelLevel);
        propertylabels.put("Format",           Messages.FieldOptionSection_LabelFormat);
        propertylabels.put("Length", 		   Messages.FieldOptionSection_LabelLength);
        propertylabels.put("Descriptor", 	   Messages.FieldOptionSection_LabelDescriptor);
        propertylabels.put("Editmask", 		   Messages.FieldOptionSection_LabelEditMask);
        propertylabels.put("Header", 		   Messages.FieldOptionSection_LabelFieldHeader);
        propertylabels.put("Field Editmask",   Messages.FieldOptionSection_LabelUserEditMask);
        propertylabels.put("Field Header",     Messages.FieldOptionSection_LabelUserFieldHeader);
        propertylabels.put("OCC",              Messages.FieldOptionSection_LabelOccurrence);
    }
    
    /**
     * Maps a raw format code to its localized name, with the empty code mapped to the text for no
     * format; filled in createControls.
     */
    private HashMap<String, String> fieldformat;
    private void setFieldFormatLiteral() {
        fieldformat.put("", Messages.FieldOptionSection_FormatNone);
    	fieldformat.put("A", Messages.FieldOptionSection_FormatAlpha);
    	fieldformat.put("B", Messages.FieldOptionSection_FormatBinary);
    	fieldformat.put("D", Messages.FieldOptionSection_FormatDate);
    	fieldformat.put("F", Messages.FieldOptionSection_FormatFloat);
    	fieldformat.put("I", Messages.FieldOptionSection_FormatInteger);
    	fieldformat.put("L", Messages.FieldOptionSection_FormatLogic);
    	fieldformat.put("N", Messages.FieldOptionSection_FormatNumeric);
    	fieldformat.put("P", Messages.FieldOptionSection_FormatPacked);
    	fieldformat.put("T", Messages.FieldOptionSection_FormatTime);
    	fieldformat.put("U", Messages.FieldOptionSection_FormatUnicode);
    }
    
    /**
     * Maps raw field type codes, where the empty code stands for an elementary field, to localized
     * names.
     */
    private HashMap<String, String> fieldtype;
    private void setFieldTypeLiteral() {
        fieldtype.put("", Messages.FieldOptionSection_TypeElementary);
    	fieldtype.put("G", Messages.FieldOptionSection_TypeGroup);
    	fieldtype.put("P", Messages.FieldOptionSection_TypePeriodic);
    	fieldtype.put("M", Messages.FieldOptionSection_TypeMultiple);
    	fieldtype.put("#", Messages.FieldOptionSection_GeneralField);
    }
    
    /**
     * Maps raw descriptor codes, where the empty code stands for no descriptor, to localized
     * names.
     */
    private HashMap<String, String> fielddescr;
    private void setFieldDescrLiteral() {
        fielddescr.put("", Messages.FieldOptionSection_DescriptorNone);
    	fielddescr.put("D", Messages.FieldOptionSection_DescriptorElementary);
    	fielddescr.put("H", Messages.FieldOptionSection_DescriptorHyper);
    	fielddescr.put("N", Messages.FieldOptionSection_DescriptorNonDE);
    	fielddescr.put("P", Messages.FieldOptionSection_DescriptorPhonetic);
    	fielddescr.put("S", Messages.FieldOptionSection_DescriptorSubSuper);
    	fielddescr.put("U", Messages.FieldOptionSection_DescriptorSubMF);
    }
    
	/**
	 * Creates only the three code maps; they are filled in createControls, where propertylabels is
	 * also created.
	 */
	public FieldOptionSection() {
		fieldformat = new HashMap<String, String>();
		fieldtype = new HashMap<String, String>();
		fielddescr = new HashMap<String, String>();
		
	}

    /** Refreshes the section on changes of the editor's validators */
    Observer                    validationObserver               = new Observer() {
                                                                     // Notifications from the general-field, local DDM
                                                                     // and remote DDM validators rebuild the whole
                                                                     // section through refresh, but only while it is
                                                                     // shown.
                                                                     public void update(Observable o, Object arg) {
                                                                         if (doRefresh) {
                                                                             refresh();
                                                                         }
                                                                     }
                                                                 };
    
    /** Listener
     * {@link #occurrences}: Changes property of associated field, and validates the Text widgets */
    ModifyListener              occurrencemodifylistener         = new ModifyListener() {
                                                                     public void modifyText(ModifyEvent e) {
                                                                         String message = null;
                                                                         
                                                                         // curr is the index of the edited box in its pair
                                                                         // and part the index of its partner; both stay 0
                                                                         // when the source matches no pair, and the curr !=
                                                                         // part test below then skips all work.
                                                                         int curr = 0, part = 0, dim = 0;
                                                                         
                                                                         // Finds the pair that holds the event source.
                                                                         // Example: an edit in occurrences[1][1] gives dim 1,
                                                                         // curr 1, part 0.
                                                                         for (int i = 0; i < occurrences.length; i++) {
                                                                             if (occurrences[i][0] == (Text) e.getSource() ||
                                                                                     occurrences[i][1] == (Text) e.getSource()) {
                                                                                 dim = i;
                                                                                 if (occurrences[i][0] == (Text) e.getSource()) {
                                                                                     curr = 0;
                                                                                     part = 1;
                                                                                 } else {
                                                                                     curr = 1;
                                                                                     part = 0;
                                                                                 }
                                                                             }
                                                                         }
                                                                         if (curr != part) {
                                                                             
                                                                             // validate the text field against special characters
                                                                             message = field.verifyOccurrenceValue(occurrences[dim][curr].getText(), dim);
                                                                             // An invalid edited value is attached as an error to
                                                                             // its own Text and written to the status line; the
                                                                             // partner and the range are then not checked.
                                                                             if (message != null) {
                                                                                 managedForm.getMessageManager().addMessage("error", message, null, IMessageProvider.ERROR, occurrences[dim][curr]);
                                                                                 DataBrowserUtil.writeErrorToStatusLine(message, null);
                                                                             } else {
                                                                                 // The edited value is valid, so its earlier error is
                                                                                 // removed before the partner is checked.
                                                                                 managedForm.getMessageManager().removeMessage("error", occurrences[dim][curr]);
                                                                                 DataBrowserUtil.resetErrorStatusLine(null);
                                                                                 // validate the corresponding Text field against special characters
                                                                                 message = field.verifyOccurrenceValue(occurrences[dim][part].getText(), dim);
                                                                                 // The start/end range is checked only when the
                                                                                 // partner is also valid, and curr tells
                                                                                 // verifyOccurrencesRange which end changed; if the
                                                                                 // partner is invalid, message keeps that text and no
                                                                                 // new error is shown here.
                                                                                 if (message == null) {
                                                                                     message = field.verifyOccurrencesRange(occurrences[dim][0].getText(), occurrences[dim][1].getText(), curr);
                                                                                     if (message != null) {
                                                                                         managedForm.getMessageManager().addMessage("error", message, null, IMessageProvider.ERROR, occurrences[dim][curr]);
                                                                                         DataBrowserUtil.writeErrorToStatusLine(message, ECLIPSE_PROPSHEET_TABBED_VIEW_ID);
                                                                                     } else {
                                                                                         // A valid range clears the errors of both boxes,
                                                                                         // since an earlier range error may sit on the
                                                                                         // partner.
                                                                                         managedForm.getMessageManager().removeMessage("error", occurrences[dim][curr]);
                                                                                         managedForm.getMessageManager().removeMessage("error", occurrences[dim][part]);
                                                                                         DataBrowserUtil.resetErrorStatusLine(ECLIPSE_PROPSHEET_TABBED_VIEW_ID);
                                                                                     }
                                                                                 }
                                                                             }
                                                                             
                                                                             // The edited value is written to the field only when
                                                                             // every check above passed; a rejected value stays
                                                                             // in the Text but not in the model.
                                                                             if (message == null) {
                                                                                 field.setSingleOccurrence(occurrences[dim][curr].getText(), dim, curr);
                                                                             }
                                                                             
                                                                         }
                                                                         
                                                                     }
                                                                     
                                                                 };
    
    /**
     * Listener {@link #usereditmask}, {@link #userheader} <br>
     * 
     * 1. Validates the user defined edit mask. <br>
     * 2. Refreshes the associated field property.
     */
    ModifyListener              attributemodifylistener          = new ModifyListener() {
                                                                     public void modifyText(ModifyEvent e) {
                                                                         // Skips events fired while refresh is rebuilding the
                                                                         // widgets.
                                                                         if (modifyListenerEnabled) {
                                                                             String message = null;
                                                                             Text control = (Text) e.getSource();
                                                                             String attributeText = control.getText();
                                                                             
                                                                             if (control == usereditmask) {
                                                                                 // Any earlier edit-mask error is cleared first, so
                                                                                 // only the result of this validation remains.
                                                                                 managedForm.getMessageManager().removeMessage("error", usereditmask); //$NON-NLS-1$
                                                                                 DataBrowserUtil.resetErrorStatusLine(ECLIPSE_PROPSHEET_TABBED_VIEW_ID);
                                                                                 // An empty edit mask skips validation and is stored
                                                                                 // as it is.
                                                                                 if (!attributeText.isEmpty()) {
                                                                                     ETextDirection textDirection = editor.getTextDirection();
                                                                                     // The text is reordered for the editor's text
                                                                                     // direction before validation, and this reordered
                                                                                     // form is what gets stored below.
                                                                                     attributeText = BidiSegmentParser.reorderText(attributeText, textDirection);
                                                                                     message = NaturalValueValidator.getInstance().validateEditMask(attributeText, field.getFormat(), editor.getTemplatefile().getNaturalProject());
                                                                                     if (message != null) {
                                                                                         managedForm.getMessageManager().addMessage("error", message, null, IMessageProvider.ERROR, usereditmask);
                                                                                         DataBrowserUtil.writeErrorToStatusLine(message, ECLIPSE_PROPSHEET_TABBED_VIEW_ID);
                                                                                     }
                                                                                 }
                                                                             }
                                                                             // The user header is stored whenever listeners are
                                                                             // enabled; the edit mask is stored only when valid.
                                                                             // The widget's data string names the property to
                                                                             // set.
                                                                             if (message == null) {
                                                                                 field.setValue((String) control.getData(), attributeText);
                                                                             }
                                                                         }
                                                                     }
                                                                 };
    
	/* ------------------------- GUI methods  ----------------------------------------------------------------*/
	/**
	 * Creates the labels for the field attributes. The user defined properties
	 * section ({@link #usereditmask}, {@link #userheader}, {@link #occurrences})
	 * and the message composite are created in {@link #refresh()}.
	 */

	public void createControls(Composite parent,
			TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);

		// Kept so refresh can update the page control after relayout.
		this.tabbedPropertySheetPage = tabbedPropertySheetPage;

		// needed for managing field specific messages
		managedForm = new ManagedForm(parent.getParent());

		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.zallador.naturalone.natural.doc.core.90102"); //$NON-NLS-1$
		Composite c = getWidgetFactory().createComposite(parent);
		composite = c;
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 4; // two for labels, the others for text fields
		c.setLayout(layout);

		// One value label per entry of FieldOption.field_attributes; refresh reads them back by
		// the same index.
		attributes = new CLabel[FieldOption.field_attributes.size()];
		propertylabels = new HashMap<String, String>();
		setPropertyLabels();
		// All four lookup maps must be filled here, before refresh first reads them.
		setFieldDescrLiteral();
		setFieldFormatLiteral();
		setFieldTypeLiteral();
		for (int i = 0; i < attributes.length; i++) {
			getWidgetFactory().createCLabel(c,
					propertylabels.get(FieldOption.field_attributes.get(i)));
			attributes[i] = getWidgetFactory().createCLabel(c, ""); //$NON-NLS-1$
			TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
			// The value label spans the three remaining columns, so each attribute takes exactly
			// one row of the four-column grid.
			td.colspan = 3;
			attributes[i].setLayoutData(td);
			attributes[i].setData(FieldOption.field_attributes.get(i));
		}
	}
    
    /** Recreates user defined properties section (user edit masks, user defined headers, occurrences), and refreshes the attributes and error messages */
    @Override
    public void refresh() {
        super.refresh();
        // Disables attributemodifylistener until the rebuild below is finished.
        modifyListenerEnabled = false;
        for (int i = 0; i < attributes.length; i++) {
            String text = field.getValue(FieldOption.field_attributes.get(i));
            String valueText = text == null ? "" : text;
            // Format, Type and Descriptor codes show their localized name followed by the raw code
            // in parentheses; for example, format code "A" becomes the alpha format text plus "
            // (A)". An empty code shows the name alone.
            if (FieldOption.field_attributes.get(i) == "Format") {
            	text = fieldformat.get(text) + (valueText == "" ? "" : "  (" + valueText + ")");
            } else if (FieldOption.field_attributes.get(i) == "Type") {
            	text = fieldtype.get(text) + (valueText == "" ? "" : "  (" + valueText + ")");
            } else if (FieldOption.field_attributes.get(i) == "Descriptor") {
            	text = fielddescr.get(text) + (valueText == "" ? "" : "  (" + valueText + ")");
            }
                // Edit mask and header values are reordered for the editor's text direction before
                // display.
                if (FieldOption.field_attributes.get(i) == "Editmask" || FieldOption.field_attributes.get(i) == "Header") {
                    ETextDirection textDirection = editor.getTextDirection();
                    text = BidiSegmentParser.reorderText(text, textDirection);
                }
                attributes[i].setText(text == null ? "" : text); //$NON-NLS-1$
        }
        // Widgets from the previous refresh are disposed and their fields nulled, so the editable
        // part always matches the current field.
        if (userdefinitionslabel != null) {
            userdefinitionslabel.dispose();
            userdefinitionslabel = null;
        }
        if (usereditmask != null) {
            usereditmask.dispose();
            usereditmask = null;
        }
        if (usereditmasklabel != null) {
            usereditmasklabel.dispose();
            usereditmasklabel = null;
        }
        if (userheader != null) {
            userheader.dispose();
            userheader = null;
        }
        if (userheaderlabel != null) {
            userheaderlabel.dispose();
            userheaderlabel = null;
        }
        if (errormsg != null) {
            errormsg.dispose();
            errormsg = null;
        }
        
        // Each occurrence row holds two labels and two texts, so both entries of every pair are
        // disposed.
        if (occurrencelabels != null) {
            for (CLabel[] l : occurrencelabels) {
                l[0].dispose();
                l[1].dispose();
            }
            occurrencelabels = null;
        }
        if (occurrences != null) {
            for (Text[] l : occurrences) {
                l[0].dispose();
                l[1].dispose();
            }
            occurrences = null;
        }
        
        // Group fields, and fields for which isHyperPhonDE is true, get no editable section; only
        // the message area below is built for them.
        if (field.isGroupField() || field.isHyperPhonDE()) {
            // no user defined edit masks may be defined
        } else {
            // user defined edit masks may be defined
            userdefinitionslabel = getWidgetFactory().createFormText(composite, false);
            // The heading spans all four columns (rowspan 1, colspan 4) and uses form markup, so
            // setText parses its tags.
            userdefinitionslabel.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 4));
            userdefinitionslabel.marginHeight = 9;
            userdefinitionslabel.setText("<form><p><b>" + Messages.FieldOptionSection_HeaderUserDefinedProperties + "</b></p></form>", true, false); //$NON-NLS-1$ //$NON-NLS-2$
            
            usereditmasklabel = getWidgetFactory().createCLabel(composite, propertylabels.get("Field Editmask")); //$NON-NLS-1$
            ETextDirection textDirection = editor.getTextDirection();
            // The stored edit mask is reordered for display in the editor's text direction;
            // attributemodifylistener reorders again when it reads the text back.
            usereditmask = getWidgetFactory().createText(composite,
                                                         BidiSegmentParser.reorderText(field.getUserDefinedEditmask(), textDirection));
            TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
            td.colspan = 3;
            usereditmask.setLayoutData(td);
            usereditmask.setData("Field Editmask"); //$NON-NLS-1$
            // The listener is added after the initial text is set, and modifyListenerEnabled is
            // still false, so building the widget stores nothing.
            usereditmask.addModifyListener(attributemodifylistener);
            userheaderlabel = getWidgetFactory().createCLabel(composite, propertylabels.get("Field Header")); //$NON-NLS-1$
            userheader = getWidgetFactory().createText(composite, field.getUserDefinedHeader());
            TableWrapData td1 = new TableWrapData(TableWrapData.FILL_GRAB);
            td1.colspan = 3;
            userheader.setLayoutData(td1);
            userheader.setData("Field Header"); //$NON-NLS-1$
            userheader.addModifyListener(attributemodifylistener);
            
            // Occurrence rows appear only for fields without children that have at least one
            // occurrence dimension. Each row fills the four columns: a caption made of "OCC" plus
            // the 1-based dimension number, the start text, a "-" label and the end text.
            if (!field.hasChildren() && field.getOccurrences().length > 0) {
                occurrences = new Text[field.getOccurrences().length][2];
                occurrencelabels = new CLabel[occurrences.length][2];
                for (int i = 0; i < occurrences.length; i++) {
                    occurrencelabels[i][0] = getWidgetFactory().createCLabel(composite, propertylabels.get("OCC") + " &" + (i + 1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    occurrences[i][0] = getWidgetFactory().createText(composite, field.getOccurrences()[i][0]);
                    occurrences[i][0].setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
                    // occurrencemodifylistener does not check modifyListenerEnabled; it is
                    // attached after the text is set, so the initial value fires no event to it.
                    occurrences[i][0].addModifyListener(occurrencemodifylistener);
                    
                    occurrencelabels[i][1] = getWidgetFactory().createCLabel(composite, "-"); //$NON-NLS-1$
                    occurrences[i][1] = getWidgetFactory().createText(composite, field.getOccurrences()[i][1]);
                    occurrences[i][1].setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
                    occurrences[i][1].addModifyListener(occurrencemodifylistener);
                }
            }
        }
        
        {
            // The message area is recreated for every field, whether or not the editable section
            // was built, and always ends up last in the grid.
            errormsg = getWidgetFactory().createFormText(composite, true);
            errormsg.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 4));
            errormsg.marginHeight = 9;
            String fieldMessage = editor.getFieldMessageFormText(field);
            // Non-empty messages are parsed as form markup, with the error and warning images
            // registered under the keys the markup can use; empty text clears the area.
            if (fieldMessage.length() > 0) {
                errormsg.setImage("errorImage", Activator.errorImage); //$NON-NLS-1$
                errormsg.setImage("warningImage", Activator.warningImage); //$NON-NLS-1$
                errormsg.setText(fieldMessage, true, false);
            } else {
                errormsg.setText(fieldMessage, false, false);
            }
        }
        // Relayout is needed because widgets were disposed and created above; paintBordersFor then
        // draws borders for the new text fields.
        composite.layout(true);
        getWidgetFactory().paintBordersFor(composite);
        // Forces pending repaints of the property page so the rebuilt section shows at once.
        tabbedPropertySheetPage.getControl().update();
        
        // From here on, edits are written to the field.
        modifyListenerEnabled = true;
    }
    
    /** Sets the selected field and registers the observer with the editor's validators on first input */
    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        // Messages attached to the previous field's widgets are dropped; this relies on
        // createControls having created managedForm.
        managedForm.getMessageManager().removeAllMessages();
        // The first selected element is taken as the FieldOption to show; the cast fails for any
        // other element type.
        field = (FieldOption) ((IStructuredSelection) selection).getFirstElement();
        
        // Observers are added only on the first input, so a section reused for many fields
        // registers validationObserver once per validator.
        boolean editorNotSetBefore = editor == null;
        editor = (TemplateEditor) part;
        if (editorNotSetBefore) {
            editor.getGeneralFieldValidator().addObserver(validationObserver);
            editor.getLocalDDMValidator().addObserver(validationObserver);
            editor.getRemoteDDMValidator().addObserver(validationObserver);
        }
    }
    
    @Override
    public boolean shouldUseExtraSpace() {
        // Asks the tabbed property page to give this section any spare vertical space.
        return true;
    }
    
    @Override
    public void aboutToBeHidden() {
        super.aboutToBeHidden();
        doRefresh = false;
    }
    
    @Override
    public void aboutToBeShown() {
        super.aboutToBeShown();
        doRefresh = true;
    }
}
