package com.zallador.naturalone.natural.databrowser.controller.observers;

import com.zallador.naturalone.natural.databrowser.gui.editors.TemplateEditor;
import com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest.ServerService;
import com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest.ServerStatus;

import java.util.Observable;
import java.util.Observer;

/**
 *  This class checks if general fields are supported by the server
 *  in the context of a template editor associated with a DDM.
 *  Additionally, the descriptors for the fields are updated with the information  
 *  which fields are supported (*ISN, .COUNTER)
 */
public class ServerFeatureProviderObserver implements Observer
{
	/** The editor to which this observer is associated */
	TemplateEditor editor;
	/**
	 * Must be called before any notification arrives; update reads the editor set here.
	 */
	public void init (TemplateEditor editor)
	{
		this.editor = editor;
		editor.addObserver(this);
	}
	
	public void update(Observable o, Object arg)
	{
		// Only "ddm Changed" is handled. Without a remote DDM, all feature flags keep their
		// previous values.
		if (arg == "ddm Changed")
		{
			if (editor.getRemoteDDM() == null)
			{
				//no need to test if no remote ddm is there
				return;
			}
			ServerStatus serverStatus = editor.getRemoteDDM().getServerStatus();
			boolean generalFieldsSupported = false;
			// GENREP1 takes precedence: when it exists, GENREP is not consulted even if GENREP1
			// lacks the features. Either path also requires RECNUM.
			ServerService gennewrep = serverStatus.getServerService("GENREP1");
			ServerService genrep = serverStatus.getServerService("GENREP");
			ServerService recnum = serverStatus.getServerService("RECNUM");
			if (gennewrep != null)
			{
				if (recnum != null)
				{
					generalFieldsSupported = gennewrep.hasFeature("COUNTER&ISN") && 
							recnum.hasFeature("COUNTER&ISN");
					// Default start value support is set only on the GENREP1-with-RECNUM path.
					// Otherwise the template keeps its previous setting.
					editor.getTemplate().setDefaultStartValueSupported
							(gennewrep.hasFeature("DEFAULTSTARTVAL") &&
							recnum.hasFeature("DEFAULTSTARTVAL"));
				}			
			}
			else if (genrep != null && recnum != null)
			{
				generalFieldsSupported = genrep.hasFeature("COUNTER&ISN") && 
						recnum.hasFeature("COUNTER&ISN");
			}
			
			// Both general fields always share one availability flag, and read by ISN follows the
			// same flag.
			editor.getTemplate().setGeneralFieldAvailable (".COUNTER", generalFieldsSupported);
			editor.getTemplate().setGeneralFieldAvailable ("*ISN", generalFieldsSupported);
			// The field page is refreshed and validation runs only after availability is updated,
			// so the markers reflect the new state.
			editor.getFieldPage().templateFieldsChanged();
			//revalidate is necessary
			editor.getGeneralFieldValidator().validate(editor.getTemplate());
			
			//check read by isn
			editor.getTemplate().setReadByIsnAvailable(generalFieldsSupported);
			
		}
	}
}
