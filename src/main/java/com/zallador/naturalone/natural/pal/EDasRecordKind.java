/*
 * Names two record kinds, ADD and REMOVE, with no behaviour attached.
 */
package com.zallador.naturalone.natural.pal;

public enum EDasRecordKind {
	ADD, REMOVE;
}
