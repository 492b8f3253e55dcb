package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.sourceeditor.annotation.internal.AbstractNaturalProblemRequestor;
import com.zallador.naturalone.natural.sourceeditor.problem.internal.INaturalProblem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel;

/**
 * This class is used as problem requestor for Map Sources.
 */
public class MapSourceProblemRequestor extends
        AbstractNaturalProblemRequestor {

    /**
     * Created lazily. It is set to null after being handed to the model object, so the next cycle
     * builds a fresh list.
     */
    private List<INaturalProblem> naturalProblems;
    private Object element;

    /**
     * Creates a Source problem requestor.
     * 
     * @param annotationModel
     *            Source annotation model.
     * @param element
     *            the element to adapt
     */
    public MapSourceProblemRequestor(AbstractMarkerAnnotationModel annotationModel, Object element) {
        super(annotationModel);
        this.element = element;
    }

    /**
     * Returns the problems accepted by this problem requestor.
     * 
     * @return the problems accepted by this problem requestor
     */
    public List<INaturalProblem> getNaturalProblems() {
        if (naturalProblems == null) {
            naturalProblems = new ArrayList<INaturalProblem>();
        }
        return naturalProblems;
    }

    /**
     * Sets the naturalProblems.
     * 
     * @param naturalProblems
     *            the naturalProblems to set
     */
    protected void setNaturalProblems(List<INaturalProblem> naturalProblems) {
        this.naturalProblems = naturalProblems;
    }

    /**
     * Collects the problem and passes it on to the annotation model.
     */
    public void acceptProblem(INaturalProblem problem) {
        // The problem is kept locally before the base class handles it, so endReporting can hand
        // over the complete list.
        getNaturalProblems().add(problem);
        super.acceptProblem(problem);
    }

    /**
     * Clears the collected problems before a new reporting cycle.
     */
    public void beginReporting() {
        // Cleared before the base class starts, so each reporting cycle starts empty.
        this.getNaturalProblems().clear();
        super.beginReporting();
    }

    /**
     * Hands the collected problems to the model object of the editor input.
     */
    public void endReporting() {
        // Set problem markers into Hierarchy object
        if (element instanceof IModelEditorInput) {
            IHierarchyObject modelObj =
                    ((IModelEditorInput) element).getModelObject();
            if (modelObj != null) {
                // The list object itself is stored under this tag. Readers of the problems must
                // use the same key. If no list was created in this cycle, the tag is set to null.
                modelObj.setTag("NATURAL_PROBLEMS",
                        naturalProblems);
                // Dropping the reference means a later beginReporting does not clear the list now
                // held by the model object.
                this.setNaturalProblems(null);
            }
        }
        super.endReporting();
    }
    
}
