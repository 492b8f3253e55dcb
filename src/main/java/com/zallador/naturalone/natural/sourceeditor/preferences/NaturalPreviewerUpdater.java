/*
 * Applies stored color and font style settings to fixed ranges of a preview viewer, and applies
 * them again whenever any store property changes. The constructor registers the listener and does
 * a first pass. dispose must be called to unregister the listener from the store.
 */
package com.zallador.naturalone.natural.sourceeditor.preferences;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Colors the ranges of the syntax coloring preview from the store (key + ".color", ".bold",
 * ".italic", ".enable") and colors them again on every change of the store.
 */
public class NaturalPreviewerUpdater {

	private final SourceViewer viewer;
	private final List<HighlightedRange> ranges;
	private final IPreferenceStore store;
	/**
	 * Kept in a field so that dispose can remove the very instance that was added.
	 */
	private final IPropertyChangeListener listener = event -> update();

	public NaturalPreviewerUpdater(SourceViewer viewer, List<HighlightedRange> ranges,
			SourceViewerConfiguration configuration, IPreferenceStore store) {
		this.viewer = viewer;
		this.ranges = ranges;
		this.store = store;
		store.addPropertyChangeListener(listener);
		update();
	}

	private void update() {
		// Skips the pass once the viewer's widget is gone, so store changes after disposal do
		// nothing.
		if (viewer.getTextWidget() == null || viewer.getTextWidget().isDisposed())
			return;
		TextPresentation presentation = new TextPresentation();
		for (HighlightedRange range : ranges) {
			// A range is skipped only when its ".enable" key exists and is false; without that key
			// the range is always colored.
			if (range == null || (store.contains(range.getKey() + ".enable") && !store.getBoolean(range.getKey() + ".enable")))
				continue;
			RGB rgb = PreferenceConverter.getColor(store, range.getKey() + ".color");
			// SWT.NORMAL is zero, so the OR yields BOLD, ITALIC, both or neither.
			int style = (store.getBoolean(range.getKey() + ".bold") ? SWT.BOLD : SWT.NORMAL)
					| (store.getBoolean(range.getKey() + ".italic") ? SWT.ITALIC : SWT.NORMAL);
			presentation.mergeStyleRange(new StyleRange(range.getOffset(), range.getLength(),
					new Color(viewer.getTextWidget().getDisplay(), rgb), null, style));
		}
		// All ranges built in this pass are handed to the viewer in one presentation.
		viewer.changeTextPresentation(presentation, true);
	}

	public void dispose() {
		store.removePropertyChangeListener(listener);
	}
}
