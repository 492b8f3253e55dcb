/*
 * Refreshes syntax highlighting after each Natural parse. As a parser-terminated listener, it
 * loads the parser's source and tokens into the presentation reconciler's token scanner. It then
 * asks the presenter for a whole-document presentation and posts that presentation to the display
 * thread. A notification that arrives while another is running is dropped, not queued, and the
 * presenter's cancel flag is checked between steps so uninstall can stop work part-way.
 */
package com.zallador.naturalone.natural.sourceeditor.syntaxhighlighting;

import com.zallador.naturalone.natural.common.parser.internal.IParser;
import com.zallador.naturalone.natural.common.parser.internal.ITokenProvider;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.sourceeditor.folding.INaturalParserTerminatedListener;
import com.zallador.naturalone.natural.sourceeditor.reconcile.INaturalReconcilingListener;
import com.zallador.naturalone.natural.sourceeditor.reconcile.NaturalPresentationReconciler;
import com.zallador.naturalone.natural.sourceeditor.viewer.INaturalSourceViewerConfiguration;
import com.zallador.naturalone.natural.sourceeditor.viewer.NaturalSourceViewerConfiguration;
import com.zallador.naturalone.natural.sourceeditor.viewer.NaturalTokenScanner;

import java.util.ArrayList;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Updates the syntax highlighting after the Natural parser has terminated.
 */
public class SyntaxHighlightingReconciler implements ITextInputListener,
		INaturalReconcilingListener, INaturalParserTerminatedListener {

	private Shell shell;

	/** The presenter. */
	private SyntaxHighlightingPresenter presenter;
	/**
	 * Snapshot of presenter for the running notification, read by updatePresentation even if
	 * uninstall clears presenter meanwhile.
	 */
	private SyntaxHighlightingPresenter jobPresenter;

	/** natural presentation reconciler */
	private NaturalPresentationReconciler naturalPresentationReconciler;
	private NaturalSourceViewerConfiguration naturalSourceViewerConfiguration;

	private ISourceViewer sourceViewer;

	private final Object reconcileLock = new Object();
	/**
	 * Set under reconcileLock while a notification is being processed.
	 */
	private boolean isReconciling = false;

	public void inputDocumentAboutToBeChanged(IDocument oldInput, IDocument newInput) {
	}

	public void inputDocumentChanged(IDocument oldInput, IDocument newInput) {
	}

	/**
	 * Installs this reconciler as parser terminated listener of the given configuration.
	 */
	public void install(INaturalSourceViewerConfiguration naturalSourceViewerConfiguration,
			ISourceViewer sourceViewer, SyntaxHighlightingPresenter presenter,
			NaturalPresentationReconciler presentationReconciler, Shell shell) {

		this.shell = shell;

		this.presenter = presenter;

		// The configuration must be a NaturalSourceViewerConfiguration, because registering the
		// listener goes through that class.
		this.naturalSourceViewerConfiguration = (NaturalSourceViewerConfiguration) naturalSourceViewerConfiguration;
		this.naturalPresentationReconciler = presentationReconciler;
		this.sourceViewer = sourceViewer;
		this.naturalSourceViewerConfiguration.addParserTerminatedListener(this);
	}

	public void uninstall() {
		if (presenter != null) {
			// Cancelling first makes a parse notification already running stop at its next
			// cancellation check.
			presenter.setCanceled(true);
		}

		naturalSourceViewerConfiguration.removeParserTerminatedListener(this);
		presenter = null;
	}

	/**
	 * Applies the text presentation asynchronously in the display thread.
	 */
	private void updatePresentation(TextPresentation textPresentation) {
		Runnable runnable = jobPresenter.createUpdateRunnable(textPresentation);
		// The presenter returns null when it is cancelled or the presentation is null, so a failed
		// presentation build posts nothing.
		if (runnable == null) {
			return;
		}

		Display display = shell.getDisplay();
		// asyncExec returns at once; the presenter re-checks cancellation when the runnable
		// finally runs on the UI thread.
		display.asyncExec(runnable);
	}

	private void reconcilePositions(IParser parser) {
		ITokenScanner scanner = naturalPresentationReconciler.getNaturalTokenScanner();
		// The scanner must be a NaturalTokenScanner; any other type fails this cast.
		NaturalTokenScanner naturalTokenScanner = (NaturalTokenScanner) scanner;

		ITokenProvider naturalTokenProvider = parser.getTokenProvider();
		ArrayList<ITokenForEditor> tokenList = naturalTokenProvider.getTokens();

		// The scanner now holds this parse's text and tokens, which the presentation built next is
		// created from.
		naturalTokenScanner.setDocument(parser.getSource());
		naturalTokenScanner.setTokenList(tokenList);
	}

	public void aboutToBeReconciled() {
	}

	@Override
	public void parserTerminated(IParser parser, boolean isTriggeredByExternalModification) {
		// Test-and-set under the lock: a second thread arriving mid-run returns at once and its
		// parse result is never replayed.
		synchronized (reconcileLock) {
			if (isReconciling) {
				return;
			}
			isReconciling = true;
		}
		jobPresenter = presenter;
		try {

			if (jobPresenter == null) {
				return;
			}

			if (jobPresenter.isCanceled()) {
				return;
			}

			if (!jobPresenter.isCanceled()) {
				reconcilePositions(parser);
			}

			TextPresentation textPresentation = null;
			if (!jobPresenter.isCanceled()) {
				textPresentation = jobPresenter.createPresentation();
			}

			if (!jobPresenter.isCanceled()) {
				updatePresentation(textPresentation);
			}

		} finally {
			// Always cleared, even after an early return or exception, so the next notification is
			// not blocked.
			jobPresenter = null;
			synchronized (reconcileLock) {
				isReconciling = false;
			}
		}
	}
}
