/*
 * Edits the Natural parser settings in the Natural preference store, with a
 * PropertiesParserDataModel between the store and a NaturalParserGroup widget. createContents
 * builds the group and adds a task-tags tab to its tab folder. Then loadCurrentPreferences copies
 * the stored values into the model and hands the model to the group. A listener on the group pulls
 * the edited model back, marks the page dirty, and drives the error message and Apply button.
 * performDefaults refills the model from the store defaults, and performOk writes back only keys
 * whose model value differs from the stored one, and only when the dirty flag is set.
 */
package com.zallador.naturalone.natural.ide.preferences;

import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalMaxYear;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.ide.dialogs.steplib.NaturalParserGroup;
import com.zallador.naturalone.natural.ide.dialogs.steplib.PropertiesParserDataModel;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * This class represents a preference page that is contributed to the Preferences dialog. It subclasses
 * <samp>PreferencePage</samp> and creates, restores and stores its widgets itself.
 * 
 * It is used to edit the Natural parser settings in the Natural Eclipse preferences.
 * 
 */
public class NaturalPreferencePageParser extends PreferencePage implements IWorkbenchPreferencePage {

    /**
	 * This variable is set to true once one of the input from the UI changed.
	 */
	private boolean isDialogChanged = false;

	/**
	 * The parser data model.
	 */
	private PropertiesParserDataModel parserDataModel;
	
    /**
     * NaturalParserGroup natural parser group dialog instance.
     */
    private NaturalParserGroup naturalParserGroup;


    /**
     * Constructor of the NaturalPreferencePageParser is responsible for preloading the current preferences store.
     */
    public NaturalPreferencePageParser() {
        // The store is set here, before createContents runs, because loadCurrentPreferences,
        // performDefaults and performOk all read it through getPreferenceStore.
        setPreferenceStore(NaturalPreferenceContext.getPreferenceStore());
    }

    /**
     * Creates the preference page contents: the parser settings group and a tab for the task tags.
     * 
     * @param parent The parent composite of the preference page.
     * @return The content of the preference page.
     */
    protected Control createContents(Composite parent) {

        Composite comp = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginLeft = 0;
        // A negative top margin shifts the content five pixels up, past the composite's top edge.
        gridLayout.marginTop = -5;
        gridLayout.numColumns = 1;
        comp.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL);
        comp.setLayoutData(gridData);

        // The group owns the tab folder; the task tags tab below is appended to that folder, so it
        // follows any tabs the group creates itself.
        naturalParserGroup = new NaturalParserGroup(comp, SWT.NONE);
        
        // add a tab for task tags
        Composite compositeTaskTags = new Composite(naturalParserGroup.getTabFolder(), SWT.NONE);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.verticalSpacing = 9;
        compositeTaskTags.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        compositeTaskTags.setLayoutData(gridData);

