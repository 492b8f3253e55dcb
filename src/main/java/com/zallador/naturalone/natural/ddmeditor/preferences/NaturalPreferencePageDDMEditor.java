/*
 * Shows a preference page whose two insert-location radio buttons and two fit checkboxes each
 * mirror one boolean key in the shared Natural preference store. The constructor binds that store,
 * createContents loads the stored values into the widgets, performDefaults resets the widgets to
 * the store's defaults, and performOk writes the widget states back. Auto fit is enabled only
 * while best fit is checked; a listener keeps this true on user clicks, and both load paths set it
 * again. The widgets stay null until createContents runs, which is why the reset and save paths
 * check each one.
 */
package com.zallador.naturalone.natural.ddmeditor.preferences;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
 * This class represents the preference page for the DDM editor.
 */
public class NaturalPreferencePageDDMEditor extends PreferencePage implements IWorkbenchPreferencePage
{
    /**
     * Shares its Group with insertAfterButton as SWT.RADIO, so a user click leaves one of the pair
     * selected, while loading sets each button from its own key.
     */
    private Button insertBeforeButton;

    private Button insertAfterButton;

    private Button bestFitButton;

    private Button autoFitButton;

    /**
     * Constructor.
     */
    public NaturalPreferencePageDDMEditor()
    {
        // Every later getPreferenceStore call on this page returns this shared store, so reads and
        // writes go to the same place.
        setPreferenceStore( NaturalPreferenceContext.getPreferenceStore() );
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt
     * .widgets.Composite)
     */
    @Override
    protected Control createContents( Composite parent )
    {
        IPreferenceStore ps = getPreferenceStore();

        // Zero margins and a single column stack the two groups vertically, flush with the page
        // edges.
        Composite composite = new Composite( parent, SWT.NONE );
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.makeColumnsEqualWidth = true;
        gridLayout.verticalSpacing = 9;
        composite.setLayout( gridLayout );
        GridData gridData = new GridData( GridData.FILL_HORIZONTAL );
        composite.setLayoutData( gridData );

        Group insertLocationGroup = new Group( composite, SWT.NONE );
        insertLocationGroup.setText( Messages.NaturalPreferencePageDDMEditor_InsertLocation );
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.makeColumnsEqualWidth = true;
        insertLocationGroup.setLayout( gridLayout );
        gridData = new GridData( GridData.FILL_HORIZONTAL );
        insertLocationGroup.setLayoutData( gridData );

        insertBeforeButton = new Button( insertLocationGroup, SWT.RADIO );
        insertBeforeButton.setText( Messages.NaturalPreferencePageDDMEditor_InsertBefore );
        insertBeforeButton.setSelection( ps.getBoolean( "ddm.editor.insert.before" ) ); //$NON-NLS-1$

        insertAfterButton = new Button( insertLocationGroup, SWT.RADIO );
        insertAfterButton.setText( Messages.NaturalPreferencePageDDMEditor_InsertAfter );
        insertAfterButton.setSelection( ps.getBoolean( "ddm.editor.insert.after" ) ); //$NON-NLS-1$

        Group displayGroup = new Group( composite, SWT.NONE );
        displayGroup.setText( Messages.NaturalPreferencePageDDMEditor_DisplaySettings );
        gridLayout = new GridLayout();
        // Two equal columns put the best fit and auto fit checkboxes side by side.
        gridLayout.numColumns = 2;
        gridLayout.horizontalSpacing = 40;
        gridLayout.makeColumnsEqualWidth = true;
        displayGroup.setLayout( gridLayout );
        gridData = new GridData( GridData.FILL_HORIZONTAL );
        displayGroup.setLayoutData( gridData );

        bestFitButton = new Button( displayGroup, SWT.CHECK );
        bestFitButton.setText( Messages.NaturalPreferencePageDDMEditor_BestFit );
        // The listener reads autoFitButton, which is only assigned further down; that works
        // because it runs on later user clicks, not during construction.
        bestFitButton.addSelectionListener( new SelectionAdapter()
            {
                @Override
                public void widgetSelected( SelectionEvent e )
                {
                    autoFitButton.setEnabled( bestFitButton.getSelection() );
                }
            } );
        // A programmatic setSelection raises no selection event, so this load does not reach the
        // listener above.
        bestFitButton.setSelection( ps.getBoolean( "ddm.editor.best.fit" ) ); //$NON-NLS-1$

        autoFitButton = new Button( displayGroup, SWT.CHECK );
        autoFitButton.setText( Messages.NaturalPreferencePageDDMEditor_AutoFit );
        // Must come after the best fit value is loaded; otherwise the enabled state would follow
        // the unchecked state of a new button.
        autoFitButton.setEnabled( bestFitButton.getSelection() );
        // The stored value is loaded even while the box is disabled, so a checked but disabled
        // auto fit can persist.
        autoFitButton.setSelection( ps.getBoolean( "ddm.editor.auto.fit" ) ); //$NON-NLS-1$

        // Links the page control to its context help id.
        PlatformUI.getWorkbench().getHelpSystem().setHelp( getControl(),
            "com.zallador.naturalone.natural.doc.core.90109" ); //$NON-NLS-1$
        return composite;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.
     * IWorkbench)
     */
    public void init( IWorkbench workbench )
    {
        // nothing to init
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    @Override
    protected void performDefaults()
    {
        super.performDefaults();
        IPreferenceStore ps = getPreferenceStore();

        // Each widget is null if the page contents were never created, so each one is guarded
        // separately.
        if ( insertBeforeButton != null )
        {
            insertBeforeButton.setSelection( ps
                .getDefaultBoolean( "ddm.editor.insert.before" ) ); //$NON-NLS-1$
        }
        if ( insertAfterButton != null )
        {
            insertAfterButton.setSelection( ps.getDefaultBoolean( "ddm.editor.insert.after" ) ); //$NON-NLS-1$
        }
        if ( bestFitButton != null )
        {
            bestFitButton.setSelection( ps.getDefaultBoolean( "ddm.editor.best.fit" ) ); //$NON-NLS-1$
        }
        if ( autoFitButton != null )
        {
            autoFitButton.setSelection( ps.getDefaultBoolean( "ddm.editor.auto.fit" ) ); //$NON-NLS-1$
            // Recomputed by hand because resetting best fit fires no listener; bestFitButton is
            // non-null here because it is created before autoFitButton.
            autoFitButton.setEnabled( bestFitButton.getSelection() );
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.preference.PreferencePage#performOk()
     */
    @Override
    public boolean performOk()
    {
        IPreferenceStore ps = getPreferenceStore();

        // As with the reset path, a page that was never shown writes nothing.
        if ( insertBeforeButton != null )
        {
            ps.setValue( "ddm.editor.insert.before", insertBeforeButton.getSelection() ); //$NON-NLS-1$
        }
        if ( insertAfterButton != null )
        {
            ps.setValue( "ddm.editor.insert.after", insertAfterButton.getSelection() ); //$NON-NLS-1$
        }
        if ( bestFitButton != null )
        {
            ps.setValue( "ddm.editor.best.fit", bestFitButton.getSelection() ); //$NON-NLS-1$
        }
        if ( autoFitButton != null )
        {
            // Auto fit is saved even while disabled, so its last checked state survives a best fit
            // toggle.
            ps.setValue( "ddm.editor.auto.fit", autoFitButton.getSelection() ); //$NON-NLS-1$
        }

        // Returning true lets the dialog accept and close.
        return true;
    }
}
