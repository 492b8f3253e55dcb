/*
 * Deletes a previously created Natural source object as the undo step of a creation change, and
 * hands back a change that can create it again. The constructor resolves the object from the given
 * project, library, name and type name, asking the library first and the project's builder when
 * the library has none, and keeps it only if it is an INaturalSource. perform repeats that
 * resolution, reads the source's names, deletes it and returns a
 * NaturalExternalizeCreateObjectChange built from those names, whose descriptor carries them as
 * arguments. getName, getModifiedElement and getAffectedObjects all report the source from the
 * most recent resolution.
 */
package com.zallador.naturalone.natural.refactor;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.ChangeDescriptor;
import org.eclipse.ltk.core.refactoring.RefactoringChangeDescriptor;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

@SuppressWarnings({ "restriction" })
public abstract class NaturalExternalizeUndoCreateObjectChange extends Change
{
    /** Reference for undo object. */
    private INaturalSource undoNaturalSource = null;

    // The identity as given to the constructor; perform resolves the object again from these
    // strings rather than reusing the cached source, and naturalObjectType is a type name
    // converted by ENaturalObjectType.getTypeByTypeName.
    private String naturalProjectName = null;
    private String naturalLibraryName = null;
    private String naturalObjectName = null;
    private String naturalObjectType = null;

