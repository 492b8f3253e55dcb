/*
 * Checked exception that only passes its message on to Exception.
 */
package com.zallador.naturalone.natural.common.builder.internal;

public class NaturalBuilderTerminateProcessingException extends Exception
{
    private static final long serialVersionUID = -9222198934797450056L;

    public NaturalBuilderTerminateProcessingException(String message)
    {
        super(message);
    }
}
