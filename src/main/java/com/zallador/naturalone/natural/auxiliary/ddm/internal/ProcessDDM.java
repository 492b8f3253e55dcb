/*
 * Models a DDM whose header always has the process type; the constructor links that header back to
 * this DDM as its parent.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMType;

/**
 * A DDM of a Natural process.
 */
public class ProcessDDM extends DDM {

    private static final long serialVersionUID = 1L;

    private final Header header = new Header(DDMType.TYPE_PROCESS);

    public ProcessDDM() {
        header.setParent(this);
    }

    @Override
    public Header getHeader() {
        return header;
    }
}
