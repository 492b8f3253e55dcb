/*
 * Fixes the header type to SQL; reading and writing are those of Header, since no hook is
 * overridden here.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMType;

/**
 * Header of an SQL DDM; the name is the table owner and table name, as "OWNER-TABLE".
 */
public class SqlHeader extends Header {

    private static final long serialVersionUID = 1L;

    public SqlHeader() {
        super(DDMType.TYPE_SQL);
    }
}
