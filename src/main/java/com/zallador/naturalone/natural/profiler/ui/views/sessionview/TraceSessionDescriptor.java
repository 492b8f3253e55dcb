/*
 * A session descriptor for a profiling run started through a debug launch. The name comes from the
 * Natural object passed in, and the start time comes from the launch's timestamp attribute. For
 * example, an object "PGM" in library "LIB" is shown as "PGM [LIB]".
 */
package com.zallador.naturalone.natural.profiler.ui.views.sessionview;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;
import com.zallador.naturalone.natural.profiler.monitor.manager.IMonitorSession;

import java.util.Date;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;

public class TraceSessionDescriptor extends AbstractSessionDescriptor {

	private final ILaunch launch;
	/**
	 * This field is separate from the superclass's field of the same name, and getNaturalObject
	 * below returns this one.
	 */
	private INaturalObject naturalObject = null;
	private String name;

	public TraceSessionDescriptor(IMonitorSession monitorSession,
			IProfilerModel profilerModel, ILaunch launch, INaturalObject naturalObject) {
		super(monitorSession, profilerModel);
		this.launch = launch;
		this.naturalObject = naturalObject;		
	}

	@Override
	public String getName() {		
		// The name is built once on first use and cached; a null object passed to the constructor
		// makes this call fail.
		if (name == null) {
			name = naturalObject.getName() + " [" + 
			naturalObject.getNaturalLibrary() + "]";
		}
		return name;
	}

	@Override
	public Date getStartingTime() {
		// The launch timestamp attribute is parsed as milliseconds each time. A missing or
		// non-numeric value throws NumberFormatException.
		return new Date(Long.valueOf(launch.getAttribute(DebugPlugin.ATTR_LAUNCH_TIMESTAMP)));
	}

	@Override
	public INaturalObject getNaturalObject() {
		return naturalObject;
	}

}
