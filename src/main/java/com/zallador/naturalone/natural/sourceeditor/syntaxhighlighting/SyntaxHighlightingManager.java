/*
 * Assembles syntax highlighting for one source viewer. install stores the viewer, shell and
 * configuration and takes the configuration's presentation reconciler, which must be a
 * NaturalPresentationReconciler. When enabled, it then creates a presenter and a highlighting
 * reconciler that are wired to each other and to that reconciler. uninstall tears both down and
 * drops the references, and setEnabled only has an effect if it is called before install.
 */
package com.zallador.naturalone.natural.sourceeditor.syntaxhighlighting;

import com.zallador.naturalone.natural.sourceeditor.reconcile.NaturalPresentationReconciler;
import com.zallador.naturalone.natural.sourceeditor.viewer.NaturalSourceViewerConfiguration;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Shell;

public class SyntaxHighlightingManager {

	private Shell shell;
	private ISourceViewer fSourceViewer;
	private NaturalSourceViewerConfiguration configuration;

	private NaturalPresentationReconciler presentationReconciler;
	private SyntaxHighlightingPresenter presenter;
	private SyntaxHighlightingReconciler highlightingReconciler;

	private boolean isEnabled = true;

	/**
	 * Installs this manager.
	 * 
	 * @param sourceViewer the source viewer
	 */
	public void install(NaturalSourceViewerConfiguration naturalSourceViewerConfiguration,
			ISourceViewer sourceViewer, Shell shell) {
		this.shell = shell;
		fSourceViewer = sourceViewer;
		configuration = naturalSourceViewerConfiguration;
		presentationReconciler = (NaturalPresentationReconciler) configuration
				.getPresentationReconciler(sourceViewer);
		if (isEnabled()) {
			enable();
		}
	}

	/**
	 * Uninstalls this manager.
	 */
	public void uninstall() {
		disable();
		fSourceViewer = null;
		configuration = null;
		presentationReconciler = null;
	}

	/**
	 * Returns whether the manager is enabled.
	 * 
	 * @return <code>true</code> if the manager is enabled
	 */
	public boolean isEnabled() {
		return isEnabled;
	}

	/**
	 * Sets whether this manager gets enabled when installed.
	 * 
	 * @param isEnabled <code>true</code> if it should be enabled
	 */
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	private void enable() {
		// The presenter is created first because the highlighting reconciler's install takes it as
		// an argument.
		presenter = new SyntaxHighlightingPresenter();
		presenter.install(fSourceViewer, presentationReconciler);
		highlightingReconciler = new SyntaxHighlightingReconciler();
		highlightingReconciler.install(configuration, fSourceViewer, presenter,
				presentationReconciler, shell);
	}

	private void disable() {
		// The reconciler goes first, so it stops listening and cancels the presenter before the
		// presenter detaches; the null checks make disable a no-op when enable never ran.
		if (highlightingReconciler != null) {
			highlightingReconciler.uninstall();
			highlightingReconciler = null;
		}
		if (presenter != null) {
			presenter.uninstall();
			presenter = null;
		}
	}
}
