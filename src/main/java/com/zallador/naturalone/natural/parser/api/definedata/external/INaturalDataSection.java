/*
 * Gives the level 1 definitions of one DEFINE DATA section, together with the kind of section from
 * the nested enum.
 */
package com.zallador.naturalone.natural.parser.api.definedata.external;

import java.util.List;

/**
 * A section of a DEFINE DATA statement.
 */
public interface INaturalDataSection {

	/** The kinds of sections. */
	enum EDataSectionType {
		LOCAL, PARAMETER, GLOBAL, INDEPENDENT, CONTEXT
	}

	EDataSectionType getDataSectionType();

	/** @return the definitions on level 1, those read by USING included */
	List<INaturalDataDefinition> getDataDefinitions();
}
