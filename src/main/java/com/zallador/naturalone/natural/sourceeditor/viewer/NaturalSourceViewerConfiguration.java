/*
 * Configures a JFace source viewer for a Natural editor: reconciling, syntax presentation, content
 * assist, annotation hovers, an information presenter, hyperlink targets and undo. Most parts are
 * built on first request and cached in fields. The document provider, input and document are
 * fetched through the editor on first use, and the annotation model is fetched through it on every
 * call. A reconciler and its strategy exist only for Natural sources that are not TEXT objects,
 * and that strategy is the parsing unit handed out by getAdapter and passed, as a parser, to
 * parser-terminated listeners. The presentation reconciler asks getReconciler, so whichever is
 * requested first creates the reconciler.
 */
package com.zallador.naturalone.natural.sourceeditor.viewer;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.parser.internal.IParser;
import com.zallador.naturalone.natural.sourceeditor.auxiliary.HTMLAnnotationHover;
import com.zallador.naturalone.natural.sourceeditor.contentassist.ContentAssistProcessor;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.INaturalParsingUnit;
import com.zallador.naturalone.natural.sourceeditor.folding.INaturalParserTerminatedListener;
import com.zallador.naturalone.natural.sourceeditor.reconcile.INaturalReconciler;
import com.zallador.naturalone.natural.sourceeditor.reconcile.NaturalPresentationReconciler;
import com.zallador.naturalone.natural.sourceeditor.reconcile.NaturalReconciler;
import com.zallador.naturalone.natural.sourceeditor.reconcile.NaturalReconcilingStrategy;

import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.information.IInformationPresenter;
import org.eclipse.jface.text.information.IInformationProvider;
import org.eclipse.jface.text.information.InformationPresenter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Source viewer configuration for Natural editors.
 * 
 */
