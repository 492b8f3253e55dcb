package com.zallador.naturalone.natural.mapeditor.model.internal;

/**
 * This interface must be implemented by objects containing attributes.
 * <p>
 * Currently only extracted DataField properties to be stored in the type file.
 * </p>
 * <p>
 * Used by {@link IField} and {@link IDataField}.
 * </p>
 */
public interface IFieldAttributes extends IHierarchyObject
{
    /** @return Representation. */
    char getRepresentation();

    /**
     * Set representation.
     * 
     * @param r
     *            Map fields inherit their representation from the associated DataField. In the map editor this can be changed but will only apply to the
     *            generated source code.
     */
    void setRepresentation(char r) throws MapModelInvalidInputException;

    /** @return (R)right (L)left (N)no align, initial: L */
    char getAlignment();

    /**
     * (R)ight (L)eft (N)one (1 char) Initial: L.
     */
    void setAlignment(char c) throws MapModelInvalidInputException;

    /** @return Char (1) I(nput),O(utput),H(hex),initial:I. */
    char getIoCharacteristics();

    /** Set Char (1) I(nput),O(utput),H(hex),initial:I. */
    void setIoCharacteristics(char c) throws MapModelInvalidInputException;

    /** @return Field is mandatory. */
    char getMandatory();

    /**
     * Set field is mandatory.
     * 
     * @param c
     *            (N)No (M)Mand (NP)No Part (RC)Req Hele (OP)Opt Part (OC)Opt Hele, Default: N
     */
    void setMandatory(char c) throws MapModelInvalidInputException;

    /** @return Length characteristics. */
    char getLengthCharacteristics();

    /**
     * Set length characteristics.
     * 
     * @param c
     *            (EF)extendable (VF)variable (RF)repetition (NE)none of, (1 char). Initial: E
     */
    void setLengthCharacteristics(char c) throws MapModelInvalidInputException;

    /** @return Case conversion. */
    char getUpperLowerCase();

    /**
     * Set case convertion.
     * 
     * @param c
     *            (S)standard (U)lower case input to upper case, Default: S
     */
    void setUpperLowerCase(char c) throws MapModelInvalidInputException;

    /** @return Filler character. "_" (UNDERSCORE) | " " (SPACE) */
    char getFiller();

    /** Set filler character. */
    void setFiller(char filler);

    /**
     * @return TRUE - field is modifiable.
     */
    boolean isModifiable();

    /**
     * @return TRUE - field is optional, partially complete.
     */
    boolean isOptionalPartial();

    /**
     * @return TRUE - field is optional, complete.
     */
    boolean isOptionalComplete();

    /**
     * @return TRUE - field is required, partially complete.
     */
    boolean isRequiredPartial();

    /**
     * @return TRUE - field is required, complete.
     */
    boolean isRequiredComplete();
}
