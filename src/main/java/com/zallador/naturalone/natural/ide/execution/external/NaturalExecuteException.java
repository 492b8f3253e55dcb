package com.zallador.naturalone.natural.ide.execution.external;

public class NaturalExecuteException extends Exception {

		
	/**
	 * Keep this value fixed so that serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = -7908363485314159923L;

	/**
	 * Message and cause are both null.
	 */
	public NaturalExecuteException() {
	}

	/**
	 * Constructs a {@code NaturalExecuteException} with the specified
	 * detail message and cause.
	 *
	 * <p> Note that the detail message associated with {@code cause} is
	 * <i>not</i> automatically incorporated into this exception's detail
	 * message.
	 *
	 * @param  message
	 *         The detail message (which is saved for later retrieval
	 *         by the {@link #getMessage()} method)
	 *
	 * @param  cause
	 *         The cause (which is saved for later retrieval by the
	 *         {@link #getCause()} method).  (A null value is permitted,
	 *         and indicates that the cause is nonexistent or unknown.)
	 */
	public NaturalExecuteException(String message, Throwable cause) {
		// A null cause is allowed.
		super(message, cause);
	}

	/**
	 * Constructs a {@code NaturalExecuteException} with the specified
	 * detail message.
	 *
	 * @param   message
	 *          The detail message. The detail message is saved for
	 *          later retrieval by the {@link #getMessage()} method.
	 */
	public NaturalExecuteException(String message) {
		// The cause stays unset, so getCause returns null.
		super(message);
	}

	/**
	 * Constructs an {@code NaturalExecuteException} with the specified cause
	 * and a detail message of <tt>(cause==null ? null :
	 * cause.toString())</tt> (which typically contains the class and
	 * detail message of <tt>cause</tt>).
	 *
	 * @param  cause
	 *         The cause (which is saved for later retrieval by the
	 *         {@link #getCause()} method).  (A null value is permitted,
	 *         and indicates that the cause is nonexistent or unknown.)
	 */
	public NaturalExecuteException(Throwable cause) {
		// The message is derived from the cause, or null when the cause is null.
		super(cause);
	}

}
