/*
 * Checked exception that FeedBack throws when a dialog ends with Cancel.
 */
package com.zallador.naturalone.natural.common.tools.internal;

public class FeedBackCancelException extends Exception
{
	private static final long serialVersionUID = 1L;
}
