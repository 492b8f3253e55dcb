package com.zallador.naturalone.natural.njx;

import java.io.IOException;

import org.exolab.castor.xml.schema.Schema;

/**
 * Reads an XML schema definition (the XSD of an NJX page) into a schema model.
 */
public interface IXSDLoader {

    /**
     * Reads the schema file.
     *
     * @param fileName - path of the XSD file
     * @throws IOException if the file cannot be read or is no valid schema
     */
    void loadXSD(String fileName) throws IOException;

    /**
     * @return the schema read by loadXSD, null before
     */
    Schema getSchema();
}
