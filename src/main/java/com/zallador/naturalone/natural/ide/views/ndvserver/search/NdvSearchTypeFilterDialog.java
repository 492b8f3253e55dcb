/*
 * Shows a checkbox list of search object types built from the entries of
 * NdvSearchSupport.natTypes, each row written as key, a space, then value, and returns the text
 * inside the brackets of each checked row as the dialog result. createDialogArea builds the table,
 * the select buttons and the input in that order, then checks each preselected type whose name
 * equals a map value. The input array is built once and cached in currentInput, so okPressed tests
 * the same strings the viewer holds. Rows get their text and icons from the shared
 * NdvSearchTypesLabelProvider and are sorted by label rather than by map order.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.search;

import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.internal.WorkbenchMessages;

/**
 * Implementation of a type filter dialog: the caller may provide
 * a collection of types to be checked initially.  The available types
 * are shown in a scrollable check list
 *
 */
class NdvSearchTypeFilterDialog extends SelectionDialog
{
    /**
     * Pixel size hints for the check table's grid data; with FILL_BOTH the table can still grow
     * with the dialog.
     */
    private static final int SIZING_SELECTION_WIDGET_HEIGHT = 250;
    private static final int SIZING_SELECTION_WIDGET_WIDTH = 300;
    private static final String TYPE_DELIMITER = WorkbenchMessages.TypesFiltering_typeDelimiter;
    Button addTypesButton;
    /**
     * May be null or empty, in which case createDialogArea skips the preselection step.
     */
    Collection<String> initialSelections;
    /**
     * Filled on the first getInput call and reused after that, so the viewer input and the strings
     * okPressed checks are the same array.
     */
    String[] currentInput;
    /**
     * Created in createDialogArea; the select and deselect listeners read this field only when
     * clicked, so they see the created viewer.
     */
    CheckboxTableViewer listViewer;

    /**
     * Constructor
     *
     * @param parentShell
     *            the parent shell
     * @param preselections
     *            the types to check initially
     */
    public NdvSearchTypeFilterDialog(Shell parentShell, Collection<String> preselections)
    {
        super(parentShell);
        setTitle(WorkbenchMessages.TypesFiltering_title);
        initialSelections = preselections;
        setMessage(IdeMessages.NdvSearch_TypesFilterMessage);
        // SHEET is OR'ed into the inherited style so the other shell style bits are kept.
        setShellStyle(getShellStyle() | SWT.SHEET);
    }

