package com.zallador.naturalone.natural.parser.rules.constvalue.internal;

import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;

/**
 * The value of a constant operand.
 */
public interface IConstValue {

	/** @return the token of the constant */
	ITokenForEditor getToken();
}
