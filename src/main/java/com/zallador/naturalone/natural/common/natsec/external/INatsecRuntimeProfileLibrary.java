/*
 * Declares the Natsec runtime profile of one library: its library object and name, its own parser
 * settings, its user language and private mode, and writing these settings as XML under a given
 * parent node.
 */
package com.zallador.naturalone.natural.common.natsec.external;

import com.zallador.naturalone.natural.auxiliary.languages.internal.ENaturalLanguage;
import com.zallador.naturalone.natural.auxiliary.project.natsec.external.INaturalFileNatsecRuntimeProfileLibrary;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public interface INatsecRuntimeProfileLibrary extends INaturalFileNatsecRuntimeProfileLibrary {

    INaturalLibrary getNscNaturalLibrary();

    void setNaturalLibrary(INaturalLibrary naturalLibrary);

    String getsNaturalLibrary();

    void setsNaturalLibrary(String sNaturalLibrary);

    INaturalProjectParserProperties getNaturalParserProperties();

    void createNatsecRuntimeLibraryPropertiesInXmlDoc(Document doc, Node parent);

    ENaturalLanguage getUlang();

    void setPrivateMode(boolean privateMode);
}
