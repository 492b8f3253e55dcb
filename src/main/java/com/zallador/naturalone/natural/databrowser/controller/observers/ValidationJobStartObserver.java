package com.zallador.naturalone.natural.databrowser.controller.observers;

import com.zallador.naturalone.natural.databrowser.controller.ddmvalidation.DDMValidationJob;
import com.zallador.naturalone.natural.databrowser.gui.editors.TemplateEditor;
import com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest.DBValidationJob;

import java.util.Observable;
import java.util.Observer;

/**
 *  This class starts Validation for the associated template editor, when
 *  the editor reports that the DDM has changed.
 */
public class ValidationJobStartObserver implements Observer
{
	/** The editor to which this observer is associated */
	TemplateEditor editor;
	/**
	 * Registers on the editor; update relies on the editor set here.
	 */
	public void init (TemplateEditor editor)
	{
		this.editor = editor;
		editor.addObserver(this);
	}
	
	public void update(Observable o, Object arg)
	{
		if (arg == "ddm Changed")
		{
			//start local validation Job
			DDMValidationJob localJob = new DDMValidationJob
					(editor, editor.getLocalDDMValidator());
			// System jobs run in the background without the usual progress reporting.
			localJob.setSystem(true);
			
			// Local validation is always scheduled. The remote and database jobs run concurrently
			// with it, with no ordering between them.
			localJob.schedule();
			
			//start Remote Validation Job
			if (editor.getLocalDDMObject() != null)
			{	// start remote ddm job and database job only if a local ddm object exists
				DDMValidationJob remoteJob = new DDMValidationJob
						(editor, editor.getRemoteDDMValidator());
				remoteJob.setSystem(true);				
				remoteJob.schedule();
				
				DBValidationJob dbValidation = new DBValidationJob (editor);
				dbValidation.setSystem(true);
				dbValidation.schedule();
			}
		}		
	}
}
