/*
 * Bridges the single-region process callback of MonoReconciler to a list-based step. Each callback
 * copies its region into a fresh list. That list then goes either to an incremental strategy or to
 * a reconcile of the whole current document.
 */
package com.zallador.naturalone.natural.sourceeditor.reconcile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.MonoReconciler;

/**
 * Mono reconciler that hands the dirty regions of a pass as one list to the process step, so an
 * INaturalReconcilingStrategy can reparse incrementally. Without dirty regions, or when not
 * incremental, the whole document is reconciled.
 */
public class EclMonoReconciler extends MonoReconciler {

	private final IReconcilingStrategy strategy;
	private final boolean isIncremental;

	public EclMonoReconciler(IReconcilingStrategy strategy, boolean isIncremental) {
		super(strategy, isIncremental);
		this.strategy = strategy;
		this.isIncremental = isIncremental;
		// A NullProgressMonitor is never cancelled, so reconcile passes are not stopped through
		// the monitor.
		setProgressMonitor(new NullProgressMonitor());
	}

	@Override
	protected final void process(DirtyRegion dirtyRegion) {
		List<EclDirtyRegion> dirtyRegions = new ArrayList<EclDirtyRegion>();
		// A null region leaves the list empty, which sends the next step to a full reconcile.
		if (dirtyRegion != null)
			dirtyRegions.add(new EclDirtyRegion(dirtyRegion.getOffset(), dirtyRegion.getLength(), dirtyRegion.getType(), dirtyRegion.getText()));
		process(dirtyRegions);
	}

	protected void process(List<EclDirtyRegion> dirtyRegions) {
		// All three conditions must hold; for example, a non-incremental reconciler always
		// reconciles the whole document, even with a strategy of that interface.
		if (isIncremental && !dirtyRegions.isEmpty() && strategy instanceof INaturalReconcilingStrategy) {
			((INaturalReconcilingStrategy) strategy).reconcile(dirtyRegions);
		} else {
			IDocument document = getDocument();
			// With no document attached, nothing is reconciled.
			if (document != null)
				strategy.reconcile(new org.eclipse.jface.text.Region(0, document.getLength()));
		}
	}
}
