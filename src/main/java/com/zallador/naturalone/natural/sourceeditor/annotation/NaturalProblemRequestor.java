package com.zallador.naturalone.natural.sourceeditor.annotation;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.sourceeditor.annotation.internal.AbstractNaturalProblemRequestor;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel;

/**
 * <p>
 * Descendant of {@link AbstractNaturalProblemRequestor}.
 * </p>
 * 
 * 
 */
public class NaturalProblemRequestor extends AbstractNaturalProblemRequestor {

	/**
	 * Constructor for this class.
	 * 
	 * @param model
	 *            the annotation model
	 */
	public NaturalProblemRequestor(AbstractMarkerAnnotationModel model) {
		super(model);
	}

	/**
	 * Overridden so that server and runtime error markers are not overlaid.
	 * 
	 * @param annotation
	 *            the annotation
	 * @return true if annotation is an overlayable annotation
	 */
	protected boolean isOverlayableAnnotation(Annotation annotation) {
		// Annotations other than NaturalMarkerAnnotation, and those with no marker or a marker
		// that no longer exists, use the base rule.
		if (!(annotation instanceof NaturalMarkerAnnotation)) {
			return super.isOverlayableAnnotation(annotation);
		}

		NaturalMarkerAnnotation markerAnnotation = (NaturalMarkerAnnotation) annotation;
		IMarker marker = markerAnnotation.getMarker();
		if (marker == null) {
			return super.isOverlayableAnnotation(annotation);
		}

		try {
			if (!marker.exists()) {
				return super.isOverlayableAnnotation(annotation);
			}
			// Server and runtime-error markers are never overlaid, so temporary problems never
			// mark them deleted.
			String type = marker.getType();
			if (type.equals("com.zallador.naturalone.natural.ide.naturalBuilder.servermarker")) {
				return false;
			} else if (type.equals("com.zallador.naturalone.natural.common.execdebug.runtimeerrormarker")) {
				return false;
			}
		} catch (CoreException e) {
			NaturalLog.logError(e);
		}

		return markerAnnotation.isProblem();
	}
}
