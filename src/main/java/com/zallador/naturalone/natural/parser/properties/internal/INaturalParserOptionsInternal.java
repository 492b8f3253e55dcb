package com.zallador.naturalone.natural.parser.properties.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.auxiliary.parser.external.EProgrammingMode;

/**
 * What the parser must know of the source it parses: its object type and modes.
 */
public interface INaturalParserOptionsInternal {

	ENaturalObjectType getNaturalObjectType();

	EParserMode getParserMode();

	EProgrammingMode getProgrammingMode();
}
