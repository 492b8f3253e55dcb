/*
 * Document provider base for the map editor pages. For each connected element, createElementInfo
 * builds a document, a MapSourceAnnotationModel and an optional document updater, and attaches
 * every annotation model to one shared global listener that clients subscribe to. Subclasses
 * supply content loading, saving, editability, the updater and the parsing visitors. Natural
 * objects are cached per element and dropped, together with the updater and the model link, when
 * the element is disposed. Updaters regenerate their document by posting updateDocument to the
 * workbench display thread.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.internal.AbstractBackgroundUpdater;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.parser.internal.Parser;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.parser.MapParsingUnit;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTVisitor;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.INaturaDocumentProvider;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.INaturalParsingUnit;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.ISavePolicy;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalDocumentProvider;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ILineTracker;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelListener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;

public abstract class AbstractMapEditorDocumentProvider extends AbstractDocumentProvider implements INaturaDocumentProvider {

	/**
	 * Base for document updaters: performUpdate never touches the document directly but queues
	 * updateDocument on the UI thread.
	 */
	protected static abstract class AbstractDocumentUpdater extends AbstractBackgroundUpdater implements IDocumentUpdater {
		
		/**
		 * True only for the three status property names, so a listener can ignore status flips
		 * that do not change content; a null property throws NullPointerException.
		 */
		protected static boolean isStatusProperty(final String property) {
			return property.equals("MODIFIED") || property.equals("ERRORSTATUS") || property.equals("CHILDERRORSTATUS");
		}
		
		protected abstract void updateDocument();

		@Override
		protected void performUpdate() {
			// asyncExec returns at once and runs updateDocument later on the display thread, so
			// the document and its listeners are only changed there.
			NaturalMapEditorPlugin.getDefault().getWorkbench().getDisplay().asyncExec(
				new Runnable() {
					@Override
					public void run() {
						updateDocument();
					}
				}
			);
		}

	}

	/**
	 * Extends the element info so the updater lives exactly as long as the element stays
	 * connected.
	 */
	protected class MapElementInfo extends ElementInfo {
		
		private IDocumentUpdater documentUpdater;
		
		public MapElementInfo(IDocument document, IAnnotationModel model) {
			super(document, model);
		}
		
	}
	
	/**
	 * One listener shared by all annotation models of this provider; a client added through
	 * addGlobalAnnotationModelListener hears from every model.
	 */
	private NaturalDocumentProvider.GlobalAnnotationModelListener globalAnnotationModelListener = new NaturalDocumentProvider.GlobalAnnotationModelListener();
	/**
	 * A null result can be stored here, but get returns null for it too, so getNaturalObject
	 * repeats the lookup on the next call.
	 */
	private HashMap<Object, INaturalObject> naturalObjectMap = new HashMap<>();
	
	@Override
	protected IAnnotationModel createAnnotationModel(final Object element) throws CoreException {
		return new MapSourceAnnotationModel(element);
	}

	@Override
	protected MapElementInfo getElementInfo(final Object element) {
		// The cast holds because createElementInfo only ever builds MapElementInfo; for an element
		// that is not connected the result is null.
		return (MapElementInfo) super.getElementInfo(element);
	}
	
	protected IDocumentUpdater createDocumentUpdater(final IDocument document, final Object element) {
		return null;
	}
	
	protected IDocumentUpdater getDocumentUpdater(final Object element) {
		final MapElementInfo info = getElementInfo(element);
		// Precondition: the element is connected, otherwise info is null and this throws.
		return info.documentUpdater;
	}

	@Override
	protected ElementInfo createElementInfo(final Object element) throws CoreException {
		final MapElementInfo info = new MapElementInfo(createDocument(element), createAnnotationModel(element));
		if (info.fModel != null)
			info.fModel.addAnnotationModelListener(globalAnnotationModelListener);
		// Created after the document so the updater can be bound to it; it may be null.
		info.documentUpdater = createDocumentUpdater(info.fDocument, element);
		return info;
	}
	
	@Override
	protected void disposeElementInfo(final Object element, final ElementInfo info) {
		// Teardown order: stop the updater first so no regeneration is queued afterwards, then
		// detach the listener, drop the cached object and clear the input's model before super
		// releases the document.
		final MapElementInfo mapInfo = (MapElementInfo) info;
		if (mapInfo.documentUpdater != null)
			mapInfo.documentUpdater.dispose();
		if (mapInfo.fModel != null)
			mapInfo.fModel.removeAnnotationModelListener(globalAnnotationModelListener);
		naturalObjectMap.remove(element);
		if (element instanceof ModelEditorInput)
			((ModelEditorInput) element).setModel(null);
		super.disposeElementInfo(element, mapInfo);
	}

	@Override
	public void addGlobalAnnotationModelListener(final IAnnotationModelListener listener) {
		globalAnnotationModelListener.addListener(listener);
	}
	
	protected IDocument createEmptyDocument() {
		return new Document();
	}
	
	protected void setupDocument(Object element, IDocument document) {
	}
	
	/**
	 * Fills the document from the input; the return value decides whether setupDocument runs.
	 */
	protected abstract boolean setDocumentContent(final IDocument document, final IEditorInput editorInput);
	@Override
	protected IDocument createDocument(final Object element) {
		final IDocument document = createEmptyDocument();
		// Elements that are not editor inputs get an empty document without setup.
		if (element instanceof IEditorInput)
			if (setDocumentContent(document, (IEditorInput) element))
				setupDocument(element, document);
		return document;
	}

	protected abstract void saveDocumentContent(final IDocument document, final IEditorInput editorInput);
	@Override
	protected void doSaveDocument(final IProgressMonitor monitor, final Object element, final IDocument document, final boolean overwrite) { 
		// Read-only elements are skipped silently; the cast is safe because isReadOnly is true for
		// anything that is not an IEditorInput.
		if (!isReadOnly(element))
			saveDocumentContent(document, (IEditorInput) element);
	}

	@Override
	protected IRunnableContext getOperationRunner(final IProgressMonitor monitor) {
		return null;
	}
	
	protected abstract boolean isSaveable(final IEditorInput editorInput);
	/**
	 * Anything that is not an editor input counts as read-only.
	 */
	public boolean isReadOnly(final Object element) {
		if (element instanceof IEditorInput)
			return !isSaveable((IEditorInput) element);
		return true;
	}
	protected abstract boolean isEditable(final IEditorInput editorInput);
	/**
	 * Anything that is not an editor input is never modifiable.
	 */
	public boolean isModifiable(final Object element) {
		if (element instanceof IEditorInput)
			return isEditable((IEditorInput) element);
		return false;
	}

	@Override
	public ILineTracker createLineTracker(final Object element) {
		return null;
	}
	
	@Override
	public void removeGlobalAnnotationModelListener(final IAnnotationModelListener listener) {
		globalAnnotationModelListener.removeListener(listener);
	}
	
	/**
	 * Ignored; modifiability comes only from isEditable.
	 */
	@Override
	public void setModifiable(final boolean isModifiable) {
	}

	@Override
	public void setSavePolicy(final ISavePolicy savePolicy) {
	}

	protected INaturalASTVisitor createVisitor(final Object element) {
		return null;
	}
	
	protected INaturalASTVisitor createPresentationVisitor(final Object element) {
		return null;
	}

	@Override
	public INaturalParsingUnit createParsingUnit(final Object element, Parser.Builder parserBuilder) {
		// No parsing unit unless the element resolves to an INaturalSource; the visitors stay null
		// where a subclass supplies none.
		if (!(getNaturalObject(element) instanceof INaturalSource))
			return null;
		final MapParsingUnit parsingUnit = new MapParsingUnit(parserBuilder);
		parsingUnit.setVisitor(createVisitor(element));
		parsingUnit.setPresentationVisitor(createPresentationVisitor(element));
		return parsingUnit;
	}

	@Override
	public INaturalObject getNaturalObject(final Object element) {
		// Lookup order: cache, then the element's adapter, then creation from the input's file;
		// library or object failures are swallowed and leave null.
		INaturalObject naturalObject = naturalObjectMap.get(element);
		if (naturalObject == null) {
			if (element instanceof IAdaptable)
				naturalObject = ((IAdaptable) element).getAdapter(INaturalObject.class);
			if (naturalObject == null)
				if (element instanceof IFileEditorInput)
					try {
						naturalObject = NaturalSource.create(((IFileEditorInput) element).getFile());
					}
					catch (NaturalLibraryException | NaturalObjectException e) {
					}
			naturalObjectMap.put(element, naturalObject);
		}
		return naturalObject;
	}

}
