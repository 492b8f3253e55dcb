/*
 * Lets the user choose shared or private development mode for a Natural library folder, edit its
 * steplibs and its *STEPLIB (NSV) library, and saves the changes on OK. setElement runs first: it
 * resolves the folder's project and library, finds or inserts the library's Natsec runtime
 * profile, and reads the current private mode, steplibs and NSV; if any step fails, steplibs are
 * marked unavailable. createContents builds the mode combo and, when steplibs are available, a
 * NaturalSteplibGroup backed by a PropertiesSteplibDataModel. Widget listeners set the flags
 * dialogChanged, privateModeChanged and steplibChanged. performOk writes back only what those
 * flags mark, and performCancel restores the private mode read at startup.
 */
package com.zallador.naturalone.natural.ide.properties.workspace;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileLibrary;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.ide.dialogs.steplib.NaturalSteplibGroup;
import com.zallador.naturalone.natural.ide.properties.project.internal.PropertiesSteplibDataModel;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * The Class NaturalLibraryPropertySteplibsPage shows the development mode and
 * the steplib settings of a Natural library.
 */
public class NaturalLibraryPropertySteplibsPage extends PropertyPage implements
    IWorkbenchPropertyPage
{

	/** The Constant MAX_STEPLIBS. */
	private static final int MAX_STEPLIBS = 8;

	/** The development mode choices. */
	private static String listDevMode[] =
	{ "Shared", "Private" };

	/** The natural project. */
	private INaturalProject naturalProject = null;

	/** The natural library. */
	private INaturalLibrary naturalLibrary = null;

	/** The current steplibs. */
	private INaturalLibrary currentSteplibs[] = null;

	/** The current steplib NSV. */
	private INaturalLibrary currentSteplibNSV = null;

	/** The steplib data model. */
	private PropertiesSteplibDataModel steplibDataModel = null;

	/** The error message. */
	private String errorMessage = null;

	/** The error message type. */
	private int errorMessageType = IMessageProvider.ERROR;

	/** The dialog changed. */
	private boolean dialogChanged = false;

	/** The steplib changed. */
	private boolean steplibChanged = false;

	/** The private mode changed. */
	private boolean privateModeChanged = false;

	/** The steplibs available. */
	private boolean steplibsAvailable = true;

	/** The private mode. */
	private boolean privateMode = false;

	/** The private mode save. */
	private boolean privateModeSave = false;

	/** The natural steplib group. */
	private NaturalSteplibGroup naturalSteplibGroup;

	/** The old steplib name */
	private String oldSteplibNSV = "";

	/** The widget for development mode. */
	private Combo comboDevMode = null;

	/**
	 * Project-level Natsec runtime profile, fetched in setElement; performOk asks it to write its
	 * properties into its XML document after any save.
	 */
	private INatsecRuntimeProfileProject currentProfileProject = null;

	/**
	 * This library's entry in the project profile; its private mode is written every time the
	 * environment properties' private mode is written, so the two stay equal.
	 */
	private INatsecRuntimeProfileLibrary currentProfileLibrary = null;

	/**
	 * Instantiates a new natural library property steplibs page.
	 */
	public NaturalLibraryPropertySteplibsPage()
	{
		super();
	}

	/**
	 * On cancel, the information on the private-mode must be set back to the
	 * startup-information
	 */
	@Override
	public boolean performCancel()
	{
		// The steplib group's modify listener may already have persisted a new private mode, so
		// cancel writes privateModeSave back to both the environment properties and the profile
		// entry.
		if (this.privateModeChanged)
		{
			this.naturalProject.getEnvironmentProperties()
			    .setPrivateModePersistent(this.naturalLibrary, this.privateModeSave);
			this.currentProfileLibrary.setPrivateMode(this.privateModeSave);
		}
		return super.performCancel();
	}

	/**
	 * On ok, the private-mode must be set and the STEPLIBs must be written
	 * persistent into the library-property
	 */
	@Override
	public boolean performOk()
	{
		// The group keeps its own NSV change flag, which does not set dialogChanged, so it is
		// checked here as well.
		if (isDialogChanged() || (this.naturalSteplibGroup != null && this.naturalSteplibGroup.isSteplibNSVChanged()))
		{
			setDialogChanged(false);

			// Set by each of the three writes below; it decides whether the profile is updated at
			// the end.
			boolean updateProfile = false;

			// Check private mode
			if (isPrivateModeChanged())
			{
				// Selecting the mode that is already stored writes nothing. For example, stored
				// false and chosen false skips this block, and privateModeChanged stays set.
				if (naturalProject.getEnvironmentProperties().isPrivateMode(this.naturalLibrary) != this.privateMode)
				{
					setPrivateModeChanged(false);
					// Deletion is offered only when switching to shared mode while a private-mode
					// library exists on the server.
					if (!this.privateMode
					    && naturalProject.getEnvironmentProperties().hasPrivateLibrary(this.naturalLibrary))
					{
						// only offer to delete library if private library
						// exists
						if (FeedBack.displayQuestion(
						    "Delete private-mode library",
						    "You have switched from private mode to shared mode. The private-mode library '"
						        + this.naturalLibrary.getPrivateName()
						        + "' of library '"
						        + this.naturalLibrary.getName()
						        + "' still exist on the server. This private-mode library will not be used in shared mode.\r\nDo you want to delete the private-mode library '"
						        + this.naturalLibrary.getPrivateName() + "' ?"))
						{
							if (this.naturalLibrary != null)
							{
								// Delete private-library from database
								try
								{
									// Library and project exceptions are only logged, while IO and
									// PAL result failures are shown to the user. In every case the
									// new mode is still persisted below.
									this.naturalProject.getConnection().deletePrivateLibrary(this.naturalLibrary);
								}
								catch (NaturalLibraryException e)
								{
									NaturalLog.logError(e);
								}
								catch (NaturalProjectException e)
								{
									NaturalLog.logError(e);
								}
								catch (final IOException e)
								{
									FeedBack.displayError("Delete Natural Library", e.getMessage(), FeedBack
									    .getErrorStatus("Deletion of private-mode library '"
									        + this.naturalLibrary.getPrivateName() + "' failed!", e));
								}
								catch (final PalResultException e)
								{
									FeedBack.displayError("Delete Natural Library", e.getMessage(), FeedBack
									    .getErrorStatus("Deletion of private-mode library '"
									        + this.naturalLibrary.getPrivateName() + "' failed!", e));
								}
							}
						}
					}

					// The environment properties and the profile entry are written in the same
					// step so they hold the same mode.
					this.naturalProject.getEnvironmentProperties().setPrivateModePersistent(this.naturalLibrary,
					    this.privateMode);
					this.currentProfileLibrary.setPrivateMode(this.privateMode);
					updateProfile = true;
				}
			}

			// Set steplibs
			if (isSteplibChanged())
			{
				setSteplibChanged(false);
				// steplibChanged is set by any modify event from the group, including NSV edits;
				// the model's own modified flag decides whether the steplib list is actually
				// saved.
				if (this.steplibDataModel.getModified())
				{
					// Save STEPLIBs
					try
					{
						// The model turns its rows into library objects for this project before
						// they are stored on the library.
						INaturalLibrary naturalSteplibs[] = this.steplibDataModel
						    .toPropertiesNaturalSteplibsArray(this.naturalProject);
						this.naturalLibrary.setSteplibsPersistent(naturalSteplibs);
					}
					catch (NaturalLibraryException e)
					{
						e.printStackTrace();
					}
					updateProfile = true;
				}
			}
			// Set steplib NSV
			if (this.naturalSteplibGroup != null && this.naturalSteplibGroup.isSteplibNSVChanged())
			{
				INaturalLibrary libSteplibNSV = null;

				String newSteplibNSV = this.steplibDataModel.getSteplibNSV();
				// The comparison ignores case, so changing "ABC" to "abc" counts as no change and
				// nothing is written.
				if (!this.oldSteplibNSV.equalsIgnoreCase(newSteplibNSV))
				{
					// An empty name clears the NSV. A non-empty name must pass checkName,
					// otherwise nothing is written and the old NSV remains.
					if (newSteplibNSV.isEmpty() || NaturalLibrary.checkName(this.naturalProject, newSteplibNSV))
					{
						if (!newSteplibNSV.isEmpty())
						{
							try
							{
								libSteplibNSV = NaturalLibrary.create(this.naturalProject, newSteplibNSV);
							}
							catch (NaturalLibraryException e)
							{
								e.printStackTrace();
							}
						}
						// libSteplibNSV is still null when the name was empty or create threw, and
						// that null is what gets stored.
						this.naturalLibrary.setSteplibNSVPersistent(libSteplibNSV);
						updateProfile = true;
					}
				}
			}
			// Runs if the private mode, the steplibs or the NSV was written above.
			if (updateProfile)
			{
				// update the profile if steplibs or private-mode or steplibNSV
				// have changed.
				if (this.currentProfileProject == null)
				{
					this.naturalProject.getNatsecRuntimeProfileProject();
				}
				else
				{

					// Writes the profile's Natsec properties, including the private mode set
					// above, into its XML document.
					this.currentProfileProject.updateNatsecPropertiesInXmlDoc();
				}
			}
		}
		// Returns true on every path, so the dialog closes even when a save step failed.
		return true;
	}

	/**
	 * The setElement method gives access to the Natural folder and project
	 * object
	 */
	@Override
	public void setElement(IAdaptable element)
	{
		// Get the context of the properties
		IProject project = null;

		// If the element does not adapt to a folder, the page reports that no steplibs are
		// available.
		IFolder folder = element.getAdapter(IFolder.class);
		if (folder != null)
		{
			project = folder.getProject();
			if (project != null)
			{
				// ... and set context
				try
				{
					// If this throws, naturalProject stays null and the message is shown later by
					// createContents.
					this.naturalProject = NaturalProject.getNaturalProject(project);
				}
				catch (Exception e)
				{
					this.errorMessage = "No Natural properties available.";
				}
				if (this.naturalProject != null)
				{
					try
					{
						this.naturalLibrary = NaturalLibrary.create(folder);

						// The profile lookup runs only while no library profile is held. If the
						// project profile has no entry for this library name, a new entry is
						// inserted.
						if (this.currentProfileLibrary == null && this.naturalLibrary != null
						    && this.naturalProject != null)
						{
							this.currentProfileProject = this.naturalProject.getNatsecRuntimeProfileProject();
							this.currentProfileLibrary = this.currentProfileProject
							    .getLibraryProfile(this.naturalLibrary.getName());
							if (this.currentProfileLibrary == null)
							{

								this.currentProfileLibrary = this.currentProfileProject
								    .insertNewLibraryProfile(this.naturalLibrary.getName());
							}
						}
						this.privateMode = this.naturalProject.getEnvironmentProperties().isPrivateMode(
						    this.naturalLibrary);
						if (this.naturalLibrary != null)
						{
							// These values seed the data model and oldSteplibNSV in
							// createContents.
							this.currentSteplibNSV = this.naturalLibrary.getSteplibNSV();
							this.currentSteplibs = this.naturalLibrary.getSteplibs();
							// Any non-null array passes this test, including an empty one.
							if (this.currentSteplibs.length >= 0)
							{
								// Everything is ok. Show Page.
								super.setElement(element);
							}
							else
							{
								updateStatusNoSteplibs();
							}
						}
					}
					catch (NaturalLibraryException e)
					{
						// Every failure path goes through updateStatusNoSteplibs, which hides the
						// steplib group and marks the page invalid.
						updateStatusNoSteplibs();
					}
				}
				else
				{
					updateStatusNoSteplibs();
				}
			}
			else
			{
				updateStatusNoSteplibs();
			}
		}
		else
		{
			updateStatusNoSteplibs();
		}
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent)
	{
		super.createControl(parent);
		// The defaults button exists only after super.createControl has built the button bar, so
		// it is hidden afterwards.
		getDefaultsButton().setVisible(false);
	}

	/**
	 * Creates the development mode selection and the steplibs group.
	 */
	@Override
	protected Control createContents(Composite parent)
	{
		// Create page
		GridLayout gridLayout;
		GridData gridData;

		Composite panel = new Composite(parent, SWT.NONE);

		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		panel.setLayout(gridLayout);

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		panel.setLayoutData(gridData);

		// Just a group

		Composite group1 = new Composite(panel, SWT.NONE);

		gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 9;
		group1.setLayout(gridLayout);

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		group1.setLayoutData(gridData);

		final Label labelDevMode = new Label(group1, SWT.NONE);
		labelDevMode.setText("&Development mode:");
		GridData gd = new GridData(SWT.BEGINNING);
		labelDevMode.setLayoutData(gd);
		this.comboDevMode = new Combo(group1, SWT.READ_ONLY);
		this.comboDevMode.setItems(listDevMode);

		// Index 1 is "Private" and index 0 is "Shared"; privateMode was read in setElement.
		if (this.privateMode)
		{
			this.comboDevMode.setText(listDevMode[1]);
		}
		else
		{
			this.comboDevMode.setText(listDevMode[0]);
		}
		this.comboDevMode.addSelectionListener(new SelectionListener()
		{
			// A default selection with Private chosen moves the combo back to index 0, so
			// privateMode ends up false while the change flag is still set.
			public void widgetDefaultSelected(SelectionEvent e)
			{
				if (NaturalLibraryPropertySteplibsPage.this.comboDevMode.getSelectionIndex() > 0)
				{
					NaturalLibraryPropertySteplibsPage.this.comboDevMode.select(0);
				}
				NaturalLibraryPropertySteplibsPage.this.privateMode = NaturalLibraryPropertySteplibsPage.this.comboDevMode
				    .getSelectionIndex() > 0;
				NaturalLibraryPropertySteplibsPage.this.setPrivateModeChanged(true);
			}

			// A normal selection goes through labelDevModeSelected, which marks the dialog changed
			// and passes the mode to the steplib group.
			public void widgetSelected(SelectionEvent e)
			{
				labelDevModeSelected();
				NaturalLibraryPropertySteplibsPage.this.privateMode = NaturalLibraryPropertySteplibsPage.this.comboDevMode
				    .getSelectionIndex() > 0;
				NaturalLibraryPropertySteplibsPage.this.setPrivateModeChanged(true);

			}
		});
		// Only a non-temporary project may change the mode; the combo can be disabled again below
		// when there is no security server.
		this.comboDevMode.setEnabled(this.naturalProject != null && !this.naturalProject.isTemporary());

		// steplibsAvailable stays true unless setElement took one of its failure paths.
		if (this.steplibsAvailable)
		{
			// Steplibs group
			this.steplibDataModel = new PropertiesSteplibDataModel(this.naturalProject, this.currentSteplibs,
			    NaturalLibraryPropertySteplibsPage.MAX_STEPLIBS);

			// With no NSV library, oldSteplibNSV stays "", which performOk and updateStatus treat
			// as no NSV.
			if (this.currentSteplibNSV != null)
			{
				this.oldSteplibNSV = this.currentSteplibNSV.getName();
			}
			this.steplibDataModel.setSteplibNSV(this.oldSteplibNSV);
			this.naturalSteplibGroup = new NaturalSteplibGroup(panel, this.naturalProject, this.naturalLibrary, SWT.NONE);
			this.naturalSteplibGroup.setSteplibDataModel(this.steplibDataModel,
			    NaturalLibraryPropertySteplibsPage.MAX_STEPLIBS);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			this.naturalSteplibGroup.setLayoutData(gridData);

			this.naturalSteplibGroup.addModifyListener(new Listener()
			{
				@Override
				public void handleEvent(Event event)
				{
					if (event.type == SWT.Modify)
					{
						// A pending mode change is persisted at once to both stores.
						// privateModeChanged stays true, so performCancel can still restore
						// privateModeSave.
						if (NaturalLibraryPropertySteplibsPage.this.privateModeChanged)
						{
							// save this private mode now
							NaturalLibraryPropertySteplibsPage.this.naturalProject.getEnvironmentProperties()
							    .setPrivateModePersistent(NaturalLibraryPropertySteplibsPage.this.naturalLibrary,
							        NaturalLibraryPropertySteplibsPage.this.privateMode);
							NaturalLibraryPropertySteplibsPage.this.currentProfileLibrary
							    .setPrivateMode(NaturalLibraryPropertySteplibsPage.this.privateMode);
						}
						setSteplibChanged(true);
						updateStatus();
					}
				}
			});
			this.naturalSteplibGroup.setSteplibNSV(this.oldSteplibNSV);
			this.naturalSteplibGroup.setPrivateMode(this.privateMode);
			// Baseline that performCancel restores.
			this.privateModeSave = this.privateMode;
			this.naturalSteplibGroup.setGeneratePrivateNamesPossible(true);

			// Without a security server, the combo and the steplib group are disabled and
			// private-name generation is turned off, so the page cannot be edited.
			if (this.naturalProject != null
			    && !this.naturalProject.getConnectionProperties().isSecurityServer())
			{
				this.comboDevMode.setEnabled(false);
				this.naturalSteplibGroup.setEnabled(false);
				this.naturalSteplibGroup.setGeneratePrivateNamesPossible(false);
			}
		}

		// Shows the message set in setElement; a null message shows nothing.
		setMessage(this.errorMessage, this.errorMessageType);

		IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
		helpSystem.setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90034");

		return panel;
	}

	/**
	 * Label dev mode item selected.
	 */
	private void labelDevModeSelected()
	{
		setDialogChanged(true);
		updateStatus();
		// An index other than 0 or 1, such as -1 for no selection, leaves privateMode unchanged.
		switch (this.comboDevMode.getSelectionIndex())
		{
		case 0:
			this.privateMode = false;
			break;
		case 1:
			this.privateMode = true;
			break;
		}
		if (this.naturalSteplibGroup != null)
		{
			this.naturalSteplibGroup.setPrivateMode(this.privateMode);
		}
	}

	/**
	 * Checks if is dialog changed.
	 * 
	 * @return true, if is dialog changed
	 */
	private boolean isDialogChanged()
	{
		return this.dialogChanged;
	}

	/**
	 * Sets the dialog changed.
	 * 
	 * @param changed
	 *            the new dialog changed
	 */
	private void setDialogChanged(boolean changed)
	{
		this.dialogChanged = changed;
	}

	/**
	 * Checks if is steplib changed.
	 * 
	 * @return true, if is steplib changed
	 */
	private boolean isSteplibChanged()
	{
		return this.steplibChanged;
	}

	/**
	 * Sets the steplib changed.
	 * 
	 * @param changed
	 *            the new steplib changed
	 */
	private void setSteplibChanged(boolean changed)
	{
		// Setting the flag true also sets dialogChanged, but clearing it leaves dialogChanged as
		// it is.
		this.steplibChanged = changed;
		if (changed)
		{
			setDialogChanged(changed);
		}
	}

	/**
	 * Checks if is private mode changed.
	 * 
	 * @return true, if is private mode changed
	 */
	private boolean isPrivateModeChanged()
	{
		return this.privateModeChanged;
	}

	/**
	 * Sets the private mode changed.
	 * 
	 * @param changed
	 *            the new private mode changed
	 */
	private void setPrivateModeChanged(boolean changed)
	{
		// As with steplibChanged, only a true value also sets dialogChanged.
		this.privateModeChanged = changed;
		if (changed)
		{
			setDialogChanged(changed);
		}
	}

	/**
	 * Update status no steplibs.
	 */
	private void updateStatusNoSteplibs()
	{
		this.steplibsAvailable = false;
		updateStatus("No steplibs available for this library."); //$NON-NLS-1$
	}

	/**
	 * Update status.
	 */
	private void updateStatus()
	{
		// Before createContents, or when steplibs are unavailable, there is no model, so the
		// status is left as it is.
		if (this.steplibDataModel == null)
		{
			return;
		}
		String newSteplibNSV = this.steplibDataModel.getSteplibNSV();
		// An empty NSV is valid; a non-empty name must pass checkName.
		if (!newSteplibNSV.isEmpty() && !NaturalLibrary.checkName(this.naturalProject, newSteplibNSV))
		{
			updateStatus("*STEPLIB library name is invalid"); //$NON-NLS-1$
		}
		else
		{
			updateStatus(null);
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
		// A null message clears the error and makes the page valid; any other text makes it
		// invalid, which disables OK.
		setErrorMessage(message);
		setValid(message == null);
	}

}
