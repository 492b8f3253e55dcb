/*
 * The form page of the excludes editor, holding three sections: the navigation tree at top left,
 * the applied rules at bottom left, and the pattern section on the right. createFormContent builds
 * a horizontal sash split 40:60, with a vertical sash split 7:3 inside the left column. The
 * remaining public methods forward refresh and selection requests to those sections, so they
 * depend on createFormContent having run. doSave clears the dirty state after the base save.
 */
package com.zallador.naturalone.natural.ide.editors.excludes;

import com.zallador.naturalone.natural.common.project.internal.NaturalProjectExcludes;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class ExcludesPage extends ExcludesEditorTemplatePage implements IExcludesEditorTemplatePage {

  /**
   * Set in createFormContent and used by setFocus.
   */
  private ScrolledForm form;

  private ExcludesNavigationSection excludesNavigationSection;

  private ExcludesAppliedRulesSection excludesAppliedRulesSection;

  private ExcludesPatternSection excludesPatternSection;

  /**
   * Creates a new instance of ExcludesPage class.
   *
   * @param aEditor FormEditor
   * @param aId String
   * @param aTitle String
   */
  public ExcludesPage(final FormEditor aEditor, final String aId,
          final String aTitle) {
    super(aEditor, aId, aTitle);
  }

  /**
   * {@inheritDoc}
   *
   * Create content form.
   */
  protected void createFormContent(final IManagedForm aManagedForm) {
    super.createFormContent(aManagedForm);
    FormToolkit toolkit = aManagedForm.getToolkit();
    form = aManagedForm.getForm();
    form.setText(Messages.getString("ExcludesPage.0")); //$NON-NLS-1$
    // The shell and the form get the same help context id.
    PlatformUI.getWorkbench().getHelpSystem()
            .setHelp(form.getShell(), "com.zallador.naturalone.natural.doc.core.");
    PlatformUI.getWorkbench().getHelpSystem().setHelp(form, "com.zallador.naturalone.natural.doc.core.");

    SashForm mainSashForm = new SashForm(form.getBody(), SWT.HORIZONTAL);
    // SASH_WIDTH is a public field, so the divider width of 3 pixels is set directly.
    mainSashForm.SASH_WIDTH = 3;
    toolkit.adapt(mainSashForm);
    mainSashForm.setLayout(new FillLayout());
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    gridData.minimumHeight = 100;
    mainSashForm.setLayoutData(gridData);

    Composite leftParent = toolkit.createComposite(mainSashForm);
    GridLayout gridLayout = new GridLayout(1, true);
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 0;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    // With marginWidth at 0, this right margin and the right column's left margin of 10 leave 20
    // pixels plus the sash between the columns.
    gridLayout.marginRight = 10;
    leftParent.setLayout(gridLayout);
    gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    gridData.minimumHeight = 150;
    leftParent.setLayoutData(gridData);

    SashForm verticalSashForm = new SashForm(leftParent, SWT.VERTICAL);
    verticalSashForm.SASH_WIDTH = 3;
    toolkit.adapt(verticalSashForm);
    gridLayout = new GridLayout(1, true);
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 0;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    // Together with the tree parent's bottom margin and the rules parent's top margin, these
    // margins space the stacked sections apart.
    gridLayout.marginTop = 10;
    verticalSashForm.setLayout(gridLayout);
    gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    gridData.minimumHeight = 300;
    verticalSashForm.setLayoutData(gridData);
    Composite fieldTreeParent = toolkit.createComposite(verticalSashForm);
    gridLayout = new GridLayout(1, true);
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 0;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    gridLayout.marginBottom = 10;
    fieldTreeParent.setLayout(gridLayout);
    gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    gridData.minimumHeight = 150;
    fieldTreeParent.setLayoutData(gridData);

    Composite addFieldsParent = toolkit.createComposite(verticalSashForm);
    gridLayout = new GridLayout(1, true);
    gridLayout.marginTop = 10;
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 0;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    addFieldsParent.setLayout(gridLayout);
    gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    gridData.minimumHeight = 150;
    addFieldsParent.setLayoutData(gridData);

    // Both sections receive this page so they can reach the managed form and call back into the
    // page.
    excludesNavigationSection = new ExcludesNavigationSection(fieldTreeParent, this);
    excludesAppliedRulesSection = new ExcludesAppliedRulesSection(addFieldsParent, this);

    // Patterns section
    Composite rightParent = toolkit.createComposite(mainSashForm);
    gridLayout = new GridLayout(1, true);
    gridLayout.marginLeft = 10;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    rightParent.setLayout(gridLayout);
    // SWT.BEGINNING aligns the right column to the top instead of stretching it vertically.
    gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
    rightParent.setLayoutData(gridData);

    excludesPatternSection = new ExcludesPatternSection(rightParent, this);

    // SashForm.setWeights needs one weight per child, so it must come after the children are
    // created: the tree gets 70% of the left height, and the right column 60% of the width.
    verticalSashForm.setWeights(new int[] {7, 3});
    mainSashForm.setWeights(new int[] {40, 60});
  }

  /**
   * {@inheritDoc}
   *
   * Get help resource id.
   */
  protected String getHelpResource() {
   // The full help id, which extends the prefix used in createFormContent.
   return "com.zallador.naturalone.natural.doc.core.90033";
  }

  /**
   * {@inheritDoc}
   *
   * Set not dirty.
   */
  public void doSave(final IProgressMonitor aMonitor) {
    super.doSave(aMonitor);
    // Cleared only after the base save has returned.
    updateDirty(false);
  }

  /**
   * {@inheritDoc}
   *
   * Initialize dirty flag.
   */
  public void init(final IEditorSite aSite, final IEditorInput aInput) {
    super.setFocus();
    super.init(aSite, aInput);
    // Reset after the base init so a freshly opened page starts clean.
    dirty = false;
  }

  /**
   * {@inheritDoc}
   *
   * Set focus.
   */
  public void setFocus() {
    // form is set in createFormContent, so focus requests depend on the content having been built.
    form.setFocus();
  }

  /**
   * Refresh navigation section.
   */
  public void refreshNavigationSection() {
    excludesNavigationSection.refreshTree();
  }

  /**
   * Refresh tree element using navigation section.
   *
   * @param aObject to be refreshed
   */
  public void refreshNavigationSection(final Object aObject) {
    excludesNavigationSection.refreshTree(aObject);
  }

  /**
   * Select element at tree from navigation section.
   *
   * @param aObject Element to be selected
   */
  public void selectAtNavigationSection(final IResource aObject) {
    excludesNavigationSection.select(aObject);
  }

  /**
   * {@inheritDoc}
   */
  public void refreshPatternSection(final Object aObject, final NaturalProjectExcludes aEditorProjectExcludes,
          final boolean aRefreshAppliedRules) {
    // Refresh Patterns section
    if (excludesPatternSection != null && aObject != null) {
      excludesPatternSection.refresh(aObject, aEditorProjectExcludes);
    }
    // Refresh Applied rules section
    if (aRefreshAppliedRules) {
      excludesAppliedRulesSection.setObject(aObject, aEditorProjectExcludes);
    } else {
      excludesAppliedRulesSection.refreshTree();
    }
  }

  /**
   * {@inheritDoc}
   */
  public void refreshAppliedRulesSection(final Object aObject,
          final NaturalProjectExcludes aEditorProjectExcludes) {
    // Unlike refreshPatternSection, this always replaces the object, even when it is null.
    excludesAppliedRulesSection.setObject(aObject, aEditorProjectExcludes);
  }
}
