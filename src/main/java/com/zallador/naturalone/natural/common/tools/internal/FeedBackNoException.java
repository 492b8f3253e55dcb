package com.zallador.naturalone.natural.common.tools.internal;

/**
 * This exception acts like a catch for the need and goal to distinguish between
 * a <code>NO</code> (= don't go on with process) and a <code>CANCEL</code>
 * (= and stop all processes!) answer from a question dialogue with three
 * buttons <code>YES, NO, CANCEL</code>
 */
public class FeedBackNoException extends Exception
{
	/**
	 * A fixed serial version keeps serialized instances compatible across recompiles.
	 */
	private static final long serialVersionUID = 3141350082159564661L;
}
