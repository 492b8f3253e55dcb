package com.zallador.naturalone.natural.ide.execution.external;

import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import org.eclipse.core.resources.IFile;

/**
 * INaturalExecution specifies interface for Natural executions. <br>
 * NaturalExecutionFactory.create should be used to retrieve an
 * implementation.
 *
 */
public interface INaturalExecution {

	/**
	 * Executes the specified <code>Natural file</code> in run mode. The type
	 * of the file should be one of the exec types (PROGRAM, SUBPROGRAM, ...)
	 *
	 * @param file
	 *            the <code>Natural file</code> to be executed
	 * @param executionListener
	 *            <code>NaturalExecutionListener</code> to be notified upon
	 *            completion of the execution.
	 * @throws NaturalExecuteException
	 */
	public void execute(IFile file, INaturalExecutionListener executionListener)
			throws NaturalExecuteException;


	/**
	* Runs the specified <code>Natural file</code> with mode.
	*
	* @param file the <code>Natural file</code> to be executed
	* @param executionListener  <code>NaturalExecutionListener</code> to be notified upon completion of the execution.
	* @param mode launch mode, e.g. run or debug
	* @throws NaturalExecuteException  
	*
	*/
	public void execute(IFile file, INaturalExecutionListener executionListener, String mode)
			throws NaturalExecuteException;

	/**
	 * Executes the specified <code>Natural Development Server object</code>.
	 * The object has to be executable.
	 *
	 * @param ndvObject
	 *            the <code>Natural Development Server Object</code> to be
	 *            executed
	 * @param executionListener
	 *            <code>NaturalExecutionListener</code> to be notified upon
	 *            completion of the execution.
	 * @throws NaturalExecuteException
	 */
	public void execute(INdvObject ndvObject, INaturalExecutionListener executionListener) throws NaturalExecuteException;

	/**
	 * Executes the specified Natural Development Server command.
	 *
	 * @param command
	 * 		Natural Development Server command
	 * @param executionListener
	 * 		{@link INaturalExecutionListener} to be notified upon completion of the
	 * 		execution
	 * @throws NaturalExecuteException
	 */
	public void execute(String command, INaturalExecutionListener executionListener) throws NaturalExecuteException;

	/**
	 * Executes the specified command in the given library of a Natural
	 * project.
	 *
	 * @param naturalProject
	 *            the <code>Natural project</code>
	 * @param command
	 *            the command to be executed
	 * @param library
	 *            the <code>Natural Development Server library</code>
	 * @param sessionParameters
	 *            the session parameters
	 * @param executionListener
	 *            <code>NaturalExecutionListener</code> to be notified upon
	 *            completion of the execution.
	 * @throws NaturalExecuteException
	 */
	public void execute(INaturalProject naturalProject, String command, String library, String sessionParameters,
			INaturalExecutionListener executionListener) throws NaturalExecuteException;

}
