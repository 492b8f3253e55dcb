/*
 * A dialog that fills its widgets from one filter and, on OK, builds a new NaturalFilter from the
 * widget states. Call setNaturalFilter before the dialog opens, because createDialogArea reads
 * that filter to fill every field. Otherwise a default NaturalFilter is shown. Afterwards,
 * getNaturalFilter returns the newly built filter after OK; after cancel it returns the filter
 * that was set, or the default. Editing the name or the pattern, or toggling the
 * regular-expression check, runs validate() again, which shows any error in the title area and
 * turns OK on or off.
 */
package com.zallador.naturalone.natural.navigator.dialogs;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.navigator.filters.INaturalFilter;
import com.zallador.naturalone.natural.navigator.filters.NaturalFilter;
import com.zallador.naturalone.natural.navigator.filters.NaturalFilter.EFilterScope;
import com.zallador.naturalone.natural.navigator.filters.NaturalFilter.EFilterType;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits one Natural filter: name, type, scopes, object types, pattern and flags. OK makes a new
 * filter of the entries; the edited filter stays unchanged.
 */
public class NaturalDefineFilterDialog extends TitleAreaDialog {

    /**
     * The defined filters, searched by validate() for name clashes.
     */
    private final INaturalFilter[] filters;
    /**
     * Starts as a fresh filter so the dialog also works when none is set; okPressed replaces it
     * with the filter it builds.
     */
    private INaturalFilter naturalFilter = new NaturalFilter();

    private Text nameText;
    private Button includeButton;
    /**
     * Holds one check box per EFilterScope value, in values() order; okPressed relies on the same
     * index order to read them back.
     */
    private Button[] scopeButtons;
    private CheckboxTableViewer objectTypesViewer;
    private Text patternText;
    private Button caseSensitiveButton;
    private Button regularExpressionButton;
    private Button inheritedButton;

    /**
     * @param filters the filters defined so far, whose names the edited filter must not take
     */
    public NaturalDefineFilterDialog(Shell parentShell, INaturalFilter[] filters) {
        super(parentShell);
        this.filters = filters;
    }

    public void setNaturalFilter(INaturalFilter naturalFilter) {
        this.naturalFilter = naturalFilter;
    }

