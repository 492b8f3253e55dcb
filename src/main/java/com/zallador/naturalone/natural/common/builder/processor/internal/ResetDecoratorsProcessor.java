/*
 * Clears the build status an object carries in its project's builder: pending upload, catalog,
 * scratch and private-mode entries, and the stow-required flag. Objects are handled in runs of
 * consecutive entries that share one builder. For each run, a separate builder copied from the
 * project's builder collects the changed objects. Its finished listeners are called once when the
 * run ends, so they react to the whole batch.
 */
package com.zallador.naturalone.natural.common.builder.processor.internal;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class ResetDecoratorsProcessor extends NaturalObjectProcessor {
    
    /**
     * Ignores the project argument and handles only the given objects.
     */
    @Override
    protected boolean processNaturalProject(INaturalProject naturalProject, INaturalObject[] naturalObjectList, IProgressMonitor monitor) {
        return processNaturalObjects(naturalObjectList, monitor);
    }

    @Override
    protected boolean processNaturalObjects(INaturalObject[] naturalObjectList, IProgressMonitor monitor) {
        INaturalBuilder naturalBuilder = null;
        INaturalBuilder localNaturalBuilder = null;        
        for (INaturalObject naturalObject : naturalObjectList) {
            if (naturalObject.getFile() == null) {
                continue;
            }
            // A new run starts whenever the current object's builder differs from the previous
            // one. Example: objects from projects P1, P1, P2 give one listener call before the P2
            // object is handled and one after the loop.
            if (naturalBuilder == null || !naturalBuilder.equals(NaturalBuilder.getNaturalBuilder(naturalObject.getNaturalProject()))) {
                if (localNaturalBuilder != null) {
                    localNaturalBuilder.callBuilderFinishedListeners();
                }
                naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalObject.getNaturalProject());
                localNaturalBuilder = new NaturalBuilder(naturalObject.getNaturalProject());
                // The copy starts with no build dependencies and an empty processed-files list, so
                // only objects changed in this run are reported.
                localNaturalBuilder.copy(naturalBuilder);
                localNaturalBuilder.resetBuildDependencies();
                localNaturalBuilder.getNaturalBuilderManager().getProcessedFilesManager().reset();
            }
            // Skips the object when its project has no builder.
            if (naturalBuilder == null || localNaturalBuilder == null) {
                continue;
            }
            // Works on the instance the builder holds for this file; files the builder does not
            // know are skipped.
            INaturalObject localObject = naturalBuilder.getNaturalObject(naturalObject.getFile());
            if (localObject != null && performTask(naturalBuilder, localObject)) {
                localNaturalBuilder.getNaturalBuilderManager().getProcessedFilesManager().listen(localObject);
            }
        }
        // Reports the last run, which the change check inside the loop never closes.
        if (localNaturalBuilder != null) {
            localNaturalBuilder.callBuilderFinishedListeners();
        }
        return true;
    }

    /**
     * Returns true if at least one kind of status was found and cleared; each check runs on its
     * own, so every one that applies is cleared. Any existing builder object counts as a change
     * even if its stow flag was already false. A failure to look it up is ignored, and the
     * private-mode check still runs. Subclasses override this to change what is reset for each
     * object.
     */
    protected boolean performTask(INaturalBuilder naturalBuilder, INaturalObject naturalObject) {
        boolean performed = false;
        if (naturalBuilder.getNaturalBuilderManager().getUploadManager().contains(naturalObject)) {
            naturalBuilder.getNaturalBuilderManager().getUploadManager().remove(naturalObject);
            performed = true;
        }
        if (naturalBuilder.getNaturalBuilderManager().getCatalogManager().contains(naturalObject)) {
            naturalBuilder.getNaturalBuilderManager().getCatalogManager().remove(naturalObject);
            performed = true;
        }
        if (naturalBuilder.getNaturalBuilderManager().getScratchManager().contains(naturalObject)) {
            naturalBuilder.getNaturalBuilderManager().getScratchManager().remove(naturalObject);
            performed = true;
        }
        try {
            NaturalBuilderObject builderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
            if (builderObject != null) {
                builderObject.setStowRequired(false);
                performed = true;
            }
        } catch (NaturalObjectException e) {
        }
        if (naturalBuilder.getNaturalBuilderManager().getPrivateModeManager().contains(naturalObject)) {
            naturalBuilder.getNaturalBuilderManager().getPrivateModeManager().remove(naturalObject);
            performed = true;
        }
        return performed;
    }

    public ResetDecoratorsProcessor(Job job) {
        super(job);
    }
}
