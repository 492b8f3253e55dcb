package com.zallador.naturalone.natural.mapeditor.parser;

/**
 * <p>
 * Objects implementing this interface are expected to provide a method for notifying the requester
 * that a new parsing problem was determined.
 * </p>
 * <p>
 * The interface defines methods to notify the requester of a problem which might occur, and
 * constants which define the kind of problem (mapping to marker types).
 * </p>
 * 
 * @see IProblemProvider
 */
public interface IProblemRequester
{
    /** No parsing problem. */
    public static final int KIND_NONE = 0;

    /** Parsing problem of informational nature. */
    public static final int KIND_INFORMATION = 1;

    /** Parsing problem of warning nature. */
    public static final int KIND_WARNING = 2;

    /** Parsing problem indicating an erroneous setting or construct. */
    public static final int KIND_ERROR = 3;

    /**
     * The kind is one of the KIND_ constants, 0 to 3.
     */
    public abstract void notifyProblem(int kind, int line, int offset, int length,
        String description);

}
