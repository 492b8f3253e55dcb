package com.zallador.naturalone.natural.sourceeditor.reconcile;

/**
 * Listener for reconciling tasks.
 * 
 */
public interface INaturalReconcilingListener {
}
