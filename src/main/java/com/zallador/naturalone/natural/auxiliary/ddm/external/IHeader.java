/*
 * Header contract: the DDM name, which the setter may reject, plus the read-only database id, file
 * number and type.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.external;

/**
 * The header of a DDM: its name, database and file.
 */
public interface IHeader extends IPropertyAwareObject {

    String getName();

    void setName(String name) throws DDMModelInvalidInputException;

    int getDbid();

    int getFnr();

    DDMType getType();
}
