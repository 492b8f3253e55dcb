/*
 * Keeps the editor's problem markers for the database and connection areas in step with its DB
 * validator. Each notification names which check ran, and only that area's marker is replaced.
 * When the server can't be reached, the connection refresh also clears remote-DDM and database
 * markers, leaving one connection error.
 */
package com.zallador.naturalone.natural.databrowser.controller.observers;

import com.zallador.naturalone.natural.databrowser.gui.editors.TemplateEditor;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/** This class updates all validation messages of the Database and Connection areas according to the
 *  outcome of the DBValidator. */
public class DBValidationObserver implements Observer 
{
	private final TemplateEditor templateEditor;
	
	public DBValidationObserver(TemplateEditor templateEditor)
	{
		this.templateEditor = templateEditor;
	}
	public void update(Observable o, Object arg)
	{
		
		// The two checks are independent; an argument matching neither leaves all markers
		// untouched.
		if (arg == "DBStatus")
		{
			refreshDBStatus();
		}
		if (arg == "Connection")
		{
			refreshConnectionStatus();
		}
	}
	private void refreshConnectionStatus()
	{
		try
		{
			// Only markers of exactly this type on the resource itself are fetched; the array is a
			// snapshot, so deleted markers stay in it.
			IMarker[] markers =
				templateEditor.getMarkerResource().findMarkers(
					"com.zallador.naturalone.natural.databrowser.templateProblem",
					false,
					IResource.DEPTH_ZERO);
			for (IMarker marker: markers)
			{
				Object value = marker.getAttribute("location");
				if ((String)value == TemplateEditor.CONNECTION_AREA)
				{
					marker.delete();
				}
			}
			
			if (!templateEditor.getDbValidator().isConnectionAvailable())
			{
				for (IMarker marker: markers)
				{
					// The first loop may already have deleted markers in this array, and reading
					// an attribute of a deleted marker throws, ending the refresh.
					if (!marker.exists()) continue;
					Object value = marker.getAttribute("location");
					if ((String)value == TemplateEditor.REMOTE_DDM_AREA)
					{
						marker.delete();	
						
					}
					if ((String)value == TemplateEditor.DATABASE_AREA)
					{
						marker.delete();	
						
					}
				}
				
				IMarker marker = templateEditor.getMarkerResource().
					createMarker("com.zallador.naturalone.natural.databrowser.templateProblem");
				marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
				// Tagged as server-located but filed under the connection area, so the next
				// connection refresh removes it.
				marker.setAttribute("VerifyLocation", "Server");
				marker.setAttribute(IMarker.MESSAGE, templateEditor.getDbValidator().getValidationMessage());
				marker.setAttribute("location", TemplateEditor.CONNECTION_AREA);
				
			}
		}
		catch (CoreException ce)
		{
			//TODO - what to do?
		}
	}
	private void refreshDBStatus()
	{
		try
		{
			IMarker[] markers = templateEditor.getMarkerResource().findMarkers(
							"com.zallador.naturalone.natural.databrowser.templateProblem",
							false,
							IResource.DEPTH_ZERO);
			for (IMarker marker : markers)
			{
				// Old database markers are found by their VerifyLocation tag, which the marker
				// created below also sets to the database area.
				Object value = marker.getAttribute("VerifyLocation");
				if ((String) value == TemplateEditor.DATABASE_AREA)
				{
					marker.delete();
				}
			}
			// A missing validator counts as a valid database: old markers are cleared and none is
			// added.
			if (templateEditor.getDbValidator() != null && !templateEditor.getDbValidator().isDbValid())
			{				
				IMarker marker = templateEditor.getMarkerResource().
				createMarker("com.zallador.naturalone.natural.databrowser.templateProblem");
  			
				marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
				marker.setAttribute("VerifyLocation", TemplateEditor.DATABASE_AREA);
				marker.setAttribute(IMarker.MESSAGE, 
						templateEditor.getDbValidator().getValidationMessage());
				marker.setAttribute("location",TemplateEditor.DATABASE_AREA);
			}	
			
		}
		catch (CoreException ce)
		{
			//TODO - what to do?
		}
	}

}
