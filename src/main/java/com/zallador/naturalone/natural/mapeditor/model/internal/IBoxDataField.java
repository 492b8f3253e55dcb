package com.zallador.naturalone.natural.mapeditor.model.internal;

/**
 * This interface must be implemented by DataField objects which wrap items by a box.
 */
public interface IBoxDataField extends IDataField
{
    /**
     * The BX value may be: single character, (L)eft | (R)ight | (T)op | (B)ottom | (D)ouble (ALL), multiple character, space seperated list of values.
     */
    String getBx();

    /** Set wrapping. */
    void setBx(String bx) throws MapModelInvalidInputException;
}
