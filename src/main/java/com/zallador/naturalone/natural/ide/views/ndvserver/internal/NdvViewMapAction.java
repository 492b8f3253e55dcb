/*
 * Maps an NDV server through MapServer when run and adds a root node for the new server to the
 * view's connection model. A failed mapping adds nothing, and a warning result marks the root
 * node. The action stays enabled for any selection.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.server.external.EConnectionResult;
import com.zallador.naturalone.natural.common.server.external.IMapServerResult;
import com.zallador.naturalone.natural.common.server.external.MapServer;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Command implementation to map to NDV.
 */
public class NdvViewMapAction extends NdvViewAction {

	/**
	 * Holds the latest map result, read by addToModel straight after mapping.
	 */
	private IMapServerResult result = null;

	/**
	 * Constructor
	 * @param ndvView the NDV view related
	 * @param label a label
	 */
	public NdvViewMapAction(final INdvView ndvView, final String label) {
		super(ndvView, label);
		setEnabled(true);
	}

	@Override
	public void run() {
		// The result must be non-null here, since addToModel reads it without a check.
		result = MapServer.map(null);
		addToModel();
	}

	private void addToModel() {
		// Only ERROR is skipped; WARNING and any other result still add a root node.
		if (result.getResult() != EConnectionResult.ERROR) {
			INdvRoot ndvRoot = new NdvViewRootNode(result.getNaturalServer().getNdvConnection().getEnvironment(),
					result.getNaturalServer());
			if (result.getResult() == EConnectionResult.WARNING) {
				ndvRoot.setConnectionResult(EConnectionResult.WARNING);
			}
			getNdvView().getConnectionModel().add(ndvRoot, false);
		}
	}

	@Override
	public void selectionChanged(final IStructuredSelection selection) {
		setEnabled(validate(selection));
	}

	@Override
	boolean validate(final IStructuredSelection selection) {
		// Any selection is valid, so selectionChanged always enables the action.
		return true;
	}
}
