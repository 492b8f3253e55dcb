package com.zallador.naturalone.natural.common.parser.internal;

/**
 * Represents a Natural Task Tag definition. Task tags are marks inside of Natural
 * comments for further processing (f. ex. 'TODO: implement xyz', 'HINT: See doc xyz',...)
 * 
 */
public class NaturalTaskTagDefinition implements INaturalTaskTagDefinition
{
    private String taskTag;
    private ENaturalTaskTagPriority priority;

    /**
     * The constructor
     * @param taskTag The task tag (e.g. TODO, HINT,...)
     * @param priority One of task tag priorities
     */
    public NaturalTaskTagDefinition(String taskTag, ENaturalTaskTagPriority priority)
    {
        this.taskTag = taskTag;
        this.priority = priority;
    }

    @Override
    public String getTaskTag()
    {
        return this.taskTag;
    }

    @Override
    public ENaturalTaskTagPriority getPriority()
    {
        return this.priority;
    }

    @Override
    public Object getMarkerPriority()
    {
        // The priority must not be null, since it is dereferenced here. The result is HIGH 2,
        // NORMAL 1, LOW 0 or _NONE 1.
        return this.priority.getMarkerPriority();
    }
}
