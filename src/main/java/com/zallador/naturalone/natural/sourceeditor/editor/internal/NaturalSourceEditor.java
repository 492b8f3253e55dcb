/*
 * Ties a Natural source to the editor's parse results and to server actions. The document provider
 * supplies the Natural object per input, and the viewer configuration supplies the parsing unit
 * and the reconciler, whose strategy the editor waits on before it rewrites the text. Save,
 * save-as and stow first upper-case the source when the preference asks for it, then save, and for
 * a source with a temporary project also send the text there. The editor also maps Natural line
 * numbers to document lines for navigation and coverage coloring, and redecorates its title image
 * whenever its own file's annotation model changes.
 */
package com.zallador.naturalone.natural.sourceeditor.editor.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeader;
import com.zallador.naturalone.natural.common.main.external.ICoverageInfo;
import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditor;
import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditorAuxilirary;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.parser.internal.ESource;
import com.zallador.naturalone.natural.common.parser.internal.IParser;
import com.zallador.naturalone.natural.common.project.internal.NaturalTemporaryProject;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.ide.wizards.internal.SaveAsObjectWizard;
import com.zallador.naturalone.natural.sourceeditor.actions.GotoNaturalLineAction;
import com.zallador.naturalone.natural.sourceeditor.auxiliary.NaturalSourceEditorProblemsLabelDecorator;
import com.zallador.naturalone.natural.sourceeditor.editor.NaturalSourceEditorBase;
import com.zallador.naturalone.natural.sourceeditor.handlers.CaseHandler;
import com.zallador.naturalone.natural.sourceeditor.main.NaturalSourceEditorPlugin;
import com.zallador.naturalone.natural.sourceeditor.outline.NaturalSourceEditorOutlinePage;
import com.zallador.naturalone.natural.sourceeditor.reconcile.NaturalReconcilingStrategy;
import com.zallador.natural.devenv.services.preferences.NaturalPreferenceConstants;

import java.util.ResourceBundle;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.ITextViewerExtension6;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineBackgroundEvent;
import org.eclipse.swt.custom.LineBackgroundListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ContentAssistAction;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * The editor of Natural sources (programs, subprograms, subroutines, copycodes, helproutines,
 * texts, data areas, maps, functions, classes ...): syntax coloring, folding, outline, problems
 * and occurrences from the Natural parser, content assist and the Natural line navigation.
 */
public class NaturalSourceEditor extends NaturalSourceEditorBase implements INaturalSourceEditor, LineBackgroundListener {

	/** The context of the editor's key bindings. */
	public static final String CONTEXT_ID = "com.zallador.naturalone.natural.sourceeditor.context";
	/** The context menus of the editor, its ruler and its outline. */
	public static final String EDITOR_CONTEXT_MENU_ID = "#NaturalSourceEditorContext";
	public static final String RULER_CONTEXT_MENU_ID = "#NaturalSourceRulerContext";
	public static final String OUTLINE_CONTEXT_MENU_ID = "#NaturalSourceOutlineContext";

	/**
	 * Shared by all editors: the first editor gets 1, the next 2, and so on, even when editors are
	 * built concurrently.
	 */
	private static final AtomicInteger instanceCounter = new AtomicInteger();

	private final int instanceId = instanceCounter.incrementAndGet();
	private final Object reconcilerLock = new Object();
	/**
	 * Null means no coverage colors; lineGetBackground reads it for every line drawn.
	 */
	private ICoverageInfo coverageInfo;
	/**
	 * The undecorated title image, kept so each problem decoration starts from it instead of
	 * stacking on the previous one.
	 */
	private Image defaultTitleImage;
	/**
	 * Set only for Natural sources; released when the input changes and when the editor is
	 * disposed.
	 */
	private NaturalTemporaryProject temporaryProject;

