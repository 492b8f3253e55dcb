/*
 * Exposes a DEFINE DATA statement as its list of sections.
 */
package com.zallador.naturalone.natural.parser.api.definedata.external;

import java.util.List;

/**
 * A DEFINE DATA statement.
 */
public interface INaturalDefineDataStatement {

	List<INaturalDataSection> getDataSections();
}
