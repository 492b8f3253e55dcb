package com.zallador.naturalone.natural.mapeditor.model.internal;

import com.zallador.naturalone.natural.mapeditor.model.IMapPositionable;

import java.util.List;

/**
 * This interface must be implemented by field objects.
 * <p>
 * Defines additional visual properties for map fields.
 * </p>
 */
public interface IField extends IHierarchyObject, IMapPositionable
{
    /** Must be used as parent of DataField objects. */
    IMap getMap();

    /** @return Row of the map field. */
    @Override
    int getRow();

    /** Set field row. */
    void setRow(int row) throws MapModelInvalidInputException;

    /** Validate field row. */
    boolean validateRow(int row) throws MapModelInvalidInputException;

    /**
     * @return Column of the map field.
     */
    @Override
    int getCol();

    /** Set column. */
    void setCol(int col) throws MapModelInvalidInputException;

    /** Validate column. */
    boolean validateCol(int col) throws MapModelInvalidInputException;

    /** @return Element width. */
    int getElementWidth();

    /** Validate field element width. */
    boolean validateElementWidth(int elementWidth) throws MapModelInvalidInputException;

    /**
     * @return Overall widthX of the field.
     */
    @Override
    int getWidth();

    /**
     * Set overall widthX.
     * <p>
     * Required for extented main arrays in NATMAP.
     * </p>
     */
    void setWidth(int width) throws MapModelInvalidInputException;

    /** Validate field width. */
    boolean validateWidth(int width) throws MapModelInvalidInputException;

    /** @return Height of one STX array element. */
    int getElementHeight();

    /** Validate field element height. */
    boolean validateElementHeight(int elementHeight) throws MapModelInvalidInputException;

    /** @return Height of field. */
    @Override
    int getHeight();

    /**
     * Set (current) height.
     * <p>
     * Required for extented main arrays in NATMAP.
     * </p>
     */
    void setHeight(int height) throws MapModelInvalidInputException;

    /** Validate field height. */
    boolean validateHeight(int height) throws MapModelInvalidInputException;

    /** @return Minimum width of field. */
    int getMinWidth();

    /** @return Minimum height of field. */
    int getMinHeight();

    /** @return Maximum width of field. */
    int getMaxWidth();

    /** @return Maximum height of field. */
    int getMaxHeight();

    /**
     * @return TRUE - GUI mapped field.
     */
    boolean isGUIField();

    /** @return The field element representing one element of the field as part of an array. */
    IFieldElement createElement();

    /** @return Number of dimensions of the field array. */
    int getDimensions();

    /**
     * Dimensions for field arrays.
     * <p>
     * For future implementations of multi-dimensional field arrays only.
     * </p>
     * 
     * @param dimensions
     *            Number of dimensions. Valid values: 0 - no field array | [width=1 and height=1] | [width=1 or height=1]| 2 - multi-dimensional field array
     */
    void setDimensions(int dimensions) throws MapModelInvalidInputException;

    /** Validate field dimensions. */
    boolean validateDimensions(int dimensions) throws MapModelInvalidInputException;

    /** @return Array manager. */
    IFieldArrayManager getArrayManager();

    /**
     * @return TRUE - if the field has array elements (dimension > 0).
     */
    @Override
    boolean hasChildren();

    /**
     * @return Array elements as children of the field.
     */
    @Override
    List<IHierarchyObject> getChildren();
}
