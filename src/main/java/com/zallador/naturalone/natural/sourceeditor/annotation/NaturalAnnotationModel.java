package com.zallador.naturalone.natural.sourceeditor.annotation;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationModelEvent;

/**
 * Annotation model implementation for Natural.
 *
 * @see AnnotationModel
 */
public class NaturalAnnotationModel extends AnnotationModel implements IAdaptable
{

    /*
     * @see org.eclipse.jface.text.source.AnnotationModel#createAnnotationModelEvent()
     */
    /**
     * Inherits from the method {@link AnnotationModel#createAnnotationModelEvent()}.
     * Create an instance of {@link NaturalAnnotationModelEvent}.
     */
    protected AnnotationModelEvent createAnnotationModelEvent()
    {
        // Listeners of this model receive NaturalAnnotationModelEvent instances instead of plain
        // AnnotationModelEvent.
        return new NaturalAnnotationModelEvent(this, null);
    }

    /**
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter)
    {
        // No adapter is offered for any requested class.
        return null;
    }
}
