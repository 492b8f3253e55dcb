/*
 * Editor input that carries one map model object to the pages of the map editor. It exists only
 * while a model is set, and is named after the model's text. Adapting it to INaturalObject returns
 * the Natural object tagged on the model, so other code can treat the page like the map's own
 * source.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input that holds a map model object for the pages of the map editor.
 */
public class ModelEditorInput extends PlatformObject implements IModelEditorInput {

	private IHierarchyObject model;

	/**
	 * Leaves the model null, so exists is false and the name is empty until setModel is called.
	 */
	public ModelEditorInput() {
	}

	public ModelEditorInput(IHierarchyObject model) {
		setModel(model);
	}

	public IHierarchyObject getModelObject() {
		return model;
	}

	public void setModel(IHierarchyObject model) {
		this.model = model;
	}

	public boolean exists() {
		return model != null;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return model != null ? model.toString() : ""; //$NON-NLS-1$
	}

	public IPersistableElement getPersistable() {
		// Null, so the input is not saved or restored with the workbench.
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

	/**
	 * The Natural object is the one of the map that holds the model object, so that the data, list
	 * and rule pages are parsed like the map's own source.
	 */
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// With no model, or for other adapter types, the usual platform adapter lookup applies.
		if (adapter == INaturalObject.class && model != null) {
			return adapter.cast(model.findTag(MapEditorConstants.NATURAL_OBJECT_TAG));
		}
		return super.getAdapter(adapter);
	}
}
