/*
 * Object kinds passed as a Set to getLibraryOfObject; SOURCE is the only constant.
 */
package com.zallador.naturalone.natural.paltransactions.external;

public enum EObjectKind {
	SOURCE;
}
