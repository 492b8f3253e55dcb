/*
 * Four constants naming a place relative to a source header comment.
 */
package com.zallador.naturalone.natural.sourceeditor.folding;

public enum ESourceHeaderComment {
	NONE,
	BEFORE,
	ISHEADER,
	AFTER;
}
