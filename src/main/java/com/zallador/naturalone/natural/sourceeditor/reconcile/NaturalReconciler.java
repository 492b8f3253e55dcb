package com.zallador.naturalone.natural.sourceeditor.reconcile;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderListener;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderObjectProviderX;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.parser.internal.IParser;
import com.zallador.naturalone.natural.common.parser.internal.ITokenProvider;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectEnvironmentProperties;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectEnvironmentPropertiesChangedListener;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectParserPropertiesChangedListener;
import com.zallador.naturalone.natural.common.tools.NaturalThemeManager;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.INaturaDocumentProvider;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.INaturalParsingUnit;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;
import com.zallador.naturalone.natural.sourceeditor.main.NaturalSourceEditorPlugin;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Runs reconciling for a Natural source editor and decides when it must be rerun. Triggers come
 * from the workbench (part activation), the combined preference store, finished builder dependency
 * runs, and changes to project parser or environment properties. Each trigger either calls
 * forceReconciling at once, or sets a delayed flag that PartListener consumes the next time this
 * editor is activated. Initial and incremental processing are serialized on a lock that is shared
 * with the editor when it is a NaturalSourceEditor; isReconciling exposes whether a pass is in
 * progress. Listeners are only registered and removed when an editor is given.
 */
public class NaturalReconciler extends EclMonoReconciler implements INaturalReconciler, INaturalBuilderListener, INaturalProjectParserPropertiesChangedListener, INaturalProjectEnvironmentPropertiesChangedListener, IAdaptable
{

    /**
     * Records every activated part. When this editor becomes active and a reconcile was postponed,
     * it reconciles once and clears the flag.
     */
    private class PartListener implements IPartListener {
        public void partActivated(IWorkbenchPart part)   {
            currentActivePart = part;
            if (part == editor && isDelayedParsingOnActivation()) {
                forceReconciling();
                setDelayedParsingOnActivation(false);
            }
        }
        public void partBroughtToTop(IWorkbenchPart part) {
        }
        public void partClosed(IWorkbenchPart part) {
        }
        public void partDeactivated(IWorkbenchPart part) {
        }
        public void partOpened(IWorkbenchPart part) {
        }
    }

    /**
     * Only checks that a control is given; the shell events it receives are not acted on.
     */
    private static class ActivationListener extends ShellAdapter {

        public ActivationListener(Control control) {
            Assert.isNotNull(control);
        }

        public void shellActivated(ShellEvent e)     {
        }

        public void shellDeactivated(ShellEvent e)   {
        }
    }

    /**
     * Compared with the editor to choose between reconciling now and postponing until the editor
     * is activated.
     */
    private IWorkbenchPart currentActivePart;
    /**
     * Set when a relevant change arrives while the editor is not active (folding preferences) or
     * when setInitialReconcileDone returns true in listen(INaturalBuilder).
     */
    private boolean isDelayedParsingOnActivation = false;

    private ITextEditor editor;
    private IPartListener partListener;
    private ShellListener activationListener;
    /**
     * Shared with the editor when possible, so that editor code locking on it cannot overlap
     * initialProcess or process.
     */
    private Object reconcilerMutex;
    private IPropertyChangeListener propertyChangeListener;
    /**
     * Volatile, so that isReconciling called from another thread sees the latest value.
     */
    private volatile boolean isReconciling = false;

    /**
     * Looked up once and then kept. While it is set, the parser properties listener is not added
     * again.
     */
    private INaturalProjectParserProperties naturalProjectParserProperties;

    private NaturalReconcilingStrategy naturalReconcilingStrategy = null;

    /**
     * Starts from the stored preference and is updated only when the folding enable key changes.
     */
    private boolean isFoldingEnabled = NaturalPreferenceContext.getPreferenceStore().getBoolean("source.editor.syntax.folding.enable");	
    
    public NaturalReconciler (ITextEditor textEditor, NaturalReconcilingStrategy strategy, boolean isIncremental) {
        super (strategy, isIncremental);
        this.editor = textEditor;
        this.naturalReconcilingStrategy = strategy;

        if (editor instanceof NaturalSourceEditor ) {
            this.reconcilerMutex = ((NaturalSourceEditor)editor).getReconcilerLock();
        } else {
            this.reconcilerMutex = new Object();
        }
    }

