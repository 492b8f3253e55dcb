package com.zallador.naturalone.natural.sourceeditor.contentassist;

/**
 * Used to store different content assist types
 */
public enum EContentAssistType {

	/**
	 * Proposal groups, each collected and sorted separately before merging.
	 */
	VARIABLES, SYSTEMVARIABLES, CLAUSES, STATEMENTS, LABELS;

}
