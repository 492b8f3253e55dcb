package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IModelObject;

/**
 * Represents the basic information of an event within the Natural model.
 * 
 */
public interface IBaseEvent extends IModelObject {

	/**
	 * The property identifier for the type event property of the event. This property has to be set.
	 */
	public static final String PROP_TYPE = "TYPE";

	/**
	 * The property identifier for the program library property of the event. This property can be set.
	 */
	public static final String PROP_PROGRAM_LIBRARY = "PROGRAM_LIBRARY";

	/**
	 * The property identifier for the copycode library property of the event. This property can be set.
	 */
	public static final String PROP_COPYCODE_LIBRARY = "COPYCODE_LIBRARY";

	/**
	 * The property identifier for the copycode event property of the event. This property can be set.
	 */
	public static final String PROP_COPYCODE_NAME = "COPYCODE_NAME";

	/**
	 * The property identifier for the program name property of the event. This property can be set.
	 */
	public static final String PROP_CURRENT_PROGRAM = "CURRENT_PROGRAM";

	/**
	 * Sets the type of the event. Leads to a notification of listeners if the type of this event is changed.
	 * 
	 * @param type
	 *            The type of this event.
	 * @return This object to allow chained calls.
	 */
	IBaseEvent setType(EEventType type);

	/**
	 * Returns the type of this event.
	 * 
	 * @return The type of this event.
	 */
	EEventType getType();

	/**
	 * Sets the program library. Leads to a notification of listeners if the program library of this event is changed.
	 * 
	 * @param programLibrary
	 *            The program library.
	 * @return This object to allow chained calls.
	 */
	IBaseEvent setProgramLibrary(String programLibrary);

	/**
	 * Returns the program library.
	 * 
	 * @return The program library.
	 */
	String getProgramLibrary();

	/**
	 * Sets the copycode library. Leads to a notification of listeners if the copycode library of this event is changed.
	 * 
	 * @param copycodeLibrary
	 *            The copycode library.
	 * @return This object to allow chained calls.
	 */
	IBaseEvent setCopycodeLibrary(String copycodeLibrary);

	/**
	 * Returns the copycode library.
	 * 
	 * @return The copycode library.
	 */
	String getCopycodeLibrary();

	/**
	 * Sets the program name of the event. Leads to a notification of listeners if the original program name of this
	 * event is changed.
	 * 
	 * @param currentProgram
	 *            The name of the program.
	 * @return This object to allow chained calls.
	 */
	IBaseEvent setCurrentProgram(String currentProgram);

	/**
	 * Returns the name of the program.
	 * 
	 * @return The name of the program.
	 */
	String getCurrentProgram();

	/**
	 * Sets the copycode name of the event. Leads to a notification of listeners if the copycode name of this event is
	 * changed.
	 * 
	 * @param copycodeName
	 *            The name of the copycode name.
	 * @return This object to allow chained calls.
	 */
	IBaseEvent setCopycodeName(String copycodeName);

	/**
	 * Returns the name of the copycode.
	 * 
	 * @return The name of the copycode.
	 */
	String getCopycodeName();

	/**
	 * Sets the profiler model this event belongs to.
	 * 
	 * @param model
	 *            The profiler model.
	 */
	void setModel(IEventModel model);

	/**
	 * Gets the profiler model this event belongs to, or <code>null</code> if none.
	 * 
	 * @return The profiler model.
	 */
	IEventModel getProfilerModel();

	/**
	 * Tells whether this event represents a consolidated event.
	 * 
	 * @return <code>true</code> for a consolidated event, <code>false</code> otherwise.
	 */
	boolean isConsolidated();

	/**
	 * Tells whether this event represents a consolidated event.
	 * 
	 * @param consolidated
	 *            <code>true</code> for a consolidated event, <code>false</code> otherwise.
	 */
	void setConsolidated(boolean consolidated);

}
