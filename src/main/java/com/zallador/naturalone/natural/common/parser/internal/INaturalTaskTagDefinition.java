package com.zallador.naturalone.natural.common.parser.internal;

/**
 * Represents a Natural Task Tag definition. Task tags can be marked in comments for later processing (f. ex.
 * 'TODO: implement xyz', ...).
 * 
 */
public interface INaturalTaskTagDefinition
{

    /**
     * Getter for the task tag
     * @return A task tag
     */
    public String getTaskTag();

    /**
     * Gets the priority of the task tag.
     * @return Priority of the task tag
     */
    public ENaturalTaskTagPriority getPriority();

    /**
     * Getter for the marker priority
     * @return The marker priority
     */
    public Object getMarkerPriority();

}
