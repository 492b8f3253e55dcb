package com.zallador.naturalone.natural.sourceeditor.auxiliary;

import org.eclipse.core.resources.IResource;

/**
 * Listener for problem changes on one or more resources at once.
 */
public interface IProblemChangedListener {
	
	/**
	 * Called when the problems of the given resources have changed.
	 */
	void problemsChanged(IResource[] changedResources, boolean isMarkerChange);

}
