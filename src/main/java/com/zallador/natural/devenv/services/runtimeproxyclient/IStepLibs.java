/*
 * Declares getters and setters for a step library array and its format. perform does the reading
 * and returns this or null, so a caller must check its result before using it.
 */
package com.zallador.natural.devenv.services.runtimeproxyclient;

import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;
import com.zallador.naturalone.natural.paltransactions.external.EStepLibFormat;

/**
 * The library search order (step libraries) of the launched library and its format.
 */
public interface IStepLibs {

	void setStepLibs(IPalTypeLibId[] steplibs);

	void setStebLibsFormat(EStepLibFormat stepLibsFormat);

	IPalTypeLibId[] getStepLibs();

	EStepLibFormat getStebLibsFormat();

	/**
	 * Reads the step libraries.
	 *
	 * @return this, or null when the library is not available
	 */
	IStepLibs perform();
}
