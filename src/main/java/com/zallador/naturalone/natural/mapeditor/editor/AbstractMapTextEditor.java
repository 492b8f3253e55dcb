package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Abstract map text-editor.
 */
public abstract class AbstractMapTextEditor extends NaturalSourceEditor {

	/**
	 * Forces reconciling of document handled by this text editor
	 */
	public void forceReconciling() {
		// Any missing link in this chain makes the call a silent no-op.
		SourceViewerConfiguration config = getSourceViewerConfiguration();
		if (config != null) {
			IReconciler reconciler = config.getReconciler(null);
			if (reconciler != null) {
				IReconcilingStrategy strategy = reconciler.getReconcilingStrategy(IDocument.DEFAULT_CONTENT_TYPE);
				if (strategy != null) {
					IDocumentProvider provider = getDocumentProvider();
					if (provider != null) {
						IDocument doc = provider.getDocument(getEditorInput());
						// The whole document is reconciled as one region starting at offset 0.
						strategy.reconcile(new Region(0, doc.getLength()));
					}	
				}	
			}	
		}	
	}
	
	/**
	 * The data and rule pages start with an input that holds no model object yet, so their Natural
	 * object is the one of the map editor that holds the page.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		Object result = super.getAdapter(adapter);
		if (result == null && (adapter == INaturalObject.class || adapter == INaturalSource.class)
				&& getSite() instanceof MultiPageEditorSite) {
			result = ((MultiPageEditorSite) getSite()).getMultiPageEditor().getAdapter(adapter);
		}
		return result;
	}

}
