/*
 * Runs DDM validation as a background Eclipse job: it passes the editor's remote DDM and the
 * password stored for that DDM's Natural source to the editor's validator.
 */
package com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest;

import com.zallador.naturalone.natural.common.security.internal.AdabasPasswordStorage;
import com.zallador.naturalone.natural.databrowser.gui.editors.TemplateEditor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class DBValidationJob extends Job
{
	TemplateEditor editor;

	public DBValidationJob(final TemplateEditor editor) {
		super("DBValidation");
		this.editor = editor;
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		// The checked failures of startValidation are recorded inside the validator, so this job
		// returns OK status.
		editor.getDbValidator().startValidation(editor.getRemoteDDM(),
		        AdabasPasswordStorage.retrievePassword(editor.getDdmNaturalSource()));

		return Status.OK_STATUS;
	}

}
