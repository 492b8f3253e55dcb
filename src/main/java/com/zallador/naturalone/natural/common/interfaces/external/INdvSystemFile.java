/*
 * Adds a settable library statistics rebuild flag to the system file node, as INdvLibrary has.
 */
package com.zallador.naturalone.natural.common.interfaces.external;

/**
 * A system file node of the Natural server view.
 */
public interface INdvSystemFile extends INdvBase {

	boolean getLibraryStatisticsRebuild();
	void setLibraryStatisticsRebuild(boolean libraryStatisticsRebuild);
}
