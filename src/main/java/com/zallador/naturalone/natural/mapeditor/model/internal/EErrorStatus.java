package com.zallador.naturalone.natural.mapeditor.model.internal;

/**
 * <code>EErrorStatus</code> defines values for visual model objects to indicate their error condition.
 */
public enum EErrorStatus
{
    /** No error */
    NOERROR,
    /** Warning message */
    WARNING,
    /** Error message */
    ERROR,
    /** Critical error message */
    CRITICAL;

    /**
     * Check which status is worse.
     */
    public static EErrorStatus max(EErrorStatus status1, EErrorStatus status2)
    {
        // Severity follows declaration order, so reordering the constants changes the result; a
        // tie returns status1, and a null argument throws.
        if (status1.compareTo(status2) >= 0)
        {
            return status1;
        }

        return status2;
    }
}
