/*
 * Supplies documents and annotation models for Natural editors and keeps per-input state for them.
 * File inputs go through the text file buffers and get a marker annotation model that reports to
 * one global forwarder; other inputs fall to the parent storage provider, whose document comes
 * from the input itself. Keyed by editor input, it caches the Natural object and the parsing unit
 * made for it. Around each file commit, it lets the save policy work on the parsing unit and swap
 * in the unit the policy returns.
 */
package com.zallador.naturalone.natural.sourceeditor.editor.internal;

import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.INaturalSourceEditorInput;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.parser.internal.Parser;
import com.zallador.naturalone.natural.sourceeditor.annotation.NaturalAnnotationModel;
import com.zallador.naturalone.natural.sourceeditor.annotation.NaturalResourceMarkerAnnotationModel;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.text.DefaultLineTracker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ILineTracker;
import org.eclipse.jface.text.source.AnnotationModelEvent;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelListener;
import org.eclipse.jface.text.source.IAnnotationModelListenerExtension;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.StorageDocumentProvider;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;

/**
 * Document provider of the Natural source editor. Workspace files are shared text file buffers
 * with a marker annotation model that reports the parser's problems; sources of the server view
 * (INaturalSourceEditorInput) bring their own document. Each linked editor input keeps its
 * Natural object until it is unlinked.
 */
public class NaturalDocumentProvider extends TextFileDocumentProvider implements INaturaDocumentProvider {

	/**
	 * Passes the events of every annotation model of a provider on to the listeners added to it.
	 */
	public static class GlobalAnnotationModelListener implements IAnnotationModelListener, IAnnotationModelListenerExtension {

		/**
		 * Listeners here hear only models made by createAnnotationModel(IFile); the models of
		 * server view sources never get this forwarder.
		 */
		private final ListenerList<IAnnotationModelListener> listeners = new ListenerList<>();

		@Override
		public void modelChanged(IAnnotationModel model) {
			for (IAnnotationModelListener listener : listeners)
				listener.modelChanged(model);
		}

		@Override
		public void modelChanged(AnnotationModelEvent event) {
			for (IAnnotationModelListener listener : listeners) {
				// Listeners without the extension get the model alone, which is all the older
				// interface takes.
				if (listener instanceof IAnnotationModelListenerExtension)
					((IAnnotationModelListenerExtension) listener).modelChanged(event);
				else
					listener.modelChanged(event.getAnnotationModel());
			}
		}

		public void addListener(IAnnotationModelListener listener) {
			listeners.add(listener);
		}

		public void removeListener(IAnnotationModelListener listener) {
			listeners.remove(listener);
		}
	}

	/**
	 * Gives the document of a server view source, which the input holds, with an annotation model
	 * of its own. A storage document provider, as a parent of a text file document provider must be.
	 */
	private static class NaturalSourceInputProvider extends StorageDocumentProvider {

		@Override
		protected IDocument createDocument(Object element) {
			// Precondition: the element is an INaturalSourceEditorInput; the document is the
			// input's own and is not loaded from storage.
			return ((INaturalSourceEditorInput) element).getDocument();
		}

		@Override
		protected IAnnotationModel createAnnotationModel(Object element) {
			// Each such input gets a fresh model of its own, and no global listener is added to
			// it.
			return new NaturalAnnotationModel();
		}

		@Override
		protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite)
				throws CoreException {
			INaturalSource naturalSource = ((INaturalSourceEditorInput) element).getNaturalSource();
			// Saving hands the whole document text to the input's Natural source.
			naturalSource.setSource(document.get());
		}

