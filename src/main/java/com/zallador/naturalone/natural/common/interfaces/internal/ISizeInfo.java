/*
 * Reports counts as int and sizes as long for each category of object, each with an overall total.
 */
package com.zallador.naturalone.natural.common.interfaces.internal;

/**
 * Counts and sizes of the objects of a system file, library or group.
 */
public interface ISizeInfo {

	int getLibraryCount();
	int getObjectCount();
	int getGpCount();
	int getErrorMessageCount();
	int getResourceCount();
	long getSourceSize();
	long getCatalogSize();
	long getErrorMessageSize();
	long getResourceSize();
	int getOverallCount();
	long getOverallSize();
}
