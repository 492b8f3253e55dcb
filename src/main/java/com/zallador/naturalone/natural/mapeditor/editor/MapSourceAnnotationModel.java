package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.sourceeditor.annotation.internal.AbstractNaturalProblemRequestor;
import com.zallador.naturalone.natural.sourceeditor.problem.internal.INaturalProblemRequester;
import com.zallador.naturalone.natural.sourceeditor.problem.internal.INaturalProblemRequesterExtension;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel;

/**
 * The Map Source Annotation Model handles the annotation model of a Map Source
 * element.
 */
public class MapSourceAnnotationModel extends AbstractMarkerAnnotationModel
        implements IAdaptable {

    /**
     * Created lazily by getProblemRequestor. Each model has at most one requestor.
     */
    private AbstractNaturalProblemRequestor problemRequestor;
    private Object element;

    /**
     * Instantiates the Map Source Annotation Model.
     *
     * @param element
     *            the element the annotation model belongs to
     */
    public MapSourceAnnotationModel(Object element) {
        super();
        this.element = element;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel#deleteMarkers
     * (org.eclipse.core.resources.IMarker[])
     */
    protected void deleteMarkers(IMarker[] markers) throws CoreException {
        // Not used
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel#isAcceptable
     * (org.eclipse.core.resources.IMarker)
     */
    protected boolean isAcceptable(IMarker marker) {
        // Not used
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel#listenToMarkerChanges
     * (boolean)
     */
    protected void listenToMarkerChanges(boolean listen) {
        // Not used
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel#retrieveMarkers()
     */
    protected IMarker[] retrieveMarkers() throws CoreException {
        // Not used
        return null;
    }

    /**
     * Returns the Source problem requestor.
     * 
     * @return the Source problem requestor
     */
    public AbstractNaturalProblemRequestor getProblemRequestor() {
        if (problemRequestor == null) {
            // Created on first request and reused, so all problems for this element are collected
            // by a single requestor.
            problemRequestor = new MapSourceProblemRequestor(this, element);
        }
        return problemRequestor;
    }

    @SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
        // Classes are compared by identity. Any other adapter type, including subtypes of these
        // interfaces, gets null.
        if ((adapter == INaturalProblemRequester.class)
                || (adapter == INaturalProblemRequesterExtension.class)) {
            return getProblemRequestor();
        }
        return null;
    }

}