    /**
     * Add buttons to the dialog's button bar.
     *
     * @param composite Composite parent of the new buttons
     */
    private void addSelectionButtons(Composite composite)
    {
        // Holds the Select All and Deselect All buttons placed below the table.
        Composite buttonComposite = new Composite(composite, SWT.RIGHT);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        buttonComposite.setLayout(layout);
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL);
        data.grabExcessHorizontalSpace = true;
        composite.setData(data);
        Button selectButton = createButton(buttonComposite, IDialogConstants.SELECT_ALL_ID,
                WorkbenchMessages.WizardTransferPage_selectAll, false);
        // Checks every row in the table, whatever was preselected.
        SelectionListener listener = SelectionListener.widgetSelectedAdapter(e -> listViewer.setAllChecked(true));
        selectButton.addSelectionListener(listener);
        Button deselectButton = createButton(buttonComposite, IDialogConstants.DESELECT_ALL_ID,
                WorkbenchMessages.WizardTransferPage_deselectAll, false);
        listener = SelectionListener.widgetSelectedAdapter(e -> listViewer.setAllChecked(false));
        deselectButton.addSelectionListener(listener);
    }

    /**
     * For each preselected name, scans natTypes for an entry whose value equals it and checks the
     * row built as key, a space, then value, the same form getInput uses, so the string equals a
     * viewer element. For example, a name equal to the value of the entry with key K checks the
     * row "K name". Names that match no value are gathered in typesNotFound.
     */
    private void checkInitialSelections()
    {
        ArrayList<String> typesNotFound = new ArrayList<>();
        for (String name : initialSelections)
        {
            boolean found = false;
            Iterator<?> it = NdvSearchSupport.natTypes.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<?, ?> mapElement = (Map.Entry<?, ?>) it.next();
                // Matching uses exact, case-sensitive equals on the map value only, and the break
                // stops at the first matching entry.
                if (name.equals(mapElement.getValue()))
                {
                    String mapping = mapElement.getKey() + " " + mapElement.getValue();
                    listViewer.setChecked(mapping, true);
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                typesNotFound.add(name);
            }
        }
        StringBuilder b = new StringBuilder();
        String[] notFoundElements = typesNotFound.toArray(new String[0]);
        for (int i = 0; i < notFoundElements.length; i++)
        {
            b.append(notFoundElements[i]);
            if (i < notFoundElements.length - 1)
            {
                b.append(";");
            }
        }
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        // Binds a help context id to this shell so the platform help key opens that topic.
        PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(shell, "org.eclipse.ui.type_filtering_dialog_context");
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);
        createMessageArea(composite);
        // The viewer has to exist before initializeViewer and checkInitialSelections run.
        listViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = SIZING_SELECTION_WIDGET_HEIGHT;
        data.widthHint = SIZING_SELECTION_WIDGET_WIDTH;
        listViewer.getTable().setLayoutData(data);
        listViewer.getTable().setFont(parent.getFont());
        listViewer.setLabelProvider(NdvSearchTypesLabelProvider.INSTANCE);
        listViewer.setContentProvider(ArrayContentProvider.getInstance());
        // The default ViewerComparator sorts rows by label text, so the display order does not
        // follow the map's iteration order.
        listViewer.setComparator(new ViewerComparator());
        addSelectionButtons(composite);
        createUserEntryGroup(composite);
        // Input must be set before checkInitialSelections, because setChecked only affects
        // elements already in the viewer.
        initializeViewer();
        if (initialSelections != null && !initialSelections.isEmpty())
        {
            checkInitialSelections();
        }
        return composite;
    }

    /**
     * Creates the group for user input of a filter string.
     *
     * @param parent parent <code>Composite</code> to add these widgets to
     */
    private void createUserEntryGroup(Composite parent)
    {
        // A two-column composite filling its cell; no controls are added to it.
        Composite userDefinedGroup = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        userDefinedGroup.setLayout(layout);
        userDefinedGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
    }

    /**
     * Returns the type entries shown in the list.
     * @return String[]
     */
    private String[] getInput()
    {
        // The list is built only on the first call; later calls return the cached array.
        if (currentInput == null)
        {
            List<String> natTypesList = new ArrayList<>();
            Iterator<?> it = NdvSearchSupport.natTypes.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<?, ?> mapElement = (Map.Entry<?, ?>) it.next();
                // Uses the same key, space, value form that checkInitialSelections builds; the
                // label provider and okPressed both look for a '[' in this string.
                natTypesList.add(mapElement.getKey() + " " + mapElement.getValue());
            }
            currentInput = natTypesList.toArray(new String[0]);
        }
        return currentInput;
    }

    private void initializeViewer()
    {
        listViewer.setInput(getInput());
    }

    /**
     * The OK button has been pressed.  Collect the extensions of the checked types as the result.
     */
    @Override
    protected void okPressed()
    {
        // This is the same cached array given to the viewer, so getChecked finds each element.
        String[] children = getInput();
        List<String> list = new ArrayList<>();
        for (String element : children)
        {
            if (listViewer.getChecked(element))
            {
                String item = element;
                // Takes the text after the first '[' up to but not including the last character.
                // For example, in "K [ab]" the '[' is at index 2 and the length is 6, so
                // substring(3, 5) gives "ab".
                int index = item.indexOf('[');
                String typeExtension = item.substring(index + 1, item.length() - 1);
                list.add(typeExtension);
            }
        }
        // The result holds the extensions in input order and is an empty list if nothing was
        // checked.
        setResult(list);
        super.okPressed();
    }
}
