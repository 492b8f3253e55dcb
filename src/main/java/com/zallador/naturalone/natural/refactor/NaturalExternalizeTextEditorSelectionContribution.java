package com.zallador.naturalone.natural.refactor;

import java.util.Map;

import org.eclipse.ltk.core.refactoring.RefactoringContribution;
import org.eclipse.ltk.core.refactoring.RefactoringDescriptor;

/**
 * The custom Refactoring Contribution for Natural Objects, i.e., a provider
 * for objects which specify the executed Refactoring.
 */
public class NaturalExternalizeTextEditorSelectionContribution extends RefactoringContribution
{
    /**
     * Using the parameters received, which contain all the details of what is
     * to be performed, prepares and then returns a {@link RefactoringDescriptor},
     * i.e., a descriptor of the Refactoring to be executed by the
     * {@link NaturalExternalizeTextEditorSelectionContribution}.
     *
     * @param id The unique ID of the contribution to be created
     * @param project The non-empty name of the project associated with this refactoring,
     *      or <code>null</code> for a workspace refactoring
     * @param description A non-empty string describing this particular refactoring instance
     * @param comment The possibly empty comment associated with this refactoring instance
     * @param arguments The non-null map of arguments describing the refactoring instance
     * @param flags The flags associated with the arguments,
     *      a bit-wise OR of the flags described in {@link RefactoringDescriptor}
     * @return The newly created refactoring description of {@link NaturalExternalizeTextEditorSelectionDescriptor} type
     */
    public RefactoringDescriptor createDescriptor(final String id, final String project, 
                                                  final String description, final String comment, 
                                                  final Map arguments, final int flags) 
    {
        // The id and flags arguments are ignored. The descriptor always uses its own
        // REFACTORING_ID and fixed flags, and the raw map is passed on unchecked.
        return new NaturalExternalizeTextEditorSelectionDescriptor(project, description, comment, arguments);                
    }

    /**
     * Retrieves the refactoring arguments from a {@link RefactoringDescriptor},
     * representing the external form of a Refactoring.
     *
     * @param descriptor The descriptor of type {@link NaturalExternalizeTextEditorSelectionDescriptor} to be converted
     * @return The refactoring arguments, which may
     *      be further converted into a refactoring
     */
    @Override
    @SuppressWarnings("unchecked")
    public Map<String, String> retrieveArgumentMap(final RefactoringDescriptor descriptor) 
    {
        // Only this plugin's descriptor exposes its map directly. Every other descriptor type
        // falls back to the base implementation.
        if (descriptor instanceof NaturalExternalizeTextEditorSelectionDescriptor)
        {        
            return ((NaturalExternalizeTextEditorSelectionDescriptor) descriptor).getArguments();
        }
        return super.retrieveArgumentMap(descriptor);
    }    
}
