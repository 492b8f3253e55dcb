/*
 * Concrete compare command that builds a plain NaturalCompareInput for the selected resource and
 * does nothing when its job ends.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.ide.editors.compare.NaturalCompareInput;

public class CompareWithObjectOnServer extends CompareWith {

	@Override
	protected NaturalCompareInput getNaturalCompareInput(Object resource) {
		return new NaturalCompareInput(resource);
	}

	@Override
	protected void jobTerminated() {
	}

}
