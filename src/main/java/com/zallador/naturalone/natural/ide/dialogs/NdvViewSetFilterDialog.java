/*
 * Shows a list of filter objects in a checkbox table and returns the checked ones as the dialog
 * result when OK is pressed. On opening, a filter is checked when its name appears in the
 * active-filter name list. Each check the user changes is recorded by name in a map. The Filters
 * button opens a separate filter editor; when that editor is confirmed, the dialog swaps in the
 * new filter list, reloads the active names from the system file or library, and reapplies the
 * active names first and the recorded checks second. Both OK and Cancel clear the recorded checks.
 */
package com.zallador.naturalone.natural.ide.dialogs;

import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFile;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewFilterInfo;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewFilterUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Set Filter Dialog.
 * <p>
 * It lists all the available Filters.
 * </p>
 */

public class NdvViewSetFilterDialog extends SelectionDialog
{

    private Label filterNamesHeader = null;
    /**
     * Its input is always the current filters array; every element is cast to NdvViewFilterInfo,
     * so the array must hold only such objects.
     */
    private CheckboxTableViewer filterNames;
    /**
     * Replaced by the filter editor's result whenever that editor returns OK, so it can differ
     * from the array passed to the constructor.
     */
    private Object[] filters = null;
    /**
     * Names of the filters to check initially; null means no filter is checked from this list.
     */
    private ArrayList<String> activeFilters = null;
    /**
     * Maps a filter name to the last check state the user gave it in this dialog, so those choices
     * can be restored after the filter list is rebuilt; names never touched by the user have no
     * entry.
     */
    private HashMap<String, Boolean> filterChecked = null;
    private Label patternInfoTitle = null;

    /**
     * When null, rebuilding the active names is skipped entirely, even when library filters are
     * selected.
     */
    private INdvSystemFile systemFile = null;
    private INdvLibrary library = null;
    private boolean useLibraryFilters = false;

    /**
     * Create set filter dialog.
     * 
     * @param parentShell
     *            the parent shell, or <code>null<code> to create a top level shell
     * @param activeFilters
     *            the filters selected for the file. Selection is based on this.
     * @param filters
     *            the values to choose from
     * @param systemFile
     *            the system file, can be null.
     * @param library
     *            the Library.
     * @param useLibraryFilters
     *            whether the library filters are used instead of the system
     *            file filters
     */
    public NdvViewSetFilterDialog(final Shell parentShell, final Object[] filters,
        final ArrayList<String> activeFilters, final INdvSystemFile systemFile,
        final INdvLibrary library, final boolean useLibraryFilters)
    {
        super(parentShell);
        this.setTitle(Messages.NdvViewSetFilterDialog_SetFilters);
        this.filters = filters;
        this.activeFilters = activeFilters;
        // Starts empty; only user actions (check toggles, Select All) add entries.
        this.filterChecked = new HashMap<String, Boolean>();
        this.systemFile = systemFile;
        this.library = library;
        this.useLibraryFilters = useLibraryFilters;
    }

    @Override
    protected Control createDialogArea(final Composite parent)
    {
        // Attaches a help context id to the parent, so the help key opens that help topic for this
        // dialog.
        PlatformUI.getWorkbench().getHelpSystem()
            .setHelp(parent, "com.zallador.naturalone.natural.doc.core.90018");

        final Composite composite = (Composite)super.createDialogArea(parent);
        composite.setFont(parent.getFont());
        final Composite namesGroup = createNamesGroup(composite);
        createFilterNamesHeader(namesGroup);
        createFilterNames(namesGroup);
        final Composite patternGroup = createPatternGroup(composite);
        final Text text = createPatternInfoTitle(patternGroup);
        // Must run after createFilterNames, because it adds a listener to the viewer that method
        // creates.
        selectPatternText(text);
        createFilterButtons(composite);
        applyDialogFont(parent);
        // Runs after the table has its input, because setChecked only affects elements already in
        // the viewer; false because nothing has been recorded yet.
        initializeControls(false);
        return parent;
    }

