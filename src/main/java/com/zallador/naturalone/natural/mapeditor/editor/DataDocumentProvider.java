/*
 * Provider for map data-part pages, whose inputs carry a MapDataSection. Content normally comes
 * from MapModel.generateDataDocument, but text kept in the section's "DOCUMENT" tag on close is
 * restored once instead. The updater listens to the section hierarchy: a non-status change clears
 * that tag and marks the updater dirty, leading to regeneration on the UI thread. A dirty document
 * marks the section modified, and saving writes nothing.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.mapeditor.model.MapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.MapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.EErrorStatus;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.parser.MapASTVisitor;
import com.zallador.naturalone.natural.mapeditor.parser.MapDataPresentationVisitor;
import com.zallador.naturalone.natural.mapeditor.parser.MapDataVisitor;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTVisitor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;

public class DataDocumentProvider extends AbstractMapEditorDocumentProvider {

	/**
	 * One updater per connected data input, registered on the section's hierarchy until dispose.
	 */
	private static class DataDocumentUpdater extends AbstractDocumentUpdater implements PropertyChangeListener {

		private MapDataSection section;
		private IDocument document;

		public DataDocumentUpdater(IDocument document, MapDataSection section) {
			this.section = section;
			this.document = document;
			// With a null section nothing is registered, and dispose checks the same way.
			if (section != null)
				section.addHierarchyListener(this);
		}

		@Override
		public void dispose() {
			if (section != null)
				section.removeHierarchyListener(this);
		}

		@Override
		protected void updateDocument() {
			// Overwrites the whole document with text regenerated from the current section.
			document.set(MapModel.generateDataDocument(section));
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() instanceof IHierarchyObject) {
				String property = evt.getPropertyName();
				IHierarchyObject model = (IHierarchyObject) evt.getSource();
				// Status properties are ignored; any other change drops the kept text so a later
				// reopen regenerates it.
				if (!isStatusProperty(property)) {
					MapDataSection section = model.find(MapDataSection.class);
					if (section != null) {
						section.removeTag("DOCUMENT");
						// Not marked dirty while MapASTVisitor.isActive() reports true, so model
						// changes made then do not rewrite the document.
						if (!MapASTVisitor.isActive())
							setDirty();
					}
					else
						assert(false);
				}
			}
		}

	}

	public DataDocumentProvider() {
	}

	public boolean isStateValidated(Object element) {
		return true;
	}

	@Override
	protected boolean isEditable(IEditorInput editorInput) {
		// Editable, and so saveable, only when the input carries a data section.
		IMapDataSection section = getDataSection(editorInput);
		return section != null;
	}
	
	@Override
	protected boolean isSaveable(IEditorInput editorInput) {
		return isEditable(editorInput);
	}
	
	@Override
	protected void disposeElementInfo(Object element, AbstractDocumentProvider.ElementInfo info) {
		MapDataSection section = getDataSection(element);
		// The text is kept only if the section or its children have a status ranking after WARNING
		// in EErrorStatus order. setDocumentContent then restores it on reopen instead of
		// regenerating it.
		if (section != null                     && 
			(section.getChildErrorStatus().compareTo(EErrorStatus.WARNING) > 0 ||
			 section.getErrorStatus().compareTo(EErrorStatus.WARNING) > 0)) {
			section.setTag("DOCUMENT", info.fDocument.get());
		}
		super.disposeElementInfo(element, info);
	}

	@Override
	protected void saveDocumentContent(IDocument document, IEditorInput editorInput) {
	}
	
	@Override
	protected IDocument createEmptyDocument() {
		return new DataDocument();
	}
	
	@Override
	protected boolean setDocumentContent(IDocument document, IEditorInput editorInput) {
		MapDataSection section = getDataSection(editorInput);
		// Linking the section lets every document change clear its "AST" tag.
		if (document instanceof DataDocument)
			((DataDocument) document).setDataSection(section);
		if (section != null) {
			// The kept text is used once and then removed, so only the next open restores it.
			Object tag = section.getTag("DOCUMENT");
			if (tag instanceof String) {
				document.set((String) tag);
				section.removeTag("DOCUMENT");
				return true;
			}
		}
		// Both paths return true, so setupDocument always runs for editor inputs.
		document.set(MapModel.generateDataDocument(section));
		return true;
	}
	
	@Override
	protected void fireElementDirtyStateChanged(Object element, boolean isDirty) {
		// Only a switch to dirty marks the section modified; becoming clean does not reset it.
		if (isDirty) {
			MapDataSection section = getDataSection(element);
			if (section != null)
				section.setModified(true);
		}
		super.fireElementDirtyStateChanged(element, isDirty);
	}

	private MapDataSection getDataSection(final Object element) {
		// Any other input yields null, which makes it read-only and gives it no visitors.
		if (element instanceof DataEditorInput)
			return ((DataEditorInput) element).getDataSection();
		return null;
	}

	@Override
	protected INaturalASTVisitor createVisitor(final Object element) {
		MapDataSection dataSection = getDataSection(element);
		// Visitors need both a section and its model; otherwise the parsing unit runs without
		// them.
		if (dataSection != null) {
			IMapModel model = dataSection.getModel();
			if (model != null)
				return new MapDataVisitor(model, true);
		}
		
		return null;
	}
	
	@Override
	protected INaturalASTVisitor createPresentationVisitor(final Object element) {
		MapDataSection dataSection = getDataSection(element);
		if (dataSection != null) {
			IMapModel model = dataSection.getModel();
			if (model != null)
				return new MapDataPresentationVisitor(model, true);
		}
		
		return null;
	}

	@Override
	protected IDocumentUpdater createDocumentUpdater(IDocument document, Object element) {
		// An updater is created even for a null section; it then listens to nothing.
		return new DataDocumentUpdater(document, getDataSection(element));
	}

	@Override
	public boolean hasSourceHeader() {
		return false;
	}

}
