/*
 * Each constant prints one letter, C or F, which is the zone written for positive packed values.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.external;

/**
 * Sign zone of positive packed values in a VSAM file.
 */
public enum VSAMZones {
    VSAM_ZONES_0C("C"), //$NON-NLS-1$
    VSAM_ZONES_0F("F"); //$NON-NLS-1$

    private final String name;

    private VSAMZones(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
