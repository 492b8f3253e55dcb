/*
 * Starts Natural executions for a workspace file, an NDV object, a command, or a command in a
 * project library. Each entry point validates its input and throws NaturalExecuteException with
 * one fixed message on any rejection. It then registers the optional listener with
 * NaturalExecutionMap to get an exec id, and hands the target, mode and id to
 * NaturalLaunch.performDefaultLaunch. Validation runs before registration, so a rejected call
 * leaves no listener registered. Only the file overload with an explicit mode chooses the mode;
 * all the others use "run".
 */
package com.zallador.naturalone.natural.ide.execution.internal;

import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.ide.execution.external.INaturalExecution;
import com.zallador.naturalone.natural.ide.execution.external.INaturalExecutionListener;
import com.zallador.naturalone.natural.ide.execution.external.NaturalExecuteException;

import org.eclipse.core.resources.IFile;

/**
 * Default implementation of the INaturalExecution interface.
 */
public class NaturalExecution implements INaturalExecution {

    /**
     * Every rejection uses this one message, so it does not tell which check failed.
     */
    private final static String STR_EXECUTE_EXCEPTION = "Executable Natural object is not specified."; //$NON-NLS-1$

    public synchronized void execute(IFile file, final INaturalExecutionListener executionListener)
            throws NaturalExecuteException {
        // run is the default mode
        doExecute(file, executionListener, "run"); //$NON-NLS-1$
    }

    /**
     * Passes the caller's mode through unchanged, and this overload is not synchronized on the
     * instance.
     */
    public void execute(IFile file, final INaturalExecutionListener executionListener, String mode)
            throws NaturalExecuteException {
        doExecute(file, executionListener, mode);
    }

    public synchronized void execute(INdvObject ndvObject, final INaturalExecutionListener executionListener)
            throws NaturalExecuteException {

        // Null objects and objects that are not executable both throw the same fixed message.
        if (ndvObject == null) {
            throw new NaturalExecuteException(STR_EXECUTE_EXCEPTION);
        }
        if (!ndvObject.isExecutable()) {
            throw new NaturalExecuteException(STR_EXECUTE_EXCEPTION);
        }
        
        // Stays 0 when no listener is given; otherwise it holds the id that NaturalExecutionMap
        // returns for the listener.
        int execId = 0;
        if (executionListener != null) {
            execId = NaturalExecutionMap.addExecutionListener(executionListener);
        }
        
        NaturalLaunch.performDefaultLaunch(ndvObject, "run" /* Mode */, execId); //$NON-NLS-1$

    }

    @Override
    public synchronized void execute(String command, INaturalExecutionListener executionListener) throws NaturalExecuteException {
        if (command == null) {
            throw new NaturalExecuteException(STR_EXECUTE_EXCEPTION);
        }
        
        if(command.length() == 0){
            throw new NaturalExecuteException(STR_EXECUTE_EXCEPTION);
        }
        
        int execId = 0;
        if (executionListener != null) {
            execId = NaturalExecutionMap.addExecutionListener(executionListener);
        }
        
        NaturalLaunch.performDefaultLaunch(command, "run" /* Mode */, execId); //$NON-NLS-1$
    }

    @Override
    public synchronized void execute(INaturalProject naturalProject, String command, String library, String sessionParameters,
            INaturalExecutionListener executionListener) throws NaturalExecuteException {
        // Only command, library and sessionParameters are checked, each for null and for length 0.
        // For example, an empty sessionParameters string throws even when command and library are
        // set.
        if (command == null) {
            throw new NaturalExecuteException(STR_EXECUTE_EXCEPTION);
        }
        
        if(command.length() == 0){
            throw new NaturalExecuteException(STR_EXECUTE_EXCEPTION);
        }
        
        if (library == null) {
            throw new NaturalExecuteException(STR_EXECUTE_EXCEPTION);
        }
        
        if(library.length() == 0){
            throw new NaturalExecuteException(STR_EXECUTE_EXCEPTION);
        }
        
        if (sessionParameters == null) {
            throw new NaturalExecuteException(STR_EXECUTE_EXCEPTION);
        }
        
        if(sessionParameters.length() == 0){
            throw new NaturalExecuteException(STR_EXECUTE_EXCEPTION);
        }
        
        int execId = 0;
        if (executionListener != null) {
            execId = NaturalExecutionMap.addExecutionListener(executionListener);
        }        

        NaturalLaunch.performDefaultLaunch(naturalProject,command, library,sessionParameters,"run" /* Mode */, execId ); //$NON-NLS-1$
    }


    private void doExecute(IFile file, final INaturalExecutionListener executionListener, String mode)
            throws NaturalExecuteException {

        INaturalObject naturalObject = null;

        // instanceof is false for null, so this check also rejects a null file.
        if (!(file instanceof IFile)) {
            throw new NaturalExecuteException(STR_EXECUTE_EXCEPTION);
        }
        try {
            // Both creation failures below are folded into the null check, so callers get the
            // fixed message without the original exception as the cause.
            naturalObject = NaturalObject.create(file);
        }
        catch (NaturalObjectException e) {
            naturalObject = null;
        }
        catch (NaturalLibraryException e) {
            naturalObject = null;
        }

        if (naturalObject == null) {
            throw new NaturalExecuteException(STR_EXECUTE_EXCEPTION);
        }
        // The object must be a source object whose type is an exec type, and anything else is
        // rejected.
        if (!(naturalObject instanceof INaturalSource)) {
            throw new NaturalExecuteException(STR_EXECUTE_EXCEPTION);
        } 
        if (!naturalObject.getType().isExecType()) {
            throw new NaturalExecuteException(STR_EXECUTE_EXCEPTION);
        } 
        int execId = 0;
        if (executionListener != null) {
            execId = NaturalExecutionMap.addExecutionListener(executionListener);
        }
        
        // Launches the file itself, not the created object, using the caller's mode.
        NaturalLaunch.performDefaultLaunch(file, mode, execId);

    }

}
