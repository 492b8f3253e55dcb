package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.parser.MapListingPresentationVisitor;
import com.zallador.naturalone.natural.mapeditor.parser.MapListingVisitor;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTVisitor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStorageEditorInput;

/**
 * Simple document provider for "List" tabs in Map Editor.
 * 
 */
public class ListDocumentProvider extends AbstractMapEditorDocumentProvider {

    /**
     * Returns the Map model element for the given element.
     * 
     * @param element
     *            the element whose model element is requested
     * @return the Map model element associated with the element, or
     *         <code>null</code> if the element is not a {@link ModelEditorInput}
     */
    private IHierarchyObject getModelElement(Object element) {
        // Only a ModelEditorInput carries a model element. Any other input yields null, so the
        // visitor factories and the document updater must accept a null element.
        if (element instanceof ModelEditorInput) {
            ModelEditorInput modelEditorInput = (ModelEditorInput) element;
            return modelEditorInput.getModelObject();
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isEditable(IEditorInput editorInput) {
        // The List tab is read-only, so its documents are never editable.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isSaveable(IEditorInput editorInput) {
        // Nothing is ever saved from this tab, which is why saveDocumentContent does nothing.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    protected void saveDocumentContent(IDocument document, IEditorInput editorInput) {
    }

    /** {@inheritDoc} */
    @Override
    protected IDocument createEmptyDocument() {
        // A ListDocument is created so that setDocumentContent can attach the model element to it.
        return new ListDocument();
    }

    /** {@inheritDoc} */
    @Override
    protected boolean setDocumentContent(IDocument document, IEditorInput editorInput) {
        boolean success = false;
        // Model inputs show the map source rendered from the model. Storage inputs show their raw
        // contents. Any other input shows a message naming its type.
        if (editorInput instanceof IModelEditorInput) {                        
            StringBuffer text = new StringBuffer();
            IModelEditorInput modelEditorInput = (IModelEditorInput) editorInput;
            IHierarchyObject hierarchyObject = modelEditorInput.getModelObject();
            // With no model object, or no IMap found from it, the document is set to an empty
            // string and the call still reports success.
            if (hierarchyObject != null) {
                if (document instanceof ListDocument) {
                    ((ListDocument) document).setModelElement(hierarchyObject);
                }
                // The text shown is the source of the IMap found from this hierarchy object, not
                // the object's own source.
                IMap map = hierarchyObject.find(IMap.class);
                if (map != null) {
                    text.append(map.toSource());
                }
            }
            document.set(text.toString());
            success = true;

        } else if (editorInput instanceof IStorageEditorInput) {
            Reader reader = null;
            InputStream stream = null;
            try {
                IStorage storage = ((IStorageEditorInput) editorInput).getStorage();
                stream = storage.getContents();
                // Only file inputs supply a charset. Other storage is decoded with the platform
                // default charset.
                if (editorInput instanceof IFileEditorInput) {
                    String encoding = ((IFileEditorInput) editorInput).getFile().getCharset();
                    reader = new BufferedReader(new InputStreamReader(stream, encoding));
                } else {
                    reader = new BufferedReader(new InputStreamReader(stream));
                }
                StringBuffer buffer = new StringBuffer();
                // Reads in chunks of 2048 characters until read returns -1 at end of stream.
                char[] readBuffer = new char[2048];
                int n = reader.read(readBuffer);
                while (n > 0) {
                    buffer.append(readBuffer, 0, n);
                    n = reader.read(readBuffer);
                }
                document.set(buffer.toString());
                success = true;
            } catch (CoreException e) {
                MapEditorLog.logException(e);
            } catch (IOException e) {
                MapEditorLog.logException(e);
            } finally {
                // Closing the reader also closes the wrapped stream, so the second close only
                // matters when the reader was never created. A failure while closing is logged and
                // does not change the result.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                    MapEditorLog.logException(e);
                }
            }
        } else {
            // Unsupported input types still count as success, so the tab shows the message rather
            // than failing to open.
            document.set(String.format(Messages.ListDocumentProvider_UnsupportedInputType, editorInput.getClass().getSimpleName()));
            success = true;
        }
        return success;
    }


    /**
     * Creates and returns an {@link INaturalASTVisitor} to be used for official
     * parsing.
     * 
     * @param element
     *            the element on which parsing is to be performed
     * @return an {@link INaturalASTVisitor} to be used for official
     *         parsing, or <code>null</code> if the input element is not a
     *         {@link ModelEditorInput} or has no model
     */
    @Override
    protected INaturalASTVisitor createVisitor(Object element) {
        // Returns null when the element has no model element or that element has no IMapModel.
        IHierarchyObject obj = getModelElement(element);
        if (obj != null) {
            IMapModel model = obj.getModel();
            if (model != null) {
                return new MapListingVisitor(model);
            }
        }
        return null;
    }

    /**
     * Creates and returns an {@link INaturalASTVisitor} to be used for
     * presentation parsing.
     * 
     * @param element
     *            the element on which parsing is to be performed
     * @return an {@link INaturalASTVisitor} to be used for presentation parsing
     */
    @Override
    protected INaturalASTVisitor createPresentationVisitor(Object element) {
        IHierarchyObject obj = getModelElement(element);
        if (obj != null) {
            IMapModel model = obj.getModel();
            if (model != null) {
                return new MapListingPresentationVisitor(model);
            }
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    protected IDocumentUpdater createDocumentUpdater(IDocument document, Object element) {
        // The element may be null for non-model inputs. In that case the updater registers no
        // listener.
        return new ListDocumentUpdater(document, getModelElement(element));
    }


    /**
     * Implementation of {@link AbstractDocumentUpdater} for the "List" tab of
     * the editor.
     */
    private static class ListDocumentUpdater extends AbstractDocumentUpdater implements PropertyChangeListener {

        /** The element the document is being updated. */
        private IHierarchyObject model;

        /** The document to be updated. */
        private IDocument document;

        /**
         * Constructor.
         * 
         * @param document
         *            the document to be updated
         * @param model
         *            the element the document is being updated
         */
        public ListDocumentUpdater(IDocument document, IHierarchyObject model) {
            // The updater stays registered as a hierarchy listener until dispose removes it.
            this.model = model;
            this.document = document;
            if (model != null) {
                model.addHierarchyListener(this);
            }
        }

        /** {@inheritDoc} */
        @Override
        public void dispose() {
            if (model != null) {
                model.removeHierarchyListener(this);
            }
        }

        /** {@inheritDoc} */
        @Override
        protected void updateDocument() {
            // Each update replaces the whole document with the current source of the IMap found
            // from the element, as shown initially.
            IMap map = model.find(IMap.class);
            document.set(map != null ? map.toSource() : "");
        }

        /** {@inheritDoc} */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Status property changes never mark the updater dirty. Only other property changes
            // lead to a regeneration of the listing.
            if (!isStatusProperty(evt.getPropertyName())) {
                setDirty();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasSourceHeader() {
        // The listing text carries no source header.
        return false;
    }
}
