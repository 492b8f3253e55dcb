/*
 * Collects Natural sources whose syntax must be parsed again after objects they depend on change,
 * and parses them in a background Eclipse job. addCallers walks the given objects and puts the
 * affected sources into the parse-syntax manager, which the builder manager owns and which this
 * class reaches on every call rather than keeping it. For include types, and for objects that use
 * PCheck when the project turns PCheck on, the walk also queues their callers. startParseSyntaxJob
 * schedules the job only when the queue is non-empty, and the job drains it through getNext. reset
 * cancels the job, waits for it to stop and then drops it, so the next start builds a fresh job.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.main.NaturalCommonPluginImpl;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;

import java.util.LinkedHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class NaturalBuilderParseSyntax
{
    private INaturalBuilder naturalBuilder = null;
    private ParseSyntaxJob parseSyntaxJob = null;
    /**
     * Holds objects whose callers are skipped once: getCallers removes an entry the first time it
     * meets that object. Because the test is get() != null, a key mapped to null has no effect.
     */
    private LinkedHashMap<INaturalObject, INaturalObject> objectsWithIgnoreCallers = null;

    protected void finalize() throws Throwable
    {
        naturalBuilder = null;
    }

    /**
     * Returns false, so the marker lookup in getCallers never runs and each non-include source
     * caller is queued whatever markers its file has.
     */
    private boolean handleObjectsWithMarkers()
    {
        // currently disabled
        return false;
    }

    /**
     * Created lazily. reset sets the field back to null, so the next call builds a new job instead
     * of reusing a cancelled one.
     */
    private ParseSyntaxJob getParseSyntaxJob()
    {
        if (parseSyntaxJob == null)
            parseSyntaxJob = new ParseSyntaxJob();
        return parseSyntaxJob;
    }

    private class ParseSyntaxJob extends Job
    {
        public ParseSyntaxJob()
        {
            super("Parse syntax of dependent objects");
        }

        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
            try
            {
                // Total work is the queue size when the job starts. Sources added while it runs
                // are still parsed, because the loop polls getNext until it returns null.
                monitor.beginTask("", getParseSyntaxManager().getCount());
                if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
                    NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("ParseSyntaxJob started"));
                INaturalSource naturalSource = null;
                while ((naturalSource = getParseSyntaxManager().getNext()) != null)
                {
                    try
                    {
                        if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
                            NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format(
                                "ParseSyntaxJob process %s...", naturalSource.getName()));
                        monitor.subTask(String.format(
                            NaturalBuilderMessages.NaturalBuilderParseVisitor_Formatter_Parsing_typ_lib_sep_obj,
                            naturalSource.getType().getDesc().toLowerCase(), naturalSource.getNaturalLibrary()
                                .getName(), "/", naturalSource.getName()));
                        // The source is removed only after parseSyntax returns. While it is being
                        // parsed it therefore stays in the manager, and getCallers's contains()
                        // check treats it as already pending.
                        naturalSource.parseSyntax(getTerminateParseAfterFirstError());
                        getParseSyntaxManager().remove(naturalSource);
                    }
                    finally
                    {
                        // Runs for every source, even when parsing throws. Each source counts as
                        // one unit of work, and cancellation is checked after each one. On cancel,
                        // the sources not yet reached stay queued for a later run.
                        monitor.worked(1);
                        if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
                            NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("ParseSyntaxJob finished"));
                        if (monitor.isCanceled())
                            return Status.CANCEL_STATUS;
                    }
                }
            }
            finally
            {
                monitor.done();
            }
            return Status.OK_STATUS;
        }
    }

    /**
     * Recursive walk. It first returns if the object is already queued, so an object is not
     * expanded twice while it is pending. It then queues the object itself if it is a source, the
     * caller asked for it and its type is syntax-parsable. Callers are expanded only for include
     * types and PCheck users. An include-type caller is recursed into with addNaturalObjects true,
     * so its own callers are reached too. Any other source caller is queued directly without
     * recursion, and callers that are not sources are ignored.
     */
    private void getCallers(INaturalObject naturalObject, boolean addNaturalObjects)
    {
        if (getParseSyntaxManager().contains(naturalObject))
            return;

        if ((naturalObject instanceof INaturalSource) && addNaturalObjects
            && naturalObject.getType().isSyntaxParsable())
            getParseSyntaxManager().add((INaturalSource) naturalObject);

        if (naturalObject.getType().isIncType()
            || (naturalObject.getNaturalProject().getProperties().getParserProperties().isPcheckOn() && naturalObject
                .getType().usesPCheck()))
        {
            // One-shot skip: the entry is consumed here, so the next walk over this object expands
            // its callers again.
            if (getObjectsWithIgnoreCallers().get(naturalObject) != null)
            {
                getObjectsWithIgnoreCallers().remove(naturalObject);
                return;
            }

            for (INaturalObject caller : naturalBuilder.getNaturalObjectCallers(naturalObject))
            {
                if (caller instanceof INaturalSource)
                {
                    if (caller.getType().isIncType())
                        getCallers(caller, true);
                    else
                    {
                        if (handleObjectsWithMarkers())
                            try
                            {
                                IFile file = caller.getFile();
                                if (file == null)
                                    continue;
                                IMarker[] markers = file.findMarkers(
                                    "com.zallador.naturalone.natural.sourceeditor.marker", false, IResource.DEPTH_ONE); // 1=IResource.DEPTH_ONE
                                if (markers.length == 0)
                                    continue;
                            }
                            catch (CoreException e)
                            {
                                continue;
                            }
                        getParseSyntaxManager().add((INaturalSource) caller);
                    }
                }
            }
        }
    }

    private boolean getTerminateParseAfterFirstError()
    {
        return naturalBuilder.isTerminateParseAfterFirstErrorForProject();
    }

    // ******************* public methods ****************************************
    public NaturalBuilderParseSyntax(INaturalBuilder naturalBuilder)
    {
        this.naturalBuilder = naturalBuilder;
    }

    public NaturalBuilderParseSyntaxManager getParseSyntaxManager()
    {
        return naturalBuilder.getNaturalBuilderManager().getParseSyntaxManager();
    }

    public LinkedHashMap<INaturalObject, INaturalObject> getObjectsWithIgnoreCallers()
    {
        if (objectsWithIgnoreCallers == null)
            objectsWithIgnoreCallers = new LinkedHashMap<INaturalObject, INaturalObject>();
        return objectsWithIgnoreCallers;
    }
    
    
    public void stopParseSyntaxJob()
    {
        getParseSyntaxJob().cancel();
    }

    /**
     * The RUNNING check keeps a job that is busy from being scheduled again. DECORATE is the
     * lowest Eclipse job priority, and schedule(0) asks for an immediate start.
     */
    public void startParseSyntaxJob()
    {
        if (getParseSyntaxManager().getCount()>0 && getParseSyntaxJob().getState() != Job.RUNNING)
        {
            getParseSyntaxJob().setPriority(Job.DECORATE);
            getParseSyntaxJob().schedule(0);
        }
    }

    public synchronized void addCallers(INaturalObject[] naturalObjects)
    {
        addCallers(naturalObjects, true);
    }

    /**
     * Synchronized so that two concurrent walks do not interleave their contains/add checks on the
     * shared queue. The job starts here only when automatic parsing is on. Otherwise the queued
     * sources wait for an explicit startParseSyntaxJob.
     */
    public synchronized void addCallers(INaturalObject[] naturalObjects, boolean addNaturalObjects)
    {
        for (INaturalObject naturalObject : naturalObjects)
            getCallers(naturalObject, addNaturalObjects);
        if (NaturalBuilder.isParseAutomatically())
            startParseSyntaxJob();
    }

    public void reset()
    {
        stopParseSyntaxJob();
        // At most 50 polls of 100 ms, about five seconds. After that the reference is dropped even
        // if the job is still running.
        int maxWaitIterations = 50;
        try {
            while ((getParseSyntaxJob().getState() == Job.RUNNING) && (maxWaitIterations-- > 0)) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            NaturalLog.logError(e);
        }
        parseSyntaxJob = null;
    }
}
