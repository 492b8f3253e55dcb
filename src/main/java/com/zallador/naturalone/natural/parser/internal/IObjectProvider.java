package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

/**
 * Hands the parser the sources of the objects a source names: copycodes, data areas and DDMs.
 */
public interface IObjectProvider {

	/** Called before a parse. */
	void start();

	/** Called after a parse. */
	void stop();

	/**
	 * @return the source of the object, or null when there is none
	 */
	ISourceOptions getSourceOptions(String objectName, ENaturalObjectType objectType);
}
