/*
 * A map processing rule node giving its rule type, rank, rule and map field names, DDM name,
 * PF-key flag and rule text.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

import com.zallador.naturalone.natural.parser.internal.EMapRuleType;

/**
 * A processing rule of a map field.
 */
public interface INaturalASTStatementRulevarNode extends INaturalASTStatementNode {

	EMapRuleType getType();

	int getRank();

	String getRuleName();

	String getMapFieldName();

	String getDdmName();

	boolean isPfKeyRule();

	INaturalASTRuleTextNode getRuleTextNode();
}
