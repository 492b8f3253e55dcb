package com.zallador.naturalone.natural.mapeditor.model;

/**
 * Implementation of {@link DataItem} list.
 */
public class DataItemList extends PropertyAwareList<DataItem> {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an empty list without parent.
	 */
	public DataItemList() {
	}

	/**
	 * Creates a list with the given parent.
	 * 
	 * @param parent
	 */
	public DataItemList(HierarchyObject parent) {
		// Only the parent is supplied; the second superclass argument stays null.
		super(parent, null);
	}

}
