/*
 * Models a data item bound to a DDM. It marks itself as a view variable when created and carries
 * the DDM name as a plain property.
 */
package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IPredictDataItem;

/**
 * Predict data item.
 */
public class PredictDataItem extends DataItem implements IPredictDataItem {

    private static final long serialVersionUID = 1L;
	
	// the name of the ddm
    private String ddmName;     
    
	
	/**
     * Default constructor.
     */
    public PredictDataItem() {
        super();
        
        // Every new instance starts as a view variable before any caller changes the item type.
        setItemType(ItemType.ITEM_VIEW_VARIABLE);
    }
    
    
    @Override
    public String getDdmName() {
        return ddmName;
    }
    
    @Override
    public void setDdmName(String ddmName) {
    	// Stored as given, with no validation; null is accepted.
    	this.ddmName = ddmName;
    }
}
