package com.zallador.naturalone.natural.ddmeditor.editor;

/**
 * Exception thrown by the DDMEditor
 * 
 */
public abstract class DDMEditorException extends Exception
{
    /**
     * serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message
     *            the message
     */
    public DDMEditorException(String message)
    {
        // Abstract, so callers throw a concrete subclass carrying the message.
        super(message);
    }
}
