/*
 * Builds the wizard page that asks for the Java source folder of the new user interface component
 * and whether the component gets its own cisconfig.xml. Every edit of the folder field runs the
 * validation, which sets the error message and the page-complete state. The wizard then calls
 * getEditorConfig, which joins the folder to the project source path from the first page and adds
 * the app folder of the wizard's CIS application, so the first page must be complete before a
 * config can be built.
 */
package com.zallador.cis.ide.wizards;

import com.zallador.cis.ide.Messages;
import com.zallador.cis.ide.utils.EditorConfig;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Second page of the new user interface component wizard: the editor settings of the component
 * (Java source folder, own cisconfig.xml).
 */
public class NewUIApplicationPage2 extends WizardPage
{
  private final NewUIApplication m_wizard;
  private Text m_sourceDirText;
  private Button m_useUICisconfigButton;

  public NewUIApplicationPage2(NewUIApplication wizard, ISelection selection)
  {
    super("newUIApplicationPage2"); //$NON-NLS-1$
    m_wizard = wizard;
    setTitle(Messages.getString("NEWUICOMP_PAGE2_TITLE")); //$NON-NLS-1$
    setDescription(Messages.getString("NEWUICOMP_PAGE2_DESCRIPTION")); //$NON-NLS-1$
  }

  @Override
  public void createControl(Composite parent)
  {
    // A two-column grid puts the label and the text field on one row; the check box below spans
    // both columns.
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout(2, false));
    new Label(composite, SWT.NONE).setText("Java &source folder:"); //$NON-NLS-1$
    m_sourceDirText = new Text(composite, SWT.BORDER);
    m_sourceDirText.setText("src"); //$NON-NLS-1$
    m_sourceDirText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    m_useUICisconfigButton = new Button(composite, SWT.CHECK);
    m_useUICisconfigButton.setText("&Use a cisconfig.xml of the user interface component"); //$NON-NLS-1$
    m_useUICisconfigButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    // The listener is added after the default "src" is set, so the explicit call below is what
    // validates the initial text.
    m_sourceDirText.addModifyListener(e -> dialogChanged());
    dialogChanged();
    // JFace shows nothing for the page until its control is set.
    setControl(composite);
  }

  private void dialogChanged()
  {
    String sourceDir = m_sourceDirText.getText().trim();
    String error = null;
    // Any "..", even inside a name such as "a..b", is rejected, so the folder cannot leave the
    // component.
    if (sourceDir.isEmpty() || new Path(sourceDir).isAbsolute() || sourceDir.contains(".."))
      error = "Enter a source folder relative to the user interface component."; //$NON-NLS-1$
    setErrorMessage(error);
    // The wizard cannot advance or finish while the page has an error.
    setPageComplete(error == null);
  }

  /**
   * @return the editor settings of the new component, null while the first page is incomplete
   */
  EditorConfig getEditorConfig()
  {
    // Both values come from the first page and are null until it is filled in, which gives the
    // null result.
    IPath location = m_wizard.getProjectSrcPath();
    IFolder folder = m_wizard.getCisApplication().getAppFolder();
    if (location == null || folder == null)
      return null;
    EditorConfig config = new EditorConfig(folder);
    // The text is trimmed as in the validation, so, for example, location "/p" with " src " gives
    // "/p/src".
    config.setSourceDir(location.append(m_sourceDirText.getText().trim()).toString());
    config.setUseUICisconfig(m_useUICisconfigButton.getSelection());
    return config;
  }
}
