/*
 * Reads and writes a project's attach settings. The custom CLIENT-ID and its active flag are
 * stored as persistent properties on the project's Eclipse resource. The attach switch, TLS flag,
 * host and port live in a preference store that is obtained lazily from NaturalPreferenceContext.
 * Project-backed getters return null or false when there is no project or the read fails, while
 * the setters log failures instead of throwing. The host and port getters copy the store value
 * into a field and return that field, so they return the field's initial null when no store can be
 * obtained.
 */
package com.zallador.naturalone.natural.common.project.external;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.preference.IPreferenceStore;

public class NaturalProjectAttachProperties 
{
	private static final String propId = "com.zallador.natural.common";

	private INaturalProject naturalProject = null;	
	private IPreferenceStore preferenceStore = null;
	
	public static final QualifiedName NATURAL_PROJECT_CUSTOM_CLIENT_ID
			= new QualifiedName(propId + ".CUSTOM_CLIENT_ID", "CustomClientID");

	public static final QualifiedName NATURAL_PROJECT_CUSTOM_CLIENT_ID_ACTIVE
			= new QualifiedName(propId + ".CUSTOM_CLIENT_ID_ACTIVE", "CustomClientIDActive");

	private String hostName = null;
	private Integer portID  = null;
	
	public NaturalProjectAttachProperties(INaturalProject aNaturalProjectImpl)
	{
		this.naturalProject = aNaturalProjectImpl;
	}
	
	/** Returns the custom CLIENT-ID.
	 * @return custom CLIENT-ID, or null if not available
	 */
	public String getCustomClientID() 
	{
		// Without a project there is nothing to read, so null stands for "not set".
		if (this.naturalProject == null)
		{
			return null;
		}
		try 
		{
			// Eclipse returns null for a property that was never set, so callers see the same null
			// as for a missing project or a failed read.
			return naturalProject.getProject().getPersistentProperty(NATURAL_PROJECT_CUSTOM_CLIENT_ID);
		} 
		catch (CoreException e) 
		{
			return null;
		}
	}

	/** Returns true if custom CLIENT-ID is active.
	 * @return true: custom CLIENT-ID is active, false otherwise
	 */
	public boolean isCustomClientIDActive() 
	{
		String active = "false";
		boolean isActive = false;
		if (this.naturalProject == null)
		{
			return false;
		}
		try 
		{
			active = naturalProject.getProject().getPersistentProperty(NATURAL_PROJECT_CUSTOM_CLIENT_ID_ACTIVE);
			// Only the exact lowercase text "true" counts; "TRUE", " true" or a missing property
			// (null) all give false.
			isActive = ((active != null && active.equals("true")));
			return isActive;
		} 
		catch (CoreException e) 
		{
			return false;
		}
	}

	/** Sets custom CLIENT-ID 
	 * @param aClientID - custom CLIENT-ID
	 */
	public void setCustomClientID(String aClientID) 
	{
		// Unlike the getters, this assumes a non-null project; passing null as the ID removes the
		// property from Eclipse's persistent property store.
		try 
		{
			this.naturalProject.getProject().setPersistentProperty(NATURAL_PROJECT_CUSTOM_CLIENT_ID, aClientID);
		} 
		catch (CoreException e) 
		{
			NaturalLog.logError(e);
		}
	}

	/** Activates custom CLIENT-ID 
	 * @param active - if "true": custom CLIENT-ID is active, otherwise: custom CLIENT-ID is not active
	 */
	public void setCustomClientIDActive(String active)
	{
		try 
		{
			// The flag is stored as text, so pass "true" to activate it; isCustomClientIDActive
			// treats any other value as inactive.
			this.naturalProject.getProject().setPersistentProperty(NATURAL_PROJECT_CUSTOM_CLIENT_ID_ACTIVE, active);
		} 
		catch (CoreException e) 
		{
			NaturalLog.logError(e);
		}
	}

	/**
	 * Reads from the preference store, not from the project given to the constructor; returns
	 * false when no store is available.
	 */
	public boolean useAttach() 
	{
		if (this.getPreferenceStore()!= null)
		{
			return this.getPreferenceStore().getBoolean("runtime.das.active");
		}
		return false;
	}

	public boolean useTLS() 
	{
		if (this.getPreferenceStore()!= null)
		{
			return this.getPreferenceStore().getBoolean("natural.das.ssl");
		}
		return false;
	}

	public String getHost() 
	{
		if (this.getPreferenceStore()!= null)
		{
			this.hostName = this.getPreferenceStore().getString("natural.das.host");
		}
		return this.hostName;
	}

	public void setHost(String aHostName) 
	{
		// Null and blank input are normalized to the empty string before storing, so "  " is saved
		// as "".
		if (aHostName == null || aHostName.trim().isEmpty())
		{
			aHostName = "";			
		}
		if (this.getPreferenceStore()!= null)
		{
			this.getPreferenceStore().setValue("natural.das.host", aHostName);
		}
	}

	public Integer getPort() 
	{
		if (this.getPreferenceStore()!= null)
		{
			// getInt is a primitive read, so an unset key comes back as the store's default rather
			// than null.
			this.portID = this.getPreferenceStore().getInt("natural.das.port");
		}
		return this.portID;
	}

	public void setPort(int aPortID) throws NaturalProjectException 
	{
		// Accepts the full TCP port range 0 to 65535 inclusive; 70000, for example, throws
		// ERROR_INVALIDPORT before the store is touched.
		if (aPortID < 0 || aPortID > 65535)
		{
			throw new NaturalProjectException(
					NaturalProjectException.ERROR_INVALIDPORT,
					NaturalProjectException.KIND_ERROR,
					"specified port ID is invalid");
		}
		if (this.getPreferenceStore()!= null)
		{
			this.getPreferenceStore().setValue("natural.das.port",aPortID);
		}
	}

	public void setPort(Integer aPortID) 
	{
		if (this.getPreferenceStore()!= null)
		{
			// A null port is stored as 0.
			if (aPortID == null)
			{
				this.getPreferenceStore().setValue("natural.das.port", 0);                
			}
			else
			{
				this.getPreferenceStore().setValue("natural.das.port", aPortID);                
			}
		}
	}
	
	private IPreferenceStore getPreferenceStore()
	{
		// The store is fetched once and cached; if NaturalPreferenceContext returns null, the next
		// call tries again.
		if (this.preferenceStore == null)
		{
			this.preferenceStore = NaturalPreferenceContext.getPreferenceStore();
		}
		return this.preferenceStore;
	}

}
