package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalDateFormat;
import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalMaxYear;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.auxiliary.parser.external.INaturalParserIdentifierProperties;
import com.zallador.naturalone.natural.auxiliary.parser.external.INaturalParserProperties;
import com.zallador.naturalone.natural.auxiliary.project.internal.INaturalFileParserIdentifierProperties;
import com.zallador.naturalone.natural.auxiliary.project.internal.NaturalFileParserProperties;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileLibrary;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.NaturalProjectIdentifierProperties;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.pal.external.IPalTypeCP;
import com.zallador.naturalone.natural.paltransactions.external.IServerConfiguration;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.parser.properties.internal.NaturalParserDefaultOptions;
import com.zallador.naturalone.natural.parser.properties.internal.NaturalParserProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.preference.IPreferenceStore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implementation of the Natural parser properties of a Natural project.
 */
public class NaturalProjectParserProperties extends NaturalFileParserProperties
	implements INaturalParserProperties, INaturalProjectParserProperties, PropertyChangeListener {
    /**
     * Default serial version UID for serializable class.
     */
    private static final long serialVersionUID = 1L;

    private static final String UTF8_ENCODING = "UTF-8";
    private final static String sCoreExcept = "CoreException at NaturalProjectParserProperties:<performOk>() :"; //$NON-NLS-1$
    /**
     * The qualifier and local name of each key are the storage keys of persisted values, and the
     * local names also become the XML element names. Changing any of these strings makes values
     * already stored in projects unreadable.
     */
    private final static QualifiedName PARSER_PROPERTIES = new QualifiedName(
	    "com.zallador.natural.common." + "PARSER_PROPERTIES", "ParserProperties"); //$NON-NLS-1$ 
    private final static QualifiedName CP = new QualifiedName("com.zallador.natural.common." + "CP", //$NON-NLS-1$
	    "DefaultCodepage"); //$NON-NLS-1$ 
    private final static QualifiedName USEDEFAULTCP = new QualifiedName("com.zallador.natural.common." + "USEDEFAULTCP", //$NON-NLS-1$
	    "UseDefaultCP"); //$NON-NLS-1$ 
    private final static QualifiedName DBSHORT = new QualifiedName("com.zallador.natural.common." + "DBSHORT", //$NON-NLS-1$
	    "InterpretDBShortNames"); //$NON-NLS-1$ 
    private final static QualifiedName DTFORM = new QualifiedName("com.zallador.natural.common." + "DTFORM", //$NON-NLS-1$
	    "DateFormat"); //$NON-NLS-1$ 
    private final static QualifiedName KCHECK = new QualifiedName("com.zallador.natural.common." + "KCECK", //$NON-NLS-1$
	    "KeywordCheck"); //$NON-NLS-1$ 
    private final static QualifiedName PCHECK = new QualifiedName("com.zallador.natural.common." + "PCECK", //$NON-NLS-1$
	    "ParameterCheck"); //$NON-NLS-1$ 
    private final static QualifiedName ECHECK = new QualifiedName("com.zallador.natural.common." + "ECECK", //$NON-NLS-1$
	    "Echeck"); //$NON-NLS-1$ 
    private final static QualifiedName THSEP = new QualifiedName("com.zallador.natural.common." + "THSEP", //$NON-NLS-1$
	    "DynamicThousandSeparator"); //$NON-NLS-1$ 
    private final static QualifiedName THSEPCH = new QualifiedName("com.zallador.natural.common." + "THSEPCH", //$NON-NLS-1$
	    "ThousandSeparatorCharacter"); //$NON-NLS-1$ 
    private final static QualifiedName CPLIST = new QualifiedName("com.zallador.natural.common." + "CPLIST", //$NON-NLS-1$
	    "ServerCodepages"); //$NON-NLS-1$ 
    private final static QualifiedName PARSER_MODE = new QualifiedName("com.zallador.natural.common." + "PARSER_MODE", //$NON-NLS-1$
	    "ParserMode"); //$NON-NLS-1$ 
    private final static QualifiedName MAXYEAR = new QualifiedName("com.zallador.natural.common." + "MAXYEAR", //$NON-NLS-1$
	    "Maxyear"); //$NON-NLS-1$ 
    private final static QualifiedName MAXPREC = new QualifiedName("com.zallador.natural.common." + "MAXPREC", //$NON-NLS-1$
	    "Maxprec"); //$NON-NLS-1$ 
    private final static QualifiedName TQMARK = new QualifiedName("com.zallador.natural.common." + "TQMARK", //$NON-NLS-1$
	    "TranslateQuotationMarks"); //$NON-NLS-1$ 
    /**
     * CP_SEPARATOR joins the stored code page list. CP_SEPARATOR_SPLIT is the same text as a
     * regular expression, with both brackets escaped, for splitting it again.
     */
    private static final String CP_SEPARATOR = "][";
    private static final String CP_SEPARATOR_SPLIT = "\\]\\[";
    /**
     * Applies until a value is read from the server or the workspace.
     */
    public static final int DEFAULT_MAXPREC = 7;

    /** The natural parser properties */
    private NaturalParserProperties naturalParserProperties;

    /** The codepages list */
    private String[] cpList = new String[1];
    /** The hostname used to create the code pages list */
    private String cpHostName = ""; //$NON-NLS-1$
    /** The port used to create the code pages list */
    private int cpPort = 0;
    /** Flag for the blank codepage selection */
    private boolean cpSelectionBlank = true;
    /** Indicates the precision of expression evaluation. */
    private int maxprec = DEFAULT_MAXPREC;
    /** Indicates the name of the parser mode. */
    private EParserMode parserMode = EParserMode.PLATFORM_COMPATIBLE_MODE;
    /** Indicates the parser identifier properties of the project. */
    private NaturalProjectIdentifierProperties identifier = null;
    private INaturalProject naturalProject = null;
    private ArrayList<INaturalProjectParserPropertiesChangedListener> propertiesChangedListener;

    /**
     * Notifies listeners in registration order and passes this object. The size is re-read on each
     * pass, so a listener that changes the list causes no ConcurrentModificationException. A
     * listener removed during the call shifts later entries down one index.
     */
    private void callPropertiesChangedListener() {
	if (propertiesChangedListener == null) {
	    return;
	}
	for (int i = 0; i < propertiesChangedListener.size(); i++) {
	    propertiesChangedListener.get(i).listen(this);
	}
    }

    /**
     * Constructor of the Natural parser properties.
     * 
     * @param naturalProject
     *            The Natural project
     */
    public NaturalProjectParserProperties(INaturalProject naturalProject) {
	// Defaults come from the workspace preference store. An empty "parser.settings.cf" makes
	// charAt(0) throw StringIndexOutOfBoundsException. Dtform or maxyear values that name no enum
	// constant make valueOf throw IllegalArgumentException.
	super();
	naturalParserProperties = new NaturalParserProperties();
	this.naturalProject = naturalProject;
	identifier = new NaturalProjectIdentifierProperties(naturalProject);
	// Index 0 is the blank "no code page" entry, matching the list shape built in readFromServer.
	this.cpList[0] = " "; //$NON-NLS-1$

	NaturalParserDefaultOptions options = new NaturalParserDefaultOptions();
	parserMode = options.getParserMode();
	IPreferenceStore ps = NaturalPreferenceContext.getPreferenceStore();
	cpSelectionBlank = ps.getBoolean("parser.settings.cp.blank"); //$NON-NLS-1$
	setThsep(ps.getBoolean("parser.settings.thsep")); //$NON-NLS-1$
	setCfOn(ps.getBoolean("parser.settings.set.cf")); //$NON-NLS-1$
	setCf(ps.getString("parser.settings.cf").charAt(0)); //$NON-NLS-1$
	setDtform(ENaturalDateFormat.valueOf(ps.getString("parser.settings.dtform"))); //$NON-NLS-1$
	setMaxyear(ENaturalMaxYear.valueOf(ps.getString("parser.settings.maxyear"))); //$NON-NLS-1$

	// Registered last, so the setters called above never reach propertyChange. setMaxyear's own
	// notification finds no listener list yet and returns.
	naturalParserProperties.addPropertyChangeListener(this);
    }

    /**
     * Gets the Natural project.
     * 
     * @return The Natural project
     */
    public INaturalProject getNaturalProject() {
	return naturalProject;
    }

    /**
     * Gets the parser identifier and character set patterns as
     * {@link com.zallador.naturalone.natural.auxiliary.parser.external.
     * INaturalParserIdentifierProperties} of this parser properties.
     * 
     * @return The parser identifier as {@link INaturalParserIdentifierProperties}
     */
    public INaturalParserIdentifierProperties getParserIdentifier() {
	return identifier.getAdapter(INaturalParserIdentifierProperties.class);
    }

    /**
     * Gets the parser identifier and character set patterns of this parser
     * properties.
     * 
     * @return The parser identifier as
     *         {@link NaturalProjectIdentifierProperties}
     */
    public NaturalProjectIdentifierProperties getProjectParserIdentifier() {
	return identifier;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zallador.naturalone.natural.auxiliary.project.internal.
     * NaturalFileParserProperties
     * #getFileParserIdentifier()
     */
    public INaturalFileParserIdentifierProperties getFileParserIdentifier() {
	// Returns the same object as getProjectParserIdentifier.
	return getProjectParserIdentifier();
    }

    /**
     * Null listeners and listeners already registered (by equals) are ignored, so each listener is
     * notified at most once per change. The list is created on the first registration.
     */
    public void addPropertiesChangedListener(INaturalProjectParserPropertiesChangedListener listener) {
	if (null == listener) {
	    return;
	}

	if (null == this.propertiesChangedListener) {
	    this.propertiesChangedListener = new ArrayList<INaturalProjectParserPropertiesChangedListener>();
	}

	if (this.propertiesChangedListener.contains(listener)) {
	    return;
	}

	this.propertiesChangedListener.add(listener);
    }

    /**
     * A null listener, an unregistered one, or a call made before any registration is ignored
     * silently.
     */
    public void removePropertiesChangedListener(INaturalProjectParserPropertiesChangedListener listener) {
	if (null == listener) {
	    return;
	}

	if (null == this.propertiesChangedListener) {
	    return;
	}
	if (!this.propertiesChangedListener.contains(listener)) {
	    return;
	}

	this.propertiesChangedListener.remove(listener);
    }

    /**
     * Tells whether the specified library has conditional compilation (CF-ON)
     * option switched on.
     * 
     * @param naturalLibrary
     *            The Natural library to check
     * @return True if the CF-ON option is switched on, false otherwise
     */
    public boolean isCfOn(INaturalLibrary naturalLibrary) {
	// The project value is used unless four conditions hold: a library is given, a project is set,
	// the project connects through a security server, and a runtime profile exists for the library
	// name. Only then does the library profile's CF-ON win.
	if (null == naturalLibrary) {
	    return this.isCfOn();
	}

	if (null == naturalProject) {
	    return this.isCfOn();
	}

	if (!naturalProject.getConnectionProperties().isSecurityServer()) {
	    return this.isCfOn();
	}

	INatsecRuntimeProfileLibrary libraryProfile = naturalProject.getNatsecRuntimeProfileProject().getLibraryProfile(
		naturalLibrary.getName());

	if (null == libraryProfile) {
	    return this.isCfOn();
	}

	return libraryProfile.getNaturalParserProperties().isCfOn();
    }

    /**
     * Writes CF-ON parser property into project definition
     * 
     * @throws CoreException
     */
    public void setCfOnPersistent() throws CoreException {
	// Requires naturalProject to be non-null, as does every ...Persistent method.
	naturalProject.writeSinglePersistentNaturalProperty(CFON, String.valueOf(this.isCfOn()));
    }

    /**
     * Writes DBSHORT parser property into project definition
     * 
     * @throws CoreException
     */
    public void setDbshortPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(DBSHORT, String.valueOf(this.isDbshortOn()));
    }

    /**
     * Writes FS parser property into project definition
     * 
     * @throws CoreException
     */
    public void setFsPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(FS, String.valueOf(this.isFsOn()));
    }

    /**
     * Writes KCHECK parser property into project definition
     * 
     * @throws CoreException
     */
    public void setKcheckPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(KCHECK, String.valueOf(this.isKcheckOn()));
    }

    /**
     * Writes PCHECK parser property into project definition
     * 
     * @throws CoreException
     */
    public void setPcheckPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(PCHECK, String.valueOf(this.isPcheckOn()));
    }

    /**
     * Writes ECHECK parser property into project definition
     * 
     * @throws CoreException
     */
    public void setEcheckPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(ECHECK, String.valueOf(this.isEcheckOn()));
    }

    /**
     * Writes TQMARK parser property into project definition
     * 
     * @throws CoreException
     */
    public void setTqMarkPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(TQMARK, String.valueOf(this.isTqMarkOn()));
    }

    /**
     * Gets the specification of the precision of expression evaluation.
     * 
     * @return Maximum precision of Natural evaluation
     */
    public int getMaxprec() {
	return maxprec;
    }

    /**
     * Sets the specification for the precision of expression evaluation.
     * 
     * @param maxprec
     *            Maximum precision of Natural evaluation as int
     */
    public void setMaxprec(int maxprec) {
	// Notifies listeners directly, because maxprec is held here and not in the wrapped properties.
	this.maxprec = maxprec;
	this.callPropertiesChangedListener();
    }

    /**
     * Writes MAXPREC parser property into project definition
     * 
     * @throws CoreException
     */
    public void setMaxprecPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(MAXPREC, String.valueOf(this.getMaxprec()));
    }

    /**
     * Writes SM parser property into project definition
     * 
     * @throws CoreException
     */
    public void setSmPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(SM, String.valueOf(this.isStructuredMode()));
    }

    /**
     * Tells whether the dynamic thousand separator is set.
     * 
     * @return True if the "Dynamic Thousand Separator" option is on, false
     *         otherwise
     */
    public boolean getThsep() {
	return isThsepOn();
    }

    /**
     * Write THSEP parser property into project definition
     * 
     * @throws CoreException
     */
    public void setThsepPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(THSEP, String.valueOf(this.isThsepOn()));
    }

    /**
     * Write CF parser property into project definition
     * 
     * @throws CoreException
     */
    public void setCfPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(CF, String.valueOf(this.getCf()));
    }

    /**
     * Write CP parser property into project definition
     * 
     * @throws CoreException
     */
    public void setCpPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(CP, this.getCp());
    }

    /**
     * Gets the list of code pages available for this parser properties.
     * 
     * @return An array of {@link String} containing the code pages.
     */
    public String[] getCpList() {
	return cpList;
    }

    /**
     * Sets code pages list available for this parser properties.
     * 
     * @param cpList
     *            An array of {@link String} as list of code pages.
     */
    public void setCpList(String[] cpList) {
	// Stores the array as given and records the current connection host and port as the origin of
	// the list. Requires naturalProject to be non-null.
	this.cpList = cpList;
	this.cpHostName = naturalProject.getProperties().getConnectionProperties().getHost();
	this.cpPort = naturalProject.getProperties().getConnectionProperties().getPort();
    }

    /**
     * Write CP list parser property into project definition
     * 
     * @throws CoreException
     */
    public void setCpListPersistent() throws CoreException {
	// The stored format is host, port, then each code page, all joined by "][". For host "srv",
	// port 2700 and the list {" ", "UTF-8"}, this writes "srv][2700][ ][UTF-8", including the
	// leading blank entry. Code page names must not contain "][", or they are split into separate
	// entries when read back.
	StringBuilder sbCpList = new StringBuilder(""); //$NON-NLS-1$
	String[] sList = getCpList();
	sbCpList.append(cpHostName);
	sbCpList.append(CP_SEPARATOR).append(String.valueOf(cpPort));
	for (int i = 0; i < sList.length; i++) {
	    sbCpList.append(CP_SEPARATOR).append(sList[i]);
	}
	naturalProject.writeSinglePersistentNaturalProperty(CPLIST, sbCpList.toString());
    }

    /**
     * Gets the server host name.
     * 
     * @return The server host name as String
     */
    public String getCpHostName() {
	return this.cpHostName;
    }

    /**
     * Gets the server port.
     * 
     * @return The server port number as int
     */
    public int getCpPort() {
	return this.cpPort;
    }

    /**
     * Writes Natural decimal character (DC) option into project definition
     * 
     * @throws CoreException
     */
    public void setDcPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(DC, String.valueOf(this.getDc()));
    }

    /**
     * Writes Natural DTFORM option into project definition
     * 
     * @throws CoreException
     */
    public void setDtformPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(DTFORM, String.valueOf(this.getDtform()));
    }

    /**
     * Writes Natural IA option into project definition
     * 
     * @throws CoreException
     */
    public void setIaPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(IA, String.valueOf(this.getIa()));
    }

    /**
     * Writes Natural ID option into project definition
     * 
     * @throws CoreException
     */
    public void setIdPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(ID, String.valueOf(this.getId()));
    }

    /**
     * Writes Natural LS option into project definition
     * 
     * @throws CoreException
     */
    public void setLsPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(LS, String.valueOf(this.getLs()));
    }

    /**
     * Writes Natural LT option into project definition
     * 
     * @throws CoreException
     */
    public void setLtPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(LT, String.valueOf(this.getLt()));
    }

    /**
     * Writes Natural MAXYEAR option into project definition
     * 
     * @throws CoreException
     */
    public void setMaxyearPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(MAXYEAR, String.valueOf(this.getMaxyear()));
    }

    /**
     * Gets the specification of the parser mode.
     * 
     * @return The parser mode as {@link EParserMode}
     */
    public EParserMode getParserMode() {
	return parserMode;
    }

    /**
     * Sets the specification of the parser mode.
     * 
     * @param parserMode
     *            The parser mode as {@link EParserMode}
     */
    public void setParserMode(EParserMode parserMode) {
	// Notifies listeners directly, because the parser mode is held here and not in the wrapped
	// properties.
	this.parserMode = parserMode;
	this.callPropertiesChangedListener();
    }

    /**
     * Writes PARSER_MODE parser property into project definition
     * 
     * @throws CoreException
     */
    public void setParserModePersistent() throws CoreException {
	// Stored with name(), which readAllPersistentFromWS reads back with valueOf.
	naturalProject.writeSinglePersistentNaturalProperty(PARSER_MODE, parserMode.name());
    }

    /**
     * Writes Natural PS option into project definition
     * 
     * @throws CoreException
     */
    public void setPsPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(PS, String.valueOf(this.getPs()));
    }

    /**
     * Writes Natural SF option into project definition
     * 
     * @throws CoreException
     */
    public void setSfPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(SF, String.valueOf(this.getSf()));
    }

    /**
     * Writes Natural THSEPCH option into project definition
     * 
     * @throws CoreException
     */
    public void setThsepchPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(THSEPCH, Character.valueOf(this.getThsepch()).toString());
    }

    /**
     * Empties the CF-ON option in the project definition file
     * 
     * @throws CoreException
     */
    public void delCfOnPersistent() throws CoreException {
	// An empty value marks the option as unset. readAllPersistentFromWS skips empty values for
	// every option except CP.
	naturalProject.writeSinglePersistentNaturalProperty(CFON, ""); //$NON-NLS-1$
    }

    /**
     * Empties the CF option in the project definition file
     * 
     * @throws CoreException
     */
    public void delCfPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(CF, ""); //$NON-NLS-1$
    }

    /**
     * Empties the CP option in the project definition file
     * 
     * @throws CoreException
     */
    public void delCpPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(CP, ""); //$NON-NLS-1$
    }

    /**
     * Empties the DBSHORT option in the project definition file
     * 
     * @throws CoreException
     */
    public void delDbshortPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(DBSHORT, ""); //$NON-NLS-1$
    }

    /**
     * Empties the DC option in the project definition file
     * 
     * @throws CoreException
     */
    public void delDcPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(DC, ""); //$NON-NLS-1$
    }

    /**
     * Empties the DTFORM option in the project definition file
     * 
     * @throws CoreException
     */
    public void delDtformPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(DTFORM, ""); //$NON-NLS-1$
    }

    /**
     * Empties the FS option in the project definition file
     * 
     * @throws CoreException
     */
    public void delFsPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(FS, ""); //$NON-NLS-1$
    }

    /**
     * Empties the IA option in the project definition file
     * 
     * @throws CoreException
     */
    public void delIaPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(IA, ""); //$NON-NLS-1$
    }

    /**
     * Empties the ID option in the project definition file
     * 
     * @throws CoreException
     */
    public void delIdPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(ID, ""); //$NON-NLS-1$
    }

    /**
     * Empties the KCHECK option in the project definition file
     * 
     * @throws CoreException
     */
    public void delKcheckPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(KCHECK, ""); //$NON-NLS-1$
    }

    /**
     * Empties the LS option in the project definition file
     * 
     * @throws CoreException
     */
    public void delLsPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(LS, ""); //$NON-NLS-1$
    }

    /**
     * Empties the LT option in the project definition file
     * 
     * @throws CoreException
     */
    public void delLtPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(LT, ""); //$NON-NLS-1$
    }

    /**
     * Empties the MAXYEAR option in the project definition file
     * 
     * @throws CoreException
     */
    public void delMaxyearPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(MAXYEAR, ""); //$NON-NLS-1$
    }

    /**
     * Empties the PARSER_MODE option in the project definition file
     * 
     * @throws CoreException
     */
    public void delParserModePersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(PARSER_MODE, ""); //$NON-NLS-1$
    }

    /**
     * Empties the PCHECK option in the project definition file
     * 
     * @throws CoreException
     */
    public void delPcheckPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(PCHECK, ""); //$NON-NLS-1$
    }

    /**
     * Empties the ECHECK option in the project definition file
     * 
     * @throws CoreException
     */
    public void delEcheckPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(ECHECK, ""); //$NON-NLS-1$
    }

    /**
     * Empties the TQMARK option in the project definition file
     * 
     * @throws CoreException
     */
    public void delTqMarkPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(TQMARK, ""); //$NON-NLS-1$
    }

    /**
     * Empties the MAXPREC option in the project definition file
     * 
     * @throws CoreException
     */
    public void delMaxprecPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(MAXPREC, ""); //$NON-NLS-1$
    }

    /**
     * Empties the PS option in the project definition file
     * 
     * @throws CoreException
     */
    public void delPsPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(PS, ""); //$NON-NLS-1$
    }

    /**
     * Empties the SF option in the project definition file
     * 
     * @throws CoreException
     */
    public void delSfPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(SF, ""); //$NON-NLS-1$
    }

    /**
     * Empties the SM option in the project definition file
     * 
     * @throws CoreException
     */
    public void delSmPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(SM, ""); //$NON-NLS-1$
    }

    /**
     * Empties the THSEPCH option in the project definition file
     * 
     * @throws CoreException
     */
    public void delThsepchPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(THSEPCH, ""); //$NON-NLS-1$
    }

    /**
     * Empties the THSEP option in the project definition file
     * 
     * @throws CoreException
     */
    public void delThsepPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(THSEP, ""); //$NON-NLS-1$
    }

    /**
     * Write all parser properties to project definition.
     * 
     * @throws CoreException
     *             In case of exceptions writing to the properties file
     */
    public void setPersistent() throws CoreException {
	// Writes stop at the first CoreException. Options later in this order keep whatever value was
	// stored before.
	this.setCfOnPersistent();
	this.setCfPersistent();
	this.setCpPersistent();
	this.setUseDefaultCpPersistent();
	this.setCpListPersistent();
	this.setDbshortPersistent();
	this.setDcPersistent();
	this.setDtformPersistent();
	this.setFsPersistent();
	this.setIaPersistent();
	this.setIdPersistent();
	this.setKcheckPersistent();
	this.setLsPersistent();
	this.setLtPersistent();
	this.setMaxyearPersistent();
	this.setPcheckPersistent();
	this.setEcheckPersistent();
	this.setTqMarkPersistent();
	this.setMaxprecPersistent();
	this.setPsPersistent();
	this.setSfPersistent();
	this.setSmPersistent();
	this.setThsepchPersistent();
	this.setThsepPersistent();
    }

    /**
     * Reads the parser properties from the specified server and writes the
     * same values to the project definition.
     * 
     * @param connection
     *            The connection properties as {@link INaturalServer}
     * @param refresh
     *            Indicates whether to refresh contents of the caches
     * @throws IOException
     *             In case of I/O problems
     * @throws PalResultException
     *             In case of PAL return code errors reading the parser
     *             properties from the server
     */
    public void readFromServerAndSetPersistent(INaturalServer connection, boolean refresh) throws IOException,
	    PalResultException {
	// Server values are applied in memory first. A CoreException while persisting is only printed
	// to standard error, so the caller sees success while the stored properties may differ from
	// memory.
	this.readFromServer(connection, refresh);
	try {
	    this.setPersistent();
	} catch (CoreException e) {
	    System.err.println(sCoreExcept + e);
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zallador.naturalone.natural.auxiliary.parser.external.INaturalParserProperties
     * #readFromServer()
     */
    public void readFromServer(INaturalServer connection, boolean refresh) throws IOException, PalResultException {

	// Overwrites the in-memory options with the server configuration; nothing is persisted here.
	// CF-ON is always switched on after a read, whatever was set before.
	IServerConfiguration configuration = connection.getServerConfiguration(refresh);
	setCf(configuration.getTermCommandChar());
	setCfOn(true);
	setDc(configuration.getDecimalChar());
	switch (Character.toUpperCase(configuration.getDateFormat())) {
	case 'E':
	    setDtform(ENaturalDateFormat.EUROPE);
	    break;
	case 'G':
	    setDtform(ENaturalDateFormat.GERMANY);
	    break;
	case 'I':
	    setDtform(ENaturalDateFormat.INTERNATIONAL);
	    break;
	case 'U':
	    setDtform(ENaturalDateFormat.USA);
	    break;
	default:
	    setDtform(ENaturalDateFormat.INTERNATIONAL);
	    break;
	}
	setIa(configuration.getInputAssignment());
	setId(configuration.getInputDelimiter());
	setThsepch(configuration.getThousandSeperator());
	setLs(configuration.getLineSize());
	setPs(configuration.getPageSize());
	setSf(configuration.getSpacingFactor());
	setDbshort(configuration.getDatabaseShortName());
	setFs(configuration.getFormatSpecification());
	setKcheck(configuration.getKeywordChecking());
	setLt(configuration.getProcessingLoopLimit());
	setSm(configuration.getStructuredMode());
	setPcheck(configuration.getCALLNATParameterChecking());
	setEcheck(configuration.getEcheck());
	setTqMark(configuration.getTqMark());
	setMaxprec(configuration.getMaxprec());
	setThsep(configuration.getDynamicThousandsSeparator());
	try {
	    setMaxyear(ENaturalMaxYear.fromYear(configuration.getMaxyear()));
	} catch (IllegalArgumentException e) {
	    // an unknown maxyear from the server is ignored
	}
	// codepage selection persistent properties
	boolean utf8EncodingIsAvailable = false;
	IPalTypeCP[] codePages = connection.getCodePages();
	String[] newCpList = new String[codePages.length];
	for (int j = 0; j < newCpList.length; j++) {
	    newCpList[j] = codePages[j].getCodePage();
	    // The comparison is exact and case-sensitive, so a server entry spelled differently from
	    // "UTF-8" does not count.
	    if (UTF8_ENCODING.equals(newCpList[j])) {
		utf8EncodingIsAvailable = true;
	    }
	}

	// UTF-8 is chosen only when the server reports isSutf8 and also lists UTF-8 among its code
	// pages, and only then is the blank selection switched off. Otherwise the server's default
	// code page is set and cpSelectionBlank keeps its previous value.
	if (connection.getPalProperties().isSutf8() && utf8EncodingIsAvailable) {
	    setCp(UTF8_ENCODING);
	    setCpSelectionBlank(false);
	} else {
	    setCp(connection.getPalProperties().getDefaultCodePage());
	}

	// The list always gets a blank entry at index 0, the "no code page" choice, followed by the
	// server's code pages in server order. This is the same shape the constructor starts with.
	this.cpList = new String[newCpList.length + 1];
	System.arraycopy(newCpList, 0, cpList, 1, newCpList.length);
	cpList[0] = " "; //$NON-NLS-1$

	// The parser mode follows the server type only. A mode read earlier from the workspace is
	// replaced.
	if (connection.isMainframeServer()) {
	    setParserMode(EParserMode.MAINFRAME_MODE);
	} else {
	    setParserMode(EParserMode.OPENSYSTEMS_MODE);
	}

	// Gets the parser identifier from the representation on server side.
	setIdentifierPatternFromPal(configuration);

    }

    /**
     * Copies the server's special characters and name character sets into the project identifier.
     * A character value of 0 means the server sent none, and the current project setting is kept.
     */
    private void setIdentifierPatternFromPal(IServerConfiguration configuration) {

	char ch = configuration.getAlternatCaretCharacter();

	if (ch != 0) {
	    getParserIdentifier().setAltCaretChar(ch);
	}

	ch = configuration.getSqlSeparatorCharacter();
	if (ch != 0) {
	    getParserIdentifier().setSqlSeparatorChar(ch);
	}

	ch = configuration.getDynamicSourceCharacter();
	if (ch != 0) {
	    getParserIdentifier().setDynSourceChar(ch);
	}

	ch = configuration.getGlobalVariableCharacter();
	if (ch != 0) {
	    getParserIdentifier().setGlobalVarChar(ch);
	}

	ch = configuration.getNonDBFieldCharacter();
	if (ch != 0) {
	    getParserIdentifier().setNonDbFieldChar(ch);
	}

	// identifier and character set patterns must be given within square
	// brackets [...]
	String str = String.valueOf(configuration.geDdmNameValid1st());

	// Each set is stored only when checkForValidMatchExpression returns non-null, so an empty
	// string from the server leaves the existing pattern in place.
	String validStr = checkForValidMatchExpression(str);
	if (validStr != null) {
	    getParserIdentifier().setDdmName1stChar(validStr);
	}

	str = String.valueOf(configuration.geDdmNameValidSubSequent());
	validStr = checkForValidMatchExpression(str);
	if (validStr != null) {
	    getParserIdentifier().setDdmNameChar(validStr);
	}

	str = String.valueOf(configuration.geIdentifiertValid1st());
	validStr = checkForValidMatchExpression(str);
	if (validStr != null) {
	    getParserIdentifier().setIdentifier1stChar(validStr);
	}

	str = String.valueOf(configuration.geIdentifiertValidSubSequent());
	validStr = checkForValidMatchExpression(str);
	if (validStr != null) {
	    getParserIdentifier().setIdentifierChar(validStr);
	}

	str = String.valueOf(configuration.geLibraryNameValid1st());
	validStr = checkForValidMatchExpression(str);
	if (validStr != null) {
	    getParserIdentifier().setLibName1stChar(validStr);
	}

	str = String.valueOf(configuration.geLibraryNameValidSubSequent());
	validStr = checkForValidMatchExpression(str);
	if (validStr != null) {
	    getParserIdentifier().setLibNameChar(validStr);
	}

	str = String.valueOf(configuration.geObjectNameValid1st());
	validStr = checkForValidMatchExpression(str);
	if (validStr != null) {
	    getParserIdentifier().setObjName1stChar(validStr);
	}

	str = String.valueOf(configuration.geObjectNameValidSubSequent());
	validStr = checkForValidMatchExpression(str);
	if (validStr != null) {
	    getParserIdentifier().setObjNameChar(validStr);
	}
    }

    /**
     * Turns a character set string from the server into a regular expression character class.
     * Returns null only for null or empty input; otherwise the result is always wrapped in
     * brackets. Example: "[ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-#]" becomes "[A-Z0-9\-#]". The
     * outer brackets are stripped, the hyphen is escaped, the full letter and digit runs are
     * collapsed, and the brackets are added back.
     */
    private String checkForValidMatchExpression(String str) {
	String returnStr = null;

	if (str == null || str.length() == 0) {
	    return returnStr;
	}

	// Outer brackets are removed only when both ends are present. A string lacking either one is
	// taken as a bare list of characters, and any stray bracket in it is escaped below.
	if (str.charAt(0) == '[' && str.charAt(str.length() - 1) == ']') {
	    returnStr = NaturalStringHelper.xsubstring(str, 1, str.length() - 1);
	} else {
	    returnStr = str;
	}

	// Characters below a space (control characters) are dropped by compacting the rest into a copy
	// of the array. For "A\tB", newLen ends at 2 and the result is "AB". When nothing was dropped,
	// the string is kept unchanged.
	char[] newString = returnStr.toCharArray();
	int newLen = 0;
	for (int i = 0; i < returnStr.length(); i++) {
	    if (returnStr.charAt(i) < ' ') {
		continue;
	    }
	    newString[newLen] = returnStr.charAt(i);
	    newLen++;
	}

	if (newLen < returnStr.length()) {
	    returnStr = new String(String.valueOf(newString));
	    returnStr = new String(returnStr.substring(0, newLen));
	}

	// replace "\" to "\\"
	if (returnStr.indexOf('\\') >= 0) {
	    // Backslashes must be doubled before the other escapes run. Done later, this step would
	    // also double the backslashes those steps insert. The pattern matches one backslash and
	    // the replacement writes two.
	    returnStr = new String(returnStr.replaceAll("\\\\", "\\\\\\\\"));
	}

	// replace "-" to "\-"
	if (returnStr.indexOf('-') >= 0) {
	    // Hyphens are escaped before the digit and letter runs are collapsed. That way the hyphens
	    // inserted by the collapse stay unescaped and act as ranges, while hyphens sent by the
	    // server stay literal.
	    returnStr = new String(returnStr.replaceAll("\\-", "\\\\-"));
	}

	// replace "[" to "\["
	if (returnStr.indexOf('[') >= 0) {
	    // Brackets still inside the set after the outer pair was stripped are escaped, so they
	    // cannot open or close the class built at the end.
	    returnStr = new String(returnStr.replaceAll("\\[", "\\\\["));
	}

	// replace "]" to "\]"
	if (returnStr.indexOf(']') >= 0) {
	    returnStr = new String(returnStr.replaceAll("\\]", "\\\\]"));
	}

	// replace "&" to "\&"
	if (returnStr.indexOf('&') >= 0) {
	    // In Java regular expressions "&&" inside a class means intersection, so a literal
	    // ampersand is escaped.
	    returnStr = new String(returnStr.replaceAll("\\&", "\\\\&"));
	}

	// replace "^" to "\^"
	if (returnStr.indexOf('^') >= 0) {
	    // A caret at the start of a class negates it, so every caret is escaped to keep it
	    // literal.
	    returnStr = new String(returnStr.replaceAll("\\^", "\\\\^"));
	}

	// replace consecutive numbers by range pattern "abc0123456789xyz" to
	// "abc0-9xyz"
	returnStr = new String(returnStr.replaceAll("0123456789", "0-9"));

	// replace consecutive uppercase characters by range pattern
	// "ABCDEFGHIJKLMNOPQRSTUVWXYZ" to "A-Z"
	returnStr = new String(returnStr.replaceAll("ABCDEFGHIJKLMNOPQRSTUVWXYZ", "A-Z"));

	// replace consecutive lowercase characters by range pattern
	// "abcdefghijklmnopqrstuvwxyz" to "a-z"
	returnStr = new String(returnStr.replaceAll("abcdefghijklmnopqrstuvwxyz", "a-z"));

	// The collapse steps above match only complete runs in exact order. A partial run such as
	// "0123" or "ABC" stays listed character by character. The brackets added here make the result
	// a single character class.
	return "[" + returnStr + "]"; //$NON-NLS-1$
    }

    /**
     * This method read all Natural parser properties from the workspace
     * resource.
     * 
     * @throws CoreException
     *             In case of errors reading the persistent properties
     */
    public void readAllPersistentFromWS() throws CoreException {

	// Does nothing, and notifies no listener, when the project resource is missing or closed.
	if (this.getNaturalProject().getProject().exists() && this.getNaturalProject().getProject().isOpen()) {
	    /**
	     * Parser Properties
	     */
	    String tmpString = null;

	    // Conditional compilation (CF-ON) option
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(CFON);
	    // The same rule applies to every option below. A missing or empty value, which the
	    // del...Persistent methods write, leaves the current setting unchanged. Boolean.valueOf
	    // yields true only for "true" in any case, so any other text switches the option off.
	    if ((tmpString != null) && (tmpString.length() > 0)) {
		setCfOn(Boolean.valueOf(tmpString));
	    }

	    // Default control character (CF) option
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(CF);
	    // Character options are taken only when the stored text is exactly one character; longer
	    // text is ignored.
	    if ((tmpString != null) && (tmpString.length() == 1)) {
		setCf(tmpString.charAt(0));
	    }

	    // Default code page (CP) option
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(CP);
	    // Unlike the other options, an empty CP value is applied. After delCpPersistent, the code
	    // page therefore becomes an empty string.
	    if (tmpString != null) {
		setCp(tmpString);
	    }

	    // Default codepage selection
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(USEDEFAULTCP);
	    if ((tmpString != null) && (tmpString.length() > 0)) {
		// USEDEFAULTCP stores the negation of cpSelectionBlank, so it is negated back here.
		this.setCpSelectionBlank(!Boolean.valueOf(tmpString));
	    }

	    // Codepage list
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(CPLIST);
	    if (tmpString != null) {
		String[] cpListValues = new String[0];

		// After splitting, part 0 is the host, part 1 the port, and parts 2 onward are the code
		// pages. Integer.valueOf throws NumberFormatException if the port part is not a number,
		// which aborts the rest of this read.
		String[] cpParts = NaturalStringHelper.xsplit(tmpString, CP_SEPARATOR_SPLIT);

		if (cpParts.length >= 2) {
		    this.cpHostName = cpParts[0];
		    this.cpPort = Integer.valueOf(cpParts[1]);
		    cpListValues = new String[cpParts.length - 2];
		    System.arraycopy(cpParts, 2, cpListValues, 0, cpListValues.length);
		} else {
		    // With fewer than two parts there is no host or port, and the code page list becomes
		    // empty.
		    this.cpHostName = ""; //$NON-NLS-1$
		    this.cpPort = 0;
		}
		// setCpList replaces cpHostName and cpPort with the host and port of the project's current
		// connection properties. The values just parsed from the stored string therefore do not
		// survive this call.
		this.setCpList(cpListValues);
	    }

	    // Interpret DB short names (DBSHORT) option
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(DBSHORT);
	    if ((tmpString != null) && (tmpString.length() > 0)) {
		this.setDbshort(Boolean.valueOf(tmpString));
	    }

	    // Decimal character (DC) option
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(DC);
	    if ((tmpString != null) && (tmpString.length() == 1)) {
		setDc(tmpString.charAt(0));
	    }

	    // Date format (DTFORM) option
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(DTFORM);
	    if ((tmpString != null) && (tmpString.length() > 0)) {
		// DTFORM is looked up through getDateFormatByString rather than valueOf, and must match
		// the String.valueOf form written by setDtformPersistent.
		setDtform(ENaturalDateFormat.getDateFormatByString(tmpString));
	    }

	    // Format specification (FS) option
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(FS);
	    if ((tmpString != null) && (tmpString.length() > 0)) {
		setFs(Boolean.valueOf(tmpString));
	    }

	    // Input assignment (IA) option
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(IA);
	    if ((tmpString != null) && (tmpString.length() == 1)) {
		setIa(tmpString.charAt(0));
	    }

	    // Input delimiter (ID) option
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(ID);
	    if ((tmpString != null) && (tmpString.length() == 1)) {
		setId(tmpString.charAt(0));
	    }

	    // Keyword check (KCHECK) option
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(KCHECK);
	    if ((tmpString != null) && (tmpString.length() > 0)) {
		setKcheck(Boolean.valueOf(tmpString));
	    }

	    // Line size (LS) option
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(LS);
	    if ((tmpString != null) && (tmpString.length() > 0)) {
		// Integer.parseInt throws NumberFormatException for non-numeric text. Options read before
		// that point stay applied and the rest are skipped. The same holds for MAXPREC, PS, SF,
		// and Long.valueOf for LT.
		setLs(Integer.parseInt(tmpString));
	    }

	    // Processing loop limit (LT) option
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(LT);
	    if ((tmpString != null) && (tmpString.length() > 0)) {
		setLt(Long.valueOf(tmpString));
	    }

	    // Maximum year (MAXYEAR) option
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(MAXYEAR);
	    if ((tmpString != null) && (tmpString.length() > 0)) {
		// This is a lookup by constant name, so text that does not match a name exactly throws
		// IllegalArgumentException. MAXYEAR is written with String.valueOf, so the round trip
		// holds only while the enum's string form equals its name.
		setMaxyear(ENaturalMaxYear.valueOf(tmpString));
	    }

	    // Specification of the parser mode (PARSER_MODE) option
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(PARSER_MODE);
	    if ((tmpString != null) && (tmpString.length() > 0)) {
		// PARSER_MODE is written with name(), so valueOf reads back the same constant.
		setParserMode(EParserMode.valueOf(tmpString));
	    }

	    // Parameter check (PCHECK) option
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(PCHECK);
	    if ((tmpString != null) && (tmpString.length() > 0)) {
		setPcheck(Boolean.valueOf(tmpString));
	    }

	    // ECHECK option
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(ECHECK);
	    if ((tmpString != null) && (tmpString.length() > 0)) {
		setEcheck(Boolean.valueOf(tmpString));
	    }

	    // "TQMARK" parser property
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(TQMARK);
	    if ((tmpString != null) && (tmpString.length() > 0)) {
		setTqMark(Boolean.valueOf(tmpString));
	    }

	    // Specification of the precision of expression evaluation.
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(MAXPREC);
	    if ((tmpString != null) && (tmpString.length() > 0)) {
		setMaxprec(Integer.parseInt(tmpString));
	    }

	    // Page size (PS) option
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(PS);
	    if ((tmpString != null) && (tmpString.length() > 0)) {
		setPs(Integer.parseInt(tmpString));
	    }

	    // Spacing factor (SF) option
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(SF);
	    if ((tmpString != null) && (tmpString.length() > 0)) {
		setSf(Integer.parseInt(tmpString));
	    }

	    // Structured mode (SM) option
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(SM);
	    if ((tmpString != null) && (tmpString.length() > 0)) {
		setSm(Boolean.valueOf(tmpString));
	    }

	    // Thousand separator (THSEPCH) option
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(THSEPCH);
	    if ((tmpString != null) && (tmpString.length() == 1)) {
		setThsepch(tmpString.charAt(0));
	    }

	    // Specifies the display of a thousand separators for numeric fields
	    tmpString = naturalProject.readSinglePersistentNaturalProperty(THSEP);
	    if ((tmpString != null) && (tmpString.length() > 0)) {
		setThsep(Boolean.valueOf(tmpString));
	    }

	    // Notifies listeners once after all reads. This also covers options whose setters do not
	    // notify on their own.
	    this.callPropertiesChangedListener();

	}
    }

    /**
     * Create a new parser properties in a DOM tree <br>
     * <p>
     * The new element tree will be created as child of the given parent
     * element. Each parser property is written as a child element named by the
     * local name of its qualified name, followed by the identifier elements of
     * the project.
     * </p>
     * 
     * @param document
     *            The {@link org.w3c.dom.Document} where the element tree to
     *            create
     * @param element
     *            The parent element for the element to create
     */
    public void createNewParserPropertiesInXmlDoc(Document document, Node element) {

	// ParserProperties#xxxx elements
	Element eParserProperties = document.createElement(PARSER_PROPERTIES.getLocalName());
	// Only the selected code page is written to the XML; the code page list with its host and port
	// is not. The identifier elements are appended last, inside the ParserProperties element.
	element.appendChild(eParserProperties);

	// CF# element
	Element eCf = document.createElement(INaturalProjectParserProperties.CF.getLocalName());
	eCf.setTextContent(String.valueOf(this.getCf()));
	eParserProperties.appendChild(eCf);

	// CFON# element
	Element eCfOn = document.createElement(INaturalProjectParserProperties.CFON.getLocalName());
	eCfOn.setTextContent(String.valueOf(this.isCfOn()));
	eParserProperties.appendChild(eCfOn);

	// CP#
	Element eCp = document.createElement(CP.getLocalName());
	eCp.setTextContent(this.getCp());
	eParserProperties.appendChild(eCp);

	// UCP#
	Element eUseDefaultCp = document.createElement(USEDEFAULTCP.getLocalName());
	// UseDefaultCP holds the negation of cpSelectionBlank, as in setUseDefaultCpPersistent.
	eUseDefaultCp.setTextContent(String.valueOf(!isCpSelectionBlank()));
	eParserProperties.appendChild(eUseDefaultCp);

	// DBSHORT# element
	Element eDbshort = document.createElement(DBSHORT.getLocalName());
	eDbshort.setTextContent(String.valueOf(this.isDbshortOn()));
	eParserProperties.appendChild(eDbshort);

	// DC# element
	Element eDc = document.createElement(INaturalProjectParserProperties.DC.getLocalName());
	eDc.setTextContent(String.valueOf(this.getDc()));
	eParserProperties.appendChild(eDc);

	// DTFORM# element
	Element eDtform = document.createElement(DTFORM.getLocalName());
	eDtform.setTextContent(this.getDtform().toString());
	eParserProperties.appendChild(eDtform);

	// FS# element
	Element eFs = document.createElement(INaturalProjectParserProperties.FS.getLocalName());
	eFs.setTextContent(String.valueOf(this.isFsOn()));
	eParserProperties.appendChild(eFs);

	// IA# element
	Element eIa = document.createElement(INaturalProjectParserProperties.IA.getLocalName());
	eIa.setTextContent(String.valueOf(this.getIa()));
	eParserProperties.appendChild(eIa);

	// ID# element
	Element eId = document.createElement(INaturalProjectParserProperties.ID.getLocalName());
	eId.setTextContent(String.valueOf(this.getId()));
	eParserProperties.appendChild(eId);

	// KCHECK# element
	Element eKcheck = document.createElement(KCHECK.getLocalName());
	eKcheck.setTextContent(String.valueOf(this.isKcheckOn()));
	eParserProperties.appendChild(eKcheck);

	// LS# element
	Element eLs = document.createElement(INaturalProjectParserProperties.LS.getLocalName());
	eLs.setTextContent(String.valueOf(this.getLs()));
	eParserProperties.appendChild(eLs);

	// LT# element
	Element eLt = document.createElement(INaturalProjectParserProperties.LT.getLocalName());
	eLt.setTextContent(String.valueOf(this.getLt()));
	eParserProperties.appendChild(eLt);

	// MAXYEAR# element
	Element eMaxyear = document.createElement(INaturalProjectParserProperties.MAXYEAR.getLocalName());
	eMaxyear.setTextContent(this.getMaxyear().toString());
	eParserProperties.appendChild(eMaxyear);

	// PARSER_MODE# element
	Element eParserMode = document.createElement(PARSER_MODE.getLocalName());
	eParserMode.setTextContent(this.getParserMode().toString());
	eParserProperties.appendChild(eParserMode);

	// PCHECK# element
	Element ePcheck = document.createElement(PCHECK.getLocalName());
	ePcheck.setTextContent(String.valueOf(this.isPcheckOn()));
	eParserProperties.appendChild(ePcheck);

	// ECHECK# element
	Element eEcheck = document.createElement(ECHECK.getLocalName());
	eEcheck.setTextContent(String.valueOf(this.isEcheckOn()));
	eParserProperties.appendChild(eEcheck);

	// TQMARK# element
	Element tqMark = document.createElement(TQMARK.getLocalName());
	tqMark.setTextContent(String.valueOf(this.isTqMarkOn()));
	eParserProperties.appendChild(tqMark);

	// MAXPREC# element
	Element eMaxprec = document.createElement(MAXPREC.getLocalName());
	eMaxprec.setTextContent(String.valueOf(this.getMaxprec()));
	eParserProperties.appendChild(eMaxprec);

	// PS# element
	Element ePs = document.createElement(INaturalProjectParserProperties.PS.getLocalName());
	ePs.setTextContent(String.valueOf(this.getPs()));
	eParserProperties.appendChild(ePs);

	// SF# element
	Element eSf = document.createElement(INaturalProjectParserProperties.SF.getLocalName());
	eSf.setTextContent(String.valueOf(this.getSf()));
	eParserProperties.appendChild(eSf);

	// SM# element
	Element eSm = document.createElement(INaturalProjectParserProperties.SM.getLocalName());
	eSm.setTextContent(String.valueOf(this.isStructuredMode()));
	eParserProperties.appendChild(eSm);

	// THSEPCH# element
	Element eThsepch = document.createElement(THSEPCH.getLocalName());
	eThsepch.setTextContent(String.valueOf(this.getThsepch()));
	eParserProperties.appendChild(eThsepch);

	// THSEP# element
	Element eThsep = document.createElement(THSEP.getLocalName());
	eThsep.setTextContent(String.valueOf(this.isThsepOn()));
	eParserProperties.appendChild(eThsep);

	// call method to create child node of ParserProperties node
	this.identifier.createNewProjectIdentifierInXmlDoc(document, eParserProperties);
    }

    /**
     * It indicates whether no code page is selected as default. If true, the
     * default CP parser property is blank, otherwise the default code page is
     * used.
     * 
     * @return The cpSelectionBlank
     */
    public boolean isCpSelectionBlank() {
	return cpSelectionBlank;
    }

    /**
     * @param cpSelectionBlank
     *            Set to blank or not the default code page.
     */
    public void setCpSelectionBlank(boolean cpSelectionBlank) {
	// Does not notify listeners; a change here is seen only on the next notification or read.
	this.cpSelectionBlank = cpSelectionBlank;
    }

    /**
     * Tells whether the specified library has short database names enabled.
     * 
     * @param naturalLibrary
     *            the Natural library to check
     * @return True if short database names are active, false otherwise
     */
    public boolean isDbshortOn(INaturalLibrary naturalLibrary) {
	// The library is not evaluated; the project value is always returned.
	return this.isDbshortOn();
    }

    /**
     * Tells whether the specified library has the format specification (FS)
     * option enabled.
     * 
     * @param naturalLibrary
     *            the Natural library to check
     * @return True if the FS option is active, false otherwise
     */
    public boolean isFsOn(INaturalLibrary naturalLibrary) {
	// Same fallback order as isCfOn(INaturalLibrary), applied to FS.
	if (null == naturalLibrary) {
	    return this.isFsOn();
	}

	if (null == naturalProject) {
	    return this.isFsOn();
	}

	if (!naturalProject.getConnectionProperties().isSecurityServer()) {
	    return this.isFsOn();
	}

	INatsecRuntimeProfileLibrary libraryProfile = naturalProject.getNatsecRuntimeProfileProject().getLibraryProfile(
		naturalLibrary.getName());

	if (null == libraryProfile) {
	    return this.isFsOn();
	}

	return libraryProfile.getNaturalParserProperties().isFsOn();
    }

    /**
     * Tells whether the keyword check (KCHECK) option is switched on for the
     * specified library.
     * 
     * @param naturalLibrary
     *            the Natural library to check
     * @return True if the KCHECK option is switched on, false otherwise
     */
    public boolean isKcheckOn(INaturalLibrary naturalLibrary) {
	// The library is not evaluated; the project value is always returned.
	return this.isKcheckOn();
    }

    /**
     * Tells whether the PAR checking is switched on for the specified library.
     * 
     * @param naturalLibrary
     *            the Natural library to check
     * @return True if the parameter checking is on, false otherwise
     */
    public boolean isPcheckOn(INaturalLibrary naturalLibrary) {
	// The library is not evaluated; the project value is always returned.
	return this.isPcheckOn();
    }

    /**
     * Tells whether the ECHECK option is switched on for the specified
     * library.
     * 
     * @param naturalLibrary
     *            the Natural library to check
     * @return True if the ECHECK option is switched on, false otherwise
     */
    public boolean isEcheckOn(INaturalLibrary naturalLibrary) {
	// The library is not evaluated; the project value is always returned.
	return this.isEcheckOn();
    }

    /**
     * Tells whether the "Translate Quotation Marks" option is switched on for
     * the specified library.
     * 
     * @param naturalLibrary
     *            the Natural library to check
     * @return True if the TQMARK option is switched on, false otherwise
     */
    public boolean isTqMarkOn(INaturalLibrary naturalLibrary) {
	// The library is not evaluated; the project value is always returned.
	return this.isTqMarkOn();
    }

    /**
     * Tells whether the specified library is switched to the structured mode.
     * 
     * @param naturalLibrary
     *            the Natural library to check
     * @return True if the structured mode is active, false otherwise
     */
    public boolean isStructuredMode(INaturalLibrary naturalLibrary) {
	// Same fallback order as isCfOn(INaturalLibrary), applied to structured mode.
	if (null == naturalLibrary) {
	    return this.isStructuredMode();
	}

	if (null == naturalProject) {
	    return this.isStructuredMode();
	}

	if (!naturalProject.getConnectionProperties().isSecurityServer()) {
	    return this.isStructuredMode();
	}

	INatsecRuntimeProfileLibrary libraryProfile = naturalProject.getNatsecRuntimeProfileProject().getLibraryProfile(
		naturalLibrary.getName());

	if (null == libraryProfile) {
	    return this.isStructuredMode();
	}

	return libraryProfile.getNaturalParserProperties().isStructuredMode();
    }

    /**
     * Tells whether the specified library has the dynamic thousand separator
     * set.
     * 
     * @param naturalLibrary
     *            The Natural library to check
     * @return True if the "Dynamic Thousand Separator" option is on, false
     *         otherwise
     */
    public boolean getThsep(INaturalLibrary naturalLibrary) {
	// The library is not evaluated; the project value is always returned.
	return this.getThsep();
    }

    /**
     * Get the current control character (CF option) for the specified Natural
     * library. If this tool integration has a security server profile connected
     * the control character of the correlated library profile is retrieved from
     * the security server profile.
     * 
     * @param naturalLibrary
     *            The INaturalLibrary to check
     * @return The control character as char
     */
    public char getCf(INaturalLibrary naturalLibrary) {
	// Same fallback order as isCfOn(INaturalLibrary); the profile's CF character wins only with a
	// security server and an existing library profile.
	if (null == naturalLibrary) {
	    return this.getCf();
	}

	if (null == naturalProject) {
	    return this.getCf();
	}

	if (!naturalProject.getConnectionProperties().isSecurityServer()) {
	    return this.getCf();
	}

	INatsecRuntimeProfileLibrary libraryProfile = naturalProject.getNatsecRuntimeProfileProject().getLibraryProfile(
		naturalLibrary.getName());

	if (null == libraryProfile) {
	    return this.getCf();
	}

	return libraryProfile.getNaturalParserProperties().getCf();
    }

    /**
     * Get the current Natural decimal character (DC option) for the specified
     * Natural library. If this tool integration has a security server profile
     * connected the decimal char of the correlated library profile is retrieved
     * from the security server profile.
     * 
     * @param naturalLibrary
     *            The library to check
     * @return The decimal character as char
     */
    public char getDc(INaturalLibrary naturalLibrary) {
	// Same fallback order as getCf(INaturalLibrary), applied to DC.
	if (null == naturalLibrary) {
	    return this.getDc();
	}

	if (null == naturalProject) {
	    return this.getDc();
	}

	if (!naturalProject.getConnectionProperties().isSecurityServer()) {
	    return this.getDc();
	}

	INatsecRuntimeProfileLibrary libraryProfile = naturalProject.getNatsecRuntimeProfileProject().getLibraryProfile(
		naturalLibrary.getName());

	if (null == libraryProfile) {
	    return this.getDc();
	}

	return libraryProfile.getNaturalParserProperties().getDc();
    }

    /**
     * Get the current Natural input assignment character (IA option) for the
     * specified Natural library. If this tool integration has a security server
     * profile connected the character of the correlated library profile is
     * retrieved from the security server profile.
     * 
     * @param naturalLibrary
     *            The library to check
     * @return The input assignment character as char
     */
    public char getIa(INaturalLibrary naturalLibrary) {
	// Same fallback order as getCf(INaturalLibrary), applied to IA.
	if (null == naturalLibrary) {
	    return this.getIa();
	}

	if (null == naturalProject) {
	    return this.getIa();
	}

	if (!naturalProject.getConnectionProperties().isSecurityServer()) {
	    return this.getIa();
	}

	INatsecRuntimeProfileLibrary libraryProfile = naturalProject.getNatsecRuntimeProfileProject().getLibraryProfile(
		naturalLibrary.getName());

	if (null == libraryProfile) {
	    return this.getIa();
	}

	return libraryProfile.getNaturalParserProperties().getIa();
    }

    /**
     * Get the current Natural input delimiter character (ID option) for the
     * specified Natural library. If this tool integration has a security server
     * profile connected the character of the correlated library profile is
     * retrieved from the security server profile.
     * 
     * @param naturalLibrary
     *            The library to check
     * @return The input delimiter character as char
     */
    public char getId(INaturalLibrary naturalLibrary) {
	// Same fallback order as getCf(INaturalLibrary), applied to ID.
	if (null == naturalLibrary) {
	    return this.getId();
	}

	if (null == naturalProject) {
	    return this.getId();
	}

	if (!naturalProject.getConnectionProperties().isSecurityServer()) {
	    return this.getId();
	}

	INatsecRuntimeProfileLibrary libraryProfile = naturalProject.getNatsecRuntimeProfileProject().getLibraryProfile(
		naturalLibrary.getName());

	if (null == libraryProfile) {
	    return this.getId();
	}

	return libraryProfile.getNaturalParserProperties().getId();
    }

    /**
     * Get the current line size for the specified Natural library. The line size
     * number of characters which can be displayed on one line. If this tool
     * integration has a security server profile connected the line size of the
     * correlated library profile is retrieved from the security server profile.
     * 
     * @param naturalLibrary
     *            The library to check
     * @return The line size as int
     */
    public int getLs(INaturalLibrary naturalLibrary) {
	// Same fallback order as getCf(INaturalLibrary), applied to LS.
	if (null == naturalLibrary) {
	    return this.getLs();
	}

	if (null == naturalProject) {
	    return this.getLs();
	}

	if (!naturalProject.getConnectionProperties().isSecurityServer()) {
	    return this.getLs();
	}

	INatsecRuntimeProfileLibrary libraryProfile = naturalProject.getNatsecRuntimeProfileProject().getLibraryProfile(
		naturalLibrary.getName());

	if (null == libraryProfile) {
	    return this.getLs();
	}

	return libraryProfile.getNaturalParserProperties().getLs();
    }

    /**
     * Get the processing loop limit (LT option) for the specified Natural
     * library. If this tool integration has a security server profile connected
     * the limit of the correlated library profile is retrieved from the
     * security server profile.
     * 
     * @param naturalLibrary
     *            The library to check
     * @return The processing loop limit as long
     */
    public long getLt(INaturalLibrary naturalLibrary) {
	// Same fallback order as getCf(INaturalLibrary), applied to LT.
	if (null == naturalLibrary) {
	    return this.getLt();
	}

	if (null == naturalProject) {
	    return this.getLt();
	}

	if (!naturalProject.getConnectionProperties().isSecurityServer()) {
	    return this.getLt();
	}

	INatsecRuntimeProfileLibrary libraryProfile = naturalProject.getNatsecRuntimeProfileProject().getLibraryProfile(
		naturalLibrary.getName());

	if (null == libraryProfile) {
	    return this.getLt();
	}

	return libraryProfile.getNaturalParserProperties().getLt();
    }

    /**
     * Get the current page size for a Natural library. The page size is the
     * maximum number of lines displayed between page breaks. If this tool
     * integration has a security server profile connected the page size of the
     * correlated library profile is retrieved from the security server profile.
     * 
     * @param naturalLibrary
     *            The library to check
     * @return The page size as int
     */
    public int getPs(INaturalLibrary naturalLibrary) {
	// Same fallback order as getCf(INaturalLibrary), applied to PS.
	if (null == naturalLibrary) {
	    return this.getPs();
	}

	if (null == naturalProject) {
	    return this.getPs();
	}

	if (!naturalProject.getConnectionProperties().isSecurityServer()) {
	    return this.getPs();
	}

	INatsecRuntimeProfileLibrary libraryProfile = naturalProject.getNatsecRuntimeProfileProject().getLibraryProfile(
		naturalLibrary.getName());

	if (null == libraryProfile) {
	    return this.getPs();
	}

	return libraryProfile.getNaturalParserProperties().getPs();
    }

    /**
     * Get the current spacing factor for the specified Natural library. If this
     * tool integration has a security server profile connected the spacing
     * factor of the correlated library profile is retrieved from the security
     * server profile.
     * 
     * @param naturalLibrary
     *            The library to check
     * @return The spacing factor as int
     */
    public int getSf(INaturalLibrary naturalLibrary) {
	// Same fallback order as getCf(INaturalLibrary), applied to SF.
	if (null == naturalLibrary) {
	    return this.getSf();
	}

	if (null == naturalProject) {
	    return this.getSf();
	}

	if (!naturalProject.getConnectionProperties().isSecurityServer()) {
	    return this.getSf();
	}

	INatsecRuntimeProfileLibrary libraryProfile = naturalProject.getNatsecRuntimeProfileProject().getLibraryProfile(
		naturalLibrary.getName());

	if (null == libraryProfile) {
	    return this.getSf();
	}

	return libraryProfile.getNaturalParserProperties().getSf();
    }

    /**
     * Get the current thousand separator character (THSEP option) for a Natural
     * library, which is inserted into a numeric field. If this tool integration
     * has a security server profile connected the thousand separator character
     * of the correlated library profile is retrieved from the security server
     * profile.
     * 
     * @param naturalLibrary
     *            The Natural library to check
     * @return The thousand separator character
     */
    public char getThsepch(INaturalLibrary naturalLibrary) {
	// Same fallback order as getCf(INaturalLibrary), applied to THSEPCH.
	if (null == naturalLibrary) {
	    return this.getThsepch();
	}

	if (null == naturalProject) {
	    return this.getThsepch();
	}

	if (!naturalProject.getConnectionProperties().isSecurityServer()) {
	    return this.getThsepch();
	}

	INatsecRuntimeProfileLibrary libraryProfile = naturalProject.getNatsecRuntimeProfileProject().getLibraryProfile(
		naturalLibrary.getName());

	if (null == libraryProfile) {
	    return this.getThsepch();
	}

	return libraryProfile.getNaturalParserProperties().getThsepch();
    }

    /**
     * Get the specification for the precision of expression evaluation. The
     * library is not evaluated; the project value is returned.
     * 
     * @param naturalLibrary
     *            The library to check
     * @return The maxprec value
     */
    public int getMaxprec(INaturalLibrary naturalLibrary) {

	return this.getMaxprec();
    }

    /**
     * Forwards any change event of the wrapped NaturalParserProperties to this object's listeners.
     * The listeners receive this object, not the event.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
	this.callPropertiesChangedListener();
    }

    /**
     * Writes Natural UseDefaultCP option into project definition
     * 
     * @throws CoreException
     */
    public void setUseDefaultCpPersistent() throws CoreException {
	// Stores the negation of cpSelectionBlank, so "true" means a default code page is used.
	naturalProject.writeSinglePersistentNaturalProperty(USEDEFAULTCP, String.valueOf(!isCpSelectionBlank()));
    }

    /**
     * Empties the UseDefaultCP option in the project definition file
     * 
     * @throws CoreException
     */
    public void delUseDefaultCpPersistent() throws CoreException {
	naturalProject.writeSinglePersistentNaturalProperty(USEDEFAULTCP, ""); //$NON-NLS-1$
    }

    @Override
    public void setMaxyear(ENaturalMaxYear maxyear) {
	this.naturalParserProperties.setMaxyear(maxyear);
	this.callPropertiesChangedListener();
    }

    @Override
    public void setPs(int ps) {
	this.naturalParserProperties.setPs(ps);
	this.callPropertiesChangedListener();
    }

    @Override
    public void setSf(int sf) {
	this.naturalParserProperties.setSf(sf);
	this.callPropertiesChangedListener();
    }

    @Override
    public void setThsepch(char thsepch) {
	this.naturalParserProperties.setThsepch(thsepch);
	this.callPropertiesChangedListener();
    }

    @Override
    public char getCf() {
	return this.naturalParserProperties.getCf();
    }

    @Override
    public String getCp() {
	return this.naturalParserProperties.getCp();
    }

    @Override
    public char getDc() {
	return this.naturalParserProperties.getDc();
    }

    @Override
    public ENaturalDateFormat getDtform() {
	return this.naturalParserProperties.getDtform();
    }

    @Override
    public char getIa() {
	return this.naturalParserProperties.getIa();
    }

    @Override
    public char getId() {
	return this.naturalParserProperties.getId();
    }

    @Override
    public int getLs() {
	return this.naturalParserProperties.getLs();
    }

    @Override
    public long getLt() {
	return this.naturalParserProperties.getLt();
    }

    @Override
    public ENaturalMaxYear getMaxyear() {
	return this.naturalParserProperties.getMaxyear();
    }

    @Override
    public int getPs() {
	return this.naturalParserProperties.getPs();

    }

    @Override
    public int getSf() {
	return this.naturalParserProperties.getSf();
    }

    @Override
    public char getThsepch() {
	return this.naturalParserProperties.getThsepch();
    }

    @Override
    public boolean isDbshortOn() {
	return this.naturalParserProperties.isDbshortOn();
    }

    @Override
    public boolean isFsOn() {
	return this.naturalParserProperties.isFsOn();
    }

    @Override
    public boolean isKcheckOn() {
	return this.naturalParserProperties.isKcheckOn();
    }

    @Override
    public boolean isPcheckOn() {
	return this.naturalParserProperties.isPcheckOn();
    }

    @Override
    public boolean isEcheckOn() {
	return this.naturalParserProperties.isEcheckOn();
    }

    @Override
    public boolean isTqMarkOn() {
	return this.naturalParserProperties.isTqMarkOn();
    }

    @Override
    public boolean isStructuredMode() {
	return this.naturalParserProperties.isStructuredMode();
    }

    @Override
    public boolean isThsepOn() {
	return this.naturalParserProperties.isThsepOn();
    }

    @Override
    public boolean isCfOn() {
	return this.naturalParserProperties.isCfOn();
    }

    /**
     * Plain delegation. Unlike setMaxyear, setPs, setSf, setThsepch, setMaxprec and setParserMode,
     * this setter and the ones below do not call the listeners themselves. Any notification has to
     * come through propertyChange from the wrapped properties.
     */
    @Override
    public void setCfOn(boolean cfOn) {
	this.naturalParserProperties.setCfOn(cfOn);
    }

    @Override
    public void setCf(char cf) {
	this.naturalParserProperties.setCf(cf);
    }

    @Override
    public void setCp(String cp) {
	this.naturalParserProperties.setCp(cp);
    }

    @Override
    public void setDc(char dc) {
	this.naturalParserProperties.setDc(dc);
    }

    @Override
    public void setDtform(ENaturalDateFormat dtform) {
	this.naturalParserProperties.setDtform(dtform);
    }

    @Override
    public void setIa(char ia) {
	this.naturalParserProperties.setIa(ia);
    }

    @Override
    public void setId(char id) {
	this.naturalParserProperties.setId(id);
    }

    @Override
    public void setLs(int ls) {
	this.naturalParserProperties.setLs(ls);
    }

    @Override
    public void setLt(long lt) {
	this.naturalParserProperties.setLt(lt);
    }

    @Override
    public void setThsep(boolean thsep) {
	this.naturalParserProperties.setThsep(thsep);
    }

    @Override
    public void setDbshort(boolean dbshort) {
	this.naturalParserProperties.setDbshort(dbshort);
    }

    @Override
    public void setFs(boolean fs) {
	this.naturalParserProperties.setFs(fs);
    }

    @Override
    public void setKcheck(boolean kcheck) {
	this.naturalParserProperties.setKcheck(kcheck);
    }

    @Override
    public void setPcheck(boolean pcheck) {
	this.naturalParserProperties.setPcheck(pcheck);
    }

    @Override
    public void setEcheck(boolean echeck) {
	this.naturalParserProperties.setEcheck(echeck);
    }

    @Override
    public void setTqMark(boolean tqMark) {
	this.naturalParserProperties.setTqMark(tqMark);
    }

    @Override
    public void setSm(boolean sm) {
	this.naturalParserProperties.setSm(sm);
    }

}