    @Override
    public void install(ITextViewer textViewer)  {
        // The base class is installed before any listener is registered.
        super.install(textViewer);
        // The editor may be null
        if (editor != null) {
            partListener = new PartListener();
            IWorkbenchPartSite site = editor.getSite();
            IWorkbenchWindow window = site.getWorkbenchWindow();
            window.getPartService().addPartListener(partListener);
            activationListener = new ActivationListener(textViewer.getTextWidget());
            Shell shell = window.getShell();
            shell.addShellListener(activationListener);

            // May leave the parser properties unresolved if no Natural object is reachable yet;
            // aboutToBeReconciled retries.
            installParserProperetiesChangedListener();
            NaturalBuilder.addDependenciesFinishedListener(this);
            // A single handler covers all keys; one event can match several checks and so
            // reconcile more than once.
            propertyChangeListener = new IPropertyChangeListener()  {

                public void propertyChange(PropertyChangeEvent event)  {
                    String key = event.getProperty();
                    if( key.startsWith("source.editor.syntax.coloring.") || NaturalThemeManager.isPreferenceStoreForegroundColorChangeEvent(key)) {
                        forceReconciling();
                    }
                    if ("parser.syntax.highlighting".equals(key) || "parser.show.error.list".equals(key)) {
                        forceReconciling();
                    }
                    // called, if the value of the preference "parser.show.error.list.remote" gets changed
                    // in this case we also have to trigger the reconciling
                    if ("parser.show.error.list.remote".equals(key)) {
                        forceReconciling();
                    }                    
                    // This key is also in the folding group below. With folding enabled and this
                    // editor active, one change to it calls forceReconciling twice.
                    if ("source.editor.syntax.protection.construct.enable".equals(key)) {
                        forceReconciling();
                    }
                    
                    if("source.editor.syntax.folding.enable".equals(key) ||
                            "source.editor.syntax.protection.construct.enable".equals(key) ||
                            "source.editor.syntax.folding.comments".equals(key) || 
                            "source.editor.syntax.folding.statements".equals(key) ||
                            "source.editor.syntax.folding.statements.blocks".equals(key) ||
                            "source.editor.syntax.folding.statements.loops".equals(key) ||
                            "source.editor.syntax.folding.statements.define.data".equals(key) ||
                            "source.editor.syntax.folding.statements.define.data.areas".equals(key) ||
                            "source.editor.syntax.folding.statements.define.data.areas.groups".equals(key)) {

                        // A null value ends the whole handler. That is harmless here, because the
                        // last check concerns a different key.
                        Object newValue = event.getNewValue();
                        if (newValue == null)
                            return;

                        // Boolean.valueOf yields true only for the text "true", ignoring case; any
                        // other value disables folding.
                        if("source.editor.syntax.folding.enable".equals(key))
                            isFoldingEnabled = Boolean.valueOf(newValue.toString());

                        // With folding disabled, changes to folding sub-keys are ignored. If this
                        // editor is not the active part, the reconcile waits for activation.
                        if (isFoldingEnabled) {
                            if (currentActivePart == editor) {
                                forceReconciling();
                            } else {
                                setDelayedParsingOnActivation(true);
                            }
                        }
                    }

                    if ("parser.handle.missing.objects".equals(key)) {
                        // Clears the builder object provider reached through the parsing unit's
                        // adapters before reconciling; nothing is cleared if either adapter lookup
                        // fails.
                        INaturalParsingUnit naturalParsingUnit = (INaturalParsingUnit) naturalReconcilingStrategy.getAdapter(INaturalParsingUnit.class);
                        if (naturalParsingUnit instanceof IAdaptable) {
                            INaturalBuilderObjectProviderX builderObjectProvider = ((IAdaptable)naturalParsingUnit).getAdapter(INaturalBuilderObjectProviderX.class);
                            if (builderObjectProvider != null) {
                                builderObjectProvider.clear();
                            }
                        }
                        forceReconciling();
                    }
                }
            };

            IPreferenceStore store = NaturalSourceEditorPlugin.getDefault().getCombinedPreferenceStore();
            store.addPropertyChangeListener(propertyChangeListener);
        }
    }

