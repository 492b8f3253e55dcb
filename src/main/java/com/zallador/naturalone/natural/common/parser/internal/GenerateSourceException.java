package com.zallador.naturalone.natural.common.parser.internal;

/**
 * Is thrown if an error occurs while generating the Natural source. This might happen in the method
 * <code>ITokenProvider.generateSource</code>.
 */
public class GenerateSourceException extends Exception
{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
	 * class stays compatible. Changing it breaks deserialization of existing streams.
	 */
	private static final long serialVersionUID = 1301012185586331518L;

	/**
	 * Creates a new GenerateSourceException with <code>null</code> as its error detail message.
	 */
	public GenerateSourceException()
	{
		super();
	}

	/**
	 * Creates a new GenerateSourceException with the specified detail message.
	 * 
	 * @param message
	 *            the detail message. The detail message is saved for later retrieval by the Throwable.getMessage()
	 *            method.
	 */
	public GenerateSourceException(String message)
	{
		super(message);
	}

	/**
	 * Creates a new GenerateSourceException with the specified detail message and cause.
	 * 
	 * @param message
	 *            the detail message. The detail message is saved for later retrieval by the Throwable.getMessage()
	 *            method.
	 * @param cause
	 *            the cause. (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
	 */
	public GenerateSourceException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Creates a new GenerateSourceException with the specified cause and a detail message of (cause==null ?
	 * null:cause.toString()) (which typically contains the class and detail message of cause).
	 * 
	 * @param cause
	 *            the cause. (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
	 */
	public GenerateSourceException(Throwable cause)
	{
		super(cause);
	}
}
