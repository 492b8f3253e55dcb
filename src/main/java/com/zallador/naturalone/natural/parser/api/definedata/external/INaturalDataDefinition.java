/*
 * Base type shared by the field, group and view definitions of DEFINE DATA.
 */
package com.zallador.naturalone.natural.parser.api.definedata.external;

/**
 * A definition of a DEFINE DATA statement: a field, a group or a view.
 */
public interface INaturalDataDefinition {

	String getSymbol();

	boolean isArray();

	boolean isGroup();
}
