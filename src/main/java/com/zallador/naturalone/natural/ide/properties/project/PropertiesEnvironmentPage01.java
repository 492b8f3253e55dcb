/*
 * A project property page that lets the user choose Shared or Private development mode and edit
 * the project's STEPLIB list and its *STEPLIB (NSV) library. createContents copies the current
 * properties into a PropertiesSteplibDataModel, which a NaturalSteplibGroup shows, and the combo
 * and modify listeners set change flags and check the NSV name. performOk writes back and persists
 * only the parts that changed. While it writes, the page stops listening to property changes and
 * registers again afterwards. listen reloads the widgets from the project while the page is not
 * visible, and performCancel restores the development mode the page opened with.
 */
package com.zallador.naturalone.natural.ide.properties.project;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectEnvironmentProperties;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectEnvironmentPropertiesChangedListener;
import com.zallador.naturalone.natural.ide.dialogs.steplib.NaturalSteplibGroup;
import com.zallador.naturalone.natural.ide.properties.AbstractProjectProperties;
import com.zallador.naturalone.natural.ide.properties.Messages;
import com.zallador.naturalone.natural.ide.properties.project.internal.PropertiesSteplibDataModel;

import org.eclipse.core.runtime.CoreException;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;

public class PropertiesEnvironmentPage01 extends AbstractProjectProperties implements
	INaturalProjectEnvironmentPropertiesChangedListener
{
    private PropertiesSteplibDataModel steplibDataModel = null;
    /**
     * Upper limit on STEPLIB rows, passed to both the model and the group; listen pads the model
     * with empty rows up to this count.
     */
    private final static int MAX_STEPLIBS = 8;
    /**
     * Index 0 means privateMode false and index 1 means true; the switch in labelDevModeSelected
     * and the setText calls in createContents and listen rely on this order.
     */
    private static String[] listDevMode = new String[] { "Shared", "Private" };
    private int errorMessageType = IMessageProvider.ERROR;
    private Composite panel = null;
    /**
     * Set by any edit; together with the group's NSV-changed flag it decides whether performOk
     * writes anything.
     */
    private boolean dialogChanged = false;
    private boolean steplibChanged = false;
    private boolean developmentModeChanged = false;
    private boolean privateMode = false;
    /**
     * Development mode captured when the page was created; performCancel puts it back if the combo
     * was changed.
     */
    private boolean privateModeSave = false;
    private Combo comboDevMode = null;
    /**
     * NSV name loaded at page creation or by the last refresh, or empty when none is set;
     * performOk compares the edited name against it.
     */
    private String oldSteplibNSV = "";
    private INaturalLibrary steplibNSV = null;
    private INaturalLibrary[] steplibExtensions = null;
    private NaturalSteplibGroup naturalSteplibGroup;

    private INaturalProject getNaturalProject()
    {
	return naturalProject;
    }

    private boolean isDialogChanged()
    {
	return dialogChanged;
    }

    private void setDialogChanged(boolean changed)
    {
	this.dialogChanged = changed;
    }

    private boolean isSteplibChanged()
    {
	return steplibChanged;
    }

    /**
     * Setting true also marks the dialog changed, while resetting to false leaves dialogChanged as
     * it is.
     */
    private void setSteplibChanged(boolean changed)
    {
	this.steplibChanged = changed;
	if (changed)
	{
	    setDialogChanged(changed);
	}
    }

    /**
     * Maps the combo index to privateMode and passes it to the group; any other index would leave
     * privateMode unchanged. currentProperties then gets the mode read back from the model, not
     * privateMode itself.
     */
    private void labelDevModeSelected()
    {
	dialogChanged = true;
	this.developmentModeChanged = true;
	updateStatus();
	switch (comboDevMode.getSelectionIndex())
	{
	case 0:
	    privateMode = false;
	    break;
	case 1:
	    privateMode = true;
	    break;
	}
	naturalSteplibGroup.setPrivateMode(privateMode);
	currentProperties.setPrivateMode(steplibDataModel.isPrivateMode());
    }

    /**
     * An empty NSV name is accepted; a non-empty name must pass NaturalLibrary.checkName,
     * otherwise the page shows an error and becomes invalid.
     */
    private void updateStatus()
    {
	String newSteplibNSV = steplibDataModel.getSteplibNSV();
	if (!newSteplibNSV.isEmpty() && (!NaturalLibrary.checkName(naturalProject, newSteplibNSV)))
	{
	    updateStatus("*STEPLIB library name is invalid");
	} else
	{
	    updateStatus(null);
	}
    }

    private void updateStatus(String message)
    {
	setErrorMessage(message);
	// The page is valid exactly when there is no message.
	setValid(message == null);
    }

    @Override
    protected void performApply()
    {
	super.performApply();
    }

    @Override
    protected Control createContents(Composite parent)
    {
	panel = new Composite(parent, SWT.NONE);
	GridLayout gridLayout = new GridLayout();
	gridLayout.numColumns = 2;
	gridLayout.verticalSpacing = 9;
	panel.setLayout(gridLayout);
	privateMode = this.currentProperties.isPrivateMode();
	Label labelDevMode = new Label(panel, SWT.NONE);
	labelDevMode.setText("&Development mode:");
	GridData gd = new GridData(GridData.BEGINNING);
	labelDevMode.setLayoutData(gd);
	privateMode = this.currentProperties.isPrivateMode();
	comboDevMode = new Combo(panel, SWT.READ_ONLY);
	comboDevMode.setItems(listDevMode);
	if (privateMode)
	{
	    comboDevMode.setText(listDevMode[1]);
	} else
	{
	    comboDevMode.setText(listDevMode[0]);
	}
	comboDevMode.addSelectionListener(new SelectionListener()
	{

	    @Override
	    public void widgetDefaultSelected(SelectionEvent e)
	    {
	    }

	    @Override
	    public void widgetSelected(SelectionEvent e)
	    {
		labelDevModeSelected();
	    }
	});
	// Temporary projects cannot switch development mode.
	comboDevMode.setEnabled(!naturalProject.isTemporary());
	steplibExtensions = this.currentProperties.getSteplibs((INaturalLibrary) null);
	steplibNSV = this.currentProperties.getSteplibNSV((INaturalLibrary) null);
	if (steplibNSV != null)
	{
	    oldSteplibNSV = steplibNSV.getName();
	}
	// The model is built from the stored steplibs and capped at MAX_STEPLIBS, then given the
	// loaded NSV name.
	steplibDataModel = new PropertiesSteplibDataModel(getNaturalProject(), steplibExtensions,
		MAX_STEPLIBS);
	steplibDataModel.setSteplibNSV(oldSteplibNSV);
	naturalSteplibGroup = new NaturalSteplibGroup(panel, getNaturalProject(), null, SWT.NONE);
	naturalSteplibGroup.setSteplibDataModel(steplibDataModel, MAX_STEPLIBS);
	GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
	gridData.horizontalSpan = 2;
	naturalSteplibGroup.setLayoutData(gridData);
	// Only Modify events count. After a mode switch, the model's mode is copied into
	// currentProperties so edits stay consistent with it. Each modification marks the steplibs
	// changed and checks the NSV name again.
	naturalSteplibGroup.addModifyListener(new Listener()
	{
	    @Override
	    public void handleEvent(Event event)
	    {
		if (event.type != SWT.Modify)
		{
		    return;
		}
		if (developmentModeChanged)
		{
		    currentProperties.setPrivateMode(steplibDataModel.isPrivateMode());
		}
		setSteplibChanged(true);
		updateStatus();
	    }
	});
	naturalSteplibGroup.setPrivateMode(privateMode);
	this.privateModeSave = privateMode;
	naturalSteplibGroup.setSteplibNSV(oldSteplibNSV);
	if (naturalProject != null)
	{
	    // Both branches allow generating private names; the only difference is that the group is
	    // disabled when the connection uses a security server.
	    if (this.naturalProject.getConnectionProperties().isSecurityServer())
	    {
		this.naturalSteplibGroup.setEnabled(false);
		this.naturalSteplibGroup.setGeneratePrivateNamesPossible(true);
	    } else
	    {
		this.naturalSteplibGroup.setEnabled(true);
		this.naturalSteplibGroup.setGeneratePrivateNamesPossible(true);
	    }
	}
	setMessage(errorMessage, errorMessageType);
	PlatformUI.getWorkbench().getHelpSystem()
		.setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90010");
	// Matched by the removal in dispose.
	NaturalProjectEnvironmentProperties.addPropertiesChangedListener(this);
	return panel;
    }

    @Override
    protected void createPrivateModeControlPair(Composite composite)
    {
	super.createPrivateModeControlPair(composite);
    }

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.ide.properties.AbstractProjectProperties#getPrivateLibraryName()
	 */
	@Override
	protected String getPrivateLibraryName() {
		return getNaturalProject().getEnvironmentProperties().getPrivateLibraryName(null);
	}

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.ide.properties.AbstractProjectProperties#getPrivateLabel()
	 */
	@Override
	protected String getPrivateLabel() {
		return Messages.LibraryPropertyTab_LSOName;
	}

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.ide.properties.AbstractProjectProperties#getPrivateCreationText()
	 */
	@Override
	protected String getPrivateCreationText() {
		return Messages.LibraryPropertyTab_GenerateLSOName;
	}

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.ide.properties.AbstractProjectProperties#getPrivateDeletionText()
	 */
	@Override
	protected String getPrivateDeletionText() {
		return Messages.LibraryPropertyTab_DeleteLSOLibrary;
	}

	@Override
	public boolean performCancel() {
		// Only a combo change touched currentProperties' mode before confirmation, so only then is
		// the saved value restored.
		if (this.developmentModeChanged) {
			currentProperties.setPrivateMode(privateModeSave);
		}
		
		return super.performCancel();
	}

	@Override
	public boolean performOk() {
		// Always returns true. Exceptions are printed and do not keep the page open, so a failed
		// write goes unnoticed by the user.
		if (isDialogChanged() || naturalSteplibGroup.isSteplibNSVChanged()) {
			NaturalProjectEnvironmentProperties.removePropertiesChangedListener(this);
			setDialogChanged(false);
			if (isSteplibChanged()) {
				steplibChanged = false;
				// Steplibs are written only when the model reports a change. A
				// NaturalLibraryException during conversion skips both setting and persisting
				// them.
				if (steplibDataModel.getModified()) {
					try {
						INaturalLibrary[] naturalSteplibs = steplibDataModel.toPropertiesNaturalSteplibsArray(getNaturalProject());
						this.currentProperties.setSteplibs(naturalSteplibs);
						try {
							this.currentProperties.setSteplibsPersistent();
						} catch (CoreException e) {
							e.printStackTrace();
						}
					} catch (NaturalLibraryException e) {
						e.printStackTrace();
					}
				}
			}
			if (naturalSteplibGroup.isSteplibNSVChanged()) {
				INaturalLibrary libSteplibNSV = null;
				String newSteplibNSV = steplibDataModel.getSteplibNSV();
				// The comparison ignores case, so editing "LIB" to "lib" writes nothing. An empty
				// name clears the NSV by storing null, and an invalid name skips the write. If
				// create fails, null is stored and the NSV is cleared.
				if (!oldSteplibNSV.equalsIgnoreCase(newSteplibNSV))
				{
					if (newSteplibNSV.isEmpty()
							|| (NaturalLibrary.checkName(naturalProject, newSteplibNSV)))
					{
						if (!newSteplibNSV.isEmpty())
						{
							try
							{
								libSteplibNSV = NaturalLibrary.create(naturalProject,
										newSteplibNSV);
							} catch (NaturalLibraryException e1)
							{
								e1.printStackTrace();
							}
						}
						this.currentProperties.setSteplibNSV(libSteplibNSV);
						try
						{
							this.currentProperties.setSteplibNSVPersistent();
						} catch (CoreException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			// Switching to Shared first runs the private library cleanup with a message naming the
			// environment, then the mode is stored and persisted.
			if ((developmentModeChanged)) {
				if (!privateMode) {
					this.handlePrivateLibraryCleanup(String.format(Messages.ProjectProperty_MSG_PRIVLIB_TEXT_MODE_SWITCH_INFO, this.getEnvironment()));
				}
				this.currentProperties.setPrivateMode(steplibDataModel.isPrivateMode());
				try {
					this.currentProperties.setPrivateModePersistent();
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
			NaturalProjectEnvironmentProperties.addPropertiesChangedListener(this);
		}
		return true;
	}

    @Override
    public void setElement(IAdaptable element)
    {
	super.setElement(element);
    }

    @Override
    public void createControl(Composite parent)
    {
	super.createControl(parent);
	// The defaults button is hidden because this page offers no restore-defaults action.
	getDefaultsButton().setVisible(false);
    }

    @Override
    public void dispose()
    {
	NaturalProjectEnvironmentProperties.removePropertiesChangedListener(this);
	super.dispose();
    }

    @Override
    public void listen(final INaturalProject naturalProject)
    {
	// Queued on the UI thread because the notification may arrive on another thread. Nothing is
	// refreshed while the panel is visible, so the user's unsaved edits are not overwritten.
	if (!Display.getDefault().isDisposed())
	{
	    Display.getDefault().asyncExec(new Runnable()
	    {

		@Override
		public void run()
		{
		    if (panel.isVisible())
		    {
			return;
		    }
		    privateMode = naturalProject.getEnvironmentProperties().isPrivateMode();
		    steplibDataModel.setPrivateMode(privateMode);
		    if (privateMode)
		    {
			comboDevMode.setText(listDevMode[1]);
		    } else
		    {
			comboDevMode.setText(listDevMode[0]);
		    }
		    steplibNSV = naturalProject.getEnvironmentProperties().getSteplibNSV(
			    (INaturalLibrary) null);
		    // oldSteplibNSV takes the refreshed NSV name, or empty when none is set, and the model
		    // gets that name.
		    oldSteplibNSV = steplibNSV != null ? steplibNSV.getName() : "";
		    steplibDataModel.setSteplibNSV(oldSteplibNSV);
		    // The model is cleared and rebuilt with rows numbered from 1. For example, 3 stored
		    // steplibs give rows 1 to 3 filled and rows 4 to 8 empty with -1 values. If there are
		    // no steplibs (null), the model stays empty, and with more than MAX_STEPLIBS the
		    // padding loop adds nothing.
		    steplibDataModel.removeSteplibs();
		    steplibExtensions = naturalProject.getEnvironmentProperties().getSteplibs(
			    (INaturalLibrary) null);
		    if (steplibExtensions != null)
		    {
			for (int i = 0; i < steplibExtensions.length; i++)
			{
			    steplibDataModel.addSteplib(new PropertiesSteplibData(i + 1,
				    steplibExtensions[i]));
			}
			for (int i = steplibExtensions.length; i < MAX_STEPLIBS; i++)
			{
			    steplibDataModel.addSteplib(new PropertiesSteplibData(i + 1, "", "",
				    -1, -1));
			}
		    }
		    // The group is bound to the rebuilt model again so it shows the new rows.
		    naturalSteplibGroup.setSteplibDataModel(steplibDataModel, MAX_STEPLIBS);
		}
	    });
	}
    }
}
