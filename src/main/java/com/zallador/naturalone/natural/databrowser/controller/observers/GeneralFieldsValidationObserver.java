/*
 * Rebuilds the editor's problem markers for the general-fields area whenever a general-field
 * validation reports. All markers in that area are deleted, then each general field of the
 * template gets one marker per warning or error in its status. Markers use the same layout and
 * localized field label as the DDM field markers.
 */
package com.zallador.naturalone.natural.databrowser.controller.observers;

import com.zallador.naturalone.natural.databrowser.Status;
import com.zallador.naturalone.natural.databrowser.controller.ddmvalidation.GeneralFieldValidation;
import com.zallador.naturalone.natural.databrowser.gui.editors.TemplateEditor;
import com.zallador.naturalone.natural.databrowser.model.template.FieldOption;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/** This class updates all validation messages of the General Fields area according to the
 *  outcome of the General Fields Validator. */
public class GeneralFieldsValidationObserver implements Observer
{
	private TemplateEditor templateEditor;

	public GeneralFieldsValidationObserver(TemplateEditor templateEditor)
	{
		this.templateEditor = templateEditor;
	}	
	@Override
	public void update(Observable o, Object arg)
	{
		if (o instanceof GeneralFieldValidation)
		{
			refreshGeneralFieldStatus((GeneralFieldValidation)o);
		}			
	}
	
	private void refreshGeneralFieldStatus(GeneralFieldValidation validator)
	{
		//delete all old messages;
		
		try
		{
			IMarker[] markers =	
					templateEditor.getMarkerResource().findMarkers(
					"com.zallador.naturalone.natural.databrowser.templateProblem",
					false,
					IResource.DEPTH_ZERO);
			
			String verifyArea;
			
			// One fixed area, so every general-field validation replaces all earlier general-field
			// markers, whichever fields changed.
			verifyArea = TemplateEditor.GENERAL_AREA;
			
			for (IMarker marker: markers)
			{
				Object value = marker.getAttribute("location");
				if ((String)value == verifyArea)
					marker.delete();	
			}	
				
			// Only general fields are walked; regular template fields are left to the DDM
			// observer.
			for (FieldOption option :templateEditor.getTemplate().getGeneralFields())
			{
				// A null status means no markers for that field; messages at OK level are skipped
				// below.
				if (validator.getFieldValidationStatus(option) != null) 
				{
					for (Status message: validator.getFieldValidationStatus(option).getMessages())
					{
						if (message.isNotOKLevel())
						{
							IMarker marker = templateEditor.getMarkerResource().
									createMarker("com.zallador.naturalone.natural.databrowser.templateProblem");
			  			
							if (message.isWarningLevel())marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
							if (message.isErrorLevel())marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
							
							marker.setAttribute("VerifyLocation", message.getLocation());
							String msg = Messages.DDMValidationObserver_Field + 
									option.getName() + " : " + message.getMessage(); //$NON-NLS-1$
							marker.setAttribute(IMarker.MESSAGE, msg);
							marker.setAttribute("location",verifyArea);
							// The field name appears in both the text and the Item attribute, e.g.
							// the label then ".COUNTER : " and the message.
							marker.setAttribute("Item", option.getName());
						}
					}
				}
			}
			
		}
		catch (CoreException ce)
		{
			//TODO - what to do?
		}
	}
}
