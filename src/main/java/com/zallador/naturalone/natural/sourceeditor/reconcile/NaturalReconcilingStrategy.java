/*
 * Runs the Natural parser over the viewer's whole document text through a parsing unit, then
 * notifies the configuration's parser-terminated listeners. getParsingUnit must first create and
 * install a unit for the editor input; until then every reconcile path returns without parsing.
 * setProgressMonitor must also run first, because aboutToBeReconciled, the parse path and the
 * termination provider all read that monitor. aboutToBeReconciled raises the reconciling and
 * parsing flags and clears cancellation. A finished, uncancelled parse clears the parsing flag,
 * and waitUntilReconcilerHasFinished polls that flag, timing out when the parser has stopped
 * polling for cancellation.
 */
package com.zallador.naturalone.natural.sourceeditor.reconcile;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.parser.internal.EParser;
import com.zallador.naturalone.natural.common.parser.internal.Parser;
import com.zallador.naturalone.natural.parser.internal.IIncremental;
import com.zallador.naturalone.natural.parser.internal.INaturalParserTerminate;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.INaturaDocumentProvider;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.INaturalParsingUnit;
import com.zallador.naturalone.natural.sourceeditor.problem.internal.INaturalProblemRequester;
import com.zallador.naturalone.natural.sourceeditor.problem.internal.INaturalProblemRequesterExtension;
import com.zallador.naturalone.natural.sourceeditor.viewer.INaturalSourceViewerConfiguration;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategyExtension;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Natural reconciling strategy. Used for invoking the Natural parser and notifying the parser
 * terminated listeners.
 */
