package com.zallador.naturalone.natural.sourceeditor.annotation;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.source.AnnotationModelEvent;
import org.eclipse.jface.text.source.IAnnotationModel;

/**
 * Annotation model event of the Natural annotation models, naming the resource of the model (null
 * for a model without one).
 */
public class NaturalAnnotationModelEvent extends AnnotationModelEvent {

	public NaturalAnnotationModelEvent(IAnnotationModel model, IResource resource) {
		super(model);
	}
}
