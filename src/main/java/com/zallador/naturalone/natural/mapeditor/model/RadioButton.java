package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IDataItem;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRadioButton;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;

/**
 * 
 * <i>A radio button represents a GUI {@link DataField} with a data item.</i>
 */
public class RadioButton extends DataField implements IDataDefinition, IRadioButton {

	private static final long serialVersionUID = 1L;

	private IDataItem item = new DataItem();

	/**
	 * {@inheritDoc}
	 */
	public IDataItem getItem() {
		return (item);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setItem(IDataItem data) {
		item = data;
		try {
			// The item's parent is set after the field is assigned. If setParent rejects this
			// button, the item is still stored, and only an enabled assertion reports it.
			data.setParent(this);
		} catch (MapModelInvalidInputException e) {
			assert false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isGUIField() {
		return (true);
	}

	/**
	 * Returns the identifier of the data item.
	 */
	public String toString() {
		StringBuffer s = new StringBuffer();
		// Shows the item's identifier, whereas PushButton.toString shows the item's name.
		s.append(item.getIdentifier());
		return (s.toString());
	}
}
