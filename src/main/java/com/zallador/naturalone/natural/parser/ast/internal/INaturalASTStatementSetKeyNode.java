/*
 * A SET KEY statement node giving the number of keys and the keys themselves.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

import com.zallador.naturalone.natural.parser.userdef.key.internal.INaturalKey;

/**
 * A SET KEY statement.
 */
public interface INaturalASTStatementSetKeyNode extends INaturalASTStatementNode {

	int getNumberOfKeys();

	INaturalKey[] getKeys();
}
