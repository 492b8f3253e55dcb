package com.zallador.naturalone.natural.common.parser.external;

/**
 * Defines types of fragments of Natural source that can be obtained from the Natural Code Beautifier.
 */
public enum ESourceFragment
{
	/** Comment */
    COMMENT,
    /** Header */
	HEADER,
	/** CST-SAG DEFINE EXIT */
	CST_SAG_DEFINE_EXIT,
	/** CST-SAG END EXIT */
	CST_SAG_END_EXIT,
	/** CST-SAG */
	CST_SAG,
	/** CST_SAG_EXIT_POINT */
	CST_SAG_EXIT_POINT;
}
