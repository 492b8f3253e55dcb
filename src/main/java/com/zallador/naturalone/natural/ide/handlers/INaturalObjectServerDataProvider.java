/*
 * Interface that exposes two Natural builders, named base and local, plus the progress monitor
 * that callers report progress to.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;

import org.eclipse.core.runtime.IProgressMonitor;

public interface INaturalObjectServerDataProvider
{
	INaturalBuilder getBaseBuilder();

	INaturalBuilder getLocalBuilder();
	
	IProgressMonitor getMonitor();
}
