package com.zallador.naturalone.natural.common.project.external;

import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.auxiliary.parser.external.INaturalParserIdentifierProperties;
import com.zallador.naturalone.natural.auxiliary.project.internal.INaturalFileParserProperties;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.project.NaturalProjectIdentifierProperties;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectParserPropertiesChangedListener;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Parser related properties of the project, as used by the project compile,
 * check and copy commands. These methods are only provided by the project for
 * assessing the properties and thus need to be exposed in this interface.
 */

public interface INaturalProjectParserProperties extends INaturalFileParserProperties {

    /**
     * Name of the plugin under which the used properties are stored
     */
    public static final String propId = "com.zallador.natural.common";

    /**
     * CDNAME - the name of the QualifiedName for cfon
     */
    public static final QualifiedName CFON = new QualifiedName(propId + ".CFON", "TerminalCommandCharSwitch");

    /**
     * CDNAME - the name of the QualifiedName for cf
     */
    public static final QualifiedName CF = new QualifiedName(propId + ".CF", "TerminalCommandChar");

    /**
     * CDNAME - the name of the QualifiedName for dc
     */
    public static final QualifiedName DC = new QualifiedName(propId + ".DC", "DecimalCharacter");

    /**
     * CDNAME - the name of the QualifiedName for ia
     */
    public static final QualifiedName IA = new QualifiedName(propId + ".IA", "InputAssignCharacter");

    /**
     * CDNAME - the name of the QualifiedName for id
     */
    public static final QualifiedName ID = new QualifiedName(propId + ".ID", "InputDelimiterCharacter");

    /**
     * CDNAME - the name of the QualifiedName for fs
     */
    public static final QualifiedName FS = new QualifiedName(propId + ".FS", "FormatSpecify");

    /**
     * CDNAME - the name of the QualifiedName for sm
     */
    public static final QualifiedName SM = new QualifiedName(propId + ".SM", "StructuredMode");

    /**
     * CDNAME - the name of the QualifiedName for ls
     */
    public static final QualifiedName LS = new QualifiedName(propId + ".LS", "LineSize");

    /**
     * CDNAME - the name of the QualifiedName for lt
     */
    public static final QualifiedName LT = new QualifiedName(propId + ".LT", "ProcessingLoopLimit");

    /**
     * CDNAME - the name of the QualifiedName for maxyear
     */
    public static final QualifiedName MAXYEAR = new QualifiedName(propId + ".MAXYEAR", "Maxyear");

    /**
     * CDNAME - the name of the QualifiedName for ps
     */
    public static final QualifiedName PS = new QualifiedName(propId + ".PS", "PageSize");

    /**
     * CDNAME - the name of the QualifiedName for sf
     */
    public static final QualifiedName SF = new QualifiedName(propId + ".SF", "SpacingFactor");

    /**
     * CDNAME - the name of the QualifiedName for maxprec
     */
    public static final QualifiedName MAXPREC = new QualifiedName(propId + ".MAXPREC", "Maxprec");

    /**
     * @return the project that these properties are based on
     */
    public INaturalProject getNaturalProject();

    /**
     * Obtain the character set for a library
     *
     * @return the parser identifier properties
     */
    public INaturalParserIdentifierProperties getParserIdentifier();

    /**
     * Project-level identifier properties as the concrete class, alongside getParserIdentifier,
     * which returns only the interface type.
     */
    public NaturalProjectIdentifierProperties getProjectParserIdentifier();

    /**
     * Adds the specified listener to the listener list. Listeners are notified
     * in the order they were added.
     *
     * @param listener
     *            -the listener to add
     */
    public void addPropertiesChangedListener(INaturalProjectParserPropertiesChangedListener listener);

    /**
     * Removes the specified listener from the listener list
     *
     * @param listener
     *            the listener to remove
     */
    public void removePropertiesChangedListener(INaturalProjectParserPropertiesChangedListener listener);

    /**
     * Cfon property accessor
     * 
     * @param _library
     * @return whether this property accessor is ON or OFF
     */
    public boolean isCfOn(INaturalLibrary _library);

    /**
     * Like every set...Persistent method below, this takes no value. It stores the setting
     * currently held in memory, so that value has to be updated before the call. CoreException
     * comes from the workspace when storing fails.
     */
    public void setCfOnPersistent() throws CoreException;

    /**
     * Dbshort property accessor
     * 
     * @param library
     *            to get the property for
     * @return whether this property accessor is ON or OFF
     */
    public boolean isDbshortOn(INaturalLibrary library);

    /**
     * Stores the current DBSHORT setting; it is read back per library through isDbshortOn.
     */
    public void setDbshortPersistent() throws CoreException;

