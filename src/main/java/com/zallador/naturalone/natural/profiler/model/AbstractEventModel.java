/*
 * Holds state shared by event models: a session status, the PAL transaction records given at
 * construction, a mainframe flag and a map of profiler property values. Setters compare the new
 * value with the old one and call firePropertyChange only on a real change. The enumeration, add
 * and remove methods here do nothing and return null or false; DataCollectModel overrides them
 * with its consolidated event storage.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.profiler.main.NaturalProfilerPlugin;
import com.zallador.naturalone.natural.profiler.model.internal.ESessionStatus;
import com.zallador.naturalone.natural.profiler.model.internal.IEnumerateEvents;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements some common event model functionality.
 */
public abstract class AbstractEventModel extends ModelObject implements IEventModel {
	private static final long serialVersionUID = 1L;

	private
	ESessionStatus 	sessionStatus;
	private
	IPalTransactions palTransactions;
	private
	boolean             isFromMainframe = false;
	private
	Map<EProfilerProperty, String>	properties = new HashMap<EProfilerProperty, String>();

	/**
	 * @param palTransactions The PAL records associated with this profiler data (may be <code>null</code>).
	 */
	public
	AbstractEventModel(IPalTransactions palTransactions)
	{
		this.palTransactions = palTransactions;
	}

	/**
	 * Default with no events: the callback is never called and the result is null.
	 */
	public Object
	enumerateConsolidatedEvents(IEnumerateEvents callback)
	{
		return null;
	}

	public boolean
	addEvent(IBaseEvent event)
	{
		return false;
	}

	public boolean
	removeEvent(IBaseEvent event)
	{
		return false;
	}

	public ESessionStatus
	getSessionStatus()
	{
		return sessionStatus;
	}

	public void
	setSessionStatus(ESessionStatus sessionStatus)
	{
		// The old value is captured before assignment so the change event can carry both values;
		// setting the same status again fires nothing.
		ESessionStatus	sessionStatusOld = this.sessionStatus;
		if (sessionStatus != sessionStatusOld)
		{
			this.sessionStatus = sessionStatus;
			if (NaturalProfilerPlugin.DEBUG_SESSION_STATUS)
			{
				NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler",
						"---- Session Status:: fire property " + sessionStatus);
			}

			// The event fires after the debug trace, and only inside the change branch.
			firePropertyChange("SESSION_STATUS", sessionStatusOld, sessionStatus);
		}
	}

	public boolean
	isCreatedfromMainframeData()
	{
		// True either when PAL records exist and their NDV type equals 1, or when the flag was set
		// explicitly; the flag cannot turn a PAL-derived true into false.
		return (palTransactions != null && palTransactions.getPalProperties().getNdvType() == 1) || isFromMainframe;
	}

	/**
	 * Controls {@link #isCreatedfromMainframeData()}.
	 */
	public void
	setCreatedFromMainframeData(boolean isFromMainframe)
	{
		this.isFromMainframe = isFromMainframe;
	}

	public String
	getPropertyValue(EProfilerProperty property)
	{
		return properties.get(property);
	}

	public void
	setPropertyValue(EProfilerProperty property, String value)
	{
		// A null value removes the entry instead of storing null, so "unset" and "absent" are the
		// same; put and remove both return the previous mapping as oldValue.
		String	oldValue = value != null ? properties.put(property, value) : properties.remove(property);
		// The identity test covers null to null; otherwise equals decides. Example: old "A", new
		// "A" fires nothing; old "A", new null fires with ("A", null) under the enum constant's
		// name.
		if (value != oldValue && (value == null || !value.equals(oldValue)))
			firePropertyChange(property.name(), oldValue, value);
	}
}
