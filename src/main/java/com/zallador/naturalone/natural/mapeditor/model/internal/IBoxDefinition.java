package com.zallador.naturalone.natural.mapeditor.model.internal;

/**
 * This interface must be implemented by FormatDefinition objects which wrap items by a box.
 */
public interface IBoxDefinition extends IPropertyAwareObject
{
    /**
     * The BX value may be: single character, (L)eft | (R)ight | (T)op | (B)ottom | (D)ouble (ALL), multiple character, space seperated list of values.
     */
    String getBoxDef();

    /**
     * @param sValue
     *            9 character String containing a valid Box character if not invalid chars (ASCII 16 - 31 | 127 - 159) are given.
     */
    void setBoxDef(String sValue) throws MapModelInvalidInputException;
}
