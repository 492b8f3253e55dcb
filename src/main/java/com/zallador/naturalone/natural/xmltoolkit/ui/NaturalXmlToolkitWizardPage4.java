/*
 * Builds a wizard page with two text fields: the namespace separator and the replacement for dots
 * in generated variable names. After createControl lays them out, initialize prefills them from
 * the single selected resource. Each value comes from the resource's persistent property,
 * otherwise from the plugin preference store, and from a fixed fallback when the property read
 * fails. The no-argument getters return the fields' current text, so they depend on createControl
 * having run, and every edit goes through dialogChanged, which keeps the page complete without
 * validating input.
 */
package com.zallador.naturalone.natural.xmltoolkit.ui;

import com.zallador.naturalone.natural.common.tools.external.Adapter;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/*
 * The wizard page to enter the namespace separator and the dot sign
 * replacement for generated Natural variable names.
 */
public class NaturalXmlToolkitWizardPage4 extends WizardPage
{
	/**
	 * Selection the wizard was opened with; only initialize reads it.
	 */
	private ISelection selection;

	/**
	 * Read back by getDefaultNamespaceSeparator() and getDefaultDotSign(); both fields stay empty
	 * unless initialize finds a resource.
	 */
	private Text namespaceSeparator;
	private Text dotSign;

	public NaturalXmlToolkitWizardPage4(ISelection selection)
	{
		super("wizardPage");
		setTitle("XML Toolkit");
		setDescription(Messages.NaturalXmlToolkitWizardPage4_2);
		this.selection = selection;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#performHelp()
	 */
	@Override
	public void performHelp()
	{
		// Opens the first related topic of the help context, if the context lists any.
		IContext ctx = HelpSystem.getContext("com.zallador.naturalone.natural.doc.core.90106");
		IHelpResource rez[] = ctx.getRelatedTopics();
		if (rez.length > 0)
		{
			PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(rez[0].getHref());
		}
	}

	public void createControl(Composite parent)
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.zallador.naturalone.natural.doc.core.90106");
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		container.setLayoutData(gd);
		layout.verticalSpacing = 9;

		// Two equal-width columns put each label beside its field.
		Group variableNameReplacements = new Group(container, SWT.NULL);
		variableNameReplacements.setText(Messages.NaturalXmlToolkitWizardPage4_3);
		layout = new GridLayout();
		variableNameReplacements.setLayout(layout);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		variableNameReplacements.setLayoutData(gd);
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 2;
		layout.verticalSpacing = 9;

		Label label = new Label(variableNameReplacements, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitWizardPage4_4);

		namespaceSeparator = new Text(variableNameReplacements, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		namespaceSeparator.setLayoutData(gd);
		namespaceSeparator.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});

		label = new Label(variableNameReplacements, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitWizardPage4_5);

		dotSign = new Text(variableNameReplacements, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		dotSign.setLayoutData(gd);
		dotSign.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});

		// The widgets must exist before initialize writes into them; the trailing dialogChanged
		// marks the page complete even when nothing was prefilled.
		initialize();
		dialogChanged();
		setControl(container);
	}

	/**
	 * Fills both fields only for a structured selection with exactly one element that is, or
	 * adapts through Adapter to, an IResource; otherwise both stay empty.
	 */
	private void initialize()
	{
		if (selection instanceof IStructuredSelection && !selection.isEmpty())
		{
			IStructuredSelection ssel = (IStructuredSelection) selection;
			if (ssel.size() > 1)
				return;

			Object obj = ssel.getFirstElement();
			if (Adapter.isAdapterAvailable(obj, IResource.class))
			{
				obj = Adapter.getAdapter(obj, IResource.class);
			}
			if (obj instanceof IResource)
			{
				namespaceSeparator.setText(getDefaultNamespaceSeparator((IResource) obj));
				dotSign.setText(getDefaultDotSign((IResource) obj));
			}
		}
	}

	public String getDefaultNamespaceSeparator()
	{
		return namespaceSeparator.getText();
	}

	public String getDefaultDotSign()
	{
		return dotSign.getText();
	}

	/**
	 * The resource's property is checked first, then the preference-store value under the same
	 * key; a CoreException from the property read yields "$".
	 */
	public String getDefaultNamespaceSeparator(IResource iRes)
	{
		try
		{
			String value = iRes.getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_NAMESPACESEPARATOR")); //$NON-NLS-1$ //$NON-NLS-2$
			if (value != null)
			{
				return value;
			}

			IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
			return store.getString("NAT_TOOLKIT_NAMESPACESEPARATOR");
		}
		catch (CoreException e)
		{
			return "$";
		}
	}

	/**
	 * Same lookup order under the dot-sign key, with "/" as the fallback when the property read
	 * fails.
	 */
	public String getDefaultDotSign(IResource iRes)
	{
		try
		{
			String value = iRes.getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_DOTSIGN")); //$NON-NLS-1$ //$NON-NLS-2$
			if (value != null)
			{
				return value;
			}

			IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
			return store.getString("NAT_TOOLKIT_DOTSIGN");
		}
		catch (CoreException e)
		{
			return "/";
		}
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
	}

	/**
	 * No input is checked: every change clears the error and keeps the page complete.
	 */
	private void dialogChanged()
	{
		updateStatus(null);
	}

	/**
	 * Page completeness follows only from whether a message was given.
	 */
	private void updateStatus(String message)
	{
		setErrorMessage(message);
		setPageComplete(message == null);
	}
}
