/*
 * Shows a wizard page that holds a steplib editing group limited to MAX_STEPLIBS entries.
 * createControl creates a fresh data model and hands it to the group, and initialize only
 * revalidates the page. getSteplibDataModel reads from the group once the group exists, and from
 * the stored field before that.
 */
package com.zallador.naturalone.natural.ide.wizards.project;

import com.zallador.naturalone.natural.ide.dialogs.steplib.NaturalSteplibGroup;
import com.zallador.naturalone.natural.ide.properties.project.internal.PropertiesSteplibDataModel;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * Wizard page3 of the project wizard.
 * 
 */
public class NewProjectWizardPage3 extends NewProjectWizardPage
{
	/**
	 * The same limit is passed to both the data model and the group.
	 */
	private static final int MAX_STEPLIBS = 8;
	private PropertiesSteplibDataModel steplibDataModel;
	private NaturalSteplibGroup naturalSteplibGroup;

	/**
	 * Create the wizard page.
	 * 
	 * @param title
	 *            The title of this wizard page
	 * @param description
	 *            The description of this wizard page
	 * @param titleImage
	 *            The title image of this wizard page
	 */
	public NewProjectWizardPage3(String title, String description,
			ImageDescriptor titleImage)
	{
		super(title, description, titleImage);
	}

	public void createControl(Composite parent)
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpId());
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 1;
		layout.verticalSpacing = 9;
		layout.horizontalSpacing = 0;

		steplibDataModel = new PropertiesSteplibDataModel(null, null, MAX_STEPLIBS);
		naturalSteplibGroup = new NaturalSteplibGroup(container, null, null, SWT.NULL);
		naturalSteplibGroup.setSteplibDataModel(steplibDataModel, MAX_STEPLIBS);
		
		setControl(container);
	}

	@Override
	protected void initialize()
	{
		dialogChanged();
	}
	
	@Override
	protected void setFocus()
	{
		naturalSteplibGroup.setFocus();
	}

	public PropertiesSteplibDataModel getSteplibDataModel()
	{
		// Before createControl runs, this returns whatever setSteplibDataModel stored. After that,
		// createControl replaces the field with its own model, and the group's model is returned.
		if (naturalSteplibGroup != null )
		{
			return naturalSteplibGroup.getSteplibDataModel();
		}
		else
		{
			return steplibDataModel;
		}
	} 

	public void setSteplibDataModel(PropertiesSteplibDataModel steplibDataModel)
	{
		this.steplibDataModel = steplibDataModel;
	}

}
