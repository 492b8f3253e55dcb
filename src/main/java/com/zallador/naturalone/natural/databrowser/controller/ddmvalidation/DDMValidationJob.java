package com.zallador.naturalone.natural.databrowser.controller.ddmvalidation;

import com.zallador.naturalone.natural.databrowser.gui.editors.TemplateEditor;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * {@link Job} to validate DDMObject
 * 
 */
public class DDMValidationJob extends Job {
	TemplateEditor editor;
	DDMValidation validator;

	/**
	 * Job to check if one ddm is valid.
	 * 
	 * @param editor  editor of ddm
	 * @param validator validator to check ddm
	 */
	public DDMValidationJob(TemplateEditor editor, DDMValidation validator) {
		// The job name is DDMValidation followed by LOCAL, REMOTE or nothing, for example
		// DDMValidationLOCAL.
		super("DDMValidation" + getDDMLocation(editor, validator)); //$NON-NLS-1$
		this.editor = editor;
		this.validator = validator;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		//Get current ddm
		DDMObject ddm = null;

		// Identity with the editor's validators decides which DDM is checked. A validator that is
		// neither the local nor the remote one validates with null, which is reported as no DDM
		// found.
		if (editor.getLocalDDMValidator() == validator) {
			ddm = editor.getLocalDDM();
		} else {
			if (editor.getRemoteDDMValidator() == validator) {
				ddm = editor.getRemoteDDMObject();
			}
		}

		//Validate with current ddm
		validator.validate(editor.getTemplate(), ddm);

		//Return successful status
		return Status.OK_STATUS;
	}

	private static String getDDMLocation(TemplateEditor editor, DDMValidation validator) {
		if (editor.getLocalDDMValidator() == validator) {
			return "LOCAL"; //$NON-NLS-1$
		} else {
			if (editor.getRemoteDDMValidator() == validator) {
				return "REMOTE"; //$NON-NLS-1$
			}
		}
		return ""; //$NON-NLS-1$
	}

}
