/*
 * Signals a map-model operation that was refused, with ERROR severity unless the caller passes
 * another one.
 */
package com.zallador.naturalone.natural.mapeditor.model.internal;

public class MapModelInvalidOperationException extends MapModelException
{
    private static final long serialVersionUID = 1L;

    public MapModelInvalidOperationException (String message)
    {
        super (message);
    }

    public MapModelInvalidOperationException (ESeverity severity, String message)
    {
        super (severity, message);
    }
}
