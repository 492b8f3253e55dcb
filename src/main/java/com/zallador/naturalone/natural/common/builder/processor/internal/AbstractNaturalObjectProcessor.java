/*
 * Base for processors that run a batch of Natural objects per project. process walks the project
 * map, lets updateSequence reorder each project's list, and passes it to processNaturalProject,
 * which calls processNaturalObjects and prints a canceled or failed message on a lazily created
 * console. Hook methods return neutral defaults such as empty strings, true, false, null or empty
 * arrays, so subclasses override only what they need. handleExcluded decides exclusion by resource
 * kind using the project's exclusion settings.
 */
package com.zallador.naturalone.natural.common.builder.processor.internal;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderActionListener;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderConflictListener;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderVisitor;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderConsole;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractNaturalObjectProcessor {

    /**
     * Created on the first getConsole call and reused afterwards.
     */
    private NaturalBuilderConsole console = null;

    /**
     * Used as the console name, so the default empty title names the console with an empty string.
     */
    protected String getTitleName() {
        return "";
    }

    protected String getTaskName() {
        return "";
    }

    protected String getConsoleStart() {
        return "";
    }

    protected String getJobName() {
        return "";
    }

    /**
     * The console is initialized only when first created, so repeated calls do not reinitialize
     * it.
     */
    protected NaturalBuilderConsole getConsole() {
        if (console == null) {
            console = NaturalBuilderConsole.getConsole(getTitleName());
            NaturalBuilder.initializeConsole(console);
        }
        return console;
    }

    /**
     * The default accepts every object.
     */
    protected boolean checkObject(INaturalProject naturalProject, Object object) {
        return true;
    }

    /**
     * A project is excluded only when fully excluded, a folder by library or folder rules, and a
     * file by the exclusion state of its Natural object.
     */
    protected boolean handleExcluded(INaturalProject naturalProject, IResource resource) {
        if (resource instanceof IProject) {
            return naturalProject.getProjectExcludes().isFullyExcluded();
        } else if (resource instanceof IFolder) {
            INaturalLibrary naturalLibrary;
            try {
                naturalLibrary = NaturalLibrary.create((IFolder) resource);
                // A folder whose name passes the library name check is tested as a library; any
                // other folder is tested as a plain folder.
                if (NaturalLibrary.checkName(naturalProject, ((IFolder) resource).getName())) {
                    return naturalProject.getProjectExcludes().isFullyExcluded(naturalLibrary);
                } else {
                    return naturalProject.getProjectExcludes().isFullyExcluded((IFolder) resource);
                }
            } catch (NaturalLibraryException e) {
                // A folder that cannot become a library counts as excluded only if it is the
                // library root folder and the whole project is excluded.
                if (naturalProject.getProjectStructure().isLibraryRootFolder((IFolder) resource)) {
                    return naturalProject.getProjectExcludes().isFullyExcluded();
                }
            }
            return false;
        }

        else if (resource instanceof IFile) {
            // A file with no builder or no matching Natural object is treated as not excluded.
            INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
            if (naturalBuilder == null) {
                return false;
            }

            INaturalObject naturalObject = naturalBuilder.getNaturalObject((IFile) resource);
            if (naturalObject == null) {
                return false;
            }

            return naturalProject.getProjectExcludes().isExcluded(naturalObject);
        }

        // Resource kinds other than project, folder and file are never excluded.
        return false;
    }

    protected boolean processNaturalProject(INaturalProject naturalProject, INaturalObject[] naturalObjectList, IProgressMonitor monitor) {
        if (!processNaturalObjects(naturalObjectList, monitor)) {
            // The monitor may be null; the canceled message appears only for a non-null, canceled
            // monitor, and every other failure is reported as a failed build.
            if (monitor != null && monitor.isCanceled()) {
                getConsole().errorOutLn(
                        String.format(NaturalBuilderProcessorMessages.NaturalObjectProcessor_Formatter_Build_Canceled, naturalProject.getName()));

            } else {
                getConsole().errorOutLn(
                        String.format(NaturalBuilderProcessorMessages.NaturalObjectProcessor_Formatter_Build_Failed, naturalProject.getName()));
            }
            return false;
        }
        return true;
    }

    @SuppressWarnings("unused")
    protected boolean processNaturalObjects(INaturalObject[] naturalObjectList, IProgressMonitor monitor) {
        // The default reports failure, so a subclass must override this for any project to
        // succeed.
        return false;
    }

    /**
     * The default keeps the given order unchanged.
     */
    protected INaturalObject[] updateSequence(INaturalProject naturalProject, INaturalObject[] naturalObjects) {
        return naturalObjects;
    }

    @SuppressWarnings("unused")
    protected INaturalObject createNaturalObject(Object object) throws NaturalObjectException, NaturalLibraryException {
        return null;
    }

    @SuppressWarnings("unused")
    protected INaturalBuilderActionListener[] getActionListeners(INaturalBuilder naturalBuilder, INaturalBuilder localNaturalBuilder,
            INaturalBuilderVisitor builderVisitor, IProgressMonitor monitor) {
        return new INaturalBuilderActionListener[] {};
    }

    @SuppressWarnings("unused")
    protected INaturalBuilderConflictListener[] getConflictListeners(INaturalBuilder naturalBuilder, INaturalBuilder localNaturalBuilder,
            IProgressMonitor monitor) {
        return new INaturalBuilderConflictListener[] {};
    }

    /**
     * HashMap iteration order is unspecified, so projects run in no defined order; a project
     * mapped to null is skipped, and the first failing project ends the run with false, leaving
     * the rest unprocessed.
     */
    public boolean process(HashMap<INaturalProject, List<INaturalObject>> naturalObjectsToProcess, IProgressMonitor monitor) {
        Set<INaturalProject> set = naturalObjectsToProcess.keySet();
        Iterator<INaturalProject> iterator = set.iterator();
        INaturalProject naturalProject;
        List<INaturalObject> naturalObjectList;

        while (iterator.hasNext()) {
            naturalProject = iterator.next();
            naturalObjectList = naturalObjectsToProcess.get(naturalProject);
            if (naturalObjectList == null) {
                continue;
            }

            if (!processNaturalProject(naturalProject,
                    updateSequence(naturalProject, naturalObjectList.toArray(new INaturalObject[] {})), monitor)) {
                return false;
            }
        }
        return true;
    }
}
