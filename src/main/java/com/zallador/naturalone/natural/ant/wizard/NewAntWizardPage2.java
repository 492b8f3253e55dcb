/*
 * Builds the wizard page that stacks the mapping, reference and steplib groups in one column, each
 * filling its share of width and height. The groups exist only after createControl, so the getters
 * return null before it runs.
 */
package com.zallador.naturalone.natural.ant.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page of the deploy wizard with the library mappings, the project references and the
 * steplibs.
 */
public class NewAntWizardPage2 extends WizardPage {

  private AntMappingGroup mappingGroup;
  private AntReferenceGroup referenceGroup;
  private AntSteplibGroup steplibGroup;

  public NewAntWizardPage2(String title, String description) {
    // The page name passed to super is fixed; the title and description come from the caller.
    super("wizardPage2");
    setTitle(title);
    setDescription(description);
  }

  @Override
  public void createControl(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout(1, false));
    mappingGroup = new AntMappingGroup(this, composite, SWT.NONE);
    referenceGroup = new AntReferenceGroup(this, composite, SWT.NONE);
    steplibGroup = new AntSteplibGroup(this, composite, SWT.NONE);
    for (Composite group : new Composite[] { mappingGroup, referenceGroup, steplibGroup }) {
      group.setLayoutData(new GridData(GridData.FILL_BOTH));
    }
    // Only the mapping and reference groups get enableDisable(true) here.
    mappingGroup.enableDisable(true);
    referenceGroup.enableDisable(true);
    // Hands the composite to the wizard framework as the page's control once all groups are built.
    setControl(composite);
  }

  public AntMappingGroup getMappingGroup() {
    return mappingGroup;
  }

  public AntReferenceGroup getReferenceGroup() {
    return referenceGroup;
  }

  public AntSteplibGroup getSteplibGroup() {
    return steplibGroup;
  }
}