public class NaturalReconcilingStrategy implements INaturalReconcilingStrategy,
		IReconcilingStrategyExtension, IAdaptable {

	private INaturalSourceViewerConfiguration naturalSourceViewerConfiguration;
	private ISourceViewer sourceViewer;
	private INaturalParsingUnit parsingUnit;
	private IProgressMonitor fProgressMonitor;

	private INaturalParserTerminate terminationProvider;

	private boolean isReconciling = false;

	private boolean isParsing = false;

	private IEditorInput lastInput;

	/**
	 * Passed to the parser-terminated listeners and reset after every parse, so a value set by a
	 * caller applies to one parse only.
	 */
	private boolean isTriggeredByExternalModification;

	private boolean isInitialReconcileDone;
	/**
	 * Guards isInitialReconcileDone so that exactly one caller of setInitialReconcileDone(true)
	 * sees the old value false.
	 */
	private Object initialReconcileLock = new Object();
	/**
	 * System.nanoTime() heartbeat: it is refreshed when parsing starts and each time the parser
	 * asks the termination provider whether it is cancelled, and waitUntilReconcilerHasFinished
	 * measures its timeout from it.
	 */
	private long lastTerminationProviderTime;
	/**
	 * Thread of the latest parse; its stack trace is copied into the timeout exception.
	 */
	private Thread reconcilingThread;

	public NaturalReconcilingStrategy(
			INaturalSourceViewerConfiguration naturalSourceViewerConfiguration,
			ISourceViewer sourceViewer) {
		this.naturalSourceViewerConfiguration = naturalSourceViewerConfiguration;
		this.sourceViewer = sourceViewer;
	}

	public NaturalReconcilingStrategy(ITextEditor editor) {
	}

	public void aboutToBeReconciled() {
		setReconciling(true);
		setParsing(true);
		fProgressMonitor.setCanceled(false);
	}

	/**
	 * Sets whether a reconciliation is running.
	 * 
	 * @param isReconciling a flag indicating if a reconciliation is about to be started or about to
	 *            end
	 */
	public void setReconciling(boolean isReconciling) {
		this.isReconciling = isReconciling;
	}

	/*
	 * @see IReconcilingStrategy#reconcile(IRegion)
	 */
	@Override
	public void reconcile(IRegion partition) {
		reconcileNaturalSource();
		// Afterwards the reconciling flag stays true only if the monitor was cancelled during the
		// parse.
		setReconciling(fProgressMonitor.isCanceled());
	}

	public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
		// not implemented, see reconcile(List<EclDirtyRegion> dirtyRegions)
	}

	@Override
	public void reconcile(List<EclDirtyRegion> dirtyRegions) {
		// Dirty regions reach the parser wrapped in an Incremental; the other reconcile paths pass
		// null instead.
		IIncremental incremental = new Incremental(dirtyRegions);
		reconcileNaturalSource(incremental);
	}

	@Override
	public void setDocument(IDocument document) {
	}

	/*
	 * @see IReconcilingStrategyExtension#initialReconcile()
	 */
	@Override
	public void initialReconcile() {
		// Parsing waits until the builder of the unit's project reports itself initialized.
		if (!isBuilderInitialized()) {
			return;
		}
		// setInitialReconcileDone returns the previous value, so only the first call that passes
		// the builder check parses; later calls do nothing.
		if (!setInitialReconcileDone(true)) {
			reconcileNaturalSource();
			setReconciling(fProgressMonitor.isCanceled());
		}
	}

	public boolean isReconciling() {
		return isReconciling;
	}

	public boolean isParsing() {
		return isParsing;
	}

	/**
	 * @param isParsing the isParsing to set
	 */
	protected void setParsing(boolean isParsing) {
		if (isParsing) {
			// Resetting the heartbeat at start makes a waiting caller measure from this parse, not
			// from a stale earlier poll.
			lastTerminationProviderTime = System.nanoTime();
		}
		this.isParsing = isParsing;
	}

	@Override
	public void setProgressMonitor(IProgressMonitor monitor) {
		fProgressMonitor = monitor;
	}

	public void notifyListeners(boolean notify) {
	}

	/**
	 * @return INaturalProblemRequesterExtension
	 */
	private INaturalProblemRequesterExtension getProblemRequestorExtension() {
		IAnnotationModel model = naturalSourceViewerConfiguration.getAnnotationModel();
		if (model instanceof IAdaptable) {
			return ((IAdaptable) model)
					.getAdapter(INaturalProblemRequesterExtension.class);
		}
		return null;
	}

	/**
	 * @return INaturalProblemRequester
	 */
	private INaturalProblemRequester getProblemRequestor() {
		IAnnotationModel model = naturalSourceViewerConfiguration.getAnnotationModel();
		if (model instanceof IAdaptable) {
			return ((IAdaptable) model)
					.getAdapter(INaturalProblemRequester.class);
		}
		return null;
	}

	/**
	 * Both entry points synchronize on this strategy, so two parses never run at once.
	 */
	public synchronized void reconcileNaturalSource(IIncremental incremental) {
		doReconcileNaturalSource(incremental);
	}

	public synchronized void reconcileNaturalSource() {
		doReconcileNaturalSource(null);
	}

	private void doReconcileNaturalSource(final IIncremental incremental) {
		try {
			// Recorded before the null check, so a timeout report can show this thread even when
			// nothing was parsed.
			reconcilingThread = Thread.currentThread();
			if (parsingUnit == null) {
				return;
			}
			// SafeRunner hands any exception to the empty handleException, so the finally block
			// still runs; if parse throws, uninstallParser is skipped.
			SafeRunner.run(new ISafeRunnable() {
				public void run() {
					parsingUnit.createParser();
					parsingUnit.installParser();

					parsingUnit.parse(sourceViewer.getDocument().get(), incremental);

					parsingUnit.uninstallParser();
				}

				public void handleException(Throwable exception) {
				}
			});
		} finally {
			// When cancelled, the last parser is not kept, the parsing flag keeps its value and no
			// listener is notified.
			if (parsingUnit != null && !fProgressMonitor.isCanceled()) {
				parsingUnit.keepLastParser();
				setParsing(false);
				naturalSourceViewerConfiguration
						.processParserTerminatedListeners(isTriggeredByExternalModification());
			}
			setTriggeredByExternalModification(false);
		}
	}

	/*
	 * @see IAdaptable#getAdapter(java.lang.Class)
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" })
	@Override
	public Object getAdapter(Class adapter) {
		if (INaturalParsingUnit.class.equals(adapter)) {
			return parsingUnit;
		}
		return null;
	}

	public INaturalParsingUnit getParsingUnit(INaturaDocumentProvider naturalDocumentProvider,
			IEditorInput input) {
		// Reference comparison: the same input object returns the cached unit without creating a
		// parser builder.
		if (lastInput != input) {
			INaturalSource naturalSource = (INaturalSource) naturalDocumentProvider.getNaturalObject(input);
			// The builder asks for editor-host, console, message, task-tag and token output and
			// gets the shared termination provider, so the parser can poll for cancellation.
			INaturalParsingUnit tmpParsingUnit = naturalDocumentProvider.createParsingUnit(input,
					Parser.getBuilder(naturalSource,
							EnumSet.of(EParser.EDITORHOST, EParser.CONSOLE, EParser.MESSAGES,
									EParser.TASK_TAGS, EParser.TOKENS)).terminationProvider(
					getTerminationProvider()));
			// If no unit is created, the previous unit stays installed, yet lastInput still moves
			// on, so the same input is not tried again.
			if (tmpParsingUnit != null) {
				if (parsingUnit != null) {
					parsingUnit.uninstall();
				}
				parsingUnit = tmpParsingUnit;
				// The problem requester comes from the annotation model's adapter and is null when
				// that model is not IAdaptable.
				parsingUnit.install(naturalSource, getProblemRequestor());
			}
			lastInput = input;
		}
		return parsingUnit;
	}

	/**
	 * @return the fProgressMonitor
	 */
	public IProgressMonitor getFProgressMonitor() {
		return fProgressMonitor;
	}

	private INaturalParserTerminate getTerminationProvider() {
		// Created lazily once and shared by every parsing unit this strategy creates; each
		// isCancelled call also refreshes the heartbeat.
		if (terminationProvider == null) {
			terminationProvider = new INaturalParserTerminate() {
				public boolean isCancelled() {
					lastTerminationProviderTime = System.nanoTime();
					return fProgressMonitor.isCanceled();
				};
			};
		}
		return terminationProvider;
	}

	public void waitUntilReconcilerHasFinished(int timeout) throws TimeoutException {
		// Milliseconds to nanoseconds, for example 5000 becomes 5,000,000,000; the long cast keeps
		// values above about 2147 ms from overflowing int.
		long timeoutInNanoseconds = ((long) timeout) * 1000000L;
		while (isParsing()) {
			try {
				// A timeout of zero or less waits without limit; because the gap is measured from
				// the last heartbeat, a parser that keeps polling never times out.
				if (timeout > 0 && System.nanoTime() - lastTerminationProviderTime > timeoutInNanoseconds) {
					TimeoutException exc = new TimeoutException("Natural parser is non-responsive and may be looping");
					if (reconcilingThread != null) {
						exc.setStackTrace(reconcilingThread.getStackTrace());
					}
					throw exc;
				}
				// Polls every 10 ms; an interrupt is logged and the wait continues.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				NaturalLog.logError(e);
			}
		}
	}

	/**
	 * Flags an interruption of this parser.
	 */
	public void cancelParsing() {
		if (fProgressMonitor != null) {
			fProgressMonitor.setCanceled(true);
		}
	}

	public boolean isTriggeredByExternalModification() {
		return isTriggeredByExternalModification;
	}

	public void setTriggeredByExternalModification(boolean isTriggeredByBuilder) {
		this.isTriggeredByExternalModification = isTriggeredByBuilder;
	}

	private boolean isBuilderInitialized() {
		boolean builderInitialized = false;
		if (parsingUnit != null) {
			// Assumes the parsing unit is IAdaptable; the cast fails otherwise.
			INaturalObject naturalObject = ((IAdaptable) parsingUnit)
					.getAdapter(INaturalObject.class);
			if (naturalObject != null) {
				INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalObject
						.getNaturalProject());
				if (naturalBuilder != null && naturalBuilder.isInitialized()) {
					builderInitialized = true;
				}
			}
		}
		return builderInitialized;
	}

	/**
	 * @param isInitialReconcileDone
	 * @return the previous value of isInitialReconcileDone
	 */
	public boolean setInitialReconcileDone(boolean isInitialReconcileDone) {
		boolean oldInitialReconcileDone;
		synchronized (initialReconcileLock) {
			oldInitialReconcileDone = this.isInitialReconcileDone;
			this.isInitialReconcileDone = isInitialReconcileDone;
		}
		return oldInitialReconcileDone;
	}

}
