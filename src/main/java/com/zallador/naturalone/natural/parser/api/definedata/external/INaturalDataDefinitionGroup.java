package com.zallador.naturalone.natural.parser.api.definedata.external;

import java.util.List;

/**
 * A group of a DEFINE DATA statement.
 */
public interface INaturalDataDefinitionGroup extends INaturalDataDefinition {

	/** @return the definitions one level below */
	List<INaturalDataDefinition> getDataDefinitions();
}
