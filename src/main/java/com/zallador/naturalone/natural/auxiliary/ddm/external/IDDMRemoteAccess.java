/*
 * Server-side lookups needed while reading a DDM: the server kind and Natural version, database
 * type and info, the security check, the SQL indicator and the Predict-completed fields.
 * connectToServer and disconnectFromServer open and close the connection. Most queries take a
 * connected flag from the caller.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.external;

import java.util.List;

/**
 * Access to the Natural server for reading DDMs: the server kind and version, the databases, the
 * Natural Security check and the Predict field definitions.
 */
public interface IDDMRemoteAccess {

    /**
     * @return true if the connection was opened
     */
    boolean connectToServer();

    void disconnectFromServer();

    boolean isMainframeServer();

    int getNatVersion(boolean connected);

    INaturalDatabase getDatabaseInfo(int dbid, boolean connected);

    DDMType getDDMType(int dbid, boolean connected);

    IDDMSecCheck getDdmSecCheck(String library, IHeader ddmHeader, boolean connected);

    /**
     * @return the SQL indicator character of the server
     */
    char getSqlIndicator();

    /**
     * @return the fields of the DDM, completed with their Predict definitions where available
     */
    List<IField> getFields(IDDM ddm, boolean baseFieldsOnly, boolean mergeFields);
}
