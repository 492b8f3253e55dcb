package com.zallador.naturalone.natural.mapeditor.model.internal;

/**
 * This interface must be implemented by Data definition objects to handle a single map.
 */
public interface IMapData extends IHierarchyObject
{
    /**
     * @return Data definition.
     */
    IDataItem getData();

    /** Set data item as data field. */
    void setData(IDataItem data);

    /**
     * Compare two map data for congruency.
     * 
     * @param data
     *            MapData to be compared.
     * @return TRUE - are congruent.
     */
    boolean isEqual(IMapData data);

    /**
     * Convert data item into a (independent) map field.
     * 
     * @return Map field which encapsulates the data field.
     */
    IField createMapField() throws MapModelInvalidOperationException;
}
