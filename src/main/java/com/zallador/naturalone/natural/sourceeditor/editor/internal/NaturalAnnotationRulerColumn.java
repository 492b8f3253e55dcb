/*
 * Subclass of the JFace AnnotationRulerColumn in which every constructor and override only
 * forwards its arguments to the superclass. Painting, hover, mouse handling, model handling,
 * equality and string form therefore all behave exactly as in AnnotationRulerColumn. Changing any
 * one override alters only that behaviour, and every other member keeps the superclass's
 * behaviour.
 */
package com.zallador.naturalone.natural.sourceeditor.editor.internal;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IVerticalRulerListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class NaturalAnnotationRulerColumn extends AnnotationRulerColumn {

	/**
	 * Passes the model, the column width in pixels and the annotation access to the superclass,
	 * which draws annotations through that access.
	 */
	public NaturalAnnotationRulerColumn(IAnnotationModel model, int width, IAnnotationAccess annotationAccess) {
		super(model, width, annotationAccess);
	}

	public NaturalAnnotationRulerColumn(IAnnotationModel model, int width) {
		super(model, width);
	}

	/**
	 * Creates the column without a model of its own; setModel supplies one later.
	 */
	public NaturalAnnotationRulerColumn(int width, IAnnotationAccess annotationAccess) {
		super(width, annotationAccess);
	}

	public NaturalAnnotationRulerColumn(int width) {
		super(width);
	}

	@Override
	public void addAnnotationType(Object annotationType) {
		super.addAnnotationType(annotationType);
	}


	@Override
	public void addVerticalRulerListener(IVerticalRulerListener listener) {
		super.addVerticalRulerListener(listener);
	}


	@Override
	public Control createControl(CompositeRuler parentRuler, Composite parentControl) {
		return super.createControl(parentRuler, parentControl);
	}

	/**
	 * Both paint entry points keep the superclass's drawing unchanged.
	 */
	@Override
	protected void doPaint(GC gc) {
		super.doPaint(gc);
	}

	@Override
	protected void doPaint1(GC gc) {
		super.doPaint1(gc);
	}

	@Override
	protected ITextViewer getCachedTextViewer() {
		return super.getCachedTextViewer();
	}

	@Override
	public Control getControl() {
		return super.getControl();
	}

	@Override
	public IAnnotationHover getHover() {
		return super.getHover();
	}

	@Override
	protected int getInclusiveTopIndexStartOffset() {
		return super.getInclusiveTopIndexStartOffset();
	}

	@Override
	public int getLineOfLastMouseButtonActivity() {
		return super.getLineOfLastMouseButtonActivity();
	}

	@Override
	public IAnnotationModel getModel() {
		return super.getModel();
	}

	@Override
	public int getWidth() {
		return super.getWidth();
	}

	/**
	 * Reports whether the superclass finds an annotation on the given line.
	 */
	@Override
	protected boolean hasAnnotation(int lineNumber) {
		return super.hasAnnotation(lineNumber);
	}

	@Override
	protected boolean isPropagatingMouseListener() {
		return super.isPropagatingMouseListener();
	}

	/**
	 * Single and double clicks on a ruler line keep the superclass's handling.
	 */
	@Override
	protected void mouseClicked(int rulerLine) {
		super.mouseClicked(rulerLine);
	}

	@Override
	protected void mouseDoubleClicked(int rulerLine) {
		super.mouseDoubleClicked(rulerLine);
	}

	@Override
	public void redraw() {
		super.redraw();
	}

	@Override
	public void removeAnnotationType(Object annotationType) {
		super.removeAnnotationType(annotationType);
	}

	@Override
	public void removeVerticalRulerListener(IVerticalRulerListener listener) {
		super.removeVerticalRulerListener(listener);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
	}

	@Override
	public void setHover(IAnnotationHover hover) {
		super.setHover(hover);
	}

	/**
	 * Replacing the model goes straight to the superclass, which paints annotations from the new
	 * model.
	 */
	@Override
	public void setModel(IAnnotationModel model) {
		super.setModel(model);
	}

	/**
	 * Maps a pixel y coordinate to a document line using the superclass's calculation.
	 */
	@Override
	public int toDocumentLineNumber(int y_coordinate) {
		return super.toDocumentLineNumber(y_coordinate);
	}

	/**
	 * Delegates cloning to the superclass without change.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * equals and hashCode both keep the inherited implementations, so the two stay consistent with
	 * each other.
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public String toString() {
		return super.toString();
	}

}
