package com.zallador.naturalone.natural.common.builder.processor.internal;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.ENaturalBuilderServerOperationType;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderActionListener;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderConflictListener;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderQueryProvider;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderConflictListener;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderConnection;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderMessages;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObjectProcessor;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderTerminateProcessingException;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderTimeStampConflictQueryProvider;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.marker.internal.LastMsgProcessor;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectConnectionProperties;
import com.zallador.naturalone.natural.common.tools.internal.FeedBackCancelException;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsg;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsgCallBack;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsgRecord;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * 
 * <p>
 * To implement the build and rebuild project functionality extends this class
 * according the pattern like delete project objects from server.
 * </p>
 * 
 */
public abstract class AbstractNaturalObjectServerProcessor extends
        NaturalObjectProcessor {

    private INaturalBuilder naturalBuilderForVisitor = null;

    private NaturalBuilderConnection connectionForVisitor = null;

    private INaturalBuilderConflictListener conflictListener = null;

    private INaturalBuilderQueryProvider queryProvider = null;

    private List<INaturalObject> processedNaturalObjects = null;

    private List<INaturalObject> failedNaturalObjects = null;
    

    private void performLastMsg(NaturalBuilderConnection connection) {
        // The shared LastMsgProcessor instance is pointed at this connection's project before the
        // messages are read. The cast requires getInstance() to return a LastMsgProcessor.
        ILastMsgCallBack lastMsgCallBack = LastMsgProcessor.getInstance();
        ((LastMsgProcessor) lastMsgCallBack).setNaturalProject(connection.getNaturalProject());
        ILastMsg lastMsg = connection.getLastMsg(lastMsgCallBack);

        getConsole().messageOutLn("  Retrieve LASTMSG...");
        for (ILastMsgRecord lastMsgRecord : lastMsg.getErros()) {
        	getConsole().messageOutLn("  " + lastMsgRecord.toString());
        }
        getConsole().messageOutLn("  ...finished");
    }
    
    private int showConsoleSummarizedOutput(INaturalProject naturalProject, IProgressMonitor monitor, int totalObjects,
            int totalFailedObjects, long startTime) {
        int numberOfObjects = totalObjects;
        int numberOfFailedObjects = totalFailedObjects;
        int numberOfExcludedObjects = 0;
        
        // Elapsed time is only shown in the success messages. With no failures there is nothing to
        // exclude, so 0 is returned right away.
        if (numberOfFailedObjects == 0) {
            // no failed objects we are finished
            getConsole().infoOutLn(
                    String.format( NaturalBuilderMessages.NaturalBuilder_SummarizedFormatterFinish_DoneElapsedTime_msec, getTitleName(), Long
                            .valueOf(System.currentTimeMillis() - startTime),
                            Integer.valueOf(numberOfObjects)));
            return 0;
        }

        // failed objects occurred check if they are excluded

        // first remove all failed objects that are configured to be excluded
        List<INaturalObject> failedNotExcludedObjects = getFailedNaturalObjects();

        // Removing through the iterator changes the stored failed list itself, not a copy. After
        // the summary, that list no longer holds excluded objects. Each excluded object is also
        // taken out of the displayed total.
        for (Iterator<INaturalObject> failedObjectsIterator = failedNotExcludedObjects.iterator(); failedObjectsIterator
                .hasNext();) {
            INaturalObject object = failedObjectsIterator.next();
            if (object.getNaturalProject().getProjectExcludes().isExcluded(object)) {
                // this object is excluded
                failedObjectsIterator.remove();
                numberOfObjects--;
                numberOfFailedObjects--;
                numberOfExcludedObjects++;
            }
        }

        // check if we are canceled
        if (monitor != null && monitor.isCanceled()) {
            // The processed count shown here only holds values when output is summarized, which is
            // always true when this method is called.
            if (numberOfExcludedObjects == 0) {
                getConsole().errorOutLn(
                        String.format( NaturalBuilderProcessorMessages.NaturalObjectProcessor_SummarizedFormatter_Canceled, getTitleName(),
                                Integer.valueOf(getProcessedNaturalObjects().size()),
                                Integer.valueOf(numberOfObjects)));
            } else {
                getConsole().errorOutLn(
                        String.format( NaturalBuilderProcessorMessages.NaturalObjectProcessor_SummarizedFormatter_CanceledExcluded,
                                getTitleName(), Integer.valueOf(getProcessedNaturalObjects().size()),
                                Integer.valueOf(numberOfObjects),
                                Integer.valueOf(numberOfExcludedObjects)));
            }
            // The value returned equals totalFailedObjects, because each excluded object was
            // subtracted from the failed count and is added back here. For example, 4 failures
            // with 1 excluded prints "3 failed" but returns 4, so excluded objects still count
            // toward the repetition test in process().
            return numberOfFailedObjects + numberOfExcludedObjects;
        }

        // here we have finished build no cancel clicked
        if (failedNotExcludedObjects.size() != 0) {
            // there are failed objects
            if (numberOfExcludedObjects == 0) {
                getConsole()
                        .errorOutLn(
                                String.format(
                                        NaturalBuilderMessages.NaturalBuilder_SummarizedFormatterFail_DoneElapsedTime_msec,
                                        getTitleName(),
                                        Integer.valueOf(numberOfFailedObjects),
                                        Integer.valueOf(numberOfObjects)));
            } else {
                getConsole()
                        .errorOutLn(
                                String.format(
                                        NaturalBuilderMessages.NaturalBuilder_SummarizedFormatterFailExcluded_DoneElapsedTime_msec,
                                        getTitleName(),
                                        Integer.valueOf(numberOfFailedObjects),
                                        Integer.valueOf(numberOfObjects),
                                        Integer.valueOf(numberOfExcludedObjects)));
            }
        } else {
            // there are no failed objects
            getConsole().infoOutLn(
                    String.format( NaturalBuilderMessages.NaturalBuilder_SummarizedFormatterFinishExcluded_DoneElapsedTime_msec, getTitleName(), Long
                            .valueOf(System.currentTimeMillis() - startTime),
                            Integer.valueOf(numberOfObjects),
                            Integer.valueOf(numberOfExcludedObjects)));
        }
        return numberOfFailedObjects + numberOfExcludedObjects;
    }

    /**
     * Returns the {@link ENaturalBuilderServerOperationType} of this processor.
     * 
     * @return the {@link ENaturalBuilderServerOperationType} of this processor
     */
    protected abstract ENaturalBuilderServerOperationType getServerOperationType();

    private int countObjects(HashMap<INaturalProject, List<INaturalObject>> naturalObjectsToProcess) {
        int count = 0;
        for (List<INaturalObject> objects : naturalObjectsToProcess.values()) {
            count += objects == null ? 0 : objects.size();
        }
        return count;
    }

    /**
     * Returns the processed Natural objects
     * 
     * @return the processed Natural objects
     */
    protected List<INaturalObject> getProcessedNaturalObjects() {
        if (this.processedNaturalObjects == null) {
            this.processedNaturalObjects = new ArrayList<INaturalObject>();
        }
        return this.processedNaturalObjects;
    }

    /**
     * Returns the failed Natural objects.
     * 
     * @return the failed Natural objects
     */
    protected List<INaturalObject> getFailedNaturalObjects() {
        if (this.failedNaturalObjects == null) {
            this.failedNaturalObjects = new ArrayList<INaturalObject>();
        }
        return this.failedNaturalObjects;
    }

    /**
     * Returns the text that descripes the current processed project for the
     * console output.
     * 
     * @param naturalProject
     *            current processed Natural project
     * @return the text that describes the current process step of current
     *         Natural project
     */
    protected String getConsoleProjectText(INaturalProject naturalProject) {
        // An empty text still prints an empty console line in processNaturalProject.
        return "";
    }

    /**
     * Returns the header text of the feedback dialog.
     * 
     * @return title text of feedback dialog
     */
    protected String getFeedbackTitle() {
        return "Feedback";
    }

    /**
     * Returns a text for description of the process like copy project from
     * server of delete project objects from server.
     * 
     * @param naturalObject
     *            current processed Natural object
     * @return the text that describes the current process step
     */
    protected String getProcessActionText(INaturalObject naturalObject) {
        return "";
    }

    /**
     * Controls whether the result of the operation is shown as a summary on
     * the console. Overwrite this method in your processor to enable the
     * summarized output.
     * 
     * @return <code>true</code> the console output is summarized else
     *         <code>false</code>
     */
    protected boolean isConsoleOutputSummarized() {
        return false;
    }

    /**
     * Helper method for all operations like copy project from server or delete
     * project objects from server and so on. This method can be overwritten to
     * perform a task after a Natural object was processed successfully.
     * 
     * @param baseBuilder
     *            the base builder that is used for the processed project
     * @param naturalObject
     *            actual processed Natural object
     */
    protected void postProcessNaturalObject(INaturalBuilder baseBuilder,
            INaturalObject naturalObject) {
    }

    /**
     * Helper method for all operations like copy project from server or delete
     * project objects from server and so on. This method can be overwritten to
     * perform a task when all objects were processed.
     * 
     * @param baseBuilder
     *            the base builder that is used for the processed project
     */
    protected void postProcess(INaturalBuilder baseBuilder) {
    }

    @Override
    protected boolean processNaturalProject(INaturalProject naturalProject,
            INaturalObject[] naturalObjectList, IProgressMonitor monitor) {
        getConsole().infoOutLn(getConsoleProjectText(naturalProject));
        INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(
                naturalProject);

        INaturalBuilder localNaturalBuilder = null;

        // copy important data from the base builder
        localNaturalBuilder = new NaturalBuilder(naturalProject);
        localNaturalBuilder.copy(naturalBuilder);
        localNaturalBuilder.resetBuildDependencies();
        localNaturalBuilder.getNaturalBuilderManager()
                .getProcessedFilesManager().reset();
        localNaturalBuilder.getProgress().initialize(
                monitor, getTaskName(), naturalObjectList.length);
        localNaturalBuilder.getProgress().start();
        localNaturalBuilder.setConsole(getConsole());

        NaturalBuilderConnection connection = null;
        try {
            NaturalProjectConnectionProperties connectionProperties = naturalProject
                    .getConnectionProperties();
            if (monitor != null) {
                monitor.subTask("Connecting to server "
                        + connectionProperties.getHost() + "("
                        + connectionProperties.getPort() + ")");
            }
            connection = localNaturalBuilder.getConnection();
            // If connect() fails, no objects are processed, yet the method still returns true.
            // Only a false result from processNaturalObjects or an exception makes it return
            // false, and the finally block still runs in those cases.
            if (localNaturalBuilder.connect(false)) {
                if (!processNaturalObjects(naturalObjectList, naturalBuilder,
                        localNaturalBuilder, connection, monitor)) {
                    return false;
                }
            }
        } catch (Exception e) {
            // log the error and report the project as not processed
            NaturalLog.logError(e);
            return false;
        } finally {
            try {
                if (connection.isConnected()) {
                    NaturalProjectConnectionProperties connectionProperties = connection
                            .getNaturalProject().getConnectionProperties();
                    if (monitor != null) {
                        monitor.subTask("Disconnecting from server "
                                + connectionProperties.getHost() + "("
                                + connectionProperties.getPort() + ")");
                    }
                    // LASTMSG is read before the disconnect because it uses the open connection.
                    boolean isRetrieveLastmsg = NaturalPreferenceContext.getPreferenceStore().getBoolean("natural.exec.lastmsg");
                    if (isRetrieveLastmsg) {
                        performLastMsg(connection);
                    }  
                    connection.disconnect();
                }
                // Both are reset so the next project gets a new conflict listener and query
                // provider.
                resetConflictListener();
                resetQueryProvider();
                localNaturalBuilder
                        .callServerOperationFinishedListeners(getServerOperationType());
                localNaturalBuilder.callBuilderFinishedListeners();
            } catch (Exception e) {
                // log the error and proceed
                NaturalLog.logError(e);
            } finally {
                // The inner finally still detaches the console and cleans up the builder when one
                // of the finished listeners throws.
                if (localNaturalBuilder != null) {
                    localNaturalBuilder.setConsole(null);
                    localNaturalBuilder.cleanUp(true, true);
                    localNaturalBuilder.getProgress().stop();
                }
            }
        }

        return true;
    }

    protected boolean processNaturalObjects(INaturalObject[] naturalObjectList,
            INaturalBuilder baseBuilder, INaturalBuilder localBuilder, NaturalBuilderConnection connection, IProgressMonitor monitor) {

        // remember the local builder and the connection for the visitor method
        setNaturalBuilderForVisitor(localBuilder);
        setConnectionForVisitor(connection);

        NaturalObjectServerDataProvider dataProvider = new NaturalObjectServerDataProvider(
                baseBuilder, localBuilder);

        try {
            NaturalBuilderObjectProcessor objectProcessor = new NaturalBuilderObjectProcessor(
                    naturalObjectList, null, dataProvider);

            objectProcessor
                    .addActionListener(new INaturalBuilderActionListener() {

                        @Override
                        public boolean processAction(
                                INaturalObject naturalObject, Object data)
                                throws PalResultException {
                            // The data object is the provider created in processNaturalObjects,
                            // which is why the cast holds.
                            NaturalObjectServerDataProvider _dataProvider = (NaturalObjectServerDataProvider) data;
                            try {
                                try {
                                    _dataProvider
                                            .getLocalBuilder()
                                            .getProgress()
                                            .setSubTask(
                                                    getProcessActionText(naturalObject));

                                    if (visit(naturalObject)) {
                                        // store the processed object
                                        if (isConsoleOutputSummarized()) {
                                            // The processed list is only filled for summarized
                                            // output, because only the summary reads it. The
                                            // failed list is filled in every mode, since
                                            // processNaturalObject() relies on it.
                                            getProcessedNaturalObjects().add(
                                                    naturalObject);
                                        }
                                        postProcessNaturalObject(_dataProvider
                                                .getBaseBuilder(), naturalObject);
                                    } else {
                                        // storage failed objects
                                        getFailedNaturalObjects().add(
                                                naturalObject);
                                    }
                                    // check if we are canceled
                                    if (_dataProvider.getLocalBuilder()
                                            .getProgress().checkCancel()) {
                                        return false;
                                    }
                                } catch (PalResultException e) {
                                    // PalResultException is passed on untouched so the object
                                    // processor can handle it. Only the two builder-specific
                                    // exceptions are turned into a false result here.
                                    throw e;
                                } catch (NaturalBuilderTerminateProcessingException e) {
                                    // Terminating prints a general failure line and ends
                                    // processing without adding the object to the failed list.
                                    getConsole()
                                            .errorOutLn(
                                                    String.format(
                                                            NaturalBuilderProcessorMessages.NaturalObjectProcessor_Formatter_Failed,
                                                            getTitleName()));
                                    return false;
                                } catch (FeedBackCancelException e) {
                                    // This object counts as failed, and the monitor is flagged as
                                    // canceled. That flag is what makes process() report a cancel
                                    // and stop repeating, instead of starting another pass.
                                    getFailedNaturalObjects().add(naturalObject);
                                    if (monitor != null) {
                                        monitor.setCanceled(true);
                                    }
                                    // In summarized mode, the summary reports the cancel later, so
                                    // no per-project line is printed here.
                                    if (isConsoleOutputSummarized() == false) {
                                        getConsole()
                                                .errorOutLn(
                                                        String.format(
                                                                NaturalBuilderProcessorMessages.NaturalObjectProcessor_Formatter_Project_Failed,
                                                                getTitleName(),
                                                                _dataProvider
                                                                        .getLocalBuilder()
                                                                        .getNaturalProject()
                                                                        .getName()));
                                    }
                                    return false;
                                }

                                return true;
                            } finally {
                                // Every object handed to the listener is registered with the
                                // processed files manager here, whatever the outcome, including
                                // when an exception leaves the block.
                                _dataProvider
                                        .getLocalBuilder()
                                        .getNaturalBuilderManager()
                                        .getProcessedFilesManager()
                                        .listen(naturalObject);
                            }
                        }
                    });

            objectProcessor.addConflictListener(getConflictListener());
            objectProcessor.setQueryProvider(getQueryProvider());
            return objectProcessor.process(connection);
        } finally {
            // postProcess runs even when processing throws, and always receives the base builder,
            // not the local copy.
            postProcess(dataProvider.getBaseBuilder());
            setNaturalBuilderForVisitor(null);
            setConnectionForVisitor(null);
        }
    }

    /**
     * Get local natural builder for server operation to visitor.
     * 
     * @return local Natural Builder
     */
    protected INaturalBuilder getNaturalBuilderForVisitor() {
        return this.naturalBuilderForVisitor;
    }

    /**
     * Set local Natural builder for visitor method.
     * 
     * @param naturalBuilderForVisitor
     *            local natural builder
     */
    protected void setNaturalBuilderForVisitor(
            INaturalBuilder naturalBuilderForVisitor) {
        this.naturalBuilderForVisitor = naturalBuilderForVisitor;
    }

    /**
     * Get builder connection for server operations.
     * 
     * @return builder connection
     */
    protected NaturalBuilderConnection getConnectionForVisitor() {
        return this.connectionForVisitor;
    }

    /**
     * Set builder connection for server operations.
     * 
     * @param connectionForVisitor
     *            builder connection for server operations
     */
    protected void setConnectionForVisitor(
            NaturalBuilderConnection connectionForVisitor) {
        this.connectionForVisitor = connectionForVisitor;
    }

    /**
     * Poor man's structure where the all necessary base data for process
     * Natural objects server operations are stored.
     */
    private class NaturalObjectServerDataProvider {

        INaturalBuilder baseBuilder = null;

        INaturalBuilder localBuilder = null;

        public NaturalObjectServerDataProvider(INaturalBuilder baseBuilder,
                INaturalBuilder localBuilder) {
            this.baseBuilder = baseBuilder;
            this.localBuilder = localBuilder;
        }

        public INaturalBuilder getBaseBuilder() {
            return this.baseBuilder;
        }

        public INaturalBuilder getLocalBuilder() {
            return this.localBuilder;
        }
    }

    /**
     * Returns {@link INaturalBuilderConflictListener} for handling conflicts
     * occurring on server operations
     * 
     * @return the conflict listener
     */
    private INaturalBuilderConflictListener getConflictListener() {
        // The listener is created lazily on the current console and dropped after each project by
        // resetConflictListener().
        if (this.conflictListener == null) {
            this.conflictListener = new NaturalBuilderConflictListener(
                    getConsole());
        }
        return this.conflictListener;
    }

    private void resetConflictListener() {
        this.conflictListener = null;
    }

    /**
     * Returns the number of repetitions of an action e. g. a server operation.
     * This method is called before the server operation is executed to get the
     * right number of repetitions for the actual operation.
     * 
     * @param naturalProject
     *            actual processing Natural project
     * 
     * @return number of repetitions for the actual executed action
     */
    private int getNumberOfRepetitions(INaturalProject naturalProject) {
        // The default of 1 is used when the project has no builder. Otherwise the global builder
        // setting applies to every project alike.
        int updateRepetitions = 1;
        INaturalBuilder naturalBuilder = NaturalBuilder
                .getNaturalBuilder(naturalProject);
        if (naturalBuilder == null) {
            return updateRepetitions;
        }
        updateRepetitions = NaturalBuilder.getBuilderUpdateOnServerRepetitions();
        return updateRepetitions;
    }

    /**
     * Returns {@link INaturalBuilderQueryProvider} for handling queries
     * occurring on server operations such as queries for missing source object
     * at server or feedback for conflicts
     * 
     * @return the query provider
     */
    protected INaturalBuilderQueryProvider getQueryProvider() {
        // The provider is created lazily with the title name. It lives until resetQueryProvider()
        // runs after each project.
        if (this.queryProvider == null) {
            this.queryProvider = new NaturalBuilderTimeStampConflictQueryProvider(
                    getTitleName(), getTitleName().toLowerCase());
        }
        return this.queryProvider;
    }

    protected void resetQueryProvider() {
        this.queryProvider = null;
    }

    /**
     * Main operation method that executes the action on server.
     * 
     * @param naturalObject
     *            actual Natural object from processed list the action
     *            corresponds with
     * @return <code>true</code> if server operation was successful else
     *         <code>false</code>
     * @throws FeedBackCancelException
     *             if user has canceled the process after server problem
     *             feedback operations
     * @throws PalResultException
     *             when an error occurs by execution Pal programs
     * @throws NaturalBuilderTerminateProcessingException
     *             terminate processing for example in case of editor is open or
     *             the server is not accessible
     */
    protected boolean visit(INaturalObject naturalObject)
            throws FeedBackCancelException, PalResultException,
            NaturalBuilderTerminateProcessingException {
        // The default treats every object as processed successfully. Subclasses override it to do
        // the server operation.
        return true;
    }

    /**
     * Job class to process Natural objects and to run in background.
     */
    public class ProcessJob extends Job {
        private INaturalObject[] naturalObjects = null;

        /**
         * The job reports OK whatever the processing outcome. Failures show only on the console
         * and in the log.
         */
        protected IStatus run(IProgressMonitor monitor) {
            try {
                process(this.naturalObjects, monitor);
            } finally {
                done(Status.OK_STATUS);
            }
            return Status.OK_STATUS;
        }

        public ProcessJob(INaturalObject[] naturalObjects) {
            super(getJobName());
            this.naturalObjects = naturalObjects;
        }
    }

    /**
     * This method is used in this case to do a pre-process step for separation
     * the Natural objects into Natural projects. Generally this method should
     * not be overwritten. If inner processes are ended before all Natural
     * objects were processed overwrite this method to process the remaining
     * Natural objects.
     * 
     * @param naturalObjects
     *            all selected Natural objects
     * @param monitor
     *            progress monitor or <code>null</code>
     */
    protected void process(INaturalObject[] naturalObjects, IProgressMonitor monitor) {
        // Objects are grouped per project, keeping their order within each project. An empty array
        // gives an empty map, and the map-based process() then returns false.
        HashMap<INaturalProject, List<INaturalObject>> naturalObjectsToProcess = new HashMap<INaturalProject, List<INaturalObject>>();
        for (INaturalObject naturalObject : naturalObjects) {
            List<INaturalObject> naturalObjectsOfProject = naturalObjectsToProcess
                    .get(naturalObject.getNaturalProject());
            if (naturalObjectsOfProject == null) {
                naturalObjectsToProcess.put(naturalObject.getNaturalProject(),
                        naturalObjectsOfProject = new ArrayList<INaturalObject>());
            }
            naturalObjectsOfProject.add(naturalObject);
        }

        process(naturalObjectsToProcess, monitor);
    }

    /**
     * Constructor. Starts a Job where the action can be processed in background.
     * 
     * @param naturalObjects
     *            Array of selected Natural objects
     */
    AbstractNaturalObjectServerProcessor(INaturalObject[] naturalObjects) {
        // Constructing with objects schedules the job right away, and processing runs
        // asynchronously.
        ProcessJob job = new ProcessJob(naturalObjects);
        job.schedule();
    }

    /**
     * Raw constructor. No job is started.
     */
    public AbstractNaturalObjectServerProcessor() {
    }

    /**
     * Raw constructor with the given {@link Job} instance.
     * 
     * @param updateOnServerJob
     *            Job that handles the processing of the selected Natural objects
     */
    public AbstractNaturalObjectServerProcessor(Job updateOnServerJob) {
        super(updateOnServerJob);
    }

    @Override
    public boolean process(
            HashMap<INaturalProject, List<INaturalObject>> naturalObjectsToProcess,
            IProgressMonitor monitor) {
        int numberOfFailedObjects = 0;
        boolean processed = false;
        Set<INaturalProject> set = naturalObjectsToProcess.keySet();

        // An empty map returns false before any console output.
        if (set.isEmpty()) {
            return false;
        }

        Iterator<INaturalProject> iterator = set.iterator();
        INaturalProject naturalProject = iterator.next();
        // The repetition count is read only from the first project the key set returns. HashMap
        // order is not defined, so with several projects any one of them may decide it.
        int numberOfIterations = getNumberOfRepetitions(naturalProject);

        int numberOfFailedObjectsBefore = numberOfFailedObjects;
        int numberOfFailedObjectsAfter = numberOfFailedObjects;
        boolean firstBuild = true;
        // show the console
        getConsole().setConsoleOut(NaturalBuilder.getConsoleOutput());
        getConsole().showConsole();
        getConsole().infoOutLn(getConsoleStart());
        do {
            // Both lists are cleared at the start of every pass, so the failure count below
            // reflects only the current pass.
            getProcessedNaturalObjects().clear();
            getFailedNaturalObjects().clear();

            // The first pass uses Integer.MAX_VALUE as the previous failure count so that the
            // "fewer failures than before" test at the loop end always holds after the first pass.
            // After that, a pass is repeated only while repetitions remain, some objects still
            // fail, and the failure count dropped. With 3 repetitions: pass 1 has 5 failures and
            // repeats; pass 2 has 3 and repeats; the counter then reaches 0 and the loop stops. If
            // pass 2 had 5 failures again, the loop would stop there because nothing improved.
            numberOfFailedObjectsBefore = firstBuild ? Integer.MAX_VALUE
                    : numberOfFailedObjectsAfter;

            long startTime = System.currentTimeMillis();

            // A throwable from a pass still gets the same console summary as a normal pass and is
            // then rethrown, which ends the loop. If the monitor is canceled, the method returns
            // instead, and the throwable is dropped.
            try {
                processed = super.process(naturalObjectsToProcess, monitor);
            } catch (Throwable e) {
                // remember the failed number of objects
                int numberOfObjects = countObjects(naturalObjectsToProcess);
                numberOfFailedObjects = getFailedNaturalObjects().size();

                // first check if something has happened
                if (monitor != null && monitor.isCanceled()) {
                    if (isConsoleOutputSummarized()) {
                        numberOfFailedObjects = showConsoleSummarizedOutput(
                                naturalProject, monitor, numberOfObjects,
                                numberOfFailedObjects, startTime);
                    } else {
                        getConsole()
                                .errorOutLn(
                                        String.format(
                                                NaturalBuilderProcessorMessages.NaturalObjectProcessor_Formatter_Canceled,
                                                getTitleName()));
                    }
                    getConsole().newLine();
                    return processed;
                }

                firstBuild = false;
                if (isConsoleOutputSummarized()) {
                    // show summarized output
                    numberOfFailedObjects = showConsoleSummarizedOutput(
                            naturalProject, monitor, numberOfObjects,
                            numberOfFailedObjects, startTime);
                } else {
                    getConsole().infoOutLn(
                            NaturalBuilderMessages.NaturalBuilder_Finished);
                }
                getConsole().newLine();
                numberOfFailedObjectsAfter = numberOfFailedObjects;
                // decrement the number of iterations
                numberOfIterations--;
                // rethrow the so far handled exception
                throw e;
            }

            // remember the failed number of objects
            int numberOfObjects = countObjects(naturalObjectsToProcess);
            numberOfFailedObjects = getFailedNaturalObjects().size();

            // first check if something has happened
            if (monitor != null && monitor.isCanceled()) {
                if (isConsoleOutputSummarized()) {
                    numberOfFailedObjects = showConsoleSummarizedOutput(
                            naturalProject, monitor, numberOfObjects,
                            numberOfFailedObjects, startTime);
                } else {
                    getConsole()
                            .errorOutLn(
                                    String.format(
                                            NaturalBuilderProcessorMessages.NaturalObjectProcessor_Formatter_Canceled,
                                            getTitleName()));
                }
                getConsole().newLine();
                return processed;
            }

            firstBuild = false;
            if (isConsoleOutputSummarized()) {
                // show summarized output
                numberOfFailedObjects = showConsoleSummarizedOutput(
                        naturalProject, monitor, numberOfObjects,
                        numberOfFailedObjects, startTime);
            } else {
                getConsole().infoOutLn(
                        NaturalBuilderMessages.NaturalBuilder_Finished);
            }
            getConsole().newLine();
            numberOfFailedObjectsAfter = numberOfFailedObjects;
        } while ((--numberOfIterations) > 0 && numberOfFailedObjects > 0
                && (numberOfFailedObjectsAfter < numberOfFailedObjectsBefore));
        // get out of here if no more repetition
        return processed;
    }

    /**
     * Processes a single Natural objects.
     * 
     * @param naturalObject
     *            Natural object to be processed
     * @return <code>true</code> if the natural object was processed
     *         successfully or <code>false</code> if the processing of the
     *         object fails
     */
    public boolean processNaturalObject(INaturalObject naturalObject) {
        if (naturalObject == null) {
            return false;
        }

        // show the console
        getConsole().setConsoleOut(NaturalBuilder.getConsoleOutput());
        getConsole().showConsole();
        getConsole().infoOutLn(getConsoleStart());

        // The lists are cleared so that only this call decides the result below.
        getProcessedNaturalObjects().clear();
        getFailedNaturalObjects().clear();

        boolean projectProcessed = false;
        try {
            // A null monitor is passed, so no subtask texts are shown for this single object.
            projectProcessed = processNaturalProject(naturalObject.getNaturalProject(),
                    new INaturalObject[] { naturalObject }, null);

        } catch (Exception e) {
            // log the error and report the object as not processed
            NaturalLog.logError(e);
            return false;
        } finally {
            getConsole().infoOutLn(NaturalBuilderMessages.NaturalBuilder_Finished);
            getConsole().newLine();
        }

        // The result is true unless processNaturalProject returned false or the object ended up
        // in the failed list.
        return projectProcessed && !getFailedNaturalObjects().contains(naturalObject);
    }
}
