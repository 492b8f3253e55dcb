/*
 * Runs on the UI thread through syncExec, so it may be called from any thread; the caller blocks
 * until every open shell of the default display is updated.
 */
package com.zallador.naturalone.natural.common.tools.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the wait cursor over all windows of the workbench while a long operation runs.
 */
public final class WaitCursor
{
	private WaitCursor()
	{
	}

	/**
	 * @param wait true to show the wait cursor, false to restore the normal cursor
	 */
	public static void show(final boolean wait)
	{
		final Display display = Display.getDefault();
		display.syncExec(new Runnable()
		{
			@Override
			public void run()
			{
				// A null cursor restores each shell's default; the system wait cursor is owned by
				// the display and is not disposed here.
				Cursor cursor = wait ? display.getSystemCursor(SWT.CURSOR_WAIT) : null;
				for (Shell shell : display.getShells())
				{
					shell.setCursor(cursor);
				}
			}
		});
	}
}
