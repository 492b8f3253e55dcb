package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.common.tools.internal.FeedBackNoException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Progress indicator of Natural cross-environment builder.
 */
public class NaturalBuilderProgress {

    // ====================================================================
    // == Constants
    // ====================================================================

    /** Total work constant. */
    private static final int TOTAL_WORK = 1000000;

    // ====================================================================
    // == Attributes
    // ====================================================================

    /** NaturalBuilder of which the progress is shown. */
    private NaturalBuilder naturalBuilder = null;

    /** Progress monitor. */
    private IProgressMonitor monitor = null;

    /** Task name. */
    private String taskName = "";                           //$NON-NLS-1$

    /** Number of maximum iterations of fixed task. */
    private int maximumIterations = -1;

    /** Number processed each job. */
    private float processed = 0;

    /** Number of iterations of fixed task. */
    private float iteration = 0;

    /** True if cancel is still checked. */
    private boolean checkCancel = true;

    /** True if cancel is confirmed. */
    private boolean cancelConfirmed = false;

    // ====================================================================
    // == Getters and setters
    // ====================================================================

    /**
     * @return NaturalBuilder of which the progress is shown
     */
    private NaturalBuilder getNaturalBuilder() {
        return naturalBuilder;
    }

    /**
     * Set NaturalBuilder.
     *
     * @param naturalBuilderValue NaturalBuilder of which the progress is shown
     */
    private void setNaturalBuilder(NaturalBuilder naturalBuilderValue) {
        naturalBuilder = naturalBuilderValue;
    }

    /**
     * Returns progress monitor.
     *
     * @return Progress monitor.
     */
    private IProgressMonitor getMonitor() {
        return monitor;
    }

    /**
     * Sets progress monitor for progress indicator of cross-environment builder.
     *
     * @param monitorValue Progress monitor.
     */
    private void setMonitor(IProgressMonitor monitorValue) {
        monitor = monitorValue;
    }

    /**
     * Returns task name.
     *
     * @return Task name.
     */
    private String getTaskName() {
        return taskName;
    }

    /**
     * Sets task name.
     *
     * @param taskNameValue Task name.
     */
    private void setTaskName(String taskNameValue) {
        this.taskName = taskNameValue;
    }

    /**
     * Get maximum number of fixed task iterations.
     *
     * @return Maximum number of iterations.
     */
    private int getMaximumIterations() {
        return maximumIterations;
    }

    /**
     * Set maximum number of fixed task iterations.
     *
     * @param numberIterations Maximum number of iterations.
     */
    private void setMaximumIterations(int numberIterations) {
        maximumIterations = numberIterations;
    }

    /**
     * Returns the percentage done of the task.
     *
     * @return Percentage done of the task.
     */
    private float getProcessed() {
        return processed;
    }

    /**
     * Sets new completion percentage of the task.
     *
     * @param processedValue New completion percentage of the task.
     */
    private void setProcessed(float processedValue) {
        processed = processedValue;
    }

    /**
     * Returns the percentage completed by each function call.
     *
     * @return Percentage completed by each function call.
     */
    private float getIteration() {
        return iteration;
    }

    /**
     * Sets percentage completed by each function call.
     *
     * @param iterationValue Percentage completed by each function call.
     */
    private void setIteration(float iterationValue) {
        iteration = iterationValue;
    }

    // ====================================================================
    // == Inner classes
    // ====================================================================

    /**
     * Resource visitor to count all IFiles in a project.
     */
    private class CountResourceVisitor implements IResourceVisitor {

        /** Resource counter. */
        private int resourceCounter = 0;

        /*
         * (non-Javadoc)
         * @see org.eclipse.core.resources.IResourceVisitor#visit(org.eclipse.core.resources.IResource)
         */
        public boolean visit(IResource resource) throws CoreException {
            if (resource instanceof IFile) {
                resourceCounter++;
            }
            return true;
        }

        /**
         * @return Number of counted files.
         */
        public int getNumberOfResources() {
            return resourceCounter;
        }
    }

