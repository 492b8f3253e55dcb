/*
 * Wizard page whose only control is a group made by the factory passed in; the group fills the
 * page, and the wizard reaches its data through getGroup.
 */
package com.zallador.naturalone.natural.ant.tools;

import java.util.function.BiFunction;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page showing one table group of an Ant wizard.
 * 
 * @param <G>
 *          the group
 */
public class AntGroupWizardPage<G extends Composite> extends WizardPage {

  private final BiFunction<IWizardPage, Composite, G> groupFactory;
  /**
   * Null until createControl runs, so getGroup must not be used before the page's controls exist.
   */
  private G group;

  /**
   * @param groupFactory
   *          creates the group for this page in the given parent
   */
  public AntGroupWizardPage(String title, String description, BiFunction<IWizardPage, Composite, G> groupFactory) {
    super("groupPage");
    setTitle(title);
    setDescription(description);
    this.groupFactory = groupFactory;
  }

  @Override
  public void createControl(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout(1, false));
    // The factory gets this page and the composite to fill, so the group knows the page it belongs
    // to.
    group = groupFactory.apply(this, composite);
    group.setLayoutData(new GridData(GridData.FILL_BOTH));
    setControl(composite);
  }

  public G getGroup() {
    return group;
  }
}
