/*
 * Models a push button as a field that carries a function key, a data item and an optional label
 * array, and renders them as source text. toSource reads the field position, the key, the item and
 * the label array's array manager and emits a SET KEY statement, followed by a comment line and,
 * for a disabled key, the key's own source.
 */
package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataItem;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFunctionKey;
import com.zallador.naturalone.natural.mapeditor.model.internal.IPushButton;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;

/**
 * A push button is a special kind of {@link Field} that has the corresponding modifiers
 * of that class such as width, height or value.
 */
public class PushButton extends Field implements IFunctionKeySupport, IDataDefinition, IPushButton {

	private static final long serialVersionUID = 1L;

	/** Prefix for the push button position. */
    private static final String PREFIX_PB = "PB="; //$NON-NLS-1$

	private IFunctionKey key = new FunctionKey();
	private IDataItem item = new DataItem();
	private IDataField labelArray = null;

	/**
	 * {@inheritDoc}
	 */
	public IFunctionKey getKey() {
		return key;
	}

	/**
	 * {@inheritDoc}
	 */
	public IDataItem getItem() {
		return item;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setItem(IDataItem data) {
		item = data;
		try {
			// Replacing the item also makes this button its parent; a
			// MapModelInvalidInputException from setParent only trips the assertion and is
			// otherwise ignored.
			data.setParent(this);
		} catch (MapModelInvalidInputException e) {
			assert false;
		}
	}
	@Override
	public IDataField getLabelArray() {
		return labelArray;
	}
	@Override
	public void setLabelArray(IDataField labelArray) {
		this.labelArray = labelArray;
	}
	

	/**
	 * {@inheritDoc}
	 */
	public boolean isGUIField() {
		return (true);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getMaxScalarHeight()
		{
		// The height limit is the owning map's page size, or MapProfile.MAX_PAGESIZE while the
		// button has no map.
		return (getMap() != null							?
				getMap().getPageSize()	:
				MapProfile.MAX_PAGESIZE		);
		}
    
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("boxing")
	public String toSource() {
		StringBuffer pushButton = new StringBuffer();
		StringBuffer position = new StringBuffer();
	
		IFunctionKey 	key 				= getKey();
		ArrayManager 	labelArrayManager 	= (ArrayManager)(getLabelArray()!=null?getLabelArray().getArrayManager():null);
		IDataItem 		item 				= getItem();
		
		// Each value is zero-padded to three digits, so row 5, column 10, height 1 and width 8
		// give 005/010/001/008.
		position.append(String.format("%03d/%03d/%03d/%03d",getRow(),getCol(),getHeight(),getWidth())); //$NON-NLS-1$
		
		pushButton.append(String.format("%s %s (%s%s)", "SET KEY", getKey().toString(),PREFIX_PB, position));  //$NON-NLS-1$ //$NON-NLS-2$
		String functionKeyName = item.getIdentifier();
		if (functionKeyName.length()>0) {
			pushButton.append(String.format(" %s %s","NAMED", functionKeyName)); //$NON-NLS-1$ //$NON-NLS-2$
			if (labelArrayManager!=null) {
				StringBuffer startValue = new StringBuffer();
				// Start values are taken for dimensions 1 to getDimensions(); a dimension that
				// throws is skipped.
				int dimensions = labelArrayManager.getDimensions();
				for (int dimension = 1; dimension<=dimensions; dimension++) {
					try {
						startValue.append(String.format("%s,", labelArrayManager.getStartValue(dimension))); //$NON-NLS-1$
					} catch (MapModelInvalidInputException e) {
						// should never happen here.
					} 
				}
				if (startValue.length()>0) {
					// Drops the trailing comma, so start values 1 and 3 become "1,3," and then
					// "(1,3)".
					startValue.setLength(startValue.length()-1);
					pushButton.append(String.format("(%s)%n",startValue)); //$NON-NLS-1$
				}
				pushButton.append(String.format("   %s%n", ((FieldArrayManager)labelArrayManager).generateArrayDefinitionLine())); //$NON-NLS-1$
		
			} // labelArrayManager
		}
		// Without a label array, the statement line is ended here; with one, the array definition
		// line already ended it.
		if (labelArrayManager==null) // no array
			pushButton.append(String.format("%n")); //$NON-NLS-1$
		
		// Constant items report a label length of 0; any other item type uses its length.
		int labelLength = item.getItemType() != DataItem.ItemType.ITEM_CONSTANT?item.getLength():0;
		pushButton.append(String.format("/* %03d %03d %03d %03d",0,0,labelLength,0)); //$NON-NLS-1$
		// A disabled key marks the comment line with a trailing " 0" and appends its own source on
		// the next line.
		if (!key.isEnabled())
			pushButton.append(String.format(" 0%n")); //$NON-NLS-1$
		else
			pushButton.append(String.format("%n")); //$NON-NLS-1$

		if (!key.isEnabled())
			pushButton.append(String.format("%s%n",key.toSource())); //$NON-NLS-1$
		
		Map.removeLastNewLine(pushButton); 
		return (pushButton.toString());
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		return (getItem().getName()); 
	}
	
}
