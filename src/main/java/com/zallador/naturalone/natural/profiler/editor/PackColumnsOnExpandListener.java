/*
 * Fits every column of an expanded tree's control to its content each time a node opens. The
 * packing is posted with asyncExec, so it runs later on the UI thread, once the current expansion
 * event has been handled.
 */
package com.zallador.naturalone.natural.profiler.editor;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Pack columns on expansion.
 */
@SuppressWarnings("rawtypes")
public final class PackColumnsOnExpandListener implements ITreeViewerListener {

	public PackColumnsOnExpandListener() {}

	/**
	 * Pack columns when the tree item is expanded.
	 */
	public void treeExpanded(TreeExpansionEvent event) {
		final AbstractTreeViewer viewer = event.getTreeViewer();
		final Tree tree = (Tree) viewer.getControl();
		tree.getDisplay().asyncExec(
				new Runnable() {
					public void run() {
						packColumns(tree);
					}
				});
	}

	protected void packColumns(Tree tree) {
		for (TreeColumn c : tree.getColumns()) {
			c.pack();
		}
	}

	/**
	 * Collapsing does not resize, so nothing is done here.
	 */
	public void treeCollapsed(TreeExpansionEvent event) {

	}
}
