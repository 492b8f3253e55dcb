/*
 * Opens the inherited server compare using a NaturalPrivateModeLibraryCompareInput built for the
 * selected resource, reusing all enablement and job behaviour from CompareWithObjectOnServer.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.ide.editors.compare.NaturalCompareInput;
import com.zallador.naturalone.natural.ide.editors.compare.NaturalPrivateModeLibraryCompareInput;

public class CompareWithObjectInPrivateModeLibrary extends CompareWithObjectOnServer {

	@Override
	protected NaturalCompareInput getNaturalCompareInput(Object resource) {
		return new NaturalPrivateModeLibraryCompareInput(resource);
	}

}
