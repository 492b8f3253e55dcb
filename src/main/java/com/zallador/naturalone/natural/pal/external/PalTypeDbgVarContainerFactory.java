/*
 * Each call returns a new PalTypeDbgVarContainer for the given container type, passed on
 * unchecked; getSymbolTable, resolveIndices and getValue take such containers.
 */
package com.zallador.naturalone.natural.pal.external;

import com.zallador.naturalone.natural.pal.PalTypeDbgVarContainer;

/**
 * Creates {@link IPalTypeDbgVarContainer} records.
 */
public final class PalTypeDbgVarContainerFactory {

	private PalTypeDbgVarContainerFactory() {
	}

	public static IPalTypeDbgVarContainer newInstance(int containerType) {
		return new PalTypeDbgVarContainer(containerType);
	}
}
