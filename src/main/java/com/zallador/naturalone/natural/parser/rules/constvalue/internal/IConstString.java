package com.zallador.naturalone.natural.parser.rules.constvalue.internal;

/**
 * A string constant.
 */
public interface IConstString extends IConstValue {

	/** @return the text between the quotes, doubled quotes made single */
	String getValue();
}
