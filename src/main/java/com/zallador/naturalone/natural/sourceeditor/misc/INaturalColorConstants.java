package com.zallador.naturalone.natural.sourceeditor.misc;

import org.eclipse.swt.graphics.RGB;

/**
 * <code><b>INaturalColorConstants</b></code> define the colors used by Natural
 *
 */
public interface INaturalColorConstants
	{
	/** Red for all comments. */
	public final RGB NAT_COMMENT = new RGB(205, 51, 51);
	
	/** Forest green for all strings. */
	public final RGB NAT_STRING = new RGB(34, 139, 34);
	
	/** Black for default text. */
	public final RGB DEFAULT = new RGB(0, 0, 0);
	
	/** Purple for Statements. */
	public final RGB NAT_STATEMENT = new RGB(153, 0, 255);

	/** Blue for Keywords. */
	public final RGB NAT_KEYWORD = new RGB(0, 0, 255);

	/** Blue violet for System Variables. */
	public final RGB NAT_SYSTEMVARIABLE = new RGB(138, 43, 226);

	/** Dark Slate Blue for System Functions. */
	public final RGB NAT_SYSTEMFUNCTION = new RGB(72, 61, 139);

	
	
	/** Header colors. */
	public static RGB NAT_HEADERBACKGROUND = new RGB(245, 245, 245);
	/**
	 * Interface fields are implicitly public, static and final even without the modifiers. This
	 * reference is shared by all users and cannot be reassigned.
	 */
	public static RGB NAT_HEADERBACKGROUND1 = new RGB(0, 191, 255);
	// Dim gray
	public static RGB NAT_HEADERFOREROUND = new RGB(105, 105, 105);

	/** Default background color. */
	public static RGB NAT_DEFAULTBACKGROUND = new RGB(220, 220, 220);
	}
