/*
 * An Adabas-style field that also carries its SQL data type.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.external;

/**
 * A field of an SQL DDM.
 */
public interface ISqlField extends IAdabasField {

    SQLType getSqlType();

    void setSqlType(SQLType sqlType);
}
