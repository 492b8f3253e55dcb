/*
 * Result of a name-to-definition lookup. It gives the offset and length of the selected text and
 * the offset and length of its definition. It also gives the type and name of the object holding
 * that definition, and the view field the name may refer to.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

/**
 * Where a name is defined: the selected name and its definition, with the object the definition
 * lies in.
 */
public interface INaturalASTLayerDefinition {

	/** The name that was selected. */
	interface ISelectedToken {

		/** @return the field of a view the name refers to, or null */
		INaturalASTSymbolDDMFieldNode getSymbolDDMFieldNode();
	}

	ISelectedToken getSelectedToken();

	/** @return the type of the object that holds the definition */
	ENaturalObjectType getObjectType();

	/** @return the name of the object that holds the definition, null for the source itself */
	String getSourceName();

	int getSelectedOffset();

	int getSelectedLength();

	int getDefinedOffset();

	int getDefinedLength();
}
