package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IBoxDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;

/**
 * An element of a map layout which represents a data field with a box
 * definition.
 */
public class BoxDataField extends DataField implements IBoxDataField {

	private static final long serialVersionUID = 1L;

	/**
	 * Each field owns its own BoxDefinition; setBx delegates validation and change events to it.
	 */
	private BoxDefinition bx = new BoxDefinition();

	/**
	 * Sets the box definition.
	 */
	@Override
	public void setBx(String bx) throws MapModelInvalidInputException {
		this.bx.setBoxDef(bx);
	}

	/**
	 * @return the bx
	 */
	@Override
	public String getBx() {
		return bx.getBoxDef();
	}
}
