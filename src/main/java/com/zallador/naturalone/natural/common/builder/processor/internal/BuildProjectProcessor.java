/*
 * Builds Natural projects on a server, one background job per project, by pushing each project's
 * pending objects through three passes in fixed order: scratch, upload, then catalog. performBuild
 * counts the pending objects, then repeats updateProject while repetitions remain, objects are
 * still pending and the pending count has not grown since the pass began. After the last
 * repetition it fetches LASTMSG when enabled, disconnects, notifies listeners and prints a
 * summary. updateProject copies the project's shared builder into a local NaturalBuilder,
 * connects, and runs the passes. Each pass hands a list of objects, a BuildProjectDataProvider and
 * an action listener to a NaturalBuilderObjectProcessor. Visitors, the conflict listener and the
 * query provider are cached in fields and cleared after each pass or update, so every call works
 * on state shared by the whole instance.
 */
package com.zallador.naturalone.natural.common.builder.processor.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.ENaturalBuilderServerOperationType;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderActionListener;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderCheckObjectTimeStampProvider;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderConflictListener;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderQueryProvider;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderVisitor;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderCatalogVisitor;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderConflictListener;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderConnection;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderConsole;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderMessages;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObjectProcessor;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderScratchVisitor;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderTerminateProcessingException;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderTimeStampConflictQueryProvider;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderUploadVisitor;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.marker.internal.LastMsgProcessor;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectConnectionProperties;
import com.zallador.naturalone.natural.common.tools.internal.FeedBackCancelException;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsg;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsgCallBack;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsgRecord;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * <p>
 * This is the implementation of an action to build a Natural project. This
 * action is called within a job context (running in a separate thread).
 * </p>
 */
public class BuildProjectProcessor
{
    /**
     * Created on first use by getConsole and kept for the life of this instance, so every job
     * scheduled by one processor writes to the same console.
     */
    private NaturalBuilderConsole console = null;
    /**
     * These three caches are filled lazily by the matching get...Visitor method during a pass and
     * set back to null in that pass's finally block. The next pass therefore builds a fresh
     * visitor bound to the updater it receives.
     */
    private INaturalBuilderVisitor scratchVisitor = null;
    private INaturalBuilderVisitor uploadVisitor = null;
    private INaturalBuilderVisitor catalogVisitor = null;
    /**
     * Shared by the upload and catalog passes of one updateProject call, then cleared in its
     * finally block so the next call creates a new listener.
     */
    private INaturalBuilderConflictListener conflictListener = null;
    /**
     * Same lifecycle as the conflict listener: created lazily, used by the upload and catalog
     * passes, and cleared when updateProject ends.
     */
    private INaturalBuilderQueryProvider queryProvider = null;

    /**
     * Constructor that schedules no jobs.
     */
    public BuildProjectProcessor()
    {
    }

    /**
     * Constructor for build of projects.
     * 
     * @param naturalProjects
     *            the projects to be built
     */
    public BuildProjectProcessor(INaturalProject[] naturalProjects)
    {
        // Every job shares this processor instance. Because performBuild is synchronized on the
        // instance, their build bodies run one at a time even though the jobs are scheduled
        // independently.
        for (INaturalProject naturalProject : naturalProjects)
        {
            BuildProjectJob job = new BuildProjectJob(
                    naturalProject);
            // The project is the Eclipse scheduling rule, so the job framework does not run it
            // alongside other jobs whose rules conflict with that project.
            job.setRule(naturalProject.getProject());
            // Scheduling returns at once. The constructor never waits for a build, and results
            // appear only on the console and in the log.
            job.schedule();
        }
    }

    /**
     * Job to perform build processing for project.
     */
    protected class BuildProjectJob extends Job
    {
        private INaturalProject naturalProject = null;

        /**
         * Returns OK_STATUS whatever happens during the build. Failures and cancellation reach the
         * user only through the console messages written by performBuild.
         */
        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
            performBuild(naturalProject, monitor);
            done(Status.OK_STATUS);
            return Status.OK_STATUS;
        }

