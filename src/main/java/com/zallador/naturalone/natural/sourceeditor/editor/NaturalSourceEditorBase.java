/*
 * Base Eclipse text editor for Natural sources that builds a folding-capable source viewer, keeps
 * the editor selection and the outline page in step, and marks occurrences of the symbol under the
 * caret with annotations. At construction, initializeEditor installs the combined preference store
 * and one lazily created NaturalSourceViewerConfiguration. createSourceViewer then builds the
 * viewer with projection, folding and decoration support. createPartControl afterwards hooks the
 * caret listener, and doSetInput reconfigures the viewer for each new input. The syntax tree,
 * source references and occurrence locations come from an INaturalParsingUnit adapted from the
 * reconciler's strategy, and none of them is consulted while that strategy reports it is parsing.
 * Preference events turn each occurrence kind on and off in activeOcc: the first kind switched on
 * installs the finder and removing the last kind uninstalls it. dispose tears these pieces down
 * before the superclass disposes the viewer.
 */
package com.zallador.naturalone.natural.sourceeditor.editor;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditorAuxilirary;
import com.zallador.naturalone.natural.common.object.external.INaturalSourceEditorInput;
import com.zallador.naturalone.natural.common.parser.external.IOutlineNode;
import com.zallador.naturalone.natural.common.parser.external.ISourceFragmentNode;
import com.zallador.naturalone.natural.common.parser.internal.IParser;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.parser.ast.internal.EMarkOccurrencesType;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTContextNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTGlobalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLocalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTObjectNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTParameterNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolBaseNode;
import com.zallador.naturalone.natural.parser.ast.internal.IOccurrenceLocation;
import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.sourceeditor.actions.CompositeActionGroup;
import com.zallador.naturalone.natural.sourceeditor.actions.FoldingActionGroup;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.INaturalParsingUnit;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.ISourceReference;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalDocumentProvider;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;
import com.zallador.naturalone.natural.sourceeditor.folding.INaturalFoldingStructureProvider;
import com.zallador.naturalone.natural.sourceeditor.folding.INaturalParserTerminatedListener;
import com.zallador.naturalone.natural.sourceeditor.folding.NaturalFoldingStructureProvider;
import com.zallador.naturalone.natural.sourceeditor.main.NaturalSourceEditorPlugin;
import com.zallador.naturalone.natural.sourceeditor.misc.IViewPartInputProvider;
import com.zallador.naturalone.natural.sourceeditor.outline.NaturalSourceEditorOutlinePage;
import com.zallador.naturalone.natural.sourceeditor.reconcile.NaturalReconcilingStrategy;
import com.zallador.naturalone.natural.sourceeditor.syntaxhighlighting.SyntaxHighlightingManager;
import com.zallador.naturalone.natural.sourceeditor.viewer.NaturalSourceViewer;
import com.zallador.naturalone.natural.sourceeditor.viewer.NaturalSourceViewerConfiguration;
import com.zallador.naturalone.natural.sourceeditor.viewer.NaturalSourceViewerDecorationSupport;
import com.zallador.naturalone.natural.sourceeditor.viewer.SourceViewerInformationControl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ISelectionValidator;
import org.eclipse.jface.text.ISynchronizable;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.IAnnotationModelListener;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.ISourceViewerExtension2;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.IVerticalRulerColumn;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.MarkerAnnotationPreferences;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.views.contentoutline.ContentOutline;

/**
 * Abstract base for Natural editors; the decoration support casts this to NaturalSourceEditor, so
 * every concrete subclass must be one.
 */
