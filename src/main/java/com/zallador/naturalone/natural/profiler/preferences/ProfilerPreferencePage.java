/*
 * Builds a two-tab workbench preference page for profiler settings: hot spot options, sampling
 * interval, display limit and default layout on one tab, and event tracing on the other. Values
 * flow from PreferenceAccess into the widgets when the page is built (updateProfiler) or reset
 * (performDefaults). They flow back only through save, which performOk calls and which the base
 * class reaches from performApply. Every widget listener goes through updateEditState or
 * setDialogChanged, which share the dialogChanged flag and the Apply button state and set the
 * page's error message and validity. The layouts list fetched while building the first tab ties
 * the combo's item positions to layout names.
 */
package com.zallador.naturalone.natural.profiler.preferences;

import com.zallador.naturalone.natural.profiler.editor.ISessionProvider;
import com.zallador.naturalone.natural.profiler.editor.hotspots.HotSpotsPart;
import com.zallador.naturalone.natural.profiler.editor.hotspots.IHotSpotLayout;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpotModel;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectModel;
import com.zallador.naturalone.natural.profiler.ui.EventSection;

import java.util.List;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class ProfilerPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    private Button buttonHotSpotsSamplingEnable;
    private Label  labelSamplingInterval;
    private Label  labelMaxDisplayNumber;
    private Text   maxDisplayNumber;
    private Label  labelDefaultLayoutName;
    private Combo  defaultLayoutName;
    private Text   samplingInterval;
    private Button buttonEnableHotSpotsProfileStatements;
    private Button buttonEnableFNatTrace;
    private Button buttonNoElapsedTimes;
    private Button buttonNoCPUTimer;
    private Button buttonEnableCPUAdjust;
    private Button buttonEnableEventTrace;
    
    /**
     * Set by setDialogChanged on each recorded edit; setVisible reads it to clear the error status
     * when the page is shown again after edits.
     */
    private boolean dialogChanged = false;

    private TabFolder      tabFolder;
    private EventSection   eventSection;

    /**
     * Layouts offered in the default-layout combo, in the same order as its items, so a combo
     * selection index is used directly as an index here; the combo shows each entry's toString
     * while the store keeps its getName.
     */
    private List<IHotSpotLayout> layouts;
    
    public ProfilerPreferencePage()
    {
        super();
        setPreferenceStore(PreferenceAccess.getPreferenceStore());
    }
    
    @Override
    public void createControl(Composite parent)
    {
        // The base createControl builds the contents through createContents and then the Apply
        // button, so the button can only be switched off after this call returns.
        super.createControl(parent);
        getApplyButton().setEnabled(false);
    }
    
    /**
     * Nothing is taken from the workbench; all initial state is read from PreferenceAccess while
     * the controls are built.
     */
    public void init(IWorkbench workbench)
    {
    }

    @Override
    public boolean performOk()
    {
        // Writes to the store only when the page is valid, meaning the last check found both
        // number fields non-empty; the return value is true in either branch.
        if (isValid())
        {
            save();
            return true;
        }
        else
            return true;
    }
    
    @Override
    public void setVisible(boolean visible)
    {
        // Showing the page again after edits clears the error and marks the page valid without
        // rechecking the fields; the next edit runs the checks again.
        if (visible && dialogChanged)
            updateStatus(null);
        super.setVisible(visible);
    }
    
    @Override
    protected void performDefaults()
    {
        super.performDefaults();
        
        buttonEnableHotSpotsProfileStatements.setSelection(PreferenceAccess.isDefaultHotSpotsStatementsEnabled());
        buttonEnableFNatTrace.setSelection(PreferenceAccess.isDefaultFNatTraceEnabled());

        buttonNoElapsedTimes.setSelection(PreferenceAccess.isDefaultNoElapsedTimer());
        buttonNoCPUTimer.setSelection(PreferenceAccess.isDefaultNoCPUTimer());
        buttonEnableCPUAdjust.setSelection(PreferenceAccess.isDefaultCPUAdjustEnabled());
        
        boolean samplingEnabled = PreferenceAccess.isDefaultSamplingEnabled();
        buttonHotSpotsSamplingEnable.setSelection(samplingEnabled);
        // The interval field stays read-only while sampling is off; updateEditState at the end
        // recomputes this from the checkbox as well.
        samplingInterval.setEditable(samplingEnabled);
        samplingInterval.setText(Integer.toString(PreferenceAccess.getDefaultSamplingInterval()));
        
        maxDisplayNumber.setText(Integer.toString(PreferenceAccess.getDefaultMaxObjects()));

        eventSection.setSelectedEventTypes(PreferenceAccess.getDefaultEvents());
        
        // Unlike save, which passes the checked types with false, this call passes the default
        // types with true.
        PreferenceAccess.enableEventTypes(PreferenceAccess.getDefaultEvents(), true);
        
        buttonEnableEventTrace.setSelection(PreferenceAccess.isDefaultEventTraceEnabled());
        
        String name = PreferenceAccess.getDefaultDefLayout();
        // Finds the layout whose name equals the default name and shows its display string; if
        // none matches, the combo keeps its current selection.
        for (IHotSpotLayout l : layouts)
            if (l.getName().equals(name))
            {
                defaultLayoutName.setText(l.toString());
                break;
            }
        
        // Marks the page changed so Apply turns on, syncs editability and the event section, and
        // revalidates the reset fields.
        updateEditState(true);
    }
    
    @Override
    protected void performApply()
    {
        // The base performApply runs performOk, which saves; afterwards Apply stays disabled until
        // the next edit and the container refreshes its buttons.
        super.performApply();
        getApplyButton().setEnabled(false);
        getContainer().updateButtons();
    }
    
    
    protected Control createContents(Composite parent)
    {
        Composite compositeTop = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        compositeTop.setLayout(layout);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        compositeTop.setLayoutData(data);
        tabFolder = new TabFolder(compositeTop, SWT.NONE);
        data = new GridData(GridData.FILL_BOTH);
        tabFolder.setLayoutData(data);
        createGroupHotSpots(tabFolder);
        createGroupTraceEvents(tabFolder);
        // Loads stored values into the widgets; it must run after both tab builders, because it
        // touches fields of the first tab and the event trace checkbox created by the second.
        updateProfiler();
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90088");
        return compositeTop;
    }
    
   
    private void save()
    {
        PreferenceAccess.setSamplingEnabled(buttonHotSpotsSamplingEnable.getSelection());
        
        // A blank field falls back to the default value. Otherwise the verify listener and the
        // six-character limit leave only digits, so parseInt yields 0 to 999999 and cannot
        // overflow.
        String strValue = samplingInterval.getText().trim();
        if (strValue.isEmpty())
            PreferenceAccess.setSamplingInterval(PreferenceAccess.getDefaultSamplingInterval());
        else
            PreferenceAccess.setSamplingInterval(Integer.parseInt(strValue));
        
        strValue = maxDisplayNumber.getText().trim();
        if (strValue.isEmpty())
            PreferenceAccess.setMaxObjects(PreferenceAccess.getDefaultMaxObjects());
        else
            PreferenceAccess.setMaxObjects(Integer.parseInt(strValue));
        
        // A negative index means no item is selected, and the default layout name is written.
        // Otherwise the index maps straight into layouts because items were added in list order:
        // with items A, B, C, choosing B gives index 1 and stores layouts.get(1).getName().
        int index = defaultLayoutName.getSelectionIndex();
        if (index < 0)
            PreferenceAccess.setDefLayout(PreferenceAccess.getDefaultDefLayout());
        else
            PreferenceAccess.setDefLayout(layouts.get(index).getName());
        
        PreferenceAccess.setStatementTraceEnabled(buttonEnableHotSpotsProfileStatements.getSelection());
        PreferenceAccess.setFNatTraceEnabled(buttonEnableFNatTrace.getSelection());
        
        PreferenceAccess.setNoElapsedTimer(buttonNoElapsedTimes.getSelection());
        PreferenceAccess.setNoCPUTimer(buttonNoCPUTimer.getSelection());
        PreferenceAccess.setCPUAdjustEnabled(buttonEnableCPUAdjust.getSelection());
        
        PreferenceAccess.setEventTraceEnabled(buttonEnableEventTrace.getSelection());
        PreferenceAccess.enableEventTypes(eventSection.getSelectedEventTypes(), false);
        // Re-reads the store into the widgets so they show what was just saved.
        updateProfiler();
    }
    
    private void updateStatus(String message)
    {
        // A null message clears the error line and makes the page valid; any message makes it
        // invalid.
        setErrorMessage(message);
        setValid(message == null);
    }
    
    private void updateEditState(boolean changed)
    {
        // Runs on every checkbox, text and combo edit: interval editability follows the sampling
        // checkbox and the event section follows the trace checkbox.
        setDialogChanged(changed);
        samplingInterval.setEditable(buttonHotSpotsSamplingEnable.getSelection());
        if (buttonEnableEventTrace.getSelection())
            eventSection.enable();
        else
            eventSection.disable();
        // Only one error is shown and the interval check comes first: with both fields blank the
        // interval message appears, and the max-objects message shows once the interval is filled
        // in.
        if (samplingInterval.getText().trim().isEmpty())
            updateStatus(Messages.ProfilerPreferencePageRoot_SamplingIntervalMissing);
        else if (maxDisplayNumber.getText().trim().isEmpty())
            updateStatus(Messages.ProfilerPreferencePageRoot_MaxObjectsMissing);
        else
            updateStatus(null);
    }
    
    private void setDialogChanged(boolean changed)
    {
        // The Apply button does not exist yet while createContents runs, so listeners that fire
        // during construction only set the flag.
        if (getApplyButton() != null)
            getApplyButton().setEnabled(changed);
        dialogChanged = changed;
    }
    
    private void updateProfiler()
    {
        // Pushes the current stored values into every hot spot widget and the event trace
        // checkbox; the event type checks are set only when the event section is created.
        buttonHotSpotsSamplingEnable.setSelection(PreferenceAccess.isSamplingEnabled());
        samplingInterval.setText(Integer.toString(PreferenceAccess.getSamplingInterval()));
        maxDisplayNumber.setText(Integer.toString(PreferenceAccess.getMaxObjects()));
        
        // Same name-to-display lookup as performDefaults, here against the stored layout name
        // rather than the default.
        String name = PreferenceAccess.getDefLayout();
        for (IHotSpotLayout l : layouts)
            if (l.getName().equals(name))
            {
                defaultLayoutName.setText(l.toString());
                break;
            }
        
        // Recomputed after the checkbox is set so editability matches the stored sampling flag.
        samplingInterval.setEditable(buttonHotSpotsSamplingEnable.getSelection());
        buttonEnableHotSpotsProfileStatements.setSelection(PreferenceAccess.isHotSpotsStatementsEnabled());
        buttonEnableFNatTrace.setSelection(PreferenceAccess.isFNatTraceEnabled());
        buttonNoElapsedTimes.setSelection(PreferenceAccess.isNoElapsedTimer());
        buttonNoCPUTimer.setSelection(PreferenceAccess.isNoCPUTimer());
        buttonEnableCPUAdjust.setSelection(PreferenceAccess.isCPUAdjustEnabled());
        buttonEnableEventTrace.setSelection(PreferenceAccess.isEventTraceEnabled());
    }
    
    private void createGroupHotSpots(Composite parent)
    {
        // Holds all hot spot groups and becomes the control of the tab item added at the end of
        // this method.
        Composite hotSpotsGroup = new Composite(tabFolder, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout = new GridLayout();
        layout.numColumns = 1;
        hotSpotsGroup.setLayout(layout);
        
        // The provider passed in returns null for both models; only the returned list is kept, and
        // it must hold at least one layout because the combo below selects its first entry.
        layouts = HotSpotsPart.getHotSpotLayouts(new ISessionProvider() {
            
            @Override
            public IDataCollectModel getProfilerModel()
            {
                return null;
            }

            @Override
            public IHotSpotModel getHotSpotModel()
            {
                return null;
            }
        });
        
        GridData data  = new GridData(GridData.FILL_HORIZONTAL);
        hotSpotsGroup.setLayoutData(data);
        
        Group hotSpotsOptions = new Group(hotSpotsGroup, SWT.NONE);
        hotSpotsOptions.setText(Messages.ProfilerPreferencePageRoot_HotSpotOptions);
        layout = new GridLayout();
        layout.numColumns = 1;
        hotSpotsOptions.setLayout(layout);
        data = new GridData(GridData.FILL_HORIZONTAL);
        hotSpotsOptions.setLayoutData(data);
        
        buttonEnableHotSpotsProfileStatements = new Button(hotSpotsOptions, SWT.CHECK);
        buttonEnableHotSpotsProfileStatements.setText(Messages.ProfilerPreferencePageRoot_HotSpotOptionsProfileStatements);
        buttonEnableHotSpotsProfileStatements.setSelection(PreferenceAccess.isHotSpotsStatementsEnabled());
        // Each option checkbox reports a toggle through updateEditState(true), which enables Apply
        // and revalidates; default selection does the same.
        buttonEnableHotSpotsProfileStatements.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e)
            {
                updateEditState(true);
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
                widgetSelected(e);
            }
        });

        buttonEnableFNatTrace = new Button(hotSpotsOptions, SWT.CHECK);
        buttonEnableFNatTrace.setText(Messages.ProfilerPreferencePageRoot_ProfileFNATLibraries);
        buttonEnableFNatTrace.setSelection(PreferenceAccess.isFNatTraceEnabled());
        buttonEnableFNatTrace.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e)
            {
                updateEditState(true);
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
                widgetSelected(e);
            }
        });

        Group hotSpotsLWCOptions = new Group(hotSpotsGroup, SWT.NONE);
        hotSpotsLWCOptions.setText(Messages.ProfilerPreferencePageRoot_HotSpotLWCOptions);
        layout = new GridLayout();
        layout.numColumns = 1;
        hotSpotsLWCOptions.setLayout(layout);
        data = new GridData(GridData.FILL_HORIZONTAL);
        hotSpotsLWCOptions.setLayoutData(data);

        buttonNoElapsedTimes = new Button(hotSpotsLWCOptions, SWT.CHECK);
        buttonNoElapsedTimes.setText(Messages.ProfilerPreferencePageRoot_NoElapsedTime);
        buttonNoElapsedTimes.setSelection(PreferenceAccess.isNoElapsedTimer());
        buttonNoElapsedTimes.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e)
            {
                updateEditState(true);
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
                widgetSelected(e);
            }
        });

        buttonNoCPUTimer = new Button(hotSpotsLWCOptions, SWT.CHECK);
        buttonNoCPUTimer.setText(Messages.ProfilerPreferencePageRoot_NoCPUTimer);
        buttonNoCPUTimer.setSelection(PreferenceAccess.isNoCPUTimer());
        buttonNoCPUTimer.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e)
            {
                updateEditState(true);
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
                widgetSelected(e);
            }
        });

        buttonEnableCPUAdjust = new Button(hotSpotsLWCOptions, SWT.CHECK);
        buttonEnableCPUAdjust.setText(Messages.ProfilerPreferencePageRoot_AdjustCPUTime);
        buttonEnableCPUAdjust.setSelection(PreferenceAccess.isCPUAdjustEnabled());
        buttonEnableCPUAdjust.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e)
            {
                updateEditState(true);
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
                widgetSelected(e);
            }
        });
        
        Group samplingGroup = new Group(hotSpotsGroup, SWT.NONE);
        samplingGroup.setText(Messages.ProfilerPreferencePageRoot_HotSpotsSampling);
        layout = new GridLayout();
        layout.numColumns = 2;
        samplingGroup.setLayout(layout);
        data = new GridData(GridData.FILL_HORIZONTAL);
        samplingGroup.setLayoutData(data);
        // This checkbox's initial state comes from updateProfiler; toggling it also changes
        // whether the interval field is editable.
        buttonHotSpotsSamplingEnable = new Button(samplingGroup, SWT.CHECK);
        buttonHotSpotsSamplingEnable.setText(Messages.ProfilerPreferencePageRoot_HotSpotsSamplingEnbale);
        buttonHotSpotsSamplingEnable.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e)
            {
                updateEditState(true);
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
                widgetSelected(e);
            }
        });
        data = new GridData();
        // empty filler cell next to the checkbox
        new Label(samplingGroup, SWT.NONE);
        labelSamplingInterval = new Label(samplingGroup, SWT.NONE);
        labelSamplingInterval.setText(Messages.ProfilerPreferencePageRoot_HotSpotsSamplingInterval);
        data = new GridData();
        labelSamplingInterval.setLayoutData(data);
        samplingInterval = new Text(samplingGroup, SWT.BORDER);
        data = new GridData(GridData.FILL_HORIZONTAL);
        samplingInterval.setLayoutData(data);
        data.horizontalSpan = 1;
        samplingInterval.setText(Integer.toString(PreferenceAccess.getSamplingInterval()));
        samplingInterval.setEnabled(true);
        // With six characters allowed, the largest value that can be entered is 999999.
        samplingInterval.setTextLimit(6);
        
        samplingInterval.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent e)
            {
                // e.text is the text being inserted; anything other than one to six digits is
                // dropped. Typing "a" inserts nothing, pasting "250" passes, and a deletion
                // carries no text, so deleting still works.
                if (!e.text.matches("[0-9]{1,6}"))
                    e.text = "";
            }
        });
        
        samplingInterval.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                // Each change revalidates, so clearing the field at once shows the
                // missing-interval error and makes the page invalid.
                updateEditState(true);
            }
        });
        
        Group displayLimitsGroup = new Group(hotSpotsGroup, SWT.NONE);
        displayLimitsGroup.setText(Messages.ProfilerPreferencePageRoot_HotSpotsDisplayLimits);
        layout = new GridLayout();
        layout.numColumns = 2;
        displayLimitsGroup.setLayout(layout);
        data = new GridData(GridData.FILL_HORIZONTAL);
        displayLimitsGroup.setLayoutData(data);
        labelMaxDisplayNumber = new Label(displayLimitsGroup, SWT.NONE);
        labelMaxDisplayNumber.setText(Messages.ProfilerPreferencePageRoot_HotSpotsMaxNumObjects);
        data = new GridData();
        labelMaxDisplayNumber.setLayoutData(data);
        maxDisplayNumber = new Text(displayLimitsGroup, SWT.BORDER);
        data = new GridData(GridData.FILL_HORIZONTAL);
        maxDisplayNumber.setLayoutData(data);
        data.horizontalSpan = 1;
        maxDisplayNumber.setText(Integer.toString(PreferenceAccess.getMaxObjects()));
        maxDisplayNumber.setEnabled(true);
        maxDisplayNumber.setTextLimit(6);
        
        maxDisplayNumber.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent e)
            {
                // Same digit-only filter as the interval field.
                if (!e.text.matches("[0-9]{1,6}"))
                    e.text = "";
            }
        });
        
        maxDisplayNumber.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                updateEditState(true);
            }
        });

        Group miscellaneousGroup = new Group(hotSpotsGroup, SWT.NONE);
        miscellaneousGroup.setText(Messages.ProfilerPreferencePageRoot_Miscellaneous);
        layout = new GridLayout();
        layout.numColumns = 2;
        miscellaneousGroup.setLayout(layout);
        data = new GridData(GridData.FILL_HORIZONTAL);
        miscellaneousGroup.setLayoutData(data);
        labelDefaultLayoutName = new Label(miscellaneousGroup, SWT.NONE);
        labelDefaultLayoutName.setText(Messages.ProfilerPreferencePageRoot_DefLayoutName);
        data = new GridData();
        labelDefaultLayoutName.setLayoutData(data);
        // Read-only, so the combo's text is always one of the added layout strings and
        // getSelectionIndex maps back into layouts.
        defaultLayoutName = new Combo(miscellaneousGroup, SWT.READ_ONLY);
        data = new GridData(GridData.FILL_HORIZONTAL);
        defaultLayoutName.setLayoutData(data);
        
        for (IHotSpotLayout l : layouts)
            defaultLayoutName.add(l.toString());
        
        // Starts on the first layout; updateProfiler later replaces this with the stored default
        // when a layout name matches it.
        defaultLayoutName.setText(layouts.get(0).toString());
        defaultLayoutName.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                updateEditState(true);
            }
        });
        
        TabItem tabItemHotSpots = new TabItem(tabFolder, SWT.NONE);
        tabItemHotSpots.setText(Messages.ProfilerPreferencePageRoot_HotSpots);
        tabItemHotSpots.setControl(hotSpotsGroup);
    }

    
    private void createGroupTraceEvents(Composite parent)
    {
        Composite eventTraceGroup = new Composite(tabFolder, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.verticalSpacing = 9;
        eventTraceGroup.setLayout(layout);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        eventTraceGroup.setLayoutData(data);
        
        TabItem tabItemOptions = new TabItem(tabFolder, SWT.NONE);
        tabItemOptions.setText(Messages.ProfilerPreferencePageRoot_EventTrace);
        tabItemOptions.setControl(eventTraceGroup);

        buttonEnableEventTrace = new Button(eventTraceGroup, SWT.CHECK);
        buttonEnableEventTrace.setText(Messages.ProfilerPreferencePageRoot_EventTraceEnable);
        buttonEnableEventTrace.setSelection(PreferenceAccess.isEventTraceEnabled());
        buttonEnableEventTrace.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
                // Default selection passes false and turns Apply off, while a plain toggle passes
                // true; both recompute whether the event section is enabled.
                updateEditState(false);
            }

            public void widgetSelected(SelectionEvent e)
            {
                updateEditState(true);
            }
        });

        eventSection = new EventSection(Messages.ProfilerPreferencePageRoot_AllEventTypes);
        eventSection.createControls(eventTraceGroup);
        // The checked event types start from the stored trace events; updateProfiler leaves them
        // alone.
        eventSection.setSelectedEventTypes(PreferenceAccess.getTraceEvents());
        eventSection.addCheckStateListener(createEventTypeCheckStateListener());
    }

    /**
     * Checking or unchecking an event type only marks the page changed and enables Apply; it does
     * not revalidate the number fields. Being protected, it can be overridden to supply another
     * listener.
     */
    protected ICheckStateListener createEventTypeCheckStateListener()
    {
        return new ICheckStateListener()
        {
            public void checkStateChanged(CheckStateChangedEvent event)
            {
                setDialogChanged(true);
            }
        };
    }
}