		@Override
		protected org.eclipse.jface.operation.IRunnableContext getOperationRunner(IProgressMonitor monitor) {
			// With no runnable context, the provider's operations, saving included, run directly
			// on the calling thread.
			return null;
		}
	}

	private final GlobalAnnotationModelListener globalAnnotationModelListener = new GlobalAnnotationModelListener();
	/**
	 * Keyed by editor input; only non-null objects are stored, and they stay until unlink.
	 */
	private final Map<Object, INaturalObject> naturalObjects = new HashMap<>();
	/**
	 * The latest parsing unit per input, replaced by createParsingUnit and, after a save, by the
	 * save policy's result.
	 */
	private final Map<Object, INaturalParsingUnit> parsingUnits = new HashMap<>();
	/**
	 * Null means file commits run with no pre-save or post-save steps.
	 */
	private ISavePolicy savePolicy;
	/**
	 * One switch for every input of this provider, combined with each element's own modifiable
	 * state.
	 */
	private boolean isModifiable = true;

	public NaturalDocumentProvider() {
		super(new NaturalSourceInputProvider());
	}

	/**
	 * Starts keeping the Natural object of an editor input.
	 */
	public void link(Object element) {
		// The lookup caches its result, so this only makes the caching happen now instead of on
		// first use.
		getNaturalObject(element);
	}

	/**
	 * Forgets the Natural object and parsing unit of an editor input.
	 */
	public void unlink(Object element) {
		// A later lookup for the same element builds and caches the object again.
		naturalObjects.remove(element);
		parsingUnits.remove(element);
	}

	@Override
	protected IAnnotationModel createAnnotationModel(IFile file) {
		// Every file model reports to the one forwarder, so a listener added to the provider hears
		// all file models.
		IAnnotationModel model = new NaturalResourceMarkerAnnotationModel(file);
		model.addAnnotationModelListener(globalAnnotationModelListener);
		return model;
	}

	@Override
	public INaturalObject getNaturalObject(Object element) {
		INaturalObject naturalObject = naturalObjects.get(element);
		// Lookup order: the server view input's own source, then an adapter, then a source made
		// from the workspace file. A null result is not cached, so a failing file is tried again
		// on the next call.
		if (naturalObject == null) {
			if (element instanceof INaturalSourceEditorInput)
				naturalObject = ((INaturalSourceEditorInput) element).getNaturalSource();
			if (naturalObject == null && element instanceof IAdaptable)
				naturalObject = ((IAdaptable) element).getAdapter(INaturalObject.class);
			if (naturalObject == null && element instanceof IFileEditorInput) {
				try {
					naturalObject = NaturalSource.create(((IFileEditorInput) element).getFile());
				} catch (NaturalLibraryException | NaturalObjectException e) {
					// not a Natural source of a Natural project: the editor shows it without parsing
				}
			}
			if (naturalObject != null)
				naturalObjects.put(element, naturalObject);
		}
		return naturalObject;
	}

	@Override
	public INaturalParsingUnit createParsingUnit(Object element, Parser.Builder builder) {
		// Only Natural sources are parsed; any other object, or none, gives null and leaves an
		// earlier unit in place.
		if (!(getNaturalObject(element) instanceof INaturalSource))
			return null;
		INaturalParsingUnit parsingUnit = new NaturalParsingUnit(builder);
		// A new unit replaces the element's previous one.
		parsingUnits.put(element, parsingUnit);
		return parsingUnit;
	}

	@Override
	public ILineTracker createLineTracker(Object element) {
		// The default tracker splits lines at CR, LF and CRLF.
		return new DefaultLineTracker();
	}

	@Override
	public void setSavePolicy(ISavePolicy naturalSavePolicy) {
		savePolicy = naturalSavePolicy;
	}

	@Override
	protected void commitFileBuffer(IProgressMonitor monitor, FileInfo info, boolean overwrite) throws CoreException {
		// Null when no parsing unit was made for the element; the policy gets it as it is.
		INaturalParsingUnit parsingUnit = parsingUnits.get(info.fElement);
		if (savePolicy != null)
			savePolicy.preSave(parsingUnit);
		// If the write throws, postSave is skipped and the old unit stays.
		super.commitFileBuffer(monitor, info, overwrite);
		if (savePolicy != null) {
			INaturalParsingUnit saved = savePolicy.postSave(parsingUnit);
			// A null result keeps the unit from before the save.
			if (saved != null)
				parsingUnits.put(info.fElement, saved);
		}
	}

	@Override
	public void addGlobalAnnotationModelListener(IAnnotationModelListener listener) {
		globalAnnotationModelListener.addListener(listener);
	}

	@Override
	public void removeGlobalAnnotationModelListener(IAnnotationModelListener listener) {
		globalAnnotationModelListener.removeListener(listener);
	}

	@Override
	public void setModifiable(boolean isModifiable) {
		this.isModifiable = isModifiable;
	}

	@Override
	public boolean isModifiable(Object element) {
		return isModifiable && super.isModifiable(element);
	}

	/**
	 * The documents are the files as they are, header lines included.
	 */
	@Override
	public boolean hasSourceHeader() {
		return true;
	}
}
