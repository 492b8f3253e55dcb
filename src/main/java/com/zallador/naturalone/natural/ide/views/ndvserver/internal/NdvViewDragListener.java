package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewId;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewTransfer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.ui.part.PluginTransfer;
import org.eclipse.ui.part.PluginTransferData;

/**
 * A drag adaption which will be called once a drag operation is happening. It
 * defines the data which will be dragged from the source and taken over by the
 * target viewer.
 */
public class NdvViewDragListener implements DragSourceListener {

	private TreeViewer viewer;

	/**
	 * @param viewer the tree viewer that is the drag source
	 */
	public NdvViewDragListener(TreeViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param event
	 */
	public void dragFinished(DragSourceEvent event) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param event
	 */
	public void dragSetData(DragSourceEvent event) {
		// Two formats are offered. The view's own transfer carries the description object. The
		// plug-in transfer serializes it to bytes under the extension id, so drop targets in other
		// plug-ins can take it.
		if (NdvViewTransfer.getInstance().isSupportedType(event.dataType)) {
			IStructuredSelection sel = (IStructuredSelection) viewer
					.getSelection();
			NdvViewFileDescription fileDescription = new NdvViewFileDescription(
					sel.toList());
			event.data = fileDescription;
		}

		// plug-in transfer for drops into extensions on the ide
		else if (PluginTransfer.getInstance().isSupportedType(event.dataType)) {
			IStructuredSelection sel = (IStructuredSelection) viewer
					.getSelection();
			NdvViewFileDescription fileDescription = new NdvViewFileDescription(
					sel.toList());
			event.data = new PluginTransferData(
					"com.zallador.naturalone.natural.ide.views.ndvserver.ndvViewPluginDrop", //$NON-NLS-1$
					fileDescription.toBytes());
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param event
	 */
	public void dragStart(DragSourceEvent event) {
		// The drag proceeds only for a non-empty selection. The selection must pass the "Copy"
		// permission and the same root, system file and environment checks as the copy action. An
		// empty selection cancels the drag.
		boolean isAllowed = false;
		if (!viewer.getSelection().isEmpty()) {
			IStructuredSelection selection = (IStructuredSelection) viewer
					.getSelection();
			isAllowed = NdvViewSelectionUtil.commandAllowedForSelection("Copy",
					selection);
			if (isAllowed) {
				boolean noRootSelection = NdvViewSelectionUtil
						.allNdvViewNodesAreNotOfType(selection,
								NdvViewId.NATURALROOT);
				boolean sysFileSelection = NdvViewSelectionUtil
						.sysFileSelected(selection);
				boolean allNodesInSameEnv = NdvViewSelectionUtil
						.allNdvViewNodesAreOfSameEnv(selection);
				if (!(noRootSelection && !sysFileSelection && allNodesInSameEnv)) {
					isAllowed = false;
				}
			}
		}
		event.doit = isAllowed;
	}
}
