/*
 * Holds the connection settings of one Natural project and keeps them in step with the project's
 * Eclipse persistent properties, a live server connection and an XML export. The settings are
 * host, port, session parameters, user ID, environment name, connection type and version,
 * security-server data, SSL and OIDC. Setters for host, port, session parameters, user ID,
 * environment name and SSL flags notify a static listener list shared by every instance. The
 * setXxxPersistent methods, called together by setPersistent, write values out, and
 * readAllPersistentFromWS reads them back after migrating properties stored under project-name
 * qualifiers. A port of 0 makes getHost and getPort fall back to the installed local development
 * server, and the password is looked up in secure storage under a key built from those resolved
 * values.
 */
package com.zallador.naturalone.natural.common.project.external;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.auxiliary.project.internal.NaturalFileConnectionProperties;
import com.zallador.naturalone.natural.common.main.internal.NaturalDevelopmentServer;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectConnectionPropertiesChangedListener;
import com.zallador.naturalone.natural.common.security.internal.NaturalSecureStorage;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.internal.NaturalServer;
import com.zallador.naturalone.natural.pal.external.IPalTypeCmdGuard;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Subclass of NaturalFileConnectionProperties that belongs to a Natural project.
 * <p>
 * Reads and writes the connection properties to the project's persistent storage.
 */
public class NaturalProjectConnectionProperties extends NaturalFileConnectionProperties implements INdvConnection {

    /**
     * These keys use the qualifier prefix "com.zallador.natural.common", which does not start
     * with the prefix the migration looks for, so the migration never moves them.
     */
    private static final String propId = "com.zallador.natural.common";
    /**
     * Each key pairs a qualifier made from propId and the key's own suffix with a local name. The
     * qualifier addresses the project's persistent property, and
     * createNewConnectionPropertiesInXmlDoc uses the local name as the XML element name.
     * CONNECTION_PROPERTIES serves only as the enclosing XML element.
     */
    private static final QualifiedName CONNECTION_PROPERTIES = new QualifiedName(propId + ".CONNECTION_PROPERTIES",
            "ConnectionProperties");
    private static final QualifiedName HOSTNAME = new QualifiedName(propId + ".HOSTNAME", "Hostname");
    private static final QualifiedName PORTID = new QualifiedName(propId + ".PORTID", "Portid");
    private static final QualifiedName SESSION_PARAMETERS = new QualifiedName(propId + ".SESSION_PARAMETERS", "SessionParameters");
    private static final QualifiedName USERID = new QualifiedName(propId + ".USERID", "Userid");
    private static final QualifiedName ENVIRONMENT_NAME = new QualifiedName(propId + ".ENVIRONMENT_NAME", "EnvironmentName");
    /**
     * The stored value is the text from getServerType(), and getConnectionTypeByServerType turns
     * it back into the enum when read.
     */
    private static final QualifiedName CONNECTION_TYPE = new QualifiedName(propId + ".CONNECTION_TYPE", "ServerType");
    private static final QualifiedName CONNECTION_NAT_VERS = new QualifiedName(propId + ".CONNECTION_NAT_VERS",
            "ServerNatVersion");
    private static final QualifiedName SECURITY_SERVER = new QualifiedName(propId + ".SECURITY_SERVER", "SecurityServer");
    private static final QualifiedName SSL = new QualifiedName(propId + ".SSL", "Ssl");
    private static final QualifiedName SSLNOAUTH = new QualifiedName(propId + ".SSLNOAUTH", "SslNoAuth");
    private static final QualifiedName SECURITY_DBID = new QualifiedName(propId + ".SECURITY_DBID", "SecurityDbId");
    private static final QualifiedName SECURITY_FNR = new QualifiedName(propId + ".SECURITY_FNR", "SecurityFnr");
    private static final QualifiedName OIDC = new QualifiedName(propId + ".OIDC", "OIDC");

    private static final String DEFAULT_USERID = "";

    /**
     * New instances start with this type until a setter, readAllPersistentFromWS or readFromServer
     * replaces it.
     */
    private static final ENaturalProjectConnectionType DEFAULT_CONNECTION_TYPE = ENaturalProjectConnectionType._UNKNOWN;

    private static final int DEFAULT_CONNECTION_NAT_VERS = 0;

    /**
     * One static list serves all instances, so a listener registered once hears changes from every
     * project and tells them apart by the project argument. It stays null until the first
     * addPropertiesChangedListener call.
     */
    private static ArrayList<INaturalProjectConnectionPropertiesChangedListener> propertiesChangedListener;