	public NaturalSourceEditor() {
		// One provider from the plugin serves every editor, which is why its caches are keyed by
		// editor input.
		setDocumentProvider(NaturalSourceEditorPlugin.getDefault().getNaturalDocumentProvider());
		setEditorContextMenuId(EDITOR_CONTEXT_MENU_ID);
		setRulerContextMenuId(RULER_CONTEXT_MENU_ID);
		setOutlinerContextMenuId(OUTLINE_CONTEXT_MENU_ID);
	}

	@Override
	protected void initializeKeyBindingScopes() {
		// Key bindings declared for this context apply only while this editor is active.
		setKeyBindingScopes(new String[] { CONTEXT_ID });
	}

	@Override
	protected void createActions() {
		super.createActions();
		ResourceBundle bundle = NaturalSourceEditorPlugin.getDefault().getResourceBundle();
		// The bundle keys for the action's label and tooltip start with this prefix and a dot.
		ContentAssistAction contentAssist = new ContentAssistAction(bundle, CONTENT_ASSIST_PROPOSAL + ".", this);
		// The definition id links the action to its command, so the command's key binding triggers
		// it.
		contentAssist.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
		setAction(CONTENT_ASSIST_PROPOSAL, contentAssist);
		GotoNaturalLineAction gotoNaturalLine = new GotoNaturalLineAction(bundle, GOTO_NATURAL_LINE + ".", this);
		gotoNaturalLine.setActionDefinitionId("com.zallador.naturalone.natural.sourceeditor.editor.gotonaturalline");
		setAction(GOTO_NATURAL_LINE, gotoNaturalLine);
	}

	/** The lock the reconciler holds while it parses. */
	public Object getReconcilerLock() {
		return reconcilerLock;
	}

	/** A number that tells this editor from the others in outline nodes. */
	public int getInstanceId() {
		return instanceId;
	}

	public void outlinePageClosed() {
		// Stops feeding parse results to the closed page and drops it, so the next outline request
		// builds a new one.
		getNaturalSourceViewerConfiguration().removeParserTerminatedListener(editorOutlinePage);
		editorOutlinePage = null;
	}

	public INaturalParsingUnit getNaturalParsingUnit() {
		// Null when the viewer configuration has no parsing unit to give.
		return (INaturalParsingUnit) getNaturalSourceViewerConfiguration().getAdapter(INaturalParsingUnit.class);
	}

	public IUndoManager getUndoManager() {
		ISourceViewer viewer = getSourceViewer();
		return viewer instanceof ITextViewerExtension6 ? ((ITextViewerExtension6) viewer).getUndoManager() : null;
	}

