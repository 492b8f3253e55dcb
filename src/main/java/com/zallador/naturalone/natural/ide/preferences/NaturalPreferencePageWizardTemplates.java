/*
 * Reuses the platform template editor page for the plugin's templates, taking the template store
 * and context type registry from NaturalIdePlugin and the preference store from
 * NaturalPreferenceContext. The constructor sets all three before the superclass builds its
 * controls. On OK, the superclass result is kept and the plugin's preferences are then saved.
 */
package com.zallador.naturalone.natural.ide.preferences;

import com.zallador.naturalone.natural.ide.main.internal.NaturalIdePlugin;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.templates.TemplatePreferencePage;

/**
 * A Natural preference page on which Natural templates can be configured.
 */
public class NaturalPreferencePageWizardTemplates extends
    TemplatePreferencePage implements IWorkbenchPreferencePage
{
  public NaturalPreferencePageWizardTemplates()
  {
    setPreferenceStore(NaturalPreferenceContext.getPreferenceStore());
    // The template store and registry must be set here, because the superclass lists and edits
    // templates from them when its contents are built.
    setTemplateStore(NaturalIdePlugin.getDefault().getTemplateStore());
    setContextTypeRegistry(NaturalIdePlugin.getDefault()
        .getContextTypeRegistry());
    setMessage(Messages.NaturalPreferencePageWizardTemplates_ObjectTemplates);
  }

  public void init(IWorkbench workbench)
  {
    /*
     * empty
     */
  }

  @Override
  protected Control createContents(Composite ancestor)
  {
    // The superclass builds the template table and buttons; this override only adds the help
    // context.
    Control control = super.createContents(ancestor);
    // assign help id
    PlatformUI.getWorkbench().getHelpSystem()
        .setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90125");
    return control;
  }

  @Override
  public boolean performOk()
  {
      boolean ok = super.performOk();
      // Runs whatever super.performOk returned, and the page reports that same result.
      NaturalIdePlugin.getDefault().savePluginPreferences();
      return ok;
  }

}
