package com.zallador.naturalone.natural.mapeditor.model.internal;

import com.zallador.naturalone.natural.mapeditor.model.DataItem;
import com.zallador.naturalone.natural.parser.external.EFormat;

/**
 * This interface must be implemented by Data item objects.
 * <p>
 * DataItem is updated by the parent DataField.
 * </p>
 */
public interface IDataItem extends IHierarchyObject
{
    /**
     * @return Unique item type per map.
     */
    DataItem.ItemType getItemType();

    /** Set item type. */
    void setItemType(DataItem.ItemType itemType);

    /**
     * @return Name of this data item.
     */
    String getName();

    /** Set name. */
    void setName(String name) throws MapModelInvalidInputException;

    /** Validate item name. */
    boolean validateName(String name) throws MapModelInvalidInputException;

    /** @return Data format. */
    EFormat getFormat();

    /** Set format. */
    void setFormat(EFormat format) throws MapModelInvalidInputException;

    /** @return Array definition. */
    IFieldArrayDefinition getArrayDef();

    /** Set array definition. */
    void setArrayDef(IFieldArrayDefinition arrayDef);

    /** @return Data length. */
    int getLength();

    /** Set item length. */
    void setLength(int length) throws MapModelInvalidInputException;

    /** @return Precision. */
    int getPrecision();

    /** Set precision. */
    void setPrecision(int precision) throws MapModelInvalidInputException;

    /** Set precision for STX independent items. */
    void setPrecisionImmediate(int precision);

    /**
     * Get the unique identifier for the enclosed item.
     * <p>
     * The identifier is composed of name and type and is used to determine unique data definitions for associated data field.
     * </p>
     */
    String getIdentifier();
}
