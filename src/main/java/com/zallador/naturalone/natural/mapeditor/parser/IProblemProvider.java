package com.zallador.naturalone.natural.mapeditor.parser;

/**
 * <p>
 * Objects implementing this interface are expected provide a method for notifying a problem
 * requester that a new parsing problem was determined.
 * </p>
 * <p>
 * The interface defines methods which are used to set and query the problem requester and to
 * filter problems.
 * </p>
 * 
 * @see IProblemRequester
 */
public interface IProblemProvider
{
    /**
     * Gets a problem requester.
     * 
     * @return the problem requester.
     */
    public abstract IProblemRequester getProblemRequester();

    /**
     * Sets the problem requester to given problem requester.
     * 
     * @param problemRequester
     *            The problem requester to be set.
     */
    public abstract void setProblemRequester(IProblemRequester problemRequester);

    /**
     * Filters a problem message.
     * 
     * @param kind
     *            the message kind.
     * @param line
     *            the message line.
     * @param offset
     *            the message offset.
     * @param length
     *            the message length.
     * @param message
     *            the message text.
     * @return true if the problem should be reported; false drops it.
     */
    public boolean filterProblem(int kind, int line, int offset, int length, String message);

}
