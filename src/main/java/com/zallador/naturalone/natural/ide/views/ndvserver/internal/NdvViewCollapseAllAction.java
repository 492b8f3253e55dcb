/*
 * Collapses every node of the view's tree when run. It does nothing if the viewer is not a
 * TreeViewer.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

public class NdvViewCollapseAllAction extends NdvViewAction {

    public NdvViewCollapseAllAction(INdvView ndvView, String label) {
        super(ndvView, label);
        setEnabled(true);
    }

    public void run() {
        Viewer viewer = getNdvView().getViewer();
        if (viewer instanceof TreeViewer) {
            ((TreeViewer) viewer).collapseAll();
        }
    }

    @Override
    boolean validate(IStructuredSelection iStructuredSelection) {
        // Valid for any selection, including an empty one.
        return true;
    }

}