    private void selectPatternText(final Text text)
    {
        // Shows the pattern of the first selected filter in the read-only field; an empty
        // selection or a non-filter element leaves the field unchanged.
        filterNames.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(final SelectionChangedEvent event)
            {
                final ISelection selection = event.getSelection();
                if (selection instanceof IStructuredSelection)
                {
                    final Object selectedElement = ((IStructuredSelection)selection)
                        .getFirstElement();
                    if (selectedElement instanceof NdvViewFilterInfo)
                    {
                        text.setText(((NdvViewFilterInfo)selectedElement).getPatternString());
                    }
                }
            }
        });
    }

    private void createFilterButtons(final Composite composite)
    {

        final Composite buttonGroup = new Composite(composite, SWT.NONE);
        // Three columns place the Select All, Deselect All and Filters buttons side by side in one
        // row.
        final GridLayout buttonLayout = new GridLayout(3, false);
        buttonGroup.setLayout(buttonLayout);

        final Button select = new Button(buttonGroup, SWT.PUSH);
        select.setText(Messages.NdvViewSetFilterDialog_SelectAll);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 80;
        select.setLayoutData(data);

        select.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(final SelectionEvent e)
            {
                // Each filter is also recorded as checked, so the full selection survives a later
                // rebuild of the filter list.
                filterNames.setAllChecked(true);
                for (final Object filter : filters)
                {
                    NdvViewFilterInfo info = (NdvViewFilterInfo)filter;
                    String filterName = info.getName();
                    filterChecked.put(filterName, true);
                }

            }
        });

        final Button deselect = new Button(buttonGroup, SWT.PUSH);
        deselect.setText(Messages.NdvViewSetFilterDialog_DeselectAll);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 80;
        data.horizontalAlignment = GridData.FILL;
        deselect.setLayoutData(data);

        deselect.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(final SelectionEvent e)
            {
                // Clears the recorded states rather than storing false; after a later rebuild,
                // filters named in the active list are therefore checked again.
                filterNames.setAllChecked(false);
                filterChecked.clear();
            }
        });

        // *** Adding filters button from here ***
        final Button newFilter = new Button(buttonGroup, SWT.PUSH);
        newFilter.setText(Messages.NdvViewSetFilterDialog_Filters);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 80;
        data.horizontalAlignment = GridData.FILL;
        newFilter.setLayoutData(data);

        newFilter.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(final SelectionEvent e)
            {
                // Only confirming with OK changes anything; after Cancel the list and checks stay
                // as they are.
                final NdvViewFilterDialog dialog = new NdvViewFilterDialog(getShell());
                dialog.open();
                if (dialog.getReturnCode() == Window.OK)
                {
                    final Object[] result = dialog.getResult();
                    filters = result;
                    // The order matters: the new input comes first, then the active names are
                    // reloaded, then the checks are applied to the new elements. For example, if
                    // "A" is active but the user unchecked it, the active pass checks A and the
                    // recorded false then unchecks it again.
                    filterNames.setInput(filters);
                    filterNames.refresh();
                    rebuildActiveFilters();
                    initializeControls(true);
                }
            }
        });
    }

    /**
     * Reloads active filter names from the system file's or the library's environment, depending
     * on useLibraryFilters. A null list from the utility keeps the previous names, and a non-null
     * list is copied so the dialog owns its own list.
     */
    private void rebuildActiveFilters()
    {
        final NdvViewFilterUtil filterUtil = new NdvViewFilterUtil();
        ArrayList<String> tempFilters = null;
        if (systemFile != null)
        {
            if (!useLibraryFilters)
            {
                tempFilters = filterUtil.getSystemFileFilterList(systemFile
                    .getNaturalServer().getNdvConnection().getEnvironment(), systemFile
                    .getSystemFile());
            }
            else
            {
                tempFilters = filterUtil.getLibraryFilterList(library.getNaturalServer()
                    .getNdvConnection().getEnvironment(), library.getSystemFile(), library
                    .getLibrary());
            }
            if (tempFilters != null)
            {
                activeFilters = new ArrayList<String>(tempFilters);
            }
        }
    }

    private Text createPatternInfoTitle(final Composite patternGroup)
    {
        // Adds the pattern caption and returns the read-only text that selectPatternText fills.
        patternInfoTitle = new Label(patternGroup, SWT.LEFT);
        patternInfoTitle.setText(Messages.NdvViewSetFilterDialog_FilterPattern);
        final Text description = new Text(patternGroup, SWT.LEFT | SWT.BORDER | SWT.READ_ONLY);
        final GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // One character line high and 258 pixels wide, enough for a single pattern string.
        data.heightHint = convertHeightInCharsToPixels(1);
        data.widthHint = 258;
        description.setLayoutData(data);
        return description;
    }

    private Composite createPatternGroup(final Composite composite)
    {
        final Composite patternGroup = new Composite(composite, SWT.NONE);
        final GridLayout patternLayout = new GridLayout(1, false);
        patternLayout.marginWidth = 0;
        patternLayout.marginHeight = 0;
        patternLayout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        patternLayout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        patternGroup.setLayout(patternLayout);
        final GridData data = new GridData(GridData.FILL_BOTH);
        patternGroup.setLayoutData(data);
        return patternGroup;
    }

    private void createFilterNames(final Composite namesGroup)
    {
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        data.heightHint = 200;
        data.widthHint = 250;
        data.verticalSpan = 3;

        // A checkbox table whose elements are the filter objects themselves, with the label taken
        // from each filter's name.
        filterNames = CheckboxTableViewer.newCheckList(namesGroup, SWT.BORDER);
        filterNames.getTable().setLayoutData(data);
        filterNames.setLabelProvider(createLabelProvider());
        filterNames.setContentProvider(new ArrayContentProvider());
        // Records every check toggle under the filter's name; elements are cast without a type
        // check.
        filterNames.addCheckStateListener(new ICheckStateListener()
        {
            public void checkStateChanged(final CheckStateChangedEvent event)
            {
                final Object element = event.getElement();
                final boolean isChecked = event.getChecked();
                final String name = ((NdvViewFilterInfo)element).getName();
                filterChecked.put(name, isChecked);
            }
        });
        filterNames.setInput(filters);
    }

    private void createFilterNamesHeader(final Composite namesGroup)
    {
        GridData data = new GridData();
        data.horizontalSpan = 1;
        data.horizontalAlignment = GridData.FILL;
        filterNamesHeader = new Label(namesGroup, SWT.LEFT);
        filterNamesHeader.setText(Messages.NdvViewSetFilterDialog_SetFilterForSelectedNodes);
        filterNamesHeader.setLayoutData(data);
    }

    private Composite createNamesGroup(final Composite composite)
    {
        final Composite namesGroup = new Composite(composite, SWT.NONE);
        final GridLayout namesLayout = new GridLayout(1, false);
        namesLayout.marginWidth = 0;
        namesLayout.marginHeight = 0;
        namesLayout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        namesLayout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        namesGroup.setLayout(namesLayout);
        final GridData data = new GridData(GridData.FILL_BOTH);
        namesGroup.setLayoutData(data);
        return namesGroup;
    }

    /**
     * Works in two passes. The first only checks filters whose names are active and never unchecks
     * anything. The second, run only when requested, applies the recorded states and can uncheck.
     * Example: with active names {A}, recorded {A=false, B=true} and filters A, B, C, the result
     * is A unchecked, B checked and C left as it was.
     */
    private void initializeControls(final boolean checkLastSelections)
    {
        if (activeFilters != null)
        {
            // Assumes the filters array is non-null whenever active names are present.
            for (int i = 0; i < filters.length; i++)
            {
                NdvViewFilterInfo info = (NdvViewFilterInfo)filters[i];
                if (activeFilters.contains(info.getName()))
                {
                    filterNames.setChecked(filters[i], true);
                }

            }
        }
        if (checkLastSelections)
        {
            for (Object filter : filters)
            {
                NdvViewFilterInfo info = (NdvViewFilterInfo)filter;
                String filterName = info.getName();
                if (filterChecked.containsKey(filterName))
                {
                    boolean filterWasChecked = filterChecked.get(filterName);
                    filterNames.setChecked(filter, filterWasChecked);
                }
            }
        }
    }

    /**
     * Supplies each filter's name as its text and no image; any other element gets null text.
     */
    private ILabelProvider createLabelProvider()
    {
        return new LabelProvider()
        {
            @Override
            public Image getImage(final Object element)
            {
                return null;
            }

            @Override
            public String getText(final Object element)
            {
                if (element instanceof NdvViewFilterInfo)
                {
                    return ((NdvViewFilterInfo)element).getName();
                }
                return null;
            }
        };
    }

    @Override
    protected void okPressed()
    {
        // Recorded states only matter while the dialog is open, so they are dropped before
        // closing.
        filterChecked.clear();
        if (filters != null)
        {
            final ArrayList<Object> result = new ArrayList<Object>();
            // Collects the checked filters in list order; if filters is null, no result is set at
            // all.
            for (int i = 0; i < filters.length; i++)
            {
                if (filterNames.getChecked(filters[i]))
                {
                    result.add(filters[i]);
                }
            }
            setResult(result);
        }

        super.okPressed();
    }

    @Override
    protected void cancelPressed()
    {
        // Dropped here too, so a reopened dialog starts with no recorded choices.
        filterChecked.clear();
        super.cancelPressed();
    }

}
