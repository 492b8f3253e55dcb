/*
 * Eclipse process factory that wraps each launched Process in a NaturalProcess through its create
 * method, passing on the launch and label and ignoring the attributes map.
 */
package com.zallador.naturalone.natural.execdebug.core.model;

import java.util.Map;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IProcessFactory;
import org.eclipse.debug.core.model.IProcess;

public class NaturalProcessFactory implements IProcessFactory {

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IProcessFactory#newProcess(org.eclipse.debug.core.ILaunch, java.lang.Process, java.lang.String, java.util.Map)
	 */
	public IProcess newProcess(ILaunch launch, Process process, String label,
			Map attributes) {
		
		return NaturalProcess.create(launch, process, label);
	}
}
