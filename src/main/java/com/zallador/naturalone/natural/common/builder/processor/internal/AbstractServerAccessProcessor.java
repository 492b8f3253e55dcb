/*
 * Base for processors that work against the server: it extends NaturalObjectProcessor, turns
 * exclusion checks off, and adds empty hooks for projects, libraries, folders and objects that
 * subclasses override as needed; the job is passed to the superclass.
 */
package com.zallador.naturalone.natural.common.builder.processor.internal;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.jobs.Job;

public abstract class AbstractServerAccessProcessor extends NaturalObjectProcessor {

    @Override
    protected boolean handleExcluded(INaturalProject naturalProject, IResource resource) {
        // Never check exclusion for Server connections
        return false;
    }

    /**
     * These hooks do nothing by default, so a subclass overrides only the levels it handles.
     */
    @SuppressWarnings("unused")
    protected void handleNaturalProject(INaturalProject naturalProject) {
    }

    @SuppressWarnings("unused")
    protected void handleLibrary(INaturalLibrary naturalLibrary) {
    }

    @SuppressWarnings("unused")
    protected void handleFolder(INaturalProject naturalProject, IFolder folder) {
    }

    @SuppressWarnings("unused")
    protected void handleNaturalObject(INaturalObject naturalObject) {
    }

    public AbstractServerAccessProcessor(Job job) {
        super(job);
    }
}
