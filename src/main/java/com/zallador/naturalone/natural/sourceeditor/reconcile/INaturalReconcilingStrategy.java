package com.zallador.naturalone.natural.sourceeditor.reconcile;

import java.util.List;

import org.eclipse.jface.text.reconciler.IReconcilingStrategy;

/**
 * A reconciling strategy controls the reconciling of the Natural Source Editor.
 * A strategy, for example, could choose to reconcile after source changes,
 * asynchronously, or on demand. A strategy must be associated with a single
 * document.
 * <p>
 * Clients implement this interface.
 * </p>
 * 
 */
public interface INaturalReconcilingStrategy extends IReconcilingStrategy {

	/**
	 * Asks the strategy to do a reconciling for the changed document region.
	 * 
	 * @param regions
	 *            the changed document region
	 */
	void reconcile(List<EclDirtyRegion> regions);
}