    public INaturalFilter getNaturalFilter() {
        return naturalFilter;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.DefineFilter_Title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        setTitle(Messages.DefineFilter_Title);
        setMessage(Messages.DefineFilter_Message);
        Composite composite = new Composite(area, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Every widget starts from naturalFilter, so it must be set before the dialog area is
        // created.
        new Label(composite, SWT.NONE).setText(Messages.DefineFilter_Name);
        nameText = new Text(composite, SWT.BORDER);
        nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        nameText.setText(naturalFilter.getName());

        Group typeGroup = createGroup(composite, Messages.DefineFilter_Type);
        // The two radio buttons share one group and so exclude each other. Only includeButton is
        // kept, because okPressed reads "include not selected" as exclude.
        includeButton = new Button(typeGroup, SWT.RADIO);
        includeButton.setText(EFilterType.INCLUDE_ONLY.toString());
        includeButton.setSelection(naturalFilter.getType() == EFilterType.INCLUDE_ONLY);
        Button excludeButton = new Button(typeGroup, SWT.RADIO);
        excludeButton.setText(EFilterType.EXCLUDE_ALL.toString());
        excludeButton.setSelection(naturalFilter.getType() == EFilterType.EXCLUDE_ALL);

        Group scopeGroup = createGroup(composite, Messages.DefineFilter_Scopes);
        EFilterScope[] scopes = EFilterScope.values();
        scopeButtons = new Button[scopes.length];
        for (int i = 0; i < scopes.length; i++) {
            scopeButtons[i] = new Button(scopeGroup, SWT.CHECK);
            scopeButtons[i].setText(scopes[i].toString());
            scopeButtons[i].setSelection(naturalFilter.hasScope(scopes[i]));
        }

        Label objectTypesLabel = new Label(composite, SWT.NONE);
        objectTypesLabel.setText(Messages.DefineFilter_ObjectTypes);
        objectTypesLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        objectTypesViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER);
        // The type list spans both columns and grows with the dialog; heightHint gives it a
        // starting height of 150 pixels.
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        data.heightHint = 150;
        objectTypesViewer.getTable().setLayoutData(data);
        objectTypesViewer.setContentProvider(ArrayContentProvider.getInstance());
        // Each object type is shown by its group name.
        objectTypesViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ENaturalObjectType) element).getGroupName();
            }
        });
        // The viewer's elements are the enum values from the filter's own type list, the same
        // values okPressed later asks getChecked about.
        ENaturalObjectType[] objectTypes = naturalFilter.getObjectTypes().getObjectType();
        objectTypesViewer.setInput(objectTypes);
        // Check states are set after setInput, because setChecked only affects elements the viewer
        // already shows.
        for (ENaturalObjectType objectType : objectTypes) {
            objectTypesViewer.setChecked(objectType, naturalFilter.hasObjectType(objectType));
        }

        Label patternLabel = new Label(composite, SWT.NONE);
        patternLabel.setText(Messages.DefineFilter_Pattern);
        patternLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        patternText = new Text(composite, SWT.BORDER);
        patternText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        patternText.setText(naturalFilter.getPattern());
        caseSensitiveButton = createCheck(composite, Messages.DefineFilter_CaseSensitive, naturalFilter.isCaseSensitive());
        regularExpressionButton = createCheck(composite, Messages.DefineFilter_RegularExpression,
                naturalFilter.isRegularExpression());
        inheritedButton = createCheck(composite, Messages.DefineFilter_Inherited, naturalFilter.isInherited());

        // Only these three inputs can make an entry invalid, so only they run validate().
        nameText.addModifyListener(e -> validate());
        patternText.addModifyListener(e -> validate());
        regularExpressionButton.addListener(SWT.Selection, e -> validate());
        return area;
    }

    /**
     * A group spans both grid columns and stacks its buttons in a single column.
     */
    private Group createGroup(Composite parent, String text) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(text);
        group.setLayout(new GridLayout(1, false));
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        return group;
    }

    /**
     * A check box on its own row, spanning both columns.
     */
    private Button createCheck(Composite parent, String text, boolean selected) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        button.setSelection(selected);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        return button;
    }

    /**
     * The name must be given and not used by another filter; a regular expression must compile.
     */
    private void validate() {
        String error = null;
        // Names are compared after trimming, as okPressed stores them, and case sensitively, so
        // "Temp" and "temp" can both exist.
        String name = nameText.getText().trim();
        if (name.isEmpty()) {
            error = Messages.DefineFilter_ErrorNoName;
        } else {
            for (INaturalFilter filter : filters) {
                // The filter being edited is skipped by reference, so it may keep its own name.
                if (filter != naturalFilter && filter.getName().equals(name)) {
                    error = Messages.DefineFilter_ErrorNameUsed;
                }
            }
        }
        // The pattern is compiled only when regular expressions are on and the name is valid, so a
        // name error takes precedence; a plain pattern is never checked. Example: "A(" with
        // regular expressions on shows the pattern error.
        if (error == null && regularExpressionButton.getSelection()) {
            try {
                Pattern.compile(patternText.getText());
            } catch (PatternSyntaxException e) {
                error = String.format(Messages.DefineFilter_ErrorPattern, e.getDescription());
            }
        }
        setErrorMessage(error);
        // A null error clears the message, and the same condition turns OK on or off.
        getButton(IDialogConstants.OK_ID).setEnabled(error == null);
    }

    @Override
    protected void okPressed() {
        // The filter is built from the widgets here, before super.okPressed closes the dialog and
        // disposes them.
        NaturalFilter filter = new NaturalFilter();
        filter.setName(nameText.getText().trim());
        // Any state other than include selected gives EXCLUDE_ALL.
        filter.setType(includeButton.getSelection() ? EFilterType.INCLUDE_ONLY : EFilterType.EXCLUDE_ALL);
        EFilterScope[] scopes = EFilterScope.values();
        for (int i = 0; i < scopes.length; i++) {
            filter.setScope(scopes[i], scopeButtons[i].getSelection());
        }
        // Loops over the new filter's own type list, which must hold the same enum values as the
        // viewer input; a type the viewer does not have reads as unchecked.
        for (Object objectType : filter.getObjectTypes().getObjectType()) {
            filter.getObjectTypes().setChecked((ENaturalObjectType) objectType, objectTypesViewer.getChecked(objectType));
        }
        filter.setInherited(inheritedButton.getSelection());
        filter.setCaseSensitive(caseSensitiveButton.getSelection());
        filter.setRegularExpression(regularExpressionButton.getSelection());
        // The pattern is stored untrimmed, unlike the name.
        filter.setPattern(patternText.getText());
        // getNaturalFilter returns this new filter from now on.
        naturalFilter = filter;
        super.okPressed();
    }
}
