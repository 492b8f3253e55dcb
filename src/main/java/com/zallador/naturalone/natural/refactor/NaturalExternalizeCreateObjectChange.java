/*
 * Creates a new Natural source object as an LTK Change. The constructor stores the project,
 * library, object name and type-description strings. When perform runs, it resolves these strings
 * to the workspace project, the Natural project and the library, creates the object with a single
 * blank as its source, and saves it. It then returns an undo change whose descriptor records the
 * created object's four names under the NATURAL* argument keys. getModifiedElement and
 * getAffectedObjects expose the new source only after perform has succeeded.
 * initializeValidationData and isValid do no checking; they only advance the progress monitor.
 */
package com.zallador.naturalone.natural.refactor;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.sourceeditor.main.NaturalSourceEditorPlugin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.ChangeDescriptor;
import org.eclipse.ltk.core.refactoring.RefactoringChangeDescriptor;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Change to create a new Natural Object.
 * Used in the 'Externalize Selection' refactoring.
 */
public abstract class NaturalExternalizeCreateObjectChange extends Change
{
    /**
     * These four names are set once in the constructor and are read only by perform.
     */
    private String naturalProjectName = null;
	private String naturalLibraryName = null;
    private String naturalObjectName = null;
	private String naturalObjectType = null;
	/**
	 * Stays null until perform creates and saves the object, and is reset to null whenever
	 * creation fails.
	 */
	private INaturalSource newNaturalSource;
	
	/**
	 * Keys of the argument map built by the undo change's getDescriptor. The descriptor's
	 * createRefactoring passes that same map to a new refactoring's initialize method, so the keys
	 * must stay the same on both sides.
	 */
	protected static final String NATURALPROJECT = "NaturalProject";
	protected static final String NATURALLIBRARY = "NaturalLibrary";
	protected static final String NATURALOBJECTNAME = "NaturalObjectName";
	protected static final String NATURALOBJECTTYPE = "NaturalObjectType";
		
	/**
	 * Constructor.
	 * @param myNaturalProjectName the name of the new Natural Object's Natural Project (must not be <code>null</code>)
     * @param myNaturalLibraryName the name of the new Natural Object's Natural Library (must not be <code>null</code>)
     * @param myNaturalObjectName the name of the new Natural Object (must not be <code>null</code>)
     * @param myNaturalObjectType the type of the new Natural Object (must not be <code>null</code>)
	 */
	protected NaturalExternalizeCreateObjectChange(final String myNaturalProjectName, 
	                          final String myNaturalLibraryName, 
	                          final String myNaturalObjectName,
	                          final String myNaturalObjectType)
	{
		naturalProjectName = myNaturalProjectName;
        naturalLibraryName = myNaturalLibraryName;
        naturalObjectName = myNaturalObjectName;
	    naturalObjectType = myNaturalObjectType;
	}
	
	/**
	 * Returns null before perform has run and after a failed perform.
	 */
	public final Object getModifiedElement()
	{
		return newNaturalSource;
	}
	
	public final String getName()
	{
		return Messages.NaturalExternalizeCreateObjectChange_4;
	}

	/**
	 * No state is recorded here. The method only reports one unit of work on the monitor, or on a
	 * NullProgressMonitor when pm is null.
	 */
	public final void initializeValidationData(IProgressMonitor pm)
	{
	    if (pm == null) 
	    { 
	        pm= new NullProgressMonitor(); 
	    }
	    pm.beginTask("", 1); //$NON-NLS-1$
	    
	    pm.worked(1);
	}

	public final Object[] getAffectedObjects()
	{
        // Returns null rather than an empty array while no object has been created.
        if (newNaturalSource == null) 
        {
            return null;
        }
        return new Object[] {newNaturalSource};        
	}

	/**
	 * No check is made on the project, library or object name. The method only reports one unit of
	 * progress.
	 */
	public final RefactoringStatus isValid(IProgressMonitor pm) throws CoreException,
			OperationCanceledException
	{
	    if (pm == null) 
        { 
            pm= new NullProgressMonitor(); 
        }
        pm.beginTask("", 1); //$NON-NLS-1$
        
        pm.worked(1);
        
	    return null;
	}

    /**
     * Deletes the given Natural source.
     * @param edit the source to delete
     * @return always <code>null</code>
     */
    protected Change createUndoChange(INaturalSource edit) 
    {
        // The deletion happens immediately when this method is called. Any NaturalObjectException
        // or CoreException from delete is swallowed, so the caller gets null whether or not the
        // source was removed.
        Change undoChange = null;
        
        try
        {
            edit.delete();
        }
        catch (NaturalObjectException noex)
        {
            return null;
        }
        catch (CoreException cex)
        {
            return null;
        }
        
        return undoChange;
    }
    