	private INaturalObject getNaturalObject() {
		// Null when the provider is not a Natural one; otherwise the provider's cached lookup for
		// the current input.
		return getDocumentProvider() instanceof INaturaDocumentProvider
				? ((INaturaDocumentProvider) getDocumentProvider()).getNaturalObject(getEditorInput())
				: null;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == NaturalSourceEditor.class || adapter == INaturalSourceEditor.class
				|| adapter == INaturalSourceEditorAuxilirary.class)
			return this;
		if (adapter == INaturalObject.class)
			return getNaturalObject();
		if (adapter == INaturalSource.class)
			return getNaturalObject() instanceof INaturalSource ? getNaturalObject() : null;
		if (adapter == INaturalParsingUnit.class)
			return getNaturalParsingUnit();
		// Without projection support, this request falls through to the superclass.
		if (adapter == ProjectionAnnotationModel.class && projectionSupport != null)
			return projectionSupport.getAdapter(getSourceViewer(), adapter);
		if (adapter == IResource.class && getEditorInput() != null)
			return getEditorInput().getAdapter(IResource.class);
		// The page is made once, hooked to selection syncing and to parse ends, then given the
		// last finished parse; later requests reuse it until outlinePageClosed.
		if (adapter == IContentOutlinePage.class) {
			if (editorOutlinePage == null) {
				editorOutlinePage = new NaturalSourceEditorOutlinePage(outlinerContextMenuId, this);
				fOutlineSelectionChangedListener.install(editorOutlinePage);
				getNaturalSourceViewerConfiguration().addParserTerminatedListener(editorOutlinePage);
				showLastParse(editorOutlinePage);
			}
			return editorOutlinePage;
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Gives a new outline page the parse that ended before the page was made, once its control
	 * exists: the page is made and then its control, both on the display thread.
	 */
	private void showLastParse(NaturalSourceEditorOutlinePage page) {
		Display.getDefault().asyncExec(() -> {
			INaturalParsingUnit parsingUnit = getNaturalParsingUnit();
			IParser parser = parsingUnit instanceof IAdaptable ? ((IAdaptable) parsingUnit).getAdapter(IParser.class) : null;
			// Skipped when the page was closed or replaced meanwhile, when nothing has been parsed
			// yet, or while a parse runs, because the end of that parse reaches the page through
			// the listener.
			if (page == editorOutlinePage && parser != null && parser.getSource() != null && !isParsing())
				page.parserTerminated(parser, false);
		});
	}

	/**
	 * The last parse of the editor's text found errors.
	 */
	@Override
	public boolean isInvalidSource() {
		INaturalParsingUnit parsingUnit = getNaturalParsingUnit();
		// No parsing unit counts as a valid source.
		return parsingUnit != null && parsingUnit.isParseFailed();
	}

	@Override
	public void check() {
		// Pending edits are saved first, so the server gets the saved text; inputs that are not
		// Natural sources do nothing, and failures are logged, not thrown.
		INaturalSource naturalSource = saveForServer();
		if (naturalSource != null)
			try {
				naturalSource.check(naturalSource.getNaturalProject().getConnection(), true);
			} catch (Exception e) {
				NaturalLog.logError(e.getMessage(), e);
			}
	}

	@Override
	public void catalog() {
		INaturalSource naturalSource = saveForServer();
		if (naturalSource != null)
			try {
				naturalSource.catalog();
			} catch (Exception e) {
				NaturalLog.logError(e.getMessage(), e);
			}
	}

	@Override
	public void stow() {
		// Upper-casing before the save makes the editor dirty if anything changed, so
		// saveForServer saves it; the upper-casing inside doSave then finds nothing left to
		// change.
		translateToUpperCase();
		INaturalSource naturalSource = saveForServer();
		if (naturalSource != null)
			try {
				naturalSource.stow(true);
			} catch (Exception e) {
				NaturalLog.logError(e.getMessage(), e);
			}
	}

	/** Saves pending changes and gives the source that the server works on. */
	private INaturalSource saveForServer() {
		if (isDirty())
			doSave(new NullProgressMonitor());
		return getNaturalObject() instanceof INaturalSource ? (INaturalSource) getNaturalObject() : null;
	}

	/**
	 * Joins an object of the server view's temporary project to the server: its saves upload it
	 * and closing the editor releases it.
	 */
	@Override
	protected void doSetInput(IEditorInput input) throws CoreException {
		// The superclass runs first because the lookup below must see the new input; the old
		// temporary project is let go before the new one is made.
		super.doSetInput(input);
		if (temporaryProject != null)
			temporaryProject.release();
		temporaryProject = getNaturalObject() instanceof INaturalSource
				? NaturalTemporaryProject.create((INaturalSource) getNaturalObject())
				: null;
	}

	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		translateToUpperCase();
		super.doSave(progressMonitor);
		// After the save, the saved document text goes to the temporary project as well.
		if (temporaryProject != null)
			temporaryProject.save(getDocumentProvider().getDocument(getEditorInput()).get());
	}

	@Override
	public boolean isSaveAsAllowed() {
		return getNaturalObject() instanceof INaturalSource;
	}

