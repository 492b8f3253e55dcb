/*
 * getParameterType names which session parameter this node is, taken from the enum, while a child
 * node holds its value.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * A session parameter, such as AD=I. Its child holds the value.
 */
public interface INaturalASTSessionParameterNode extends INaturalASTNode {

	/** The session parameters. */
	enum ESessionParameter {
		AD, AL, BX, CD, CV, DF, DL, DY, EM, ES, FL, HE, IC, IP, LC, LS, MC, NL, PM, PS, SG, TC, UC, ZP, _UNKNOWN
	}

	ESessionParameter getParameterType();
}
