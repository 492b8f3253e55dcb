/*
 * Shows a read-only "Type:" row on a workbench property page for a file, naming which kind of
 * project configuration file it is. setElement stores the file adapted from the selected element,
 * and createContents builds a two-column grid in which createHeaderGroup adds one label/value
 * pair. getProjectFileType picks the value from the file name, but only when the file's project
 * has a Natural project and that project's builder has a builder manager. Anything else shows
 * "<Unknown>".
 */
package com.zallador.naturalone.natural.ide.properties.workspace;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderManager;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Property page for project files.
 */
public class NaturalProjectFilePropertyPage extends PropertyPage implements
		IWorkbenchPropertyPage {

	/**
	 * Each value row shows exactly one of these texts, since getProjectFileType returns only these
	 * constants.
	 */
	private static final String TYPE_UNKNOWN = "<Unknown>";
	private static final String TYPE_PROJECTFILE = "Project File";
	private static final String TYPE_PROJECTSETTINGS = "Project Settings";
	private static final String TYPE_PATHSFILE = "Project Library Name Assignments";
	private static final String TYPE_DEPLOYFILE = "Project Deployment Settings";
	private static final String TYPE_DEPLOYEXECUTABLE = "Project Deployment Executable";
	private static final String TYPE_PROJECTEXCLUDES = "Project Excludes";

	/**
	 * Null until setElement runs. getProjectFileType dereferences it, so the element must be set
	 * before createContents builds the page.
	 */
	private IFile file = null;

	/**
	 * Creates the page.
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {

		// The page only displays information and has nothing to store, so the Restore Defaults and
		// Apply buttons are removed.
		noDefaultAndApplyButton();

		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		// Two columns let each createControlPair call fill one row, with the label on the left and
		// the value on the right.
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.BEGINNING;
		composite.setLayoutData(data);
		composite.setFont(parent.getFont());

		// Build the contents.
		createHeaderGroup(composite);

		return composite;
	}

	/**
	 * Constructs the page header.
	 */
	private void createHeaderGroup(Composite parent) {

		// The type is computed once, when the controls are built, so the shown text does not
		// change while the page stays open.
		createControlPair(parent, "Type:", getProjectFileType());

	}

	/**
	 * Creates a label and a read-only text field showing the value.
	 */
	private void createControlPair(Composite composite, String labelText,
			String valueText) {

		Font font = composite.getFont();

		Label label = new Label(composite, SWT.LEFT);
		label.setText(labelText);
		GridData gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		label.setLayoutData(gd);
		label.setFont(font);

		// A read-only Text, unlike a Label, still lets the user select and copy the value. The
		// widget background set below makes it look like a label.
		Text value = new Text(composite, SWT.READ_ONLY | SWT.LEFT);
		value.setText(valueText);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		value.setLayoutData(gd);
		value.setBackground(value.getDisplay().getSystemColor(
				SWT.COLOR_WIDGET_BACKGROUND));
		value.setFont(font);
	}

	/**
	 * Get the project file type.
	 */
	private String getProjectFileType() {

		// Classification needs a Natural project with a builder manager. Without one, even a real
		// ".project" file gets "<Unknown>".
		INaturalProject naturalProject = NaturalProject.getNaturalProject(file
				.getProject());
		if (naturalProject != null) {
			INaturalBuilder natBuilder = NaturalBuilder
					.getNaturalBuilder(naturalProject);
			NaturalBuilderManager natBuilderManager = natBuilder
					.getNaturalBuilderManager();

			if (natBuilderManager != null) {
				// Name checks are exact and case-sensitive. ".project" counts only directly under
				// the project root, because its parent must be the IProject. A ".project" inside a
				// subfolder falls through every branch and ends as "<Unknown>". The other names
				// match in any folder, so "src/.paths" gives the library name assignments text.
				if (file.getName().equals(".project")
						&& file.getParent() instanceof IProject) {
					return TYPE_PROJECTFILE;
				} else if (file.getName().equals(".natural")) {
					return TYPE_PROJECTSETTINGS;
				} else if (file.getName().equals(".paths")) {
					return TYPE_PATHSFILE;
				} else if (file.getName().equals(".excludes")) {
					return TYPE_PROJECTEXCLUDES;
				} else if (file.getName().equals(".deploy")) {
					return TYPE_DEPLOYFILE;
				} else if (file.getName().equals("deploy.xml")) {
					return TYPE_DEPLOYEXECUTABLE;
				}
			}

		}
		// Default case.
		return TYPE_UNKNOWN;
	}

	/**
	 * Sets the selected element to be used by this page.
	 * 
	 * @see org.eclipse.ui.IWorkbenchPropertyPage#setElement
	 */
	@Override
	public void setElement(IAdaptable element) {
		// The field is filled before the element is passed to the superclass. A null adapter
		// result leaves file null.
		file = element.getAdapter(IFile.class);
		super.setElement(element);
	}
}
