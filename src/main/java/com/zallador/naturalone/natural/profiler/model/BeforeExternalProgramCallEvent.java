/*
 * Marks an event as taken before an external program call by fixing its type in the constructor;
 * it adds no fields of its own.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IBeforeExternalProgramCallEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Before External Program Call event implementation.
 */
@ExternalName(name="beforeexternalprogramcall")
public class BeforeExternalProgramCallEvent extends ExternalProgramCallEvent implements IBeforeExternalProgramCallEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor.
	 */
	public
	BeforeExternalProgramCallEvent()
	{
		// Overrides the default UNKNOWN type inherited from BaseEvent.
		setType(EEventType.BEFORE_EXTERNAL_PROGRAM_CALL);
	}
}
