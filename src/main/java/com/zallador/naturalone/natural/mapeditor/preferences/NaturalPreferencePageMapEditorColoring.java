/*
 * Lets the user choose background colors for five map editor elements and saves them as RGB values
 * in the shared Natural preference store. Each element is a BackgroundColor entry that pairs a
 * label text with a preference key, and the page loops over the bgColorInfo array in
 * createContents, performDefaults and performOk, passing each step to every entry. An entry
 * records a color in RGBvalue only after the user picks one or defaults are restored, and
 * performOk writes only those entries, so untouched colors are left as stored.
 */
package com.zallador.naturalone.natural.mapeditor.preferences;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.sourceeditor.preferences.internal.ColorEditor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * This is the colorable (i.e. background) part of map layout, data field,
 * read-only data field, text constant, attribute placeholder.
 */
public class NaturalPreferencePageMapEditorColoring extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * One row of the page: a label and a color button bound to one preference key, plus the
     * pending color that performOk will save.
     */
    private static class BackgroundColor {

        private ColorEditor colorEditor;
        /**
         * Stays null while there is no pending change; the button listener and performDefaults set
         * it, and performOk reads it.
         */
        private RGB RGBvalue; // if changed, else null 
        private String text;
        private String pref;

        private BackgroundColor (String text, String pref) {
            this.pref = pref;
            this.text = text;
        }

        /**
         * Adds a label and the color button to the two-column group, so each entry fills exactly
         * one row, then shows the color currently stored under pref.
         */
        private void createColorInfo (Group groupMapColoring, IPreferenceStore ps) {

            Label label = new Label (groupMapColoring, SWT.NONE);
            label.setText (text);
            colorEditor = new ColorEditor (groupMapColoring);
            GridData gd = new GridData (GridData.FILL_BOTH);
            Button layoutColorEditorButton = colorEditor.getButton ();
            gd = new GridData (GridData.FILL_HORIZONTAL);
            gd.horizontalAlignment = SWT.BEGINNING;
            layoutColorEditorButton.setLayoutData (gd);
            layoutColorEditorButton.setEnabled (true);
            layoutColorEditorButton.addSelectionListener (new SelectionListener () {

                        public void widgetDefaultSelected (SelectionEvent e) {
                        }

                        // After a selection on the color button, the editor's current color is
                        // copied into RGBvalue so that performOk saves it.
                        public void widgetSelected (SelectionEvent e) {
                            BackgroundColor.this.RGBvalue = BackgroundColor.this.colorEditor.getColorValue ();
                        }
                    }
                    );

            // current value
            RGB rgb = PreferenceConverter.getColor (ps, pref);
            // The stored color is only displayed and not copied into RGBvalue, so opening the page
            // and pressing OK without changes writes nothing for this entry.
            colorEditor.setColorValue (rgb);
        }

        /**
         * Uses colorEditor, so it must only run after createColorInfo has created the editor.
         */
        private void performDefaults (IPreferenceStore ps) {

            // Setting RGBvalue to the default marks the entry as changed, so performOk saves the
            // default even though the color button was never pressed.
            RGBvalue = PreferenceConverter.getDefaultColor (ps, pref);
            colorEditor.setColorValue (RGBvalue);
        }

        private void performOk (IPreferenceStore ps) {

            // A null RGBvalue means the color was neither picked nor reset, so the stored value is
            // left unchanged.
            if (RGBvalue != null) {
                PreferenceConverter.setValue (ps, pref, RGBvalue);
            }
        }
    }

    /**
     * The array order is the row order on the page; adding a colorable element means adding an
     * entry here with its label text and preference key.
     */
    private BackgroundColor bgColorInfo[] = new BackgroundColor[] { 
            
            new BackgroundColor (Messages.NaturalPreferencePageMapEditor_LayoutColorBackground, "map.editor.coloring.maplayout.bg"),
            
            new BackgroundColor (Messages.NaturalPreferencePageMapEditor_DataFieldColorBackground, "map.editor.coloring.datafield.bg"),
            
            new BackgroundColor (Messages.NaturalPreferencePageMapEditor_DataFieldReadOnlyColorBackground, "map.editor.coloring.datafield.readonly.bg"),

            new BackgroundColor (Messages.NaturalPreferencePageMapEditor_TextConstantColorBackground, "map.editor.coloring.textconstant.bg"),
            
            new BackgroundColor (Messages.NaturalPreferencePageMapEditor_AttributePlaceholderColorBackground, "map.editor.coloring.attributePlaceholder.bg"),
            
     };

    /**
     * Uses the same Natural preference store as the general map editor page, so both pages read
     * and write one set of values.
     */
    public NaturalPreferencePageMapEditorColoring () {

        super ();
        setPreferenceStore (NaturalPreferenceContext.getPreferenceStore ());
    }

    public void init (IWorkbench workbench) {

    }

     /**
      * Builds one group with two columns, then lets each entry add its label and color button as
      * one row.
      */
     @Override
    protected Control createContents (Composite parent) {

        IPreferenceStore ps = getPreferenceStore ();

        Composite composite = new Composite (parent, SWT.NULL);
        GridLayout gridLayout = new GridLayout ();
        gridLayout.numColumns = 1;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 10;
        composite.setLayout (gridLayout);
        GridData gridData = new GridData (GridData.FILL_HORIZONTAL);
        composite.setLayoutData (gridData);

        // Coloring group -----------------------------------------
        
        Group groupMapColoring = new Group (composite, SWT.NONE);
        groupMapColoring.setText (Messages.NaturalPreferencePageMapEditor_LayoutColoring);
        GridLayout groupMapColoringLayout = new GridLayout (2, false);
        groupMapColoring.setLayout (groupMapColoringLayout);
        groupMapColoring.setLayoutData (new GridData (GridData.FILL_HORIZONTAL));

        // Colorables -------------------------------------------
                
        for (BackgroundColor bgColor : this.bgColorInfo) {
            bgColor.createColorInfo (groupMapColoring, ps);
        }

        // F1 is active
        PlatformUI.getWorkbench().getHelpSystem().setHelp (
                getControl(), "com.zallador.naturalone.natural.doc.core.90114");

        return composite;
    }

    @Override
    protected void performDefaults () {

        // After the superclass step, each entry shows its default color and marks it for saving by
        // performOk.
        super.performDefaults ();

        IPreferenceStore ps = getPreferenceStore ();

        for (BackgroundColor bgColor : this.bgColorInfo) {
            bgColor.performDefaults (ps);
        }
    }

    /**
     * Each entry saves only its own pending color; returning true lets the page accept the OK.
     */
    public boolean performOk () {

        IPreferenceStore ps = getPreferenceStore ();

        for (BackgroundColor bgColor : this.bgColorInfo) {
            bgColor.performOk (ps);
        }

        return true;
    }

}
