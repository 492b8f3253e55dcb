/*
 * Shows a single checkbox bound to the "tomcat.console.output" key of the preference store
 * supplied by NaturalPreferenceContext. The checkbox is filled from the store when the contents
 * are created, and Restore Defaults resets it to the store's default. Only performOk writes its
 * state back, so cancelling leaves the key unchanged.
 */
package com.zallador.naturalone.natural.ide.preferences;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class NaturalPreferencePageTomcat extends PreferencePage implements
    IWorkbenchPreferencePage
{
  /**
   * Null until createContents runs; performDefaults and performOk skip their work while it is
   * null.
   */
  private Button consoleOutputButton;

  public NaturalPreferencePageTomcat()
  {
    // Set in the constructor so getPreferenceStore already returns this store when createContents
    // runs.
    setPreferenceStore(NaturalPreferenceContext.getPreferenceStore());
  }

  @Override
  protected Control createContents(Composite parent)
  {
    IPreferenceStore ps = getPreferenceStore();
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    // Single column, with no margins, so the checkbox lines up with the page edge.
    gridLayout.numColumns = 1;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    composite.setLayout(gridLayout);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    composite.setLayoutData(gridData);

    consoleOutputButton = new Button(composite, SWT.CHECK);
    consoleOutputButton.setText(Messages.NaturalPreferencePageRoot_ConsoleOutput);
    consoleOutputButton.setSelection(ps.getBoolean("tomcat.console.output"));

    PlatformUI.getWorkbench().getHelpSystem()
        .setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90130");
    return composite;
  }

  public void init(IWorkbench workbench)
  {
    /*
     * empty
     */
  }

  @Override
  protected void performDefaults()
  {
    super.performDefaults();
    IPreferenceStore ps = getPreferenceStore();
    // Restores only the checkbox, from the store's default; the stored value changes only on OK.
    if (consoleOutputButton != null) {
      consoleOutputButton.setSelection(ps.getDefaultBoolean("tomcat.console.output"));
    }
  }

  @Override
  public boolean performOk()
  {
    IPreferenceStore ps = getPreferenceStore();
    if (consoleOutputButton != null) {
      // Always returns true, so there is no validation and OK always closes with the current
      // selection saved.
      ps.setValue("tomcat.console.output", consoleOutputButton.getSelection());
    }
    return true;
  }
}
