package com.zallador.naturalone.natural.navigator.dialogs;

import com.zallador.naturalone.natural.common.navigator.external.INaturalFilterResource;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.navigator.filters.INaturalFilter;
import com.zallador.naturalone.natural.navigator.filters.NaturalFilterManager;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The Natural select filters dialog.
 * 
 */
public class NaturalSelectFiltersDialog extends NaturalDefineFiltersDialog {

    /** The natural filter resource. */
    private INaturalFilterResource naturalFilterResource = null;

    /**
     * Gets the natural filter resource.
     * 
     * @return natural filter resource
     */
    private INaturalFilterResource getNaturalFilterResource() {
        return naturalFilterResource;
    }

    /**
     * Creates a new instance. The filters of the given resource are used.
     * 
     * @param parentShell the parent shell.
     * @param naturalFilterResource the natural resource for which to assign filters
     */
    public NaturalSelectFiltersDialog(Shell parentShell, INaturalFilterResource naturalFilterResource) {
        // The dialog starts from the filters currently assigned to this resource. The assignment
        // is written back to the same manager only in onOK.
        super(parentShell, NaturalFilterManager.getInstance().getResourceFilters(naturalFilterResource));
        this.naturalFilterResource = naturalFilterResource;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.SelectFilters_Title);

    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.navigator.dialogs.NaturalDefineFiltersDialog#createDialogAreaInternal(org.eclipse.swt.widgets.Composite, org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createDialogAreaInternal(Composite parent, Composite composite) {
        boolean scrollableTable = true;
        createFilterViewerGroup(composite, scrollableTable);

        // Create the filter buttons
        createFilterButtons(composite);

        // Set a context help id
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.zallador.naturalone.natural.doc.core.90138"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.navigator.dialogs.NaturalDefineFiltersDialog#createHeaderText(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createHeaderText(Composite parent) {
        // getAdapter must yield an IResource for this resource, because its full path is part of
        // the header label.
        IResource resource = getNaturalFilterResource().getAdapter(IResource.class);
        assert resource != null;
        String label;
        // Natural resources show their type name, other resources their class name.
        if (getNaturalFilterResource() instanceof INaturalNavigatorResource) {
            label = ((INaturalNavigatorResource) getNaturalFilterResource()).getTypeName() + " '" //$NON-NLS-1$
            + resource.getFullPath() + "'"; //$NON-NLS-1$
        } else {
            label = resource.getClass().getSimpleName() + " '" //$NON-NLS-1$
            + resource.getFullPath() + "'"; //$NON-NLS-1$
        }

        Label lblNaturalFilterDetails = new Label(parent, SWT.NONE);
        lblNaturalFilterDetails.setText(label);
    }

    /**
     * Creates the filter buttons.
     * 
     * @param parent the parent container
     */
    @Override
    protected void createFilterButtons(Composite parent) {
        Button newFilter = createButton(parent, DEFINE_FILTERS, Messages.SelectFilters_DefineFiltersButtonText);
        newFilter.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleDefineFilters();

            }

            /*
             * Open the define filters dialog and reset the filter list view and update the button status.
             */
            private void handleDefineFilters() {
                // The define dialog edits the shared filter list. After OK, the list is reloaded
                // here and checks on filters that no longer exist in it are dropped.
                NaturalDefineFiltersDialog defineFiltersDialog = new NaturalDefineFiltersDialog(getParentShell(), false);
                defineFiltersDialog.open();
                if (defineFiltersDialog.getReturnCode() == Dialog.OK) {
                    boolean checkedfilterRemoved = true;
                    reloadFilters();
                    // Removing from checkedFilters inside the for-each would invalidate its
                    // iterator. So each pass removes at most one filter, breaks, and starts the
                    // scan again until a full pass removes nothing.
                    while (checkedfilterRemoved) {
                        checkedfilterRemoved = false;
                        for (INaturalFilter filter : checkedFilters) {
                            if (!getFilterList().contains(filter)) {
                                checkedFilters.remove(filter);
                                checkedfilterRemoved = true;
                                break;
                            }
                        }
                    }
                    // This runs after every OK, whether or not a check was dropped.
                    setChanged();
                    updateButtons();
                }
                // The view is refreshed on Cancel as well as on OK.
                getFilterView().refresh();
            }

        });
    }

    /**
     * Does nothing, since the shared resource filters are manipulated and not a local set.
     */
    @Override
    protected void updateButtons() {

    }

    /**
     * Update the resources active filters.
     */
    @Override
    protected void onOK() {
        // Replaces this resource's assigned filters with the checked ones in the shared manager.
        NaturalFilterManager.getInstance().setResourceFilters(naturalFilterResource, getSelectedFilters());
    }

}
