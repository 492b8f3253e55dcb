/*
 * Editor input exposing the hierarchy object it edits as its model.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;

import org.eclipse.ui.IEditorInput;

public interface IModelEditorInput extends IEditorInput {

	public IHierarchyObject getModelObject();

}
