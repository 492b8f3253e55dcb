package org.eclipse.ui.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in: the workbench's drag cursors that GEF classic 3.2 shows while the palette is dragged
 * to a side of the editor, here the system cursors of each drop position.
 */
public final class DragCursors {

	public static final int INVALID = 0;
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int TOP = 3;
	public static final int BOTTOM = 4;

	private DragCursors() {
	}

	public static Cursor getCursor(final int position) {
		final int[] cursors = { SWT.CURSOR_NO, SWT.CURSOR_SIZEW, SWT.CURSOR_SIZEE, SWT.CURSOR_SIZEN, SWT.CURSOR_SIZES };
		// A position outside 0 to 4 gets SWT's four-way arrow cursor.
		return Display.getCurrent().getSystemCursor(
				position >= 0 && position < cursors.length ? cursors[position] : SWT.CURSOR_SIZEALL);
	}
}
