/*
 * Hands out XSD loaders through one shared factory instance. Each getXSDLoader call returns a new
 * loader with its own schema field, so loaders never share results. A loader needs a successful
 * loadXSD call before getSchema returns anything but null.
 */
package com.zallador.naturalone.natural.njx;

import java.io.File;
import java.io.IOException;

import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.reader.SchemaReader;

/**
 * Provides the XSD loader, which reads schemas with the Castor schema reader.
 */
public final class XSDLoaderFactory {

    private static final XSDLoaderFactory INSTANCE = new XSDLoaderFactory();

    private XSDLoaderFactory() {
    }

    public static XSDLoaderFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @return a new loader
     */
    public IXSDLoader getXSDLoader() {
        return new IXSDLoader() {
            private Schema schema;

            @Override
            public void loadXSD(String fileName) throws IOException {
                // The path is turned into a file URI for the Castor reader, so a relative path
                // resolves against the current working directory.
                SchemaReader reader = new SchemaReader(new File(fileName).toURI().toString());
                reader.setValidation(false);
                // If read throws, the schema from an earlier successful call stays in place.
                schema = reader.read();
            }

            @Override
            public Schema getSchema() {
                return schema;
            }
        };
    }
}
