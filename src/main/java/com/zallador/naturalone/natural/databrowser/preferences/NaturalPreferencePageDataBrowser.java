/*
 * Shows one check box on a preference page and keeps it in step with the boolean preference
 * "databrowser.fields.maxoccurrences" in the store taken from NaturalPreferenceContext.
 * createContents builds the widgets and loads the stored value into the box. performDefaults
 * resets the box to the store's default value without saving it. performOk writes the box state
 * back to the store, so until then any change lives only in the button.
 */
package com.zallador.naturalone.natural.databrowser.preferences;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * The main page for the data browser configuration.
 */
public class NaturalPreferencePageDataBrowser extends PreferencePage implements IWorkbenchPreferencePage {

    /** Check box for the maximum number of occurrences preference */
    private Button maxOccurrencesButton;

    /**
     * Creates the page.
     */
    public NaturalPreferencePageDataBrowser() {
        // Set here so that createContents, performDefaults and performOk all work on the same
        // shared store through getPreferenceStore.
        setPreferenceStore(NaturalPreferenceContext.getPreferenceStore());
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(final Composite parent) {
        IPreferenceStore store = getPreferenceStore();

        // The outer composite has one column and zero margins, so the group lines up with the page
        // edges, with 9 pixels between rows.
        Composite result = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.makeColumnsEqualWidth = true;
        layout.verticalSpacing = 9;
        result.setLayout(layout);

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        result.setLayoutData(gd);

        // The group holds the report options in a single column and fills the width of the page.
        Group reportGroup = new Group(result, SWT.NONE);
        reportGroup.setText(Messages.NaturalPreferencePageDataBrowser_reportOptions);
        layout = new GridLayout();
        layout.numColumns = 1;
        layout.horizontalSpacing = 40;
        layout.makeColumnsEqualWidth = true;
        reportGroup.setLayout(layout);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        reportGroup.setLayoutData(gd);

        maxOccurrencesButton = new Button(reportGroup, SWT.CHECK);
        maxOccurrencesButton.setText(Messages.NaturalPreferencePageDataBrowser_useMaximumNumberOfOccurrences);
        // The initial state is the store's current value, not its default.
        maxOccurrencesButton.setSelection(store.getBoolean("databrowser.fields.maxoccurrences"));

        // Attaches the page's context help id to the page control.
        PlatformUI.getWorkbench().getHelpSystem()
        .setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90020");

        return result;
    }

    /**
     * Intentionally left blank.
     *
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(final IWorkbench workbench) {
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    @Override
    protected void performDefaults() {
        // The base behaviour runs first. Then the check box is reset to the store's default value,
        // and the store itself is left unchanged.
        super.performDefaults();
        IPreferenceStore store = getPreferenceStore();
        // The null check covers a page whose contents were never created, where there is no button
        // to reset.
        if (maxOccurrencesButton != null) {
            maxOccurrencesButton.setSelection(store.getDefaultBoolean("databrowser.fields.maxoccurrences"));
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.jface.preference.PreferencePage#performOk()
     */
    @Override
    public boolean performOk() {
        IPreferenceStore store = getPreferenceStore();
        if (maxOccurrencesButton != null) {
            // If the contents were never created, nothing is written. The method still returns
            // true so the dialog may close.
            store.setValue("databrowser.fields.maxoccurrences", maxOccurrencesButton.getSelection());
        }
        return true;
    }
}
