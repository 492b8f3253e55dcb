/*
 * Decides when syntax coloring is computed for a Natural source viewer, and drives that coloring
 * through one NaturalDamagerRepairer that uses a shared NaturalTokenScanner. Normal damage from
 * the base PresentationReconciler is colored only while projection is enabled and the editor's
 * projection model holds at least one annotation. Calls made through createRepairDescription
 * bypass that gate. In every case, no presentation is produced while the linked reconciling
 * strategy reports it is still parsing. install must run before uninstall, because install creates
 * the projection listener and the scanner wiring.
 */
package com.zallador.naturalone.natural.sourceeditor.reconcile;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.sourceeditor.main.NaturalSourceEditorPlugin;
import com.zallador.naturalone.natural.sourceeditor.misc.ColorManager;
import com.zallador.naturalone.natural.sourceeditor.viewer.NaturalSourceViewer;
import com.zallador.naturalone.natural.sourceeditor.viewer.NaturalSourceViewerConfiguration;
import com.zallador.naturalone.natural.sourceeditor.viewer.NaturalTokenScanner;

import java.util.Iterator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.projection.IProjectionListener;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;

/**
 * eNatural standard presentation reconciler implementation for reconciling or
 * rather formatting.<br>
 * <br>
 * It registers a NaturalDamagerRepairer as Repairer and Damager and stylizes the
 * document content by applying text attributes (like bold, font color, ...)
 * onto regions.
 *
 */
public class NaturalPresentationReconciler extends PresentationReconciler
{
    private String documentPartitioning;
    private NaturalTokenScanner naturalTokenScanner;
    private ITextViewer viewer;
    /**
     * True only while createRepairDescription runs; it lets createPresentation skip the projection
     * check for explicit repair requests.
     */
    private boolean isRepairing = false;
    /**
     * Remembers the last document handed to the damagers and repairers, so they are only reset
     * when a different document arrives.
     */
    private IDocument lastDocument;
    /**
     * Kept up to date by ProjectionListener, which registers itself on the viewer in its
     * constructor.
     */
    private boolean isProjectionEnabled = false;
    private ProjectionListener projectionListener;
    private IReconciler reconciler;


    /**
     * Mirrors the viewer's projection state into isProjectionEnabled. dispose can be called more
     * than once, because it clears fViewer after the first removal.
     */
    private final class ProjectionListener implements IProjectionListener
    {

        private ProjectionViewer fViewer;

        /**
         * @param viewer
         */
        public ProjectionListener(ProjectionViewer viewer)
        {
            Assert.isLegal(viewer != null);
            fViewer = viewer;
            fViewer.addProjectionListener(this);
        }

        /**
         * Disposes the listener.
         */
        public void dispose()
        {
            if (fViewer != null) {
                fViewer.removeProjectionListener(this);
                fViewer = null;
            }
        }

        public void projectionEnabled() {
            isProjectionEnabled = true;
        }

        public void projectionDisabled() {
            isProjectionEnabled = false;
        }
    }

    public NaturalPresentationReconciler(String documentPartitioning, IReconciler reconciler) {
        super();
        this.documentPartitioning = documentPartitioning;
        this.reconciler = reconciler;
    }

    /**
     * Colors a given region on demand. The repair flag is set around the call so the projection
     * and annotation gate in createPresentation is skipped. The parsing check still applies, so
     * the result may be null.
     */
    public TextPresentation createRepairDescription(IRegion damage, IDocument document) {
        if(document != lastDocument) {
            setDocumentToDamagers(document);
            setDocumentToRepairers(document);
            lastDocument = document;
        }

        isRepairing = true;
        // Switches to the platform's default partitioning, replacing the one set in install; the
        // reconciler keeps using it afterwards.
        setDocumentPartitioning("__dftl_partitioning");
        TextPresentation textPresentation = createPresentation(damage, document);
        isRepairing = false;
        return textPresentation;
    }

