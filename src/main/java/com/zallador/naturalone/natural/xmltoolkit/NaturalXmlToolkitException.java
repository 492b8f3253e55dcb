package com.zallador.naturalone.natural.xmltoolkit;

/**
 * This class represents the Exceptions of the different modules.
 * 
 * 
 */
public class NaturalXmlToolkitException extends Exception {

	/**
	 * Default serial version id.
	 */
	static final long serialVersionUID = -1234567890L;

	/**
	 * Constant for no Error.
	 */
	public static final int ERROR_NOERROR = 0;
	/**
	 * Constant for a nullpointer exception.
	 */
	public static final int ERROR_NULLPOINTER = 1;
	/**
	 * Constant for an invalid parameter.
	 */
	public static final int ERROR_INVALIDPARAMETER = 2;
	/**
	 * Constant for a SAXError.
	 */
	public static final int ERROR_SAXERROR = 3;
	/**
	 * Constant for a Encoding Error.
	 */
	public static final int ERROR_ENCODING = 4;
	/**
	 * Constant for a File not found.
	 */
	public static final int ERROR_FILENOTFOUND = 5;
	/**
	 * Constant for an Error from Parser (EX. Natural Parser).
	 */
	public static final int ERROR_PARSER = 6;
	/**
	 * Constant for an Error from DTD/XSD reader.
	 */
	public static final int ERROR_DTD = 7;
	/**
	 * Constant for an Generation Error.
	 */
	public static final int ERROR_GENERATION = 8;

	/**
	 * A Kind Constant for no Error.
	 */
	public static final int KIND_NOERROR = 0;
	/**
	 * A Kind Constant for Warning level.
	 */
	public static final int KIND_WARNING = 1;
	/**
	 * A Kind Constant for Error level.
	 */
	public static final int KIND_ERROR = 2;

	private int errorKind;

	private String shortText;

	private String[] longText;

	private int errorNumber;

	private Exception originalException;

	/**
	 * Constructor.
	 * 
	 * @param original
	 *            original exception
	 * @param number
	 *            internal error number
	 * @param kind
	 *            see KIND_...
	 * @param shortText
	 *            short text description
	 */
	public NaturalXmlToolkitException(Exception original, int number, int kind,
			String shortText) {
		// The cause passed to Exception is null; the wrapped exception is only available through
		// getOriginalException.
		super(shortText, null);
		this.originalException = original;
		this.errorNumber = number;
		this.errorKind = kind;
		this.shortText = shortText;
	}

	/**
	 * Constructor.
	 * 
	 * @param e
	 *            a previous NaturalXmlToolkitException
	 */
	public NaturalXmlToolkitException(NaturalXmlToolkitException e) {
		// Only the number, kind and short text are copied; the original exception and long text
		// are not.
		super(e.getShortText(), null);
		this.errorNumber = e.getErrorNumber();
		this.errorKind = e.getErrorKind();
		this.shortText = e.getShortText();
	}

	/**
	 * Constructor.
	 * 
	 * @param number
	 *            internal error number
	 * @param kind
	 *            see KIND_...
	 * @param shortText
	 *            short text description
	 */
	public NaturalXmlToolkitException(int number, int kind, String shortText) {
		super(shortText, null);
		this.errorNumber = number;
		this.errorKind = kind;
		this.shortText = shortText;
	}

	/**
	 * Returns a (detailed) information about the exception or so.
	 * 
	 * @return a String array (detailed) about the exception or so, empty if
	 *         none is set
	 */
	public final String[] getLongText2() {
		String[] longTextCopy;

		if (this.longText != null) {
			// A copy is returned, and the result is never null: an empty array is returned when no
			// long text is set.
			longTextCopy = this.longText.clone();
		} else {
			longTextCopy = new String[0];
		}

		return longTextCopy;
	}

	/**
	 * Returns the short text.
	 * 
	 * @return a short text giving general information
	 */
	public final String getShortText() {
		return this.shortText;
	}

	/**
	 * Returns the error number, which should be defined explicitly.
	 * 
	 * @return the error number
	 */
	public final int getErrorNumber() {
		return this.errorNumber;
	}

	/**
	 * Sets the text giving (detailed) information about the exception or so by
	 * cloning it. If <code>theLongText</code> is null, then also the member field
	 * is set to null.
	 * 
	 * @param theLongText
	 *            string giving information about the exception or so, which
	 *            should be a clone
	 */
	public final void setLongText(String[] theLongText) {
		if (theLongText != null) {
			// The array is copied so later changes by the caller do not affect this exception.
			this.longText = theLongText.clone();
		} else {
			this.longText = null;
		}
	}

	/**
	 * Supplies the kind of the exception: Error or Warning.
	 * 
	 * @return see KIND_...
	 */
	public final int getErrorKind() {
		return this.errorKind;
	}

	/**
	 * Returns, whether the exception is a warning or not (in fact an error).
	 * 
	 * @return <code>true</code>, if it is a warning, <code>false</code>
	 *         otherwise
	 */
	public final boolean isWarning() {
		return (getErrorKind() == KIND_WARNING);
	}

	/**
	 * Sets the short text.
	 * 
	 * @param theShortText
	 *            a short text giving general information
	 */
	public final void setShortText(String theShortText) {
		// Only getShortText sees the new value; getMessage keeps the text given to the
		// constructor.
		this.shortText = theShortText;
	}

	/**
	 * fetches the original exception.
	 * 
	 * @return original exception
	 */
	public Exception getOriginalException() {
		return originalException;
	}

}
