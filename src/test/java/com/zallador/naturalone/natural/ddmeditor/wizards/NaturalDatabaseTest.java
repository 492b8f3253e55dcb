/*
 * For every DDMType, getNamedDatabaseType followed by getDatabaseTypeFromString must return the
 * same type, so no two types may share a shown name and every shown name must be read back.
 */
package com.zallador.naturalone.natural.ddmeditor.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMType;

import org.junit.jupiter.api.Test;

/**
 * The new DDM wizard reads the database type back from the name its combo shows; a type it does
 * not read back creates an empty DDM.
 */
class NaturalDatabaseTest {

    @Test
    void everyDatabaseTypeIsReadBackFromItsName() {
        NaturalDatabase database = new NaturalDatabase();
        for (DDMType type : DDMType.values()) {
            assertEquals(type, database.getDatabaseTypeFromString(database.getNamedDatabaseType(type)));
        }
    }
}
