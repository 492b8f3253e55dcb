/*
 * Map editor contract that also exposes the currently active NaturalSourceEditor.
 */
package com.zallador.naturalone.natural.mapeditor.editor.internal;

import com.zallador.naturalone.natural.ide.main.internal.INaturalMapEditor;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;

public interface IMapEditor extends INaturalMapEditor {

    public NaturalSourceEditor getActiveSourceEditor();
}
