/*
 * Each SQL type keeps its spelling after SQLTYPE=, and toString returns that spelling. Some
 * spellings contain a blank.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.external;

/**
 * SQL data type of an SQL DDM field, written as "SQLTYPE=name" in the DDM source.
 */
public enum SQLType {
    /**
     * Prints as empty text, unlike every other constant.
     */
    SQL_TYPE_NONE(""), //$NON-NLS-1$
    /**
     * The printed text differs from the constant name, so look constants up by comparing toString
     * rather than with valueOf.
     */
    SQL_TYPE_CHAR("CHAR"), //$NON-NLS-1$
    SQL_TYPE_VARCHAR("VARCHAR"), //$NON-NLS-1$
    /**
     * The printed text contains a blank between its two words.
     */
    SQL_TYPE_LONG_VARCHAR("LONG VARCHAR"), //$NON-NLS-1$
    SQL_TYPE_GRAPHIC("GRAPHIC"), //$NON-NLS-1$
    SQL_TYPE_VARGRAPHIC("VARGRAPHIC"), //$NON-NLS-1$
    SQL_TYPE_LONG_VARGRAPHIC("LONG VARGRAPHIC"), //$NON-NLS-1$
    SQL_TYPE_BINARY("BINARY"), //$NON-NLS-1$
    SQL_TYPE_VARBINARY("VARBINARY"), //$NON-NLS-1$
    SQL_TYPE_CLOB("CLOB"), //$NON-NLS-1$
    SQL_TYPE_BLOB("BLOB"), //$NON-NLS-1$
    SQL_TYPE_DBCLOB("DBCLOB"), //$NON-NLS-1$
    SQL_TYPE_XML("XML"), //$NON-NLS-1$
    SQL_TYPE_TIMESTAMP("TIMESTAMP"); //$NON-NLS-1$

    private final String name;

    private SQLType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
