/*
 * Options passed as a Set to uploadSource and sendFiles.
 */
package com.zallador.naturalone.natural.paltransactions.external;

public enum EUploadOption {
	NONE, SOURCE_UNCHANGED;
}
