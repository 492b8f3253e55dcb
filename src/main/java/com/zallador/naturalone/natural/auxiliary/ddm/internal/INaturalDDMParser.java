/*
 * Checks DDM names, field names and edit masks against Natural rules; a false return rejects the
 * input, and Header.validateName turns a false from parseDDMName into an exception.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

/**
 * Checks DDM names, field names and edit masks with the Natural parser.
 */
public interface INaturalDDMParser {

    boolean parseDDMName(String name);

    boolean parseFieldName(String name);

    boolean parseEditMask(String editMask, char format);
}
