/*
 * Editor input for the data-part page, storing its MapDataSection as the generic model object of
 * ModelEditorInput. The getter casts that object back to MapDataSection.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.mapeditor.model.MapDataSection;

/**
 * Editor input for map data-part editor.
 */
public class DataEditorInput extends ModelEditorInput {
	
	public DataEditorInput() {
	}

	/**
	 * Constructor.
	 * 
	 * @param dataSection Data section
	 */
	public DataEditorInput(MapDataSection dataSection) {
		this.setDataSection(dataSection);
	}

	public MapDataSection getDataSection() {
		return (MapDataSection) getModelObject();
	}
	
	public void setDataSection(MapDataSection dataSection) {
		setModel(dataSection);
	}
	
}