	/**
	 * Saves the source as another object of a compatible type and goes on editing that object.
	 */
	@Override
	public void doSaveAs() {
		translateToUpperCase();
		String source = getDocumentProvider().getDocument(getEditorInput()).get();
		SaveAsObjectWizard wizard = new SaveAsObjectWizard(getNaturalObject(), source);
		// Cancelling, or a wizard without a result, leaves the editor on the old input.
		if (new WizardDialog(getSite().getShell(), wizard).open() != SaveAsObjectWizard.OK || wizard.getResult() == null)
			return;
		try {
			wizard.getResult().save(true);
			// setInput runs doSetInput, which swaps in the new object's temporary project before
			// the text is sent below.
			setInput(new FileEditorInput(wizard.getResult().getFile()));
			if (temporaryProject != null)
				temporaryProject.save(getDocumentProvider().getDocument(getEditorInput()).get());
		} catch (Exception e) {
			NaturalLog.logError(e.getMessage(), e);
		}
	}

	/**
	 * With "Translate to upper case on save and stow" on, turns the source to upper case through
	 * the editor's case translation.
	 */
	private void translateToUpperCase() {
		IDocument document = getDocumentProvider().getDocument(getEditorInput());
		// With the option off, or no document yet, the text stays as typed; the preference is read
		// on every call.
		if (document == null || !NaturalPreferenceContext.getPreferenceStore()
				.getBoolean(NaturalPreferenceConstants.P_SOURCEEDITOR_CASE_TRANSLATION_OPTIONS_UPPERCASE_SAVE_STOW))
			return;
		// the translation rebuilds the source from the parser's tokens: parse what was typed since the last reconcile;
		// typing cancels the reconciler's monitor until its next pass, and a cancelled parse keeps no parser
		IReconciler reconciler = getNaturalSourceViewerConfiguration().getReconciler(getSourceViewer());
		if (reconciler != null) {
			NaturalReconcilingStrategy strategy = (NaturalReconcilingStrategy) reconciler.getReconcilingStrategy(IDocument.DEFAULT_CONTENT_TYPE);
			strategy.getFProgressMonitor().setCanceled(false);
			strategy.reconcileNaturalSource();
		}
		// The whole range from 0 to the document length is rebuilt; null means no result and
		// leaves the text untouched.
		String upperCase = CaseHandler.changeCaseofSource(this, ESource.UPPER, 0, document.getLength());
		try {
			// Replacing only when something changed keeps an upper-case source from being touched
			// at all.
			if (upperCase != null && !upperCase.equals(document.get())) {
				// the whole source is replaced: the caret stays where it was
				Point selection = getSourceViewer().getSelectedRange();
				document.replace(0, document.getLength(), upperCase);
				getSourceViewer().setSelectedRange(selection.x, selection.y);
			}
		} catch (BadLocationException e) {
			NaturalLog.logError(e);
		}
	}

	@Override
	public void waitUntilReconcilerHasFinished() {
		try {
			// Failures, such as a closed editor, are logged instead of thrown.
			waitUntilReconcilerHasFinished(NO_RECONCILER_WAIT_TIMEOUT);
		} catch (CoreException e) {
			NaturalLog.logError(e.getMessage(), e);
		}
	}

