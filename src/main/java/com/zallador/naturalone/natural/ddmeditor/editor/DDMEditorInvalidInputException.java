package com.zallador.naturalone.natural.ddmeditor.editor;

/**
 * Subfunction class to support invalid user input exceptions.
 * 
 */
public class DDMEditorInvalidInputException extends DDMEditorException
{

    /**
     * serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message
     *            message
     */
    public DDMEditorInvalidInputException(String message)
    {
        // Passes the message unchanged to DDMEditorException, the abstract base of editor
        // exceptions.
        super(message);
    }

}
