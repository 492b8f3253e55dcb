package com.zallador.naturalone.natural.common.server.external;

/**
 * Passed as a set to INaturalServer.connect, so flags combine; MapServer passes four of them at
 * once.
 */
public enum EConnect
{
    /** 
     * Default mapping behavior
     */
    DEFAULT, 
    /** 
     * ConnectionException is thrown instead of displaying an error dialog
     */
    THROW_ERROR_EXCEPTION, 
    /** 
     * ConnectionException is thrown instead of displaying an warning dialog
     */
    THROW_WARNING_EXCEPTION, 
    /** 
     * Displays an error message
     */
    DISPLAY_ERROR_DIALOG,
    INTERACTIVE_MAPPING,
    PRE_LOAD,
    @Deprecated
    SUPPRESS_EXPIRED_HANDLING
}
