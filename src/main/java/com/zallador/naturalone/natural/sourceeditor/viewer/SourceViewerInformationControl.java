/*
 * Creates a DefaultInformationControl on the given shell. A resizable control gets null as its
 * status text and so shows no status field, while a non-resizable hover shows the given text.
 */
package com.zallador.naturalone.natural.sourceeditor.viewer;

import com.zallador.naturalone.natural.sourceeditor.editor.NaturalSourceEditorBase;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the text of a folded region of a Natural editor: as a hover with a status text, or
 * without one once it has the focus.
 */
public class SourceViewerInformationControl extends DefaultInformationControl {

	public SourceViewerInformationControl(NaturalSourceEditorBase editor, Shell parent, boolean isResizable,
			int orientation, String statusFieldText) {
		super(parent, isResizable ? null : statusFieldText);
	}
}
