package com.zallador.naturalone.natural.mapeditor.model.internal;

/**
 * This interface must be implemented by TextConstant box items.
 */
public interface IBoxTextConstant extends ITextConstant
{
    /**
     * The BX value may be: single character, (L)eft | (R)ight | (T)op | (B)ottom | (D)ouble (ALL), multiple character, space seperated list of values.
     */
    String getBx();

    /** Set wrapping. */
    void setBx(String bx) throws MapModelInvalidInputException;

    /** @return Presentation mode. */
    char getPm();

    /**
     * @param c
     *            (I)no (D)displ (S)sign (phantom) (B)sign+disp (M)modif to intens (LM) low modif to int (1 char). Initial: I
     */
    void setPm(char c) throws MapModelInvalidInputException;
}
