/*
 * Shows one checkbox, bound to the "natural.exec.lastmsg" preference, on the only tab of a tab
 * folder. The store comes from NaturalPreferenceContext and is set in the constructor, before
 * createContents reads the initial value from it. Restore Defaults resets only the checkbox to the
 * store default. performOk is the only place the value is written, so cancelling leaves it
 * unchanged.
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
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class NaturalPreferencePageTools extends PreferencePage implements
    IWorkbenchPreferencePage
{
  private Button          buttonLastMsgRetrieve;

  /**
   * Holds the single tab; it is not read again after createContents.
   */
  private TabFolder       tabFolder;

  public NaturalPreferencePageTools()
  {
    setPreferenceStore(NaturalPreferenceContext.getPreferenceStore());
  }

  @Override
  protected Control createContents(Composite parent)
  {
    IPreferenceStore ps = getPreferenceStore();
    Composite compositeTop = new Composite(parent, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 1;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    compositeTop.setLayout(gridLayout);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    compositeTop.setLayoutData(gridData);

    // The tab folder fills the outer composite in both directions.
    tabFolder = new TabFolder(compositeTop, SWT.NONE);
    gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
    tabFolder.setLayoutData(gridData);

    // --- server view ---
    Composite compositeServerView = new Composite(tabFolder, SWT.NONE);
    gridLayout = new GridLayout();
    gridLayout.numColumns = 1;
    // Vertical gap of 9 pixels between rows on the tab page.
    gridLayout.verticalSpacing = 9;
    compositeServerView.setLayout(gridLayout);
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    compositeServerView.setLayoutData(gridData);

    buttonLastMsgRetrieve = new Button(compositeServerView, SWT.CHECK);
    buttonLastMsgRetrieve.setText(Messages.NaturalPreferencePageNaturalLastMsg_Retrieve);
    // Starts from the stored value, not the default.
    buttonLastMsgRetrieve.setSelection(ps.getBoolean("natural.exec.lastmsg"));
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    buttonLastMsgRetrieve.setLayoutData(gridData);

    // The tab item is created after its page and linked to it through setControl; without that
    // link the tab would show no contents.
    TabItem tabItemLastMsg = new TabItem(tabFolder, SWT.NONE);
    tabItemLastMsg.setText(Messages.NaturalPreferencePageNaturalToolsLastMsg);
    tabItemLastMsg.setControl(compositeServerView);

    PlatformUI
        .getWorkbench()
        .getHelpSystem()
        .setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90116");
    return compositeTop;
  }

  public void init(IWorkbench workbench)
  {
    /*
     * nothing to initialize
     */
  }

  @Override
  protected void performDefaults()
  {
    super.performDefaults();
    IPreferenceStore ps = getPreferenceStore();
    // Skipped when the contents were never created, so a button that was never built is not
    // touched.
    if (buttonLastMsgRetrieve != null)
    {
      buttonLastMsgRetrieve.setSelection(ps
          .getDefaultBoolean("natural.exec.lastmsg"));
    }
  }

  @Override
  public boolean performOk()
  {
    IPreferenceStore ps = getPreferenceStore();
    // Writes the selection only if the button exists and always returns true, so OK never fails on
    // this page.
    if (buttonLastMsgRetrieve != null)
    {
      ps.setValue("natural.exec.lastmsg", buttonLastMsgRetrieve
          .getSelection());
    }
    return true;
  }
}