	@Override
	public void waitUntilReconcilerHasFinished(int timeout) throws CoreException {
		ISourceViewer viewer = getSourceViewer();
		if (viewer == null)
			throw new CoreException(new Status(IStatus.ERROR, NaturalSourceEditorPlugin.PLUGIN_ID, "The editor is closed"));
		IReconciler reconciler = getNaturalSourceViewerConfiguration().getReconciler(viewer);
		// No reconciler means there is no parse to wait for.
		if (reconciler == null)
			return;
		NaturalReconcilingStrategy strategy = (NaturalReconcilingStrategy) reconciler.getReconcilingStrategy(IDocument.DEFAULT_CONTENT_TYPE);
		// on the display thread, the events that end a parse must still be dispatched
		Display display = Display.getCurrent();
		if (display != null) {
			// Example: timeout 2000 dispatches events for at most two seconds, while 0 or less
			// waits with no limit; if the strategy is still parsing afterwards, the error is
			// raised.
			long end = System.currentTimeMillis() + timeout;
			while (strategy.isParsing() && (timeout <= 0 || System.currentTimeMillis() < end))
				if (!display.readAndDispatch())
					display.sleep();
			if (strategy.isParsing())
				throw new CoreException(new Status(IStatus.ERROR, NaturalSourceEditorPlugin.PLUGIN_ID, "The Natural parser did not finish in time"));
			return;
		}
		try {
			// Off the display thread the strategy blocks by itself, and its timeout becomes a
			// CoreException.
			strategy.waitUntilReconcilerHasFinished(timeout);
		} catch (TimeoutException e) {
			throw new CoreException(new Status(IStatus.ERROR, NaturalSourceEditorPlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}

	/**
	 * Goes to the line with the given Natural line number: the numbers step by the line increment
	 * of the source header, and the document begins with the header lines.
	 */
	@Override
	public void gotoNaturalLine(int iLine) throws BadLocationException {
		IDocument document = getDocumentProvider().getDocument(getEditorInput());
		// Plain 1-based line numbers for anything that is not a Natural source.
		int physicalLine = iLine - 1;
		if (getNaturalObject() instanceof INaturalSource) {
			INaturalSource naturalSource = (INaturalSource) getNaturalObject();
			// At least 1, so an increment of 0 cannot cause a division by zero.
			int lineIncrement = Math.max(1, naturalSource.getHeaderData().getLineIncrement());
			boolean isDataArea = naturalSource.getType() == ENaturalObjectType.LDA
					|| naturalSource.getType() == ENaturalObjectType.PDA || naturalSource.getType() == ENaturalObjectType.GDA;
			physicalLine = isDataArea && iLine == lineIncrement ? 0
					: iLine / lineIncrement + naturalSource.getHeaderData().getNumberOfLines() - 1;
		}
		// A number past the end of the document throws BadLocationException to the caller.
		selectAndReveal(document.getLineOffset(physicalLine), 0);
	}

	/**
	 * The Natural line number of a document line, the reverse of gotoNaturalLine.
	 */
	private int getNaturalLine(int documentLine) {
		if (!(getNaturalObject() instanceof INaturalSource))
			return documentLine + 1;
		INaturalSource naturalSource = (INaturalSource) getNaturalObject();
		return (documentLine - naturalSource.getHeaderData().getNumberOfLines() + 1)
				* Math.max(1, naturalSource.getHeaderData().getLineIncrement());
	}

	/**
	 * Colors the lines a coverage run executed and those it did not; null removes the colors.
	 */
	@Override
	public void setCoverageInfo(ICoverageInfo coverageInfo) {
		this.coverageInfo = coverageInfo;
		// Redrawing asks lineGetBackground again for every visible line; before the widget exists
		// or after it is gone, there is nothing to redraw.
		if (getSourceViewer() != null && getSourceViewer().getTextWidget() != null)
			getSourceViewer().getTextWidget().redraw();
	}

	/**
	 * The background of a line that a coverage run executed (green) or did not execute (red).
	 */
	@Override
	public void lineGetBackground(LineBackgroundEvent event) {
		ISourceViewer viewer = getSourceViewer();
		if (coverageInfo == null || viewer == null)
			return;
		// With folding, widget offsets differ from document offsets, so the line start is mapped
		// back to the document first.
		int offset = viewer instanceof ITextViewerExtension5
				? ((ITextViewerExtension5) viewer).widgetOffset2ModelOffset(event.lineOffset)
				: event.lineOffset;
		try {
			Integer line = getNaturalLine(viewer.getDocument().getLineOfOffset(offset));
			// Covered is tested first, so a line in both sets is green; a line in neither keeps
			// its default background.
			if (coverageInfo.getSourceLinesCovered() != null && coverageInfo.getSourceLinesCovered().contains(line))
				event.lineBackground = event.display.getSystemColor(SWT.COLOR_GREEN);
			else if (coverageInfo.getSourceLinesNotCovered() != null && coverageInfo.getSourceLinesNotCovered().contains(line))
				event.lineBackground = event.display.getSystemColor(SWT.COLOR_RED);
		} catch (BadLocationException e) {
			// a line beyond the document: not colored
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		// This comes after the superclass call, which creates the viewer the listener is added to.
		getSourceViewer().getTextWidget().addLineBackgroundListener(this);
		if (isOccurrencesEnabled())
			installOccurrencesFinder(false);
		// Taken before the editor starts listening for annotation changes below, so it is still
		// the undecorated image.
		defaultTitleImage = getTitleImage();
		if (getDocumentProvider() instanceof INaturaDocumentProvider)
			((INaturaDocumentProvider) getDocumentProvider()).addGlobalAnnotationModelListener(this);
	}

	@Override
	public void dispose() {
		if (temporaryProject != null)
			temporaryProject.release();
		if (getDocumentProvider() instanceof INaturaDocumentProvider)
			((INaturaDocumentProvider) getDocumentProvider()).removeGlobalAnnotationModelListener(this);
		super.dispose();
	}

	/**
	 * Shows the problems of the editor's file in its title image.
	 */
	@Override
	public void modelChanged(IAnnotationModel model) {
		// The global forwarder passes every file model, so other editors' models, and inputs
		// without a resource, are ignored.
		IResource resource = getEditorInput() == null ? null : getEditorInput().getAdapter(IResource.class);
		if (resource == null || getDocumentProvider() == null
				|| model != getDocumentProvider().getAnnotationModel(getEditorInput()))
			return;
		// Runs later on the display thread, when the editor may already be closed, so a disposed
		// default image is skipped; decorating from the default image each time keeps old
		// adornments from piling up.
		Display.getDefault().asyncExec(() -> {
			if (defaultTitleImage != null && !defaultTitleImage.isDisposed())
				updatedTitleImage(new NaturalSourceEditorProblemsLabelDecorator().decorateImage(defaultTitleImage, resource));
		});
	}

	@Override
	public INaturalSourceHeader getNaturalSourceHeader() {
		INaturalObject naturalObject = getNaturalObject();
		// Only the concrete NaturalSource yields a header here; other objects give null.
		return naturalObject instanceof NaturalSource ? ((NaturalSource) naturalObject).getSourceHeader() : null;
	}

	/**
	 * Marks the first call of the given object once the next parse has ended.
	 */
	@Override
	public void setupMarkCalledObjects(String routineName, ENaturalObjectType routineType) {
		// A null name becomes empty, which positionToMarkedCalledObjects ignores.
		firstCalledObject = routineName == null ? "" : routineName.trim();
		firstCalledObjectType = routineType;
		isFirstCalledObjectProcessed = false;
		if (!isParsing())
			positionToMarkedCalledObjects();
	}

	@Override
	protected void positionToMarkedCalledObjects() {
		if (isFirstCalledObjectProcessed || firstCalledObject.isEmpty())
			return;
		// Set before the search is queued, so repeated calls search only once per setup.
		isFirstCalledObjectProcessed = true;
		Display.getDefault().asyncExec(() -> {
			IDocument document = getDocumentProvider() == null ? null : getDocumentProvider().getDocument(getEditorInput());
			if (document == null)
				return;
			// Matches the quoted-literal name case-insensitively, optionally inside single quotes,
			// with no word character, '#' or '-' before it and no word character or '-' after it.
			// Example for SUB1: it finds 'SUB1' in CALLNAT 'SUB1' but not #SUB1, SUB1-X or MYSUB1.
			// The first match in the whole text is selected.
			Matcher matcher = Pattern.compile("(?i)(?<![\\w#-])'?" + Pattern.quote(firstCalledObject) + "'?(?![\\w-])")
					.matcher(document.get());
			if (matcher.find())
				selectAndReveal(matcher.start(), matcher.end() - matcher.start());
		});
	}
}
