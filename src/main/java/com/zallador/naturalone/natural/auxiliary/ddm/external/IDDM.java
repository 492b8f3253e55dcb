/*
 * Root of the DDM object model. It ties the header, the fields and the decimal character to the
 * DDMSource they are read from or written to.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.external;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDMSource;

import java.util.List;

/**
 * The object model of a Data Definition Module: a header and a list of fields.
 */
public interface IDDM extends IPropertyAwareObject {

    IHeader getHeader();

    List<IField> getFields();

    /**
     * @return the header and all fields
     */
    List<IPropertyAwareObject> getAllChildren();

    /**
     * @return the decimal character
     */
    char getDc();

    void setDc(char dc);

    /**
     * Links the model to its source text object; getDDMSource returns the same link.
     */
    void setDDMSource(DDMSource ddmSource);

    DDMSource getDDMSource();
}
