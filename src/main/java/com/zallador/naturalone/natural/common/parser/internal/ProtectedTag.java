package com.zallador.naturalone.natural.common.parser.internal;

/**
 * static class for TAG definitions
 */
public class ProtectedTag
{
	// Header tag line
	public static final String	HEADER_START	= "* >Natural Source Header";
	public static final String	HEADER_START1	= "/* >Natural Source Header";
	/** end of header partition */
	public static final String	HEADER_END		= "* <Natural Source Header";
	public static final String	HEADER_END1		= "/* <Natural Source Header";

	/** user exit begins */
	public static final String	CST_NPAREA_START	= "**SAG DEFINE EXIT";

	/** user exit ends */
	public static final String	CST_NPAREA_END		= "**SAG END-EXIT";

	/** obsolete user exit in one line - tag */
	public static final String	CST_NPLINE_OLDUE	= "**SAG EXIT POINT";

	/** user exit in one line - tag */
	public static final String	CST_NPLINE			= "**SAG";

	/** generator item identification */
	public static final String	CST_ID				= "**SAG GENERATOR";

	/** text edit protection begins */
	public static final String	RO_START			= "/*<RO>>";

	/** text edit protection ends */
	public static final String	RO_END				= "/*<<RO>";

	/** text edit protection in one line - tag */
	public static final String	RO_LINE				= "/*<RO>";

	/**
	 * Holds only constants and is never instantiated.
	 */
	private ProtectedTag()
	{
		super();
	}
}
