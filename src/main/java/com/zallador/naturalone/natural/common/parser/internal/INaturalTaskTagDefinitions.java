package com.zallador.naturalone.natural.common.parser.internal;

/**
 * Represents a collection of Natural task tag definition objects.
 */
public interface INaturalTaskTagDefinitions
{

    /**
     * Check whether the task tags are case-sensitive or not.
     * @return 'true' if task tags are case-sensitive, otherwise 'false'
     */
    public boolean isCaseSensitive();

    /**
	 * Add a Natural task tag definition. If a task tag with the same name is already defined the previous definition
	 * gets substituted.
	 * 
	 * @param taskTagDefinition
	 *            A Natural task tag definition (comprising task tag string and priority)
	 */
	public void addTaskTagDefinition(NaturalTaskTagDefinition taskTagDefinition);

	/**
	 * Search for the task tag definition of a specified task tag.
	 * 
	 * @param taskTag
	 *            The task tag to look for.
	 * @return The task tag definition or null if no such task tag is defined.
	 */
	public INaturalTaskTagDefinition findTaskTagDefinition(String taskTag);

	/**
	 * Get a list of all defined task tags. If no task tags are defined an empty array is returned.
	 * 
	 * @return Array of task tags
	 */
	public String[] getTaskTags();

}