    /**
     * Resource delta visitor to count all IFiles for a resource delta.
     */
    private class CountResourceDeltaVisitor implements IResourceDeltaVisitor {

        /** Resource counter. */
        private int resourceCounter = 0;

        /*
         * (non-Javadoc)
         * @see org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse.core.resources.IResourceDelta)
         */
        public boolean visit(IResourceDelta delta) throws CoreException {
            if (delta.getResource() instanceof IFile) {
                resourceCounter++;
            }
            return true;
        }

        /**
         * @return Number of counted files.
         */
        public int getNumberOfResources() {
            return resourceCounter;
        }
    }

    // ====================================================================
    // == Methods
    // ====================================================================

    @Override
    protected void finalize() throws Throwable {
        naturalBuilder = null;
    }

    /**
     * Create the progress indicator for a Natural One project.
     *
     * @param naturalBuilderValue Natural cross-environment builder for build progress indicator.
     */
    public NaturalBuilderProgress(NaturalBuilder naturalBuilderValue) {
        setNaturalBuilder(naturalBuilderValue);
    }

    /**
     * Initialize the progress indicator.
     *
     * @param monitorValue Progress monitor.
     * @param taskNameValue Task name.
     * @param numberIterations Maximum number of fixed iterations.
     */
    public void initialize(IProgressMonitor monitorValue, String taskNameValue, int numberIterations) {
        setMonitor(monitorValue);
        setTaskName(taskNameValue);
        setMaximumIterations(numberIterations);
        // Share of one step as a fraction of the whole. Example: 400 iterations gives 0.0025,
        // reported as 2500 units.
        setIteration(1 / (float)getMaximumIterations());
        // Each initialize allows the cancel question to be asked again.
        checkCancel = true;
        cancelConfirmed = false;
    }

    /**
     * Start the progress indicator.
     */
    public void start() {
        setProcessed(0);
        if (getMonitor() != null) {
            // Work is reported on a scale of TOTAL_WORK units so small per step shares still round
            // to whole units.
            getMonitor().beginTask(getTaskName(), TOTAL_WORK);
        }
    }

    /**
     * This method is called when one job is done.
     */
    public void worked() {
        // The processed fraction is capped at 1, so stop() reports nothing extra after all steps.
        setProcessed(Math.min(getProcessed() + getIteration(), 1f));
        if (getMonitor() != null) {
            getMonitor().worked(Math.round(TOTAL_WORK * getIteration()));
        }
    }

    /**
     * Stop the progress indicator.
     */
    public void stop() {
        // Reports the unfinished share so the monitor reaches its total before done. Example:
        // processed 0.75 reports 250000 units.
        if (getProcessed() < 1) {
            if (getMonitor() != null) {
                getMonitor().worked(((int)(TOTAL_WORK* (1 - getProcessed()))));
            }
        }
        if (getMonitor() != null) {
            getMonitor().done();
        }
    }

    /**
     * Set sub task, prefixed with the project name.
     *
     * @param taskNameValue Task name.
     */
    public void setSubTask(String taskNameValue) {
        if (getMonitor() != null) {
            getMonitor().subTask(String.format(NaturalBuilderMessages.NaturalBuilderManager_Formatter_Project_proj_msg,
                                               getNaturalBuilder().getNaturalProject().getProject().getName(),
                                               taskNameValue));
        }
    }

