/*
 * Defines the abstract base of the map model's checked exceptions, which pairs each message with
 * an ESeverity level.
 */
package com.zallador.naturalone.natural.mapeditor.model.internal;

public abstract class MapModelException extends Exception
{
    private static final long serialVersionUID = 1L;
    private ESeverity severity;

    public static enum ESeverity
    {
        INFORMATION,
        WARNING,
        ERROR,
        CRITICAL
    };

    public MapModelException (String message)
    {
        // Defaults the severity to ERROR, so INFORMATION, WARNING or CRITICAL need the
        // two-argument constructor.
        this (ESeverity.ERROR, message);
    }

    public MapModelException (ESeverity severity, String message)
    {
        super (message);
        this.severity = severity;
    }

    public ESeverity getSeverity ()
    {
        return severity;
    }
}
