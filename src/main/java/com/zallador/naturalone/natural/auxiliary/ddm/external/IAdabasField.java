/*
 * Adds to IField the Adabas short name, the suppression character and the descriptor source
 * fields. Both setters may reject a value by throwing DDMModelInvalidInputException.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.external;

import java.util.List;

/**
 * A field of an Adabas DDM.
 */
public interface IAdabasField extends IField {

    String getShortName();

    void setShortName(String shortName) throws DDMModelInvalidInputException;

    char getSuppression();

    void setSuppression(char suppression) throws DDMModelInvalidInputException;

    /**
     * @return the source fields of a sub-, super-, hyper- or phonetic descriptor
     */
    List<ISubSuperDescriptor> getSubSuperDescriptors();
}
