/*
 * Abstract base that version-specific template readers such as XMLReaderv1 extend.
 */
package com.zallador.naturalone.natural.databrowser.gui.wizards.importtemplates;

public abstract class XMLReader implements IXMLReader {



}
