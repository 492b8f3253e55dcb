/*
 * Only annotations backed by a workspace marker can have corrections; for those it asks the IDE's
 * marker help registry whether a resolution is registered for that marker.
 */
package com.zallador.naturalone.natural.sourceeditor.contentassist;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.MarkerAnnotation;

/**
 * Tells whether a problem of the editor has corrections: a marker for which marker resolutions
 * are registered. Problems found while typing have none.
 */
public class NaturalCorrectionProcessor {

	public static boolean hasCorrections(Annotation annotation) {
		return annotation instanceof MarkerAnnotation
				&& IDE.getMarkerHelpRegistry().hasResolutions(((MarkerAnnotation) annotation).getMarker());
	}
}
