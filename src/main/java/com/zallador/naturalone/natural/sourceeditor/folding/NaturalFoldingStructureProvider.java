package com.zallador.naturalone.natural.sourceeditor.folding;

import com.zallador.naturalone.natural.common.parser.internal.IParser;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.sourceeditor.main.NaturalSourceEditorPlugin;
import com.zallador.naturalone.natural.sourceeditor.viewer.INaturalSourceViewerConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.IFileBuffer;
import org.eclipse.core.filebuffers.IFileBufferListener;
import org.eclipse.core.filebuffers.IFileBufferManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.projection.IProjectionListener;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * A <code>NaturalFoldingStructureProvider</code> is responsible for projecting and
 * updating the projection annotations based on user actions or the result of parser runs.
 * <br><br>
 * Clients can install a <code>NaturalFoldingStructureProvider</code> on an instance of
 * <code>ProjectionViewer</code>.
 */
public class NaturalFoldingStructureProvider implements INaturalFoldingStructureProvider, INaturalParserTerminatedListener, IPropertyChangeListener {

	/** The viewer */
	private ProjectionViewer viewer;
	/** The projection listener */
	private ProjectionListener projectionListener;
	/** The Natural source viewer configuration */
	private INaturalSourceViewerConfiguration naturalSourceViewerConfiguration;
	/** The file buffer listener */
	private IFileBufferListener fileBufferListener = new FileBufferListener();

	/**
	 * Only the about-to-be-replaced callback acts; every other callback is required by the
	 * interface and does nothing.
	 */
	private class FileBufferListener implements IFileBufferListener {

		public void bufferCreated(IFileBuffer buffer) {
			// do nothing
		}

		public void bufferDisposed(IFileBuffer buffer) {
			// do nothing
		}

		public void bufferContentAboutToBeReplaced(IFileBuffer buffer) {

			// This assumes the configuration still has an editor, because the listener is removed
			// only while one is present.
			IEditorInput editorInput = naturalSourceViewerConfiguration.getEditor().getEditorInput();

			if (editorInput instanceof IFileEditorInput) {
				IFile file = ((IFileEditorInput) editorInput).getFile();

				// check if the buffer's file is this file
				if (buffer.getLocation().equals(file.getFullPath())) {
					// discard old projection annotations
					ProjectionAnnotationModel model = getModel();
					if (model != null) {
						// Folds for the old content are dropped before replacement, and the next
						// parser run builds them again.
						model.removeAllAnnotations();
					}
				}
			}
		}

		public void bufferContentReplaced(IFileBuffer buffer) {
			// do nothing
		}

		public void stateChanging(IFileBuffer buffer) {
			// do nothing
		}

		public void dirtyStateChanged(IFileBuffer buffer, boolean isDirty) {
			// do nothing
		}

		public void stateValidationChanged(IFileBuffer buffer, boolean isStateValidated) {
			// do nothing
		}

		public void underlyingFileMoved(IFileBuffer buffer, IPath path) {
			// do nothing
		}

		public void underlyingFileDeleted(IFileBuffer buffer) {
			// do nothing
		}

		public void stateChangeFailed(IFileBuffer buffer) {
			// do nothing
		}
	}

	/** The folding visitor */
	private NaturalFoldingVisitor foldingVisitor = null;

	/**
	 * Returns an <code>ArrayList</code> that contains all current projection annotations of the projection annotation model.
	 * 
	 * @return an <code>ArrayList</code> that contains all current projection annotations of the projection annotation model.
	 */
	public ArrayList<NaturalProjectionAnnotation> getCurrentProjectionAnnotations() {
		// The result is never null; it is empty when there is no projection model.
		ArrayList<NaturalProjectionAnnotation> naturalProjectionAnnotationsList = new ArrayList<NaturalProjectionAnnotation>();
		if (getModel() != null) {
			Iterator<?> iterator = getModel().getAnnotationIterator();
			while (iterator.hasNext()) {
				Object annotation = iterator.next();
				// Only Natural folds are collected, so other annotation types in the model survive
				// the replacement in parserTerminated.
				if (annotation instanceof NaturalProjectionAnnotation) {
					naturalProjectionAnnotationsList.add((NaturalProjectionAnnotation) annotation);
				}
			}
		}
		return naturalProjectionAnnotationsList;
	}

	/**
	 * {@inheritDoc}
	 */
	public void install(INaturalSourceViewerConfiguration inNaturalSourceViewerConfiguration, ProjectionViewer inViewer, ITextEditor editor) {

		// Assert.isLegal throws IllegalArgumentException on null.
		Assert.isLegal(inNaturalSourceViewerConfiguration != null);
		Assert.isLegal(inViewer != null);
		naturalSourceViewerConfiguration = inNaturalSourceViewerConfiguration;

		// Clearing earlier registrations first keeps a repeated install from adding listeners
		// twice. This uses the configuration just assigned and runs only if it has an editor.
		internalUninstall();

		// create folding visitor
		getFoldingVisitor().install(inViewer);

		// The constructor registers the listener on the viewer, so creating it is the
		// registration.
		projectionListener = new ProjectionListener(inViewer);
		viewer = inViewer;

		// The same combined store is used for removal in internalUninstall.
		IPreferenceStore store = NaturalSourceEditorPlugin.getDefault().getCombinedPreferenceStore();
		store.addPropertyChangeListener(this);

		if (editor.getEditorInput() instanceof IFileEditorInput) {
			IFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
			bufferManager.addFileBufferListener(fileBufferListener);
		}

	}

