package com.zallador.naturalone.natural.common.parser.internal;

/**
 * Represents information about a task tag. Contains the task tag definition object (string + priority), and the source
 * location and source string of the task tag occurrence.
 */
public interface ITaskTagInfo
{

    /**
     * Getter for the task tag definition
     * @return The task tag definition
     */
    public INaturalTaskTagDefinition getTaskTagDefinition();

    /**
     * Getter for the task tag text
     * @return The task tag text
     */
    public String getTaskTagText();

    /**
     * Getter for the line number.
     * @return The line number
     */
    public int getLine();

    /**
     * Getter for the start of the task tag.
     * @return The start of the task tag
     */
    public int getStart();

    /**
     * Getter for the length of the task tag.
     * @return The length of the task tag
     */
    public int getLength();

}
