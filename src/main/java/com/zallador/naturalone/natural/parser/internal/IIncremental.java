/*
 * Passed to parse; links to the previous parser and lists the regions changed since.
 */
package com.zallador.naturalone.natural.parser.internal;

import java.util.List;

/**
 * What changed since the last parse of a source.
 */
public interface IIncremental {

	INaturalParserInternal getLastNaturalParser();

	void setLastNaturalParser(INaturalParserInternal lastNaturalParser);

	List<IRegion> getDirtyRegions();
}