	public void initialize() {
	}

	/**
	 * {@inheritDoc}
	 */
	public void parserTerminated(IParser parser, boolean triggeredByExternalModification) {
		INode rootNode = parser.getNaturalASTRoot();
		// With no AST root or no document, the existing folds stay as they are.
		if (rootNode != null) {
			IDocument document = viewer.getDocument();
			if (document != null) {
				HashMap<NaturalProjectionAnnotation, Position> newProjectionAnnotationModel = null;
				ArrayList<NaturalProjectionAnnotation> oldProjectionAnnotationModel = getCurrentProjectionAnnotations();
				newProjectionAnnotationModel = getFoldingVisitor().process((INaturalASTRootNode) rootNode, oldProjectionAnnotationModel, document, parser.getTokenProvider());
				if (getModel() != null && oldProjectionAnnotationModel != null) {
					// All old Natural folds are replaced by the visitor's result in one
					// modifyAnnotations call, so model listeners see a single change.
					getModel().modifyAnnotations(oldProjectionAnnotationModel.toArray(new NaturalProjectionAnnotation[oldProjectionAnnotationModel.size()]), newProjectionAnnotationModel, null);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getProperty();

		if ("source.editor.syntax.folding.enable".equals(property)) {
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void uninstall() {
		internalUninstall();
	}

	/**
	 * Handles projection being enabled.
	 */
	protected void handleProjectionEnabled() {
		// safety in case we missed the disabling
		handleProjectionDisabled();
		if (isInstalled()) {
			initialize();
			naturalSourceViewerConfiguration.addParserTerminatedListener(this);
		}
	}

	/**
	 * Handles projection being disabled.
	 */
	protected void handleProjectionDisabled() {
		naturalSourceViewerConfiguration.removeParserTerminatedListener(this);
	}

	/**
	 * @return <code>true</code> if we are installed, <code>false</code> otherwise
	 */
	protected final boolean isInstalled() {
		// This requires install to have set the configuration first; otherwise it throws
		// NullPointerException.
		return naturalSourceViewerConfiguration.getEditor() != null;
	}

	/**
	 * Returns the lazy created folding visitor.
	 * 
	 * @return the folding visitor
	 */
	private NaturalFoldingVisitor getFoldingVisitor() {
		// The visitor is kept across uninstall and install, because internalUninstall does not
		// clear it.
		if (foldingVisitor == null) {
			foldingVisitor = new NaturalFoldingVisitor();
		}
		return foldingVisitor;
	}

	/**
	 * Internal projection listener.
	 */
	private final class ProjectionListener implements IProjectionListener {

		/** The projection viewer */
		private ProjectionViewer fViewer;

		/** Creates a new projection listener; for the given <code>viewer</code>. */
		public ProjectionListener(ProjectionViewer viewer) {
			super();

			Assert.isLegal(viewer != null);
			fViewer = viewer;
			fViewer.addProjectionListener(this);
		}

		/** Disposes the listener; removes it from the viewer and releases its reference on the viewer. */
		public void dispose() {
			// A second dispose does nothing.
			if (fViewer != null) {
				fViewer.removeProjectionListener(this);
				fViewer = null;
			}
		}

		/**
		 * {@inheritDoc}
		 */
		public void projectionEnabled() {
			handleProjectionEnabled();
		}

		/**
		 * {@inheritDoc}
		 */
		public void projectionDisabled() {
			handleProjectionDisabled();
		}
	};

	/**
	 * Returns the projection annotation model, or <code>null</code> if none.
	 * 
	 * @return the projection annotation model, or <code>null</code> if none
	 */
	private ProjectionAnnotationModel getModel() {
		// This is null when the editor does not adapt to a projection model, so callers check
		// before use.
		return naturalSourceViewerConfiguration.getEditor().getAdapter(ProjectionAnnotationModel.class);
	}

	/**
	 * Uninstalls this handler w/o any external notification.
	 * 
	 */
	private void internalUninstall() {
		// Every deregistration below is skipped when the configuration has no editor.
		if (isInstalled()) {
			handleProjectionDisabled();

			// uninstall projection support
			if (projectionListener != null) {
				projectionListener.dispose();
			}
			projectionListener = null;

			IPreferenceStore store = NaturalSourceEditorPlugin.getDefault().getCombinedPreferenceStore();
			store.removePropertyChangeListener(this);
			getFoldingVisitor().uninstall();

			IFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
			bufferManager.removeFileBufferListener(fileBufferListener);
		}
	}
}
