package com.zallador.naturalone.natural.common.parser.internal;

import org.eclipse.core.resources.IMarker;

/**
 * Defines the priority of a Natural Task Tag.
 * 
 */
public enum ENaturalTaskTagPriority
{

    /** HIGH priority */
    HIGH("HIGH", IMarker.PRIORITY_HIGH),

    /** NORMAL priority */
    NORMAL("NORMAL", IMarker.PRIORITY_NORMAL),

    /** LOW priority */
    LOW("LOW", IMarker.PRIORITY_LOW),

    /** Undefined priority */
    _NONE,;

    /**
     * _NONE uses the no-argument constructor and keeps these defaults: an empty string and marker
     * priority 1, the same as NORMAL.
     */
    private String string = "";
    private int markerPriority = IMarker.PRIORITY_NORMAL;

    /**
     * Constructor
     * @param string String representation of the priority
     * @param markerPriority Priority of the marker
     */
    ENaturalTaskTagPriority(String string, int markerPriority)
    {
        this();
        this.string = string;
        this.markerPriority = markerPriority;
    }

    /**
     * Default constructor
     */
    ENaturalTaskTagPriority()
    {
    }

    /**
     * Converts this object to a String
     */
    @Override
    public String toString()
    {
        return this.string;
    }

    /**
     * Gets a Natural task tag priority by a given String
     * @param string String representation of the priority
     * @return Natural task tag priority, or _NONE if no priority matches
     */
    public static ENaturalTaskTagPriority getPriorityByString(String string)
    {
        // Upper-casing the input makes the lookup case-insensitive. A null argument throws
        // NullPointerException.
        string = string.toUpperCase();
        for (ENaturalTaskTagPriority priority : ENaturalTaskTagPriority.values())
        {
            if (priority.toString().equals(string))
            {
                return priority;
            }
        }
        return ENaturalTaskTagPriority._NONE;
    }

    /**
     * Getter for the marker priority
     * @return The marker priority
     */
    public Object getMarkerPriority()
    {
        // The int is boxed to Integer: HIGH gives 2, NORMAL 1, LOW 0 and _NONE 1.
        return markerPriority;
    }

}
