/*
 * Preference page with two independent check boxes that turn on variable-occurrence and
 * callee-occurrence marking in the Natural source editor, backed by the shared preference store.
 * createContents places a link to the workbench annotations preference page, a half-line spacer,
 * and the two boxes loaded from the store's current values. performDefaults resets the boxes to
 * the store defaults and performOk writes them back; there are no enablement rules between the two
 * boxes.
 */
package com.zallador.naturalone.natural.sourceeditor.preferences;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import org.eclipse.jface.layout.PixelConverter;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Preference pages for occurrences marking
 */
public class NaturalPreferencePageOccurrences extends PreferencePage
                                              implements IWorkbenchPreferencePage
	{
	/** Button to enable occurrences marking */
	private	Button	buttonMarkOccurrences;
	/** Button to enable mark callees */
	private	Button	buttonMarkCallees;

	/** Create the page for occurrences preferences */	
	public NaturalPreferencePageOccurrences()
		{
		super();
		// The store must be set before createContents or the perform methods read it through
		// getPreferenceStore.
		setPreferenceStore(NaturalPreferenceContext.getPreferenceStore());
		}
	
	/** Create the occurrences preferences content */
	protected Control createContents(Composite parent)
		{
		IPreferenceStore store = getPreferenceStore();

		// Global container		
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		container.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(gridData);

		Link link = new Link(container, SWT.NONE);
		// The target is the ID of the workbench Annotations preference page, which the selection
		// listener passes to PreferencesUtil.createPreferenceDialogOn together with the link's
		// shell.
		final String target = "org.eclipse.ui.editors.preferencePages.Annotations"; //$NON-NLS-1$
		link.setText(Messages.NaturalPreferencePageSourceEditor_SeeAnnotationsForGeneralAnnotationsPreferences);
		link.addSelectionListener(new SelectionAdapter()
			{
			public void widgetSelected(SelectionEvent e)
				{
				PreferencesUtil.createPreferenceDialogOn(link.getShell(), target, null, null);
				}
			});
		link.setToolTipText(Messages.NaturalPreferencePageSourceEditor_ShowTheAnnotationsPreferences);
		// The filler separates the link from the check boxes below it.
		addFiller(container);
		
		buttonMarkOccurrences = new Button(container, SWT.CHECK);
		buttonMarkOccurrences.setText(Messages.NaturalPreferencePageOccurrences_Mark);
		// Both boxes start from the store's current values; their defaults are read only in
		// performDefaults.
		buttonMarkOccurrences.setSelection(store.getBoolean("source.editor.syntax.variables.occurrences.enable"));
		buttonMarkCallees =  new Button(container, SWT.CHECK);
		buttonMarkCallees.setText(Messages.NaturalPreferencePageOccurrences_MarkCallees);
		buttonMarkCallees.setSelection(store.getBoolean("source.editor.syntax.callee.occurrences.enable"));
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90040");
		return container;
		}

	/** Add a filler */
	private void addFiller(Composite composite)
		{
		// PixelConverter measures using the font of the given composite, so the spacer height
		// scales with that font.
		PixelConverter pixelConverter= new PixelConverter(composite);
		Label filler= new Label(composite, SWT.LEFT);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 2;
		// The height hint is half a character line; for example, a 16-pixel line height gives an
		// 8-pixel gap.
		gd.heightHint = pixelConverter.convertHeightInCharsToPixels(1) / 2;
		filler.setLayoutData(gd);
		}

	/** Unused */
	public void init(IWorkbench workbench)
		{
		// Unused
		}

	/**
	 * Handle default button
	 */
	protected void performDefaults()
		{
		super.performDefaults();
		IPreferenceStore store = getPreferenceStore();
		// The buttons stay null until createContents has run, so each access here and in performOk
		// is guarded.
		if (buttonMarkOccurrences != null)
			{
			// Only the widget changes here; the store is written only in performOk.
			buttonMarkOccurrences.setSelection(store.getDefaultBoolean("source.editor.syntax.variables.occurrences.enable"));
			}
		if (buttonMarkCallees != null)
			{
			buttonMarkCallees.setSelection(store.getDefaultBoolean("source.editor.syntax.callee.occurrences.enable"));
			}
		}
	
	/**
	 * Handle OK button
	 */
	public boolean performOk()
		{
		IPreferenceStore store = getPreferenceStore();
		if (buttonMarkOccurrences != null)
			{
			// Each box's current selection is written under its own key.
			store.setValue("source.editor.syntax.variables.occurrences.enable", buttonMarkOccurrences.getSelection());
			}
		if (buttonMarkCallees != null)
			{
			store.setValue("source.editor.syntax.callee.occurrences.enable", buttonMarkCallees.getSelection());
			}
		// Returning true accepts the page.
		return true;
		}
	}
