package com.zallador.naturalone.natural.refactor;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringDescriptor;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * A {@link RefactoringDescriptor}, representing the external form of
 * a {@link NaturalExternalizeTextEditorSelectionRefactoring} Refactoring.
 */
public class NaturalExternalizeTextEditorSelectionDescriptor extends RefactoringDescriptor
{

    /** The unique ID of this Refactoring */
    public static final String REFACTORING_ID = "com.zallador.naturalone.natural.refactor.NaturalExternalizeTextEditorSelectionDescriptor"; //$NON-NLS-1$
    
    /** Collection of arguments describing the Refactoring */
    private final Map<String, String> fArguments;

    /**
     * Construct a refactoring descriptor for an externalize selection refactoring.
     *
     * @param project the non-empty name of the project associated with this refactoring, or <code>null</code>
     *      for a workspace refactoring
     * @param description a non-empty description of the refactoring instance
     * @param comment the possibly empty comment of the refactoring instance
     * @param arguments the map of arguments describing the refactoring instance
     */
    public NaturalExternalizeTextEditorSelectionDescriptor(final String project, final String description, 
                                                           final String comment, final Map<String, String> arguments)
    {
        // The flags are fixed as structural and multi-change, whatever flags were recorded for the
        // refactoring.
        super(REFACTORING_ID, project, description, comment, RefactoringDescriptor.STRUCTURAL_CHANGE | RefactoringDescriptor.MULTI_CHANGE);
        // Stores the caller's map itself, so later changes to that map show up in this descriptor.
        fArguments= arguments;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Refactoring createRefactoring(final RefactoringStatus status) throws CoreException 
    {
        final NaturalExternalizeTextEditorSelectionRefactoring refactoring = new NaturalExternalizeTextEditorSelectionRefactoring();
        // Errors from initialize are merged into the caller's status. The refactoring is returned
        // even when that status holds an error.
        status.merge(refactoring.initialize(fArguments));

        return refactoring;
    }    
    
	/**
     * Returns the properties to which are used as refactoring arguments.
     *
     * @return the map of arguments
     */
    public Map<String, String> getArguments()
    {
        // Returns the stored map instance, not a copy.
        return fArguments;
    }
}
