/*
 * Two callbacks, one for short names and one for long names; each gets a found name with its
 * object type and answers with a boolean.
 */
package com.zallador.naturalone.natural.auxiliary.objectparser.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

/**
 * Lets the caller of the object parser decide which names found in a source count as callees.
 */
public interface INaturalObjectParserNamesChecker {

	boolean checkName(String name, ENaturalObjectType type);

	boolean checkLongName(String longName, ENaturalObjectType type);
}