public class NaturalSourceViewerConfiguration extends TextSourceViewerConfiguration implements
        INaturalSourceViewerConfiguration, IAdaptable
{

    /**
     * Created together with reconciler in getReconciler and set back to null with it;
     * processParserTerminatedListeners and getAdapter draw the parsing unit from it.
     */
    private NaturalReconcilingStrategy reconcilingStrategy;

    private NaturalReconciler reconciler;

    /**
     * Set once in the constructor; while null, the lazy getters below skip fetching and return
     * whatever is cached, initially null.
     */
    private ITextEditor textEditor;

    /**
     * Captured once in the constructor from the superclass, so the partitioning never changes for
     * the life of this configuration.
     */
    private String documentPartitioning;

    private IDocumentProvider documentProvider;

    private PresentationReconciler presentationReconciler;

    /**
     * Cached after the first successful lookup and not cleared by setEditorInput.
     */
    private IDocument document;

    /**
     * Only remembers the last result; getAnnotationModel re-reads it from the provider on every
     * call while an editor exists.
     */
    private IAnnotationModel model;

    /**
     * Either injected through setEditorInput or taken from the editor on first request.
     */
    private IEditorInput input;

    /** List of ParserTerminatedListener registered to this */
    private ListenerList parserTerminatedListeners = new ListenerList(ListenerList.IDENTITY);

    /** Target id of the Natural hyperlink detectors. */
    private static final String HYPERLINK_TARGET = "com.zallador.naturalone.natural." //$NON-NLS-1$
            + "sourceeditor.naturalCode"; //$NON-NLS-1$

    /**
     * Constructor.
     * 
     * @param preferenceStore
     *            The store for preferences
     * @param editor
     *            The associated editor
     */
    public NaturalSourceViewerConfiguration(final IPreferenceStore preferenceStore, final ITextEditor editor)
    {

        // The superclass keeps the store in fPreferenceStore, which getUndoManager reads later.
        super(preferenceStore);
        textEditor = editor;
        // documentPartitioning is still null at this point, so this call falls through to the
        // superclass and captures its value.
        documentPartitioning = getConfiguredDocumentPartitioning(null);
        initializeScanners();

    }

    @SuppressWarnings("unchecked")
    @Override
    protected Map getHyperlinkDetectorTargets(final ISourceViewer sourceViewer)
    {

        // The superclass map is changed in place and returned; detectors registered for the
        // Natural target id receive the editor as their adapter context.
        Map targets = super.getHyperlinkDetectorTargets(sourceViewer);
        targets.put(HYPERLINK_TARGET, textEditor);
        return targets;
    }

    /** {@inheritDoc} */
    public IAnnotationModel getAnnotationModel()
    {

        // Unlike the other getters this does not cache: each call with an editor asks the provider
        // again, so a changed input yields that input's model. Without an editor, the last fetched
        // model, initially null, is returned.
        if (getEditor() != null)
        {
            model = getDocumentProvider().getAnnotationModel(getEditorInput());
        }
        return model;
    }

    /**
     * Returns the document provider.
     * 
     * @return The document provider
     */
    public IDocumentProvider getDocumentProvider()
    {

        // Cached after the first lookup, so a provider the editor switches to later is not seen.
        if (getEditor() != null && documentProvider == null)
        {
            documentProvider = getEditor().getDocumentProvider();
        }

        return documentProvider;

    }

    /** {@inheritDoc} */
    public IDocument getDocument()
    {

        // If the provider yields no document, the field stays null and the lookup is retried on
        // the next call.
        if (getEditor() != null && document == null)
        {
            document = getDocumentProvider().getDocument(getEditorInput());
        }
        return document;

    }

    /**
     * Returns the editor input.
     * 
     * @return The editor input
     */
    public IEditorInput getEditorInput()
    {

        // An input injected through setEditorInput takes precedence, because the editor is
        // consulted only while this field is null.
        if (input == null && getEditor() != null)
        {
            input = getEditor().getEditorInput();
        }

        return input;
    }

    /**
     * Sets the editor input.
     * 
     * @param input
     *            The editor input
     */
    public void setEditorInput(final IEditorInput input)
    {

        // Replaces the cached input; getAnnotationModel follows the new one, but getDocument keeps
        // returning the document it already cached.
        this.input = input;
    }

    @Override
    public IPresentationReconciler getPresentationReconciler(final ISourceViewer sourceViewer)
    {

        // Built once and handed whatever getReconciler returns at that moment, possibly null; a
        // reconciler created later is not passed to it.
        if (presentationReconciler == null)
        {
            presentationReconciler = new NaturalPresentationReconciler(
                getConfiguredDocumentPartitioning(sourceViewer),
                getReconciler(sourceViewer));
        }
        return presentationReconciler;

    }

    @Override
    public IReconciler getReconciler(final ISourceViewer sourceViewer)
    {

        // Re-checked on every call, so a source that no longer qualifies drops the cached
        // reconciler and strategy here.
        if (installReconciler())
        {
            // A null viewer never creates them; such a call returns the cached reconciler or null.
            if (reconcilingStrategy == null && sourceViewer != null)
            {
                // The strategy receives this configuration, which is also an
                // INaturalReconcilingListener.
                reconcilingStrategy = new NaturalReconcilingStrategy(this, sourceViewer);
                reconciler = new NaturalReconciler(getEditor(), reconcilingStrategy, true);
                // Incremental, not allowed to modify the document, with a 500 ms delay.
                reconciler.setIsIncrementalReconciler(true);
                reconciler.setIsAllowedToModifyDocument(false);
                reconciler.setDelay(500);
            }
        }
        else
        {
            reconcilingStrategy = null;
            reconciler = null;
        }

        return reconciler;
    }

    @Override
    public IContentAssistant getContentAssistant(final ISourceViewer sourceViewer)
    {

        // A new assistant is built on every call; null, meaning no content assist, is returned
        // when there is no editor or no Natural object can be obtained.
        ITextEditor editor = getEditor();

        if (editor != null)
        {
            ContentAssistant assistant = new ContentAssistant();
            assistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
            INaturalObject naturalObject = null;
            IEditorInput locInput = getEditorInput();
            // File inputs are resolved through the editor's adapter; any other input is asked for
            // the Natural object itself.
            if (locInput instanceof IFileEditorInput)
            {
                naturalObject = ((IAdaptable) editor).getAdapter(INaturalObject.class);
            }
            else
            {
                naturalObject = ((IAdaptable) locInput).getAdapter(INaturalObject.class);
            }
            if (naturalObject == null)
            {
                return null;
            }
            // One processor for the single configured content type.
            IContentAssistProcessor naturalProcessor = new ContentAssistProcessor(getEditor(),
                    IDocument.DEFAULT_CONTENT_TYPE);
            assistant.setContentAssistProcessor(naturalProcessor, IDocument.DEFAULT_CONTENT_TYPE);
            assistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
            // Proposal details use the control built by getInformationControlCreator.
            assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));

            assistant.enableAutoActivation(true);
            assistant.enableAutoInsert(true);
            assistant.setStatusLineVisible(true);
            assistant.setStatusMessage("Press 'Tab' to enter"); //$NON-NLS-1$
            return assistant;
        }
        return null;
    }

    public IQuickAssistAssistant getQuickAssistAssistant(final ISourceViewer sourceViewer)
    {

        // Null means the viewer installs no quick assist.
        return null;
    }

    public IAnnotationHover getAnnotationHover(final ISourceViewer sourceViewer)
    {

        // The anonymous subclass limits the hover to annotations the vertical ruler displays.
        return new HTMLAnnotationHover(false)
        {

            /**
             * Determines if the annotation is shown in the vertical ruler.
             * 
             * @param annotation
             *            The annotation
             * @return <code>true</code> if the annotation is shown in the vertical ruler, otherwise
             *         <code>false</code>
             */
            @Override
            protected boolean isIncluded(final Annotation annotation)
            {

                return isShowInVerticalRuler(annotation);
            }
        };
    }

    public IAnnotationHover getOverviewRulerAnnotationHover(final ISourceViewer sourceViewer)
    {

        // Same as getAnnotationHover but filtered by overview ruler visibility, so each ruler's
        // hover lists only annotations that ruler draws.
        return new HTMLAnnotationHover(false)
        {

            /**
             * Determines if the annotation is shown in the overview ruler.
             * 
             * @param annotation
             *            The annotation
             * @return <code>true</code> if the annotation is shown in the overview ruler, otherwise
             *         <code>false</code>
             */
            @Override
            protected boolean isIncluded(final Annotation annotation)
            {

                return isShowInOverviewRuler(annotation);
            }
        };

    }

    @Override
    public ITextHover getTextHover(final ISourceViewer sourceViewer, final String contentType, final int stateMask)
    {

        // Null disables text hovers for every content type and state mask.
        return null;
    }

    /** {@inheritDoc} */
    public String[] getConfiguredContentTypes(final ISourceViewer sourceViewer)
    {

        // Only the default content type is declared, so the information provider registration in
        // getInformationPresenter covers exactly this one type.
        return new String[] { IDocument.DEFAULT_CONTENT_TYPE };

    }

    /** {@inheritDoc} */
    @Override
    public String getConfiguredDocumentPartitioning(final ISourceViewer sourceViewer)
    {

        // Returns the constructor's captured value; the superclass is consulted only if that value
        // is null.
        if (documentPartitioning != null)
        {
            return documentPartitioning;
        }
        return super.getConfiguredDocumentPartitioning(sourceViewer);
    }

    @Override
    public IInformationControlCreator getInformationControlCreator(final ISourceViewer sourceViewer)
    {

        // Each call returns a new creator; every control it makes carries the status hint shown
        // below the content.
        return new IInformationControlCreator()
        {

            public IInformationControl createInformationControl(final Shell parent)
            {

                return new DefaultInformationControl(parent,
                    "Press 'Tab' from proposal table or click for focus"); //$NON-NLS-1$
            }
        };
    }

    /** {@inheritDoc} */
    @Override
    public IInformationPresenter getInformationPresenter(final ISourceViewer sourceViewer)
    {

        // Uses the resizable, scrollable control from getInformationPresenterControlCreator.
        InformationPresenter presenter = new InformationPresenter(
            getInformationPresenterControlCreator(sourceViewer));
        presenter.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
        // One provider instance is registered for every configured content type.
        IInformationProvider provider = new NaturalInformationProvider(getEditor());
        String[] contentTypes = getConfiguredContentTypes(sourceViewer);
        for (int i = 0; i < contentTypes.length; i++)
        {
            presenter.setInformationProvider(provider, contentTypes[i]);
        }

        // The control is 60 characters wide and 10 high, enforced as both minimum and maximum
        // size.
        presenter.setSizeConstraints(60, 10, true, true);
        return presenter;

    }

    /** {@inheritDoc} */
    @Override
    public IInformationPresenter getOutlinePresenter(final ISourceViewer sourceViewer, final boolean doCodeResolve)
    {

        // Always null, whatever doCodeResolve is.
        InformationPresenter presenter = null;

        return presenter;

    }

    /** {@inheritDoc} */
    @Override
    public ITextEditor getEditor()
    {

        return textEditor;
    }

    /**
     * Initiates the scanners.
     */
    private void initializeScanners()
    {

    }

    /** {@inheritDoc} */
    public boolean isReconcilerRunning(final ISourceViewer sourceViewer)
    {

        // Asking getReconciler here can create the reconciler as a side effect when the viewer is
        // non-null.
        boolean isReconcilerRunning = false;

        IReconciler inReconciler = getReconciler(sourceViewer);

        // A null reconciler fails instanceof and yields false; otherwise the strategy for the
        // default content type is cast to NaturalReconcilingStrategy and asked whether it is
        // parsing.
        if (inReconciler instanceof INaturalReconciler)
        {
            NaturalReconcilingStrategy strategy = (NaturalReconcilingStrategy) inReconciler
                    .getReconcilingStrategy(IDocument.DEFAULT_CONTENT_TYPE);

            isReconcilerRunning = strategy.isParsing();
        }

        return isReconcilerRunning;
    }

    /**
     * Returns the information control creator for the information presenter
     * 
     * @param sourceViewer
     *            The source viewer
     * @return The information control creator for the information presenter
     */
    private IInformationControlCreator getInformationPresenterControlCreator(final ISourceViewer sourceViewer)
    {

        return new IInformationControlCreator()
        {

            public IInformationControl createInformationControl(final Shell parent)
            {

                // A resizable tool shell with both scroll bars and no status text.
                int shellStyle = SWT.RESIZE | SWT.TOOL;
                int style = SWT.V_SCROLL | SWT.H_SCROLL;
                return new DefaultInformationControl(parent, shellStyle, style, null);
            }
        };
    }

    /**
     * Checks whether the reconciler should be installed.
     * 
     * @return <code>true</code> if the reconciler should be installed, otherwise <code>false</code>
     */
    private boolean installReconciler()
    {

        // Only a Natural source whose type is not TEXT enables reconciling; any other object, or
        // none, gives false. textEditor must be non-null and adaptable here.
        boolean isEnabled = false;
        INaturalObject naturalObject = ((IAdaptable) textEditor).getAdapter(INaturalObject.class);
        if (naturalObject instanceof INaturalSource)
        {
            isEnabled = naturalObject.getType() != ENaturalObjectType.TEXT;
        }

        return isEnabled;
    }

    /**
     * {@inheritDoc}
     */
    public final void addParserTerminatedListener(final INaturalParserTerminatedListener listener)
    {

        // Locked on the list so concurrent add and remove calls do not interleave; with identity
        // comparison, registering the same instance twice keeps one entry.
        synchronized (parserTerminatedListeners)
        {
            parserTerminatedListeners.add(listener);
        }

    }

    /**
     * {@inheritDoc}
     */
    public final void removeParserTerminatedListener(final INaturalParserTerminatedListener listener)
    {

        synchronized (parserTerminatedListeners)
        {
            // Locks the same list as addParserTerminatedListener.
            parserTerminatedListeners.remove(listener);
        }

    }

    /**
     * {@inheritDoc}
     */
    public void processParserTerminatedListeners(final boolean isTriggeredByExternalModification)
    {

        // getListeners hands back an array, so listeners added or removed during this pass do not
        // affect it.
        Object[] listeners = parserTerminatedListeners.getListeners();
        // Precondition: the reconciling strategy exists, which holds only after getReconciler ran
        // with a non-null viewer for a non-TEXT source.
        INaturalParsingUnit naturalParsingUnit = (INaturalParsingUnit) reconcilingStrategy
                .getAdapter(INaturalParsingUnit.class);
        IParser parser = ((IAdaptable) naturalParsingUnit).getAdapter(IParser.class);
        // When the parser holds no source, no listener is notified.
        if (parser.getSource() != null)
        {
            for (int i = 0, length = listeners.length; i < length; i++)
            {
                ((INaturalParserTerminatedListener) listeners[i]).parserTerminated(parser,
                    isTriggeredByExternalModification);
            }
        }

    }

    @Override
    @SuppressWarnings("unchecked")
    public Object getAdapter(final Class adapter)
    {

        // Only INaturalParsingUnit is answered, and only when the reconciling strategy exists and
        // is adaptable; any other type gives null. NaturalHyperlinkDetector finds declarations
        // through this.
        if (INaturalParsingUnit.class.equals(adapter) && reconcilingStrategy instanceof IAdaptable)
        {
            return (INaturalParsingUnit) reconcilingStrategy.getAdapter(INaturalParsingUnit.class);
        }

        return null;
    }

    /** Returns an undo manager with the history size given in the preference store */
    @Override
    public IUndoManager getUndoManager(final ISourceViewer sourceViewer)
    {

        // The stored int is passed unchanged to NaturalTextViewerUndoManager; without a store or
        // without that key, the superclass undo manager is used.
        if (fPreferenceStore != null && fPreferenceStore.contains("undoHistorySize")) //$NON-NLS-1$
        {
            int undoHistorySize = fPreferenceStore.getInt("undoHistorySize"); //$NON-NLS-1$
            return new NaturalTextViewerUndoManager(undoHistorySize);
        }
        else
        {
            return super.getUndoManager(sourceViewer);
        }
    }

}
