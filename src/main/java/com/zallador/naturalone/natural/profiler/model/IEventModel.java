package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.ESessionStatus;
import com.zallador.naturalone.natural.profiler.model.internal.IEnumerateEvents;
import com.zallador.naturalone.natural.profiler.model.internal.IModelObject;

/**
 * Represents some kind of event model to store the data which are generated within the Datacollection Protocol methods.
 * 
 * 
 */
public interface IEventModel extends IModelObject {

	/**
	 * The property identifier for the event property of the data collect model. The {event} property is set when events
	 * are added to or removed from the model. The old value is {null} when a new event is added, and the new value is
	 * {null} when an event is removed.
	 */
	public static final String PROP_EVENT = "EVENT";

	/**
	 * The property identifier for the consolidated event property of the data collect model. The
	 * {consolidated_event} property is set when consolidated events are added to or removed from the model. The old
	 * value is {null} when a new event is added, and the new value is {null} when an event is removed.
	 */
	public static final String PROP_CONSOLIDATED_EVENT = "CONSOLIDATED_EVENT";

	/**
	 * The property identifier for the consolidation level property of the model. It is set once the method
	 * {setConsolidationLevel} is called. The old value is the former consolidation level, the new value is the level
	 * which will be set next.
	 */
	public static final String PROP_CONSOLIDATION_LEVEL = "CONSOLIDATION_LEVEL";

	/**
	 * The property identifier for the init user id property of the profiler model. It is set with the method
	 * {setInitUserID}. The old value is the former init user id, the new value is the id which will be set next.
	 */
	public static final String PROP_INIT_USER_ID = "INIT_USER_ID";

	/**
	 * The property identifier for the session status property of the model. It is set with the method
	 * {setSessionStatus}. The old value is the former session status, the new value is the one which will be set next.
	 */
	public static final String PROP_SESSION_STATUS = "SESSION_STATUS";

	/**
	 * Enumerates all consolidated events of this model and notes each occurred event as happened if they done.
	 * 
	 * @param callback
	 *            The interface which defines the needed methods for enumeration.
	 * 
	 * @return Result of the enumeration.
	 */
	Object enumerateConsolidatedEvents(IEnumerateEvents callback);

	/**
	 * Adds the given event. If the event has no time and is not consolidated, the event will be consolidated first. Due
	 * to consolidation, the given event instance will be modified.
	 * 
	 * @param event
	 *            The event to add.
	 * @return <code>true</code> if the event was added.
	 */
	boolean addEvent(IBaseEvent event);

	/**
	 * Removes the given event. If the event has no time and is not consolidated, the consolidated event is deleted.
	 * 
	 * @param event
	 *            The event to be removed.
	 * @return <code>true</code> if the event was found and removed.
	 */
	boolean removeEvent(IBaseEvent event);

	/**
	 * Returns the status of the logging session.
	 * 
	 * @return Session status.
	 */
	ESessionStatus getSessionStatus();

	/**
	 * Sets the status of the logging session. Leads to a notification of listeners.
	 * 
	 * @param sessionStatus
	 *            Session status.
	 */
	void setSessionStatus(ESessionStatus sessionStatus);

	/**
	 * Tells if the model is created from Mainframe Data: this tag only matters for the KPI feature.
	 * 
	 * @return <code>true</code> if the model is created from Mainframe Data, <code>false</code> otherwise.
	 */
	boolean isCreatedfromMainframeData();

	/**
	 * Set to <code>true</code> if the model is created from Mainframe Data: this tag only matters for the KPI feature.
	 * 
	 * @param createdFromMainframeData
	 *            <code>true</code> if the model is created from Mainframe Data, <code>false</code> otherwise.
	 */
	void setCreatedFromMainframeData(boolean createdFromMainframeData);

	/**
	 * Returns the property with the given name.
	 * 
	 * @param prop
	 *            Profiler property.
	 * @return Value as string.
	 */
	String getPropertyValue(EProfilerProperty prop);

	/**
	 * Sets the value of a profiler property. Leads to a notification of listeners
	 * 
	 * @param prop
	 *            Profiler property.
	 * @param value
	 *            Value as string.
	 */
	void setPropertyValue(EProfilerProperty prop, String value);

}
