/*
 * Carries, besides the changed annotation model, the resource that model belongs to, so a listener
 * can tell whose problems changed; the resource is fixed at construction and only read back
 * afterwards.
 */
package com.zallador.naturalone.natural.sourceeditor.annotation;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.source.AnnotationModelEvent;
import org.eclipse.jface.text.source.IAnnotationModel;

/**
 * Annotation model event of the Natural annotation models, naming the resource of the model (null
 * for a model without one).
 */
public class NaturalAnnotationModelEvent extends AnnotationModelEvent {

	private final IResource fResource;

	public NaturalAnnotationModelEvent(IAnnotationModel model, IResource resource) {
		super(model);
		fResource = resource;
	}

	/**
	 * Returns the resource of the model.
	 *
	 * @return the resource, or null for a model without one
	 */
	public IResource getResource() {
		return fResource;
	}
}
