/*
 * Eclipse property page that edits two editor settings of a Natural project: a checkbox bound to
 * the RenConst flag, and an orientation chosen in a GroupLayoutOrientation group. setElement
 * resolves the project. createContents builds both widgets from the current properties and
 * registers the page for property changes. Selections on either widget go through a shared
 * listener that marks the page dirty and enables Apply. performOk writes each setting that differs
 * from the stored one, and propertyChanged reloads both widgets on the UI thread.
 */
package com.zallador.naturalone.natural.ide.properties.project;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectEditorProperties;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectEditorPropertiesChangedListener;
import com.zallador.naturalone.natural.ide.properties.Messages;
import com.zallador.naturalone.natural.ide.wizards.project.GroupLayoutOrientation;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class PropertiesEditor extends PropertyPage implements IWorkbenchPropertyPage, INaturalProjectEditorPropertiesChangedListener {

	private INaturalProject naturalProject = null;
	private static final String sCoreExcept = "CoreException at NaturalProjectPropertiesPageEditor:<performOk>() :"; //$NON-NLS-1$
	private String errorMessage;
	private int errorMessageType = IMessageProvider.ERROR;
	private Button buttonRenConst;
	GroupLayoutOrientation groupOrientation;
	/**
	 * Starts false; it is set by any widget selection and cleared by performOk.
	 */
	private boolean isDialogChanged;
	
	/**
	 * Each widget gets its own instance. Any selection marks the page dirty without comparing
	 * values, so toggling the checkbox back still counts; performOk later skips settings that did
	 * not change.
	 */
	private class EditorPropertiesSelectionListener implements SelectionListener {

		public void widgetDefaultSelected(SelectionEvent event) {
			// Default selection, such as pressing Enter, is treated like a normal selection.
			widgetSelected(event);
		}

		public void widgetSelected(SelectionEvent theEvent) {
			getApplyButton().setEnabled(true);
			isDialogChanged = true;
		}
		
	};

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);

		getDefaultsButton().setVisible(false);
		getApplyButton().setEnabled(false);
	}

	@Override
	protected Control createContents(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 9;
		gridLayout.numColumns = 1;
		composite.setLayout(gridLayout);

		if(naturalProject == null) {
			setMessage(errorMessage, errorMessageType);
		}
		else {
			createButtonRenConst(composite);
			// The group starts with the project's current orientation and reports selections
			// through the shared listener.
			groupOrientation = new GroupLayoutOrientation(composite, naturalProject.getProperties().getEditorProperties().getOrientation(), new EditorPropertiesSelectionListener());
			setMessage(errorMessage, errorMessageType);
		}
		
		if (naturalProject != null) {
			naturalProject.getProperties().getEditorProperties().addPropertiesChangedListener(this);
		}
		
		return composite;
	}

	private void createButtonRenConst(Composite parent) {
		buttonRenConst = new Button(parent, SWT.CHECK);
		buttonRenConst.setText(Messages.EntryPropertyPage_Editor);
		buttonRenConst.setEnabled(true);
		// The checkbox starts with the project's current value, not the default.
		buttonRenConst.setSelection(naturalProject.getProperties().getEditorProperties().isRenConst());
		buttonRenConst.addSelectionListener(new EditorPropertiesSelectionListener());
	}

	@Override
	public boolean performOk() {
		if(isDialogChanged) {
	        INaturalProjectEditorProperties projectEditorProperties = naturalProject.getProperties().getEditorProperties();
	        INaturalProjectEditorProperties projectDefaultEditorProperties = naturalProject.getDefaultProperties().getEditorProperties();

	        // The page stops listening during its own writes, so the async reload in
	        // propertyChanged is not triggered by them.
	        projectEditorProperties.removePropertiesChangedListener(this);
	        isDialogChanged = false;

	        boolean newRenConst = buttonRenConst.getSelection();
	        // The value is written only when it differs; for example, if true is stored and the
	        // box is checked, nothing happens.
	        if (newRenConst != projectEditorProperties.isRenConst()) {
	            try {
	                projectEditorProperties.setRenConst(newRenConst);
	                // Matching the project default deletes the persistent entry; any other value
	                // is persisted.
	                if (newRenConst == projectDefaultEditorProperties.isRenConst()) {
	                    projectEditorProperties.deleteRenConstPersistent();
	                } else {
	                    projectEditorProperties.setRenConstPersistent();
	                }
	            } catch (CoreException e) {
	                // A failure is printed to standard error, the orientation is still processed,
	                // and performOk returns true.
	                System.err.println(sCoreExcept + e);
	            }
	        }

	        // Orientation is an int and follows the same compare, set, then delete-or-persist
	        // steps as RenConst.
	        int newOrientation = groupOrientation.getOrientation();
	        if (newOrientation != projectEditorProperties.getOrientation()) {
	            try {
	                projectEditorProperties.setOrientation(newOrientation);
	                if (newOrientation == projectDefaultEditorProperties.getOrientation()) {
	                    projectEditorProperties.deleteOrientationPersistent();
	                } else {
	                    projectEditorProperties.setOrientationPersistent();
	                }
	            } catch (CoreException e) {
	                System.err.println(sCoreExcept + e);
	            }
	        }

	        projectEditorProperties.addPropertiesChangedListener(this);
		}

        return true;
	}

	@Override
	protected void performApply() {
		super.performApply();
		
		// Apply is disabled without checking isDialogChanged, since super.performApply has already
		// run performOk.
		getApplyButton().setEnabled(false);
		getContainer().updateButtons();
	}

	@Override
	public void setElement(IAdaptable element) {

		// Without an IProject adapter, naturalProject stays null and createContents builds no
		// widgets.
		IProject project = element.getAdapter(IProject.class);
		if (project != null) {
			try {
				naturalProject = NaturalProject.getNaturalProject(project);
			} catch (Exception e) {
				errorMessage = Messages.EntryPropertyPage_NoProjectProperties;
			}

			if (naturalProject == null) {
				errorMessage = Messages.EntryPropertyPage_NoProjectProperties;
			}
		}
		
		super.setElement(element);
	}

	public void propertyChanged(final INaturalProject naturalProject,
			QualifiedName propertyName) {
		// A null property name is ignored; any other name reloads both widgets, whichever setting
		// changed.
		if(propertyName == null) {
			return;
		}
		// The widgets are updated later on the display thread rather than inside the notification.
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				INaturalProjectEditorProperties projectEditorProperties = naturalProject.getProperties().getEditorProperties();
				buttonRenConst.setSelection(projectEditorProperties.isRenConst());
		        groupOrientation.setOrientation(projectEditorProperties.getOrientation());				
			}
			
		});		
	}

	@Override
	public void dispose() {
		if (naturalProject != null) {
			// This registration exists only if createContents ran with a project, and removing it
			// stops later notifications from reaching disposed widgets.
			naturalProject.getProperties().getEditorProperties().removePropertiesChangedListener(this);
		}
		super.dispose();
	}
	
}
