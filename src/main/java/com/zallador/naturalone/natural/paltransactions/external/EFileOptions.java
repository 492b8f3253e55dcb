/*
 * File handling options; reordering them changes their ordinals and the order of values().
 */
package com.zallador.naturalone.natural.paltransactions.external;

public enum EFileOptions {
	INIT, OLD_DATAAREA_FORMAT;
}