    /**
     * The cached parser properties stay set after removal.
     */
    private void uninstallParserProperetiesChangedListener() {

        if (naturalProjectParserProperties != null) {
            naturalProjectParserProperties.removePropertiesChangedListener(this);
        }

        NaturalProjectEnvironmentProperties.removePropertiesChangedListener(this);

    }

    /**
     * Resolves the project's parser properties through getNaturalObject, and registers only when
     * every step returns a value. The environment listener is added on every call.
     */
    private void installParserProperetiesChangedListener() {

        if (naturalProjectParserProperties == null) {
            INaturalObject naturalObject = getNaturalObject();
            if (naturalObject != null) {
                INaturalProject naturalProject = naturalObject.getNaturalProject();
                if (naturalProject != null) {

                    naturalProjectParserProperties = naturalProject.getNaturalParserProperties();

                    if (naturalProjectParserProperties != null) {
                        naturalProjectParserProperties.addPropertiesChangedListener(this);
                    }
                }
            }
        }

        NaturalProjectEnvironmentProperties.addPropertiesChangedListener(this);
    }


    /**
     * Follows strategy, then parsing unit, then Natural object through adapters. It returns null
     * as soon as a step is not adaptable.
     */
    private INaturalObject getNaturalObject() {
        INaturalObject naturalObject = null;
        if (naturalReconcilingStrategy instanceof IAdaptable) {
            INaturalParsingUnit naturalParsingUnit = (INaturalParsingUnit) naturalReconcilingStrategy.getAdapter(INaturalParsingUnit.class);
            if(naturalParsingUnit instanceof IAdaptable) {
                naturalObject = ((IAdaptable) naturalParsingUnit).getAdapter(INaturalObject.class);
            }
        }
        return naturalObject;
    }

    /**
     * Reverses install in the same order as registration, then uninstalls the base class last.
     */
    public void uninstall() {
        if (editor != null) {
            IWorkbenchPartSite site = editor.getSite();
            IWorkbenchWindow window = site.getWorkbenchWindow();
            window.getPartService().removePartListener(partListener);
            partListener = null;
            Shell shell = window.getShell();
            // Removing a listener from a disposed SWT widget throws an exception, so a disposed
            // shell is skipped.
            if (shell != null && !shell.isDisposed())
                shell.removeShellListener(activationListener);
            activationListener = null;

            IPreferenceStore store = NaturalSourceEditorPlugin.getDefault().getCombinedPreferenceStore();
            store.removePropertyChangeListener(propertyChangeListener);

            uninstallParserProperetiesChangedListener();

            NaturalBuilder.removeDependenciesFinishedListener(this);
        }
        super.uninstall();
    }

    @Override
    protected void forceReconciling() {
        // Listeners are notified with false after a forced run; reconcilerReset notifies them with
        // true.
        super.forceReconciling();
        NaturalReconcilingStrategy strategy = (NaturalReconcilingStrategy) getReconcilingStrategy("__dftl_partition_content_type") ;
        strategy.notifyListeners(false);
    }

    /**
     * Marks reconciling as started and flags the parser's token list as unavailable until parsing
     * refreshes it. It then retries listener setup before handing over to the strategy. editor
     * must not be null here.
     */
    @Override
    protected void aboutToBeReconciled() {

        this.isReconciling = true;

        NaturalReconcilingStrategy strategy = (NaturalReconcilingStrategy) getReconcilingStrategy("__dftl_partition_content_type") ;
        INaturalParsingUnit naturalParsingUnit = strategy.getParsingUnit((INaturaDocumentProvider) editor.getDocumentProvider(),editor.getEditorInput());

        if (naturalParsingUnit != null) {
            IParser parser = ((IAdaptable)naturalParsingUnit).getAdapter(IParser.class);
            ITokenProvider naturalTokenHandler = parser.getTokenProvider();
            if (naturalTokenHandler != null)
                naturalTokenHandler.setTokenListAvailable(false);
        }

        installParserProperetiesChangedListener();
        strategy.aboutToBeReconciled();
    }

