/*
 * Maps each VSAM file organisation to its four-letter code, and toString returns that code.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.external;

/**
 * Organisation of a VSAM file.
 */
public enum VSAMType {
    /** entry-sequenced */
    VSAM_TYPE_ESDS("ESDS"), //$NON-NLS-1$
    /** key-sequenced */
    VSAM_TYPE_KSDS("KSDS"), //$NON-NLS-1$
    /** relative record */
    VSAM_TYPE_RRDS("RRDS"), //$NON-NLS-1$
    /** variable-length relative record */
    VSAM_TYPE_VRDS("VRDS"); //$NON-NLS-1$

    /**
     * The code is the constant name without the VSAM_TYPE_ prefix.
     */
    private final String name;

    private VSAMType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