        /**
         * Constructor for project build job.
         * 
         * @param naturalProject
         *            the project to be built
         */
        public BuildProjectJob(INaturalProject naturalProject)
        {
            // The job name joins the overridable getJobName text and the project name with a
            // single space.
            super(getJobName() + " " + naturalProject.getName());
            this.naturalProject = naturalProject;
        }
    }

    /**
     * Data provider used as argument in build processing.
     */
    private static class BuildProjectDataProvider
    {
        /**
         * Holds the project's shared builder, whose manager lists are trimmed as objects succeed.
         * It also holds the per-run local builder the visitors work on, and the monitor for
         * progress. The processor receives this object as opaque data, and each process...Action
         * method casts it back.
         */
        INaturalBuilder baseBuilder = null;
        NaturalBuilder localBuilder = null;
        IProgressMonitor monitor = null;

        /**
         * Constructor.
         * 
         * @param baseBuilder
         *            the base builder
         * @param localBuilder
         *            the local builder
         * @param connection
         *            the build connection
         * @param monitor
         *            the progress monitor
         */
        public BuildProjectDataProvider(INaturalBuilder baseBuilder,
                NaturalBuilder localBuilder,
                NaturalBuilderConnection connection,
                IProgressMonitor monitor)
        {
            this.baseBuilder = baseBuilder;
            this.localBuilder = localBuilder;
            this.monitor = monitor;
        }

        /**
         * Returns the base builder.
         * 
         * @return the base builder
         */
        public INaturalBuilder getBaseBuilder()
        {
            return baseBuilder;
        }

        public NaturalBuilder getLocalBuilder()
        {
            return localBuilder;
        }

        public IProgressMonitor getMonitor()
        {
            return monitor;
        }
    }

    /**
     * This method updates all Natural objects of the project on the host under
     * control of a {@link IProgressMonitor}.
     * 
     * @param naturalProject
     *            the project with all objects to be processed
     * @param monitor
     *            the progress monitor
     * 
     * @return null
     * 
     */
    private synchronized Object performBuild(
            INaturalProject naturalProject,
            IProgressMonitor monitor)
    {
        // Sums the scratch, upload and catalog counts. Zero means nothing is pending or no builder
        // is registered for the project. In that case no console output is written, no connection
        // is made, and the monitor is never started.
        int totalWork = getNumberOfObjectsToUpdate(naturalProject);
        if (totalWork == 0)
        {
            return null;
        }

        // The monitor is sized in objects. The passes report one unit per object handled.
        monitor.beginTask(getTaskBegin(), totalWork);

        // The console output is reset and shown before the start line. That line reads, for
        // example, "<start text> 'MYPROJ'".
        getConsole().setConsoleOut(NaturalBuilder.getConsoleOutput());
        getConsole().showConsole();
        getConsole().infoOutLn(
                getConsoleStart() + " '" + naturalProject.getName() + "'");

        // The repetition count comes from the global builder setting, or is 1 when the project has
        // no builder. The loop below is a do-while, so at least one pass runs even if the setting
        // is zero or negative.
        int numberOfIterations = getNumberOfIterations(naturalProject);
        int numberOfFailedObjects = getNumberOfObjectsToUpdate(naturalProject);
        // Both counters start at the pending count. If the first pass throws before
        // numberOfFailedObjectsAfter is updated, the loop condition is still evaluated on valid
        // values. For example, with totalWork 5, before becomes 5 and after stays 5, so another
        // repetition may run.
        int numberOfFailedObjectsBefore = numberOfFailedObjects;
        int numberOfFailedObjectsAfter = numberOfFailedObjects;
        // One builder, and with it one connection, is reused for every repetition. The connection
        // is opened by the first updateProject call and is only closed in the outer finally block.
        NaturalBuilder builder = new NaturalBuilder(naturalProject);
        long startTime = System.currentTimeMillis();

        // Keeps the original repetition count, because numberOfIterations is decremented. The
        // original count decides whether iteration headers are printed and whether the builder is
        // cleaned up between passes.
        int allIterations = numberOfIterations;

        int iter = 0;
        try
        {
            do
            {
                iter++;
                if (allIterations > 1)
                {
                    getConsole().setConsoleOut(
                            NaturalBuilder.getConsoleOutput());
                    getConsole().showConsole();
                    getConsole().infoOutLn(
                            String.format(
                                    NaturalBuilderProcessorMessages.NaturalObjectProcessor_Formatter_Build_Iteration,
                                    iter));
                }
                try
                {
                    // Taken just before the pass, so the loop condition compares the pending count
                    // before and after this single pass.
                    numberOfFailedObjectsBefore = getNumberOfObjectsToUpdate(naturalProject);
                    boolean success = updateProject(
                            naturalProject,
                            builder,
                            monitor);

                    // A failed pass is reported as canceled or failed, depending on the monitor.
                    // Each case uses either the summarized format or the per-project format, as
                    // the console is configured.
                    if (!success)
                    {
                        if (monitor.isCanceled())
                        {
                            if (getConsole().isConsoleOutputSummarized())
                            {
                                getConsole().errorOutLn(
                                        String.format(
                                                NaturalBuilderProcessorMessages.NaturalObjectProcessor_SummarizedFormatter_Canceled,
                                                getTitle(),
                                                totalWork
                                                        - numberOfFailedObjects,
                                                totalWork));
                            }
                            else
                            {
                                getConsole().errorOutLn(
                                        String.format(
                                                NaturalBuilderProcessorMessages.NaturalObjectProcessor_Formatter_Build_Canceled,
                                                naturalProject.getName()));
                            }
                        }
                        else
                        {
                            if (getConsole().isConsoleOutputSummarized())
                            {
                                getConsole().errorOutLn(
                                        String.format(
                                                NaturalBuilderMessages.NaturalBuilder_SummarizedFormatterFail_DoneElapsedTime_msec,
                                                getTitle(),
                                                numberOfFailedObjects,
                                                totalWork));
                            }
                            else
                            {
                                getConsole().errorOutLn(
                                        String.format(
                                                NaturalBuilderProcessorMessages.NaturalObjectProcessor_Formatter_Build_Failed,
                                                naturalProject.getName()));
                            }
                        }
                    }

                    // The count after the pass feeds the loop condition. This line runs only
                    // when the pass did not throw; a pass that throws uses up its repetition too.
                    numberOfFailedObjectsAfter = getNumberOfObjectsToUpdate(naturalProject);
                    numberOfIterations--;

                }
                catch (Exception e)
                {
                    NaturalLog.logError(e);
                    // A pass that throws is logged and still uses up one repetition, so repeated
                    // exceptions cannot loop forever.
                    numberOfIterations--;
                }
                finally
                {
                    // Intermediate cleanUp(false, false) runs only when several repetitions are
                    // configured and the connection is still up. The final cleanUp(false, true)
                    // happens once in the outer finally block.
                    if (allIterations > 1)
                    {
                        if (builder.getConnection().isConnected())
                        {
                            builder.getConnection().getNaturalBuilder()
                                    .cleanUp(false, false);
                        }
                    }
                }
            }
            // Repeats while repetitions remain, objects are still pending, and the pass did not
            // increase the pending count. For example, with 3 repetitions and counts 10→4, a
            // second pass runs. If that pass goes 4→6, the loop stops because 6 > 4. If it goes
            // 4→0, the loop stops because nothing is pending.
            while (numberOfIterations > 0
                    && numberOfFailedObjectsAfter > 0
                    && numberOfFailedObjectsAfter <= numberOfFailedObjectsBefore);
        }

        catch (Exception e)
        {
            // Catches anything thrown outside the per-pass try, such as from the intermediate
            // cleanup in the inner finally block, so the teardown below still runs.
            NaturalLog.logError(e);
        }
        finally
        {
            // Teardown happens only when a connection exists. LASTMSG is fetched before disconnect
            // because it needs the live connection. Listeners are then notified, the console is
            // detached and the builder is cleaned up.
            if (builder.getConnection().isConnected())
            {

                // Reads the boolean preference "natural.exec.lastmsg" from the shared preference
                // store on every build.
                boolean isRetrieveLastmsg = NaturalPreferenceContext
                        .getPreferenceStore().getBoolean("natural.exec.lastmsg");//$NON-NLS-1$
                if (isRetrieveLastmsg)
                {
                    performLastMsg(builder.getConnection());
                }
                builder.getConnection().disconnect();
                // Looks up the project's shared builder again through the connection's project,
                // and notifies its listeners with the overridable operation type.
                INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(builder
                        .getConnection()
                        .getNaturalProject());
                naturalBuilder.callServerOperationFinishedListeners(getServerOperationType());
                naturalBuilder.callBuilderFinishedListeners();
                builder.getConnection().getNaturalBuilder().setConsole(
                        (NaturalBuilderConsole)null);
                builder.getConnection().getNaturalBuilder().cleanUp(
                        false,
                        true);
                NaturalProjectConnectionProperties connectionProperties = builder
                        .getConnection()
                        .getNaturalProject()
                        .getConnectionProperties();
                // This progress text is set after the disconnect has already happened, so it
                // describes the step just completed.
                monitor.subTask(String
                        .format(
                                NaturalBuilderMessages.NaturalBuilder_Formatter_DisconnectingFromServer_host_port,
                                connectionProperties.getHost(),
                                connectionProperties.getPort()));
            }
            // The summarized form reports elapsed milliseconds and totalWork, which is the pending
            // count at the start rather than the number of objects that succeeded.
            if (!getConsole().isConsoleOutputSummarized())
            {
                getConsole().infoOutLn(
                        String.format(
                                NaturalBuilderMessages.NaturalBuilder_Finished,
                                naturalProject.getName()));
            }
            else
            {
                long elapsedTime = System.currentTimeMillis() - startTime;
                getConsole().infoOutLn(
                        String.format(
                                NaturalBuilderMessages.NaturalBuilder_SummarizedFormatterFinish_DoneElapsedTime_msec,
                                getTitle(),
                                elapsedTime,
                                totalWork));
            }
            getConsole().newLine();
            // Runs whenever beginTask ran, including after cancellation or exceptions, so the
            // monitor is always closed.
            monitor.done();
        }
        return null;
    }

    /**
     * Sends a LASTMSG request over the open connection and prints each returned error record,
     * indented by two spaces, between start and end lines.
     */
    private void performLastMsg(NaturalBuilderConnection connection)
    {

        // The callback is a shared singleton. The project must be set on it before the request, so
        // the records are tied to this project.
        ILastMsgCallBack lastMsgCallBack = LastMsgProcessor.getInstance();
        ((LastMsgProcessor)lastMsgCallBack).setNaturalProject(connection
                .getNaturalProject());
        ILastMsg lastMsg = connection.getLastMsg(lastMsgCallBack);

        getConsole().messageOutLn("  Retrieve LASTMSG...");//  //$NON-NLS-1$ 
        // Each record is printed through its toString. The number of lines depends only on how
        // many error records the server returns.
        for (ILastMsgRecord record : lastMsg.getErros())
        {
            getConsole().messageOutLn("  " + record.toString());
        }
        getConsole().messageOutLn("  ...finished");                     
    }

    /**
     * Sums the sizes of the three pending lists in the project's shared builder manager. An object
     * listed in two managers adds to both counts.
     */
    private int getNumberOfObjectsToUpdate(INaturalProject naturalProject)
    {
        int numberOfObjects;

        numberOfObjects = 0;
        INaturalBuilder naturalBuilder = NaturalBuilder
                .getNaturalBuilder(naturalProject);
        // A missing builder yields 0. That makes performBuild return early and the loop condition
        // stop.
        if (naturalBuilder == null)
        {
            return 0;
        }
        numberOfObjects += naturalBuilder
                .getNaturalBuilderManager().getNumberToScratch();
        numberOfObjects += naturalBuilder
                .getNaturalBuilderManager().getNumberToUpload();
        numberOfObjects += naturalBuilder
                .getNaturalBuilderManager().getNumberToCatalog();

        return numberOfObjects;
    }

    /**
     * Runs the scratch pass over the objects in the shared builder's scratch list. Each object
     * goes to processScratchAction, and the processor's boolean result decides whether later
     * passes run.
     */
    private boolean performScratch(
            INaturalBuilder naturalBuilder,
            NaturalBuilder updater,
            NaturalBuilderConnection connection,
            IProgressMonitor monitor)
    {
        try
        {
            NaturalBuilderObjectProcessor objectProcessor = new NaturalBuilderObjectProcessor(
                    naturalBuilder
                            .getNaturalBuilderManager().getScratchManager()
                            .getNaturalObjects(),
                    null,
                    new BuildProjectDataProvider(
                            naturalBuilder,
                            updater,
                            connection,
                            monitor));
            // The anonymous listener only forwards to processScratchAction, which holds the
            // per-object logic.
            objectProcessor
                    .addActionListener(new INaturalBuilderActionListener()
                    {

                        public boolean processAction(
                                INaturalObject naturalObject,
                                Object data) throws PalResultException
                        {
                            return processScratchAction(naturalObject, data);
                        }
                    });
            // The scratch pass turns off timestamp checking. Unlike the upload and catalog passes,
            // it sets no conflict listener and no query provider.
            objectProcessor.setCheckTimeStamp(false);
            return objectProcessor.process(connection);
        }
        finally
        {
            // Runs even if processing throws, so a stale scratch visitor bound to this updater is
            // never reused by a later pass.
            resetScratchVisitor();
        }
    }

    private boolean processScratchAction(
            INaturalObject naturalObject,
            Object data) throws PalResultException
    {
        BuildProjectDataProvider dataProvider = (BuildProjectDataProvider)data;

        // The subtask text is built from the type description in lower case, the library name, and
        // the private library name in parentheses when non-empty (for example "(P1)"), then "/"
        // and a name. For resources the name is the file name; for all other types it is the
        // object name.
        dataProvider.getMonitor()
                .subTask(
                        String.format(
                                NaturalBuilderMessages.NaturalBuilder_Formatter_Scratching_typ_lib_sep_obj_priv,
                                naturalObject.getType().getDesc().toLowerCase()
                                        .toLowerCase(),
                                naturalObject
                                        .getNaturalLibrary().getName(),
                                naturalObject.getNaturalLibrary().getPrivateName().length() > 0 ? "(" + naturalObject.getNaturalLibrary().getPrivateName() + ")" : "",//$NON-NLS-1$ //$NON-NLS-2$
                                "/",
                                naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject
                                        .getFileName() : naturalObject
                                        .getName()));
        // The object is first queued in the local builder's manager so the visitor works on that
        // copy. If the local manager no longer holds it afterwards, the visit completed it, and it
        // is removed from the shared list. The shared list, and so the count performBuild checks,
        // shrinks only for objects that succeeded.
        dataProvider.getLocalBuilder().getNaturalBuilderManager()
                .getScratchManager().add(naturalObject);
        try
        {
            // A false result from the visitor ends the pass without reporting progress for this
            // object.
            if (!this.getScratchVisitor(dataProvider.getLocalBuilder()).visit(
                    naturalObject))
            {
                return false;
            }

            if (!dataProvider.getLocalBuilder().getNaturalBuilderManager()
                    .getScratchManager().contains(naturalObject))
            {
                dataProvider.getBaseBuilder()
                        .getNaturalBuilderManager()
                        .getScratchManager().remove(naturalObject);
            }

            // Progress is reported here only on the success path. The upload and catalog actions
            // report it in a finally block instead.
            dataProvider.getMonitor().worked(1);
            // Returning false once the monitor is canceled tells the processor to stop after this
            // object.
            return !dataProvider.getMonitor().isCanceled();
        }
        catch (FeedBackCancelException e)
        {
            return false;
        }
        catch (NaturalBuilderTerminateProcessingException e)
        {
            return false;
        }

    }

    /**
     * Runs the upload pass over the shared builder's upload list. It adds a conflict listener, a
     * query provider and a timestamp provider, and routes each object to processUploadAction.
     */
    private boolean performUpload(
            INaturalBuilder naturalBuilder,
            NaturalBuilder updater,
            NaturalBuilderConnection connection,
            IProgressMonitor monitor)
    {
        try
        {
            NaturalBuilderObjectProcessor objectProcessor = new NaturalBuilderObjectProcessor(
                    naturalBuilder.getNaturalBuilderManager().getUploadManager()
                            .getNaturalObjects(),
                    null,
                    new BuildProjectDataProvider(
                            naturalBuilder,
                            updater,
                            connection,
                            monitor));
            objectProcessor.addActionListener(new INaturalBuilderActionListener()
            {

                public boolean processAction(
                        INaturalObject naturalObject,
                        Object data) throws PalResultException
                {
                    return processUploadAction(naturalObject, data);
                }
            });
            objectProcessor.addConflictListener(getConflictListener());
            // Returns false only for a catalog-type object whose builder object exists and
            // requires a stow. Non-catalog types, a missing builder object, no stow needed, and a
            // lookup error all return true; the error is logged first.
            objectProcessor
                    .setCheckObjectTimeStampProvider(new INaturalBuilderCheckObjectTimeStampProvider()
                    {

                        public boolean checkObjectTimeStamp(
                                INaturalObject naturalObject,
                                Object data)
                        {
                            try
                            {
                                if (!naturalObject.getType().isCatType())
                                {
                                    return true;
                                }
                                NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject
                                        .getBuilderObject(naturalObject);
                                if (naturalBuilderObject == null)
                                {
                                    return true;
                                }
                                else if (!naturalBuilderObject.isStowRequired())
                                {
                                    return true;
                                }
                                return false;
                            }
                            catch (NaturalObjectException e)
                            {
                                NaturalLog.logError(e);
                                return true;
                            }
                        }
                    });
            objectProcessor.setQueryProvider(getQueryProvider());
            return objectProcessor.process(connection);
        }
        finally
        {
            // Cleared even when processing throws, so the next upload pass builds a visitor for
            // its own updater.
            resetUploadVisitor();
        }
    }

    private boolean processUploadAction(
            INaturalObject naturalObject,
            Object data) throws PalResultException
    {
        BuildProjectDataProvider dataProvider = (BuildProjectDataProvider)data;

        // Same subtask format as scratch, but the last part is always the object name, resources
        // included.
        dataProvider
                .getMonitor()
                .subTask(
                        String.format(
                                NaturalBuilderMessages.NaturalBuilder_Formatter_Uploading_typ_lib_sep_obj_priv,
                                naturalObject.getType().getDesc().toLowerCase(),
                                naturalObject
                                        .getNaturalLibrary().getName(),
                                naturalObject.getNaturalLibrary().getPrivateName().length() > 0 ? "(" + naturalObject.getNaturalLibrary().getPrivateName() + ")" : "",//$NON-NLS-1$ //$NON-NLS-2$
                                "/",
                                naturalObject.getName()));
        // Same pattern as scratch: queue the object locally, visit it, and drop it from the shared
        // list only if the local manager no longer holds it.
        dataProvider.getLocalBuilder()
                .getNaturalBuilderManager().getUploadManager().add(
                        naturalObject);
        try
        {
            try
            {
                if (!this.getUploadVisitor(dataProvider.getLocalBuilder())
                        .visit(naturalObject))
                {
                    return false;
                }
                if (!dataProvider.getLocalBuilder()
                        .getNaturalBuilderManager().getUploadManager().contains(
                                naturalObject))
                {
                    dataProvider.getBaseBuilder()
                            .getNaturalBuilderManager().getUploadManager()
                            .remove(naturalObject);
                }
                return !dataProvider.getMonitor().isCanceled();
            }
            catch (PalResultException e)
            {
                // Timestamp-conflict errors are rethrown so the processor can hand them to the
                // conflict listener and query provider. Any other server error is dropped and
                // returns true: the pass goes on, and the object stays in the shared upload list
                // for a later repetition.
                if (NaturalBuilder.isTimeStampConflictError(e.getErrorNumber()))
                {
                    throw e;
                }
                return true;
            }
            catch (FeedBackCancelException e)
            {
                return false;
            }
            catch (NaturalBuilderTerminateProcessingException e)
            {
            }
            // Reached only after a terminate signal, which ends the pass.
            return false;
        }
        finally
        {
            // Progress is counted in finally, so every object is counted once whether it
            // succeeded, failed, or had its conflict error rethrown.
            dataProvider.getMonitor().worked(1);
        }

    }

    private boolean processCatalogAction(
            INaturalObject naturalObject,
            Object data) throws PalResultException
    {

        BuildProjectDataProvider dataProvider = (BuildProjectDataProvider)data;
        try
        {
            // Only chooses the progress text: "stowing" when the builder object requires a stow,
            // "cataloging" otherwise. If the lookup throws NaturalObjectException, no subtask text
            // is set and the object is still processed below.
            NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject
                    .getBuilderObject(naturalObject);
            if (naturalBuilderObject != null && naturalBuilderObject.isStowRequired())
            {
                dataProvider
                        .getMonitor()
                        .subTask(
                                String.format(
                                        NaturalBuilderMessages.NaturalBuilder_Formatter_Stowing_typ_lib_sep_obj_priv,
                                        naturalObject
                                                .getType()
                                                .getDesc()
                                                .toLowerCase(),
                                        naturalObject
                                                .getNaturalLibrary()
                                                .getName(),
                                        naturalObject
                                                .getNaturalLibrary()
                                                .getPrivateName().length() > 0 ? "(" + naturalObject.getNaturalLibrary().getPrivateName() + ")" : "",//$NON-NLS-1$ //$NON-NLS-2$
                                "/",
                                        naturalObject.getName()));
            }
            else
            {
                dataProvider
                        .getMonitor()
                        .subTask(
                                String.format(
                                        NaturalBuilderMessages.NaturalBuilder_Formatter_Cataloging_typ_lib_sep_obj_priv,
                                        naturalObject
                                                .getType()
                                                .getDesc()
                                                .toLowerCase(),
                                        naturalObject
                                                .getNaturalLibrary()
                                                .getName(),
                                        naturalObject
                                                .getNaturalLibrary()
                                                .getPrivateName().length() > 0 ? "(" + naturalObject.getNaturalLibrary().getPrivateName() + ")" : "",//$NON-NLS-1$ //$NON-NLS-2$
                                "/",
                                        naturalObject.getName()));
            }
        }
        catch (NaturalObjectException e)
        {
        }

        try
        {

            if (!this.getCatalogVisitor(dataProvider.getLocalBuilder())
                    .visit(naturalObject))
            {
                return false;
            }
            // Same removal rule as the other passes, applied to the catalog list.
            if (!dataProvider.getLocalBuilder()
                    .getNaturalBuilderManager().getCatalogManager().contains(
                            naturalObject))
            {
                dataProvider
                        .getBaseBuilder()
                        .getNaturalBuilderManager()
                        .getCatalogManager().remove(naturalObject);
            }
            // The shared upload entry is also removed when the local upload manager no longer
            // holds the object after the catalog visit. Otherwise a later repetition would upload
            // it again.
            if (!dataProvider.getLocalBuilder()
                    .getNaturalBuilderManager().getUploadManager().contains(
                            naturalObject))
            {
                dataProvider
                        .getBaseBuilder()
                        .getNaturalBuilderManager()
                        .getUploadManager().remove(naturalObject);
            }
            return !dataProvider.getMonitor().isCanceled();
        }
        catch (FeedBackCancelException e)
        {
            return false;
        }
        catch (NaturalBuilderTerminateProcessingException e)
        {
            return false;
        }
        finally
        {
            // One unit of progress per object, whatever the outcome.
            dataProvider.getMonitor().worked(1);
        }
    }

    /**
     * Snapshots the shared catalog list, runs the catalog pass over that snapshot, and then copies
     * the updater's process-file state into the shared manager.
     */
    private boolean performCatalog(
            INaturalBuilder naturalBuilder,
            NaturalBuilder updater,
            NaturalBuilderConnection connection,
            IProgressMonitor monitor)
    {
        try
        {
            // Collects every object the catalog manager iterates into a list. processCatalogAction
            // removes entries from the shared catalog manager during the pass, and the snapshot
            // keeps those removals from changing the array being processed.
            final class UpdaterCopyVisitor implements INaturalBuilderVisitor
            {
                List<INaturalObject> naturalObjects = new ArrayList<INaturalObject>();

                /**
                 * Constructor
                 */
                public UpdaterCopyVisitor()
                {
                    super();
                }

                public boolean visit(INaturalObject naturalObject)
                        throws FeedBackCancelException
                {
                    naturalObjects.add(naturalObject);
                    return true;
                }

                public INaturalObject[] getNaturalObjects()
                {
                    // Returns a new array, so later additions to the list do not affect an array
                    // already handed to the processor.
                    return naturalObjects.toArray(new INaturalObject[0]);
                }
            }
            UpdaterCopyVisitor copyVisitor = new UpdaterCopyVisitor();
            naturalBuilder.getNaturalBuilderManager().getCatalogManager()
                    .iterateObjects(
                            copyVisitor);
            NaturalBuilderObjectProcessor objectProcessor = new NaturalBuilderObjectProcessor(
                    copyVisitor.getNaturalObjects(),
                    null,
                    new BuildProjectDataProvider(
                            naturalBuilder,
                            updater,
                            connection,
                            monitor));
            objectProcessor.addActionListener(new INaturalBuilderActionListener()
            {

                public boolean processAction(
                        INaturalObject naturalObject,
                        Object data) throws PalResultException
                {
                    return processCatalogAction(naturalObject, data);
                }
            });
            objectProcessor.addConflictListener(getConflictListener());
            // Uses the overridable provider, whose rules differ from the inline provider of the
            // upload pass.
            objectProcessor.setCheckObjectTimeStampProvider(getCheckTimeStampProvider());
            objectProcessor.setQueryProvider(getQueryProvider());
            boolean success = objectProcessor.process(connection);
            // Runs after processing whether or not it succeeded, but is skipped if process throws.
            naturalBuilder.getNaturalBuilderManager().copyProcessFileManager(
                    updater.getNaturalBuilderManager());
            return success;
        }
        finally
        {
            // Cleared in finally for the same reason as the other visitors.
            resetCatalogVisitor();
        }
    }

    /**
     * Performs one repetition. It prepares the local builder from the project's shared one, makes
     * sure the connection is open, and runs the scratch, upload and catalog passes in order. It
     * returns false as soon as any pass fails or the monitor is canceled.
     */
    private boolean updateProject(
            INaturalProject naturalProject,
            NaturalBuilder builder,
            IProgressMonitor monitor)
    {
        NaturalBuilderConnection connection = builder.getConnection();

        // Dependencies are reset both before and after copying from the shared builder, so the
        // passes start from a reset state whatever the copy brings in.
        builder.resetBuildDependencies();
        builder.getProgress().initialize(
                monitor,
                getTitle() + naturalProject.getName() + "...",
                0);

        try
        {
            INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);

            // No registered builder makes this pass fail, and performBuild then reports it as a
            // failed build.
            if (naturalBuilder == null)
            {
                return false;
            }
            builder.setConsole(getConsole());
            builder.copy(naturalBuilder);
            builder.resetBuildDependencies();
            try
            {
                // Connects only when not already connected, so later repetitions reuse the open
                // connection. A connect failure is only logged. The block below is then skipped,
                // and the result depends only on cancellation.
                if (!connection.isConnected())
                {
                    builder.connect(false);
                }
            }
            catch (Exception e)
            {
                NaturalLog.logError(e);
            }
            if (connection.isConnected())
            {
                // Reports progress equal to the whole pending count before any pass starts.
                monitor.worked(getNumberOfObjectsToUpdate(naturalProject)); 
                // Scratch must come before upload, and upload before catalog. A false from any
                // pass ends the repetition without starting the next pass.
                if (!performScratch(naturalBuilder, builder, connection, monitor))
                {
                    return false;
                }

                if (monitor.isCanceled())
                {
                    return false;
                }
                if (!performUpload(naturalBuilder, builder, connection, monitor))
                {
                    return false;
                }
                
                if (monitor.isCanceled())
                {
                    return false;
                }
                // The connection's remembered library is reset before cataloging begins.
                connection.resetLastLibrary();
                if (!performCatalog(naturalBuilder, builder, connection, monitor))
                {
                    return false;
                }
            }
            return !monitor.isCanceled();
        }
        finally
        {
            // Clearing these makes the next repetition create a fresh query provider and conflict
            // listener.
            resetQueryProvider();
            resetConflictListener();
        }

    }

    private void resetUploadVisitor()
    {
        uploadVisitor = null;
    }

    private void resetScratchVisitor()
    {
        scratchVisitor = null;
    }

    private void resetCatalogVisitor()
    {
        catalogVisitor = null;

    }

    private void resetConflictListener()
    {
        conflictListener = null;
    }

    /**
     * Creates the listener lazily, bound to the shared console, and reuses it until updateProject
     * clears it.
     */
    private INaturalBuilderConflictListener getConflictListener()
    {
        if (conflictListener == null)
        {
            conflictListener = new NaturalBuilderConflictListener(getConsole());
        }
        return conflictListener;
    }

    /**
     * Returns the global repetition setting whenever the project has a builder. The setting does
     * not vary by project; a missing builder gives one repetition.
     */
    private int getNumberOfIterations(INaturalProject naturalProject)
    {
        int updateRepetitions;

        updateRepetitions = 1;
        INaturalBuilder naturalBuilder = NaturalBuilder
                .getNaturalBuilder(naturalProject);
        if (naturalBuilder == null)
        {
            return updateRepetitions;
        }
        updateRepetitions = NaturalBuilder.getBuilderUpdateOnServerRepetitions();
        return updateRepetitions;
    }

    /**
     * Return the kind of server operation to be processed
     * 
     * @return the type of server operation
     */
    protected ENaturalBuilderServerOperationType getServerOperationType()
    {
        // These protected hooks supply the operation type and all user-visible texts. Overriding
        // them changes what listeners and the console see, while the build flow stays the same.
        return ENaturalBuilderServerOperationType.BUILDPROJECT;
    }

    /**
     * Returns the title for this operation
     * 
     * @return the title
     */
    protected String getTitle()
    {
        return NaturalBuilderProcessorMessages.BuildProcessor_Title;
    }

    /**
     * Returns the task begin string for this operation
     * 
     * @return the task begin string
     */
    protected String getTaskBegin()
    {
        return NaturalBuilderProcessorMessages.BuildProcessor_Task_Name;
    }

    /**
     * Returns the console start of processing text
     * 
     * @return the console start
     */
    protected String getConsoleStart()
    {
        return NaturalBuilderProcessorMessages.BuildProcessor_Start;
    }

    /**
     * Returns the console text for a project.
     * 
     * @param naturalProject
     *            the {@link INaturalProject}
     * @return the console text
     */
    protected String getConsoleProjectText(INaturalProject naturalProject)
    {
        return String
                .format(NaturalBuilderProcessorMessages.BuildProcessor_Formatter_Project_Text,
                        naturalProject.getName());
    }

    /**
     * Returns the job name for process build.
     * 
     * @return the job name
     */
    protected String getJobName()
    {
        return NaturalBuilderProcessorMessages.BuildProcessor_Job_Name;
    }

    /**
     * Returns the builder console used in build processing.
     * 
     * @return the builder console instance
     */
    protected NaturalBuilderConsole getConsole()
    {
        // Created once per instance. initializeConsole runs only on that first call, so later
        // calls return the already prepared console.
        if (console == null)
        {
            console = NaturalBuilderConsole.getConsole(getTitle());
            NaturalBuilder.initializeConsole(console);
        }
        return console;
    }

    /**
     * This is a callback operation which provides a query provider for further
     * processing at any build operation.
     * 
     * @return the query provider used for further processing
     */
    protected INaturalBuilderQueryProvider getQueryProvider()
    {
        // Built lazily with the title and the operation word "build", and cleared by
        // resetQueryProvider at the end of each updateProject.
        if (queryProvider == null)
        {
            queryProvider = new NaturalBuilderTimeStampConflictQueryProvider(
                    getTitle(),
                    "build");
        }
        return queryProvider;
    }

    /**
     * Reset the query provider.
     */
    protected void resetQueryProvider()
    {
        queryProvider = null;
    }

    /**
     * Returns a check timestamp provider instance.
     * 
     * @return the check timestamp provider instance
     */
    protected INaturalBuilderCheckObjectTimeStampProvider getCheckTimeStampProvider()
    {
        // A new provider is returned on each call. It returns true when no builder object exists,
        // when a stow is required, or when the lookup fails (which is logged), and false
        // otherwise. For stow-required objects this is the opposite of the upload pass's provider.
        return new INaturalBuilderCheckObjectTimeStampProvider()
        {

            public boolean checkObjectTimeStamp(
                    INaturalObject naturalObject,
                    Object data)
            {

                try
                {
                    NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject
                            .getBuilderObject(naturalObject);
                    if (naturalBuilderObject == null)
                    {
                        return true;
                    }
                    if (naturalBuilderObject.isStowRequired())
                    {
                        return true;
                    }
                }
                catch (NaturalObjectException e)
                {
                    NaturalLog.logError(e);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Returns a scratch {@link INaturalBuilderVisitor} instance.
     * 
     * @param updater
     *            the {@link NaturalBuilder} instance to be used
     * @return the scratch {@link INaturalBuilderVisitor} instance
     */
    protected INaturalBuilderVisitor getScratchVisitor(NaturalBuilder updater)
    {
        // The visitor is built from the updater and its connection on the first call only. Until
        // the reset in the pass's finally block, later calls return the cached visitor even if a
        // different updater is passed.
        if (scratchVisitor == null)
        {
            scratchVisitor = new NaturalBuilderScratchVisitor(
                    updater,
                    updater.getConnection());
        }
        return scratchVisitor;
    }

    /**
     * Returns an upload {@link INaturalBuilderVisitor} instance.
     * 
     * @param updater
     *            the {@link NaturalBuilder} instance to be used
     * @return the upload {@link INaturalBuilderVisitor} instance
     * 
     */
    protected INaturalBuilderVisitor getUploadVisitor(NaturalBuilder updater)
    {
        // Same caching rule as the scratch visitor: the updater argument matters only on the first
        // call after a reset.
        if (uploadVisitor == null)
        {
            uploadVisitor = new NaturalBuilderUploadVisitor(
                    updater,
                    updater.getConnection());
        }
        return uploadVisitor;
    }

    /**
     * Returns a catalog {@link INaturalBuilderVisitor} instance.
     * 
     * @param updater
     *            the {@link NaturalBuilder} instance to be used
     * @return the catalog {@link INaturalBuilderVisitor} instance
     * 
     */
    protected INaturalBuilderVisitor getCatalogVisitor(NaturalBuilder updater)
    {
        // Same caching rule again. The visitor is cleared by performCatalog's finally block.
        if (catalogVisitor == null)
        {
            catalogVisitor = new NaturalBuilderCatalogVisitor(
                    updater,
                    updater.getConnection());
        }
        return catalogVisitor;
    }

}
