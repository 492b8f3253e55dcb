/*
 * Code-template preference page for the Natural source editor: TemplatePreferencePage supplies the
 * template list and editing, and this subclass only points it at the plugin's template store, its
 * context type registry and the shared Natural preference store, then attaches a help context.
 */
package com.zallador.naturalone.natural.sourceeditor.preferences;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.sourceeditor.main.NaturalSourceEditorPlugin;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.templates.TemplatePreferencePage;

/**
 * Preference page for code templates.
 */
public class NaturalPreferencePageCodeTemplates extends TemplatePreferencePage implements IWorkbenchPreferencePage
{
	public NaturalPreferencePageCodeTemplates()
	{
		setPreferenceStore(NaturalPreferenceContext.getPreferenceStore());
		// Both must be set before createContents runs, which builds the template table from this
		// store and uses the registry to resolve each template's context type.
		setTemplateStore(NaturalSourceEditorPlugin.getDefault().getTemplateStore());
		setContextTypeRegistry(NaturalSourceEditorPlugin.getDefault().getContextTypeRegistry());
	}

	public void init(final IWorkbench workbench)
	{
        // Do nothing
	}

	@Override
	protected Control createContents(final Composite ancestor)
	{
		// Set up help context
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90121"); //$NON-NLS-1$

		Control contents = super.createContents(ancestor);

		return contents;
	}

	@Override
	public boolean performOk()
	{
        // Delegates entirely; the inherited performOk is what commits the edited templates to the
        // template store.
        return super.performOk();
	}
}
