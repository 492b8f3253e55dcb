package com.zallador.naturalone.natural.ide.properties.workspace;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * The Class NaturalLibraryPropertyRuntimePage allows to edit the runtime
 * limits of a Natural library.
 * 
 */
public class NaturalLibraryPropertyRuntimePage extends PropertyPage implements
		IWorkbenchPropertyPage
{

	/** The is dialog changed. */
	private boolean isDialogChanged = false;

	/** The natural project. */
	private INaturalProject naturalProject = null;

	/** The error message type. */
	private int errorMessageType = IMessageProvider.ERROR;

	/** The error message. */
	private String errorMessage;

	/** The label for limit for processing loops value. */
	private Label labelLt;

	/** The text for limit for processing loops value. */
	private Text txtLt;

	/** The var is lt changed. */
	private boolean isLtChanged = false;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createContents(Composite parent)
	{
		// Create page
		Composite comp = new Composite(parent, SWT.NONE);
		// One column stacks the limits group; the page stays empty when no Natural project was
		// resolved.
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 9;
		gridLayout.numColumns = 1;
		comp.setLayout(gridLayout);

		// Only if Natural properties can be set, display them
		if (naturalProject == null)
		{
			// The message is only set when getNaturalProject threw in setElement; otherwise it is
			// null and only the empty page shows.
			setMessage(errorMessage, errorMessageType);
		}
		else
		{
			createContentsGroupLimit(comp);
		}

		IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
		helpSystem.setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90009");

		return comp;
	}

	/**
	 * Creates the contents group limit.
	 * 
	 * @param comp
	 *            the comp
	 */
	private void createContentsGroupLimit(Composite comp)
	{
		GridData gd;

		Group groupLimit = new Group(comp, SWT.NONE);
		groupLimit.setText("Limits");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		groupLimit.setLayoutData(gd);

		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 9;
		gridLayout.marginWidth = 9;
		gridLayout.marginHeight = 9;
		gridLayout.numColumns = 2;
		groupLimit.setLayout(gridLayout);

		this.labelLt = new Label(groupLimit, SWT.NONE);
		this.labelLt.setText("Processing l&oop limit number (LT):");
		gd = new GridData(SWT.BEGINNING);
		this.labelLt.setLayoutData(gd);

		this.txtLt = new Text(groupLimit, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		this.txtLt.setLayoutData(gd);
		// Runs only when naturalProject is non-null, because createContents skips this group
		// otherwise.
		this.txtLt.setText(String.valueOf(this.naturalProject.getNaturalParserProperties().getLt()));

		this.txtLt.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				labelLtChanged();
			}

		});

		// Ten characters matches the ten-digit pattern below, but values such as 9999999999 still
		// exceed the int range.
		this.txtLt.setTextLimit(10);
		// Drops any inserted chunk that is not 1 to 10 digits. Deletions carry an empty text,
		// which is left empty, so they still go through.
		this.txtLt.addVerifyListener(new VerifyListener()
		{
			public void verifyText(VerifyEvent e)
			{
				// Only allow integers
				if (!e.text.matches("[0-9]{1,10}")) //$NON-NLS-1$
				{
					e.text = "";
				}
			}
		});

		// SWT notifies listeners in registration order, so this runs after labelLtChanged. Its
		// message replaces the one set by verifyLT, but it never changes validity.
		this.txtLt.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent arg0)
			{
				String tStr = txtLt.getText();

				if (tStr.length() > 0)
				{
					if (tStr.matches("[0-9]{1,10}"))
					{
						try
						{
							// Rejects digit strings beyond the int range, e.g. 2147483648.
							Integer.parseInt(tStr);
							setErrorMessage(null);
						}
						catch (NumberFormatException e)
						{
							setErrorMessage("Only integer values allowed as limit for processing loops value");
						}
					}
					else
					{
						setErrorMessage("Only integer values allowed as limit for processing loops value");
					}
				}
				else
				{
					setErrorMessage("Only integer values allowed as limit for processing loops value");
				}
			}
		});
	}

	/**
	 * Label limit for processing loops value changed.
	 */
	private void labelLtChanged()
	{
		this.isDialogChanged = true;
		this.isLtChanged = true;
		// Enable apply button
		getApplyButton().setEnabled(true);
		// Enable ok button
		setValid(true);
		// Clears any earlier error before the value is checked again.
		updateStatus(null);
		if (verifyLT())
		{
			// Nothing
		}
		else
		{
			setValid(false);
		}
	}

	/**
	 * Verify lt.
	 * 
	 * @return true, if successful
	 */
	private boolean verifyLT()
	{
		String ltText = this.txtLt.getText();
		if (ltText.length() > 0)
		{
			try
			{
				// Zero is rejected. Negative input cannot be typed because the verify listener
				// admits digits only.
				if (Integer.valueOf(ltText).intValue() > 0)
				{
					setErrorMessage(null);
				}
				else
				{
					updateStatus("LT value must be a positive integer."); //$NON-NLS-1$
					setValid(false);
					return false;
				}
			}
			catch (NumberFormatException e)
			{
				updateStatus("Invalid format of LT value."); //$NON-NLS-1$
				setValid(false);
				return false;
			}
		}
		else
		{
			updateStatus("LT value must be a positive integer."); //$NON-NLS-1$
			setValid(false);
			return false;
		}

		return true;
	}

	/**
	 * This method is called when the Okay button is clicked by the user.
	 */
	@Override
	public boolean performOk()
	{
		// Only clears the change flags; no LT value is written here.
		if (this.isDialogChanged)
		{
			this.isDialogChanged = false;
			if (this.isLtChanged)
			{
				this.isLtChanged = false;
			}
		}

		return true;
	}

	/**
	 * This method is called when the apply button is pressed. It disables the
	 * apply button and refreshes the container buttons.
	 */
	@Override
	protected void performApply()
	{
		super.performApply();

		// Disable apply button
		this.getApplyButton().setEnabled(false);
		// Refreshes the container so the OK button reflects the current validity.
		getContainer().updateButtons();

	}

	/**
	 * The method being called for setting the properties.
	 * 
	 * @param element
	 *            this specifies the element for the properties
	 */
	@Override
	public void setElement(IAdaptable element)
	{
		// Get the context of the properties
		IProject project = null;

		// An element that does not adapt to a folder leaves naturalProject null, and the page
		// shows no fields.
		IFolder folder = element.getAdapter(IFolder.class);

		if (folder != null)
		{
			project = folder.getProject();

			if (project != null)
			{
				// ... and set context

				try
				{
					this.naturalProject = NaturalProject.getNaturalProject(project);
				}
				catch (Exception e)
				{
					this.errorMessage = "No Natural properties available.";
				}
			}
		}
	}

	/**
	 * Update status.
	 * 
	 * @param message
	 *            the message
	 */
	private void updateStatus(String message)
	{
		setErrorMessage(message);
		setValid(message == null);
	}
}
