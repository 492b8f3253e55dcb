package com.zallador.naturalone.natural.sourceeditor.reconcile;

/**
 * Implemented by reconcilers that can tell whether they are currently
 * reconciling.
 * 
 */
public interface INaturalReconciler {

	/**
	 * Returns <code>true</code> if the receiver is currently reconciling.
	 * 
	 * @return <code>true</code> if receiver is reconciling
	 */
	boolean isReconciling();

}
