/*
 * Marks an event as taken before a database call by fixing its type in the constructor; it adds no
 * fields of its own.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IBeforeDatabaseCallEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Before Database/call event implementation.
 */
@ExternalName(name="beforedatabasecall")
public class BeforeDatabaseCallEvent extends DatabaseCallEvent implements IBeforeDatabaseCallEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor.
	 */
	public
	BeforeDatabaseCallEvent()
	{
		// Overrides the default UNKNOWN type inherited from BaseEvent.
		setType(EEventType.BEFORE_DATABASE_CALL);
	}
}
