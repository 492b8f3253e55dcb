/*
 * Rebuilds the editor's problem markers for one DDM area whenever a DDM validation reports. The
 * sender picks the area: the editor's local validator maps to the local-DDM area, any other to the
 * remote-DDM area. All markers of that area are deleted first, then new ones are built from each
 * template field's status and from the DDM-level status.
 */
package com.zallador.naturalone.natural.databrowser.controller.observers;

import com.zallador.naturalone.natural.databrowser.Status;
import com.zallador.naturalone.natural.databrowser.controller.ddmvalidation.DDMValidation;
import com.zallador.naturalone.natural.databrowser.gui.editors.TemplateEditor;
import com.zallador.naturalone.natural.databrowser.model.template.FieldOption;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/** This class updates all validation messages of the DDM area according to the
 *  outcome of the DDM Validator. */
public class DDMValidationObserver implements Observer
{
	private TemplateEditor templateEditor;

	public DDMValidationObserver(TemplateEditor templateEditor)
	{
		this.templateEditor = templateEditor;
	}	
	@Override
	public void update(Observable o, Object arg)
	{
		if (o instanceof DDMValidation)
			{
				refreshDDMStatus((DDMValidation)o);
			}			
	}
	
	private void refreshDDMStatus (DDMValidation validator)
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
			
			// Validators are told apart by identity, so one observer class serves both the local
			// and the remote validator.
			if (validator == templateEditor.getLocalDDMValidator())
			{
				verifyArea = TemplateEditor.LOCAL_DDM_AREA;
			}
			else
			{
				verifyArea = TemplateEditor.REMOTE_DDM_AREA;
			}
			
			for (IMarker marker: markers)
			{
				Object value = marker.getAttribute("location");
				if ((String)value == verifyArea)
					marker.delete();	
			}	
				
			for (FieldOption option :templateEditor.getTemplate().getFields())
			{
				// Fields whose status is null are skipped; only warning or error messages below
				// become markers.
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
							// For a field named NAME with message "too long", the text is the
							// localized field label followed by "NAME : too long".
							String msg = Messages.DDMValidationObserver_Field + 
									option.getName() + " : " + message.getMessage(); //$NON-NLS-1$
							marker.setAttribute(IMarker.MESSAGE, msg);
							marker.setAttribute("location",verifyArea);
							// Item records the field name so the marker can be tied back to that
							// field.
							marker.setAttribute("Item", option.getName());
						}
					}
				}
			}
			
			// Unlike field messages, every DDM-level message gets a marker; severity is set only
			// when it is a warning or error.
			if (validator.getDDMValidationStatus() != null)
			{
				String DDMName = templateEditor.getTemplate().getDDMName();
				for (Status message: validator.getDDMValidationStatus().getMessages())
				{
					IMarker marker = templateEditor.getMarkerResource().
						createMarker("com.zallador.naturalone.natural.databrowser.templateProblem");
	  			
					if (message.isWarningLevel())
						marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
					
					if (message.isErrorLevel())
						marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
					
					marker.setAttribute("VerifyLocation", message.getLocation());
					marker.setAttribute(IMarker.MESSAGE, message.getMessage());
					marker.setAttribute("location",verifyArea);							
					
					// Messages about DDM selection name the template's DDM as their item.
					if (message.getLocation() == "SelectDDM")
						marker.setAttribute("Item", DDMName);
				}				
			}
		}
		catch (CoreException ce)
		{
			//TODO - what to do?
		}
	}
}