    /**
     * Create undo object.
     */
    protected NaturalExternalizeUndoCreateObjectChange(String myNaturalProjectName, String myNaturalLibraryName,
            String myNaturalObjectName, String myNaturalObjectType)
    {
        super();
        this.naturalProjectName = myNaturalProjectName;
        this.naturalLibraryName = myNaturalLibraryName;
        this.naturalObjectName = myNaturalObjectName;
        this.naturalObjectType = myNaturalObjectType;

        // The workspace root returns a project handle whether or not such a project exists, so the
        // Natural project lookup below decides whether resolution can go on.
        IProject iProject = ResourcesPlugin.getWorkspace().getRoot().getProject(this.naturalProjectName);
        ENaturalObjectType eNaturalObjectTypeChar = ENaturalObjectType.getTypeByTypeName(this.naturalObjectType);
        if (iProject != null)
        {
            INaturalProject naturalProject = NaturalProject.getNaturalProject(iProject);
            if (naturalProject != null)
            {
                INaturalLibrary naturalLibrary = naturalProject.getNaturalLibrary(this.naturalLibraryName);
                try
                {
                    // When the library itself holds no object of this name and type, the builder
                    // for the library's project is asked for it instead.
                    INaturalObject naturalObject = naturalLibrary.getNaturalObject(this.naturalObjectName,
                            eNaturalObjectTypeChar);
                    if (naturalObject == null)
                    {
                        INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalLibrary
                                .getNaturalProject().getProject());
                        naturalObject = naturalBuilder.getNaturalObjectByName(naturalLibrary, this.naturalObjectName,
                                eNaturalObjectTypeChar);
                    }
                    // Only sources are kept; any other object kind, a null result or a
                    // NaturalLibraryException leaves the field null, which makes getName use the
                    // stored names and getAffectedObjects return null.
                    if (naturalObject instanceof INaturalSource)
                    {
                        this.undoNaturalSource = (INaturalSource) naturalObject;
                    }
                    else
                    {
                        this.undoNaturalSource = null;
                    }
                }
                catch (NaturalLibraryException e)
                {
                    this.undoNaturalSource = null;
                }
            }
        }
    }

    public final Object getModifiedElement()
    {
        return this.undoNaturalSource;
    }

    // The label is the message prefix, the type description, a space and the object name, all
    // taken from the resolved source, or from the stored names when none was resolved.
    public final String getName()
    {
        // With no resolved source the label uses the raw type name passed in, while the resolved
        // branch uses the type's description, so the same object can be labelled differently
        // depending on whether it was found.
        if (this.undoNaturalSource == null)
        {
            return Messages.NaturalExternalizeUndoCreateObjectChange_0 + this.naturalObjectType + " " //$NON-NLS-1$
                    + this.naturalObjectName;
        }
        return Messages.NaturalExternalizeUndoCreateObjectChange_0 + this.undoNaturalSource.getType().getDesc() + " " //$NON-NLS-1$
                + this.undoNaturalSource.getName();
    }

    // Captures nothing; it only reports one unit of work, using a NullProgressMonitor when the
    // caller passes none.
    public final void initializeValidationData(IProgressMonitor pm)
    {
        if (pm == null)
        {
            pm = new NullProgressMonitor();
        }
        pm.beginTask("", 1); //$NON-NLS-1$
        pm.worked(1);
    }

    // Returns null rather than an empty array when nothing was resolved, otherwise a one-element
    // array holding the source.
    public final Object[] getAffectedObjects()
    {
        if (this.undoNaturalSource == null)
        {
            return null;
        }
        Object[] objects = new Object[1];
        objects[0] = this.undoNaturalSource;
        return objects;
    }

    // Reports one unit of work and returns null without checking that the object still exists.
    public final RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException
    {
        if (pm == null)
        {
            pm = new NullProgressMonitor();
        }
        pm.beginTask("", 1); //$NON-NLS-1$
        pm.worked(1);
        return null;
    }

    // Resolution is repeated so the delete targets the object as it exists when the change runs;
    // the field is only overwritten inside the Natural project branch, so if the project or
    // Natural project lookup yields null the source resolved by the constructor is used.
    public Change perform(IProgressMonitor pm) throws CoreException
    {
        if (pm == null)
        {
            pm = new NullProgressMonitor();
        }

        // A single unit of work, marked done in the finally block on every path.
        pm.beginTask("", 1); //$NON-NLS-1$

        try
        {
            IProject iProject = ResourcesPlugin.getWorkspace().getRoot().getProject(this.naturalProjectName);
            ENaturalObjectType eNaturalObjectTypeChar = ENaturalObjectType.getTypeByTypeName(this.naturalObjectType);
            if (iProject != null)
            {
                INaturalProject naturalProject = NaturalProject.getNaturalProject(iProject);
                if (naturalProject != null)
                {
                    INaturalLibrary naturalLibrary = naturalProject.getNaturalLibrary(this.naturalLibraryName);
                    try
                    {
                        INaturalObject naturalObject = naturalLibrary.getNaturalObject(this.naturalObjectName,
                                eNaturalObjectTypeChar);
                        if (naturalObject == null)
                        {
                            INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalLibrary
                                    .getNaturalProject().getProject());
                            naturalObject = naturalBuilder.getNaturalObjectByName(naturalLibrary,
                                    this.naturalObjectName, eNaturalObjectTypeChar);
                        }
                        if (naturalObject instanceof INaturalSource)
                        {
                            this.undoNaturalSource = (INaturalSource) naturalObject;
                        }
                        else
                        {
                            this.undoNaturalSource = null;
                        }
                    }
                    catch (NaturalLibraryException e)
                    {
                        this.undoNaturalSource = null;
                    }
                }
            }
            // The names are read before delete because the returned change must be built from them
            // after the object is gone.
            if (this.undoNaturalSource != null)
            {
                final String naturalProject = this.undoNaturalSource.getNaturalProject().getName();
                final String naturalLibrary = this.undoNaturalSource.getNaturalLibrary().getName();
                final String naturalObjectName = this.undoNaturalSource.getName();
                final String naturalObjectType = this.undoNaturalSource.getType().getDesc();

                // A NaturalObjectException from delete is caught below, so no change is returned
                // and the monitor is still closed.
                this.undoNaturalSource.delete();
                pm.worked(1);

                // Under the refactoring Change contract the returned object is the undo of this
                // change, so undoing this deletion runs a create change for the same project,
                // library, name and type description.
                return new NaturalExternalizeCreateObjectChange(naturalProject, naturalLibrary, naturalObjectName,
                        naturalObjectType)
                {
                    /** {@inheritDoc} */
                    @Override
                    public ChangeDescriptor getDescriptor()
                    {
                        // Prepare arguments
                        final String project = naturalProject;
                        // The descriptor's project is the Natural project name, and its arguments
                        // map the four captured names to fixed keys.
                        final String description = Messages.NaturalExternalizeUndoCreateObjectChange_5;
                        final String comment = Messages.NaturalExternalizeUndoCreateObjectChange_6;
                        final Map<String, String> arguments = new HashMap<String, String>();
                        arguments.put("NaturalProject", naturalProject); //$NON-NLS-1$
                        arguments.put("NaturalLibrary", naturalLibrary); //$NON-NLS-1$
                        arguments.put("NaturalObjectName", naturalObjectName); //$NON-NLS-1$
                        arguments.put("NaturalObjectType", naturalObjectType); //$NON-NLS-1$

                        // Construct change descriptor
                        return new RefactoringChangeDescriptor(new NaturalExternalizeTextEditorSelectionDescriptor(
                                project, description, comment, arguments));
                    }
                };
            }
        }
        catch (NaturalObjectException e)
        {
            // No undo change is returned on failure
        }
        finally
        {
            // Runs after a return, a caught exception or a propagated CoreException alike.
            pm.done();
        }
        // Reached when no source was resolved or deletion failed, meaning no undo change is
        // offered.
        return null;
    }
}
