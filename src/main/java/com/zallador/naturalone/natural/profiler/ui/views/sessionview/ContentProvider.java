/*
 * Supplies the sessions view with a flat list of all sessions from the ProfilerSessionHistory
 * singleton, ignoring the viewer input. No element has children or a parent, so the tree is shown
 * as a single level.
 */
package com.zallador.naturalone.natural.profiler.ui.views.sessionview;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provides the sessions of the {@link ProfilerSessionHistory} as the flat list of the sessions
 * view. The viewer input is ignored.
 */
public class ContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		// The history is read again on every call, so a viewer refresh lists the sessions present
		// at that moment.
		return ProfilerSessionHistory.getInstance().getSessions().toArray();
	}

	public Object[] getChildren(Object parentElement) {
		// Leaf-only model: there are never child elements, and getParent and hasChildren agree
		// with that.
		return new Object[0];
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		return false;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