        Link link = new Link(compositeTaskTags, SWT.NONE);
        // This is the page id of the JDT task tags preference page, passed as the page to select
        // when the link is followed.
        final String target = "org.eclipse.jdt.ui.preferences.TodoTaskPreferencePage"; //$NON-NLS-1$
        // Only the text between the <A> and </A> markers is clickable and fires the selection
        // listener.
        link.setText("The task tags can be configured on the <A>'Task Tags'</A>  preference page of the Java compiler"); //$NON-NLS-1$
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                PreferencesUtil.createPreferenceDialogOn(link.getShell(), target, null, null);
            }
        });
        link.setToolTipText("Show the task tags preferences of the Java compiler"
        );
        
        final TabItem tabItemTaskTags = new TabItem(naturalParserGroup.getTabFolder(), SWT.NONE);
        tabItemTaskTags.setText("&Task Tags"); //$NON-NLS-1$
        tabItemTaskTags.setControl(compositeTaskTags);
        
        // The group's layout is set after the extra tab exists, and FILL_BOTH lets the group take
        // the space of comp.
        gridLayout = new GridLayout();
        naturalParserGroup.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL_BOTH);
        naturalParserGroup.setLayoutData(gridData);
        
        // This runs only after naturalParserGroup is assigned, so the loaded model reaches the
        // widgets instead of being stopped by the null check inside.
        loadCurrentPreferences();
        
        // The listener is registered after loading, so events raised while the stored values are
        // pushed in cannot reach it. On Modify, the page takes the group's model, clears any
        // error, marks itself dirty and enables Apply. On KeyDown, it shows the group's error
        // message and disables Apply; a non-null message makes the page invalid.
        this.naturalParserGroup.addModifyListener(new Listener() {
            public void handleEvent(Event event) {
                if (event.type == SWT.Modify) {
                    // This replaces the field with the group's model, which performOk later reads.
                    // It is non-null whenever isDialogChanged is true, because both are set in
                    // this branch.
                    parserDataModel = naturalParserGroup.getParserGroupDataModel();
                    NaturalPreferencePageParser.this.updateStatus(null);
                    isDialogChanged = true;
                    getApplyButton().setEnabled(true);
                }
                if (event.type == SWT.KeyDown) {
                    NaturalPreferencePageParser.this.updateStatus(naturalParserGroup.getErrorMessage());
                    getApplyButton().setEnabled(false);
                }
            }
        });

        // add context help id
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90117"); //$NON-NLS-1$
       
        return comp;
    }
    
    /**
     * 
     * This method will be used to load the current preferences
     * 
     */
    private void loadCurrentPreferences() {

    	// An existing model is reused and one is created only on the first call; each field is
    	// then overwritten from the store.
    	IPreferenceStore ps = getPreferenceStore();

		if (this.parserDataModel == null) {
			this.parserDataModel = new PropertiesParserDataModel();
		}
		this.parserDataModel.setDbShort(ps.getBoolean("parser.settings.dbshort")); //$NON-NLS-1$
		this.parserDataModel.setFs(ps.getBoolean("parser.settings.fs")); //$NON-NLS-1$
		this.parserDataModel.setkCheck(ps.getBoolean("parser.settings.kcheck")); //$NON-NLS-1$
		this.parserDataModel.setpCheck(ps.getBoolean("parser.settings.pcheck")); //$NON-NLS-1$
		this.parserDataModel.seteCheck(ps.getBoolean("parser.settings.echeck")); //$NON-NLS-1$
		this.parserDataModel.setTqMark(ps.getBoolean("parser.settings.tqmark")); //$NON-NLS-1$
		this.parserDataModel.setSm(ps.getBoolean("parser.settings.sm")); //$NON-NLS-1$
		// If the stored name is empty, null or unknown, valueOf throws, and MAINFRAME_MODE is used
		// instead.
		try {
			this.parserDataModel.setParserMode(EParserMode.valueOf(ps
					.getString("parser.settings.parser.mode"))); //$NON-NLS-1$
		} catch (Exception e) {
			this.parserDataModel.setParserMode(EParserMode.MAINFRAME_MODE);
		}
		// The four numeric settings have no fallback. A stored string such as "" or "abc" makes
		// parseInt throw NumberFormatException out of this method, and so out of createContents.
		this.parserDataModel.setMaxPrec(Integer.parseInt(ps
				.getString("parser.settings.maxprec"))); //$NON-NLS-1$
		this.parserDataModel.setLs(Integer.parseInt(ps
				.getString("parser.settings.ls"))); //$NON-NLS-1$
		this.parserDataModel.setPs(Integer.parseInt(ps
				.getString("parser.settings.ps"))); //$NON-NLS-1$
		this.parserDataModel.setSf(Integer.parseInt(ps
				.getString("parser.settings.sf"))); //$NON-NLS-1$
		// This uses the same fallback pattern as the parser mode, with ENaturalMaxYear.DEFAULT as
		// the fallback.
		try {
			this.parserDataModel.setMaxYear(ENaturalMaxYear.valueOf(ps
					.getString("parser.settings.maxyear"))); //$NON-NLS-1$
		} catch (Exception e) {
			this.parserDataModel.setMaxYear(ENaturalMaxYear.DEFAULT);
		}

        // The group is null only if this runs before the group is created; the model is still
        // filled in that case.
        if (this.naturalParserGroup != null) {
            this.naturalParserGroup.setParserGroupDataModel(this.parserDataModel);
        }
    }
    
    /**
     * This method maintains the Error Messages.
     * 
     * @param message the error message content.
     */
    private void updateStatus(String message) {
        // A null message clears the error line and makes the page valid. Any text marks the page
        // invalid, which lets the preference dialog block OK.
        setErrorMessage(message);
        setValid(message == null);
    }

    /**
     * {@inheritDoc}
     */
    public void init(IWorkbench workbench) {
    	// not needed
    }

    /**
     * Set the values of all elements to default in the preference page.
     */
    protected void performDefaults() {
        super.performDefaults();
		// Both fields are null before createContents has run, and then there is nothing to reset.
		// isDialogChanged is left unchanged here, so performOk stores these defaults only if a
		// Modify event from the group sets that flag.
		if (this.parserDataModel != null && this.naturalParserGroup != null) {
			IPreferenceStore ps = getPreferenceStore();

			this.parserDataModel.setDbShort(ps
					.getDefaultBoolean("parser.settings.dbshort")); //$NON-NLS-1$
			this.parserDataModel.setFs(ps
					.getDefaultBoolean("parser.settings.fs")); //$NON-NLS-1$
			this.parserDataModel.setkCheck(ps
					.getDefaultBoolean("parser.settings.kcheck")); //$NON-NLS-1$
			this.parserDataModel.setpCheck(ps
					.getDefaultBoolean("parser.settings.pcheck")); //$NON-NLS-1$
			this.parserDataModel.seteCheck(ps
					.getDefaultBoolean("parser.settings.echeck")); //$NON-NLS-1$
			this.parserDataModel.setTqMark(ps
					.getDefaultBoolean("parser.settings.tqmark")); //$NON-NLS-1$
			this.parserDataModel.setSm(ps
					.getDefaultBoolean("parser.settings.sm")); //$NON-NLS-1$
			// Defaults use the same fallbacks as loadCurrentPreferences: an unparsable mode name
			// gives MAINFRAME_MODE.
			try {
				this.parserDataModel.setParserMode(EParserMode
						.valueOf(ps
								.getDefaultString("parser.settings.parser.mode"))); //$NON-NLS-1$
			} catch (Exception e) {
				this.parserDataModel.setParserMode(EParserMode.MAINFRAME_MODE);
			}
			// The default strings for the numeric keys must parse as integers, or parseInt throws
			// here.
			this.parserDataModel.setMaxPrec(Integer.parseInt(ps
					.getDefaultString("parser.settings.maxprec"))); //$NON-NLS-1$
			this.parserDataModel.setLs(Integer.parseInt(ps
					.getDefaultString("parser.settings.ls"))); //$NON-NLS-1$
			this.parserDataModel.setPs(Integer.parseInt(ps
					.getDefaultString("parser.settings.ps"))); //$NON-NLS-1$
			this.parserDataModel.setSf(Integer.parseInt(ps
					.getDefaultString("parser.settings.sf"))); //$NON-NLS-1$
			try {
				this.parserDataModel.setMaxYear(ENaturalMaxYear.valueOf(ps
						.getDefaultString("parser.settings.maxyear"))); //$NON-NLS-1$
			} catch (Exception e) {
				this.parserDataModel.setMaxYear(ENaturalMaxYear.DEFAULT);
			}
			// The same model instance, now holding the defaults, is pushed back so that the
			// widgets show them.
			this.naturalParserGroup.setParserGroupDataModel(this.parserDataModel);
		}
	}

    /**
     * The perform OK button action event handler. This is method stores the changed values of all widgets in the preference page.
     * 
     * @return true
     */
    public boolean performOk() {
		// Without a Modify event since the last store, nothing is written and the method still
		// returns true.
		if (this.isDialogChanged) {
			// The flag is cleared before writing, so a second OK or Apply with no new edits writes
			// nothing.
			this.isDialogChanged = false;

			IPreferenceStore ps = getPreferenceStore();

			// Each key is written only when the model value differs from the value the store
			// currently returns.
			if (this.parserDataModel.isDbshortOn() != ps
					.getBoolean("parser.settings.dbshort")) { //$NON-NLS-1$
				ps.setValue("parser.settings.dbshort", //$NON-NLS-1$
						this.parserDataModel.isDbshortOn());
			}
			if (this.parserDataModel.isFs() != ps
					.getBoolean("parser.settings.fs")) { //$NON-NLS-1$
				ps.setValue("parser.settings.fs", //$NON-NLS-1$
						this.parserDataModel.isFs());
			}
			if (this.parserDataModel.iskCheck() != ps
					.getBoolean("parser.settings.kcheck")) { //$NON-NLS-1$
				ps.setValue("parser.settings.kcheck", //$NON-NLS-1$
						this.parserDataModel.iskCheck());
			}
			if (this.parserDataModel.ispCheck() != ps
					.getBoolean("parser.settings.pcheck")) { //$NON-NLS-1$
				ps.setValue("parser.settings.pcheck", //$NON-NLS-1$
						this.parserDataModel.ispCheck());
			}
			if (this.parserDataModel.iseCheck() != ps
					.getBoolean("parser.settings.echeck")) { //$NON-NLS-1$
				ps.setValue("parser.settings.echeck", //$NON-NLS-1$
						this.parserDataModel.iseCheck());
			}
			if (this.parserDataModel.isTqMark() != ps
					.getBoolean("parser.settings.tqmark")) { //$NON-NLS-1$
				ps.setValue("parser.settings.tqmark", //$NON-NLS-1$
						this.parserDataModel.isTqMark());
			}
			if (this.parserDataModel.isSm() != ps
					.getBoolean("parser.settings.sm")) { //$NON-NLS-1$
				ps.setValue("parser.settings.sm", //$NON-NLS-1$
						this.parserDataModel.isSm());
			}
			// Enums are compared and stored by name(), the same form that valueOf reads back in
			// loadCurrentPreferences.
			if (!this.parserDataModel.getParserMode().name()
					.equals(ps.getString("parser.settings.parser.mode"))) { //$NON-NLS-1$
				ps.setValue("parser.settings.parser.mode", //$NON-NLS-1$
						this.parserDataModel.getParserMode().name());
			}
			// Numbers are stored as strings. If the model holds 7 and the store holds "5",
			// parseInt gives 5, they differ, and "7" is written; a stored "7" writes nothing. A
			// non-numeric stored string throws here.
			if (this.parserDataModel.getMaxPrec() != Integer.parseInt(ps
					.getString("parser.settings.maxprec"))) { //$NON-NLS-1$
				ps.setValue("parser.settings.maxprec", //$NON-NLS-1$
						Integer.toString(this.parserDataModel.getMaxPrec()));
			}
			if (this.parserDataModel.getLs() != Integer.parseInt(ps
					.getString("parser.settings.ls"))) { //$NON-NLS-1$
				ps.setValue("parser.settings.ls", //$NON-NLS-1$
						Integer.toString(this.parserDataModel.getLs()));
			}
			if (this.parserDataModel.getPs() != Integer.parseInt(ps
					.getString("parser.settings.ps"))) { //$NON-NLS-1$
				ps.setValue("parser.settings.ps", //$NON-NLS-1$
						Integer.toString(this.parserDataModel.getPs()));
			}
			if (this.parserDataModel.getSf() != Integer.parseInt(ps
					.getString("parser.settings.sf"))) { //$NON-NLS-1$
				ps.setValue("parser.settings.sf", //$NON-NLS-1$
						Integer.toString(this.parserDataModel.getSf()));
			}
			if (!this.parserDataModel.getMaxYear().name()
					.equals(ps.getString("parser.settings.maxyear"))) { //$NON-NLS-1$
				ps.setValue("parser.settings.maxyear", //$NON-NLS-1$
						this.parserDataModel.getMaxYear().name());
			}
		}
        // Returning true lets the dialog go on whether or not any key was written.
        return true;
    }

}
