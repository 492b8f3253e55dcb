/*
 * Models an SQL DDM whose header is an SqlHeader, linked back to this DDM as its parent.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

/**
 * A DDM of an SQL table.
 */
public class SqlDDM extends DDM {

    private static final long serialVersionUID = 1L;

    private final SqlHeader header = new SqlHeader();

    public SqlDDM() {
        header.setParent(this);
    }

    @Override
    public SqlHeader getHeader() {
        return header;
    }
}
