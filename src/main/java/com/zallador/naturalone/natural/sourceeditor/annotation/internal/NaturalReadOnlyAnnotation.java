/*
 * A fixed-type annotation for protected ranges: every instance has the same type string, is not
 * persistent and carries the text "Read-only".
 */
package com.zallador.naturalone.natural.sourceeditor.annotation.internal;

import org.eclipse.jface.text.source.Annotation;

/**
 * Marks a protected (read-only) range of a Natural source.
 */
public class NaturalReadOnlyAnnotation extends Annotation implements INaturalReadOnlyAnnotation {

	public static final String TYPE = "com.zallador.naturalone.natural.sourceeditor.readonly";

	public NaturalReadOnlyAnnotation() {
		super(TYPE, false, "Read-only");
	}
}