	/**
	 * Progress runs in three units: 1 after the Natural project is looked up, 2 after the library,
	 * and 3 after the object is saved.
	 */
	public final Change perform(IProgressMonitor pm) throws CoreException
	{
	    NaturalExternalizeUndoCreateObjectChange undoChange = null;
        IProject iProject = null;
        ENaturalObjectType eNaturalObjectTypeChar = null;
        if (pm == null) 
        { 
            pm= new NullProgressMonitor(); 
        }
        pm.beginTask("", 3); //$NON-NLS-1$
	    try
	    {
	        iProject = ResourcesPlugin.getWorkspace().getRoot().getProject(naturalProjectName);
	        eNaturalObjectTypeChar = ENaturalObjectType.getTypeByTypeName(naturalObjectType); 
	        if (iProject == null)
	        {
	            return null;
	        }

	        // If the workspace project has no Natural project, perform returns null. Nothing is
	        // created and no undo change is offered.
	        INaturalProject naturalProject = NaturalProject.getNaturalProject(iProject);
	        pm.worked(1);
	        
	        if (naturalProject == null)
	        {
	            return null;
	        }

	        INaturalLibrary naturalLibrary = naturalProject.getNaturalLibrary(naturalLibraryName);
	        pm.worked(2);
	        
            // The new object's entire source is one space. The selected text itself is not written
            // here.
            String source = " ";  //$NON-NLS-1$

	        try
	        {
                // The cast at the next step requires create to return a NaturalSource instance.
                newNaturalSource = NaturalSource.create(naturalProject, naturalLibrary, naturalObjectName, eNaturalObjectTypeChar);
                newNaturalSource.setSource(source);
                ((NaturalSource) newNaturalSource).save(false , true);
	            
                // The names are read back from the created object rather than taken from the
                // fields. For example, the type is stored as getDesc of the object's actual type,
                // so the undo change describes the object that really exists.
                final String newNaturalProject = newNaturalSource.getNaturalProject().getName();
                final String newNaturalLibrary = newNaturalSource.getNaturalLibrary().getName();
                final String newNaturalObjectName = newNaturalSource.getName();
                final String newNaturalObjectType = newNaturalSource.getType().getDesc();
                pm.worked(3);
		        // The undo change is built only after save has succeeded, so a failed creation
		        // never yields an undo change.
		        undoChange = new NaturalExternalizeUndoCreateObjectChange(newNaturalProject, newNaturalLibrary, newNaturalObjectName, newNaturalObjectType)
                {
		            public ChangeDescriptor getDescriptor()
                    {
		                String project = newNaturalProject;
		                String description = Messages.NaturalExternalizeCreateObjectChange_9;
                        String comment = Messages.NaturalExternalizeCreateObjectChange_10;

                        Map<String, String> arguments = new HashMap<String, String>();
                        arguments.put(NATURALPROJECT, project);
                        arguments.put(NATURALLIBRARY, newNaturalLibrary);
                        arguments.put(NATURALOBJECTNAME, newNaturalObjectName);
                        arguments.put(NATURALOBJECTTYPE, newNaturalObjectType);
                        
                        // Wrapping the map in a NaturalExternalizeTextEditorSelectionDescriptor
                        // lets the refactoring history recreate the refactoring. createRefactoring
                        // passes the map to a new refactoring's initialize method.
                        return new RefactoringChangeDescriptor(new NaturalExternalizeTextEditorSelectionDescriptor(project, description, comment,arguments));
                    }
		        };
	        }
	        catch (NaturalObjectException | NaturalLibraryException | IOException ex)
	        {
	            // Every creation failure clears the new source and is passed on as a CoreException,
	            // so no undo change is offered.
	            newNaturalSource = null;
	            // String.valueOf turns a null exception message into the text "null".
	            throw new CoreException(new Status(IStatus.ERROR, NaturalSourceEditorPlugin.PLUGIN_ID, String.valueOf(ex.getMessage()), ex));
	        }
	        catch (CoreException cex)
	        {
	            // Core failures are passed on unchanged after the half-created source has been
	            // cleared.
	            newNaturalSource = null;
	            throw cex;
	        }
	    }
	    finally
	    {
			// done is called on every exit from the try block: the early null returns, the thrown
			// exceptions and the normal path.
			pm.done();
		}
		return undoChange;
	}
	
}