    @Override
    public void install(ITextViewer targetViewer)
    {
        viewer = targetViewer;
        // The target viewer must be a ProjectionViewer, or this cast fails; a null viewer is
        // rejected by the listener's assertion.
        projectionListener= new ProjectionListener((ProjectionViewer) targetViewer);
        setDocumentPartitioning(documentPartitioning);

        NaturalTokenScanner tokenScanner = getNaturalTokenScanner();
        tokenScanner.install(targetViewer);

        DefaultDamagerRepairer dr = new NaturalDamagerRepairer(tokenScanner);

        // A single instance serves as both damager and repairer for the default content type.
        setDamager(dr, "__dftl_partition_content_type");
        setRepairer(dr, "__dftl_partition_content_type");

        // The damager and repairer are registered before the base install, so they are in place
        // when the base class starts handling the viewer's document.
        super.install(targetViewer);
    }

    @Override
    public void uninstall() {
        getNaturalTokenScanner().uninstall();
        if (projectionListener != null) {
            projectionListener.dispose();
        }
        super.uninstall();
    }

    /**
     * Created on first use with its own ColorManager. install and uninstall then work on the same
     * scanner.
     */
    public NaturalTokenScanner getNaturalTokenScanner() {
        if (naturalTokenScanner == null) {
            naturalTokenScanner = new NaturalTokenScanner(new ColorManager());
        }
        return naturalTokenScanner;
    }

    /**
     * Requires the installed viewer to be a NaturalSourceViewer whose configuration exposes an
     * editor. The method returns true as soon as the projection model yields one annotation.
     */
    private boolean hasProjectionAnnotations() {

        boolean hasAnnotations = false;
        NaturalSourceViewer sv = (NaturalSourceViewer) viewer;
        NaturalSourceViewerConfiguration svc = sv.getSourceViewerConfiguration();
        ProjectionAnnotationModel projectAnnotationModel = svc.getEditor().getAdapter(ProjectionAnnotationModel.class);

        if (projectAnnotationModel != null) {
            final Iterator<?> iterator = projectAnnotationModel.getAnnotationIterator();
            if (iterator.hasNext()) {
                hasAnnotations = true;
            }
        }

        return hasAnnotations;
    }


    @Override
    protected TextPresentation createPresentation(IRegion damage, IDocument document) {

        // Returning null means the base reconciler applies no presentation for this damage. For
        // example, with projection disabled, ordinary edits are not recolored here.
        if(!isRepairing) {
            if(!isProjectionEnabled || !hasProjectionAnnotations()) {
                return null;
            }
        }

        if (NaturalSourceEditorPlugin.DEBUG_DAMAGEREPAIR) {
            NaturalPluginTrace.write("com.zallador.naturalone.natural.sourceeditor", "Enter NaturalPresentationReconciler::createPresentation");//$NON-NLS-1$ //$NON-NLS-2$
        }

        if (reconciler instanceof INaturalReconciler) {
            // Assumes that any INaturalReconciler hands out a NaturalReconcilingStrategy for the
            // default content type.
            NaturalReconcilingStrategy strategy = (NaturalReconcilingStrategy) reconciler.getReconcilingStrategy("__dftl_partition_content_type") ;
            if (strategy.isParsing()) {
                if (NaturalSourceEditorPlugin.DEBUG_DAMAGEREPAIR) {
                    NaturalPluginTrace.write("com.zallador.naturalone.natural.sourceeditor", "NO TextPresentation created (Parser still running!)");//$NON-NLS-1$ //$NON-NLS-2$
                }
                return null;
            }
        }

        if (NaturalSourceEditorPlugin.DEBUG_DAMAGEREPAIR) {
            NaturalPluginTrace.write("com.zallador.naturalone.natural.sourceeditor", "TextPresentation created");//$NON-NLS-1$ //$NON-NLS-2$
        }
        // Only reached when the region is not blocked by the projection gate and the strategy is
        // not parsing.
        return super.createPresentation(damage, document);
    }
}