    /**
     * F&S property accessor
     * 
     * @param library
     *            to get the property for
     * @return whether this property accessor is ON or OFF
     */
    public boolean isFsOn(INaturalLibrary library);

    /**
     * Stores the current F&S setting; it is read back per library through isFsOn.
     */
    public void setFsPersistent() throws CoreException;

    /**
     * Kcheck property accessor
     * 
     * @param library
     *            to get the property for
     * @return whether this property accessor is ON or OFF
     */
    public boolean isKcheckOn(INaturalLibrary library);

    /**
     * Stores the current KCHECK setting; it is read back per library through isKcheckOn.
     */
    public void setKcheckPersistent() throws CoreException;

    /**
     * Pcheck property accessor
     * 
     * @param library
     *            to get the property for
     * @return whether this property accessor is ON or OFF
     */
    public boolean isPcheckOn(INaturalLibrary library);

    /**
     * Echeck property accessor
     * 
     * @param library
     *            to get the property for
     * @return whether this property accessor is ON or OFF
     */
    public boolean isEcheckOn(INaturalLibrary library);

    /**
     * Tqmark property accessor
     * 
     * @param library
     *            to get the property for
     * @return whether this property accessor is ON or OFF
     */
    public boolean isTqMarkOn(INaturalLibrary library);

    /**
     * Stores the current PCHECK setting; it is read back per library through isPcheckOn.
     */
    public void setPcheckPersistent() throws CoreException;

    /**
     * Stores the current ECHECK setting; it is read back per library through isEcheckOn.
     */
    public void setEcheckPersistent() throws CoreException;

    /**
     * Stores the current TQMARK setting; it is read back per library through isTqMarkOn.
     */
    public void setTqMarkPersistent() throws CoreException;

    /**
     * SM property accessor
     * 
     * @param library
     *            to get the property for
     * @return whether this property accessor is ON or OFF
     */
    public boolean isStructuredMode(INaturalLibrary library);

    /**
     * Stores the current structured mode setting, the one named by the SM qualified name.
     */
    public void setSmPersistent() throws CoreException;

    /**
     * Thsep property accessor
     * 
     * @return whether this property accessor is ON or OFF
     */
    public boolean getThsep();

    /**
     * Thsep property accessor
     * 
     * @param library
     *            to get the property for
     * @return whether this property accessor is ON or OFF
     */
    public boolean getThsep(INaturalLibrary library);

    /**
     * Stores the current THSEP setting; getThsep reads it with or without a library.
     */
    public void setThsepPersistent() throws CoreException;

    /**
     * CF property accessor
     * 
     * @param library
     *            to get the property for
     * @return whether this property accessor is ON or OFF
     */
    public char getCf(INaturalLibrary library);

    public void setCfPersistent() throws CoreException;

    /**
     * Stores the codepage setting. It is kept apart from the use-default flag on the next line, so
     * both may need storing to keep them consistent.
     */
    public void setCpPersistent() throws CoreException;

    /**
     * Stores the flag that decides whether the default codepage is used instead of the codepage
     * list.
     */
    public void setUseDefaultCpPersistent() throws CoreException;

    /**
     * CP property accessor
     * 
     * @return the codepage list
     */
    public String[] getCpList();

    /**
     * Changes the codepage list in memory only; setCpListPersistent has to follow for the change
     * to be stored.
     */
    public void setCpList(String[] _cpList);

    public void setCpListPersistent() throws CoreException;

    /**
     * Get the CP work station name
     *
     * @return the work station name
     */
    public String getCpHostName();

    /**
     * Get the CP work station port
     *
     * @return the work station port
     */
    public int getCpPort();

    /**
     * DC property accessor
     * 
     * @param library
     *            to get the property for
     * @return whether this property accessor is ON or OFF
     */
    public char getDc(INaturalLibrary library);

    public void setDcPersistent() throws CoreException;

    /**
     * Stores the DTFORM setting. It has no getter in this interface.
     */
    public void setDtformPersistent() throws CoreException;

    /**
     * IA property accessor
     * 
     * @param library
     *            to get the property for
     * @return whether this property accessor is ON or OFF
     */
    public char getIa(INaturalLibrary library);

    public void setIaPersistent() throws CoreException;

    /**
     * ID property accessor
     * 
     * @param library
     *            to get the property for
     * @return whether this property accessor is ON or OFF
     */
    public char getId(INaturalLibrary library);

    public void setIdPersistent() throws CoreException;

    /**
     * LS property accessor
     * 
     * @param library
     *            to get the property for
     * @return the Line Size
     */
    public int getLs(INaturalLibrary library);

