/*
 * Adds the library name and a flag, with its setter, for whether library statistics are rebuilt.
 */
package com.zallador.naturalone.natural.common.interfaces.external;

/**
 * A library node of the Natural server view.
 */
public interface INdvLibrary extends INdvBase {

	String getLibrary();
	boolean getLibraryStatisticsRebuild();
	void setLibraryStatisticsRebuild(boolean rebuild);
}
