/*
 * Eclipse property page that edits a Natural project's build sequence and stores it in the
 * project's builder properties. setElement resolves the project first, and createContents then
 * builds a BuildSequenceControl from it. Edits in the control reach sequenceModified, which marks
 * the page dirty and enables Apply. performOk, which Apply also runs through the base page, writes
 * the sequence only when the page is dirty. propertyChanged reloads the control on the UI thread
 * when the stored properties change, and dispose removes both listener registrations.
 */
package com.zallador.naturalone.natural.ide.properties.project;

import com.zallador.naturalone.natural.common.controls.internal.IChangeSequenceControlListener;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectBuilderProperties;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectBuilderPropertiesChangedListener;
import com.zallador.naturalone.natural.ide.dialogs.BuildSequenceControl;
import com.zallador.naturalone.natural.ide.properties.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class PropertiesBuilder extends PropertyPage implements IWorkbenchPropertyPage,
		IChangeSequenceControlListener, INaturalProjectBuilderPropertiesChangedListener {

	private INaturalProject naturalProject = null;
	private static final String sCoreExcept = "CoreException at NaturalProjectPropertiesPageBuilder:<performOk>() :"; //$NON-NLS-1$
	private String errorMessage;
	private int errorMessageType = IMessageProvider.ERROR;
	/**
	 * Set by setChanged and cleared when performOk starts writing; it decides whether performOk
	 * touches the properties and whether Apply stays enabled.
	 */
	private boolean isDialogChanged = false;

	private BuildSequenceControl compositeBuildSequence;

	@Override
	public boolean performOk() {

		if (isDialogChanged) {
			// The page stops listening while it writes, so its own writes do not queue a reload of
			// the control; the listener is added back at the end.
			naturalProject.getProperties().getBuilderProperties().removePropertiesChangedListener(PropertiesBuilder.this);
			isDialogChanged = false;

			final INaturalProjectBuilderProperties defaultBuilderProperties = naturalProject
					.getDefaultProperties().getBuilderProperties();
			final INaturalProjectBuilderProperties builderProperties = naturalProject.getProperties()
					.getBuilderProperties();

			String defBuildSequence = defaultBuilderProperties
					.getBuildSequence();

			// Build Sequence
			String newBuildSequence = compositeBuildSequence
					.getBuildSequenceChar();
			if (newBuildSequence != builderProperties.getBuildSequence()) {
				try {
					builderProperties.setBuildSequence(newBuildSequence);
					// If the new sequence equals the project default, the persistent entry is
					// deleted instead of being stored.
					if (newBuildSequence.equals(defBuildSequence)) {
						builderProperties.deleteBuildSequencePersistent();
					} else {
						builderProperties.setBuildSequencePersistent();
					}
				} catch (CoreException e) {
					// The failure is only logged; performOk still returns true, so the dialog can
					// close.
					NaturalLog.logError(e);
				}
			}

			naturalProject.getProperties().getBuilderProperties().addPropertiesChangedListener(PropertiesBuilder.this);
		}

		return true;
	}

	@Override
	protected void performApply() {
		super.performApply();

		// super.performApply runs performOk, which clears the dirty flag, so Apply normally ends
		// up disabled here.
		if (!isDialogChanged) {
			getApplyButton().setEnabled(false);
		}
		getContainer().updateButtons();
	}

	@Override
	public void dispose() {
		if (compositeBuildSequence != null) {
			compositeBuildSequence.removeChangeSequenceControlListener(this);
		}
		if (naturalProject != null) {
			naturalProject.getProperties().getBuilderProperties().removePropertiesChangedListener(PropertiesBuilder.this);
		}
		super.dispose();
	}

	@Override
	public void setElement(IAdaptable element) {

		// If the element does not adapt to IProject, naturalProject stays null and errorMessage
		// stays unset, so the page shows an empty composite.
		IProject project = element.getAdapter(IProject.class);
		if (project != null) {
			try {
				naturalProject = NaturalProject.getNaturalProject(project);
			} catch (Exception e) {
				// An exception and a null result both leave the same message, which createContents
				// shows.
				errorMessage = Messages.EntryPropertyPage_NoProjectProperties;
			}
			if (naturalProject == null) {
				errorMessage = Messages.EntryPropertyPage_NoProjectProperties;
			}
		}

		super.setElement(element);
	}

	@Override
	public void setVisible(boolean visible) {
		// When the page is shown again with unsaved edits, Apply is enabled again and any error is
		// cleared.
		if (visible && isDialogChanged) {
			getApplyButton().setEnabled(true);
			setValid(true);
			updateStatus(null);
		}
		super.setVisible(visible);
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// Restore Defaults is hidden, and Apply stays disabled until the first edit.
		getDefaultsButton().setVisible(false);
		getApplyButton().setEnabled(false);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 9;
		gridLayout.numColumns = 1;
		comp.setLayout(gridLayout);

		if (naturalProject == null) {
			// Without a project no control is built, so propertyChanged is never registered and
			// never touches compositeBuildSequence.
			setMessage(errorMessage, errorMessageType);
		}
		else {
			createBuildSequenceControl(comp);
			setMessage(errorMessage, errorMessageType);
		}

		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90081"); //$NON-NLS-1$

		if (naturalProject != null) {
			// The page registers only after the control exists, because propertyChanged writes
			// into compositeBuildSequence.
			naturalProject.getProperties().getBuilderProperties().addPropertiesChangedListener(PropertiesBuilder.this);
		}
		
		return comp;
	}

	private void createBuildSequenceControl(Composite parent) {
		String buildSequence = naturalProject.getProperties()
				.getBuilderProperties().getBuildSequence();
		compositeBuildSequence = new BuildSequenceControl(parent, SWT.NULL,
				buildSequence,
				Messages.EntryPropertyPage_Builder_BuildSequence,
				Messages.EntryPropertyPage_Builder_BuildSequenceDescription);
		compositeBuildSequence.addChangeSequenceControlListener(this);
	}

	private void setChanged() {
		isDialogChanged = true;
		getApplyButton().setEnabled(true);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		setValid(message == null);
	}

	public void sequenceModified() {
		setChanged();
	}

	public void propertyChanged(final INaturalProject naturalProject, QualifiedName propertyName) {
		// Any property name other than null triggers a reload, whichever property changed.
		if(propertyName == null) {
			return;
		}
		// The update is posted to the display thread and runs later, so the widget is changed on
		// the UI thread and the notifier does not wait.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				compositeBuildSequence.setBuildSequence(naturalProject.getProperties().getBuilderProperties().getBuildSequence());
			}
		});		
		
	}
}
