package com.zallador.naturalone.natural.sourceeditor.syntaxhighlighting;

import com.zallador.naturalone.natural.sourceeditor.reconcile.NaturalPresentationReconciler;
import com.zallador.naturalone.natural.sourceeditor.viewer.NaturalSourceViewer;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ISynchronizable;
import org.eclipse.jface.text.ITextPresentationListener;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * Creates and applies the syntax highlighting text presentation of a source viewer.
 */
public class SyntaxHighlightingPresenter implements ITextPresentationListener {

	/** Source viewer this presenter is working on */
	private ISourceViewer sourceViewer;
	private NaturalPresentationReconciler presentationReconciler;
	private boolean isCanceled = false;

	/*
	 * @see ITextPresentationListener#applyTextPresentation
	 */
	@Override
	public void applyTextPresentation(TextPresentation textPresentation) {
	}

	/**
	 * Installs this presenter with the given source viewer.
	 * 
	 * @param inSourceViewer the source viewer
	 * @param backgroundPresentationReconciler the presentation reconciler creating the presentation
	 */
	public void install(ISourceViewer inSourceViewer,
			NaturalPresentationReconciler backgroundPresentationReconciler) {

		sourceViewer = inSourceViewer;
		presentationReconciler = backgroundPresentationReconciler;

		// register as text presentation listener
		if (sourceViewer instanceof NaturalSourceViewer) {
			NaturalSourceViewer naturalSourceViewer = (NaturalSourceViewer) sourceViewer;
			// Only a NaturalSourceViewer gets this presenter as a listener.
			naturalSourceViewer.prependTextPresentationListener(this);
		}
	}

	/**
	 * Uninstalls this presenter.
	 */
	public void uninstall() {
		// Cancelled before sourceViewer is cleared, so the flag is still written under the
		// document lock.
		setCanceled(true);

		if (sourceViewer != null) {
			if (sourceViewer instanceof NaturalSourceViewer) {
				NaturalSourceViewer naturalSourceViewer = (NaturalSourceViewer) sourceViewer;
				naturalSourceViewer.removeTextPresentationListener(this);
			}
			sourceViewer = null;
		}
	}

	/**
	 * Sets whether this presenter is canceled. Thread-safe.
	 * 
	 * @param isCanceled <code>true</code> if it should stop doing its work
	 */
	public void setCanceled(boolean isCanceled) {
		// Take the document lock in order to synchronize with other threads
		IDocument document = sourceViewer != null ? sourceViewer.getDocument() : null;
		// With no document there is no lock to take, and the flag is written directly.
		if (document == null) {
			this.isCanceled = isCanceled;
			return;
		}
		synchronized (getLockObject(document)) {
			this.isCanceled = isCanceled;
		}
	}

	/**
	 * Tells whether this presenter has been canceled.
	 * 
	 * @return <code>true</code> if it has been canceled
	 */
	public boolean isCanceled() {
		// Take the document lock in order to synchronize with other threads
		IDocument document = sourceViewer != null ? sourceViewer.getDocument() : null;
		if (document == null) {
			return isCanceled;
		}
		synchronized (getLockObject(document)) {
			return isCanceled;
		}
	}

	/**
	 * @return the text presentation of the whole document, or <code>null</code> if none could be
	 *         created
	 */
	public TextPresentation createPresentation() {
		// Read once into a local, so the null check and the call use the same reconciler.
		NaturalPresentationReconciler reconciler = presentationReconciler;
		if (sourceViewer != null && reconciler != null) {
			if (isCanceled()) {
				return null;
			}
			IDocument document = sourceViewer.getDocument();
			if (document == null) {
				return null;
			}
			try {
				// Covers the whole document, e.g. a 120-character text gives Region(0, 120).
				return reconciler.createRepairDescription(new Region(0, document.get().length()),
						document);
			} catch (RuntimeException e) {
				// A runtime failure yields no presentation rather than an exception.
				return null;
			}
		}
		return null;
	}

	public Runnable createUpdateRunnable(final TextPresentation textPresentation) {
		if (sourceViewer != null && textPresentation != null) {
			// When cancelled, no runnable is made, and callers must accept null.
			if (isCanceled()) {
				return null;
			}
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						updatePresentation(textPresentation);
					} catch (Exception e) {
						// Protect against exceptions for recently disposed text widgets.
						// If so, there is no sensible thing to do anyway.
					}
				}
			};
			return runnable;
		}
		return null;
	}

	public void updatePresentation(TextPresentation textPresentation) {
		if (sourceViewer == null) {
			return;
		}
		// Checked again here because cancellation can happen between scheduling and running.
		if (isCanceled()) {
			return;
		}
		IDocument document = sourceViewer.getDocument();
		if (document == null) {
			return;
		}
		if (textPresentation != null) {
			sourceViewer.changeTextPresentation(textPresentation, false);
		} else {
			// With no presentation given, the whole presentation is invalidated instead.
			sourceViewer.invalidateTextPresentation();
		}
	}

	/**
	 * @param document
	 * @return the lock object of the document, or the document itself
	 */
	private Object getLockObject(IDocument document) {
		// setCanceled and isCanceled must use the same lock: the document's lock object if it has
		// one, otherwise the document itself.
		if (document instanceof ISynchronizable) {
			Object lock = ((ISynchronizable) document).getLockObject();
			if (lock != null) {
				return lock;
			}
		}
		return document;
	}
}
