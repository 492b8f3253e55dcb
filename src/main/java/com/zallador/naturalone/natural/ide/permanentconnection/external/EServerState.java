package com.zallador.naturalone.natural.ide.permanentconnection.external;

/**
 * Reordering constants changes ordinal() and compareTo results, since both follow declaration
 * order.
 */
public enum EServerState
{
	/**
	 * Server information is loaded and the observer is notified.
	 */
	INIT,

	/**
	 * The server information was added.
	 */
	ADDED,

	/**
	 * The workspace is mapped to the server at startup or the project is copied in the workspace.
	 */
	MAPPED,

	/**
	 * The server has a warning or the workspace is not mapped to the server.
	 */
	WARNING,

	/**
	 * The server information was removed.
	 */
	REMOVED,

	/**
	 * The information of the server was changes.
	 */
	CHANGED,

	/**
	 * The execution of a live program is suspend.
	 */
	SUSPEND,

	/**
	 * The execution of a live program is resume.
	 */
	RESUME;
}
