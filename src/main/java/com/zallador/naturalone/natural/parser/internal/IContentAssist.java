/*
 * Describes one proposal: the text shown and inserted, an optional template name, and flags for
 * the kind of element proposed.
 */
package com.zallador.naturalone.natural.parser.internal;

/**
 * A content assist proposal.
 */
public interface IContentAssist {

	/** @return the text shown and matched against the filter */
	String getDescription();

	/** @return the text inserted */
	String getInsertion();

	/** @return the name of the editor template for it, or null */
	String getTemplateName();

	boolean isKeyword();

	boolean isLabel();

	boolean isStatementIntroducingKeyword();

	boolean isSystemFunction();

	boolean isSystemVariable();

	boolean isVariable();
}
