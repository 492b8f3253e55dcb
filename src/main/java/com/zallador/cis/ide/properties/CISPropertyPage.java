/*
 * A project property page with one text field for the web application folder, and version
 * information below it. createContents fills the field from the project's CISPropertyStore, and
 * performDefaults empties it. performOk writes the trimmed text back and removes the setting when
 * the text is empty, which makes CISConfig fall back to the internal server's folder.
 */
package com.zallador.cis.ide.properties;

import com.zallador.cis.ide.utils.CISConfig;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Property page of an Ajax enabled project: the folder of its web application, kept in the
 * project's CIS property store, and the version of the NJX runtime in the workspace.
 */
public class CISPropertyPage extends PropertyPage
{
  private Text m_webappFolderText;

  /**
   * Builds a fresh store on each call, from the project that the page's element adapts to.
   */
  private CISPropertyStore getStore()
  {
    return new CISPropertyStore(getElement().getAdapter(IProject.class));
  }

  @Override
  protected Control createContents(Composite parent)
  {
    CISPropertyVersion version = new CISPropertyVersion();
    Composite composite = version.createDefaultComposite(parent, 1);
    Composite folder = version.createDefaultComposite(composite, 2);
    new Label(folder, SWT.NONE).setText(Messages.getString("CISPropertyPage.0")); //$NON-NLS-1$
    m_webappFolderText = new Text(folder, SWT.BORDER);
    m_webappFolderText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    String value = getStore().getPropertyValue(CISConfig.PROP_WEBAPP_FOLDER);
    // An unset value shows as an empty field.
    m_webappFolderText.setText(value == null ? "" : value); //$NON-NLS-1$
    ((GridLayout) composite.getLayout()).verticalSpacing = 10;
    version.addVersionInfo(composite);
    return composite;
  }

  @Override
  protected void performDefaults()
  {
    // Only the field is cleared; the stored value changes only when OK or Apply leads to
    // performOk.
    m_webappFolderText.setText(""); //$NON-NLS-1$
    super.performDefaults();
  }

  @Override
  public boolean performOk()
  {
    String folder = m_webappFolderText.getText().trim();
    try
    {
      getStore().setPropertyValue(CISConfig.PROP_WEBAPP_FOLDER, folder.isEmpty() ? null : folder);
      return true;
    }
    catch (BackingStoreException e)
    {
      // Returning false keeps the page open and shows the store's message.
      setErrorMessage(e.getMessage());
      return false;
    }
  }
}
