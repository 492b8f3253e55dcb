package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * The value of a session parameter.
 */
public interface INaturalASTSessionParameterValueNode extends INaturalASTNode {

	/** @return the value as written after the equal sign */
	String getValue();
}
