package com.zallador.naturalone.natural.sourceeditor.editor;

import org.eclipse.ui.editors.text.TextEditorActionContributor;

/**
 * Base action bar contributor of the Natural source editors: the text editor's edit, find and
 * status line actions, retargeted to the active Natural editor.
 */
public class NaturalSourceEditorBaseContributor extends TextEditorActionContributor {
}
