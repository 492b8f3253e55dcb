/*
 * Type and version of one server database, as returned by IDDMRemoteAccess.getDatabaseInfo.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.external;

/**
 * A database known to the Natural server.
 */
public interface INaturalDatabase {

    DDMType getType();

    int getVersion();
}
