/*
 * Holds one prefix and URI pair; both fields are final and set only in the constructor, and the
 * class is Serializable so it can be written together with the objects that hold it.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import java.io.Serializable;

/**
 * An XML namespace of an XML DDM: its prefix and its URI.
 */
public class Namespace implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String prefix;
    private final String uri;

    public Namespace(String prefix, String uri) {
        this.prefix = prefix;
        this.uri = uri;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getUri() {
        return uri;
    }
}
