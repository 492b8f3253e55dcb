/*
 * Declares the callbacks a server view node drives when it runs a command. It also holds the
 * accessors the command uses on the way: its server, project and progress monitor, and two console
 * writers.
 */
package com.zallador.naturalone.natural.common.interfaces.external;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.external.IPalArabicShaping;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A command of the Natural server view, run on the objects of the selected nodes chunk by
 * chunk: start, then for each chunk startChunk, executeChunk and disposeChunk, then dispose.
 */
public interface ICommandContext {

	void start();
	void startChunk();
	/**
	 * Receives the objects of one chunk with the system file, library and node they belong to,
	 * passed on each call rather than held by the context.
	 */
	boolean executeChunk(IPalTypeObject[] resultObjects, IPalTypeSystemFile systemFileIn, String libraryIn, INdvBase ndvBaseIn);
	void disposeChunk();
	void dispose();
	INaturalServer getNaturalServer();
	void setNaturalServer(INaturalServer palTransactions);
	void setMonitor(IProgressMonitor monitor);
	IProject getProject();
	void setProject(IProject project);
	void setProjectName(String projectName);
	INaturalObject getNaturalObject();
	IPalArabicShaping getArabicShapingContext();
	void consoleOut(String message, boolean showTime);
	void consoleOutMessage(String message, boolean addNl);
}
