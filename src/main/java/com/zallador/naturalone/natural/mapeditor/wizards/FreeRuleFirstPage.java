/*
 * A wizard page that collects free-rule search criteria: a rule name and owner, and optionally up
 * to five keywords joined by AND or OR plus one excluded keyword. createControl builds the
 * widgets, then initialize sets the name to "*". If one resource of a Natural project is selected,
 * initialize also creates the MapRemoteAccess that other classes in the package read through
 * getAccess. Edits to the name, owner, checkbox, radio buttons and the five keyword fields all run
 * dialogChanged. It keeps the page complete only while the name or owner is non-blank, and marks
 * the page modified. The public getters read the widgets directly, so they only work after
 * createControl has run.
 */
package com.zallador.naturalone.natural.mapeditor.wizards;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class FreeRuleFirstPage extends WizardPage {
    /**
     * Default rule name written by initialize.
     */
    private static final String SELECT_ALL = "*";
    private Text ruleName, ruleOwner, keyword0, keyword1, keyword2, keyword3,
            keyword4, notKeyword;
    private Label labelKeywords, labelNot;
    private Button buttonAdditional, buttonOR, buttonAnd;
    private ISelection selection;
    /**
     * Set only through initServerAccess; it stays null when the selection is not a single resource
     * of a Natural project, so getAccess callers must allow for null.
     */
    MapRemoteAccess access;
    /**
     * Cleared by initialize and set whenever dialogChanged finds the name or owner non-blank.
     * Because initialize then sets the name to "*" and createControl calls dialogChanged, the flag
     * is already true once the page is built.
     */
    private boolean modified;

    /**
     * Constructor for FreeRuleFirstPage.
     * 
     * @param selection
     * @param title
     * @param description
     */
    public FreeRuleFirstPage(ISelection selection, String title,
            String description) {
        super("wizardPage");
        this.selection = selection;
        setTitle(title);
        setDescription(description);
    }

    @Override
    public void performHelp() {
        // Only the first related topic of this context is opened; if it has no related topics,
        // nothing is shown.
        IContext helpContext = HelpSystem.getContext("com.zallador.naturalone.natural.doc.core.90002");
        IHelpResource[] relatedTopics = helpContext.getRelatedTopics();
        if (relatedTopics.length > 0) {
            PlatformUI.getWorkbench()
                    .getHelpSystem()
                    .displayHelpResource(relatedTopics[0].getHref());
        }
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    @Override
    public void createControl(final Composite parent) {
        // The same help context id is attached to the parent, so the help key reaches the topic
        // used by performHelp.
        PlatformUI.getWorkbench()
                .getHelpSystem()
                .setHelp(parent, "com.zallador.naturalone.natural.doc.core.90002");
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        // The spacing is set after setLayout, which still works because GridLayout reads its
        // fields each time it lays out.
        layout.verticalSpacing = 9;

        /* First row */
        Group firstContainer = new Group(container, SWT.NONE);
        firstContainer.setText(Messages.FreeRuleFirstPage_PredictFreeRule);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        firstContainer.setLayoutData(gd);
        layout = new GridLayout();
        layout.verticalSpacing = 9;
        // Each row puts a label, checkbox or radio button in the first column and a text field in
        // the second.
        layout.numColumns = 2;
        firstContainer.setLayout(layout);

        Label label = new Label(firstContainer, SWT.NONE);
        label.setText(Messages.FreeRuleFirstPage_Name);
        ruleName = new Text(firstContainer, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        ruleName.setLayoutData(gd);
        ruleName.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                dialogChanged();
            }
        });
        // The verify listener upper-cases text before it is inserted, whether typed, pasted or set
        // in code, so the rule name is always stored in upper case.
        ruleName.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                e.text = e.text.toUpperCase();
            }
        });

        label = new Label(firstContainer, SWT.NONE);
        label.setText("&Owner:");
        ruleOwner = new Text(firstContainer, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        ruleOwner.setLayoutData(gd);
        ruleOwner.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                dialogChanged();
            }
        });
        ruleOwner.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                e.text = e.text.toUpperCase();
            }
        });

        // The checkbox spans both columns. Both selection callbacks enable or disable every
        // additional-criteria control together and then re-check the page.
        buttonAdditional = new Button(firstContainer, SWT.CHECK);
        buttonAdditional.setText(Messages.FreeRuleFirstPage_AdditionalSearchCriteria);
        buttonAdditional.setSelection(false);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        buttonAdditional.setLayoutData(gd);
        buttonAdditional.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(final SelectionEvent e) {
                setEnabledAdditionalSelection(buttonAdditional.getSelection());
                dialogChanged();
            }

            public void widgetSelected(final SelectionEvent e) {
                setEnabledAdditionalSelection(buttonAdditional.getSelection());
                dialogChanged();
            }
        });

        // Keyword controls start disabled to match the unchecked box.
        labelKeywords = new Label(firstContainer, SWT.NONE);
        labelKeywords.setText(Messages.FreeRuleFirstPage_Keywords);
        labelKeywords.setEnabled(false);
        keyword0 = new Text(firstContainer, SWT.BORDER | SWT.SINGLE);
        keyword0.setEnabled(false);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        keyword0.setLayoutData(gd);
        keyword0.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                dialogChanged();
            }
        });

        // AND and OR share a parent, so SWT keeps them mutually exclusive. With OR preselected,
        // exactly one of them is selected at any time.
        buttonAnd = new Button(firstContainer, SWT.RADIO);
        buttonAnd.setText(Messages.FreeRuleFirstPage_AND);
        buttonAnd.setSelection(false);
        buttonAnd.setEnabled(false);
        buttonAnd.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(final SelectionEvent e) {
                dialogChanged();
            }

            public void widgetSelected(final SelectionEvent e) {
                dialogChanged();
            }
        });
        keyword1 = new Text(firstContainer, SWT.BORDER | SWT.SINGLE);
        keyword1.setEnabled(false);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        keyword1.setLayoutData(gd);
        keyword1.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                dialogChanged();
            }
        });

        buttonOR = new Button(firstContainer, SWT.RADIO);
        buttonOR.setText(Messages.FreeRuleFirstPage_OR);
        buttonOR.setSelection(true);
        buttonOR.setEnabled(false);
        buttonOR.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(final SelectionEvent e) {
                dialogChanged();
            }

            public void widgetSelected(final SelectionEvent e) {
                dialogChanged();
            }
        });
        keyword2 = new Text(firstContainer, SWT.BORDER | SWT.SINGLE);
        keyword2.setEnabled(false);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        keyword2.setLayoutData(gd);
        keyword2.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                dialogChanged();
            }
        });

        // Empty labels fill the first column, so keyword3 and keyword4 line up under the other
        // text fields.
        label = new Label(firstContainer, SWT.NONE);
        label.setText("");
        keyword3 = new Text(firstContainer, SWT.BORDER | SWT.SINGLE);
        keyword3.setEnabled(false);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        keyword3.setLayoutData(gd);
        keyword3.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                dialogChanged();
            }
        });
        label = new Label(firstContainer, SWT.NONE);
        label.setText("");
        keyword4 = new Text(firstContainer, SWT.BORDER | SWT.SINGLE);
        keyword4.setEnabled(false);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        keyword4.setLayoutData(gd);
        keyword4.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                dialogChanged();
            }
        });

        labelNot = new Label(firstContainer, SWT.NONE);
        labelNot.setText("But NOT:");
        labelNot.setEnabled(false);
        // This field has no modify listener, so editing it neither re-checks the page nor sets the
        // modified flag.
        notKeyword = new Text(firstContainer, SWT.BORDER | SWT.SINGLE);
        notKeyword.setEnabled(false);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        notKeyword.setLayoutData(gd);

        // initialize runs before dialogChanged so the status reflects the "*" default. The final
        // setErrorMessage only clears the message area and leaves page completeness as
        // dialogChanged set it.
        initialize();
        dialogChanged();
        setControl(container);
        setErrorMessage(null);
    }

    /**
     * Disabling a field keeps its text, so the getters still return keywords typed before the box
     * was unchecked.
     */
    private void setEnabledAdditionalSelection(boolean set) {
        labelKeywords.setEnabled(set);
        keyword0.setEnabled(set);
        keyword1.setEnabled(set);
        keyword2.setEnabled(set);
        keyword3.setEnabled(set);
        keyword4.setEnabled(set);
        buttonAnd.setEnabled(set);
        buttonOR.setEnabled(set);
        labelNot.setEnabled(set);
        notKeyword.setEnabled(set);
    }

    /**
     * Sets the default rule name and, if a single resource of a Natural
     * project is selected, initializes the server access for that project.
     */
    private void initialize() {
        // The flag is cleared before setText, because the modify listener that setText triggers
        // may set it again.
        setModified(false);
        // default value
        ruleName.setText(SELECT_ALL);
        // Extract the selection contributor
        if (selection == null || selection.isEmpty()
                || !(selection instanceof IStructuredSelection)) {
            return;
        }
        IStructuredSelection ssel = (IStructuredSelection) selection;

        // Selecting more than one element also skips server access.
        if (ssel.size() > 1) {
            return;
        }
        Object obj = ssel.getFirstElement();

        // Elements that are not resources, or resources whose project is not a Natural project,
        // are ignored.
        if (obj instanceof IResource) {
            IResource iResource = (IResource) obj;
            IProject iProject = iResource.getProject();
            INaturalProject naturalProject = NaturalProject.getNaturalProject(iProject);

            if (naturalProject == null) {
                return;
            }
            initServerAccess(naturalProject);
        }
    }

    /**
     * initServerAccess initializes the server access for the given Natural
     * project.
     */
    private void initServerAccess(INaturalProject project) {
        MapRemoteAccess access = new MapRemoteAccess(project);

        setAccess(access);
    }

    /**
     * Ensures that the rule name or the owner is set.
     */
    private void dialogChanged() {
        // Blank means whitespace only. For example, a name of "  " with an empty owner shows the
        // error, marks the page incomplete and leaves the modified flag unchanged.
        if (ruleName.getText().trim().length() == 0
                && ruleOwner.getText().trim().length() == 0) {
            updateStatus(Messages.FreeRuleFirstPage_NoRuleOrOwner);
            return;
        }
        setModified(true);
        updateStatus(null);
    }

    private void updateStatus(String message) {
        setErrorMessage(message);
        // The page is complete exactly when there is no error message, which lets the wizard
        // advance or finish.
        setPageComplete(message == null);
    }

    public String getRuleName() {
        return ruleName.getText();
    }

    public String getRuleOwner() {
        return ruleOwner.getText();
    }

    /**
     * Keyword getters return text even when additional criteria are off; the selection of
     * getButtonAdditional tells whether the keywords apply.
     */
    public String getKeyword0() {
        return keyword0.getText();
    }

    public String getKeyword1() {
        return keyword1.getText();
    }

    public String getKeyword2() {
        return keyword2.getText();
    }

    public String getKeyword3() {
        return keyword3.getText();
    }

    public String getKeyword4() {
        return keyword4.getText();
    }

    public String getNotKeyword() {
        return notKeyword.getText();
    }

    /**
     * Because the two radio buttons exclude each other, getButtonOR and getButtonAnd never both
     * return true.
     */
    public boolean getButtonOR() {
        return buttonOR.getSelection();
    }

    public boolean getButtonAnd() {
        return buttonAnd.getSelection();
    }

    /**
     * @see IDialogPage#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible) {
        // Only delegates; no state is refreshed when the page is shown.
        super.setVisible(visible);
    }

    MapRemoteAccess getAccess() {
        return access;
    }

    void setAccess(MapRemoteAccess access) {
        this.access = access;
    }

    boolean isModified() {
        return modified;
    }

    void setModified(boolean modified) {
        this.modified = modified;
    }

    Button getButtonAdditional() {
        return buttonAdditional;
    }
}
