/*
 * Supplies the thread callbacks that the debug-attach service invokes: launching the program a
 * DBGA record points at, removing this attach object from the shared pool, and reporting errors.
 * The constructor stores the project, environment and attach object, and later calls use only
 * these.
 */
package com.zallador.naturalone.natural.ide.attach.internal;

import com.zallador.natural.devenv.services.attach.IDebugAttach;
import com.zallador.natural.devenv.services.attach.IDebugAttachEnv;
import com.zallador.natural.devenv.services.attach.IDebugAttachThreadActions;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.ide.attach.external.DebugAttachUtil;
import com.zallador.naturalone.natural.ide.execution.internal.NaturalLaunch;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgaRecord;

/**
 * Action implementations needed by the Natural Client Agent interface
 * 
 */
@SuppressWarnings("deprecation")
public class DebugAttachActions implements IDebugAttachThreadActions {
	private INaturalProject naturalProject;
	private IDebugAttachEnv attachEnv;
	private IDebugAttach debugAttach;

	public DebugAttachActions(final INaturalProject naturalProject, final IDebugAttachEnv attachEnv, IDebugAttach debugAttach) {
		this.attachEnv = attachEnv;
		this.naturalProject = naturalProject;
		this.debugAttach = debugAttach;
	}

	/**
	 * Turns the record into a source file and private library location through DebugAttachUtil,
	 * then starts the default launch with the stored environment and project.
	 */
	public void launch(final IPalTypeDbgaRecord record) {
		final ILocationFromDasRecord locationFromDasRecord = DebugAttachUtil.getFileLocationFromDasRecord(record);
		NaturalLaunch.performDefaultLaunch(locationFromDasRecord, attachEnv, naturalProject);		
	}

	public void clear() {
		// Removes the attach object passed at construction from the pool that DebugAttachUtil
		// holds.
		DebugAttachUtil.getAttachPool().remove(debugAttach);
	}

	public void processException(Throwable e) {
		// Errors are only logged and nothing is rethrown to the caller.
		NaturalLog.logError(e);
	}
}
