/*
 * Subclass of ServerViewCommandJob that passes the objects, job name and command context straight
 * to its constructor and adds no behaviour.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.interfaces.external.ICommandContext;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.ServerViewCommandJob;

public class IdeCommandJob extends ServerViewCommandJob
{
	public IdeCommandJob(Object[] objects, String name, ICommandContext context)
	{
		super(objects, name, context);
	}
}
