/*
 * DDM of an XML database that owns one XmlHeader and sets itself as that header's parent.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

/**
 * A DDM of an XML database.
 */
public class XmlDDM extends DDM {

    private static final long serialVersionUID = 1L;

    private final XmlHeader header = new XmlHeader();

    public XmlDDM() {
        header.setParent(this);
    }

    @Override
    public XmlHeader getHeader() {
        return header;
    }
}
