/*
 * Header of an XML DDM that keeps the collection, doctype and schema as strings and the namespaces
 * as an ordered list. parseAttribute fills them from the "KEY: value" lines after TYPE, and
 * printAttributes writes them back in a fixed order. Setters fire property changes, but adding a
 * namespace does not.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMType;

import java.util.ArrayList;
import java.util.List;

/**
 * Header of an XML DDM: the collection, doctype and schema of the XML data, and its namespaces,
 * each on a line of its own after the TYPE line, e.g. "NAMESPACE: xs http://www.w3.org/2001/XMLSchema".
 */
public class XmlHeader extends Header {

    private static final long serialVersionUID = 1L;

    public static final String KEY_COLLECTION = "COLLECTION"; //$NON-NLS-1$
    public static final String KEY_DOCTYPE = "DOCTYPE"; //$NON-NLS-1$
    public static final String KEY_SCHEMA = "SCHEMA"; //$NON-NLS-1$
    public static final String KEY_NAMESPACE = "NAMESPACE"; //$NON-NLS-1$

    private String collection = ""; //$NON-NLS-1$
    private String doctype = ""; //$NON-NLS-1$
    private String schema = ""; //$NON-NLS-1$
    /**
     * Every NAMESPACE line is appended, including duplicates, and insertion order is the print
     * order.
     */
    private final List<Namespace> namespaces = new ArrayList<Namespace>();

    public XmlHeader() {
        super(DDMType.TYPE_XML);
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        String oldCollection = this.collection;
        this.collection = collection;
        firePropertyChange("XML_COLLECTION", oldCollection, collection); //$NON-NLS-1$
    }

    public String getDoctype() {
        return doctype;
    }

    public void setDoctype(String doctype) {
        String oldDoctype = this.doctype;
        this.doctype = doctype;
        firePropertyChange("XML_DOCTYPE", oldDoctype, doctype); //$NON-NLS-1$
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        String oldSchema = this.schema;
        this.schema = schema;
        firePropertyChange("XML_SCHEMA", oldSchema, schema); //$NON-NLS-1$
    }

    /**
     * Returns the live list, so changes made by the caller change what printAttributes writes.
     */
    public List<Namespace> getNamespaces() {
        return namespaces;
    }

    @Override
    void parseAttribute(String key, String value) {
        if (key.equals(KEY_COLLECTION)) {
            setCollection(value);
        }
        else if (key.equals(KEY_DOCTYPE)) {
            setDoctype(value);
        }
        else if (key.equals(KEY_SCHEMA)) {
            setSchema(value);
        }
        else if (key.equals(KEY_NAMESPACE)) {
            int blank = value.indexOf(' ');
            namespaces.add(blank < 0 ? new Namespace("", value) //$NON-NLS-1$
                    : new Namespace(value.substring(0, blank), value.substring(blank + 1).trim()));
        }
    }

    @Override
    String printAttributes() {
        StringBuffer attributes = new StringBuffer();
        // Collection, doctype and schema are always written, even when empty; each line starts
        // with a line separator.
        attributes.append(String.format("%n%s: %s%n%s: %s%n%s: %s", KEY_COLLECTION, getCollection(), //$NON-NLS-1$
                KEY_DOCTYPE, getDoctype(), KEY_SCHEMA, getSchema()));
        for (Namespace namespace : namespaces) {
            attributes.append(String.format("%n%s: %s %s", KEY_NAMESPACE, namespace.getPrefix(), namespace.getUri())); //$NON-NLS-1$
        }
        return attributes.toString();
    }
}