@SuppressWarnings("deprecation")
public abstract class NaturalSourceEditorBase extends AbstractDecoratedTextEditor
		implements IViewPartInputProvider, INaturalSourceEditorAuxilirary, IAnnotationModelListener,
		INaturalParserTerminatedListener {

	/**
	 * Set by doSetInput before the viewer is unconfigured and reconfigured, so code running during
	 * configuration can see the incoming input while getEditorInput still returns the previous
	 * one.
	 */
	protected IEditorInput newEditorInput;

	/**
	 * Returns the input recorded by doSetInput, or the current editor input when none has been
	 * recorded yet.
	 */
	public IEditorInput getNewEditorInput() {
		if (newEditorInput != null) {
			return newEditorInput;
		}
		return getEditorInput();
	}

	private void setNewEditorInput(IEditorInput newInput) {
		newEditorInput = newInput;
	}

	protected SyntaxHighlightingManager syntaxHighlightingManager;
	protected ProjectionSupport projectionSupport;
	protected String outlinerContextMenuId;
	protected CompositeActionGroup fActionGroups;
	protected NaturalSourceEditorOutlinePage editorOutlinePage;
    protected String firstCalledObject = "";
    protected ENaturalObjectType firstCalledObjectType = ENaturalObjectType.ANY;
    protected boolean isFirstCalledObjectProcessed = false;
	/**
	 * Listens to the outline page; synchronizeOutlinePage removes it while selecting
	 * programmatically so that the outline's echo does not move the editor selection again.
	 */
	protected AbstractSelectionChangedListener fOutlineSelectionChangedListener = new OutlineSelectionChangedListener();

	/**
	 * Created lazily by getNaturalFoldingStructureProvider and uninstalled and cleared in dispose.
	 */
	private INaturalFoldingStructureProvider foldingStructureProvider;

	private EditorSelectionChangedListener editorSelectionChangedListener;

	/**
	 * Non-null only while occurrence marking is installed; it is created by
	 * installOccurrencesFinder and cleared by uninstallOccurrencesFinder.
	 */
	private EditorSelectionChangedListenerForOccurences editorSelectionChangedListenerForOccurrences;

	/**
	 * The most recent occurrence job, kept so a caret move, a document edit or an uninstall can
	 * cancel it.
	 */
	private OccurrencesFinderJob fOccurrencesFinderJob;

	private OccurrencesFinderJobCanceler fOccurrencesFinderJobCanceler;

	private NaturalSourceViewerConfiguration naturalSourceViewerConfiguration;

	/**
	 * The folding toggler currently waiting for this editor to become visible, or null;
	 * ControlToggleFolding sets and clears it.
	 */
	private ControlToggleFolding controlFolding;

	private FoldingActionGroup fFoldingGroup;

	/**
	 * Annotations this editor last put into the annotation model, so the next update or removal
	 * can take exactly those out; null means none are present.
	 */
	private Annotation[] fOccurrenceAnnotations = null;
	/**
	 * Gate checked by updateOccurrenceAnnotations; it is true between installOccurrencesFinder and
	 * uninstallOccurrencesFinder.
	 */
	private boolean fMarkOccurrenceAnnotations = false;
	/**
	 * Occurrence kinds currently enabled; it is passed to the parsing unit to filter locations,
	 * and its becoming empty or non-empty drives finder install and uninstall.
	 */
	private final Set<EMarkOccurrencesType> activeOcc = new HashSet<>();


	/**
	 * Created once on first use and then shared by the viewer, the reconciler lookups,
	 * highlighting and help, so every caller sees the same reconciler and parsing unit.
	 */
	public NaturalSourceViewerConfiguration getNaturalSourceViewerConfiguration() {
		if (naturalSourceViewerConfiguration == null) {
			naturalSourceViewerConfiguration = createNaturalSourceViewerConfiguration(true);
		}
		return naturalSourceViewerConfiguration;
	}

	/**
	 * The superclass builds the viewer through createSourceViewer, so the selection provider
	 * exists only after this call and the listener is installed afterwards.
	 */
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);

		editorSelectionChangedListener = new EditorSelectionChangedListener();
		editorSelectionChangedListener.install(getSelectionProvider());

		// isSyntaxHighlightingEnabled returns true, so highlighting is always installed here.
		if (isSyntaxHighlightingEnabled())
			installSyntaxHighlighting(getNaturalSourceViewerConfiguration());
	}

	@Override
	public void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);
	}

	/**
	 * Tears down in order: occurrence marking and the selection listener still need the selection
	 * and document providers, which super.dispose releases, so the superclass call comes last.
	 */
	public void dispose() {

		if (projectionSupport != null) {
			projectionSupport.dispose();
			projectionSupport = null;
		}

		uninstallOccurrencesFinder();

		if (foldingStructureProvider != null) {
			foldingStructureProvider.uninstall();
			foldingStructureProvider = null;
		}

		uninstallSyntaxHighlighting();

		if (editorSelectionChangedListener != null) {
			editorSelectionChangedListener.uninstall(getSelectionProvider());
			editorSelectionChangedListener = null;
		}

		// The parsing unit is obtained as an adapter of the shared configuration and uninstalled
		// only when one is returned.
		INaturalParsingUnit naturalParsingUnit = (INaturalParsingUnit) naturalSourceViewerConfiguration
				.getAdapter(INaturalParsingUnit.class);
		if (naturalParsingUnit != null)
			naturalParsingUnit.uninstall();

		// If we have a NaturalDocumentProvider, break its link to the editor input
		NaturalDocumentProvider naturalDocumentProvider = null;
		IDocumentProvider documentProvider = getDocumentProvider();
		if (documentProvider instanceof NaturalDocumentProvider) {
			naturalDocumentProvider = (NaturalDocumentProvider) documentProvider;
			naturalDocumentProvider.unlink(getEditorInput());
		}

		super.dispose();
	}

	/**
	 * Lets the parsing side replace the editor tab image.
	 */
	public void updatedTitleImage(Image image) {
		setTitleImage(image);
	}

	/**
	 * The null check makes repeated calls install only one manager; uninstallSyntaxHighlighting
	 * clears the field so a later call can install again.
	 */
	public void installSyntaxHighlighting(NaturalSourceViewerConfiguration sourceViewerConfiguration) {
		if (syntaxHighlightingManager == null) {
			syntaxHighlightingManager = new SyntaxHighlightingManager();
			syntaxHighlightingManager.install(sourceViewerConfiguration, this.getSourceViewer(), this.getShell());
		}
	}

	public void uninstallSyntaxHighlighting() {
		if (syntaxHighlightingManager != null) {
			syntaxHighlightingManager.uninstall();
			syntaxHighlightingManager = null;
		}
	}

	public void resetProjection() {
	}

	public void collapseMembers() {
	}


	/**
	 * Shared install and uninstall logic for the listeners in this class; subclasses only
	 * implement selectionChanged.
	 */
	protected abstract class AbstractSelectionChangedListener implements ISelectionChangedListener {

		/**
		 * Installs this selection changed listener with the given selection provider. If
		 * the selection provider is a post selection provider, post selection changed
		 * events are the ones being listened to.
		 *
		 * @param selectionProvider the selection provider
		 */
		public void install(ISelectionProvider selectionProvider) {
			if (selectionProvider == null) {
				return;
			}

			// Post-selection events are sent after keyboard-driven selection changes settle, so
			// listeners do not react to every intermediate caret step.
			if (selectionProvider instanceof IPostSelectionProvider) {
				IPostSelectionProvider provider = (IPostSelectionProvider) selectionProvider;
				provider.addPostSelectionChangedListener(this);
			} else {
				selectionProvider.addSelectionChangedListener(this);
			}
		}

		/**
		 * Removes this selection changed listener from the given selection provider.
		 *
		 * @param selectionProvider the selection provider
		 */
		public void uninstall(ISelectionProvider selectionProvider) {
			if (selectionProvider == null) {
				return;
			}

			// Removal must use the same branch as install, otherwise the listener would stay
			// registered on the provider.
			if (selectionProvider instanceof IPostSelectionProvider) {
				IPostSelectionProvider provider = (IPostSelectionProvider) selectionProvider;
				provider.removePostSelectionChangedListener(this);
			} else {
				selectionProvider.removeSelectionChangedListener(this);
			}
		}
	}

	/**
	 * Links Natural and file inputs to the document provider, then either sets the input directly
	 * or reconfigures the existing viewer around it.
	 */
	@Override
	protected void doSetInput(IEditorInput input) throws CoreException {
		// Only file inputs and INaturalSourceEditorInput are linked; other inputs go straight on
		// to the viewer handling below.
		if (input instanceof IFileEditorInput || input instanceof INaturalSourceEditorInput) {
			NaturalDocumentProvider naturalDocumentProvider = null;
			IDocumentProvider documentProvider = getDocumentProvider();
			if (documentProvider instanceof NaturalDocumentProvider) {
				naturalDocumentProvider = (NaturalDocumentProvider) documentProvider;
			}
			if (naturalDocumentProvider != null) {
				// Unlink the previous editor input before linking the new one
				IEditorInput lastEditorInput = getEditorInput();
				// On the first input getEditorInput is still null, so there is nothing to unlink.
				if (lastEditorInput != null)
					naturalDocumentProvider.unlink(lastEditorInput);
				naturalDocumentProvider.link(input);
			}
		}

		ISourceViewer sourceViewer = getSourceViewer();

		// During construction there is no viewer yet, and null fails instanceof, so the first
		// input only sets the store and input without any reconfiguration.
		if (!(sourceViewer instanceof ISourceViewerExtension2)) {

			setPreferenceStore(createCombinedPreferenceStore(input));
			internalDoSetInput(input);

			return;
		}

		// Reconfiguration order: record the new input, remove decorations, unconfigure, swap the
		// store, pass the input to the configuration, configure, set the input, then reinstall
		// decorations against the new store.
		setNewEditorInput(input);
		getSourceViewerDecorationSupport(sourceViewer).uninstall();
		((ISourceViewerExtension2) sourceViewer).unconfigure();
		setPreferenceStore(createCombinedPreferenceStore(input));
		SourceViewerConfiguration configuration = getSourceViewerConfiguration();
		if (configuration instanceof NaturalSourceViewerConfiguration) {
			((NaturalSourceViewerConfiguration) configuration).setEditorInput(input);
		}
		sourceViewer.configure(configuration);

		internalDoSetInput(input);

		getSourceViewerDecorationSupport(sourceViewer).install(getPreferenceStore());
	}

	/*
	 * @see AbstractTextEditor#getSourceViewerDecorationSupport
	 */
	protected SourceViewerDecorationSupport getSourceViewerDecorationSupport(ISourceViewer viewer) {
		// Built once and reused; the cast requires the concrete editor to be a
		// NaturalSourceEditor, otherwise a ClassCastException is thrown.
		if (fSourceViewerDecorationSupport == null) {
			fSourceViewerDecorationSupport = new NaturalSourceViewerDecorationSupport(viewer, getOverviewRuler(),
					getAnnotationAccess(), getSharedColors(), (NaturalSourceEditor)this);
			configureSourceViewerDecorationSupport(fSourceViewerDecorationSupport);
		}
		return fSourceViewerDecorationSupport;
	}

	/**
	 * Creates the viewer through createNaturalSourceViewer, then attaches help, projection
	 * support, folding and decoration support; the cast below requires the viewer to be a
	 * ProjectionViewer.
	 */
	@Override
	protected final ISourceViewer createSourceViewer(Composite parent, IVerticalRuler verticalRuler, int styles) {
		IPreferenceStore store = getPreferenceStore();
		ISourceViewer viewer = createNaturalSourceViewer(parent, verticalRuler, getOverviewRuler(),
				isOverviewRulerVisible(), styles, store, getNaturalSourceViewerConfiguration());
		setHelp(viewer);

		NaturalSourceViewer naturalSourceViewer = (viewer instanceof NaturalSourceViewer)
				? (NaturalSourceViewer) viewer : null;
		if (naturalSourceViewer != null) {
			// With folding enabled, the viewer is told to enter projection later instead of
			// immediately.
			if (isFoldingEnabled())
				naturalSourceViewer.prepareDelayedProjection();
		}

		ProjectionViewer projectionViewer = (ProjectionViewer) viewer;
		projectionSupport = new ProjectionSupport(projectionViewer, getAnnotationAccess(), getSharedColors());

		// Summarizable types are the annotation kinds ProjectionSupport summarizes on a collapsed
		// region; all marker preference types are added when available, otherwise error and
		// warning.
		MarkerAnnotationPreferences markerAnnotationPreferences = getAdapter(
				MarkerAnnotationPreferences.class);
		if (markerAnnotationPreferences != null) {
			Iterator e = markerAnnotationPreferences.getAnnotationPreferences().iterator();
			while (e.hasNext()) {
				AnnotationPreference annotationPreference = (AnnotationPreference) e.next();
				Object annotationType = annotationPreference.getAnnotationType();
				if (annotationType instanceof String)
					projectionSupport.addSummarizableAnnotationType((String) annotationType);
			}
		} else {
			projectionSupport.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.error");
			projectionSupport.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.warning");
		}
		// These four workbench annotation types are added in every case.
		projectionSupport.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.error");
		projectionSupport.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.warning");
		projectionSupport.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.info");
		projectionSupport.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.task");

		// Hover shown over a collapsed region; it is created with false and carries an F2 hint in
		// its status line.
		projectionSupport.setHoverControlCreator(new IInformationControlCreator() {
			@Override
			public IInformationControl createInformationControl(Shell shell) {
				return new SourceViewerInformationControl(NaturalSourceEditorBase.this, shell, false,
						getOrientation(), "Press 'F2' for focus");
			}
		});

		// Control used when the hover is given focus; it is created with true and without a status
		// text.
		projectionSupport.setInformationPresenterControlCreator(new IInformationControlCreator() {
			@Override
			public IInformationControl createInformationControl(Shell shell) {
				return new SourceViewerInformationControl(NaturalSourceEditorBase.this, shell, true, getOrientation(),
						null);
			}
		});

		// Projection support is installed before the folding provider, which is given the same
		// projection viewer.
		projectionSupport.install();
		getNaturalFoldingStructureProvider().install(getNaturalSourceViewerConfiguration(), projectionViewer, this);

		// Called for its side effect of creating the decoration support before the superclass
		// configures it.
		getSourceViewerDecorationSupport(viewer);
		return viewer;
	}

	protected FoldingActionGroup getFoldingActionGroup() {
		return fFoldingGroup;
	}

	public final ISourceViewer getViewer() {
		return getSourceViewer();
	}

	/**
	 * Lazily creates the provider so that createSourceViewer and dispose share one instance.
	 */
	public INaturalFoldingStructureProvider getNaturalFoldingStructureProvider() {
		if (foldingStructureProvider == null) {
			foldingStructureProvider = new NaturalFoldingStructureProvider();
		}
		return foldingStructureProvider;
	}

	/**
	 * The store is set before the configuration is first created, because
	 * createNaturalSourceViewerConfiguration reads getPreferenceStore.
	 */
	protected void initializeEditor() {
		IPreferenceStore store = createCombinedPreferenceStore(null);
		setPreferenceStore(store);
		setSourceViewerConfiguration(getNaturalSourceViewerConfiguration());
	}

	protected IVerticalRulerColumn createAnnotationRulerColumn(CompositeRuler verticalRuler) {
		return super.createAnnotationRulerColumn(verticalRuler);
	}

	/**
	 * Moves the range indicator and the outline selection to the element at the caret, but does
	 * nothing while a parse is running or when no source reference is found.
	 */
	protected void selectionChanged() {
		if (getSelectionProvider() == null)
			return;

		ISourceReference sourceReference = computeHighlightRangeSourceReference();
		if (sourceReference != null && !isParsing()) {
			setRangeIndicator(sourceReference.getRangeIndicator());
			synchronizeOutlinePage(sourceReference);
		}

	}

	/**
	 * Returns null while parsing and when the viewer, reconciler or adaptable strategy is missing;
	 * a strategy that is IAdaptable must also be a NaturalReconcilingStrategy because of the cast.
	 */
	private ISourceReference computeHighlightRangeSourceReference() {

		ISourceReference sourceReference = null;
		ISourceViewer sourceViewer = getSourceViewer();
		NaturalSourceViewer naturalSourceViewer = (sourceViewer instanceof NaturalSourceViewer)
				? (NaturalSourceViewer) sourceViewer : null;
		if (naturalSourceViewer != null) {
			// The offset comes from the viewer's computeSourceOffset(true) and is used to look up
			// the enclosing source reference.
			int offset = naturalSourceViewer.computeSourceOffset(true);
			IReconciler reconciler = getNaturalSourceViewerConfiguration().getReconciler(sourceViewer);
			if (reconciler != null) {
				IReconcilingStrategy reconcilingStrategy = reconciler
						.getReconcilingStrategy(IDocument.DEFAULT_CONTENT_TYPE);
				if (reconcilingStrategy instanceof IAdaptable) {
					if (((NaturalReconcilingStrategy) reconcilingStrategy).isParsing()) {
						return null;
					}
					INaturalParsingUnit parsingUnit = ((IAdaptable) reconcilingStrategy)
							.getAdapter(INaturalParsingUnit.class);
					if (parsingUnit != null)
						sourceReference = parsingUnit.getSourceReference(offset);
				}
			}
		}

		return sourceReference;
	}

	/**
	 * Same lookup path as computeHighlightRangeSourceReference, but it asks the parsing unit for
	 * occurrence locations at the offset, filtered by the kinds in activeOcc.
	 */
	private IOccurrenceLocation[] computeOccurrenceLocations(int offset) {

		IOccurrenceLocation[] occurrenceLocations = null;
		ISourceViewer sourceViewer = getSourceViewer();
		if (sourceViewer instanceof NaturalSourceViewer) {
			IReconciler reconciler = getNaturalSourceViewerConfiguration().getReconciler(sourceViewer);
			if (reconciler != null) {
				IReconcilingStrategy reconcilingStrategy = reconciler
						.getReconcilingStrategy(IDocument.DEFAULT_CONTENT_TYPE);
				if (reconcilingStrategy instanceof IAdaptable) {
					if (((NaturalReconcilingStrategy) reconcilingStrategy).isParsing()) {
						return null;
					}
					INaturalParsingUnit parsingUnit = ((IAdaptable) reconcilingStrategy)
							.getAdapter(INaturalParsingUnit.class);
					if (parsingUnit != null) {
						occurrenceLocations = parsingUnit.getOccurrenceLocations(offset, activeOcc);
					}
				}
			}
		}
		return occurrenceLocations;
	}

	protected void synchronizeOutlinePage(ISourceReference element) {
		synchronizeOutlinePage(element, true);
	}

	/**
	 * When checkIfOutlinePageActive is true and the outline has focus, the outline is left alone
	 * so the user's own selection there is not overwritten.
	 */
	protected void synchronizeOutlinePage(ISourceReference element, boolean checkIfOutlinePageActive) {
		if (editorOutlinePage != null) {
			if (!checkIfOutlinePageActive || !isNaturalOutlinePageActive()) {
				// The listener is removed around select, because select fires a selection event
				// that would otherwise call handleOutlineSelectionChanged and move the editor
				// again.
				fOutlineSelectionChangedListener.uninstall(editorOutlinePage);
				editorOutlinePage.select(element);
				fOutlineSelectionChangedListener.install(editorOutlinePage);
			}
		}
	}

	/**
	 * Returns whether the outline page of the editor has the focus.
	 *
	 * @return <code>true</code> if the outline page has the focus, e.g. if
	 *         {@link #editorOutlinePage} is the current page of the
	 *         {@link org.eclipse.ui.views.contentoutline.ContentOutline} part.
	 */
	private boolean isNaturalOutlinePageActive() {
		IWorkbenchPart part = getActivePart();
		return part instanceof ContentOutline && ((ContentOutline) part).getCurrentPage() == editorOutlinePage;
	}

	/**
	 * The active part comes from the window's part service and may be any view or editor.
	 */
	private IWorkbenchPart getActivePart() {
		IWorkbenchWindow window = getSite().getWorkbenchWindow();
		IPartService service = window.getPartService();
		return service.getActivePart();
	}

	/**
	 * A null region falls back to a zero-length indication at the caret's source offset; nothing
	 * happens unless the viewer is a NaturalSourceViewer.
	 */
	private void setRangeIndicator(IRegion region) {
		ISourceViewer sourceViewer = getSourceViewer();
		NaturalSourceViewer naturalSourceViewer = (sourceViewer instanceof NaturalSourceViewer)
				? (NaturalSourceViewer) sourceViewer : null;
		if (naturalSourceViewer != null) {
			if (region != null) {
				naturalSourceViewer.setRangeIndication(region.getOffset(), region.getLength(), false);
			} else {
				naturalSourceViewer.setRangeIndication(naturalSourceViewer.computeSourceOffset(true), 0, false);
			}
		}
	}

	/**
	 * Factory for the viewer; an override must still return a ProjectionViewer, because
	 * createSourceViewer casts the result.
	 */
	protected ISourceViewer createNaturalSourceViewer(Composite parent, IVerticalRuler ruler,
			IOverviewRuler overviewRuler, boolean isOverviewRulerVisible, int styles, IPreferenceStore store,
			NaturalSourceViewerConfiguration sourceViewerConfiguration) {

		return new NaturalSourceViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles, store,
				sourceViewerConfiguration);
	}

	@Override
	protected boolean affectsTextPresentation(PropertyChangeEvent event) {
		return super.affectsTextPresentation(event);
	}

	protected void setOutlinerContextMenuId(String menuId) {
		this.outlinerContextMenuId = menuId;
	}

	/**
	 * The folding group binds to getViewer, so this relies on the viewer already existing when the
	 * superclass calls createActions.
	 */
	@Override
	protected void createActions() {
		super.createActions();

		fActionGroups = new CompositeActionGroup(new ActionGroup[] {});

		fFoldingGroup = new FoldingActionGroup(this, getViewer());
	}

	/**
	 * The finally block hands every event to the superclass, including those handled here that
	 * return early.
	 */
	@Override
	protected void handlePreferenceStoreChanged(PropertyChangeEvent event) {
		String property = event.getProperty();

		try {

			ISourceViewer sourceViewer = getSourceViewer();
			if (sourceViewer == null) {
				return;
			}

			// The folding change is applied through ControlToggleFolding, which waits until the
			// editor is visible.
			if ("source.editor.syntax.folding.enable".equals(property)) {
				if (sourceViewer instanceof ProjectionViewer) {
					new ControlToggleFolding().runWhenNextVisible();
				}
				return;
			}

			// Both occurrence preferences are read back from the Natural preference store rather
			// than from the event's new value.
			if ("source.editor.syntax.variables.occurrences.enable".equals(property)) {
				IPreferenceStore store = NaturalPreferenceContext.getPreferenceStore();
				boolean isVariableOcc = store.getBoolean("source.editor.syntax.variables.occurrences.enable");
				maintainOccurrennceStatus(isVariableOcc, EMarkOccurrencesType.VARIABLES);
				return;
			}

			else if ("source.editor.syntax.callee.occurrences.enable".equals(property)) {
				IPreferenceStore store = NaturalPreferenceContext.getPreferenceStore();
				boolean isCalleeOcc = store.getBoolean("source.editor.syntax.callee.occurrences.enable");
				maintainOccurrennceStatus(isCalleeOcc, EMarkOccurrencesType.CALLED_OBJECTS);
				return;
			}
		} finally {
			super.handlePreferenceStoreChanged(event);
		}
	}

	/**
	 * Example: enabling VARIABLES on an empty set installs the finder and gives {VARIABLES};
	 * enabling CALLED_OBJECTS only adds to the set; disabling VARIABLES leaves {CALLED_OBJECTS}
	 * and the finder stays; disabling CALLED_OBJECTS empties the set and uninstalls it.
	 */
	private void maintainOccurrennceStatus(boolean isActive, EMarkOccurrencesType occKind) {

		if (isActive) {
			if (activeOcc.isEmpty()) {
				installOccurrencesFinder(true);
			}
			activeOcc.add(occKind);
		} else {
			activeOcc.remove(occKind);
			if (activeOcc.isEmpty()) {
				uninstallOccurrencesFinder();
			}
		}
	}

	protected ActionGroup getActionGroup() {
		return fActionGroups;
	}

	/**
	 * Forwards every editor selection change, after it settles, to the outer selectionChanged.
	 */
	private class EditorSelectionChangedListener extends AbstractSelectionChangedListener {

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			NaturalSourceEditorBase.this.selectionChanged();
		}
	}

	/**
	 * Updates the occurrence annotations whenever the editor selection changes.
	 */
	private class EditorSelectionChangedListenerForOccurences extends AbstractSelectionChangedListener {

		/**
		 * Setting the DEBUGENGINE system property to any value turns off occurrence updates.
		 */
		@Override
		public void selectionChanged(SelectionChangedEvent event) {

			// allow to switch-off Marking of Occurrences in the Debug use cases
			String debugEngine = System.getProperty("DEBUGENGINE");
			if (debugEngine == null) {
				ISelection selection = event.getSelection();
				if (selection instanceof TextSelection) {
					TextSelection textSelection = (TextSelection) selection;
					// If the cursor joins 2 occurrences, the selection length may be >0. In
					// such case, we take the
					// highlighting of the left occurrence by using offSet+len-1
					int len = textSelection.getLength();
					int reloffset = textSelection.getOffset();
					// Example: offset 10 and length 0 gives 10; offset 10 and length 5 gives 15,
					// and the decrement makes it 14, the last selected character.
					int offset = reloffset + len;
					if (len > 0) {
						offset--;
					}
					updateOccurrenceAnnotations(offset);
				}
			}
		}
	}

	/**
	 * Runs a given operation as soon as the editor is becoming visible. Removes
	 * itself as part listener after having run the operation.
	 */
	private final class ControlToggleFolding implements IPartListener2 {

		/**
		 * The page this toggler is registered on as a part listener, or null when it is not
		 * registered.
		 */
		private IWorkbenchPage fPage;

		/**
		 * Toggles the projection mode if it differs from the folding preference.
		 */
		private void toggleFolding() {
			// Toggles only when the viewer's projection mode differs from the preference, so a
			// call when the two already agree changes nothing.
			ISourceViewer sourceViewer = getSourceViewer();
			if (sourceViewer instanceof ProjectionViewer) {
				ProjectionViewer pv = (ProjectionViewer) sourceViewer;
				if (pv.isProjectionMode() != isFoldingEnabled()) {
					if (pv.canDoOperation(ProjectionViewer.TOGGLE)) {
						pv.doOperation(ProjectionViewer.TOGGLE);
					}
				}
			}
		}

		/**
		 * If the editor part is visible, the operation is run immediately. If not, the
		 * operation is run as soon as this editor becomes visible again.
		 */
		public void runWhenNextVisible() {
			// If a toggler is already waiting, this call cancels it and returns without toggling
			// or registering itself.
			if (controlFolding != null) {
				controlFolding.cancel();
				return;
			}

			// With no site, the code skips the visibility check and toggles at once.
			IWorkbenchPartSite site = getSite();
			if (site != null) {
				IWorkbenchPage page = site.getPage();
				if (!page.isPartVisible(NaturalSourceEditorBase.this)) {
					fPage = page;
					controlFolding = this;
					page.addPartListener(this);
					return;
				}
			}

			toggleFolding();
		}

		/**
		 * Cancels this toggler.
		 */
		private void cancel() {
			// Removes the part listener and clears the shared field only when it still points at
			// this toggler.
			if (fPage != null) {
				fPage.removePartListener(this);
				fPage = null;
			}

			if (controlFolding == this)
				controlFolding = null;
		}

		@Override
		public void partVisible(IWorkbenchPartReference partRef) {
			// Reacts only to this editor becoming visible; it cancels first so the listener is
			// removed before toggling.
			if (NaturalSourceEditorBase.this.equals(partRef.getPart(false))) {
				cancel();
				toggleFolding();
			}
		}

		@Override
		public void partClosed(IWorkbenchPartReference partRef) {
			// Closing the editor drops the pending toggle so the listener does not stay on the
			// page.
			if (NaturalSourceEditorBase.this.equals(partRef.getPart(false)))
				cancel();
		}

		@Override
		public void partActivated(IWorkbenchPartReference partRef) {
		}

		@Override
		public void partBroughtToTop(IWorkbenchPartReference partRef) {
		}

		@Override
		public void partDeactivated(IWorkbenchPartReference partRef) {
		}

		@Override
		public void partOpened(IWorkbenchPartReference partRef) {
		}

		@Override
		public void partHidden(IWorkbenchPartReference partRef) {
		}

		@Override
		public void partInputChanged(IWorkbenchPartReference partRef) {
		}
	}

    /**
     * Returns the widget line of the caret.
     *
     * @return the widget line, or <code>0</code> if not found
     */
    protected int computeSourceLine() {
    	ISourceViewer sourceViewer = getSourceViewer();
        if (sourceViewer == null)
            return 0;

        StyledText styledText = sourceViewer.getTextWidget();
        if (styledText == null)
            return 0;

        int line = 0;
        if (sourceViewer instanceof ITextViewerExtension5) {
            ITextViewerExtension5 extension = (ITextViewerExtension5)sourceViewer;
            line = extension.widgetLineOfWidgetOffset(styledText.getCaretOffset());
        }
        return line;
    }

	/**
	 * Read from the Natural preference store, not from the editor's combined store.
	 */
	protected boolean isFoldingEnabled() {
		return NaturalPreferenceContext.getPreferenceStore()
				.getBoolean("source.editor.syntax.folding.enable");
	}

	/**
	 * Besides answering, it adds each enabled kind to activeOcc; it never removes kinds from the
	 * set.
	 */
	protected boolean isOccurrencesEnabled() {
		boolean isVariable = NaturalPreferenceContext.getPreferenceStore()
				.getBoolean("source.editor.syntax.variables.occurrences.enable");
		boolean isCallee = NaturalPreferenceContext.getPreferenceStore()
				.getBoolean("source.editor.syntax.callee.occurrences.enable");

		if (isVariable)
			activeOcc.add(EMarkOccurrencesType.VARIABLES);
		if (isCallee)
			activeOcc.add(EMarkOccurrencesType.CALLED_OBJECTS);
		return isVariable || isCallee;
	}

	/**
	 * Reads getPreferenceStore at call time, so the store must already be set, as initializeEditor
	 * ensures.
	 */
	private NaturalSourceViewerConfiguration createNaturalSourceViewerConfiguration(
			boolean isForSemanticHighlighting) {
		return new NaturalSourceViewerConfiguration(getPreferenceStore(), this);
	}

	private boolean isSyntaxHighlightingEnabled() {
		return true;
	}

	/**
	 * Gets a shell to parent other shells.
	 *
	 * @return a shell to parent other shells.
	 */
	private Shell getShell() {
		IWorkbenchPartSite site = getSite();
		if (site == null)
			return null;

		Shell shell = site.getShell();
		if (shell == null || shell.isDisposed())
			return null;

		return shell;
	}

	/**
	 * Prepares delayed projection under the condition below, then lets the superclass load the
	 * input into the viewer.
	 */
	private void internalDoSetInput(IEditorInput input) throws CoreException {

		ISourceViewer sourceViewer = getSourceViewer();
		NaturalSourceViewer naturalSourceViewer = (sourceViewer instanceof NaturalSourceViewer)
				? (NaturalSourceViewer) sourceViewer : null;
		if (naturalSourceViewer != null) {
			IPreferenceStore store = getPreferenceStore();
			if (naturalSourceViewer != null && isFoldingEnabled() && store == null)
				naturalSourceViewer.prepareDelayedProjection();
		}

		super.doSetInput(input);
	}

	/**
	 * Returns the plugin's combined store whatever the input is.
	 */
	private IPreferenceStore createCombinedPreferenceStore(IEditorInput input) {
		return NaturalSourceEditorPlugin.getDefault().getCombinedPreferenceStore();
	}

	/**
	 * This method is to be called to associate the help id to the {@link ITextViewer}
	 */
	private void setHelp(ITextViewer viewer) {
		// Uses the field directly; createSourceViewer has already filled it through
		// getNaturalSourceViewerConfiguration before calling setHelp.
		NaturalSourceEditorHelpListener listener = new NaturalSourceEditorHelpListener(naturalSourceViewerConfiguration,
				viewer);
		StyledText st = viewer.getTextWidget();
		st.addHelpListener(listener);

	}

	/**
	 * Handles outline selections only when the outline part is active and no parse is running, so
	 * selections set programmatically while the editor has focus are ignored.
	 */
	class OutlineSelectionChangedListener extends AbstractSelectionChangedListener {

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			if (isOutlinePageActive() && !isParsing()) {
				handleOutlineSelectionChanged(event);
			}
		}

	}
	
	/**
	 * False when the configuration has no reconciler or its default strategy is not a
	 * NaturalReconcilingStrategy.
	 */
	public boolean isParsing() {
		
		boolean isParsing = false;
		ISourceViewer sourceViewer = getSourceViewer();
		IReconciler reconciler = getNaturalSourceViewerConfiguration().getReconciler(sourceViewer);
		if (reconciler != null) {
			IReconcilingStrategy reconcilingStrategy = reconciler
					.getReconcilingStrategy(IDocument.DEFAULT_CONTENT_TYPE);
			if (reconcilingStrategy instanceof NaturalReconcilingStrategy) {
				NaturalReconcilingStrategy naturalReconcilingStrategy = (NaturalReconcilingStrategy) reconcilingStrategy;
				isParsing = naturalReconcilingStrategy.isParsing();
			}
		}
		return isParsing;
		
	}


	/**
	 * Returns whether the outline page of the editor has the focus.
	 *
	 * @return <code>true</code> if the outline page has the focus, e.g. if
	 *         {@link #editorOutlinePage} is the current page of the
	 *         {@link org.eclipse.ui.views.contentoutline.ContentOutline} part.
	 */
	private boolean isOutlinePageActive() {
		IWorkbenchPart part = getActivePart();
		return part instanceof ContentOutline && ((ContentOutline) part).getCurrentPage() == editorOutlinePage;
	}

	/**
	 * The selection must be an IStructuredSelection. Each element is mapped to a text range and
	 * selected in turn, so with several elements the last one decides the final selection.
	 */
	protected void handleOutlineSelectionChanged(SelectionChangedEvent event) {

		ISelection selection = event.getSelection();

		Iterator iter = ((IStructuredSelection) selection).iterator();
		
		while (iter.hasNext()) {

			Object o = iter.next();

			INode node = null;

			if (o instanceof IOutlineNode) {
				IOutlineNode outlineNode = (IOutlineNode) o;
				node = outlineNode.getNode();
			}

			if (node instanceof INaturalASTNode) {
				INaturalASTNode naturalASTNode = (INaturalASTNode) node;

				// For a symbol in the DATA AREA, walk up to the enclosing data definition node
				if (naturalASTNode instanceof INaturalASTSymbolBaseNode) {
					INaturalASTSymbolBaseNode symbolBaseNode = (INaturalASTSymbolBaseNode) naturalASTNode;
					if (symbolBaseNode.isInDataArea()) {
						// If no enclosing parameter, local, context, object or global node exists,
						// the walk ends at null and nothing is selected for this element.
						while (naturalASTNode != null) {
							if (naturalASTNode instanceof INaturalASTParameterNode
									|| naturalASTNode instanceof INaturalASTLocalNode
									|| naturalASTNode instanceof INaturalASTContextNode
									|| naturalASTNode instanceof INaturalASTObjectNode
									|| naturalASTNode instanceof INaturalASTGlobalNode) {
								break;
							}
							naturalASTNode = (INaturalASTNode) naturalASTNode.getParent();
						}
					}
				}

				if (naturalASTNode != null) {
					ITokenForEditor token = naturalASTNode.getTokenForPosition();
					// A node without a token selects the empty range at offset 0, the start of the
					// document.
					int offset = 0;
					int length = 0;
					if (token != null) {
						offset = token.getOffset();
						length = token.getLength();
					}
					// The cursor is moved only when the editor is not the active part, for example
					// when the click came from the outline.
					setSelection(!isActivePart(), offset, length);
				}
			} else if (node instanceof ISourceFragmentNode) {
				ISourceFragmentNode sourceFragmentNode = (ISourceFragmentNode) node;
				// Source fragment nodes are located by their tag partition instead of a token.
				int offset = sourceFragmentNode.getTagPartition().getOffset();
				int length = sourceFragmentNode.getTagPartition().getLength();
				setSelection(!isActivePart(), offset, length);
			}

		}
	}

	/**
	 * Tells whether the editor (and not the outline page) is the active part.
	 *
	 * @return <code>true</code> if the active part is the editor and not the
	 *         outline page
	 */
	protected boolean isActivePart() {
		IWorkbenchPart part = getActivePart();
		return part != null && part.equals(this);
	}

	/**
	 * Sets the highlight range and selects the given text range, scrolling the
	 * editor so that it is visible.
	 *
	 * @param moveCursorToSelection whether the cursor is moved to the highlight range
	 * @param offset the start offset
	 * @param length the length
	 */
	public void setSelection(boolean moveCursorToSelection, int offset, int length) {

		assert offset >= 0 : "Invalid offset";
		assert length >= 0 : "Invalid length";

		setHighlightRange(offset, length, moveCursorToSelection);

		ISourceViewer sourceViewer = getSourceViewer();
		StyledText textWidget = sourceViewer.getTextWidget();
		try {
			textWidget.setRedraw(false);
			sourceViewer.revealRange(offset, length);
			sourceViewer.setSelectedRange(offset, length);
		} finally {
			textWidget.setRedraw(true);
		}
	}

	/**
	 * Records the current position in the workbench navigation history.
	 */
	public void setNavigationHistory() {
		markInNavigationHistory();
	}

	protected boolean isMarkingOccurrences() {
		return true;
	}

	/**
	 * Installs the OccurrencesFinder which is a listener observing
	 * selection changes (cursor movements)
	 */
	protected void installOccurrencesFinder(boolean forceUpdate) {
		fMarkOccurrenceAnnotations = true;

		if (editorSelectionChangedListenerForOccurrences == null) {
			editorSelectionChangedListenerForOccurrences = new EditorSelectionChangedListenerForOccurences();
			editorSelectionChangedListenerForOccurrences.install(getSelectionProvider());
		}

		if (fOccurrencesFinderJobCanceler == null) {
			fOccurrencesFinderJobCanceler = new OccurrencesFinderJobCanceler();
			fOccurrencesFinderJobCanceler.install();
		}

		getNaturalSourceViewerConfiguration().addParserTerminatedListener(this);
	}

	/**
	 * Uninstalls the OccurrenceFinder.
	 */
	protected void uninstallOccurrencesFinder() {
		if (editorSelectionChangedListenerForOccurrences != null) {
			editorSelectionChangedListenerForOccurrences.uninstall(getSelectionProvider());
			editorSelectionChangedListenerForOccurrences = null;
		}

		if (fOccurrencesFinderJob != null) {
			fOccurrencesFinderJob.cancel();
			fOccurrencesFinderJob = null;
		}

		if (fOccurrencesFinderJobCanceler != null) {
			fOccurrencesFinderJobCanceler.uninstall();
			fOccurrencesFinderJobCanceler = null;
		}

		getNaturalSourceViewerConfiguration().removeParserTerminatedListener(this);

		removeOccurrenceAnnotations();
		fMarkOccurrenceAnnotations = false;
	}

	/**
	 * Cancels the occurrences finder job upon document changes.
	 */
	class OccurrencesFinderJobCanceler implements IDocumentListener, ITextInputListener {

		public void install() {
			ISourceViewer sourceViewer = getSourceViewer();
			if (sourceViewer == null)
				return;

			StyledText text = sourceViewer.getTextWidget();
			if (text == null || text.isDisposed())
				return;

			sourceViewer.addTextInputListener(this);

			IDocument document = sourceViewer.getDocument();
			if (document != null)
				document.addDocumentListener(this);
		}

		/**
		 * Removes the document listener from the provider's document for the current input, which
		 * install attached through the viewer.
		 */
		public void uninstall() {
			ISourceViewer sourceViewer = getSourceViewer();
			if (sourceViewer != null)
				sourceViewer.removeTextInputListener(this);

			IDocumentProvider documentProvider = getDocumentProvider();
			if (documentProvider != null) {
				IDocument document = documentProvider.getDocument(getEditorInput());
				if (document != null)
					document.removeDocumentListener(this);
			}
		}

		/*
		 * @see IDocumentListener#documentAboutToBeChanged
		 */
		public void documentAboutToBeChanged(DocumentEvent event) {
			// Sets the job's flag so a job still running stops at its next check instead of adding
			// annotations at offsets the edit is about to move.
			if (fOccurrencesFinderJob != null) {
				fOccurrencesFinderJob.doCancel();
			}
		}

		/*
		 * @see IDocumentListener#documentChanged
		 */
		public void documentChanged(DocumentEvent event) {
		}

		/*
		 * @see
		 * org.eclipse.jface.text.ITextInputListener#inputDocumentAboutToBeChanged(org.
		 * eclipse.jface.text.IDocument,
		 * org.eclipse.jface.text.IDocument)
		 */
		public void inputDocumentAboutToBeChanged(IDocument oldInput, IDocument newInput) {
			if (oldInput == null)
				return;

			oldInput.removeDocumentListener(this);
		}

		/*
		 * @see
		 * org.eclipse.jface.text.ITextInputListener#inputDocumentChanged(org.eclipse.
		 * jface.text.IDocument,
		 * org.eclipse.jface.text.IDocument)
		 */
		public void inputDocumentChanged(IDocument oldInput, IDocument newInput) {
			if (newInput == null)
				return;

			newInput.addDocumentListener(this);
		}
	}

	/**
	 * Finds and marks occurrence annotations.
	 */
	class OccurrencesFinderJob extends Job {

		private final IDocument fDocument;
		private final ISelection fSelection;
		private final IOccurrenceLocation[] fLocations;
		private final ISelectionValidator fPostSelectionValidator;
		/**
		 * Set by doCancel; checked together with the monitor, since a plain cancel does not reach
		 * a job that was started by calling run directly.
		 */
		private boolean fCanceled = false;

		public OccurrencesFinderJob(IDocument document, IOccurrenceLocation[] locations, ISelection selection) {
			super("OccurrencesFinderJob");
			fDocument = document;
			fSelection = selection;

			fLocations = locations;

			if (getSelectionProvider() instanceof ISelectionValidator)
				fPostSelectionValidator = (ISelectionValidator) getSelectionProvider();
			else
				fPostSelectionValidator = null;
		}

		void doCancel() {
			fCanceled = true;
			cancel();
		}

		private boolean isCanceled(IProgressMonitor progressMonitor) {
			// Also counts as canceled while a linked-mode model is installed on the document,
			// leaving linked editing free of occurrence annotations.
			return fCanceled || progressMonitor.isCanceled() || LinkedModeModel.hasInstalledModel(fDocument);
		}

		/*
		 * @see Job#run(org.eclipse.core.runtime.IProgressMonitor)
		 */
		public IStatus run(IProgressMonitor progressMonitor) {
			if (isCanceled(progressMonitor))
				return Status.CANCEL_STATUS;

			ITextViewer textViewer = getViewer();

			if (textViewer == null)
				return Status.CANCEL_STATUS;

			IDocument document = textViewer.getDocument();
			if (document == null)
				return Status.CANCEL_STATUS;

			IDocumentProvider documentProvider = getDocumentProvider();
			if (documentProvider == null)
				return Status.CANCEL_STATUS;

			IAnnotationModel annotationModel = documentProvider.getAnnotationModel(getEditorInput());
			if (annotationModel == null)
				return Status.CANCEL_STATUS;

			// Add occurrence annotations
			int length = fLocations.length;
			Map annotationMap = new HashMap(length);
			for (int i = 0; i < length; i++) {

				if (isCanceled(progressMonitor))
					return Status.CANCEL_STATUS;

				IOccurrenceLocation location = fLocations[i];

				Position position = new Position(location.getOffset(), location.getLength());

				String description = location.getDescription();

				// Every annotation uses the same type string, so all occurrences share one
				// presentation.
				String annotationType = "org.eclipse.jdt.ui.occurrences";

				annotationMap.put(new Annotation(annotationType, false, description), position);
			}

			if (isCanceled(progressMonitor))
				return Status.CANCEL_STATUS;

			// With IAnnotationModelExtension, old and new annotations are replaced in one call;
			// otherwise the old ones are removed first and the new ones added one by one.
			synchronized (getLockObject(annotationModel)) {
				if (annotationModel instanceof IAnnotationModelExtension) {
					((IAnnotationModelExtension) annotationModel).replaceAnnotations(fOccurrenceAnnotations,
							annotationMap);
				} else {
					removeOccurrenceAnnotations();

					Iterator iter = annotationMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry mapEntry = (Map.Entry) iter.next();
						annotationModel.addAnnotation((Annotation) mapEntry.getKey(), (Position) mapEntry.getValue());
					}
				}
				// Remembers the new annotations so the next run or removeOccurrenceAnnotations can
				// take them out.
				fOccurrenceAnnotations = (Annotation[]) annotationMap.keySet()
						.toArray(new Annotation[annotationMap.keySet().size()]);
			}

			return Status.OK_STATUS;
		}
	}

	/**
	 * Uses the model's own lock when it provides one, falling back to the model object, so this
	 * code and other users of the model lock the same object.
	 */
	private Object getLockObject(IAnnotationModel annotationModel) {
		if (annotationModel instanceof ISynchronizable) {
			Object lock = ((ISynchronizable) annotationModel).getLockObject();
			if (lock != null)
				return lock;
		}
		return annotationModel;
	}

	/**
	 * Updates the occurrence annotations for the given offset.
	 *
	 * @param offset the document offset
	 */
	protected void updateOccurrenceAnnotations(int offset) {

		if (fOccurrencesFinderJob != null)
			fOccurrencesFinderJob.cancel();

		if (!fMarkOccurrenceAnnotations)
			return;

		IDocument document = this.getSourceViewer().getDocument();
		if (document == null)
			return;

		IOccurrenceLocation[] locations = computeOccurrenceLocations(offset);
		if (locations == null || locations.length == 0)
			return;

		fOccurrencesFinderJob = new OccurrencesFinderJob(document, locations, getSelectionProvider().getSelection());
		// The job's run method is called directly on the calling thread with a fresh monitor
		// instead of being scheduled.
		fOccurrencesFinderJob.run(new NullProgressMonitor());
	}

	/**
	 * Removes all occurrence annotations from the editor's document.
	 */
	void removeOccurrenceAnnotations() {
		IDocumentProvider documentProvider = getDocumentProvider();
		if (documentProvider == null)
			return;

		IAnnotationModel annotationModel = documentProvider.getAnnotationModel(getEditorInput());
		if (annotationModel == null || fOccurrenceAnnotations == null)
			return;

		synchronized (getLockObject(annotationModel)) {
			if (annotationModel instanceof IAnnotationModelExtension) {
				((IAnnotationModelExtension) annotationModel).replaceAnnotations(fOccurrenceAnnotations, null);
			} else {
				int length = fOccurrenceAnnotations.length;
				for (int i = 0; i < length; i++)
					annotationModel.removeAnnotation(fOccurrenceAnnotations[i]);
			}
			fOccurrenceAnnotations = null;
		}
	}

	/**
	 * After a parse, annotations placed from the previous tree are removed; markers are refreshed
	 * only when an external modification triggered the parse, and then the subclass hook runs.
	 */
	@Override
	public void parserTerminated(IParser parser, boolean isTriggeredByExternalModification) {
		removeOccurrenceAnnotations();
		if (isTriggeredByExternalModification) {
			parser.updateMarkers();
		}
		positionToMarkedCalledObjects();
	}

	/**
	 * Hook that runs after each parse; it does nothing here and subclasses may override it.
	 */
	protected void positionToMarkedCalledObjects() {

	}

	@Override
	public String toString() {
		// Appends the part name to the default description.
		return super.toString() + " (" + getPartName() + ")";
	}
}
