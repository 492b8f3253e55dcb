/*
 * Header of a VSAM DDM that hands every header line after TYPE to its VsamFileInfo and prints that
 * object's lines back. It adds no state of its own.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMType;

/**
 * Header of a VSAM DDM; the VSAM file information follows the TYPE line.
 */
public class VsamHeader extends Header {

    private static final long serialVersionUID = 1L;

    private final VsamFileInfo vsamFileInfo = new VsamFileInfo();

    public VsamHeader() {
        super(DDMType.TYPE_VSAM);
        // Links the file information to this header as its parent.
        vsamFileInfo.setParent(this);
    }

    public VsamFileInfo getVsamFileInfo() {
        return vsamFileInfo;
    }

    @Override
    void parseAttribute(String key, String value) throws DDMModelInvalidInputException {
        vsamFileInfo.parseAttribute(key, value);
    }

    @Override
    String printAttributes() {
        return vsamFileInfo.toSource();
    }
}