    public void setLsPersistent() throws CoreException;

    /**
     * LT property accessor
     * 
     * @param library
     *            to get the property for
     * @return the Processing Loop Limit value
     */
    public long getLt(INaturalLibrary library);

    public void setLtPersistent() throws CoreException;

    /**
     * Stores the MAXYEAR setting, the one named by the MAXYEAR qualified name. It has no getter in
     * this interface.
     */
    public void setMaxyearPersistent() throws CoreException;

    /**
     * MAXPREC property accessor
     * 
     * @return the Maxprec value
     */
    public int getMaxprec();

    /**
     * Changes MAXPREC in memory only; setMaxprecPersistent on the next line stores it.
     */
    public void setMaxprec(int maxprec);

    public void setMaxprecPersistent() throws CoreException;

    /**
     * PARSER MODE property accessor
     * 
     * @return the parser mode
     */
    public EParserMode getParserMode();

    /**
     * Changes the parser mode in memory only; setParserModePersistent on the next line stores it.
     */
    public void setParserMode(EParserMode parserMode);

    public void setParserModePersistent() throws CoreException;

    /**
     * PS property accessor
     * 
     * @param library
     *            to get the property for
     * @return the page Size
     */
    public int getPs(INaturalLibrary library);

    public void setPsPersistent() throws CoreException;

    /**
     * SF property accessor
     * 
     * @param library
     *            to get the property for
     * @return the Spacing Factor
     */
    public int getSf(INaturalLibrary library);

    public void setSfPersistent() throws CoreException;

    /**
     * THSEPCH property accessor
     * 
     * @param library
     *            to get the property for
     * @return the separator character
     */
    public char getThsepch(INaturalLibrary library);

    public void setThsepchPersistent() throws CoreException;

    /**
     * Like every del...Persistent method below, this removes the stored value of one setting. It
     * is the counterpart of the set...Persistent method with the same name and also throws
     * CoreException from the workspace.
     */
    public void delCfOnPersistent() throws CoreException;

    public void delCfPersistent() throws CoreException;

    public void delCpPersistent() throws CoreException;

    public void delUseDefaultCpPersistent() throws CoreException;
    
    public void delDbshortPersistent() throws CoreException;

    public void delDcPersistent() throws CoreException;

    public void delDtformPersistent() throws CoreException;
    
    public void delFsPersistent() throws CoreException;

    public void delIaPersistent() throws CoreException;

    public void delIdPersistent() throws CoreException;

    public void delKcheckPersistent() throws CoreException;

    public void delLsPersistent() throws CoreException;

    public void delLtPersistent() throws CoreException;

    public void delMaxyearPersistent() throws CoreException;

    public void delMaxprecPersistent() throws CoreException;

    public void delParserModePersistent() throws CoreException;

    public void delPcheckPersistent() throws CoreException;

    public void delEcheckPersistent() throws CoreException;

    public void delTqMarkPersistent() throws CoreException;

    public void delPsPersistent() throws CoreException;

    public void delSfPersistent() throws CoreException;

    public void delSmPersistent() throws CoreException;

    public void delThsepchPersistent() throws CoreException;

    public void delThsepPersistent() throws CoreException;

    /**
     * Sets all persistent parser properties
     * 
     * @throws CoreException
     */
    public void setPersistent() throws CoreException;

    /**
     * properties reading from server to project
     * 
     * @param _server
     *            to be read from
     * @param setPersistent
     *            flag that decides whether or not to write parser properties to
     *            disk
     * @throws PalResultException
     *             thrown if reading the properties failed
     * @throws IOException
     *             thrown if connion fails
     */
    public void readFromServerAndSetPersistent(INaturalServer _server, boolean setPersistent)
            throws IOException, PalResultException;

    /**
     * read Parser Properties (Formatting Options) from server
     * 
     * @throws IOException
     * @throws PalResultException
     */
    public void readFromServer(INaturalServer _server, boolean setAttachFlag)
            throws IOException, PalResultException;

    /**
     * Reloads all stored parser settings from the workspace into memory, which overwrites any
     * in-memory changes that were not yet stored.
     */
    public void readAllPersistentFromWS() throws CoreException;

    /**
     * Imports the parser properties from XML document
     * 
     * @param doc
     */
    public void setProjectDefaultFromXmlDoc(Document doc);

    /**
     * create new parser properties import node
     *
     * @param doc
     * @param destination
     */
    public void createNewParserPropertiesInXmlDoc(Document doc, Node destination);

    /**
     * Reports whether no codepage is selected; setCpSelectionBlank sets this state.
     */
    public boolean isCpSelectionBlank();

    public void setCpSelectionBlank(boolean b);

}