    @Override
    protected void reconcilerReset() {
        super.reconcilerReset();
        NaturalReconcilingStrategy strategy = (NaturalReconcilingStrategy) getReconcilingStrategy("__dftl_partition_content_type") ;
        strategy.notifyListeners(true);
    }

    @Override
    protected void initialProcess() {
        // initialProcess clears isReconciling only after the lock is released, and relies on
        // aboutToBeReconciled having set it.
        synchronized (reconcilerMutex) {
            super.initialProcess();
        }
        isReconciling = false;
    }

    @Override
    protected void process(List<EclDirtyRegion> dirtyRegions) {
        // The flag is set and cleared inside the lock, so it is true for the whole incremental
        // pass.
        synchronized (reconcilerMutex) {
            isReconciling = true;
            super.process(dirtyRegions);
            isReconciling = false;
        }
    }

    /**
     * Returns true from aboutToBeReconciled until the following initial or incremental pass ends.
     */
    public boolean isReconciling() {
        return isReconciling;
    }

    private boolean isDelayedParsingOnActivation() {
        return this.isDelayedParsingOnActivation;
    }

    private void setDelayedParsingOnActivation(boolean isFoldingOnActivation) {
        this.isDelayedParsingOnActivation = isFoldingOnActivation;
    }


    /**
     * Skips the notification unless this editor's object belongs to the built project and its
     * current document text is affected by the build.
     */
    public void listen(INaturalBuilder naturalBuilder) {
        INaturalObject naturalObject = getNaturalObject();

        if (naturalObject == null) return;

        INaturalProject naturalProject = naturalObject.getNaturalProject();        
        if (naturalProject == null) return;

        // check, if notification relates at all to this project
        if (!naturalBuilder.isNaturalProjectAffected(naturalProject))
            return;

        final IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
        final String source = document.get();
        // check, if this source is affected by the build
        if (!naturalBuilder.isNaturalSourceAffected((INaturalSource)naturalObject, source))
            return;

        NaturalReconcilingStrategy strategy = (NaturalReconcilingStrategy) getReconcilingStrategy("__dftl_partition_content_type") ;
        // A false result triggers an immediate reconcile; a true result postpones it until the
        // editor is next activated.
        if(!strategy.setInitialReconcileDone(true)) {
            forceReconciling();
        } else {
            setDelayedParsingOnActivation(true);
        }
    }

    /**
     * Marks the run as triggered externally, then reconciles for any parser properties change this
     * instance is registered for.
     */
    public void listen(INaturalProjectParserProperties changedParserProperties) {
        NaturalReconcilingStrategy strategy = (NaturalReconcilingStrategy) getReconcilingStrategy("__dftl_partition_content_type") ;
        strategy.setTriggeredByExternalModification(true);
        forceReconciling();
    }

    public ITextEditor getEditor() {
        return this.editor;
    }

    /**
     * Answers only INaturalObject requests, and only when the editor is adaptable; every other
     * request gets null.
     */
    public Object getAdapter(Class adapter) {		
        if (INaturalObject.class.equals(adapter)) {
            if (this.editor instanceof IAdaptable) {
                return ((IAdaptable) editor).getAdapter(INaturalObject.class);
            }
        }

        return null;
    }

    /**
     * Reconciles only when the changed project equals the project of this editor's Natural object.
     */
    public void listen(INaturalProject naturalProjectIn) {

        INaturalObject naturalObject = getNaturalObject();

        if (naturalObject == null) return;

        INaturalProject naturalProject = naturalObject.getNaturalProject();
        if (naturalProject == null) return;

        // check, if naturalProjectIn relates at all to this project
        if (naturalProject.equals(naturalProjectIn)) {
            NaturalReconcilingStrategy strategy = (NaturalReconcilingStrategy) getReconcilingStrategy("__dftl_partition_content_type") ;
            strategy.setTriggeredByExternalModification(true);
            forceReconciling();
        }
    }
}
