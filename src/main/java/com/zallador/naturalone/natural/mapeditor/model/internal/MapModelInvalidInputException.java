/*
 * Signals a rejected input value in the map model, with ERROR severity unless the caller passes
 * another one.
 */
package com.zallador.naturalone.natural.mapeditor.model.internal;

public class MapModelInvalidInputException extends MapModelException
{
    private static final long serialVersionUID = 1L;

    public MapModelInvalidInputException (String message)
    {
        super (message);
    }

    public MapModelInvalidInputException (ESeverity severity, String message)
    {
        super (severity, message);
    }
}
