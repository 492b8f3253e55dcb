package com.zallador.naturalone.natural.common.server;

/**
 * Constants controlling the opening and closing of the connect dialog to get access to the server
 * <p>
 * For example, it may be necessary to access the server when this is not allowed at the moment, so the dialog must 
 * not be opened.
 *
 */
public enum EConnectDialog
{
    /**
     * Opening the connect dialog is not allowed if not strictly necessary.
     */
    NONE,
    /**
     * Opening the connect dialog is allowed, but not strictly necessary.
     */
    ALL,
    /**
     * Opening the connect dialog is strictly necessary.
     */
    ERROR;
}
