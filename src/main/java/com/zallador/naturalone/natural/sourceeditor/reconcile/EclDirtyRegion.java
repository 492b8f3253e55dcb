/*
 * Passes offset, length, type and text unchanged to DirtyRegion; the subclass gives the
 * reconciler's region lists their own element type.
 */
package com.zallador.naturalone.natural.sourceeditor.reconcile;

import org.eclipse.jface.text.reconciler.DirtyRegion;

/**
 * A dirty region of the Natural reconciler: the offset, length, kind ("__insert" or "__remove")
 * and text of one document change.
 */
public class EclDirtyRegion extends DirtyRegion {

	public EclDirtyRegion(int offset, int length, String type, String text) {
		super(offset, length, type, text);
	}
}
