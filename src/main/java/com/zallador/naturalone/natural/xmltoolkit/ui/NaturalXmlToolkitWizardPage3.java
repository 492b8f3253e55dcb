/*
 * Builds a wizard page where the user edits a counter separator, replacement strings for seven
 * special characters in generated variable names, and two on/off options. createControl lays out
 * the widgets and then calls initialize, which prefills them from the single selected resource.
 * Each value comes from the resource's persistent property under a shared qualifier, otherwise
 * from the plugin preference store, and from a hard-coded fallback when reading the property
 * throws. The no-argument getters read the widgets' current state, so they work only after
 * createControl has run. Every text edit goes through dialogChanged, which keeps the page complete
 * without validating anything.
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
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/*
 * The wizard page to enter the counter separator and the replacements
 * for special characters in generated Natural variable names.
 */
public class NaturalXmlToolkitWizardPage3 extends WizardPage
{
	/**
	 * Selection the wizard was opened with; only initialize reads it, to find the resource whose
	 * stored settings prefill the fields.
	 */
	private ISelection selection;

	/**
	 * These checkboxes sit in a group that createControl hides, so the user never sees them, yet
	 * initialize still sets them and the getters still report their state.
	 */
	private Button parseStatement;
	private Button xArrays;
	
	/**
	 * Single-line inputs for the counter separator and the replacement strings; each calls
	 * dialogChanged on every edit, and its text is what the matching no-argument getter returns.
	 */
	private Text numberSign;
	private Text plusSign;
	private Text slashSign;
	private Text atSign;
	private Text paragraphSign;
	private Text ampersandSign;
	private Text dollarSign;
	private Text counterSeparator;

	/**
	 * Only stores the selection; no widgets exist until createControl runs, so the no-argument
	 * getters must not be called before then.
	 */
	public NaturalXmlToolkitWizardPage3(ISelection selection)
	{
		super("wizardPage");
		setTitle("XML Toolkit");
		setDescription(Messages.NaturalXmlToolkitWizardPage3_2);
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
		// Looks up the page's help context and opens its first related topic; when the context
		// lists no topics, nothing is shown.
		IContext ctx = HelpSystem.getContext("com.zallador.naturalone.natural.doc.core.90106");
		IHelpResource rez[] = ctx.getRelatedTopics();
		if (rez.length > 0)
		{
			PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(rez[0].getHref());
		}
	}
	
	public void createControl(Composite parent)
	{
		// Registers the same context id that performHelp uses, so context help on the page
		// resolves to the same documentation.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.zallador.naturalone.natural.doc.core.90106");
		Composite container = new Composite(parent, SWT.NULL);

		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		container.setLayoutData(gd);

		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 9;
		container.setLayout(layout);

		// First group: a two-column grid with equal column widths, so each label sits to the left
		// of its text field on one row.
		Group additionalNaturalFields = new Group(container, SWT.NULL);
		additionalNaturalFields.setText(Messages.NaturalXmlToolkitWizardPage3_3);
		layout = new GridLayout();
		additionalNaturalFields.setLayout(layout);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		additionalNaturalFields.setLayoutData(gd);
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 2;
		layout.verticalSpacing = 9;
		
		Label label = new Label(additionalNaturalFields, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitWizardPage3_0);

		counterSeparator = new Text(additionalNaturalFields, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		counterSeparator.setLayoutData(gd);
		counterSeparator.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});
		
		// Second group uses the same two-column label/field grid, with one row per
		// special-character replacement.
		Group variableNameReplacements = new Group(container, SWT.NULL);
		variableNameReplacements.setText(Messages.NaturalXmlToolkitWizardPage3_5);
		layout = new GridLayout();
		variableNameReplacements.setLayout(layout);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		variableNameReplacements.setLayoutData(gd);
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 2;
		layout.verticalSpacing = 9;
		
		label = new Label(variableNameReplacements, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitWizardPage3_6);

