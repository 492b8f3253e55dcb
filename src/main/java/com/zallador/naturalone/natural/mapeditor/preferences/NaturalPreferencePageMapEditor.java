/*
 * Shows map editor settings from the shared Natural preference store as controls, and writes them
 * back when the user confirms. createContents reads each current value into a layout orientation
 * group, a read-only filler combo or a check box; performDefaults puts the store defaults into the
 * same controls without saving; performOk copies the control states back under the same keys. All
 * three methods use the same control fields and key strings, so a new setting needs matching code
 * and the same key in each of them. The null checks in performDefaults and performOk cover
 * controls that were never created, such as the save-errors check box.
 */
package com.zallador.naturalone.natural.mapeditor.preferences;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.ide.wizards.project.GroupLayoutOrientation;
import com.zallador.naturalone.natural.mapeditor.properties.MapPropertySource;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * This is The Map Editor preference page.
 */
public class NaturalPreferencePageMapEditor extends PreferencePage implements IWorkbenchPreferencePage {
            
    /**
     * The map layout orientation.
     */
    private GroupLayoutOrientation groupOrientation;
    /**
     * Lists the filler labels; a combo index is also the position of the matching filler character
     * in MapPropertySource.getLabelfillervalues(), so the label list and the values string must
     * keep the same order and length.
     */
    private Combo comboLabelFiller;
    private Button buttonWarnOnDecCharChange;
    private Button buttonInformIfValidationOK;
    private Button buttonWarnOnArrayElementClipboardOperation;
    private Button buttonWarnOnImportDataFieldChange;
    private Button buttonGenerateAllFieldAttributes;    
    private Button buttonShowAttributeFieldPlaceHolder;
    
    /**
     * Created only when showSaveErrorListOption is true; otherwise it stays null, and the
     * save-errors preference is neither shown, reset nor written.
     */
    private Button buttonSaveErrors;
    
    /**
     * A programmatic switch, governing the visibility (availability) of
     * the save-error-list switch.
     */
    private static boolean showSaveErrorListOption = false;


    
    /**
     * Setting the store here makes getPreferenceStore() return the Natural preference store in
     * createContents, performDefaults and performOk alike.
     */
    public NaturalPreferencePageMapEditor () {
        super();
        setPreferenceStore(NaturalPreferenceContext.getPreferenceStore());
    }
    
