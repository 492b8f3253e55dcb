package com.zallador.naturalone.natural.common.object.external;

/**
 * Exception that is sent by Natural objects to signal error conditions.
 */
public class NaturalObjectException extends Exception {

    /**
     * serialVersionUID.
     */
    static final long serialVersionUID = -1234567890L;
    /**
     * Constant to indicate that no error occurred.
     */
    public static final int ERROR_NOERROR = 0;
    /**
     * Constant that indicates that a NULL pointer was passed as an Argument to
     * some function.
     */
    public static final int ERROR_NULLPOINTER = 1;
    /**
     * Constant that indicates that the parameter passed to a function was
     * invalid.
     */
    public static final int ERROR_INVALIDPARAMETER = 2;
    /**
     * Constant that indicates that some object (usually a file) already exists
     * but may not be overwritten.
     */
    public static final int ERROR_OBJECTEXISTS = 3;
    /**
     * Constant that indicates that some object (usually a file) is to be
     * referenced does not yet exist.
     */
    public static final int ERROR_OBJECTDOESNOTEXIST = 4;
    /**
     * Constant that indicates that the requested operation is not possible
     * because a connection to the mainframe & COM Interface is currently not
     * established.
     */
    public static final int ERROR_SERVERNOTCONNECTED = 5;
    /**
     * Constant that indicates that some object (usually a Eclipse
     * ResourceImplementation Object) could not be created.
     */
    public static final int ERROR_CANNOTCREATEOBJECT = 6;
    /**
     * Constant that indicates that some object (usually a Eclipse IFile) could
     * not be created because the first lines in the source code did not match
     * the given specification.
     */
    public static final int ERROR_CANNOTGETSOURCEHEADER = 7;
    /**
     * Constant that indicates that the Natural Project Object or the server
     * project could not be written.
     */
    public static final int ERROR_NATURALPROJECTMISSING = 8;
    /**
     * Constant that indicates that it is not possible to read an object in the
     * project because of errors in the file structure.
     */
    public static final int ERROR_NOTWITHINFOLDERSTRUCTURE = 9;
    /**
     * Constant that indicates that the object is excluded from server
     * processing.
     */
    public static final int ERROR_EXCLUDEDFROMSERVERPROCESSING = 10;
    /**
     * Constant that indicates an error downloading the timestamp from the
     * server.
     */
    public static final int ERROR_DOWNLOADINGTIMESTAMP = 11;
    /**
     * Constant that indicates that timestamp compare.
     */
    public static final int ERROR_TIMESTAMP = 12;
    /**
     * Constant that indicates that while loop in NaturalObject.
     */
    public static final int ERROR_WHILESTRUCT = 13;
    /**
     * Constant to indicate that there is no error.
     */
    public static final int KIND_NOERROR = 0;
    /**
     * Constant to indicate that it is only a warning.
     */
    public static final int KIND_WARNING = 1;
    /**
     * Constant to indicate an error.
     */
    public static final int KIND_ERROR = 2;
    /**
     * The error kind.
     */
    private int errorKind;
    /**
     * The error message.
     */
    private String shortText;
    /**
     * Possibly more elaborate descriptions of the error are made available.
     */
    private String[] longText;
    /**
     * The error number for the type of error.
     */
    private int errorNumber;

    /**
     * Constructor that accepts the number of an error, its kind (only warning
     * or error) and the short description of the error. The short text is used
     * to initialize the exception message.
     * 
     * @param number
     *            the error number of the detected error (any of the ERROR_...
     *            constants).
     * @param kind
     *            the error kind of the detected error (any of the KIND_...
     *            constants).
     * @param theShortText
     *            the short description of the detected error.
     */
    public NaturalObjectException(int number, int kind, String theShortText) {
        // The explicit null cause makes getCause() return null, and any later initCause call
        // throws IllegalStateException.
        super(theShortText, null);
        errorNumber = number;
        errorKind = kind;
        // getMessage() keeps this constructor text. A later setShortText changes only this field,
        // so the two can differ.
        shortText = theShortText;
    }

    /**
     * Answer an array containing a more detailed error descriptions.
     * 
     * @return array of detailed error descriptions. The individual lines are
     *         already wrapped around an appropriate line width.
     */
    public final String[] getLongText() {
        // This is null until setLongText is called. The stored array itself is returned, so
        // changes made by the caller alter this exception's state.
        return longText;
    }

    /**
     * Answer the short description of the error.
     * 
     * @return the short description of the error.
     */
    public final String getShortText() {
        return shortText;
    }

    /**
     * Answer the error number of the error.
     * 
     * @return the error number of the error (any of the <code>ERROR_.*</code>
     *         constants).
     */
    public final int getErrorNumber() {
        // The constructor accepts any int, so the value is not guaranteed to be one of the ERROR_
        // constants.
        return errorNumber;
    }

    /**
     * Set the array containing the detailed error description. The individual
     * lines are wrapped around appropriately.
     * 
     * @param theLongText
     *            the detailed description of the error.
     */
    public final void setLongText(String[] theLongText) {
        // The reference is stored as given, without copying; passing null leaves no detail lines.
        longText = theLongText;
    }

    /**
     * Answer the error kind of the error.
     * 
     * @return the error kind of this error (only warning or error).
     */
    public final int getErrorKind() {
        return errorKind;
    }

    /**
     * Answer whether this NaturalObjectException is actually only a warning.
     * 
     * @return <code>true</code> if this is only a warning. <code>false</code>
     *         if this is an error.
     */
    public final boolean isWarning() {
        // Only KIND_WARNING counts. KIND_NOERROR or an unlisted kind also yields false, so false
        // does not prove KIND_ERROR.
        return getErrorKind() == KIND_WARNING;
    }

    /**
     * Set the short description of the error.
     * 
     * @param theShortText
     *            the short description of the error.
     */
    public final void setShortText(String theShortText) {
        // getMessage() is not affected and still reports the text given to the constructor.
        shortText = theShortText;
    }
}
