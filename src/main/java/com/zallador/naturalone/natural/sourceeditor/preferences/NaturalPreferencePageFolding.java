/*
 * Eclipse workbench preference page that edits eight boolean folding settings of the Natural
 * source editor in the shared preference store. createContents builds nested check boxes, each
 * indented under the box it depends on, and loads each one from the store. Selection listeners
 * keep a box enabled only while every box above it in its chain is checked: the master box leads
 * to comments and statements, statements leads to blocks, loops and DEFINE DATA, and DEFINE DATA
 * leads to areas and then groups. performDefaults resets the boxes to the store defaults and
 * reapplies the same rules, and performOk writes every box back, disabled ones included.
 */
package com.zallador.naturalone.natural.sourceeditor.preferences;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference pages regarding folding
 */
public class NaturalPreferencePageFolding extends PreferencePage
                                          implements IWorkbenchPreferencePage
	{
	/** Button to enable folding */
	private	Button	buttonEnableFolding;
	/** Button to fold comments */
	private	Button	buttonComments;
	/** Button to fold statements */
	private	Button	buttonStatements;
	/** Button to fold DEFINE DATA */
	private	Button	buttonDefineData;
	/** Button to fold data areas */
	private	Button	buttonAreas;
	/** Button to fold groups */
	private	Button	buttonGroups;
	/** Button to fold blocks */
	private	Button	buttonBlocks;
	/** Button to fold loops */
	private	Button	buttonLoops;

	/** Create the page for folding preferences */	
	public NaturalPreferencePageFolding()
		{
		super();
		// The store is attached here, before the page framework calls createContents, because
		// createContents, performDefaults and performOk all read it through getPreferenceStore.
		setPreferenceStore(NaturalPreferenceContext.getPreferenceStore());
		}
	
	/** Create the folding preferences content */
	protected Control createContents(Composite parent)
		{
		// Boxes start from the store's current values, not its defaults; defaults are read only in
		// performDefaults.
		IPreferenceStore store = getPreferenceStore();

		// Global container		
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		// The top level has zero margins; only the nested panels further down add a 20-pixel
		// margin, and that margin is what shows the hierarchy.
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		container.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(gridData);

		// Panel for general folding
		buttonEnableFolding = new Button(container, SWT.CHECK);
		buttonEnableFolding.setText(Messages.NaturalPreferencePageFolding_EnableFolding);
		// Setting the selection by code fires no selection event, so every dependent box below
		// sets its own starting enabled state instead of relying on this listener.
		buttonEnableFolding.setSelection(store.getBoolean("source.editor.syntax.folding.enable"));
		// This listener refers to boxes that are created further down, which works because it only
		// runs on a user click after createContents has finished.
		buttonEnableFolding.addSelectionListener(new SelectionAdapter()
			{
			public void widgetSelected(SelectionEvent event)
				{
				// Unchecking the master box disables all seven dependents at once. For example,
				// groups becomes disabled even while statements, DEFINE DATA and areas stay
				// checked, because its rule requires all four ancestors to be checked.
				buttonComments.setEnabled(buttonEnableFolding.getSelection());
				buttonStatements.setEnabled(buttonEnableFolding.getSelection());
				// Each rule ANDs the selections of every ancestor rather than their enabled
				// states, so the rules give the same result whatever order they run in.
				buttonDefineData.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection());
				buttonAreas.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection() && buttonDefineData.getSelection());
				buttonGroups.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection() && buttonDefineData.getSelection() && buttonAreas.getSelection());
				buttonBlocks.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection());
				buttonLoops.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection());
				}
			});

		// Panel for elements to fold
		Composite elementsComposite = new Composite(container, SWT.NULL);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		elementsComposite.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		elementsComposite.setLayoutData(gridData);
		Label label = new Label(elementsComposite, SWT.LEFT);
		label.setText(Messages.NaturalPreferencePageFolding_FoldTheseElements);
		buttonComments = new Button(elementsComposite, SWT.CHECK);
		buttonComments.setText(Messages.NaturalPreferencePageFolding_Comments);
		buttonComments.setSelection(store.getBoolean("source.editor.syntax.folding.comments"));
		// This starting state follows the same rule the master listener applies, so the page looks
		// the same as it would after a click.
		buttonComments.setEnabled(buttonEnableFolding.getSelection());
		buttonStatements = new Button(elementsComposite, SWT.CHECK);
		buttonStatements.setText(Messages.NaturalPreferencePageFolding_Statements);
		buttonStatements.setSelection(store.getBoolean("source.editor.syntax.folding.statements"));
		buttonStatements.setEnabled(buttonEnableFolding.getSelection());
		// Only the descendants of statements are recomputed here; comments depends on the master
		// box alone and is left untouched.
		buttonStatements.addSelectionListener(new SelectionAdapter()
			{
			public void widgetSelected(SelectionEvent event)
				{
				buttonDefineData.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection());
				buttonAreas.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection() && buttonDefineData.getSelection());
				buttonGroups.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection() && buttonDefineData.getSelection() && buttonAreas.getSelection());
				buttonBlocks.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection());
				buttonLoops.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection());
				}
			});

		// Panel for statements to fold
		Composite statementsComposite = new Composite(elementsComposite, SWT.NULL);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		// Each nested panel adds its own 20-pixel margin, so indentation builds up: statement
		// children sit at 20 pixels, area options at 40 and groups at 60.
		gridLayout.marginWidth = 20;
		gridLayout.marginHeight = 0;
		statementsComposite.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		statementsComposite.setLayoutData(gridData);
		buttonDefineData = new Button(statementsComposite, SWT.CHECK);
		buttonDefineData.setText(Messages.NaturalPreferencePageFolding_DefineData);
		buttonDefineData.setSelection(store.getBoolean("source.editor.syntax.folding.statements.define.data"));
		// This works because buttonStatements is already created; the starting rules must run in
		// parent-before-child order, since each one reads the selections of boxes created earlier.
		buttonDefineData.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection());
		// DEFINE DATA only affects areas and groups; blocks and loops depend only on the master
		// box and statements.
		buttonDefineData.addSelectionListener(new SelectionAdapter()
			{
			public void widgetSelected(SelectionEvent event)
				{
				buttonAreas.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection() && buttonDefineData.getSelection());
				buttonGroups.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection() && buttonDefineData.getSelection() && buttonAreas.getSelection());
				}
			});

		// Panel for elements in DEFINE DATA to fold
		Composite defineDataComposite = new Composite(statementsComposite, SWT.NULL);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginWidth = 20;
		gridLayout.marginHeight = 0;
		defineDataComposite.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		defineDataComposite.setLayoutData(gridData);
		buttonAreas = new Button(defineDataComposite, SWT.CHECK);
		buttonAreas.setText(Messages.NaturalPreferencePageFolding_Areas);
		buttonAreas.setSelection(store.getBoolean("source.editor.syntax.folding.statements.define.data.areas"));
		buttonAreas.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection() && buttonDefineData.getSelection());
		// Only groups depends on areas, so it is the one box recomputed here.
		buttonAreas.addSelectionListener(new SelectionAdapter()
			{
			public void widgetSelected(SelectionEvent event)
				{
				buttonGroups.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection() && buttonDefineData.getSelection() && buttonAreas.getSelection());
				}
			});

		// Panel for subelements in data areas to fold
		Composite areasComposite = new Composite(defineDataComposite, SWT.NULL);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginWidth = 20;
		gridLayout.marginHeight = 0;
		areasComposite.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		areasComposite.setLayoutData(gridData);
		// Groups is a leaf in the chain, so it gets no listener.
		buttonGroups = new Button(areasComposite, SWT.CHECK);
		buttonGroups.setText(Messages.NaturalPreferencePageFolding_Groups);
		buttonGroups.setSelection(store.getBoolean("source.editor.syntax.folding.statements.define.data.areas.groups"));
		buttonGroups.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection() && buttonDefineData.getSelection() && buttonAreas.getSelection());

		// Blocks and loops are added to statementsComposite after the DEFINE DATA subtree. That
		// places them at the same depth as DEFINE DATA, below its nested options.
		buttonBlocks = new Button(statementsComposite, SWT.CHECK);
		buttonBlocks.setText(Messages.NaturalPreferencePageFolding_Blocks);
		buttonBlocks.setSelection(store.getBoolean("source.editor.syntax.folding.statements.blocks"));
		buttonBlocks.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection());
		buttonLoops = new Button(statementsComposite, SWT.CHECK);
		buttonLoops.setText(Messages.NaturalPreferencePageFolding_Loops);
		buttonLoops.setSelection(store.getBoolean("source.editor.syntax.folding.statements.loops"));
		buttonLoops.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection());
		// Registers a workbench help context ID for the page's control.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90119");
		// The outer container becomes the page body; every widget above hangs under it.
		return container;
		}

	/** Unused */
	public void init(IWorkbench workbench)
		{
		}

	/**
	 * Handle default button
	 */
	protected void performDefaults()
		{
		// The base-class handling runs first, and then each box is reset to its stored default.
		super.performDefaults();
		IPreferenceStore store = getPreferenceStore();
		// Each button stays null until createContents has run, so every step here and in performOk
		// is guarded.
		if (buttonEnableFolding != null)
			{
			// Only the widgets change here; nothing reaches the store until performOk.
			buttonEnableFolding.setSelection(store.getDefaultBoolean("source.editor.syntax.folding.enable"));
			}
		if (buttonComments != null)
			{
			buttonComments.setSelection(store.getDefaultBoolean("source.editor.syntax.folding.comments"));
			// Enablement is recomputed from the selections just reset above, in
			// parent-before-child order. For example, a default of false for the master box leaves
			// all seven dependents disabled.
			buttonComments.setEnabled(buttonEnableFolding.getSelection());
			}
		if (buttonStatements != null)
			{
			buttonStatements.setSelection(store.getDefaultBoolean("source.editor.syntax.folding.statements"));
			buttonStatements.setEnabled(buttonEnableFolding.getSelection());
			}
		if (buttonDefineData != null)
			{
			buttonDefineData.setSelection(store.getDefaultBoolean("source.editor.syntax.folding.statements.define.data"));
			buttonDefineData.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection());
			}
		if (buttonAreas != null)
			{
			buttonAreas.setSelection(store.getDefaultBoolean("source.editor.syntax.folding.statements.define.data.areas"));
			buttonAreas.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection() && buttonDefineData.getSelection());
			}
		if (buttonGroups != null)
			{
			buttonGroups.setSelection(store.getDefaultBoolean("source.editor.syntax.folding.statements.define.data.areas.groups"));
			buttonGroups.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection() && buttonDefineData.getSelection() && buttonAreas.getSelection());
			}
		if (buttonBlocks != null)
			{
			buttonBlocks.setSelection(store.getDefaultBoolean("source.editor.syntax.folding.statements.blocks"));
			buttonBlocks.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection());
			}
		if (buttonLoops != null)
			{
			buttonLoops.setSelection(store.getDefaultBoolean("source.editor.syntax.folding.statements.loops"));
			buttonLoops.setEnabled(buttonEnableFolding.getSelection() && buttonStatements.getSelection());
			}
		}
	
	/**
	 * Handle OK button
	 */
	public boolean performOk()
		{
		// Every selection is written, including those of disabled boxes. As a result, a child
		// keeps its checked state through a period when its parent is off.
		IPreferenceStore store = getPreferenceStore();
		if (buttonEnableFolding != null)
			{
			store.setValue("source.editor.syntax.folding.enable", buttonEnableFolding.getSelection());
			}
		if (buttonComments != null)
			{
			store.setValue("source.editor.syntax.folding.comments", buttonComments.getSelection());
			}
		if (buttonStatements != null)
			{
			store.setValue("source.editor.syntax.folding.statements", buttonStatements.getSelection());
			}
		if (buttonDefineData != null)
			{
			store.setValue("source.editor.syntax.folding.statements.define.data", buttonDefineData.getSelection());
			}
		if (buttonAreas != null)
			{
			store.setValue("source.editor.syntax.folding.statements.define.data.areas", buttonAreas.getSelection());
			}
		if (buttonGroups != null)
			{
			store.setValue("source.editor.syntax.folding.statements.define.data.areas.groups", buttonGroups.getSelection());
			}
		if (buttonBlocks != null)
			{
			store.setValue("source.editor.syntax.folding.statements.blocks", buttonBlocks.getSelection());
			}
		if (buttonLoops != null)
			{
			store.setValue("source.editor.syntax.folding.statements.loops", buttonLoops.getSelection());
			}
		// Returning true accepts the page.
		return true;
		}
	}
