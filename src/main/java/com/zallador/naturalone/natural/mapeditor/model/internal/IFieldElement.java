package com.zallador.naturalone.natural.mapeditor.model.internal;

import com.zallador.naturalone.natural.mapeditor.model.IMapPositionable;

/**
 * This interface must be implemented by DataArrayElement objects.
 * <p>
 * A DataFieldElement represents one field of a multiple dimensional field array with all its properties. It may be a field in a STX field array.<br>
 * </p>
 */
public interface IFieldElement extends IArrayElement, IMapPositionable
{
    /**
     * @return Row index (absolute position) of the field.
     */
    @Override
    int getRow();

    /** Set row index. */
    void setRow(int row) throws MapModelInvalidInputException;

    /** Validate row index. */
    boolean validateRow(int row) throws MapModelInvalidInputException;

    /** @return Column index (absolute position) of the field. */
    @Override
    int getCol();

    /** Set column index. */
    void setCol(int col) throws MapModelInvalidInputException;

    /** Validate column index. */
    boolean validateCol(int col) throws MapModelInvalidInputException;

    /** @return Field. */
    IField getField();
}