    /**
     * Check if user has canceled build.
     *
     * @return True if the cancellation is confirmed.
     */
    public boolean checkCancel() {
        // Without a monitor a build can never be cancelled.
        if (getMonitor() == null) {
            return false;
        }
        // Once a cancel is seen, checkCancel becomes false, so the user is asked at most once and
        // the answer is kept.
        if (checkCancel) {
            if (getMonitor().isCanceled()) {
                checkCancel = false;
                // When confirmation is enabled a normal return from the question means yes and
                // FeedBackNoException means no; any other failure leaves the earlier answer.
                if (NaturalBuilder.isConfirmCancel()) {
                    try {
                        FeedBack.displayQuestionWithToggle("Natural Builder", 
                                                           String.format(NaturalBuilderMessages.NaturalBuilderProgress_ConfirmMessageText,
                                                                         getNaturalBuilder().getNaturalProject().getName()), 
                                                           NaturalBuilderMessages.NaturalBuilderProgress_ConfirmMessageCheckboxText,
                                                           false,
                                                           NaturalPreferenceContext.getPreferenceStore(),
                                                           "builder.reset.confirm.cancel");
                        cancelConfirmed = true;
                    } catch (FeedBackNoException noException) {
                        cancelConfirmed = false; // on click on "no"
                    } catch (Exception ex) {
                        // Ignore exception
                    }
                } else {
                    cancelConfirmed = true;
                }
            }
        }
        return cancelConfirmed;
    }

    /**
     * Cancel build.
     */
    public void setCanceled() {
        // Needs a monitor from initialize(); a null monitor is not checked.
        getMonitor().setCanceled(true);
    }

    /**
     * Check if build was cancelled.
     *
     * @return True if build was cancelled.
     */
    public boolean isCanceled() {
        // True only when the monitor is cancelled and checkCancel() has seen and confirmed it;
        // also needs a monitor.
        return (getMonitor().isCanceled()
                && !checkCancel
                && cancelConfirmed);
    }

    /**
     * Reset the progress indicator.
     */
    public void reset() {
        // Nothing to be done.
    }

    /**
     * Returns the number of build iterations.
     *
     * @return Number of build iterations (-1 if unknown).
     */
    public int getNumberOfBuildIterations() {
        int totalWork = -1;
        // An initial build of a project that was not cleaned uses the cached file count when it is
        // known, that is zero or more.
        if (getNaturalBuilder().isInitialBuild()
        && !getNaturalBuilder().isCleaned()) {
            // Use the number of cached files if known.
            totalWork = getNaturalBuilder().getNaturalBuilderManager().getNumberOfCachedFiles();
            if (totalWork >= 0) {
                return totalWork;
            }
        }
        int numberOfResources = 0;
        // A full build or a missing delta counts every file under the library root; otherwise only
        // files in the delta are counted.
        if (getNaturalBuilder().getBuildKind() == IncrementalProjectBuilder.FULL_BUILD
        || getNaturalBuilder().getDelta(getNaturalBuilder().getNaturalProject().getProject()) == null) {
            try {
                CountResourceVisitor visitor = new CountResourceVisitor();
                getNaturalBuilder().
                getNaturalProject().getProjectStructure().getLibraryRootContainer().
                accept(visitor);
                // If the visit fails the count stays 0, because it is only taken after accept
                // returns.
                numberOfResources = visitor.getNumberOfResources();
            } catch (CoreException e) {
                // IGNORE EXCEPTION
            }
        } else {
            try {
                CountResourceDeltaVisitor visitor = new CountResourceDeltaVisitor();
                getNaturalBuilder().getDelta(getNaturalBuilder().getNaturalProject().getProject()).
                accept(visitor);
                numberOfResources = visitor.getNumberOfResources();
            } catch (CoreException e) {
                // IGNORE EXCEPTION
            }
        }
        // Two units per file; from here the result is never -1. Example: 10 files, 3 to scratch, 4
        // to upload, 5 to catalog gives 20 + 3 + 14 + 15 = 52.
        totalWork = numberOfResources * 2;
        // Add scratch, upload and catalog work when projects are built automatically.
        if (NaturalBuilder.getBuildProjectsAutomatically()
        && !getNaturalBuilder().isBuildDependencies()) {
            // Objects recorded to be scratched.
            totalWork += getNaturalBuilder().getNaturalBuilderManager().getNumberToScratch();
            // Take objects that recorded to be transferred into account.
            totalWork += getNaturalBuilder().getNaturalBuilderManager().getNumberToUpload()
            + numberOfResources;
            // Take objects that recorded to be cataloged into account.
            totalWork += getNaturalBuilder().getNaturalBuilderManager().getNumberToCatalog()
            + numberOfResources;
        }
        return totalWork;
    }
}
