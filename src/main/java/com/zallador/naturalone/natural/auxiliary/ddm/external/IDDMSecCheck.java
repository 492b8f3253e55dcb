/*
 * Tells whether Natural Security lets the checked DDM be changed.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.external;

/**
 * Result of the Natural Security check of a DDM.
 */
public interface IDDMSecCheck {

    boolean isDdmModifiable();
}
