package com.zallador.naturalone.natural.databrowser.controller.observers;

import com.zallador.naturalone.natural.databrowser.Status;
import com.zallador.naturalone.natural.databrowser.controller.ddmvalidation.DDMValidation;
import com.zallador.naturalone.natural.databrowser.gui.editors.TemplateEditor;

import java.util.Observable;
import java.util.Observer;

/** This class checks after a DDM validation whether the local DDM of the
 *  template editor has to be replaced, then deregisters itself. */
public class DDMDifferenceObserver implements Observer
{
	private TemplateEditor templateEditor;

	public DDMDifferenceObserver(TemplateEditor templateEditor)
	{
		this.templateEditor = templateEditor;
	}
	
	/**
	 * Reacts to one DDMValidation notification. If a local DDM exists and the result level is
	 * above 1, it asks the editor to manage the replacement.
	 */
	@Override
	public void update(Observable o, Object arg)
	{
		if (o instanceof DDMValidation)
		{
			if (templateEditor.getLocalDDM() != null &&
					((DDMValidation)o).getResultlvl() > Status.OK)
			{
				templateEditor.manageLocalDdmReplacement();
			}
			
			// Deregistration runs whatever the result was, so the check fires only once per
			// registration, and only on the local validator.
			templateEditor.getLocalDDMValidator().deleteObserver
					(templateEditor.getDdmDifferenceObserver());
			
		}
	}

}
