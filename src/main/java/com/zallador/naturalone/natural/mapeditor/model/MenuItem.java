package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataItem;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFunctionKey;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMenuItem;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;

/**
 * This class represents an item of a map menu in an abstract syntax tree (AST) model.
 */
public class MenuItem extends HierarchyObject implements IMenuItem, IDataDefinition, IFunctionKeySupport {

	private static final long serialVersionUID = 1L;

	private IFunctionKey key = new FunctionKey();
	private IDataItem item = new DataItem();
	private IDataField labelArray = null;

	/** {@inheritDoc} */
	public IDataItem getItem() {
		return item;
	}

	/** {@inheritDoc} */
	public void setItem( final IDataItem data ) {
		// The field is assigned before the parent link is set, so a null item throws only after it
		// has replaced the old one.
		item = data;
		try {
			data.setParent( this );
		} catch ( final MapModelInvalidInputException e ) {
			// not expected for a menu item parent
			assert false;
		}
	}

	/** {@inheritDoc} */
	public IFunctionKey getKey() {
		return key;
	}

	/** {@inheritDoc}	 */
	public IDataField getLabelArray() {
		return labelArray;
	}

	/** {@inheritDoc} */
	public void setLabelArray( final IDataField labelArray ) {
		// Unlike setItem, this does not set this menu item as the label array's parent.
		this.labelArray = labelArray;
	}

	/** {@inheritDoc} */
	public boolean isGUIField() {
		// Always true: menu items are handled as GUI elements.
		return true;
	}
	
	/** {@inheritDoc} */
	@Override
	public String toString() {
		return getItem().getIdentifier();
	}
}