    /**
     * Listeners are called by index in registration order with the owning project. Each notifying
     * setter calls this once, so a bulk update such as setConnectionProperties fires listeners
     * several times.
     */
    private static void callPropertiesChangedListener(INaturalProject project) {

        if (propertiesChangedListener == null) {
            return;
        }
        for (int i = 0; i < propertiesChangedListener.size(); i++) {
            INaturalProjectConnectionPropertiesChangedListener propertiesChangedListener_temp = propertiesChangedListener
                    .get(i);
            propertiesChangedListener_temp.listen(project);
        }
    }

    /**
     * The user ID is resolved in stages. An empty value is replaced by the preference
     * customized.user.name when use.customized.user.name is set. If it is still empty, the JVM
     * user.name property is used, trimmed and upper-cased. A result matching DEFAULT_USERID
     * becomes NATURAL, and anything longer than eight characters is shortened. For example,
     * user.name " operator1 " becomes "OPERATOR1" (nine characters) and then "OPERATOR".
     */
    private String getDefaultUserID() {

        String defaultUserID = DEFAULT_USERID;
        if (defaultUserID.length() == 0) {
            IPreferenceStore store = NaturalPreferenceContext.getPreferenceStore();
            if (store.getBoolean("use.customized.user.name")) {
                defaultUserID = store.getString("customized.user.name");
            } else {
                defaultUserID = DEFAULT_USERID;
            }
        }
        if (defaultUserID.length() == 0) {
            try {
                // A missing user.name property makes trim() fail, and the catch then resets the
                // value so the NATURAL fallback below applies.
                defaultUserID = System.getProperty("user.name").trim().toUpperCase();
            } catch (Exception e) {
                defaultUserID = DEFAULT_USERID;
            }
        }
        if (defaultUserID.equalsIgnoreCase(DEFAULT_USERID)) {
            return "NATURAL";
        } else if (defaultUserID.length() > 8) {
            // Values longer than eight characters go through xsubstring with bounds 0 and 8.
            return NaturalStringHelper.xsubstring(defaultUserID, 0, 8);
        }
        return defaultUserID;

    }

    /**
     * The owning project supplies the Eclipse IProject used for persistent storage and is passed
     * to every listener notification.
     */
    private INaturalProject naturalProject = null;
    private String userID = "";
    private ENaturalProjectConnectionType connectionType = DEFAULT_CONNECTION_TYPE;
    private int connectionNatVers = DEFAULT_CONNECTION_NAT_VERS;
    /**
     * Held only in memory. setPwd fills it, getPwd falls back to it, and setPersistent never
     * writes it.
     */
    private String passwordFromProjectCreationDialog;

    /**
     * The default user ID is resolved at once, so construction reads the preference store. All
     * other connection fields keep the superclass defaults.
     */
    public NaturalProjectConnectionProperties(INaturalProject project) {
        super();
        naturalProject = project;
        userID = getDefaultUserID();
    }

    /**
     * Null listeners are ignored, and a listener already present (by equals) is not added twice,
     * so each listener is called at most once per change.
     */
    public static void addPropertiesChangedListener(INaturalProjectConnectionPropertiesChangedListener listener) {

        if (listener == null) {
            return;
        }

        if (propertiesChangedListener == null) {
            propertiesChangedListener = new ArrayList<INaturalProjectConnectionPropertiesChangedListener>();
        }
        if (propertiesChangedListener.contains(listener)) {
            return;
        }
        propertiesChangedListener.add(listener);
    }

    /**
     * Removing a null, unknown or never-registered listener is a silent no-op.
     */
    public static void removePropertiesChangedListener(INaturalProjectConnectionPropertiesChangedListener listener) {

        if (listener == null) {
            return;
        }

        if (propertiesChangedListener == null) {
            return;
        }
        if (propertiesChangedListener.contains(listener) == false) {
            return;
        }
        propertiesChangedListener.remove(listener);
    }

    /**
     * Unlike setHost, this setter and setConnectionNatVers do not notify listeners; callers such
     * as setConnectionProperties notify afterwards.
     */
    public void setConnectionType(ENaturalProjectConnectionType newType) {
        connectionType = newType;
    }

    public void setConnectionNatVers(int newNatVers) {
        connectionNatVers = newNatVers;
    }

    /**
     * A nonzero port means the stored host is used. With port 0 the host of the installed local
     * development server is returned, and otherwise the stored host. getPort follows the same
     * rule, so host and port always come from the same source.
     */
    @Override
    public String getHost() {

        if (portID != 0) {
            return hostName;
        }

        NaturalDevelopmentServer server = NaturalDevelopmentServer.get();
        if (NaturalDevelopmentServer.get().isInstalled()) {
            return server.getHostName();
        }
        return hostName;
    }