		plusSign = new Text(variableNameReplacements, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		plusSign.setLayoutData(gd);
		plusSign.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});
		
		label = new Label(variableNameReplacements, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitWizardPage3_7);

		numberSign = new Text(variableNameReplacements, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		numberSign.setLayoutData(gd);
		numberSign.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});
		
		label = new Label(variableNameReplacements, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitWizardPage3_8);

		slashSign = new Text(variableNameReplacements, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		slashSign.setLayoutData(gd);
		slashSign.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});

		label = new Label(variableNameReplacements, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitWizardPage3_9);

		atSign = new Text(variableNameReplacements, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		atSign.setLayoutData(gd);
		atSign.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});
		
		label = new Label(variableNameReplacements, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitWizardPage3_10);

		paragraphSign = new Text(variableNameReplacements, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		paragraphSign.setLayoutData(gd);
		paragraphSign.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});
		
		label = new Label(variableNameReplacements, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitWizardPage3_11);

		ampersandSign = new Text(variableNameReplacements, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		ampersandSign.setLayoutData(gd);
		ampersandSign.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});
		
		label = new Label(variableNameReplacements, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitWizardPage3_12);

		dollarSign = new Text(variableNameReplacements, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		dollarSign.setLayoutData(gd);
		dollarSign.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});
				
		// Third group holds the two option checkboxes in a four-column row (checkbox, label,
		// checkbox, label); setVisible(false) hides it, but its controls are still created and
		// initialized.
		Group codeGeneration = new Group(container, SWT.NULL);
		codeGeneration.setText(Messages.NaturalXmlToolkitWizardPage3_13);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		codeGeneration.setLayoutData(gd);
		layout = new GridLayout();
		codeGeneration.setLayout(layout);
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 4;
		layout.verticalSpacing = 9;
		codeGeneration.setVisible(false);
		
		parseStatement = new Button(codeGeneration, SWT.CHECK);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		parseStatement.setLayoutData(gd);
		// Only key release is listened to, so toggling with the mouse changes the selection
		// without calling dialogChanged; the state is read later through getDefaultParseStatement,
		// not tracked here.
		parseStatement.addKeyListener(new KeyListener()
		{
			public void keyReleased(KeyEvent e)
			{
				dialogChanged();
			}

			public void keyPressed(KeyEvent e)
			{
			}
		});
		
		label = new Label(codeGeneration, SWT.NULL);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		label.setLayoutData(gd);
		label.setText(Messages.NaturalXmlToolkitWizardPage3_14);

		xArrays = new Button(codeGeneration, SWT.CHECK);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		xArrays.setLayoutData(gd);
		xArrays.addKeyListener(new KeyListener()
		{
			public void keyReleased(KeyEvent e)
			{
				dialogChanged();
			}

			public void keyPressed(KeyEvent e)
			{
			}
		});
		
		label = new Label(codeGeneration, SWT.NULL);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		label.setLayoutData(gd);
		label.setText(Messages.NaturalXmlToolkitWizardPage3_15);
		
		// initialize runs only after all widgets exist because it writes into them; dialogChanged
		// follows so the page is marked complete even when initialize filled nothing and no modify
		// event fired.
		initialize();
		dialogChanged();
		setControl(container);
	}

	/**
	 * Prefills the controls only when the selection is a structured selection holding exactly one
	 * element that is, or is adapted to, an IResource; empty, multiple or non-resource selections
	 * leave every field empty and both checkboxes unchecked.
	 */
	private void initialize()
	{
		if (selection instanceof IStructuredSelection && !selection.isEmpty())
		{
			IStructuredSelection ssel = (IStructuredSelection) selection;
			if (ssel.size() > 1)
				return;

			Object obj = ssel.getFirstElement();
			// Elements that are not resources themselves are passed through Adapter, so an
			// adaptable element can still supply its resource.
			if (Adapter.isAdapterAvailable(obj, IResource.class))
			{
				obj = Adapter.getAdapter(obj, IResource.class);
			}
			if (obj instanceof IResource)
			{
				// Each setText fires that field's modify listener, so dialogChanged runs once per
				// field during prefilling.
				counterSeparator.setText(getDefaultCounterSeparator((IResource) obj));
				plusSign.setText(getDefaultPlusSign((IResource) obj));
				numberSign.setText(getDefaultNumberSign((IResource) obj));
				slashSign.setText(getDefaultSlashSign((IResource) obj));
				atSign.setText(getDefaultAtSign((IResource) obj));
				paragraphSign.setText(getDefaultParagraphSign((IResource) obj));
				ampersandSign.setText(getDefaultAmpersandSign((IResource) obj));
				dollarSign.setText(getDefaultDollarSign((IResource) obj));
				parseStatement.setSelection(getDefaultParseStatement((IResource) obj));
				xArrays.setSelection(getDefaultXArrays((IResource) obj));
			}
		}
	}

	/**
	 * The no-argument getters return what the controls currently hold, including user edits, not
	 * the stored defaults; because they read widgets, createControl must have run first.
	 */
	public String getDefaultCounterSeparator()
	{
		return counterSeparator.getText();
	}

	public String getDefaultPlusSign()
	{
		return plusSign.getText();
	}

	public String getDefaultNumberSign()
	{
		return numberSign.getText();
	}

	public String getDefaultSlashSign()
	{
		return slashSign.getText();
	}

	public String getDefaultAtSign()
	{
		return atSign.getText();
	}

	public String getDefaultParagraphSign()
	{
		return paragraphSign.getText();
	}

	public String getDefaultAmpersandSign()
	{
		return ampersandSign.getText();
	}

	public String getDefaultDollarSign()
	{
		return dollarSign.getText();
	}

	public boolean getDefaultParseStatement()
	{
		return parseStatement.getSelection();
	}

	public boolean getDefaultXArrays()
	{
		return xArrays.getSelection();
	}

	/**
	 * Resolves the value in three steps: the resource's persistent property wins when it is set;
	 * otherwise the preference-store value for the same key is used; if reading the property
	 * throws CoreException, "C@" is returned. The other getDefault...(IResource) methods follow
	 * the same order with their own keys and fallbacks.
	 */
	public String getDefaultCounterSeparator(IResource iRes)
	{
		try
		{
			String value = iRes.getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_COUNTERPREFIX")); //$NON-NLS-1$ //$NON-NLS-2$
			if (value != null)
			{
				return value;
			}

			// Reached only when the property is unset; getString yields the store's default for
			// the key when no value was saved.
			IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
			return store.getString("NAT_TOOLKIT_COUNTERPREFIX");
		}
		catch (CoreException e)
		{
			return "C@";
		}
	}

	public String getDefaultPlusSign(IResource iRes)
	{
		try
		{
			String value = iRes.getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_PLUSSIGN")); //$NON-NLS-1$ //$NON-NLS-2$
			if (value != null)
			{
				return value;
			}

			IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
			return store.getString("NAT_TOOLKIT_PLUSSIGN");
		}
		catch (CoreException e)
		{
			return "plus_";
		}
	}

	public String getDefaultNumberSign(IResource iRes)
	{
		try
		{
			String value = iRes.getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_NUMBERSIGN")); //$NON-NLS-1$ //$NON-NLS-2$
			if (value != null)
			{
				return value;
			}

			IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
			return store.getString("NAT_TOOLKIT_NUMBERSIGN");
		}
		catch (CoreException e)
		{
			return "hash_";
		}
	}

	public String getDefaultSlashSign(IResource iRes)
	{
		try
		{
			String value = iRes.getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_SLASHSIGN")); //$NON-NLS-1$ //$NON-NLS-2$
			if (value != null)
			{
				return value;
			}

			IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
			return store.getString("NAT_TOOLKIT_SLASHSIGN");
		}
		catch (CoreException e)
		{
			return "_slash_";
		}
	}

	public String getDefaultAtSign(IResource iRes)
	{
		try
		{
			String value = iRes.getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_ATSIGN")); //$NON-NLS-1$ //$NON-NLS-2$
			if (value != null)
			{
				return value;
			}

			IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
			return store.getString("NAT_TOOLKIT_ATSIGN");
		}
		catch (CoreException e)
		{
			return "_at_";
		}
	}

	public String getDefaultParagraphSign(IResource iRes)
	{
		try
		{
			String value = iRes.getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_PARAGRAPHSIGN")); //$NON-NLS-1$ //$NON-NLS-2$
			if (value != null)
			{
				return value;
			}

			IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
			return store.getString("NAT_TOOLKIT_PARAGRAPHSIGN");
		}
		catch (CoreException e)
		{
			return "_paragraph_";
		}
	}

	public String getDefaultAmpersandSign(IResource iRes)
	{
		try
		{
			String value = iRes.getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_AMPERSANDSIGN")); //$NON-NLS-1$ //$NON-NLS-2$
			if (value != null)
			{
				return value;
			}

			IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
			return store.getString("NAT_TOOLKIT_AMPERSANDSIGN");
		}
		catch (CoreException e)
		{
			return "_ampersand_";
		}
	}

	public String getDefaultDollarSign(IResource iRes)
	{
		try
		{
			String value = iRes.getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_DOLLARSIGN")); //$NON-NLS-1$ //$NON-NLS-2$
			if (value != null)
			{
				return value;
			}

			IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
			return store.getString("NAT_TOOLKIT_DOLLARSIGN");
		}
		catch (CoreException e)
		{
			return "_dollar_";
		}
	}

	/**
	 * The property is stored as text and counts as true only when it equals "true" ignoring case,
	 * so "TRUE" gives true while "yes" or "1" gives false. Without a property, the preference
	 * store's boolean is used, and a failed property read defaults to true.
	 */
	public boolean getDefaultXArrays(IResource iRes)
	{
		try
		{
			String value = iRes.getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_XARRAYS")); //$NON-NLS-1$ //$NON-NLS-2$
			if (value != null)
			{
				return value.equalsIgnoreCase("true");
			}

			IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
			return store.getBoolean("NAT_TOOLKIT_XARRAYS");
		}
		catch (CoreException e)
		{
			return true;
		}
	}

	/**
	 * Same three-step resolution as getDefaultXArrays, but under the parse-statement key.
	 */
	public boolean getDefaultParseStatement(IResource iRes)
	{
		try
		{
			String value = iRes.getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_PARSESTATEMENT")); //$NON-NLS-1$ //$NON-NLS-2$
			if (value != null)
			{
				return value.equalsIgnoreCase("true");
			}

			IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
			return store.getBoolean("NAT_TOOLKIT_PARSESTATEMENT");
		}
		catch (CoreException e)
		{
			return true;
		}
	}

	/**
	 * Only delegates to the superclass; the page does no extra work when it is shown or hidden.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
	}

	/**
	 * Called after every field edit and at the end of createControl; it checks nothing and always
	 * clears the error and marks the page complete.
	 */
	private void dialogChanged()
	{
		updateStatus(null);
	}

	/**
	 * A null message clears the error line and marks the page complete, while a non-null one would
	 * show the message and block completion; dialogChanged only ever passes null.
	 */
	private void updateStatus(String message)
	{
		setErrorMessage(message);
		setPageComplete(message == null);
	}
}
