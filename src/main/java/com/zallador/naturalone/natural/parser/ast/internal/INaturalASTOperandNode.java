/*
 * An operand node that links to what it references and to its qualifier's reference. It also tells
 * whether it serves as a search descriptor, or is a GUI field with a field description.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

import com.zallador.naturalone.natural.parser.rules.parameters.internal.INaturalParserGUIFieldDesc;

/**
 * An operand of a statement.
 */
public interface INaturalASTOperandNode extends INaturalASTNode {

	INaturalASTReferenceNode getReference();

	/** @return the reference of the qualifier of a qualified name, or null */
	INaturalASTReferenceNode getQualifierReference();

	/** @return whether the operand is used as descriptor of a database search */
	boolean getDescriptor();

	boolean isGUIField();

	INaturalParserGUIFieldDesc getGUIFieldDesc();
}