    /**
     * Builds a one-column stack of groups and fills every control from the store's current values,
     * not from the defaults.
     */
    @Override
    protected Control createContents(Composite parent) {
        
        IPreferenceStore ps = getPreferenceStore();
        
        Composite composite = new Composite (parent, SWT.NULL);
        // Zero margins align the groups with the page edge, and 10 pixels of vertical spacing
        // separate the stacked groups.
        GridLayout gridLayout = new GridLayout ();
        gridLayout.numColumns = 1;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 10;        
        composite.setLayout (gridLayout);        
        GridData gridData = new GridData (GridData.FILL_HORIZONTAL);
        composite.setLayoutData (gridData);
        
        // Layout orientation ------------------------------
        groupOrientation = new GroupLayoutOrientation (
                composite, ps.getInt ("map.editor.orientation"), null);

        // Text constants ----------------------------------
        Group groupTextConstants = new Group (composite, SWT.NONE);        
        groupTextConstants.setText (Messages.NaturalPreferencePageMapEditor_TextConstants);
        groupTextConstants.setLayout (new GridLayout (2, false));
        groupTextConstants.setLayoutData (new GridData (GridData.HORIZONTAL_ALIGN_FILL));

        // Label Filler
        Label labelFillerLabel = new Label (groupTextConstants, SWT.NONE);
        labelFillerLabel.setText (Messages.NaturalPreferencePageMapEditor_DefaultTrailingFillerCharacters);        
        
        comboLabelFiller = new Combo (groupTextConstants, SWT.READ_ONLY);
        comboLabelFiller.setItems (MapPropertySource.getLabelfillerlabels());
        String labelfillervalues = MapPropertySource.getLabelfillervalues();
        // The filler is stored as a one-character string; its first character is searched in the
        // values string to find the combo index, for example a character at position 2 of that
        // string selects combo item 2. An empty stored value yields -1 directly, so charAt(0) is
        // never called on it.
        String filler = ps.getString ("map.editor.label.filler");
        int iItem = filler.isEmpty() ? -1 : labelfillervalues.indexOf (filler.charAt (0));
        // A stored character missing from the values string falls back to the default filler's
        // first character; the default is read with charAt(0) without a check, so it has to be
        // non-empty.
        if (iItem < 0) {
            iItem = labelfillervalues.indexOf (
                    ps.getDefaultString ("map.editor.label.filler").charAt (0));
        }
        // When neither the stored nor the default character is found, no combo item is selected.
        if (iItem >= 0) {
            comboLabelFiller.select (iItem);
        }
                
        // Message dialogs ---------------------------------

        Group groupMessageDialogs = new Group (composite, SWT.NONE);
        groupMessageDialogs.setText (Messages.NaturalPreferencePageMapEditor_SuppressibleMessageDialogs);
        groupMessageDialogs.setLayout (new GridLayout ());
        groupMessageDialogs.setLayoutData (new GridData (GridData.FILL_HORIZONTAL));
        
        // On switching the decimal characters 
        buttonWarnOnDecCharChange = new Button (groupMessageDialogs, SWT.CHECK);
        buttonWarnOnDecCharChange.setText (Messages.NaturalPreferencePageMapEditor_WarnIfDecCharChanged);
        buttonWarnOnDecCharChange.setSelection ( 
                ps.getBoolean ("map.editor.warn.dc.change"));
        
        // If validation is OK
        buttonInformIfValidationOK = new Button (groupMessageDialogs, SWT.CHECK);
        buttonInformIfValidationOK.setText (Messages.NaturalPreferencePageMapEditor_WarnIfValidationOK);
        buttonInformIfValidationOK.setSelection ( 
                ps.getBoolean ("map.editor.warn.validation.ok"));       
         
        // On clipboard operation with array element(s) 
        buttonWarnOnArrayElementClipboardOperation = new Button (groupMessageDialogs, SWT.CHECK);
        buttonWarnOnArrayElementClipboardOperation.setText (Messages.NaturalPreferencePageMapEditor_WarnOnArrayElementClipboardOperation);
        buttonWarnOnArrayElementClipboardOperation.setSelection ( 
                ps.getBoolean ("map.editor.warn.clipboard.array"));       
       
        // On import of a data field adapting the map field definition
        buttonWarnOnImportDataFieldChange = new Button (groupMessageDialogs, SWT.CHECK);
        buttonWarnOnImportDataFieldChange.setText (Messages.NaturalPreferencePageMapEditor_WarnIfImportDataFieldAdaptsDataDefinitionForMapField);
        buttonWarnOnImportDataFieldChange.setSelection ( 
                ps.getBoolean ("map.editor.warn.import.adapt.field"));
      
        // Map source generation ---------------------------

        Group groupMapSourceGeneration = new Group (composite, SWT.NONE);
        groupMapSourceGeneration.setText (Messages.NaturalPreferencePageMapEditor_MapSourceGeneration);
        groupMapSourceGeneration.setLayout (new GridLayout ());
        groupMapSourceGeneration.setLayoutData (new GridData (GridData.FILL_HORIZONTAL));
        // Source generation has a single check box in a one-column group.
        buttonGenerateAllFieldAttributes = new Button (groupMapSourceGeneration, SWT.CHECK);
        buttonGenerateAllFieldAttributes.setText (Messages.NaturalPreferencePageMapEditor_GenerateAllFieldAttributes);
        buttonGenerateAllFieldAttributes.setSelection (
                ps.getBoolean ("map.editor.source.generate.all.field.attributes"));

        // Mainframe Specifics ---------------------------

        Group groupMapMainframeSpecifics = new Group (composite, SWT.NONE);
        groupMapMainframeSpecifics.setText (Messages.NaturalPreferencePageMapEditor_MainframeSpecifics);
        GridLayout mapMfLayout = new GridLayout ();
        mapMfLayout.numColumns = 2;
        groupMapMainframeSpecifics.setLayout (mapMfLayout);
        groupMapMainframeSpecifics.setLayoutData (new GridData (GridData.FILL_HORIZONTAL));
        
        // The group has two columns, so the check box gets its own new GridData spanning both; SWT
        // needs a separate layout data object for each control, which is why a new one is assigned
        // to gridData.
        buttonShowAttributeFieldPlaceHolder = new Button (groupMapMainframeSpecifics, SWT.CHECK);
        gridData = new GridData (GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        buttonShowAttributeFieldPlaceHolder.setLayoutData (gridData);
        buttonShowAttributeFieldPlaceHolder.setText (Messages.NaturalPreferencePageMapEditor_ShowAttributeFieldPlaceHolder);
        buttonShowAttributeFieldPlaceHolder.setSelection (
                ps.getBoolean ("map.editor.mainframe.show.attribute.field.placeholder"));
        
        // Other options ----------------------------------
        
        if (showSaveErrorListOption) {
            // This group and buttonSaveErrors exist only when the static switch
            // showSaveErrorListOption is true.
            Group groupOtherOptions = new Group (composite, SWT.NONE);        
            groupOtherOptions.setText (Messages.NaturalPreferencePageMapEditor_OtherOptions);
            // The two-column layout uses equal column widths.
            GridLayout groupTextConstantsLayout = new GridLayout (2, true);
            groupOtherOptions.setLayout (groupTextConstantsLayout);
            groupOtherOptions.setLayoutData (new GridData (GridData.FILL_HORIZONTAL));
            
            // Save errors option 
            buttonSaveErrors = new Button (groupOtherOptions, SWT.CHECK);
            buttonSaveErrors.setText (Messages.NaturalPreferencePageMapEditor_SaveErrors);
            buttonSaveErrors.setSelection ( 
                    ps.getBoolean ("map.editor.save.errors"));
        }

       
        // F1 is active
        PlatformUI.getWorkbench().getHelpSystem().setHelp (
                getControl(), "com.zallador.naturalone.natural.doc.core.90114");
        
        // The returned composite becomes the page body that holds every group built above.
        return composite;
    }

    /**
     * Nothing to set up here; the preference store is already assigned in the constructor.
     */
    public void init(IWorkbench workbench) {
               
    }
    
    /**
     * Resets the controls to the store defaults but writes nothing; values reach the store only
     * through performOk.
     */
    protected void performDefaults () {

        super.performDefaults ();
        
        IPreferenceStore ps = getPreferenceStore();
        
        // Controls are null before createContents has run, and buttonSaveErrors stays null while
        // the switch is off, so every control is checked before use.
        if (groupOrientation != null) {
            groupOrientation.setOrientation (ps.getDefaultInt ("map.editor.orientation"));
        }
        // The default filler is mapped to a combo index the same way as in createContents; if its
        // character is not in the values string, the current selection is kept.
        if (comboLabelFiller != null) {
            String labelfillervalues = MapPropertySource.getLabelfillervalues();
            int iItem = labelfillervalues.indexOf (
                    ps.getDefaultString ("map.editor.label.filler").charAt (0));
            if (iItem >= 0) {
                comboLabelFiller.select (iItem);            
            }            
        }
        if (buttonWarnOnDecCharChange != null) {
            buttonWarnOnDecCharChange.setSelection (
                    ps.getDefaultBoolean ("map.editor.warn.dc.change"));
        }
        if (buttonInformIfValidationOK != null) {
            buttonInformIfValidationOK.setSelection (
                    ps.getDefaultBoolean ("map.editor.warn.validation.ok"));
        }
        if (buttonWarnOnArrayElementClipboardOperation != null) {
            buttonWarnOnArrayElementClipboardOperation.setSelection (
                    ps.getDefaultBoolean ("map.editor.warn.clipboard.array"));
        }
        if (buttonWarnOnImportDataFieldChange != null) {
            buttonWarnOnImportDataFieldChange.setSelection (
                    ps.getDefaultBoolean ("map.editor.warn.import.adapt.field"));
        }

        if (buttonGenerateAllFieldAttributes != null) {
            buttonGenerateAllFieldAttributes.setSelection (
                    ps.getDefaultBoolean ("map.editor.source.generate.all.field.attributes"));
        }
        if (buttonShowAttributeFieldPlaceHolder != null) {
            buttonShowAttributeFieldPlaceHolder.setSelection (
                    ps.getDefaultBoolean ("map.editor.mainframe.show.attribute.field.placeholder"));
        }
        
        if (buttonSaveErrors != null) {
            buttonSaveErrors.setSelection (
                    ps.getDefaultBoolean ("map.editor.save.errors"));
        }
   }

    /**
     * Writes each created control's state back under the key it was read from, and returns true so
     * the page accepts the OK.
     */
    public boolean performOk() {
        
        IPreferenceStore ps = getPreferenceStore();
        
        if (groupOrientation != null) {
            // The orientation is stored as an int, matching the getInt call that read it in
            // createContents.
            ps.setValue ("map.editor.orientation", groupOrientation.getOrientation ());
        }
        if (comboLabelFiller != null) {
            String labelfillervalues = MapPropertySource.getLabelfillervalues();
            // The selected index is turned back into the character at that position of the values
            // string, for example selection 2 stores values.charAt(2) as a one-character string,
            // the same form that createContents reads with charAt(0).
            char ch = labelfillervalues.charAt (comboLabelFiller.getSelectionIndex());
            ps.setValue ("map.editor.label.filler", String.valueOf (ch));
        }
        if (buttonWarnOnDecCharChange != null) {
            ps.setValue ("map.editor.warn.dc.change", buttonWarnOnDecCharChange.getSelection ());
        }
        if (buttonInformIfValidationOK != null) {
            ps.setValue ("map.editor.warn.validation.ok", buttonInformIfValidationOK.getSelection ());
        }
        if (buttonWarnOnArrayElementClipboardOperation != null) {
            ps.setValue ("map.editor.warn.clipboard.array", buttonWarnOnArrayElementClipboardOperation.getSelection ());
        }
        if (buttonWarnOnImportDataFieldChange != null) {
            ps.setValue ("map.editor.warn.import.adapt.field", buttonWarnOnImportDataFieldChange.getSelection ());
        }
        if (buttonGenerateAllFieldAttributes != null) {
            ps.setValue (
                    "map.editor.source.generate.all.field.attributes", 
                    buttonGenerateAllFieldAttributes.getSelection ());
        }
        if (buttonShowAttributeFieldPlaceHolder != null) {
            ps.setValue (
                    "map.editor.mainframe.show.attribute.field.placeholder", 
                    buttonShowAttributeFieldPlaceHolder.getSelection ());
        }
        // The save-errors value is written only when its check box was created, so the stored
        // value stays as it was while the option is hidden.
        if (buttonSaveErrors != null) {
            ps.setValue (
                    "map.editor.save.errors", 
                    buttonSaveErrors.getSelection ());
        }

        return true;
    }
    
    
}
