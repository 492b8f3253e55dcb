package com.zallador.naturalone.natural.parser.api.definedata.external;

import java.util.List;

/**
 * A view of a DEFINE DATA statement.
 */
public interface INaturalDataDefinitionView extends INaturalDataDefinition {

	/** @return the fields of the view */
	List<INaturalDataDefinition> getDataDefinitions();
}
