/*
 * Resource-backed marker annotation model that wraps markers of four recognised types in
 * NaturalMarkerAnnotation and leaves every other marker to the base class. It emits
 * NaturalAnnotationModelEvent for changes. When adapted to either Natural problem requester
 * interface, it hands out a single NaturalProblemRequestor created on first request, which then
 * reports temporary problems back into this same model.
 */
package com.zallador.naturalone.natural.sourceeditor.annotation;

import com.zallador.naturalone.natural.sourceeditor.annotation.internal.AbstractNaturalProblemRequestor;
import com.zallador.naturalone.natural.sourceeditor.problem.internal.INaturalProblemRequester;
import com.zallador.naturalone.natural.sourceeditor.problem.internal.INaturalProblemRequesterExtension;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.source.AnnotationModelEvent;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.eclipse.ui.texteditor.MarkerUtilities;
import org.eclipse.ui.texteditor.ResourceMarkerAnnotationModel;

/**
 * Specialize ResourceMarkerAnnotationModel to create Natural marker
 * annotations and to provide a Natural problem requestor as adapter.
 */
public class NaturalResourceMarkerAnnotationModel extends
		ResourceMarkerAnnotationModel implements IAdaptable {

	/**
	 * One of the four marker types turned into NaturalMarkerAnnotation by createMarkerAnnotation.
	 */
	public static final String SOURCEMARKERID = "com.zallador.naturalone.natural.sourceeditor.marker";
	
	private AbstractNaturalProblemRequestor problemRequestor;

	public NaturalResourceMarkerAnnotationModel(IResource resource) {
		super(resource);
	}

	@Override
	protected MarkerAnnotation createMarkerAnnotation(IMarker marker) {
		
		// A marker whose type cannot be read gives null here and falls through to the base class's
		// annotation.
		String markerType = MarkerUtilities.getMarkerType(marker);
		if ((markerType!=null) && (markerType.equals("com.zallador.naturalone.natural.ide.naturalBuilder.parsemarker") || markerType.equals("com.zallador.naturalone.natural.ide.naturalBuilder.servermarker") || markerType.equals("com.zallador.naturalone.natural.common.execdebug.runtimeerrormarker") || markerType.equals(NaturalResourceMarkerAnnotationModel.SOURCEMARKERID)))
			return new NaturalMarkerAnnotation(marker);
		else
			return super.createMarkerAnnotation(marker);
	}

	/*
	 * @see org.eclipse.jface.text.source.AnnotationModel#createAnnotationModelEvent()
	 */
	@Override
	protected AnnotationModelEvent createAnnotationModelEvent() {
		// The event carries this model's resource alongside the model.
		return new NaturalAnnotationModelEvent(this, getResource());
	}

	/**
	 * Return problem requestor.
	 * 
	 * @return problem requestor
	 */
	private AbstractNaturalProblemRequestor getProblemRequestor() {
		// Created lazily, once per model, so both requester interfaces share one instance and
		// therefore one reporting state and marker map.
		if (problemRequestor == null) {
			problemRequestor = new NaturalProblemRequestor(this);
		}
		return problemRequestor;
	}
	
	/**
	 * Any other adapter class yields null here; the request is not passed on to another adapter
	 * source.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == INaturalProblemRequester.class || adapter == INaturalProblemRequesterExtension.class)
			return this.getProblemRequestor();
		
		return null;
	}

	
}