    /**
     * A null host throws, while an empty string is accepted and stored.
     */
    public void setHost(String value) throws NaturalProjectException {

        if (value == null) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NULLPOINTER, NaturalProjectException.KIND_ERROR, "specified host name must not be null");
        }

        hostName = value;
        callPropertiesChangedListener(naturalProject);

    }
    
    public void setSsl(boolean value) throws NaturalProjectException {

        isSslActive = value;
        callPropertiesChangedListener(naturalProject);

    }
    
    public void setSslNoAuthent(boolean value) throws NaturalProjectException {

        isSslNoAuthentication = value;
        callPropertiesChangedListener(naturalProject);

    }
    
    /**
     * Stored without notifying listeners, as is the file number in setFsecFnr.
     */
    @Override
    public void setFsecDbId(int fsecDbId) {
        secDbId = fsecDbId;
    }

    @Override
    public String getSessionParameter() {

        return sessionParameters;

    }

    public void setSessionParameter(String value) throws NaturalProjectException {

        if (value == null) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NULLPOINTER, NaturalProjectException.KIND_ERROR, "specified session parameters must not be null");
        }

        sessionParameters = value;
        callPropertiesChangedListener(naturalProject);

    }

    @Override
    public String getUid() {

        return userID;

    }

    /**
     * Null or blank input resets the user ID to the resolved default. Other input is trimmed but
     * not upper-cased, so "  abc " is stored as "abc".
     */
    @Override
    public void setUid(String value) {

        if ((value == null) || (value.trim().length() == 0)) {
            userID = getDefaultUserID();
        } else {
            userID = value.trim();
        }
        callPropertiesChangedListener(naturalProject);

    }

    /**
     * The secure-storage key is built from the resolved host and port plus the security DB ID,
     * file number and user ID. A project on port 0 with an installed development server is
     * therefore keyed to that server. Only when storage returns an empty value does the in-memory
     * password from setPwd take over.
     */
    @Override
    public String getPwd() {

        String passwordValue = "";
        ISecurePreferences preferences = NaturalSecureStorage.getInstance().init("Server");
        String key = NaturalServer.getPasswordKey(this.getHost(), this.getFsecDbId(), this.getFsecFnr(), this.getUid(),
                this.getPort());
        passwordValue = NaturalSecureStorage.getInstance().getValue(preferences, key);
        if (passwordValue.isEmpty() && passwordFromProjectCreationDialog != null
                && !passwordFromProjectCreationDialog.isEmpty()) 
        {
            // nothing in secure storage, fall back to the password entered in the project creation dialog
            return passwordFromProjectCreationDialog;
        }
        return passwordValue;

    }

    /**
     * This builds the same key that getPwd uses, so a password stored under it is found by getPwd.
     */
    @Override
    public String getPasswordKey() {

        return NaturalServer.getPasswordKey(this.getHost(), this.getFsecDbId(), this.getFsecFnr(), this.getUid(),
                this.getPort());

    }

    /**
     * For example, port 0 with an installed development server returns that server's port number;
     * with no server installed it returns 0.
     */
    @Override
    public int getPort() {

        if (portID != 0) {
            return portID;
        }

        NaturalDevelopmentServer server = NaturalDevelopmentServer.get();
        if (server.isInstalled()) {
            return server.getPortNumber();
        }

        return portID;

    }

    /**
     * Returns the raw stored port without the development-server fallback. Persistence, the XML
     * export and readAllPersistentFromWS use it so that 0 is kept as 0.
     */
    public int getNativePort() {
        return portID;
    }

    /**
     * Negative values throw. Zero is accepted and enables the development-server fallback in
     * getHost and getPort, and there is no upper bound.
     */
    public void setPort(int value) throws NaturalProjectException {

        if (value < 0) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_INVALIDPORT, NaturalProjectException.KIND_ERROR, "specified port ID is invalid");
        }

        portID = value;
        callPropertiesChangedListener(naturalProject);

    }

    public ENaturalProjectConnectionType getConnectionType() {
        return connectionType;
    }

    public int getConnectionNatVers() {
        return connectionNatVers;
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    public void setEnvironmentName(String value) throws NaturalProjectException {

        if (value == null) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NULLPOINTER, NaturalProjectException.KIND_ERROR, "specified environment name must not be null");
        }

        environmentName = value;
        callPropertiesChangedListener(naturalProject);

    }

    /**
     * The source's resolved host and port are copied, so a source on port 0 with an installed
     * development server yields a copy holding that server's concrete port. The source's getPwd
     * result becomes this object's in-memory password, and the type passes through its toString()
     * text and is parsed back by getConnectionTypeByServerType.
     */
    public void setConnectionProperties(NaturalProjectConnectionProperties properties) throws NaturalProjectException {
        setConnectionProperties(properties.getHost(), 
                properties.getPort(), 
                properties.getSessionParameter(), 
                properties.getUid(),
                properties.getPwd(),
                properties.getConnectionType().toString(), 
                properties.getConnectionNatVers(),
                properties.getEnvironmentName(), 
                properties.isSslActive(),
                properties.isSslNoAuthentication(),
                properties.isOIDCActive());
    }

    /**
     * Sets the current connection properties to the supplied values
     */
    public void setConnectionProperties(String host, int port, String sessionParameter, String uid, String pwd,
            String type, int natVers, String envName, boolean isSslActive, boolean isSslNoAuthent, boolean isOIDCActive)
                    throws NaturalProjectException {

        // Each setter may throw on null before later ones run, so a failure leaves the earlier
        // fields already changed and their listeners already notified.
        setHost(host);
        setPort(port);
        
        setSessionParameter(sessionParameter);
        setUid(uid);
        setPwd(pwd);

        setConnectionType(ENaturalProjectConnectionType.getConnectionTypeByServerType(type));
        setConnectionNatVers(natVers);
        setEnvironmentName(envName);
        setSsl(isSslActive);
        setSslNoAuthent(isSslNoAuthent);
        setOIDCActive(isOIDCActive);

        // A final notification follows the type and version changes, which notify nobody
        // themselves.
        callPropertiesChangedListener(naturalProject);

    }

    /**
     * Host and resolved port are joined with no separator, so host "srv" with port 2700 gives
     * "srv2700".
     */
    @Override
    public String getEnvironment() {
        return getHost() + getPort();
    }

    public boolean isSecurityServer() {
        return securityServer;
    }

    public void setSecurityServer(boolean value) {
        securityServer = value;
    }

    /**
     * Fields are written one after another, and the first CoreException stops the sequence,
     * leaving later fields with their old stored values. No listeners are notified and no password
     * is written.
     */
    public void setPersistent() throws CoreException {

        setHostPersistent();
        setPortPersistent();
        setSessionParameterPersistent();
        setUidPersistent();
        setConnectionTypePersistent();
        setConnectionNatVersPersistent();
        setEnvironmentNamePersistent();
        setSecurityServerPersistent();
        setFsecDbIdPersistent();
        setFsecFnrPersistent();
        setSslPersistent();
        setSslNoAuthentPersistent();
        setOidcPersistent();
    }

    /**
     * Sets the current connection properties to the values found in the workspace; values that are not available
     * there keep their current value
     */
    public void readAllPersistentFromWS() throws NaturalProjectException, CoreException {

        // A missing or closed project returns silently and leaves every field unchanged.
        IProject project = naturalProject.getProject();
        if ((project.exists() == false) || (project.isOpen() == false)) {
            return;
        }
        // Migration runs on every read, before any key is looked up.
        migratePropertiesContainingProjectName();

        // Values are first gathered into a scratch instance, so an unparsable stored number throws
        // NumberFormatException before this object changes. The scratch instance shares the
        // project and the static listener list, so its setters already notify listeners.
        NaturalProjectConnectionProperties tmpProperties = new NaturalProjectConnectionProperties(naturalProject);
        String tmpString = null;

        if ((tmpString = readSinglePersistentNaturalProperty(HOSTNAME)) == null) {
            tmpProperties.setHost(this.getHost());
        } else {
            tmpProperties.setHost(tmpString);
        }

        // A missing port falls back to the native port, not the resolved one, so 0 stays 0.
        if ((tmpString = readSinglePersistentNaturalProperty(PORTID)) == null) {
            tmpProperties.setPort(this.getNativePort());
        } else {
            tmpProperties.setPort(Integer.parseInt(tmpString));
        }

        if ((tmpString = readSinglePersistentNaturalProperty(SESSION_PARAMETERS)) == null) {
            tmpProperties.setSessionParameter(this.getSessionParameter());
        } else {
            tmpProperties.setSessionParameter(tmpString);
        }

        // A blank stored user ID is turned into the default by setUid's blank rule.
        if ((tmpString = readSinglePersistentNaturalProperty(USERID)) == null) {
            tmpProperties.setUid(this.getUid());
        } else {
            tmpProperties.setUid(tmpString);
        }

        if ((tmpString = readSinglePersistentNaturalProperty(ENVIRONMENT_NAME)) == null) {
            tmpProperties.setEnvironmentName(this.getEnvironmentName());
        } else {
            tmpProperties.setEnvironmentName(tmpString);
        }

        if ((tmpString = readSinglePersistentNaturalProperty(CONNECTION_TYPE)) == null) {
            tmpProperties.setConnectionType(this.getConnectionType());
        } else {
            tmpProperties.setConnectionType(ENaturalProjectConnectionType.getConnectionTypeByServerType(tmpString));
        }

        if ((tmpString = readSinglePersistentNaturalProperty(CONNECTION_NAT_VERS)) == null) {
            tmpProperties.setConnectionNatVers(this.getConnectionNatVers());
        } else {
            tmpProperties.setConnectionNatVers(Integer.parseInt(tmpString));
        }
        
        if ((tmpString = readSinglePersistentNaturalProperty(SECURITY_SERVER)) == null) {
            tmpProperties.setSecurityServer(this.isSecurityServer());
        } else {
            // Boolean.parseBoolean yields true only for "true" in any case, and every other stored
            // text reads as false.
            tmpProperties.setSecurityServer(Boolean.parseBoolean(tmpString));
        }

        if ((tmpString = readSinglePersistentNaturalProperty(SECURITY_DBID)) == null) {
            tmpProperties.setFsecDbId(this.getFsecDbId());
        } else {
            tmpProperties.setFsecDbId(Integer.parseInt(tmpString));
        }

        if ((tmpString = readSinglePersistentNaturalProperty(SECURITY_FNR)) == null) {
            tmpProperties.setFsecFnr(this.getFsecFnr());
        } else {
            tmpProperties.setFsecFnr(Integer.parseInt(tmpString));
        }

        if ((tmpString = readSinglePersistentNaturalProperty(SSL)) == null) {
            tmpProperties.setSsl(this.isSslActive());
        } else {
            tmpProperties.setSsl(Boolean.parseBoolean(tmpString));
        }
        if ((tmpString = readSinglePersistentNaturalProperty(SSLNOAUTH)) == null) {
            tmpProperties.setSslNoAuthent(this.isSslNoAuthentication());
        } else {
            tmpProperties.setSslNoAuthent(Boolean.parseBoolean(tmpString));
        }
        
        if ((tmpString = readSinglePersistentNaturalProperty(OIDC)) == null) {
            tmpProperties.setOIDCActive(this.isOIDCActive);
        } else {
            tmpProperties.setOIDCActive(Boolean.parseBoolean(tmpString));
        }

        // The gathered values are copied back through the same setters. The port uses
        // getNativePort so the development-server fallback is not frozen into the stored port.
        setHost(tmpProperties.getHost());
        setPort(tmpProperties.getNativePort());
        setSessionParameter(tmpProperties.getSessionParameter());
        setUid(tmpProperties.getUid());
        setEnvironmentName(tmpProperties.getEnvironmentName());
        setConnectionType(tmpProperties.getConnectionType());
        setConnectionNatVers(tmpProperties.getConnectionNatVers());
        setSecurityServer(tmpProperties.isSecurityServer());
        setFsecDbId(tmpProperties.getFsecDbId());
        setFsecFnr(tmpProperties.getFsecFnr());
        setSsl(tmpProperties.isSslActive());
        setSslNoAuthent(tmpProperties.isSslNoAuthentication());
        setOIDCActive(tmpProperties.isOIDCActive());
        callPropertiesChangedListener(naturalProject);
    }

    /**
     * Moves persistent project properties whose qualifier starts with the project's name to the LIBRARY_DETAILS
     * qualifier.
     */
    private void migratePropertiesContainingProjectName() {

        try {
            Map<QualifiedName, String> persistentProperties = naturalProject.getProject().getPersistentProperties();
            String deprecatedQualifierStart = "com.zallador.naturalone.natural.common." + naturalProject.getName();
            persistentProperties.entrySet()
                    .stream()
                    .filter(e1 -> e1.getKey().getQualifier().equals(deprecatedQualifierStart)
                            || e1.getKey().getQualifier().startsWith(deprecatedQualifierStart + "."))
                    .forEach(e1 -> migratePropertyContainingProjectName(deprecatedQualifierStart, e1.getKey(), e1.getValue()));
        } catch (CoreException e) {
            NaturalLog.logError(e);
        }
    }

    /**
     * Example with project name P: qualifier "com.zallador.naturalone.natural.common.P" moves to
     * "com.zallador.naturalone.natural.common.LIBRARY_DETAILS", and
     * "com.zallador.naturalone.natural.common.P.LIB1" moves to
     * "com.zallador.naturalone.natural.common.LIBRARY_DETAILS.LIB1". The local name is kept in
     * both cases.
     */
    private void migratePropertyContainingProjectName(String qualifierStart, QualifiedName oldQualifiedName, String value) {
        // Examples with project P are in the comment above. This method is reached only through
        // the filter in migratePropertiesContainingProjectName.
        String qualifier = oldQualifiedName.getQualifier();
        try {
            // Because the filter guarantees the prefix, equal lengths mean the qualifier is
            // exactly the prefix.
            if (qualifierStart.length() == qualifier.length()) {
                // hosting library of the old property is the project itself, put it into LIBRARY_DETAILS
                naturalProject.getProject().setPersistentProperty(
                        new QualifiedName("com.zallador.naturalone.natural.common.LIBRARY_DETAILS",
                                oldQualifiedName.getLocalName()), value);
                // delete old property
                naturalProject.getProject().setPersistentProperty(oldQualifiedName, null);
            } else {
                // hosting library of the old property is a sub-library, put it into LIBRARY_DETAILS.<libname> where the libname was previously after the project's name
                int nextDot = qualifier.indexOf('.', qualifierStart.length());
                // The filter ensures a dot follows the prefix, so this takes everything after it,
                // including further dots: "…common.P.A.B" moves to "…common.LIBRARY_DETAILS.A.B".
                String trailingPart = qualifier.substring(nextDot + 1, qualifier.length());
                naturalProject.getProject().setPersistentProperty(
                        new QualifiedName("com.zallador.naturalone.natural.common.LIBRARY_DETAILS." + trailingPart,
                                oldQualifiedName.getLocalName()), value);
                // delete old property
                naturalProject.getProject().setPersistentProperty(oldQualifiedName, null);
            }
        } catch (CoreException e) {
            NaturalLog.logError(e);
        }
    }

    /**
     * Returns null when the project has no such property, and readAllPersistentFromWS treats null
     * as "keep the current value".
     */
    public String readSinglePersistentNaturalProperty(QualifiedName qualifiedName) throws CoreException {
        String propertyString = null;
        propertyString = naturalProject.getProject().getPersistentProperty(qualifiedName);
        return propertyString;
    }

    /**
     * After the superclass applies the connection node, the user ID is reset from the project's
     * stored USERID. A missing value or a storage failure passes DEFAULT_USERID to setUid and so
     * goes through its null-or-blank rule.
     */
    @Override
    protected void setProjectDefaultFromConnectionNode(Node exceptConnectionProperties) throws Exception {

        super.setProjectDefaultFromConnectionNode(exceptConnectionProperties);

        String tmpString = null;

        try {
            if ((tmpString = this.readSinglePersistentNaturalProperty(USERID)) == null) {
                this.setUid(DEFAULT_USERID);
            } else {
                this.setUid(tmpString);
            }
        } catch (CoreException e) {
            this.setUid(DEFAULT_USERID);
        }

    }

    /**
     * A CONNECTION_PROPERTIES element is appended to the given node with host, native port,
     * session parameters, environment name and the security-server flag. Security DB ID and file
     * number follow only when the security server is on, the SSL pair only when SSL is active, and
     * the OIDC flag always.
     */
    public void createNewConnectionPropertiesInXmlDoc(Document doc, Node user) {

        Element eConnectionProperties = doc.createElement(CONNECTION_PROPERTIES.getLocalName());
        user.appendChild(eConnectionProperties);

        Element eHostname = doc.createElement(HOSTNAME.getLocalName());
        eHostname.setTextContent(this.getHost());
        eConnectionProperties.appendChild(eHostname);

        Element ePortid = doc.createElement(PORTID.getLocalName());
        // The native port is written, so a project using the development-server fallback exports
        // 0.
        Integer tPort = Integer.valueOf(this.getNativePort());
        ePortid.setTextContent(tPort.toString());
        eConnectionProperties.appendChild(ePortid);

        Element eSessionParameter = doc.createElement(SESSION_PARAMETERS.getLocalName());
        eSessionParameter.setTextContent(this.getSessionParameter());
        eConnectionProperties.appendChild(eSessionParameter);

        Element eEnvName = doc.createElement(ENVIRONMENT_NAME.getLocalName());
        eEnvName.setTextContent(this.getEnvironmentName());
        eConnectionProperties.appendChild(eEnvName);

        Element eSecurityServer = doc.createElement(SECURITY_SERVER.getLocalName());
        eSecurityServer.setTextContent(Boolean.toString(securityServer));
        eConnectionProperties.appendChild(eSecurityServer);

        if (securityServer) {

            Element eSecurityDbId = doc.createElement(SECURITY_DBID.getLocalName());
            eSecurityDbId.setTextContent(Integer.toString(this.getFsecDbId()));
            eConnectionProperties.appendChild(eSecurityDbId);

            Element eSecurityFnr = doc.createElement(SECURITY_FNR.getLocalName());
            eSecurityFnr.setTextContent(Integer.toString(this.getFsecFnr()));
            eConnectionProperties.appendChild(eSecurityFnr);
        }
        if (isSslActive) {
            Element eSsl = doc.createElement(SSL.getLocalName());
            eSsl.setTextContent(Boolean.toString(isSslActive));
            eConnectionProperties.appendChild(eSsl);

            Element eSslNoAuthent = doc.createElement(SSLNOAUTH.getLocalName());
            eSslNoAuthent.setTextContent(Boolean.toString(isSslNoAuthentication));
            eConnectionProperties.appendChild(eSslNoAuthent);
        }
        
        Element eOIDC = doc.createElement(OIDC.getLocalName());
        eOIDC.setTextContent(Boolean.toString(this.isOIDCActive()));
        eConnectionProperties.appendChild(eOIDC);
    }

    /**
     * The server-type text is stored so readAllPersistentFromWS can rebuild the enum with
     * getConnectionTypeByServerType.
     */
    public void setConnectionTypePersistent() throws CoreException {
        naturalProject.writeSinglePersistentNaturalProperty(CONNECTION_TYPE, getConnectionType().getServerType());
    }

    public void setConnectionNatVersPersistent() throws CoreException {
        Integer tInt = Integer.valueOf(this.getConnectionNatVers());
        naturalProject.writeSinglePersistentNaturalProperty(CONNECTION_NAT_VERS, tInt.toString());
    }

    public void setHostPersistent() throws CoreException {
        naturalProject.writeSinglePersistentNaturalProperty(HOSTNAME, this.getHost());
    }

    /**
     * The native port is stored so that 0 keeps meaning "use the development server".
     */
    public void setPortPersistent() throws CoreException {
        Integer tInt = Integer.valueOf(this.getNativePort());
        naturalProject.writeSinglePersistentNaturalProperty(PORTID, tInt.toString());
    }
    
    /**
     * The SSL and OIDC writers read the inherited fields directly instead of the getters.
     */
    public void setSslPersistent() throws CoreException {
        naturalProject.writeSinglePersistentNaturalProperty(SSL, Boolean.toString(this.isSslActive));
    }   
    
    public void setSslNoAuthentPersistent() throws CoreException {
        naturalProject.writeSinglePersistentNaturalProperty(SSLNOAUTH, Boolean.toString(this.isSslNoAuthentication));
    }
    
    public void setOidcPersistent() throws CoreException {
        naturalProject.writeSinglePersistentNaturalProperty(OIDC, Boolean.toString(this.isOIDCActive));
    }
    
    public void setSessionParameterPersistent() throws CoreException {
        naturalProject.writeSinglePersistentNaturalProperty(SESSION_PARAMETERS, this.getSessionParameter());
    }

    public void setUidPersistent() throws CoreException {
        naturalProject.writeSinglePersistentNaturalProperty(USERID, this.getUid());
    }

    public void setEnvironmentNamePersistent() throws CoreException {
        naturalProject.writeSinglePersistentNaturalProperty(ENVIRONMENT_NAME, this.getEnvironmentName());
    }

    public void setSecurityServerPersistent() throws CoreException {
        naturalProject.writeSinglePersistentNaturalProperty(SECURITY_SERVER, Boolean.toString(this.isSecurityServer()));
    }

    public void setFsecDbIdPersistent() throws CoreException {
        naturalProject.writeSinglePersistentNaturalProperty(SECURITY_DBID, Integer.toString(this.getFsecDbId()));
    }

    public void setFsecFnrPersistent() throws CoreException {
        naturalProject.writeSinglePersistentNaturalProperty(SECURITY_FNR, Integer.toString(this.getFsecFnr()));
    }

    /**
     * Persistence errors are logged and swallowed, so the in-memory values from the server stay
     * set even when writing fails.
     */
    public void readFromServerAndSetPersistent(final INaturalServer connection) {
        readFromServer(connection);
        try {
            setPersistent();
        } catch (CoreException e) {
            NaturalLog.logError(e);
        }
    }

    /**
     * The live connection's settings are copied in, using its internal port, and then the
     * connection type, Natural version and security-server flag are derived from its PAL
     * properties and system files. Setter exceptions are printed and skipped, so later steps still
     * run on a partly updated object.
     */
    public void readFromServer(final INaturalServer connection) {

        INdvConnection iNdvConnection = connection.getNdvConnection();

        try {
            setHost(iNdvConnection.getHost());
            setPort(iNdvConnection.getInternalPort());
            setEnvironmentName(iNdvConnection.getEnvironment());
            setUid(iNdvConnection.getUid());
            setFsecDbId(iNdvConnection.getFsecDbId());
            setFsecFnr(iNdvConnection.getFsecFnr());
            setSessionParameter(iNdvConnection.getSessionParameter());
            setSsl(iNdvConnection.isSslActive());
            setSslNoAuthent(iNdvConnection.isSslNoAuthentication());
            setOIDCActive(iNdvConnection.isOIDCActive());
        } catch (NaturalProjectException e) {
            e.printStackTrace();
        }

        // The NDV type number maps 1 to MAINFRAME, 2 to UNIX, 3 to WINDOWS and 4 to VMS, and any
        // other value maps to _UNKNOWN.
        int palServerType = connection.getPalProperties().getNdvType();
        switch (palServerType) {
        case 1:
            setConnectionType(ENaturalProjectConnectionType.MAINFRAME);
            break;
        case 2:
            setConnectionType(ENaturalProjectConnectionType.UNIX);
            break;
        case 3:
            setConnectionType(ENaturalProjectConnectionType.WINDOWS);
            break;
        case 4:
            setConnectionType(ENaturalProjectConnectionType.VMS);
            break;
        default:
            setConnectionType(ENaturalProjectConnectionType._UNKNOWN);
            break;
        }

        int palServerVers = connection.getPalProperties().getNatVersion();
        setConnectionNatVers(palServerVers);

        // If listing system files fails, no FUSER file is found and the security check below is
        // skipped.
        IPalTypeSystemFile[] palTypeSystemFile = null;
        IPalTypeSystemFile palFuserSystemFile = null;
        try {
            palTypeSystemFile = connection.getSystemFiles();
            for (int i = 0; i < palTypeSystemFile.length; i++) {
                // kind 2 is the FUSER system file
                if (palTypeSystemFile[i].getKind() == 2) {
                    palFuserSystemFile = palTypeSystemFile[i];
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PalResultException e) {
            e.printStackTrace();
        }

        // The flag is reset first so that a missing FUSER file or a failed guard query leaves it
        // false instead of keeping an older value.
        setSecurityServer(false);
        if (palFuserSystemFile != null) {
            IPalTypeCmdGuard palTypeCmdGuard = null;
            try {
                palTypeCmdGuard = connection.getCmdGuardInfo(2, palFuserSystemFile, "");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (PalResultException e) {
                e.printStackTrace();
            }
            if (palTypeCmdGuard != null) {
                // The security server counts as present exactly when the command guard reports NSC
                // as installed.
                setSecurityServer(palTypeCmdGuard.isNSCInstalled());
            }
        }
    }

    @Override
    public boolean isPrivateMode() {
        return false;
    }

    @Override
    public String getUtilityTraceUser() {
        return "";
    }
    
    /**
     * Clears the USERID property on the workspace root rather than on this project, and failures
     * are only logged.
     */
    public void setDefaultUserID(final String uid) {
        try {
            ResourcesPlugin.getWorkspace().getRoot().setPersistentProperty(USERID, "");
        } catch (CoreException e) {
            NaturalLog.logError(e);
        }
    }
    
    @Override
    public int getFsecDbId() {
        return secDbId;
    }

    @Override
    public int getFsecFnr() {
        return secFnr;
    }

    @Override
    public void setFsecFnr(int fnr) {
        secFnr = fnr;
    }

    @Override
    public int getInternalPort() {
        return 0;
    }

    @Override
    public String getNewPwd() {
        return null;
    }

    /**
     * The password is kept only in memory as the fallback for getPwd and is not written to secure
     * storage here.
     */
    @Override
    public void setPwd(String pwd) {
        passwordFromProjectCreationDialog = pwd;
    }

    @Override
    public void setNewPwd(String newPassword) {

    }

    @Override
    public boolean isSslActive() {
        return isSslActive;
    }

    @Override
    public boolean isSslNoAuthentication() {
        return isSslNoAuthentication;
    }

}
