/*
 * Holds the Natsec runtime settings of one library within a project: its name, an optional library
 * object, a private copy of parser settings, a private-mode flag and a system-file string of the
 * form (database,file). Each constructor seeds the parser copy and private mode from the project.
 * readFromServer refreshes them from a server and pushes private mode and the system-file string
 * back to the library object. createNatsecRuntimeLibraryPropertiesInXmlDoc writes the current
 * values as child elements of a NatsecLibrary element. The parser copy is created lazily by
 * getNaturalParserProperties, which needs naturalProject to be assigned first.
 */
package com.zallador.naturalone.natural.common.natsec.internal;

import com.zallador.naturalone.natural.auxiliary.languages.internal.ENaturalLanguage;
import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalDateFormat;
import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalMaxYear;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.auxiliary.parser.external.INaturalParserIdentifierProperties;
import com.zallador.naturalone.natural.auxiliary.project.natsec.internal.NaturalFileNatsecRuntimeProfileLibrary;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileLibrary;
import com.zallador.naturalone.natural.common.project.NaturalProjectIdentifierProperties;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectEnvironmentProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectGeneralProperties;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectParserProperties;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NatsecRuntimeProfileLibrary extends NaturalFileNatsecRuntimeProfileLibrary
    implements INatsecRuntimeProfileLibrary {

  /**
   * Delimiters of the system-file string built by fuserToString and checked by setFuser; setFuser
   * strips exactly one character from each end, so both must stay single characters.
   */
  public static final String SYSFILE_BEGIN = "(";
  public static final String SYSFILE_END = ")";
  /**
   * Separator between database ID and file number; setFuser splits on a literal "," instead of
   * this constant, so the two must be changed together.
   */
  private static final String SYSFILE_SEPARATOR = ",";

  /**
   * Element names written to the XML document; NATSEC_LIBRARY also prefixes the name element,
   * giving NatsecLibraryName.
   */
  private static final String NATSEC_LIBRARY = "NatsecLibrary";
  public static final String NATSEC_LIBRARY_FUSER = "NatsecLibraryFuser";
  public static final String LIBRARY_PRIVATE_MODE = "LibraryPrivateMode";

  /**
   * Starts false, but each constructor overwrites it from the project's environment properties,
   * and readFromServer overwrites it from the server.
   */
  private boolean privateMode = false;
  /**
   * Stays null until setFuser accepts a parenthesized value; it is written to XML only when no
   * library object is set.
   */
  private String fuserString;

  private INaturalProject naturalProject = null;

  /**
   * May be null when the profile is built from a name only; the name field is then the only
   * identification of the library.
   */
  private INaturalLibrary naturalLibrary = null;
  private String sNaturalLibrary = null;

  /**
   * Created lazily by getNaturalParserProperties as a new object, so it is a different instance
   * from the project's own parser properties.
   */
  private INaturalProjectParserProperties parserProperties;

  public NatsecRuntimeProfileLibrary(
      final INaturalProject naturalProject, final INaturalLibrary naturalLibrary) {
    // The exception is thrown and caught in place, so a null project is only reported by a stack
    // trace and is not passed on to the caller.
    if (naturalProject == null) {
      try {
        throw new NaturalProjectException(
            NaturalProjectException.ERROR_NULLPOINTER,
            NaturalProjectException.KIND_ERROR,
            "Specified project reference must not be null");
      } catch (NaturalProjectException e) {
        e.printStackTrace();
      }
    }
    // The project must be assigned before setCurrentSecurityLibraryProperties runs, because that
    // call reaches getNaturalParserProperties, which builds the parser copy from this field.
    this.naturalProject = naturalProject;
    this.naturalLibrary = naturalLibrary;
    // The name is taken from the library object only when one is given; otherwise sNaturalLibrary
    // stays null.
    if (naturalLibrary != null) {
      this.sNaturalLibrary = naturalLibrary.getName();
    }
    setCurrentSecurityLibraryProperties(
        naturalProject.getNaturalParserProperties(),
        naturalProject.getProperties().getGeneralProperties(),
        naturalProject.getProperties().getEnvironmentProperties());
  }

  public NatsecRuntimeProfileLibrary(
      final INaturalProject naturalProject, final String sNaturalLibrary) {
    if (naturalProject == null) {
      try {
        throw new NaturalProjectException(
            NaturalProjectException.ERROR_NULLPOINTER,
            NaturalProjectException.KIND_ERROR,
            "Specified project reference must not be null");
      } catch (NaturalProjectException e) {
        e.printStackTrace();
      }
    }
    this.naturalProject = naturalProject;
    this.sNaturalLibrary = sNaturalLibrary;
    setCurrentSecurityLibraryProperties(
        naturalProject.getNaturalParserProperties(),
        naturalProject.getProperties().getGeneralProperties(),
        naturalProject.getProperties().getEnvironmentProperties());
  }

  /**
   * Copies eleven parser values (CF, DC, IA, ID, LS, LT, PS, SF, CF on, FS and structured mode)
   * from the project into this profile's own parser copy, so later edits through the protected
   * setters change only this profile.
   */
  private void setCurrentSecurityLibraryProperties(
      final INaturalProjectParserProperties parserProperties,
      final NaturalProjectGeneralProperties generalProperties,
      final NaturalProjectEnvironmentProperties environmentProperties) {
    /* Start from the project's parser settings */
    final INaturalProjectParserProperties libraryParserProperties =
        getNaturalParserProperties();
    libraryParserProperties.setCf(parserProperties.getCf());
    libraryParserProperties.setDc(parserProperties.getDc());
    libraryParserProperties.setIa(parserProperties.getIa());
    libraryParserProperties.setId(parserProperties.getId());
    libraryParserProperties.setLs(parserProperties.getLs());
    libraryParserProperties.setLt(parserProperties.getLt());
    libraryParserProperties.setPs(parserProperties.getPs());
    libraryParserProperties.setSf(parserProperties.getSf());
    libraryParserProperties.setCfOn(parserProperties.isCfOn());
    libraryParserProperties.setFs(parserProperties.isFsOn());
    libraryParserProperties.setSm(parserProperties.isStructuredMode());

    // Private mode comes from the project's environment properties, not from its parser settings.
    setPrivateMode(environmentProperties.isPrivateMode());
  }

  @Override
  public INaturalLibrary getNscNaturalLibrary() {
    return naturalLibrary;
  }

  @Override
  public void setNaturalLibrary(final INaturalLibrary library) {
    // Passing null clears the library object but keeps the previous name.
    naturalLibrary = library;
    if (library != null) {
      this.sNaturalLibrary = library.getName();
    }
  }

  @Override
  public String getsNaturalLibrary() {
    return sNaturalLibrary;
  }

  @Override
  public void setsNaturalLibrary(final String sNaturalLibrary) {
    this.sNaturalLibrary = sNaturalLibrary;
  }

  /**
   * Builds the (database,file) string; for example, database ID 10 and file number 250 give
   * "(10,250)". A null library gives an empty string.
   */
  public static String fuserToString(final INaturalLibrary library) {
    if (library == null) {
      return "";
    }
    return SYSFILE_BEGIN
        + library.getDatabaseID()
        + SYSFILE_SEPARATOR
        + library.getFileNumber()
        + SYSFILE_END;
  }

  @Override
  public void createNatsecRuntimeLibraryPropertiesInXmlDoc(final Document doc, final Node parent) {
    // The NatsecLibrary element is appended even when no name is set, and in that case it stays
    // empty.
    final Element eNatsecLibProperties = doc.createElement(NATSEC_LIBRARY);
    parent.appendChild(eNatsecLibProperties);
    if (sNaturalLibrary != null) {
      final INaturalProjectParserProperties naturalParserProperties =
          getNaturalParserProperties();

      final Element eNatsecLibName = doc.createElement(NATSEC_LIBRARY + "Name");
      eNatsecLibName.setTextContent(sNaturalLibrary);
      eNatsecLibProperties.appendChild(eNatsecLibName);

      // A library object takes precedence, and its current database and file are formatted afresh;
      // otherwise the last string stored by setFuser is written.
      String fuserStringNew = fuserString;
      if (naturalLibrary != null) {
        fuserStringNew = fuserToString(naturalLibrary);
      }
      final Element eNatsecLibFuser = doc.createElement(NATSEC_LIBRARY_FUSER);
      eNatsecLibFuser.setTextContent(fuserStringNew);
      eNatsecLibProperties.appendChild(eNatsecLibFuser);

      // Each parser value follows as its own element, named by the local name of its property
      // constant, and private mode comes last.
      final Element eCf = doc.createElement(INaturalProjectParserProperties.CF.getLocalName());
      eCf.setTextContent(String.valueOf(naturalParserProperties.getCf()));
      eNatsecLibProperties.appendChild(eCf);

      final Element eCfOn = doc.createElement(INaturalProjectParserProperties.CFON.getLocalName());
      eCfOn.setTextContent(String.valueOf(naturalParserProperties.isCfOn()));
      eNatsecLibProperties.appendChild(eCfOn);

      final Element eDc = doc.createElement(INaturalProjectParserProperties.DC.getLocalName());
      eDc.setTextContent(String.valueOf(naturalParserProperties.getDc()));
      eNatsecLibProperties.appendChild(eDc);

      final Element eFs = doc.createElement(INaturalProjectParserProperties.FS.getLocalName());
      eFs.setTextContent(String.valueOf(naturalParserProperties.isFsOn()));
      eNatsecLibProperties.appendChild(eFs);

      final Element eIa = doc.createElement(INaturalProjectParserProperties.IA.getLocalName());
      eIa.setTextContent(String.valueOf(naturalParserProperties.getIa()));
      eNatsecLibProperties.appendChild(eIa);

      final Element eId = doc.createElement(INaturalProjectParserProperties.ID.getLocalName());
      eId.setTextContent(String.valueOf(naturalParserProperties.getId()));
      eNatsecLibProperties.appendChild(eId);

      final Element eLs = doc.createElement(INaturalProjectParserProperties.LS.getLocalName());
      eLs.setTextContent(String.valueOf(naturalParserProperties.getLs()));
      eNatsecLibProperties.appendChild(eLs);

      final Element eLt = doc.createElement(INaturalProjectParserProperties.LT.getLocalName());
      eLt.setTextContent(String.valueOf(naturalParserProperties.getLt()));
      eNatsecLibProperties.appendChild(eLt);

      final Element ePs = doc.createElement(INaturalProjectParserProperties.PS.getLocalName());
      ePs.setTextContent(String.valueOf(naturalParserProperties.getPs()));
      eNatsecLibProperties.appendChild(ePs);

      final Element eSf = doc.createElement(INaturalProjectParserProperties.SF.getLocalName());
      eSf.setTextContent(String.valueOf(naturalParserProperties.getSf()));
      eNatsecLibProperties.appendChild(eSf);

      final Element eSm = doc.createElement(INaturalProjectParserProperties.SM.getLocalName());
      eSm.setTextContent(String.valueOf(naturalParserProperties.isStructuredMode()));
      eNatsecLibProperties.appendChild(eSm);

      final Element ePrivateMode = doc.createElement(LIBRARY_PRIVATE_MODE);
      ePrivateMode.setTextContent(String.valueOf(isPrivateMode()));
      eNatsecLibProperties.appendChild(ePrivateMode);
    }
  }

  /**
   * Requires a library object, because its name, database ID and file number are passed to the
   * server; the parser settings are refreshed first, and the replace flag is passed on unchanged.
   */
  public void readFromServer(
      final INaturalServer naturalServer, final boolean replaceProjectParserProperties)
      throws IOException, PalResultException {
    getNaturalParserProperties().readFromServer(naturalServer, replaceProjectParserProperties);
    final INaturalLibrary currentLibrary = getNscNaturalLibrary();
    final boolean libraryPrivateMode =
        naturalServer.isPrivateModeMandatory(
            currentLibrary.getName(),
            currentLibrary.getDatabaseID(),
            currentLibrary.getFileNumber());
    // The server's answer is kept in this profile and also persisted on the library object.
    setPrivateMode(libraryPrivateMode);
    currentLibrary.setPrivateModePersistent(libraryPrivateMode);
    // The string is built from the library's own database and file, so setFuser parses it and
    // writes the same two numbers back to the library before it is persisted.
    final String fuserAsString = fuserToString(currentLibrary);
    setFuser(fuserAsString);
    currentLibrary.setFuserPersistent(fuserAsString);
  }

  @Override
  public ENaturalLanguage getUlang() {
    return naturalProject.getProperties().getGeneralProperties().getUlang();
  }

  public String getNaturalLibraryName() {
    return getsNaturalLibrary();
  }

  /**
   * These getters and the protected setters below all go through this profile's parser copy, never
   * directly to the project's parser properties.
   */
  public char getCf() {
    return getNaturalParserProperties().getCf();
  }

  public boolean isCfOn() {
    return getNaturalParserProperties().isCfOn();
  }

  public char getDc() {
    return getNaturalParserProperties().getDc();
  }

  public boolean isFsOn() {
    return getNaturalParserProperties().isFsOn();
  }

  public char getIa() {
    return getNaturalParserProperties().getIa();
  }

  public char getId() {
    return getNaturalParserProperties().getId();
  }

  public int getLs() {
    return getNaturalParserProperties().getLs();
  }

  public long getLt() {
    return getNaturalParserProperties().getLt();
  }

  public int getPs() {
    return getNaturalParserProperties().getPs();
  }

  public int getSf() {
    return getNaturalParserProperties().getSf();
  }

  public boolean isStructuredMode() {
    return getNaturalParserProperties().isStructuredMode();
  }

  @Override
  public boolean isPrivateMode() {
    return privateMode;
  }

  @Override
  public String getFuser() {
    return fuserString;
  }

  protected void setCf(final char cf) {
    getNaturalParserProperties().setCf(cf);
  }

  protected void setCfOn(final boolean isCfOn) {
    getNaturalParserProperties().setCfOn(isCfOn);
  }

  protected void setDc(final char dc) {
    getNaturalParserProperties().setDc(dc);
  }

  protected void setFsOn(final boolean isFsOn) {
    getNaturalParserProperties().setFs(isFsOn);
  }

  protected void setIa(final char ia) {
    getNaturalParserProperties().setIa(ia);
  }

  protected void setId(final char id) {
    getNaturalParserProperties().setId(id);
  }

  protected void setLs(final int ls) {
    getNaturalParserProperties().setLs(ls);
  }

  protected void setLt(final long lt) {
    getNaturalParserProperties().setLt(lt);
  }

  protected void setPs(final int ps) {
    getNaturalParserProperties().setPs(ps);
  }

  protected void setSf(final int sf) {
    getNaturalParserProperties().setSf(sf);
  }

  protected void setSm(final boolean isStructuredMode) {
    getNaturalParserProperties().setSm(isStructuredMode);
  }

  @Override
  public void setPrivateMode(final boolean privateMode) {
    this.privateMode = privateMode;
  }

  /**
   * A value not wrapped in parentheses is ignored and leaves the stored string unchanged; the
   * argument must not be null, since startsWith is called on it.
   */
  protected void setFuser(final String fuserString) {
    if (!fuserString.startsWith(SYSFILE_BEGIN) || !fuserString.endsWith(SYSFILE_END)) {
      return;
    }

    // The string is stored before any parsing, so "(10)" or "(a,b)" is kept even though the
    // library object is not updated.
    this.fuserString = fuserString;

    if (naturalLibrary == null) {
      return;
    }

    // Strips one character from each end and splits, so "(10,250)" gives ["10","250"]; any count
    // other than two ends the method here.
    final String[] parts = fuserString.substring(1, fuserString.length() - 1).split(",");
    if (parts.length != 2) {
      return;
    }

    try {

      // Both numbers are parsed before either setter runs, so a bad part such as " 10" or "x" logs
      // an error and leaves the library's database and file untouched.
      final Integer iDatabaseId = Integer.valueOf(parts[0]);
      final Integer iFileId = Integer.valueOf(parts[1]);
      naturalLibrary.setDatabaseID(iDatabaseId);
      naturalLibrary.setFileNumber(iFileId);
    } catch (final Exception e) {
      NaturalLog.logError(e);
    }
  }

  @Override
  public INaturalProjectParserProperties getNaturalParserProperties() {
    // The first call comes from the constructor, after naturalProject has been assigned.
    if (parserProperties == null) {
      parserProperties = new ParserProperties(naturalProject);
    }
    return parserProperties;
  }

  /** A wrapper to provide an own parser config for natsec without affecting the project object */
  private static class ParserProperties extends NaturalProjectParserProperties {

    private static final long serialVersionUID = 1L;

    private ParserProperties(final INaturalProject naturalProject) {
      super(naturalProject);
    }

    /**
     * The values copied at construction are stored in this object, while the getters overridden
     * here read the project's parser properties on every call, so identifier, check, separator,
     * code page, date format, max year and parser mode settings follow the project.
     */
    @Override
    public INaturalParserIdentifierProperties getParserIdentifier() {
      return getNaturalProject().getNaturalParserProperties().getParserIdentifier();
    }

    @Override
    public NaturalProjectIdentifierProperties getProjectParserIdentifier() {
      return getNaturalProject().getNaturalParserProperties().getProjectParserIdentifier();
    }

    @Override
    public boolean isDbshortOn() {
      return getNaturalProject().getNaturalParserProperties().isDbshortOn();
    }

    @Override
    public boolean isKcheckOn() {
      return getNaturalProject().getNaturalParserProperties().isKcheckOn();
    }

    @Override
    public boolean isEcheckOn() {
      return getNaturalProject().getNaturalParserProperties().isEcheckOn();
    }

    @Override
    public boolean isPcheckOn() {
      return getNaturalProject().getNaturalParserProperties().isPcheckOn();
    }

    @Override
    public boolean isTqMarkOn() {
      return getNaturalProject().getNaturalParserProperties().isTqMarkOn();
    }

    @Override
    public boolean isThsepOn() {
      return getNaturalProject().getNaturalParserProperties().isThsepOn();
    }

    @Override
    public char getThsepch() {
      return getNaturalProject().getNaturalParserProperties().getThsepch();
    }

    @Override
    public String getCp() {
      return getNaturalProject().getNaturalParserProperties().getCp();
    }

    @Override
    public ENaturalDateFormat getDtform() {
      return getNaturalProject().getNaturalParserProperties().getDtform();
    }

    @Override
    public ENaturalMaxYear getMaxyear() {
      return getNaturalProject().getNaturalParserProperties().getMaxyear();
    }

    @Override
    public EParserMode getParserMode() {
      // Parser mode is likewise read from the project, and this profile does not write it to XML.
      return getNaturalProject().getNaturalParserProperties().getParserMode();
    }
  }
}
