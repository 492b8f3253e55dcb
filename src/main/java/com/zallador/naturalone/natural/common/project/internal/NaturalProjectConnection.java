package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMSourceManager;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Header;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeaderData;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.NaturalSourceHeaderDefaultData;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileLibrary;
import com.zallador.naturalone.natural.common.natsec.internal.NatsecRuntimeProfileLibrary;
import com.zallador.naturalone.natural.common.object.external.INaturalErrorMessage;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalResource;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectEnvironmentProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.server.external.IObjectHeader;
import com.zallador.naturalone.natural.common.server.external.NdvConnectionFactory;
import com.zallador.naturalone.natural.common.server.internal.NaturalServer;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.common.tools.internal.FeedBackCancelException;
import com.zallador.naturalone.natural.common.tools.internal.NameCommonProvider;
import com.zallador.naturalone.natural.pal.external.IFileProperties;
import com.zallador.naturalone.natural.pal.external.IPalTypeCmdGuard;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibrary;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.PalDate;
import com.zallador.naturalone.natural.pal.external.PalTypeLibIdFactory;
import com.zallador.naturalone.natural.paltransactions.external.EDownLoadOption;
import com.zallador.naturalone.natural.paltransactions.external.EStepLibFormat;
import com.zallador.naturalone.natural.paltransactions.external.EUploadOption;
import com.zallador.naturalone.natural.paltransactions.external.IDownloadResult;
import com.zallador.naturalone.natural.paltransactions.external.ILibraryInfo;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;
import com.zallador.naturalone.natural.paltransactions.external.IPalSQLIdentification;
import com.zallador.naturalone.natural.paltransactions.external.IServerConfiguration;
import com.zallador.naturalone.natural.paltransactions.external.ISourceLookupResult;
import com.zallador.naturalone.natural.paltransactions.external.ObjectProperties;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.paltransactions.external.PalTransactionsFactory;
import com.zallador.naturalone.natural.paltransactions.internal.PalTimeStamp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

@SuppressWarnings("deprecation")
public class NaturalProjectConnection extends NaturalServer implements INaturalProjectConnection {
    /**
     * Digit set for base-36 suffixes of generated private library names. The order fixes each
     * character's value: '0' = 0 … 'Z' = 35.
     */
    private final static String SUFFIX_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Member written into every private-mode library. It records the project and the original
     * library; see the line positions below.
     */
    private final static String PRIVATEMEMBER_NAME = "0PRIVATE";
    private final static String PRIVATEMEMBER_TITLE = "Private-mode Library";
    private final static String PRIVATEMEMBER_GENERALHEADER = "-General--------------------------------------------------";
    private final static String PRIVATEMEMBER_PROJECTNAME = "Natural Project  : ";
    private final static String PRIVATEMEMBER_LIBRARYNAME = "Original Library : ";
    private final static String PRIVATEMEMBER_CREATIONHEADER = "-Creation-------------------------------------------------";
    private final static String PRIVATEMEMBER_CREATEDATE = "Date : ";
    private final static String PRIVATEMEMBER_CREATEUSER = "User : ";
    private final static String PRIVATEMEMBER_UPDATEHEADER = "-Update---------------------------------------------------";
    private final static String PRIVATEMEMBER_UPDATEUSER = "User : ";
    private final static String PRIVATEMEMBER_UPDATEDATE = "Date : ";
    /**
     * Some locale data puts U+202F before the AM/PM marker. It is replaced so the member text uses
     * a plain space.
     */
    protected final static char NARROW_NON_BREAKING_SPACE = 0x202f;

    private final static String PRIVATEMEMBER_LSONAME = "0LSO";
    private final static String PRIVATEMEMBER_LSOTITLE = "Private-mode LSO Library";
    private final static String PRIVATEMEMBER_LSOVERSION = "Vers : ";
    private final static String PRIVATEMEMBER_LSOSECTION = "-Library Search Order-------------------------------------";
    private final static String PRIVATEMEMBER_LSOSECTIONEND = "-Library Search Order End---------------------------------";
    private final static String PRIVATEMEMBER_LIBRARY = "Library : ";

    /**
     * SYSTEMFILE_FORMAT renders a system file as "(10,20)", and LIBRARY_FORMAT appends it and a
     * delimiter to the name: "MYLIB(10,20);".
     */
    private final static String SYSTEMFILE_FORMAT = "(%d,%d)";
    private final static String LIBRARY_FORMAT = "%s%s;";

    /**
     * The name is padded to 8 characters before the mode tag: "LIB" becomes "LIB     (P)".
     */
    private final static String LIBRARY_PRIVATE_MODE_FORMAT = "%-8s(P)";
    private final static String LIBRARY_SHARED_MODE_FORMAT = "%-8s(S)";

    private final static String LIBRARY_DELIMITER_CHAR = ";";

    /**
     * Indexed by the private flag: 0 is shared, 1 is private.
     */
    private final static String[] DEVELOPMENT_MODES = {"shared", "private"};
    /**
     * This is the number of lines createPrivateMember writes. Any member with fewer lines is
     * treated as invalid or missing. The update section starts at this index.
     */
    private final static int PRIVATEMEMBER_DEFAULTLINES = 13;
    /**
     * These positions index the lines written by createPrivateMember: 0 blank, 1 title, 2 blank, 3
     * general header, 4 blank, 5 project, 6 library, 7 blank, 8 creation header, 9 blank, 10 user,
     * 11 date, 12 blank. Adding or removing a line there shifts these positions and breaks every
     * member already stored on a server.
     */
    private final static int PRIVATEMEMBER_PROJECTNAMEPOS = 5;
    private final static int PRIVATEMEMBER_LIBRARYNAMEPOS = 6;

    private INaturalProject naturalProject = null;
    private boolean privateMode = false;
    private boolean ignoreTimeStamp = false;
    private PalTimeStamp lastTimeStamp = null;
    private String lastLogonLibraryName = "";
    private String lastLibrarySearchOrderLibraryName = "";
    private String lastDevelopmentModeLibraryName = "";
    private INaturalLibrary lastPrivateLibrary = null;
    private boolean isSecurityInstalled = false;
    private boolean ignoreConfiguration = false;
    /**
     * This is cleared on every connect. See getLibraryInfo for the key.
     */
    private HashMap<String, ILibraryInfo> libraryInfos = new HashMap<String, ILibraryInfo>();

    /**
     * Instantiates a new natural project connection.
     */
    protected NaturalProjectConnection() {
        super();
    }

    /**
     * Instantiates a new natural project connection.
     *
     * @param naturalProject the natural project
     * @param palSQLIdentification the PAL SQL identification
     */
    protected NaturalProjectConnection(INaturalProject naturalProject, IPalSQLIdentification palSQLIdentification) {
        super(PalTransactionsFactory.newInstance(NaturalCommonPlugin.getPalClientIdentification(), palSQLIdentification),
            NdvConnectionFactory.newInstance(naturalProject.getConnectionProperties().getHost(),
                naturalProject.getConnectionProperties().getPort(),
                "",
                naturalProject.getConnectionProperties().getUid(),
                naturalProject.getConnectionProperties().getPwd(),
                naturalProject.getConnectionProperties().getSessionParameter(),
                naturalProject.getEnvironmentProperties().isPrivateMode(),
                naturalProject.getConnectionProperties().getFsecDbId(),
                naturalProject.getConnectionProperties().getFsecFnr(),
                naturalProject.getConnectionProperties().isSslActive(),
                naturalProject.getConnectionProperties().isSslNoAuthentication(),
                naturalProject.getConnectionProperties().isOIDCActive()));

        this.naturalProject = naturalProject;
        // The connection starts in the project's development mode, the same value passed to the
        // NDV connection above.
        setPrivateMode(naturalProject.getEnvironmentProperties().isPrivateMode());
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        // Disconnecting here also writes any pending private-member update.
        if (isConnected()) {
            disconnect();
        }
    }

    /**
     * Sets the last logon library name.
     *
     * @param lastLogonLibraryName the library name
     */
    private void setLastLogonLibraryName(String lastLogonLibraryName) {
        this.lastLogonLibraryName = lastLogonLibraryName;
    }

    /**
     * Returns the last logon library name.
     *
     * @return the library name
     */
    private String getLastLogonLibraryName() {
        return lastLogonLibraryName;
    }

    /**
     * Sets the last STEPLIB library name.
     *
     * @param lastLibrarySearchOrderLibraryName the library name
     */
    private void setLastLibrarySearchOrderLibraryName(String lastLibrarySearchOrderLibraryName) {
        this.lastLibrarySearchOrderLibraryName = lastLibrarySearchOrderLibraryName;
    }

    /**
     * Returns the last STEPLIB library name.
     *
     * @return the library name
     */
    private String getLastLibrarySearchOrderLibraryName() {
        return lastLibrarySearchOrderLibraryName;
    }

    /**
     * Sets the last development mode library name.
     *
     * @param lastDevelopmentModeLibraryName the library name
     */
    private void setLastDevelopmentModeLibraryName(String lastDevelopmentModeLibraryName) {
        this.lastDevelopmentModeLibraryName = lastDevelopmentModeLibraryName;
    }

    /**
     * Returns the last development mode library name.
     *
     * @return the library name
     */
    private String getLastDevelopmentModeLibraryName() {
        return lastDevelopmentModeLibraryName;
    }

    /**
     * Sets the last private library.
     *
     * @param lastPrivateLibrary the library
     */
    private void setLastPrivateLibrary(INaturalLibrary lastPrivateLibrary) {
        this.lastPrivateLibrary = lastPrivateLibrary;
    }

    /**
     * Returns the last private library.
     *
     * @return the library
     */
    protected INaturalLibrary getLastPrivateLibrary() {
        return lastPrivateLibrary;
    }

    /**
     * Gets the private library member timestamp.
     *
     * @return the timestamp
     */
    protected String getPrivateMemberTimeStamp() {
        // Medium date and time in the default locale, so the text differs between machines.
        DateFormat dateoutform = new SimpleDateFormat();
        DateFormat timeoutform = new SimpleDateFormat();
        dateoutform = DateFormat.getDateInstance(DateFormat.MEDIUM);
        timeoutform = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        Date date = new Date();
        String currentDate = dateoutform.format(date);
        String currentTime = timeoutform.format(date);
        // replace non breaking space with regular space character,i.e. US locale
        currentTime = currentTime.replace(NARROW_NON_BREAKING_SPACE, ' ');
        return currentDate + " " + currentTime;
    }

    /**
     * Sets the private mode.
     *
     * @param privateMode the private mode
     */
    private void setPrivateMode(boolean privateMode) {
        this.privateMode = privateMode;
    }

    /**
     * Get a prefix for private-mode libraries.
     *
     * @param naturalLibrary the natural library
     * @param isLSO the lso
     * @return the library prefix
     */
    private String getPrefix(INaturalLibrary naturalLibrary, boolean isLSO) {
        // Order: the NSC prefix first. If that is empty, the project name is used when NSC is
        // installed (except for LSO), otherwise the preference type. An empty or "*" result falls
        // back to the preference. A failing NSC query shows a message and returns "", which stops
        // name generation.
        String prefix = "";

        try {
            if (naturalLibrary != null) {
                prefix = getNSCPrivateNamPrefix(naturalLibrary);
            }
        } catch (Exception e) {
            FeedBack.displayConfirmation("Create private-mode library", "Unable to get the prefix for private libraries from NSC: " + e);
            return "";
        }

        if (prefix == null || prefix.length() == 0) {
            try {
                // With NSC installed, regular private libraries are always named after the project
                // (prefix type 2), whatever the preference says. LSO libraries keep the preference
                // type.
                if (isSecurityInstalledInternal() && !isLSO) {
                    prefix = getLocalPrefixOfPrefixType(naturalLibrary, 2);
                } else {
                    prefix = getLocalPrefix(naturalLibrary);
                }
            } catch (Exception e) {
                FeedBack.displayConfirmation("Create private-mode library", "Unable to get the prefix type for private mode libraries from NSC: " + e);
                return "";
            }
        }

        // "*" is not used as a literal prefix; it falls back to the local preference like an empty
        // value.
        if (prefix == null || prefix.length() == 0 || prefix.equals("*")) {
            prefix = getLocalPrefix(naturalLibrary);
        }

        // Names are built to 8 characters, so the prefix keeps at most 6. This leaves at least two
        // suffix characters; "MYPROJECT" becomes "MYPROJ".
        if (prefix.length() > MAX_PREFIX_LEN) {
            prefix = NaturalStringHelper.xsubstring(prefix, 0, MAX_PREFIX_LEN);
        }

        return prefix;
    }

    /**
     * Gets the local prefix.
     *
     * @param naturalLibrary the natural library
     * @return the local prefix
     */
    private String getLocalPrefix(INaturalLibrary naturalLibrary) {
        int privateModeType = NaturalPreferenceContext.getPreferenceStore().getInt("private.mode.prefix.type");
        return getLocalPrefixOfPrefixType(naturalLibrary, privateModeType);
    }

    /**
     * Gets the local prefix of a given prefix type.
     *
     * @param naturalLibrary the natural library
     * @param prefixType the prefix type (0 string, 1 user ID, 2 project name, 3 library name)
     * @return the local prefix of the prefix type.
     */
    private String getLocalPrefixOfPrefixType(INaturalLibrary naturalLibrary, int prefixType) {
        String prefix = "";

        // Unknown prefix types give "", and getPrefix then yields no name. Type 2 removes blanks,
        // so "My Project" becomes "MYPROJECT". Type 3 without a library gives "LSO".
        switch (prefixType) {
            case 0:
                prefix = NaturalPreferenceContext.getPreferenceStore().getString("private.mode.prefix.string");
                break;
            case 1:
                prefix = naturalLibrary != null ? naturalLibrary.getNaturalProject().getConnectionProperties().getUid().toUpperCase() : getNaturalProject()
                    .getConnectionProperties().getUid().toUpperCase();
                break;
            case 2:
                String projectName = naturalLibrary != null ? naturalLibrary.getNaturalProject().getName().toUpperCase() : getNaturalProject().getName().toUpperCase();
                StringBuilder temp = new StringBuilder();
                for (int index = 0; index < projectName.length(); ++index) {
                    if (projectName.charAt(index) != ' ') {
                        temp.append(projectName.charAt(index));
                    }
                }
                prefix = temp.toString();
                break;
            case 3:
                prefix = naturalLibrary != null ? naturalLibrary.getName().toUpperCase() : "LSO";
                break;
        }

        return prefix;
    }

    /**
     * Returns the list of related projects. The list includes the referenced and referencing projects. This method is used for searching private libraries.
     *
     * @return Returns the array of resources.
     */
    private IProject[] getRelatedProjects() {
        ArrayList<IProject> resultList = new ArrayList<IProject>();

        // Order: this project, its referenced projects, then each referencing project followed by
        // its referenced projects, without duplicates. Failures to read references, such as for
        // closed projects, are ignored.
        resultList.add(getNaturalProject().getProject());

        try {
            resultList.addAll(Arrays.asList(getNaturalProject().getProject().getReferencedProjects()));
        } catch (Exception e) {
        }

        for (IProject referencingProject : getNaturalProject().getProject().getReferencingProjects()) {
            if (!resultList.contains(referencingProject)) {
                resultList.add(referencingProject);
            }

            try {
                for (IProject referencedProject : referencingProject.getReferencedProjects()) {
                    if (!resultList.contains(referencedProject)) {
                        resultList.add(referencedProject);
                    }
                }
            } catch (Exception e) {
            }

        }

        return resultList.toArray(new IProject[resultList.size()]);

    }

    /**
     * Search the private library name through the properties of all related projects.
     */
    private String searchPrivateLibraryName(INaturalLibrary naturalLibrary) {
        String rc = "";

        // The first related project that has a name for the library wins. getPrivateLibraryName
        // must not return null.
        for (IProject project : getRelatedProjects()) {
            INaturalProject currentNaturalProject = NaturalProject.getNaturalProject(project);
            if (currentNaturalProject != null) {
                rc = currentNaturalProject.getEnvironmentProperties().getPrivateLibraryName(naturalLibrary);
            }

            if (rc.length() > 0) {
                break;
            }
        }

        return rc;
    }

    /**
     * Create a private-mode library for the library specified.
     *
     * @param naturalLibrary the natural library
     * @param isLSO the LSO
     * @return the name of the private library created
     * @throws NaturalProjectException if currently not connected with the server.
     */
    private String doCreatePrivateName(INaturalLibrary naturalLibrary, boolean isLSO) throws NaturalProjectException, IOException, PalResultException
    {
        String privateName = "";

        // Phase 1: Search the private library through all related projects' properties
        privateName = searchPrivateLibraryName(naturalLibrary);

        // A name found in a related project is reused and stored for this project without any
        // server check.
        if (privateName.length() > 0) {
            // Persist this value
            try {
                if (naturalLibrary != null) {
                    naturalLibrary.setPrivateName(privateName);
                } else {
                    getNaturalProject().getEnvironmentProperties().setPrivateLibraryName(null, privateName);
                }

                return privateName;
            } catch (NaturalLibraryException e) {
                throw new NaturalProjectException(NaturalProjectException.ERROR_CANNOTCREATERIVATELIBRARY, NaturalProjectException.KIND_ERROR, "Cannot create a private-mode library: " + e.getMessage());
            }
        }

        // Generate a name on the server
        String prefix = getPrefix(naturalLibrary, isLSO);

        // An empty prefix means no name can be generated. Callers treat "" as failure.
        if (prefix.length() == 0)
            return "";

        int suffixNumber = 0;
        boolean success = false;

        // Suffixes start at 1, so with prefix "MYPROJ" the names tried are MYPROJ01, MYPROJ02 …
        // MYPROJ0Z, MYPROJ10 … MYPROJZZ. That gives 1295 candidates before getSuffix returns "".
        do {
            ++suffixNumber;
            String digits = getSuffix(suffixNumber, 8 - prefix.length());
            // The suffix space for this prefix length is exhausted.
            if (digits.length() == 0) {
                throw new NaturalProjectException(NaturalProjectException.ERROR_CANNOTCREATERIVATELIBRARY, NaturalProjectException.KIND_ERROR, "Cannot create a private-mode library");
            }

            privateName = prefix + getSuffix(suffixNumber, 8 - prefix.length());
            try {
                INaturalLibrary privateLibrary = NaturalLibrary.create(getNaturalProject(), privateName);
                // A library that already holds objects is taken, so the next suffix is tried.
                // Names that NaturalLibrary.create rejects are skipped the same way.
                if (!isLibraryEmpty(privateLibrary)) {
                    continue;
                }
                try {
                    // Writing the 0PRIVATE member claims the empty library. A failure here is
                    // reported as a name clash.
                    createPrivateMember(naturalLibrary, privateLibrary);
                    success = true;
                } catch (IOException | PalResultException ex) {
                    throw new NaturalProjectException(NaturalProjectException.ERROR_PRIVATELIBRARYEXISTS, NaturalProjectException.KIND_ERROR, "A private-mode library with the specified name already exists");
                }

            } catch (NaturalLibraryException e) {
                continue;
            }

            // Persist this value
            try {
                // A claimed name is stored on the library. Without a library it is stored as the
                // project's LSO private library name.
                if (naturalLibrary != null) {
                    naturalLibrary.setPrivateName(privateName);
                } else {
                    getNaturalProject().getEnvironmentProperties().setPrivateLibraryName(null, privateName);
                }
            } catch (NaturalLibraryException e) {
                throw new NaturalProjectException(NaturalProjectException.ERROR_CANNOTCREATERIVATELIBRARY, NaturalProjectException.KIND_ERROR, "Cannot create a private-mode library: " + e.getMessage());
            }
        } while (!success);

        return privateName;
    }

    /**
     * Create a private-mode library for the library specified.
     *
     * @param naturalLibrary the natural library
     * @param isLSO the LSO
     * @return the name of the private library created
     * @throws NaturalProjectException if currently not connected with the server.
     */
    protected String createPrivateName(INaturalLibrary naturalLibrary, boolean isLSO) throws NaturalProjectException, IOException, PalResultException
    {
        return doCreatePrivateName(naturalLibrary, isLSO);
    }

    /**
     * Create a private-mode library for the library specified.
     *
     * @param naturalLibrary the natural library
     * @return the name of the private library created
     * @throws NaturalProjectException if currently not connected with the server.
     */
    protected String createPrivateName(INaturalLibrary naturalLibrary) throws NaturalProjectException, IOException, PalResultException {
        return doCreatePrivateName(naturalLibrary, false);
    }

    /**
     * Adds an identifier suffix to a private-mode library.
     *
     * @param inSuffixNumber the in suffix number
     * @param maxDigits the max digits
     * @return the suffix
     */
    private String getSuffix(int inSuffixNumber, int maxDigits) {
        int digit = 0;
        int value = 0;
        int base = SUFFIX_CHARS.length();
        StringBuilder suffix = new StringBuilder();
        int suffixNumber = inSuffixNumber;

        // The suffix must fit maxDigits base-36 characters. For maxDigits 2 the highest accepted
        // number is 36^2 - 1 = 1295 ("ZZ"), and 1296 gives "", which callers treat as exhausted.
        if (suffixNumber > (int) Math.pow(base, maxDigits) - 1) {
            return "";
        }

        for (int pos = 0; pos < maxDigits; ++pos) {
            // determine the values of all digits
            // first digit: divide by base^(maxDigits-1)
            value = (int) Math.pow(base, (double) maxDigits - pos - 1);
            // (correct) digit value: divide number to create by this value
            digit = suffixNumber / value;
            // determine character
            suffix.append(NaturalStringHelper.xsubstring(SUFFIX_CHARS, digit, digit + 1));
            // subtract this correct value from the number
            if (digit > 0) {
                suffixNumber -= digit * value;
            }
        }

        return suffix.toString();
    }

    /**
     * <p>
     * Create a LSO entry for the library specified.
     * </p>
     * <p>
     * Create an entry <i>0LSO</i> that contains the library search order information.
     * </p>
     *
     * @param lsoLibrary the LSO library
     * @return true, if successful
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws PalResultException
     */
    @Override
    public boolean createLSOMember(String lsoLibrary) throws IOException, PalResultException {
        ArrayList<String> sourceLines = new ArrayList<String>();

        // Same frame as the 0PRIVATE member, with the project name at index 5, but without a
        // library line. It is followed by the search order of every workspace library.
        sourceLines.add("");
        sourceLines.add(PRIVATEMEMBER_LSOTITLE);
        sourceLines.add("");
        sourceLines.add(PRIVATEMEMBER_GENERALHEADER);
        sourceLines.add("");
        sourceLines.add(PRIVATEMEMBER_PROJECTNAME + getNaturalProject().getName());
        sourceLines.add("");
        sourceLines.add(PRIVATEMEMBER_CREATIONHEADER);
        sourceLines.add("");
        sourceLines.add(PRIVATEMEMBER_CREATEUSER + getNaturalProject().getConnectionProperties().getUid());
        sourceLines.add(PRIVATEMEMBER_CREATEDATE + getPrivateMemberTimeStamp());
        sourceLines.add(PRIVATEMEMBER_LSOVERSION + "933");
        sourceLines.add("");
        sourceLines.add(PRIVATEMEMBER_LSOSECTION);
        sourceLines.add("");
        addLibrarySearchOrder(sourceLines);
        sourceLines.add(PRIVATEMEMBER_LSOSECTIONEND);

        IFileProperties fileProperties = new ObjectProperties.Builder(PRIVATEMEMBER_LSONAME, 4096).natKind(1).isStructured(false)
            .user(getNaturalProject().getConnectionProperties().getUid()).sourceDate(getPaldate()).build();

        // -1/-1 means no explicit system file, so it is resolved from the library name.
        IPalTypeSystemFile systemFile = getPalTypeSystemFile(lsoLibrary, -1, -1, false);
        uploadSource(systemFile, lsoLibrary, fileProperties, EnumSet.of(EUploadOption.NONE), sourceLines.toArray(new String[0]));

        return true;
    }

    /**
     * <p>
     * Add the library search orders for all workspace libraries in my project to the data.
     * </p>
     *
     * @param sourceLines the source lines
     */
    private void addLibrarySearchOrder(List<String> sourceLines) {
        INaturalLibrary[] libraries = getNaturalProject().getNaturalLibraries();
        for (INaturalLibrary current : libraries) {
            // Server-form search order without the system library. No private libraries are
            // created for it.
            IPalTypeLibId[] libId = getLibrarySearchOrder(current, false, true);
            sourceLines.add(PRIVATEMEMBER_LIBRARY + current.getName());
            // The dashes match the heading's length: "Library : ABC" gets 13.
            sourceLines.add(getSeparatorLine(PRIVATEMEMBER_LIBRARY.length() + current.getName().length()));
            for (IPalTypeLibId currLib : libId) {
                // Unnamed entries, such as an unset NSV steplib, are kept as blank lines so
                // positions stay aligned.
                if (!currLib.getLibrary().isEmpty()) {
                    // The system file is appended only when the database ID is not 0.
                    if (currLib.getDatabaseId() != 0) {
                        sourceLines.add(currLib.getLibrary() + "(" + currLib.getDatabaseId() + "," + currLib.getFileNumber() + ")");
                    } else {
                        sourceLines.add(currLib.getLibrary());
                    }
                } else {
                    sourceLines.add("");
                }
            }
            sourceLines.add("");
        }
    }

    private String getSeparatorLine(int length) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < length; i++)
            stringBuffer.append('-');

        return stringBuffer.toString();
    }

    /**
     * Create a private-mode member for the library specified.
     * <p>
     * Create an entry <i>0PRIVATE</i> that contains information about the association between the private-mode library and the original library. <br>
     * If private mode is active, this function is called when a library is associated with a new private-mode library.
     * </p>
     *
     * @param naturalLibrary the natural library
     * @param privateLibrary the private library
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private void createPrivateMember(INaturalLibrary naturalLibrary, INaturalLibrary privateLibrary) throws IOException, PalResultException {
        // Without a library the member is the LSO variant: named 0LSO, with library "NONE" and no
        // base library.
        String name = naturalLibrary != null ? naturalLibrary.getName() : "NONE";
        String privateMemberName = naturalLibrary != null ? PRIVATEMEMBER_NAME : PRIVATEMEMBER_LSONAME;
        String privateMemberTitle = naturalLibrary != null ? PRIVATEMEMBER_TITLE : PRIVATEMEMBER_LSOTITLE;
        ArrayList<String> sourceLines = new ArrayList<String>();

        // Exactly PRIVATEMEMBER_DEFAULTLINES lines, in the order that PRIVATEMEMBER_PROJECTNAMEPOS
        // and PRIVATEMEMBER_LIBRARYNAMEPOS rely on.
        sourceLines.add("");
        sourceLines.add(privateMemberTitle);
        sourceLines.add("");
        sourceLines.add(PRIVATEMEMBER_GENERALHEADER);
        sourceLines.add("");
        sourceLines.add(PRIVATEMEMBER_PROJECTNAME + getNaturalProject().getName());
        sourceLines.add(PRIVATEMEMBER_LIBRARYNAME + name);
        sourceLines.add("");
        sourceLines.add(PRIVATEMEMBER_CREATIONHEADER);
        sourceLines.add("");
        sourceLines.add(PRIVATEMEMBER_CREATEUSER + getNaturalProject().getConnectionProperties().getUid());
        sourceLines.add(PRIVATEMEMBER_CREATEDATE + getPrivateMemberTimeStamp());
        sourceLines.add("");

        IFileProperties fileProperties = new ObjectProperties.Builder(privateMemberName, 4096).natKind(1).isStructured(false)
            .user(getNaturalProject().getConnectionProperties().getUid()).sourceDate(getPaldate()).baseLibrary(naturalLibrary != null ? naturalLibrary.getName() : null).build();

        IPalTypeSystemFile systemFile = getPalTypeSystemFile(privateLibrary.getName(), privateLibrary.getDatabaseID(), privateLibrary.getFileNumber(),
            false);

        uploadSource(systemFile, privateLibrary.getName(), fileProperties, EnumSet.of(EUploadOption.NONE), sourceLines.toArray(new String[0]));
    }

    /**
     * Check if the private name of the library is correct (if it contains an associated project and/or has been messed up), and if the private-mode library still exists on
     * the server. Re-create them if required.
     *
     * @param naturalLibrary the natural library
     * @return true, if private mode is active
     * @throws NaturalProjectException if any error occurs talking to the server.
     * @throws PalResultException if any error occurs talking to the server.
     * @throws IOException if any error occurs talking to the server.
     */
    protected boolean checkPrivateMember(INaturalLibrary naturalLibrary) throws NaturalProjectException, PalResultException, IOException {
        // Returns true without checking when the library is not in private mode.
        if (!isPrivateMode(naturalLibrary)) {
            return true;
        }

        // If the private member was created/updated/checked last for this library, no more check is necessary
        if (getLastPrivateLibrary() != null && naturalLibrary.getName().equals(getLastPrivateLibrary().getName())) {
            return true;
        }

        // Update the private member of the library that was checked last
        updatePrivateMember();

        String privateName = naturalLibrary.getPrivateName();
        if (privateName.length() == 0) {
            // createPrivateName stores the new name on the library, and the reload further down
            // depends on that. An IOException leaves the name empty, which is reported as lost.
            try {
                privateName = createPrivateName(naturalLibrary);
            } catch (IOException e) {
            }

            if (privateName.length() == 0) {
                throw new NaturalProjectException(NaturalProjectException.ERROR_INVALIDPRIVATELIBRARY, NaturalProjectException.KIND_ERROR, "The private-mode library name has been lost");
            }
        } else {
            INaturalLibrary privateLibrary = null;
            try {
                privateLibrary = NaturalLibrary.create(getNaturalProject(), privateName, naturalLibrary.getDatabaseID(), naturalLibrary.getFileNumber());
            } catch (NaturalLibraryException e) {
                throw new NaturalProjectException(NaturalProjectException.ERROR_INVALIDPRIVATELIBRARY, NaturalProjectException.KIND_ERROR, "Invalid private-mode library name '" + privateName
                    + "'");
            }

            try {
                String[] privateSource = downloadPrivateMember(naturalLibrary, privateLibrary);

                if (privateSource.length != 0) {
                    // A member shorter than the default layout cannot be checked by position, so
                    // it is rejected.
                    if (privateSource.length < PRIVATEMEMBER_DEFAULTLINES) {
                        throw new NaturalProjectException(NaturalProjectException.ERROR_INVALIDPRIVATELIBRARY, NaturalProjectException.KIND_ERROR, "The source of the private member in private-mode library '"
                            + privateName + "' is invalid");
                    }

                    // Check whether it is the private member of our project
                    if (!privateSource[PRIVATEMEMBER_PROJECTNAMEPOS].startsWith(PRIVATEMEMBER_PROJECTNAME)) {
                        throw new NaturalProjectException(NaturalProjectException.ERROR_INVALIDPRIVATELIBRARY, NaturalProjectException.KIND_ERROR, "The contents of the private member in private-mode library '"
                            + privateName + "' is corrupted!");
                    }

                    String projectName = NaturalStringHelper.xsubstring(privateSource[PRIVATEMEMBER_PROJECTNAMEPOS], PRIVATEMEMBER_PROJECTNAME.length());

                    if (!projectName.equals(getNaturalProject().getName())) {
                        String message = "The private-mode library '" + privateName + "' that is associated with library '" + naturalLibrary.getName()
                            + "' was originally created for project '" + projectName + "'!";

                        NaturalLog.logInfo(message);

                        try {
                            privateName = createPrivateName(naturalLibrary);
                        } catch (IOException e) {
                        }

                        if (privateName.length() == 0) {
                            throw new NaturalProjectException(NaturalProjectException.ERROR_INVALIDPRIVATELIBRARY, NaturalProjectException.KIND_ERROR,
                                "The private-mode library name has been lost");
                        }

                        message = "Creating new private-mode library '" + privateName + "' for library '" + naturalLibrary.getName() + "' !";

                        NaturalLog.logInfo(message);

                    } else {
                        // Check whether it is the private member of our library
                        if (!privateSource[PRIVATEMEMBER_LIBRARYNAMEPOS].startsWith(PRIVATEMEMBER_LIBRARYNAME)) {
                            throw new NaturalProjectException(NaturalProjectException.ERROR_INVALIDPRIVATELIBRARY, NaturalProjectException.KIND_ERROR,
                                "The contents of the private member in private-mode library '" + privateName + "' is corrupted!");
                        }

                        String libraryName = NaturalStringHelper.xsubstring(privateSource[PRIVATEMEMBER_LIBRARYNAMEPOS], PRIVATEMEMBER_LIBRARYNAME.length());

                        if (!libraryName.equals(naturalLibrary.getName())) {
                            String message = "The private-mode library '" + privateName + "' was originally created for library '" + libraryName
                                + "' and not for library '" + naturalLibrary.getName() + "'!";

                            NaturalLog.logInfo(message);

                            try {
                                privateName = createPrivateName(naturalLibrary);
                            } catch (IOException e) {
                            }

                            if (privateName.length() == 0) {
                                throw new NaturalProjectException(NaturalProjectException.ERROR_INVALIDPRIVATELIBRARY, NaturalProjectException.KIND_ERROR,
                                    "The private-mode library name has been lost");
                            }

                            message = "Creating new private-mode library '" + privateName + "' for library '" + naturalLibrary.getName() + "' !";

                            NaturalLog.logInfo(message);
                        }
                    }
                }

            } catch (Exception e) {
                // Only NaturalProjectException propagates. IO and PAL errors while reading the
                // member are swallowed, and the second check below still runs against the current
                // private name.
                if (e instanceof NaturalProjectException) {
                    throw (NaturalProjectException) e;
                }
            }
        }

        // Reload the private name, it may have been re-created in the previous step
        privateName = naturalLibrary.getPrivateName();

        // Check whether the private library still exists
        INaturalLibrary privateLibrary = null;
        // Second pass: the private name is reread from the library, because createPrivateName
        // above may have stored a new one. The pass confirms that the library and its member are
        // usable.
        try {
            privateLibrary = NaturalLibrary.create(getNaturalProject(), privateName, naturalLibrary.getDatabaseID(), naturalLibrary.getFileNumber());
        } catch (NaturalLibraryException e) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_INVALIDPRIVATELIBRARY, NaturalProjectException.KIND_ERROR,
                "Invalid private-mode library name '" + privateName + "'");
        }

        try {
            String[] privateSource = downloadPrivateMember(naturalLibrary, privateLibrary);

            // A missing member is only logged here. Because this library becomes the pending one
            // below, the next updatePrivateMember finds fewer than PRIVATEMEMBER_DEFAULTLINES
            // lines and writes a new member.
            if (privateSource.length == 0) {
                if (isLibraryEmpty(privateLibrary)) {
                    String message = "The private-mode library '" + privateLibrary.getName() + "' that is associated with library '" + naturalLibrary.getName()
                        + "' will be re-created since it does not exist anymore!";

                    NaturalLog.logInfo(message);
                } else {
                    String message = "The private member for library '" + privateLibrary.getName() + "' that is associated with library '" + naturalLibrary.getName()
                        + "' will be re-created since it does not exist anymore!";

                    NaturalLog.logInfo(message);
                }
            } else {
                if (privateSource.length < PRIVATEMEMBER_DEFAULTLINES) {
                    throw new NaturalProjectException(NaturalProjectException.ERROR_INVALIDPRIVATELIBRARY, NaturalProjectException.KIND_ERROR, "The source of the private member in private-mode library '"
                        + privateName + "' is invalid");
                }

                // Check whether it is the private member of our project
                if (!privateSource[PRIVATEMEMBER_PROJECTNAMEPOS].startsWith(PRIVATEMEMBER_PROJECTNAME)) {
                    throw new NaturalProjectException(NaturalProjectException.ERROR_INVALIDPRIVATELIBRARY, NaturalProjectException.KIND_ERROR, "The contents of the private member in private-mode library '"
                        + privateName + "' is corrupted!");
                }

                String projectName = NaturalStringHelper.xsubstring(privateSource[PRIVATEMEMBER_PROJECTNAMEPOS], PRIVATEMEMBER_PROJECTNAME.length());

                // In this second pass a member from another project is only logged, and the next
                // update rewrites its project line. A member for another library (checked below)
                // still fails.
                if (!projectName.equals(getNaturalProject().getName())) {
                    String message = "The private-mode library '" + privateName + "' that is associated with library '" + naturalLibrary.getName()
                        + "' was originally created for project '" + projectName + "'!";

                    NaturalLog.logInfo(message);
                }

                // Check whether it is the private member of our library
                if (!privateSource[PRIVATEMEMBER_LIBRARYNAMEPOS].startsWith(PRIVATEMEMBER_LIBRARYNAME)) {
                    throw new NaturalProjectException(NaturalProjectException.ERROR_INVALIDPRIVATELIBRARY, NaturalProjectException.KIND_ERROR,
                        "The contents of the private member in private-mode library '" + privateName + "' is corrupted!");
                }

                String libraryName = NaturalStringHelper.xsubstring(privateSource[PRIVATEMEMBER_LIBRARYNAMEPOS], PRIVATEMEMBER_LIBRARYNAME.length());

                if (!libraryName.equals(naturalLibrary.getName())) {
                    throw new NaturalProjectException(NaturalProjectException.ERROR_INVALIDPRIVATELIBRARY, NaturalProjectException.KIND_ERROR, "The private-mode library '" + privateName
                        + "' was originally created for library '" + libraryName + "' and not for library '" + naturalLibrary.getName() + "'!");

                }
            }

        } catch (Exception e) {
            if (e instanceof NaturalProjectException) {
                throw (NaturalProjectException) e;
            }
        }

        // If we reach this point, the private member was checked successfully

        setLastPrivateLibrary(naturalLibrary);
        // Every path that does not throw returns true. The library set as last private library
        // just above has its update section written by the next updatePrivateMember, for example
        // on logon to another library or on disconnect.
        return true;
    }

    /**
     * Update the private member of the library that was updated last.
     *
     * @return true, if successful
     * @throws NaturalProjectException if any error occurs talking to the server.
     * @throws PalResultException if any error occurs talking to the server.
     * @throws IOException if any error occurs talking to the server.
     */
    protected boolean updatePrivateMember() throws NaturalProjectException, IOException, PalResultException {
        // Nothing is pending; also the state right after connect.
        if (getLastPrivateLibrary() == null) {
            return true;
        }

        return updatePrivateMember(getLastPrivateLibrary());
    }

    /**
     * Update the private member of the library.
     *
     * @param naturalLibrary the natural library
     * @return true, if successful
     * @throws NaturalProjectException if any error occurs talking to the server.
     * @throws PalResultException
     * @throws IOException if any error occurs talking to the server.
     */
    protected boolean updatePrivateMember(INaturalLibrary naturalLibrary) throws NaturalProjectException, IOException, PalResultException {
        if (!isPrivateMode(naturalLibrary)) {
            return true;
        }

        // Whatever happens inside, the finally block clears the pending library. A library whose
        // member cannot be written is therefore not retried on every later flush.
        try {
            // The private member is a pseudo source file
            String privateName = naturalLibrary.getPrivateName();

            if (privateName.length() == 0) {
                privateName = createPrivateName(naturalLibrary, false);
            }

            INaturalLibrary privateLibrary = null;
            try {
                privateLibrary = NaturalLibrary.create(getNaturalProject(), privateName, naturalLibrary.getDatabaseID(), naturalLibrary.getFileNumber());
            } catch (NaturalLibraryException e) {
                throw new NaturalProjectException(NaturalProjectException.ERROR_CANNOTUPDATEPRIVATELIBRARY, NaturalProjectException.KIND_ERROR, e.getMessage());
            }

            String[] privateSource = downloadPrivateMember(naturalLibrary, privateLibrary);

            // A member that is missing or shorter than the default layout is written anew first.
            // If it is still missing afterwards, false is returned.
            if (privateSource.length < PRIVATEMEMBER_DEFAULTLINES) {
                try {
                    createPrivateMember(naturalLibrary, privateLibrary);
                } catch (IOException | PalResultException ex) {
                    throw new NaturalProjectException(NaturalProjectException.ERROR_PRIVATELIBRARYEXISTS, NaturalProjectException.KIND_ERROR,
                        "A private-mode library with the specified name already exists");
                }

                privateSource = downloadPrivateMember(naturalLibrary, privateLibrary);
                if (privateSource.length == 0) {
                    // creating private library fails
                    return false;
                }
            }

            // Create updated source
            ArrayList<String> newPrivateSource = new ArrayList<String>();

            // Only the first PRIVATEMEMBER_DEFAULTLINES lines are kept, so any older update
            // section is dropped and replaced by a fresh one. The project line is rewritten, so a
            // renamed project is reflected in the member.
            for (int index = 0; index < PRIVATEMEMBER_DEFAULTLINES; ++index) {
                if (index == PRIVATEMEMBER_PROJECTNAMEPOS) {
                    newPrivateSource.add(PRIVATEMEMBER_PROJECTNAME + getNaturalProject().getName());
                } else {
                    newPrivateSource.add(privateSource[index]);
                }
            }

            newPrivateSource.add(PRIVATEMEMBER_UPDATEHEADER);
            newPrivateSource.add("");
            newPrivateSource.add(PRIVATEMEMBER_UPDATEUSER + getNaturalProject().getConnectionProperties().getUid());
            newPrivateSource.add(PRIVATEMEMBER_UPDATEDATE + getPrivateMemberTimeStamp());
            newPrivateSource.add("");

            IFileProperties fileProperties = new ObjectProperties.Builder(PRIVATEMEMBER_NAME, 4096).natKind(1).isStructured(false)
                .user(getNaturalProject().getConnectionProperties().getUid()).sourceDate(getPaldate()).baseLibrary(naturalLibrary.getName()).build();

            IPalTypeSystemFile systemFile = getPalTypeSystemFile(privateLibrary.getName(), privateLibrary.getDatabaseID(), privateLibrary.getFileNumber(), false);

            uploadSource(systemFile, privateLibrary.getName(), fileProperties, EnumSet.of(EUploadOption.NONE), newPrivateSource.toArray(new String[0]));
        } finally {
            // The private member of the library was updated, clear the last private mode library
            setLastPrivateLibrary(null);
        }

        return true;
    }

    /**
     * Download private library source contents.
     *
     * @param naturalLibrary the natural library
     * @param privateLibrary the private library
     * @return the string[]
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private String[] downloadPrivateMember(INaturalLibrary naturalLibrary, INaturalLibrary privateLibrary) throws IOException, PalResultException {
        IPalTypeSystemFile systemFile = getPalTypeSystemFile(privateLibrary.getName(), privateLibrary.getDatabaseID(), privateLibrary.getFileNumber(), false);

        // An empty array means the member does not exist, and callers test for that length.
        if (exists(systemFile, privateLibrary.getName(), PRIVATEMEMBER_NAME, 1) == null) {
            return new String[0];
        }

        IFileProperties properties = new ObjectProperties.Builder(PRIVATEMEMBER_NAME, 4096).baseLibrary(naturalLibrary.getName()).build();

        return downloadSource(null, systemFile, privateLibrary.getName(), properties, EnumSet.of(EDownLoadOption.NONE)).getSource();
    }

    /**
     * Return the workspace libraries and the libraries of the library search order of the project.
     *
     * @return the library array
     */
    private INaturalLibrary[] getProjectLibraries() {
        // Workspace libraries come first, then search-order libraries not already present. The map
        // keeps insertion order and removes duplicates.
        LinkedHashMap<INaturalLibrary, INaturalLibrary> projectLibraries = new LinkedHashMap<INaturalLibrary, INaturalLibrary>();

        INaturalLibrary[] workspaceLibraries = getNaturalProject().getNaturalLibraries();

        for (INaturalLibrary naturalLibrary : workspaceLibraries)
            projectLibraries.put(naturalLibrary, naturalLibrary);

        INaturalLibrary[] environmentLibraries = getNaturalProject().getEnvironmentProperties().getLibrarySearchOrder((INaturalLibrary) null, false);

        for (INaturalLibrary naturalLibrary : environmentLibraries) {
            if (projectLibraries.get(naturalLibrary) == null)
                projectLibraries.put(naturalLibrary, naturalLibrary);
        }

        return projectLibraries.keySet().toArray(new INaturalLibrary[0]);
    }

    /**
     * Checks whether the library is a library of this project.
     *
     * @param naturalLibrary the natural library
     * @return true, if the project contains the library
     */
    private boolean privateLibraryAllowed(INaturalLibrary naturalLibrary) {
        // Only libraries that belong to this project may get private libraries.
        if (getNaturalProject().getNaturalLibrary(naturalLibrary.getName()) == null)
            return false;

        return true;
    }

    /**
     * Checks whether a private library name is known for the library in the related projects.
     *
     * @param naturalLibrary the natural library
     * @return true, if a private library name exists
     */
    private boolean privateLibraryAllowedInReferences(INaturalLibrary naturalLibrary) {
        if (naturalLibrary.getPrivateName(true).length() == 0)
            return false;

        return true;
    }

    /**
     * Set Natural configuration on the server.
     *
     * @param naturalLibrary the natural library
     * @throws IOException if any error occurs talking to the server.
     * @throws PalResultException if any error occurs talking to the server.
     */
    protected void setConfiguration(INaturalLibrary naturalLibrary) throws IOException, PalResultException {
        // Nothing is sent without a library when NSC is installed; connect calls this with null
        // before any logon.
        if (naturalLibrary == null && isSecurityInstalledInternal()) { // no logon yet, nothing to do
            return;
        }

        // do not overwrite server settings?
        if (ignoreConfiguration()) {
            return;
        }

        INatsecRuntimeProfileLibrary libraryProfile = getSecurityLibraryProfile(naturalLibrary);

        IServerConfiguration configuration = getServerConfiguration(false);

        configuration.setPrivateMode(isPrivateMode(naturalLibrary));

        INaturalProjectParserProperties naturalParserProperties = getNaturalProject().getNaturalParserProperties();

        // When an NSC library profile exists, its parser values win. Thsep, dbshort, kcheck,
        // pcheck, echeck, tqmark, maxprec, the date format, the language code and renConst always
        // come from the project.
        configuration.setTermCommandChar((libraryProfile != null) ? libraryProfile.getNaturalParserProperties().getCf() : naturalParserProperties.getCf(null));
        configuration.setDecimalChar((libraryProfile != null) ? libraryProfile.getNaturalParserProperties().getDc() : naturalParserProperties.getDc(null));
        configuration.setInputAssignment((libraryProfile != null) ? libraryProfile.getNaturalParserProperties().getIa() : naturalParserProperties.getIa(null));
        configuration.setInputDelimiter((libraryProfile != null) ? libraryProfile.getNaturalParserProperties().getId() : naturalParserProperties.getId(null));
        configuration.setDynamicThousandsSeparator(naturalParserProperties.getThsep(null));
        configuration.setThousandSeperator((libraryProfile != null) ? libraryProfile.getNaturalParserProperties().getThsepch() : naturalParserProperties.getThsepch(null));
        configuration.setProcessingLoopLimit((libraryProfile != null) ? (int) libraryProfile.getNaturalParserProperties().getLt() : (int) naturalParserProperties.getLt(null));

        int lineSize = (libraryProfile != null) ? libraryProfile.getNaturalParserProperties().getLs() : naturalParserProperties.getLs(null);

        // On a mainframe a line size of 0 keeps the server's current value by writing it back
        // unchanged. Elsewhere 0 is sent as is.
        if (isMainframeServer() && lineSize == 0) {
            configuration.setLineSize(configuration.getLineSize());
        } else {
            configuration.setLineSize(lineSize);
        }

        configuration.setPageSize((libraryProfile != null) ? libraryProfile.getNaturalParserProperties().getPs() : naturalParserProperties.getPs(null));
        configuration.setSpacingFactor((libraryProfile != null) ? libraryProfile.getNaturalParserProperties().getSf() : naturalParserProperties.getSf(null));

        switch (naturalParserProperties.getDtform()) {
            case EUROPE:
                configuration.setDateFormat('E');
                break;
            case GERMANY:
                configuration.setDateFormat('G');
                break;
            case INTERNATIONAL:
                configuration.setDateFormat('I');
                break;
            case USA:
                configuration.setDateFormat('U');
                break;
            default:
                // Date formats other than the four listed are sent as 'I'.
                configuration.setDateFormat('I');
                break;
        }

        configuration.setDatabaseShortName(naturalParserProperties.isDbshortOn(null));
        configuration.setFormatSpecification((libraryProfile != null) ? libraryProfile.getNaturalParserProperties().isFsOn() : naturalParserProperties.isFsOn(null));
        configuration.setKeywordChecking(naturalParserProperties.isKcheckOn(null));
        configuration.setCALLNATParameterChecking(naturalParserProperties.isPcheckOn(null));
        configuration.setEcheck(naturalParserProperties.isEcheckOn(null));
        configuration.setTqMark(naturalParserProperties.isTqMarkOn(null));
        configuration.setStructuredMode((libraryProfile != null) ? libraryProfile.getNaturalParserProperties().isStructuredMode() : naturalParserProperties.isStructuredMode(null));
        configuration.setMaxprec(naturalParserProperties.getMaxprec());
        configuration.setLanguageCode(getNaturalProject().getProperties().getGeneralProperties().getUlang(naturalLibrary).getNumber());
        configuration.setRenConst(getNaturalProject().getProperties().getEditorProperties().isRenConst());
        configuration.sendToServer();
    }

    /**
     * Gets the security library profile.
     * <p>
     * When security is installed, library security profiles overwrite the project settings (NSC, LOGON)
     * </p>
     *
     * @param naturalLibrary the natural library
     * @return null when security is not installed
     * @throws IOException if reading the profile from the server fails
     * @throws PalResultException if reading the profile from the server fails
     */
    private INatsecRuntimeProfileLibrary getSecurityLibraryProfile(INaturalLibrary naturalLibrary) throws IOException, PalResultException {
        INatsecRuntimeProfileLibrary libraryProfile = null;

        // A profile is used only for projects marked as security servers and only with a library.
        // A profile missing locally is read from the server.
        if (naturalProject.getConnectionProperties().isSecurityServer() && naturalLibrary != null) {
            libraryProfile = naturalProject.getNatsecRuntimeProfileProject().getLibraryProfile(naturalLibrary.getName());
            if (libraryProfile == null) {
                NatsecRuntimeProfileLibrary newLibraryProfile = new NatsecRuntimeProfileLibrary(naturalProject, naturalLibrary);
                newLibraryProfile.readFromServer(this, true);
                libraryProfile = newLibraryProfile;
            }
        }
        return libraryProfile;
    }

    /**
     * Sets the private-mode status for the server configuration.
     * <p>
     * This method sets the private mode in the server configuration without any side effects.<br>
     * <br>
     * This method should only be used with care.
     * </p>
     *
     * @param privateMode the private mode
     * @throws IOException if any error occurs talking to the server.
     * @throws PalResultException if any error occurs talking to the server.
     */
    protected void setPrivateModeOnServer(boolean privateMode) throws IOException, PalResultException {
        IServerConfiguration configuration = getServerConfiguration(false);
        configuration.setPrivateMode(privateMode);
        configuration.sendToServer();
    }

    /**
     * Gets the file properties.
     *
     * @param naturalObject the natural object
     * @param source the source
     * @param addTimeStamp the add time stamp
     * @param simulate the simulate
     * @return the file properties
     */
    private IFileProperties getFileProperties(INaturalObject naturalObject, String[] source, boolean addTimeStamp, boolean simulate) {
        String ddmName = "";
        String name = "";
        int databaseId = 0;
        int fileNumber = 0;
        boolean structuredMode = true;
        String userId = getNdvConnection().getUid();
        PalDate sourceDate = getPaldate();
        int objectType = NaturalObjectTypes.getPalTypeByType(naturalObject.getType());
        int objectKind = 1;

        // For DDMs, the name, database ID and file number come from the DDM header in the source.
        // The object's long name is used only when the source cannot be parsed.
        if (naturalObject.getType() == ENaturalObjectType.DDM) {
            ddmName = (((INaturalSource) naturalObject).getLongName() != null) ? ((INaturalSource) naturalObject).getLongName() : "";
            try {
                DDM ddm = DDMSourceManager.sourceToModel(source, false);
                Header header = ddm.getHeader();
                ddmName = header.getName();
                databaseId = header.getDbid();
                fileNumber = header.getFnr();
            } catch (DDMModelInvalidInputException e) {
                // keep the values determined so far
            }
        }

        // Objects of PAL type 65536 are sent under their file name with kind 16. All other objects
        // use the object name and kind 1.
        if (objectType == 65536) {
            objectKind = 16;
            name = naturalObject.getFileName();
        } else {
            name = naturalObject.getName();
        }

        INaturalSourceHeaderData headerData = null;
        // Header data is read only when a source is given. Binary uploads pass null and get the
        // defaults below.
        if (naturalObject instanceof INaturalSource && source != null) {
            headerData = ((INaturalSource) naturalObject).getHeaderData();
            structuredMode = headerData.isStructured();
        }

        String codePage = "";
        int lineIncrement = 0;
        String internalLabel = "";

        if (headerData == null) {
            codePage = NaturalSourceHeaderDefaultData.getDefaultCodepage();
            lineIncrement = NaturalSourceHeaderDefaultData.getDefaultLineIncrement();
            internalLabel = new StringBuilder("").append(NaturalSourceHeaderDefaultData.getDefaultSubstitutionChar()).toString();
        } else {
            codePage = headerData.getCodepage();
            lineIncrement = headerData.getLineIncrement();
            internalLabel = new StringBuilder("").append(headerData.getSubstitutionChar()).toString();
            // A user ID and date in the source header override the connection user and the current
            // date. The date and time strings are joined before parsing.
            if (headerData.getUserID().length() > 0) {
                userId = headerData.getUserID();
            }
            if (headerData.getDate().length() > 0) {
                PalTimeStamp palTimeStamp = PalTimeStamp.get(headerData.getDate() + headerData.getTime());
                sourceDate = new PalDate(palTimeStamp.getDay(), palTimeStamp.getMonth(), palTimeStamp.getYear(), palTimeStamp.getHour(), palTimeStamp.getMinute());
            }
        }

        // This is cleared first, so a timestamp from an earlier operation is never reported for
        // this one.
        setLastTimeStamp(null);
        PalTimeStamp timeStamp = null;

        // A timestamp is sent only when checking is on, the library is not in private mode, the
        // server supports the check, and the object is not of PAL type 65536 or 32768 on a
        // mainframe. Otherwise it stays null.
        if (addTimeStamp && performTimeStampCheck() && !isPrivateMode(naturalObject.getNaturalLibrary()) && supportsTimeStampCheck()
            && !((objectType == 65536 || objectType == 32768) && isMainframeServer())) {
            if (ignoreTimeStamp()) {
                // When timestamps are ignored, PalTimeStamp.get(2) is sent instead of the object's
                // own timestamp.
                timeStamp = PalTimeStamp.get(2);
            } else {
                try {
                    timeStamp = naturalObject.getTimeStamp();
                } catch (NaturalObjectException e) {
                }

                // An object without a known timestamp sends the current one.
                if (timeStamp == null) {
                    timeStamp = PalTimeStamp.get();
                }
                // The flags are 3, or 7 for a simulated upload as used by checkTimeStamp.
                timeStamp.setFlags(3 | (simulate ? 4 : 0));
            }
        }

        return new ObjectProperties.Builder(name, objectType).longName(ddmName).isStructured(structuredMode).natKind(objectKind).codePage(codePage)
            .lineNumberIncrement(lineIncrement).internalLabelFirst(internalLabel).databaseId(databaseId).fileNumber(fileNumber).user(userId).sourceDate(sourceDate)
            .options(EnumSet.of(getNaturalProject().getProperties().getGeneralProperties().getDataAreaTransformation())).timeStamp(timeStamp)
            .baseLibrary(getBaseLibraryName(naturalObject.getNaturalLibrary())).build();
    }

    /**
     * Gets the new library id.
     * <p>
     * If there is no fully qualified library name, we need to check if the library is on FNAT and adjust the id accordingly.
     * </p>
     *
     * @param libraryName the library name
     * @param inDatabaseId the database id
     * @param inFileNumber the file number
     * @return the new library id
     */
    private IPalTypeLibId getNewLibraryId(String libraryName, int inDatabaseId, int inFileNumber) {
        IPalTypeLibId libraryId = PalTypeLibIdFactory.newInstance();

        int databaseId = inDatabaseId;
        int fileNumber = inFileNumber;
        libraryId.setLibrary(libraryName);

        // A negative database ID means no explicit system file. The IDs are taken from the
        // resolved system file, or set to 0/0 when none is found or its kind is 1 or 2, unless the
        // file number is -2.
        if (databaseId < 0) {
            try {
                IPalTypeSystemFile systemFile = getPalTypeSystemFile(libraryName, databaseId, fileNumber, false);
                if ((systemFile == null || (systemFile.getKind() == 2 || systemFile.getKind() == 1)) && fileNumber != -2) {
                    databaseId = 0;
                    fileNumber = 0;
                } else {
                    databaseId = systemFile.getDatabaseId();
                    fileNumber = systemFile.getFileNumber();
                }
            } catch (Exception e) {
                // may generate an exception in case the id is incorrect or there is no connection
            }
        }

        // The result never holds negative values; a failed lookup leaves 0/0.
        libraryId.setDatabaseId(databaseId < 0 ? 0 : databaseId);
        libraryId.setFileNumber(fileNumber < 0 ? 0 : fileNumber);

        return libraryId;
    }

    /**
     * Logon.
     *
     * @param naturalLibrary the natural library
     * @throws NaturalProjectException if currently not connected with the server.
     */
    protected void logonInternal(INaturalLibrary naturalLibrary) throws NaturalProjectException, IOException, PalResultException {
        // Logon is skipped when the library is the one logged on last. connect resets this name,
        // so the first logon of each session always reaches the server.
        if (getLastLogonLibraryName().equals(naturalLibrary.getName())) {
            return;
        }

        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        // Any pending private-member update is written before the server switches to another
        // library.
        updatePrivateMember();

        if (isSecurityInstalled) {
            logonSecurity(naturalLibrary.getLibraryWithFuser());
        } else {
            logon(naturalLibrary.getName());
        }

        String logonLibrary = "";
        // With NSC the server may end up in a different library than the one requested. That is
        // reported rather than continuing in the wrong library.
        if (isSecurityInstalled() && !naturalLibrary.getName().equals(logonLibrary = getLogonLibrary())) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_LOGONFAILED, NaturalProjectException.KIND_ERROR, "LOGON command for library '" + naturalLibrary.getName()
                + "' has been sent to server, but current library on the server is '" + logonLibrary + "'.");
        }

        // The name is recorded only after a successful logon, so a failed logon is retried on the
        // next call.
        setLastLogonLibraryName(naturalLibrary.getName());
        // Force STEPLIB to be set
        setLastLibrarySearchOrderLibraryName("");

        // Configuration is sent after the logon because it depends on the library: the NSC
        // profile, private mode and language code.
        setConfiguration(naturalLibrary);
    }

    /**
     * Sets the steplib.
     *
     * @param currentLibrary the current library
     * @throws NaturalProjectException if currently not connected with the server.
     */
    protected void setLibrarySearchOrderInternal(INaturalLibrary currentLibrary) throws NaturalProjectException, PalResultException, IOException {
        setLibrarySearchOrderInternal(currentLibrary, true);
    }

    /**
     * Sets the steplib.
     *
     * @param currentLibrary the current library
     * @throws NaturalProjectException if currently not connected with the server.
     */
    protected void setLibrarySearchOrderInternal(INaturalLibrary currentLibrary, boolean createPrivateLibries) throws NaturalProjectException, PalResultException, IOException {
        if (ignoreConfiguration()) {
            return;
        }

        // The steplibs are resent only when the library changes. The name is recorded only after
        // setStepLibs succeeds, and logonInternal clears it so a new logon always resends.
        if (getLastLibrarySearchOrderLibraryName().equals(currentLibrary.getName())) {
            return;
        }

        try {
            LibrarySearchOrder librarySearchOrder = getLibrarySearchOrderInternal(currentLibrary, false, true, createPrivateLibries);
            setStepLibs(librarySearchOrder.getPalLibraries(), librarySearchOrder.isPrivateModeFormat() ? EStepLibFormat.PRIVATE : EStepLibFormat.SHARED);
            setLastLibrarySearchOrderLibraryName(currentLibrary.getName());
        } catch (PalResultException e) {
            // 9999 for this request is reported as an unsupported NDV version. All other PAL
            // errors are rethrown unchanged.
            if (e.getErrorNumber() == 9999) {
                throw new NaturalProjectException(NaturalProjectException.ERROR_NOTSUPPORTEDBYSERVER, NaturalProjectException.KIND_ERROR,
                    NaturalProjectException.ERROR_MESSAGE_NOTSUPPORTEDBYSERVER);
            }
            throw e;
        }
    }

    /**
     * Update the connection type of the Natural project.
     */
    protected void updateConnectionType() {
        if (!isConnected()) {
            return;
        }

        IPalProperties palProperties = getPalProperties();
        if (palProperties == null) {
            return;
        }

        // Mainframe is checked first; after that, NDV types 2, 4 and 3 map to UNIX, VMS and
        // WINDOWS, and anything else is unknown.
        if (isMainframeServer()) {
            getNaturalProject().getConnectionProperties().setConnectionType(ENaturalProjectConnectionType.MAINFRAME);
        } else if (getPalProperties().getNdvType() == 2) {
            getNaturalProject().getConnectionProperties().setConnectionType(ENaturalProjectConnectionType.UNIX);
        } else if (getPalProperties().getNdvType() == 4) {
            getNaturalProject().getConnectionProperties().setConnectionType(ENaturalProjectConnectionType.VMS);
        } else if (getPalProperties().getNdvType() == 3) {
            getNaturalProject().getConnectionProperties().setConnectionType(ENaturalProjectConnectionType.WINDOWS);
        } else {
            getNaturalProject().getConnectionProperties().setConnectionType(ENaturalProjectConnectionType._UNKNOWN);
        }
    }

    /**
     * Returns the target library name.
     *
     * @param naturalLibrary the natural library
     * @return the target library name
     * @throws NaturalProjectException if currently not connected with the server.
     * @throws PalResultException
     * @throws IOException
     */
    private String getTargetLibraryName(INaturalLibrary naturalLibrary) throws NaturalProjectException, PalResultException, IOException {
        // Checking the private member first may create or repair the private library before the
        // target is resolved.
        checkPrivateMember(naturalLibrary);

        return getNaturalProject().getEnvironmentProperties().getTargetLibrary(naturalLibrary).getName();
    }

    /**
     * Gets the base library name if it differs from the library name.
     *
     * @param naturalLibrary the natural library
     * @return the base library name
     */
    private String getBaseLibraryName(INaturalLibrary naturalLibrary) {
        // A base library is given only in private mode with an existing private name. The private
        // library then carries the original library's name.
        if (isPrivateMode(naturalLibrary) && naturalLibrary.getPrivateName().length() > 0) {
            return naturalLibrary.getName();
        }

        return null;
    }

    /**
     * Checks if TIMESTAMP checking is switched on.
     *
     * @return true, if successful
     */
    protected boolean performTimeStampCheck() {
        return getNaturalProject().handleTimeStampCheck();
    }

    /**
     * The TIMESTAMP checking will (must) be ignored during next remote operation.
     *
     * @return true, if successful
     */
    private boolean ignoreTimeStamp() {
        return ignoreTimeStamp;
    }

    /**
     * Store the TIMESTAMP of the last remote operation.
     *
     * @param lastTimeStamp the last time stamp
     */
    private void setLastTimeStamp(PalTimeStamp lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }

    /**
     * Find a Natural object by short name or long name.
     *
     * @param inNaturalLibrary the natural library
     * @param inName the name
     * @param type the type
     * @param useLongName the use long name
     * @param searchSteplibs the search steplibs
     * @return the i natural object
     * @throws NaturalProjectException the natural project exception
     */
    protected INaturalObject findNaturalObjectInternal(INaturalLibrary inNaturalLibrary, String inName, ENaturalObjectType type, boolean useLongName, boolean searchSteplibs)
        throws NaturalProjectException {
        INaturalLibrary naturalLibrary = inNaturalLibrary;
        String name = inName;

        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        if (naturalLibrary == null) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NULLPOINTER, NaturalProjectException.KIND_ERROR, "No Natural library specified");
        }

        // A missing name or type gives null rather than an exception; a missing library throws.
        if (name == null || name.length() == 0) {
            return null;
        }

        if (type == null) {
            // we do not know what type of object is meant --> get must provide the type argument!
            return null;
        }

        try {
            logonInternal(naturalLibrary);

            if (searchSteplibs) {
                // Steplibs are set without creating private libraries.
                setLibrarySearchOrderInternal(naturalLibrary, false);
            }
        } catch (Exception e) {
            throw new NaturalProjectException(e.getMessage(), e);
        }

        ENaturalObjectType[] types = null;
        if (useLongName) {
            // ANY and ANYSOURCE expand to all types with long names, or to all source types. Any
            // other type is searched alone.
            types = (type == ENaturalObjectType.ANY || type == ENaturalObjectType.ANYSOURCE) ? ENaturalObjectType.getTypesWithLongNames() : new ENaturalObjectType[] { type };
        } else {
            types = (type == ENaturalObjectType.ANY || type == ENaturalObjectType.ANYSOURCE) ? ENaturalObjectType.getSrcTypes() : new ENaturalObjectType[] { type };
        }

        ISourceLookupResult sourceLookupResult = null;
        IPalTypeObject palObject = null;
        boolean isOnFDDM = false;
        Exception lastException = null;

        // Types are tried in order, and the first one that yields an object wins.
        for (ENaturalObjectType currentType : types) {
            try {
                IPalTypeSystemFile systemFile = getPalTypeSystemFile(naturalLibrary.getName(), naturalLibrary.getDatabaseID(), naturalLibrary.getFileNumber(),
                    currentType.isDDMType());

                if (isFDDM(currentType)) {
                    palObject = exists(systemFile, name, 1);
                    if (palObject != null) {
                        isOnFDDM = true;
                    }
                } else {
                    if (useLongName) {
                        sourceLookupResult = getObjectByLongName(systemFile, naturalLibrary.getName(), name, NaturalObjectTypes.getPalTypeByType(currentType), searchSteplibs);
                    } else {
                        sourceLookupResult = getObjectByName(systemFile, naturalLibrary.getName(), name, NaturalObjectTypes.getPalTypeByType(currentType), searchSteplibs);
                    }

                    if (sourceLookupResult != null) {
                        palObject = sourceLookupResult.getObject();
                    }
                }

                if (palObject != null) {
                    break;
                }

            } catch (IOException e) {
                // ignore
            } catch (PalResultException e) {
                // Error 82 is remembered and the next type is tried. Any other PAL error ends the
                // search. An IOException for one type only skips that type.
                if (e.getErrorNumber() != 82) {
                    throw new NaturalProjectException(e.getMessage(), e);
                }

                lastException = e;
            }

        }

        INaturalObject naturalObject = null;

        try {
            // If no type produced a hit, the result is null, unless some type reported error 82.
            // In that case the error is rethrown, and the catch below wraps it with the
            // PalResultException as cause, which findNaturalObject checks for.
            if ((isOnFDDM && palObject == null) || (!isOnFDDM && sourceLookupResult == null)) {
                if (lastException == null)
                    return null;

                throw lastException;
            } else {
                name = palObject.getName();

                if (name.length() == 0) {
                    // An object without a short name gets one generated from its long name.
                    NameCommonProvider nameProvider = new NameCommonProvider(NaturalLibrary.create(getNaturalProject(), "SYSTEM"));
                    name = nameProvider.generateDdmShortName(palObject.getLongName());
                }

                // In case the object is on FNAT, the library is already defined by the lookup method. Otherwise it must be specified here.
                if (!isOnFDDM && sourceLookupResult.getLibrary() != null) {
                    // check if the library is on FNAT and the location on the server was found by FNAT lookup
                    boolean isInactiveSystemFile = isInactiveSystemFile(sourceLookupResult.getLibrary(), sourceLookupResult.getDatabaseId(), sourceLookupResult.getFileNumber(),
                        NaturalObjectTypes.getTypeByPalType(sourceLookupResult.getObject().getType()));

                    boolean isLibrarySYSTEM_FNAT = isLibrarySYSTEM_FNAT(sourceLookupResult.getLibrary(), sourceLookupResult.getDatabaseId(),
                        sourceLookupResult.getFileNumber(), NaturalObjectTypes.getTypeByPalType(sourceLookupResult.getObject().getType()));

                    boolean isLibraryExistent = getNaturalProject().getNaturalLibrary(sourceLookupResult.getLibrary()) != null;

                    // The object may have been found in a steplib, so its library comes from the
                    // lookup result. The database ID and file number are kept only for an inactive
                    // system file or SYSTEM on FNAT. Otherwise -1 leaves them to be resolved by
                    // name, as in getNewLibraryId.
                    naturalLibrary = NaturalLibrary.create(getNaturalProject(), sourceLookupResult.getLibrary(), isInactiveSystemFile || isLibrarySYSTEM_FNAT ? sourceLookupResult
                        .getDatabaseId() : -1, isInactiveSystemFile || isLibrarySYSTEM_FNAT ? sourceLookupResult.getFileNumber()
                            : -1);

                    // A library found on the server but unknown to the project gets its steplibs
                    // refreshed from the server. This happens only when NSC is installed and its
                    // FUSER matches.
                    if (!isLibraryExistent && isSecurityInstalled() && isValidProjectLibrary(naturalLibrary)) {
                        updateNaturalLibraryStepLibs(naturalLibrary);
                    }
                }

                naturalObject = NaturalObject.create(getNaturalProject(), naturalLibrary, name, NaturalObjectTypes.getTypeByPalType(palObject.getType()));

                if (naturalObject.getType().hasLongName() && palObject.getLongName() != null && palObject.getLongName().length() > 0) {
                    ((INaturalSource) naturalObject).setLongName(palObject.getLongName());
                }
                ((NaturalObject) naturalObject).setPalObject(palObject);
            }
        } catch (Exception e) {
            throw new NaturalProjectException(e.getMessage(), e);
        }

        return naturalObject;
    }

    /**
     * This is a valid project library only if the fuser exists with correct FDIC.
     *
     * @param naturalLibrary Library name
     * @return true if the library is valid
     * @throws IOException
     * @throws PalResultException
     */
    @Override
    public boolean isValidProjectLibrary(INaturalLibrary naturalLibrary) throws IOException, PalResultException {
        IPalTypeLibId palTypeLibId = null;
        try {
            palTypeLibId = getLibraryFuserInfo(naturalLibrary.getName());
        } catch (PalResultException e) {
            return false;
        }

        if (palTypeLibId == null) {
            return false;
        }

        // -1 means no explicit system file and compares as 0 with the FUSER info. A library at
        // -1/-1 matches FUSER 0/0 only.
        int databaseId = naturalLibrary.getDatabaseID() == -1 ? 0 : naturalLibrary.getDatabaseID();
        int fileNumber = naturalLibrary.getFileNumber() == -1 ? 0 : naturalLibrary.getFileNumber();

        if (palTypeLibId.getDatabaseId() == databaseId && palTypeLibId.getFileNumber() == fileNumber) {
            return true;
        }

        return false;
    }

    /**
     * Check and return the Natural object.
     *
     * @param naturalObject (Natural Object)
     * @param useLongName Use long name
     * @return (Pal type object)
     * @throws IOException
     * @throws PalResultException
     * @throws NaturalProjectException
     */
    protected IPalTypeObject existsInternal(INaturalObject naturalObject, boolean useLongName) throws IOException, PalResultException, NaturalProjectException {
        if (naturalObject == null) {
            return null;
        }

        // create or update the Private member
        checkPrivateMember(naturalObject.getNaturalLibrary());

        // get currently active library
        logonInternal(naturalObject.getNaturalLibrary());

        // Read permission is checked only after the private member check and the logon.
        if (!isReadAllowed(naturalObject.getNaturalLibrary(), naturalObject.getType())) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_READNOTALLOWED, NaturalProjectException.KIND_ERROR, "Reading objects from server is not permitted by NSC for library '"
                + naturalObject.getNaturalLibrary().getName() + "'");
        }

        IPalTypeSystemFile systemFile = getPalTypeSystemFile(naturalObject.getNaturalLibrary().getName(), naturalObject.getNaturalLibrary().getDatabaseID(), naturalObject
            .getNaturalLibrary().getFileNumber(), naturalObject.getType().isDDMType());

        IPalTypeObject palTypeObject = null;

        if (isFDDM(naturalObject.getType())) {
            // use the source kind to avoid FDDM type transformation --> do real FDDM lookup (not 4GL-SYS Object)
            palTypeObject = exists(systemFile, ((INaturalSource) naturalObject).getLongName(), 1);
        } else if (useLongName && naturalObject.getType().hasLongName() && naturalObject.getType() != ENaturalObjectType.DDM
            && ((INaturalSource) naturalObject).getLongName().length() > 0) {
            ISourceLookupResult result = getObjectByLongName(systemFile, naturalObject.getNaturalLibrary().getName(), ((INaturalSource) naturalObject).getLongName(),
                NaturalObjectTypes.getPalTypeByType(naturalObject.getType()), false);

            palTypeObject = result.getObject();
        } else {
            palTypeObject = exists(systemFile, naturalObject.getNaturalLibrary().getName(), naturalObject.getType() == ENaturalObjectType.DDM ? ((INaturalSource) naturalObject)
                .getLongName() : naturalObject.getName(), naturalObject.getType().isSrcType() ? 1 : (naturalObject.getType().isResType()) ? 16
                    : naturalObject.getType() == ENaturalObjectType.ANY ? 81 : 64);
        }

        // check if the type of object found equals the type of object that was searched for ( the caller may have seached with ANY)
        return palTypeObject != null && NaturalObjectTypes.getPalTypeByType(naturalObject.getType()) == palTypeObject.getType() ? palTypeObject : null;
    }

    /**
     * Download a Natural object.
     *
     * @param naturalObject the natural object
     * @param inNaturalLibrary the natural library
     * @param forSave the for save
     * @param checkCommandGuard the check command guard
     * @return the string[]
     * @throws NaturalProjectException if currently not connected with the server.
     * @throws PalResultException
     * @throws IOException
     */
    protected String[] downloadInternal(INaturalObject naturalObject, INaturalLibrary inNaturalLibrary, boolean forSave, boolean checkCommandGuard) throws NaturalProjectException,
        IOException, PalResultException {
        INaturalLibrary naturalLibrary = inNaturalLibrary;
        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        if (naturalObject == null) {
            return null;
        }

        if (naturalLibrary == null) {
            naturalLibrary = naturalObject.getNaturalLibrary();
        }

        if (forSave) {
            // With checkCommandGuard false both permission checks are bypassed, as
            // privateMemberEqualsSharedMember does.
            if (checkCommandGuard && !isDownloadAllowed(naturalLibrary, naturalObject.getType())) {
                throw new NaturalProjectException(NaturalProjectException.ERROR_DOWNLOADNOTALLOWED, NaturalProjectException.KIND_ERROR,
                    "Downloading objects from server is not permitted by NSC for library '" + naturalLibrary.getName() + "'");
            }
        } else {
            if (checkCommandGuard && !isReadAllowed(naturalLibrary, naturalObject.getType())) {
                throw new NaturalProjectException(NaturalProjectException.ERROR_READNOTALLOWED, NaturalProjectException.KIND_ERROR,
                    "Reading objects from server is not permitted by NSC for library '" + naturalLibrary.getName() + "'");
            }
        }

        IPalTypeSystemFile systemFile = getPalTypeSystemFile(naturalLibrary.getName(), naturalLibrary.getDatabaseID(), naturalLibrary.getFileNumber(),
            naturalObject.getType().isDDMType());

        IDownloadResult downloadResult = null;
        IFileProperties fileProperties = null;
        // check if natural object exists on server
        IPalTypeObject palTypeObjectDesc = null;

        if (isFDDM(naturalObject.getType())) {
            // use the source kind to avoid FDDM type transformation --> do real FDDM lookup (not 4GL-SYS Object)
            palTypeObjectDesc = exists(systemFile, ((INaturalSource) naturalObject).getLongName(), 1);
            if (palTypeObjectDesc != null) {
                fileProperties = new ObjectProperties.Builder(((INaturalSource) naturalObject).getLongName(), 8)
                    .timeStamp(performTimeStampCheck() && supportsTimeStampCheck() ? PalTimeStamp.get(2) : null).build();
                // DDM source saved in empty library
                downloadResult = downloadSource(null, systemFile, "", fileProperties, EnumSet.of(EDownLoadOption.NONE));

                if (downloadResult.getSource() != null && downloadResult.getSource().length > 0) {
                    // A DDM found in the FDDM system file is moved to SYSTEM when it was looked up
                    // from another library.
                    if (!naturalLibrary.getName().equals("SYSTEM")) { // non-converted DDM in another library
                        try {
                            naturalObject.setNaturalLibrary(NaturalLibrary.create(naturalObject.getNaturalProject(), "SYSTEM"));
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } else {
            try {
                // A long-name object without a short name gets it from the server before the
                // existence check.
                if (naturalObject.getType().hasLongName() && (naturalObject.getName() == null || naturalObject.getName().length() == 0)) {
                    ISourceLookupResult lookupResult = getObjectByLongName(systemFile, naturalLibrary.getName(), ((INaturalSource) naturalObject).getLongName(),
                        NaturalObjectTypes.getPalTypeByType(naturalObject.getType()), false);

                    IPalTypeObject palObject = lookupResult.getObject();
                    if (palObject != null) {
                        naturalObject.setName(palObject.getName());
                    }
                }
            } catch (NaturalObjectException e) {
            }

            String name = naturalObject.getName();

            if (naturalObject.getType().isDDMType()) {
                name = ((INaturalSource) naturalObject).getLongName();
            } else if (naturalObject instanceof INaturalErrorMessage) {
                name = "" + ((INaturalErrorMessage) naturalObject).getLanguage().getCode();
            }

            // The existence check addresses error messages by language name with kind 64. The
            // download itself uses the language code.
            palTypeObjectDesc = exists(systemFile, naturalLibrary.getName(),
                naturalObject.getType().isErrType() ? ((INaturalErrorMessage) naturalObject).getLanguage().getName() : name,
                naturalObject.getType().isErrType() ? 64 : 1);

            if (palTypeObjectDesc != null) {
                fileProperties = new ObjectProperties.Builder(name, NaturalObjectTypes.getPalTypeByType(naturalObject.getType()))
                    .timeStamp(performTimeStampCheck() && supportsTimeStampCheck() ? PalTimeStamp.get(2) : null).build();
                downloadResult = downloadSource(null, systemFile, naturalLibrary.getName(), fileProperties, EnumSet.of(EDownLoadOption.NONE));
            }
        }

        // null means the object does not exist on the server.
        if (palTypeObjectDesc == null)
            return null;

        if (!ignoreTimeStamp()) {
            updateTimeStamp(naturalObject, fileProperties);
        }

        // The source header is overwritten from the server: structured flag, code page, line
        // increment, and '!' as substitution character.
        if (downloadResult.getSource() != null && downloadResult.getSource().length > 0 && naturalObject instanceof INaturalSource) {
            INaturalSourceHeaderData headerData = ((NaturalSource) naturalObject).getSourceHeader().getHeaderData();
            headerData.setStructured(palTypeObjectDesc.isStructured());
            headerData.setCodepage(palTypeObjectDesc.getCodePage());
            headerData.setLineIncrement(downloadResult.getLineIncrement());
            headerData.setSubstitutionChar('!');
        }

        return downloadResult.getSource();
    }

    /**
     * Download a Natural object.
     *
     * @param naturalObject the natural object
     * @param inNaturalLibrary the natural library
     * @param forSave the for save
     * @param checkCommandGuard the check command guard
     * @return the string[]
     * @throws NaturalProjectException if currently not connected with the server.
     * @throws PalResultException
     * @throws IOException
     */
    protected byte[] downloadContentsInternal(INaturalObject naturalObject, INaturalLibrary inNaturalLibrary, boolean forSave, boolean checkCommandGuard)
        throws NaturalProjectException, IOException, PalResultException {
        INaturalLibrary naturalLibrary = inNaturalLibrary;
        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        if (naturalObject == null) {
            return null;
        }

        if (naturalLibrary == null) {
            naturalLibrary = naturalObject.getNaturalLibrary();
        }

        if (forSave) {
            if (checkCommandGuard && !isDownloadAllowed(naturalLibrary, naturalObject.getType())) {
                throw new NaturalProjectException(NaturalProjectException.ERROR_DOWNLOADNOTALLOWED, NaturalProjectException.KIND_ERROR,
                    "Downloading objects from server is not permitted by NSC for library '" + naturalLibrary.getName() + "'");
            }
        } else {
            if (checkCommandGuard && !isReadAllowed(naturalLibrary, naturalObject.getType())) {
                throw new NaturalProjectException(NaturalProjectException.ERROR_READNOTALLOWED, NaturalProjectException.KIND_ERROR,
                    "Reading objects from server is not permitted by NSC for library '" + naturalLibrary.getName() + "'");
            }
        }

        // Binary contents always use the non-DDM system file. There is no existence check, so
        // server errors surface from downloadBinary.
        IPalTypeSystemFile systemFile = getPalTypeSystemFile(naturalLibrary.getName(), naturalLibrary.getDatabaseID(), naturalLibrary.getFileNumber(), false);

        IFileProperties fileProperties = new ObjectProperties.Builder(naturalObject.getFileName(), NaturalObjectTypes.getPalTypeByType(naturalObject.getType()))
            .timeStamp(performTimeStampCheck() && supportsTimeStampCheck() ? PalTimeStamp.get(2) : null).build();

        byte[] contents = downloadBinary(systemFile, naturalLibrary.getName(), fileProperties).toByteArray();

        if (!ignoreTimeStamp()) {
            updateTimeStamp(naturalObject, fileProperties);
        }

        return contents;
    }

    /**
     * Check or upload a natural object.
     *
     * @param naturalObject the natural object
     * @param source the source
     * @param simulate the simulate
     * @return true, if successful
     * @throws NaturalProjectException if currently not connected with the server.
     * @throws PalResultException
     * @throws IOException
     */
    protected boolean uploadInternal(INaturalObject naturalObject, String[] source, boolean simulate) throws NaturalProjectException, IOException, PalResultException {
        if (naturalObject == null || source == null) {
            return false;
        }

        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        // get currently active library
        logonInternal(naturalObject.getNaturalLibrary());

        IPalTypeSystemFile systemFile = getPalTypeSystemFile(naturalObject.getNaturalLibrary().getName(), naturalObject.getNaturalLibrary().getDatabaseID(),
            naturalObject.getNaturalLibrary().getFileNumber(), naturalObject.getType().isDDMType());

        IFileProperties fileProperties = getFileProperties(naturalObject, source, true, simulate);

        try {
            if (naturalObject.getType().isErrType()) {
                // Remove the error messages on the server first if configured
                try {
                    if (getNaturalProject().getProperties().getGeneralProperties().isDeleteErrorMessagesOnServer()) {
                        // Existing error messages are scratched first when the project is set up
                        // that way. Errors 82 and 6841 from this step are ignored and the upload
                        // continues.
                        deleteInternal(naturalObject, 3, true); // 1) Delete temporary
                    }
                } catch (PalResultException e) {
                    // ignore error numbers 82 and 6841, rethrow all others
                    if (e.getErrorNumber() != 82 && e.getErrorNumber() != 6841) {
                        // The rebuilt exception carries only the number, kind and short text of
                        // the original.
                        throw new PalResultException(e.getErrorNumber(), e.getErrorKind(), e.getShortText());
                    }
                }
                // 2) Save object
                uploadSource(systemFile, getTargetLibraryName(naturalObject.getNaturalLibrary()), fileProperties, EnumSet.of(EUploadOption.NONE), source);
            } else if (isFDDM(naturalObject.getType())) {
                // DDMs on an FDDM system file are saved with an empty library name.
                save(systemFile, "", fileProperties, source); // save DDM in an empty library
            } else {
                save(systemFile, getTargetLibraryName(naturalObject.getNaturalLibrary()), fileProperties, source);
            }

            // The timestamp is refreshed only after success. On a timestamp conflict,
            // handleTimeStampException keeps the timestamp that was sent, so callers can read it
            // through getLastTimeStamp.
            updateTimeStamp(naturalObject, fileProperties);

        } catch (PalResultException e) {
            handleTimeStampException(e, fileProperties);

            // throw the exception on top so that the calling method can act on it
            throw e;
        }

        return true;
    }

    /**
     * Check or upload a natural object.
     *
     * @param naturalObject the natural object
     * @param contents the contents of the file
     * @param simulate the simulate
     * @return true, if successful
     * @throws NaturalProjectException if currently not connected with the server.
     * @throws PalResultException
     * @throws IOException
     */
    protected boolean uploadInternal(INaturalObject naturalObject, byte[] contents, boolean simulate) throws NaturalProjectException, IOException, PalResultException {
        if (naturalObject == null || contents == null) {
            return false;
        }

        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        // get currently active library
        logonInternal(naturalObject.getNaturalLibrary());

        IPalTypeSystemFile systemFile = getPalTypeSystemFile(naturalObject.getNaturalLibrary().getName(), naturalObject.getNaturalLibrary().getDatabaseID(),
            naturalObject.getNaturalLibrary().getFileNumber(), false);

        // Binary contents have no source header, so the properties carry default code page, line
        // increment and substitution character.
        IFileProperties fileProperties = getFileProperties(naturalObject, null, true, simulate);

        try {

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(contents);
            uploadBinary(systemFile, getTargetLibraryName(naturalObject.getNaturalLibrary()), fileProperties, outputStream);

            updateTimeStamp(naturalObject, fileProperties);

        } catch (PalResultException e) {
            handleTimeStampException(e, fileProperties);

            // throw the exception on top so that the calling method can act on it
            throw e;
        }

        return true;
    }

    /**
     * Catalog a natural object.
     *
     * @param naturalSource the natural source
     * @param source the source
     * @return true, if successful
     * @throws NaturalProjectException if currently not connected with the server.
     * @throws PalResultException
     * @throws IOException
     */
    protected boolean catalogInternal(INaturalSource naturalSource, String[] source) throws NaturalProjectException, IOException, PalResultException {
        if (naturalSource == null) {
            return false;
        }

        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        // get currently active library
        logonInternal(naturalSource.getNaturalLibrary());

        // Steplibs are set, creating private libraries when needed, before cataloging.
        // addTimeStamp is false below, so no timestamp is sent and none is updated afterwards.
        setLibrarySearchOrderInternal(naturalSource.getNaturalLibrary()); // to check modules

        IPalTypeSystemFile systemFile = getPalTypeSystemFile(naturalSource.getNaturalLibrary().getName(), naturalSource.getNaturalLibrary().getDatabaseID(), naturalSource
            .getNaturalLibrary().getFileNumber(), naturalSource.getType().isDDMType());

        IFileProperties fileProperties = getFileProperties(naturalSource, source, false, false);

        catalog(systemFile, getTargetLibraryName(naturalSource.getNaturalLibrary()), fileProperties, source);

        return true;
    }

    /**
     * Stow a natural object.
     *
     * @param naturalSource the natural source
     * @param source the source
     * @return true, if successful
     * @throws NaturalProjectException if currently not connected with the server.
     * @throws PalResultException
     * @throws IOException
     */
    protected boolean stowInternal(INaturalSource naturalSource, String[] source) throws NaturalProjectException, IOException, PalResultException {
        if (naturalSource == null) {
            return false;
        }

        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        // get currently active library
        logonInternal(naturalSource.getNaturalLibrary());

        setLibrarySearchOrderInternal(naturalSource.getNaturalLibrary()); // to check modules

        IPalTypeSystemFile systemFile = getPalTypeSystemFile(naturalSource.getNaturalLibrary().getName(), naturalSource.getNaturalLibrary().getDatabaseID(), naturalSource
            .getNaturalLibrary().getFileNumber(), naturalSource.getType().isDDMType());

        // Unlike catalog and check, stow sends a timestamp and refreshes it after success.
        IFileProperties fileProperties = getFileProperties(naturalSource, source, true, false);

        try {
            stow(systemFile, getTargetLibraryName(naturalSource.getNaturalLibrary()), fileProperties, source);

            updateTimeStamp(naturalSource, fileProperties);

        } catch (PalResultException e) {
            handleTimeStampException(e, fileProperties);

            // throw the exception on top so that the calling method can act on it
            throw e;
        }

        return true;
    }

    /**
     * Check a natural object.
     *
     * @param naturalSource the natural source
     * @param source the source
     * @return true, if successful
     * @throws NaturalProjectException if currently not connected with the server.
     * @throws PalResultException
     * @throws IOException
     */
    protected boolean checkInternal(INaturalSource naturalSource, String[] source) throws NaturalProjectException, IOException, PalResultException {
        if (naturalSource == null) {
            return false;
        }

        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        // get currently active library
        logonInternal(naturalSource.getNaturalLibrary());
        // do not create private libraries for the check
        setLibrarySearchOrderInternal(naturalSource.getNaturalLibrary(), false); // to check modules

        IPalTypeSystemFile systemFile = getPalTypeSystemFile(naturalSource.getNaturalLibrary().getName(), naturalSource.getNaturalLibrary().getDatabaseID(), naturalSource
            .getNaturalLibrary().getFileNumber(), naturalSource.getType().isDDMType());

        // No timestamp is sent for a check, and the object's timestamp is left unchanged.
        IFileProperties fileProperties = getFileProperties(naturalSource, source, false, false);

        check(systemFile, getTargetLibraryName(naturalSource.getNaturalLibrary()), fileProperties, source);

        return true;
    }

    /**
     * Scratch,Purge or Uncat a natural object.
     *
     * @param naturalObject the natural object
     * @param inKind the in kind
     * @param checkCommandGuard the check command guard
     * @return true, if successful
     * @throws NaturalProjectException if currently not connected with the server.
     * @throws PalResultException
     * @throws IOException
     */
    protected boolean deleteInternal(INaturalObject naturalObject, int inKind, boolean checkCommandGuard) throws NaturalProjectException, IOException, PalResultException {
        // inKind is 3 for scratch, 1 for purge and 2 for uncat, as passed by those methods.
        int kind = inKind;

        if (naturalObject == null) {
            return false;
        }

        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        // The permission is checked before logon, so a forbidden delete never switches the server
        // library.
        if (checkCommandGuard && !isDeleteAllowed(naturalObject.getNaturalLibrary(), naturalObject.getType())) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_SAVENOTALLOWED, NaturalProjectException.KIND_ERROR, "Deleting objects from server is not permitted by NSC for library '"
                + naturalObject.getNaturalLibrary().getName() + "'");
        }

        logonInternal(naturalObject.getNaturalLibrary());

        IPalTypeSystemFile systemFile = getPalTypeSystemFile(naturalObject.getNaturalLibrary().getName(), naturalObject.getNaturalLibrary().getDatabaseID(), naturalObject
            .getNaturalLibrary().getFileNumber(), naturalObject.getType().isDDMType());

        if (systemFile.getKind() == 6) { // FDDM system file

            // On an FDDM system file the object is addressed by its long name, with PAL type 8 and
            // an empty library name.
            IFileProperties properties = new ObjectProperties.Builder(((INaturalSource) naturalObject).getLongName(), 8).natKind(kind).build();

            delete(systemFile, "", properties);

        } else {
            // Resource and error types replace the requested kind with 16 or 64.
            if (naturalObject.getType().isResType()) {
                kind = 16;
            } else if (naturalObject.getType().isErrType()) {
                kind = 64;
            }

            String objectName = naturalObject.getName();

            if (naturalObject.getType().isDDMType()) {
                objectName = ((INaturalSource) naturalObject).getLongName();
            } else if (naturalObject.getType().isResType()) {
                objectName = naturalObject.getFileName();
            } else if (naturalObject.getType().isErrType()) {
                objectName = "" + ((INaturalErrorMessage) naturalObject).getLanguage().getCode();
            }

            IFileProperties properties = new ObjectProperties.Builder(objectName, NaturalObjectTypes.getPalTypeByType(naturalObject.getType())).natKind(kind)
                .baseLibrary(getBaseLibraryName(naturalObject.getNaturalLibrary())).build();

            // The target library may be the private library; the base library is then set so the
            // server knows the original library.
            delete(systemFile, getTargetLibraryName(naturalObject.getNaturalLibrary()), properties);
        }

        return true;
    }

    /**
     * Update the timestamp of an object in its in-memory representation.
     *
     * @param naturalObject the natural object
     * @param fileProperties the file properties
     */
    private void updateTimeStamp(INaturalObject naturalObject, IFileProperties fileProperties) {
        // get the timestamp from the object, if this is not successful,
        // then try to get it from the server
        setLastTimeStamp(null);

        // Timestamps are tracked only when checking is on and the library is not in private mode.
        // Otherwise lastTimeStamp stays null.
        if (performTimeStampCheck() && !isPrivateMode(naturalObject.getNaturalLibrary())) {
            PalTimeStamp timeStamp = null;

            if (supportsTimeStampCheck()) {
                timeStamp = fileProperties.getTimeStamp();
                // A zero timestamp returned by the server counts as none.
                if (timeStamp != null && timeStamp.isEmpty()) { // timestamp is zero
                    timeStamp = null;
                }
            } else {
                // get timestamp from server header since it does not exist
                try {
                    // Without server timestamp support, the timestamp is built from the server
                    // header's source date and user. Failures leave it null.
                    IObjectHeader objectHeader = downloadObjectServerHeader(naturalObject);

                    timeStamp = (objectHeader == null) ? null : PalTimeStamp.get(objectHeader.getSourceDate(), objectHeader.getSourceUser());
                } catch (NaturalProjectException e) {
                }
            }

            setLastTimeStamp(timeStamp);

            try {
                naturalObject.setTimeStamp(timeStamp);
            } catch (NaturalObjectException e) {
            }
        }
    }

    /**
     * Remember whether a timestamp error has occured.
     *
     * @param e the exception
     * @param fileProperties the file properties
     */
    private void handleTimeStampException(PalResultException e, IFileProperties fileProperties) {
        // update Natural objects where timestamp conflict occurs, so that
        // the Natural object can be updated
        if (performTimeStampCheck() && supportsTimeStampCheck()) {
            // Only timestamp conflicts record the sent timestamp. Other errors leave lastTimeStamp
            // as reset before the operation.
            if (NaturalBuilder.isTimeStampConflictError(e.getErrorNumber())) {
                setLastTimeStamp(fileProperties.getTimeStamp());
            }
        }
    }

    /**
     * Checks if is fDDM.
     *
     * @param type the type
     * @return true, if is fDDM
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws PalResultException
     */
    private boolean isFDDM(ENaturalObjectType type) throws IOException, PalResultException {
        if (type != ENaturalObjectType.DDM)
            return false;

        // get file and check if it is mainframe server and thus an mainframe DDM is used
        if (isMainframeDdm(NaturalObjectTypes.getPalTypeByType(type)))
            return true;

        // Any system file of kind 6 makes every DDM an FDDM.
        IPalTypeSystemFile[] systemFiles = getSystemFiles();

        for (IPalTypeSystemFile systemFile : systemFiles) {
            if (systemFile.getKind() == 6)
                return true;
        }

        return false;
    }

    /**
     * The Class LibrarySearchOrder.
     */
    protected class LibrarySearchOrder {
        /**
         * naturalLibraries and palLibraries are parallel arrays; palLibraries stays null until
         * getLibrarySearchOrderInternal sets it. Index 0 is the NSV steplib slot.
         */
        private INaturalLibrary[] naturalLibraries = null;
        private IPalTypeLibId[] palLibraries = null;
        private boolean privateModeFormat = false;

        /**
         * Instantiates a new library search order.
         *
         * @param naturalLibraries the natural libraries
         * @param privateModeFormat the private mode format
         */
        public LibrarySearchOrder(INaturalLibrary[] naturalLibraries, boolean privateModeFormat) {
            this.naturalLibraries = naturalLibraries;
            this.privateModeFormat = privateModeFormat;
        }

        /**
         * Returns the naturalLibraries.
         *
         * @return Returns the naturalLibraries.
         */
        public INaturalLibrary[] getNaturalLibraries() {
            return naturalLibraries;
        }

        /**
         * Returns the privateModeFormat.
         *
         * @return Returns the privateModeFormat.
         */
        public boolean isPrivateModeFormat() {
            return privateModeFormat;
        }

        /**
         * Sets the palLibraries.
         *
         * @param palLibraries The palLibraries to set.
         */
        public void setPalLibraries(IPalTypeLibId[] palLibraries) {
            this.palLibraries = palLibraries;
        }

        /**
         * Returns the palLibraries.
         *
         * @return Returns the palLibraries.
         */
        public IPalTypeLibId[] getPalLibraries() {
            return palLibraries;
        }

        public IPalTypeLibId[] getPalLibraries(boolean removeCurrentL) {
            if (!removeCurrentL) {
                return getPalLibraries();
            }
            List<IPalTypeLibId> palLibrariesWithoutCurrentLibrary = new ArrayList<IPalTypeLibId>();
            for (int index = 0; index < getPalLibraries().length; ++index) {
                // The entry at index 1, the first one after the NSV steplib slot, is left out; all
                // others keep their order. palLibraries must already be set.
                if (index == 1) {
                    continue;
                }
                palLibrariesWithoutCurrentLibrary.add(getPalLibraries()[index]);
            }
            return palLibrariesWithoutCurrentLibrary.toArray(new IPalTypeLibId[0]);
        }
    }

    /**
     * Returns the library search order.
     *
     * @param currentLibrary the current library
     * @param addSystemLibrary the add system library
     * @param forServer the for server
     * @param createPrivateLibries whether missing private libraries may be created
     * @return the library search order
     * @throws PalResultException
     */
    protected LibrarySearchOrder getLibrarySearchOrderInternal(INaturalLibrary currentLibrary, boolean addSystemLibrary, boolean forServer, boolean createPrivateLibries)
        throws PalResultException {
        LibrarySearchOrder librarySearchOrder = null;

        if (forServer) {
            librarySearchOrder = getServerLibrarySearchOrder(currentLibrary, addSystemLibrary, createPrivateLibries);
        } else {
            librarySearchOrder = getDefaultLibrarySearchOrder(currentLibrary, addSystemLibrary);
        }

        IPalTypeLibId[] palLibraries = new IPalTypeLibId[librarySearchOrder.getNaturalLibraries().length];

        for (int index = 0; index < librarySearchOrder.getNaturalLibraries().length; ++index) {
            INaturalLibrary naturalLibrary = librarySearchOrder.getNaturalLibraries()[index];

            // A null entry, such as an unset NSV steplib, becomes an empty library ID so that
            // positions stay aligned.
            palLibraries[index] = (naturalLibrary == null) ? PalTypeLibIdFactory.newInstance()
                : getNewLibraryId(naturalLibrary.getName(), naturalLibrary.getDatabaseID(), naturalLibrary.getFileNumber());
        }

        librarySearchOrder.setPalLibraries(palLibraries);

        return librarySearchOrder;
    }

    /**
     * Return the default library search order for the specified library.
     *
     * @param currentLibrary the currently selected library
     * @param addSystemLibrary the add system library
     * @return Array of libraries in the default search order of this library.
     * @throws PalResultException
     */
    protected LibrarySearchOrder getDefaultLibrarySearchOrder(INaturalLibrary currentLibrary, boolean addSystemLibrary) throws PalResultException {
        List<INaturalLibrary> naturalLibraries = new ArrayList<INaturalLibrary>();
        INaturalProject currentNaturalProject = getNaturalProject();

        NaturalProjectEnvironmentProperties naturalProjectEnvironmentProperties = currentNaturalProject.getEnvironmentProperties();
        INaturalLibrary steplibNSV = naturalProjectEnvironmentProperties.getSteplibNSV(currentLibrary);
        // Index 0 is always the NSV steplib, even when it is null, and the search order is
        // inserted behind it.
        naturalLibraries.add(steplibNSV);

        INaturalLibrary[] libraries = naturalProjectEnvironmentProperties.getLibrarySearchOrder(currentLibrary, addSystemLibrary);
        naturalLibraries.addAll(1, Arrays.asList(libraries));

        return new LibrarySearchOrder(naturalLibraries.toArray(new INaturalLibrary[0]), false);
    }

    /**
     * Returns the specified library search order.
     *
     * @param currentLibrary the library
     * @param addSystemLibrary the add System Library
     * @return Array of libraries in the search order of this library.
     * @throws PalResultException
     */
    protected LibrarySearchOrder getServerLibrarySearchOrder(INaturalLibrary currentLibrary, boolean addSystemLibrary, boolean createPrivateLibries) throws PalResultException {
        List<INaturalLibrary> naturalLibraries = new ArrayList<INaturalLibrary>();
        LibrarySearchOrder librarySearchOrder = getDefaultLibrarySearchOrder(currentLibrary, addSystemLibrary);
        INaturalLibrary[] libraries = librarySearchOrder.getNaturalLibraries();

        naturalLibraries.addAll(Arrays.asList(libraries));

        boolean addStepLib = false; // may only add the steplib when it is needed, and that is when an other library is added or the current library is added as private lib.
        boolean addSystemLib = false; // may only add the sysem lib when it is needed, and that is when an other library is added or the system library is added as private lib.
        INaturalLibrary stepLib = null;

        // we need a steplib and lso if the current library is not in FNAT, and there are additionsl references
        if (!NaturalLibrary.isFnatLibrary(currentLibrary)) {
            // The steplib and the system library are appended only tentatively, and only when the
            // project owns them. This lets usePrivateModeFormat see their private names; they are
            // removed again below if the private format is not used.
            stepLib = getNaturalProject().getEnvironmentProperties().getSteplibNSV(currentLibrary);

            if (stepLib != null && privateLibraryAllowed(stepLib)) {
                addStepLib = true;
            }

            INaturalLibrary systemLib = currentLibrary.getNaturalProject().getSystemLibrary();

            if (privateLibraryAllowed(systemLib)) {
                addSystemLib = true;
            }

            // add the steplib if there are additional references

            if (stepLib != null && (addStepLib || addSystemLib))
                naturalLibraries.add(stepLib);

            if (addSystemLib)
                naturalLibraries.add(systemLib);
        }

        // check if at least one library in the list has a private name and therefore we need to use the private library format
        boolean addPrivateLibraries = isPrivateMode(currentLibrary) || usePrivateModeFormat(naturalLibraries.toArray(new INaturalLibrary[0]));

        // The system library was appended last, so it is removed first, then the steplib.
        if (!addPrivateLibraries) {
            // lop off the last two entries since we only added them to check for additional references from the steplib
            if (addSystemLib)
                naturalLibraries.remove(naturalLibraries.size() - 1);

            if (stepLib != null && (addStepLib || addSystemLib))
                naturalLibraries.remove(naturalLibraries.size() - 1);
        }

        if (!addPrivateLibraries) {
            return new LibrarySearchOrder(naturalLibraries.toArray(new INaturalLibrary[0]), false);
        }

        boolean firstLibrary = true;
        INaturalProject currentNaturalProject = currentLibrary.getNaturalProject();

        // From index 1 on, every entry gets a partner inserted directly in front of it. The
        // partner is its private library when it has one, and otherwise the entry itself. Given
        // [NSV, LIB, SYSTEM], where only LIB has the private name PRIV01, the result is [NSV,
        // PRIV01, LIB, SYSTEM, SYSTEM]. Index 0, the NSV steplib slot, never gets a partner.
        for (int index = 1; index < naturalLibraries.size(); ++index) {
            INaturalLibrary naturalLibrary = naturalLibraries.get(index);

            if (privateLibraryAllowed(naturalLibrary)) {
                if (naturalLibrary.getPrivateName().length() == 0) {
                    // Only the current library, in private mode and with creation allowed, gets a
                    // new private library here. Other entries without a private name are paired
                    // with themselves.
                    if (firstLibrary && createPrivateLibries && naturalLibrary.getName().equals(currentLibrary.getName()) && isPrivateMode(currentLibrary)) {
                        // A private member does not exist, create it but not for the system file.
                        try {
                            // add(index++, x) puts x at index and shifts the original entry to
                            // index + 1. The loop's own ++index then steps past the original, so
                            // each entry is visited exactly once even though the list grows.
                            naturalLibraries.add(index++, NaturalLibrary.create(currentNaturalProject, createPrivateName(naturalLibrary)));
                        } catch (PalResultException e) {
                            // PAL errors abort the whole search order. Any other failure is
                            // logged, and the library is paired with itself.
                            throw e;
                        } catch (Exception e) {
                            naturalLibraries.add(index++, naturalLibrary);
                            NaturalLog.logError(e);
                        }
                    } else {
                        naturalLibraries.add(index++, naturalLibrary);
                    }

                } else { // check the private name here otherwise we use this object
                    try {
                        // checkPrivateMember validates, and may replace, the stored private name.
                        // It must therefore run before getPrivateName is read.
                        checkPrivateMember(naturalLibrary);
                        naturalLibraries.add(index++, NaturalLibrary
                            .create(currentNaturalProject, naturalLibrary.getPrivateName(), naturalLibrary.getDatabaseID(), naturalLibrary.getFileNumber()));
                    } catch (Exception e) {
                        naturalLibraries.add(index++, naturalLibrary);
                        NaturalLog.logError(e);
                    }
                }
            } else if (privateLibraryAllowedInReferences(naturalLibrary)) {
                try {
                    naturalLibraries.add(index++, NaturalLibrary.create(currentNaturalProject, naturalLibrary.getPrivateName(true), naturalLibrary.getDatabaseID(), naturalLibrary
                        .getFileNumber()));
                } catch (Exception e) {
                    naturalLibraries.add(index++, naturalLibrary);
                    NaturalLog.logError(e);
                }
            } else {
                naturalLibraries.add(index++, naturalLibrary);
            }
        }

        return new LibrarySearchOrder(naturalLibraries.toArray(new INaturalLibrary[0]), true);
    }

    /**
     * Update steplib names if they have changed on the server.
     * 
     * @param naturalLibrary library to update
     * @param clientLibraries expected steplibs
     * @param serverLibraries steplibs on server (includes also seclib)
     * @return true if updated
     */
    protected boolean updateNaturalLibraryStepLibsInternal(INaturalLibrary naturalLibrary, IPalTypeLibId[] clientLibraries, IPalTypeLibId[] serverLibraries)
        throws NaturalProjectException, IOException, PalResultException {
        if (naturalLibrary == null) {
            return false;
        }

        try {
            // update/add steplibs only when differences have been found

            INaturalLibrary steplibNSV = naturalLibrary.getSteplibNSV();
            String steplibNSVName = (steplibNSV == null) ? "" : steplibNSV.getName();

            // serverLibraries must hold at least the NSV steplib at index 0. It is compared with
            // the local NSV steplib by name only.
            if (!steplibNSVName.equals(serverLibraries[0].getLibrary())) {
                naturalLibrary.setSteplibNSVPersistent(NaturalLibrary.create(getNaturalProject(), serverLibraries[0].getLibrary()));
            }

            if (serverLibraries.length > 1) {
                INaturalLibrary[] naturalLibraries = new INaturalLibrary[serverLibraries.length - 1];
                for (int index = 0; index < serverLibraries.length - 1; ++index) {
                    // The server's database ID and file number are kept only for inactive system
                    // files; other entries resolve by name.
                    boolean isInactiveSystemFile = isInactiveSystemFile(serverLibraries[index + 1].getLibrary(), serverLibraries[index + 1].getDatabaseId(), serverLibraries[index + 1]
                        .getFileNumber(), ENaturalObjectType.ANY);
                    naturalLibraries[index] = NaturalLibrary.create(getNaturalProject(), serverLibraries[index + 1].getLibrary(),
                        isInactiveSystemFile ? serverLibraries[index + 1].getDatabaseId() : -1,
                        isInactiveSystemFile ? serverLibraries[index + 1].getFileNumber() : -1);
                }

                // Client index 0 is also the NSV steplib, so entries from index 1 are compared by
                // name. Any length or name difference replaces the local steplibs as a whole. For
                // server [NSV, A, B] and client [NSV, A, C], the local steplibs become [A, B].
                boolean differenceFound = naturalLibraries.length != clientLibraries.length - 1;
                if (!differenceFound) {
                    int index = 0;
                    do {
                        differenceFound = !naturalLibraries[index].getName().equals(clientLibraries[index + 1].getLibrary());
                    } while (++index < naturalLibraries.length && !differenceFound);
                }

                if (differenceFound) {
                    naturalLibrary.setSteplibsPersistent(naturalLibraries);
                }
            } else if (clientLibraries.length != 0) {
                naturalLibrary.setSteplibsPersistent(new INaturalLibrary[0]);
            }

            return true;
        } catch (NaturalLibraryException e) {
            // Persisting failed: the error is logged and false is returned.
            NaturalLog.logError(e);
        }

        return false;
    }

    /**
     * Gets the installation state of natural security.
     *
     * @return true if NSC is installed for the logon library
     * @throws PalResultException
     * @throws IOException
     */
    private boolean isSecurityInstalledInternal() throws IOException, PalResultException {
        try {
            // Before the first logon the server's current library is used, afterwards the last
            // logon library. The answer comes from the cached library info.
            INaturalLibrary naturalLibrary = NaturalLibrary.create(getNaturalProject(), getLastLogonLibraryName().isEmpty() ? getLogonLibrary() : getLastLogonLibraryName());
            ILibraryInfo libraryInfo = getLibraryInfo(naturalLibrary, ENaturalObjectType.ANY);
            if (libraryInfo == null) {
                return false;
            }
            return libraryInfo.getCmdGuard().isNSCInstalled();
        } catch (NaturalProjectException | NaturalLibraryException e) {
            // An unknown library or a failed query counts as NSC not installed.
            return false;
        }
    }

    /**
     * Returns whether the private format should be used in the STEPLIB.
     * <p>
     * If a private library is set, we use the private format.
     * </p>
     *
     * @param naturalLibraries the libraries to check for a private library
     * @return true, if we use the private format
     */
    private boolean usePrivateModeFormat(INaturalLibrary[] naturalLibraries) {
        // One library in private mode with a private name is enough to switch the whole search
        // order to the private format.
        for (INaturalLibrary naturalLibrary : naturalLibraries) {
            if (isPrivateMode(naturalLibrary) && naturalLibrary.getPrivateName().length() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns whether we should continue after the private library deletion failed.
     *
     * @param privateLibraryDeleteException the private library delete exception
     * @param naturalLibrary the natural library
     * @return true, if successful
     */
    private boolean isContinueAfterPrivateLibraryDeleteException(Exception privateLibraryDeleteException, INaturalLibrary naturalLibrary) {
        boolean doContinue = true;

        try {
            // Cancelling the dialog is the only way to return false.
            FeedBack.displayErrorContinueCancel("Delete Natural Library", privateLibraryDeleteException.getMessage() + "\n\nReason:\nDeletion of private-mode library '"
                + naturalLibrary.getPrivateName()
                + "' failed!\n\nIf you cancel the deletion, any remaining private-mode libraries will not be deleted.", true);
        } catch (FeedBackCancelException e1) {
            doContinue = false;
        }
        return doContinue;
    }

    /**
     * Returns whether the file for the object located in a FNAT library appears to be empty.
     *
     * @param library library to check
     * @param databaseId database id of the file, ignored if name includes database id and file number
     * @param fileNumber file number of the file, ignored if name includes database id and file number
     * @param type object type
     * @return true, if file does not exist or is inactive
     * @throws IOException
     * @throws PalResultException
     */
    private boolean isInactiveSystemFile(String library, int databaseId, int fileNumber, ENaturalObjectType type) throws IOException, PalResultException {
        IPalTypeSystemFile systemFile = getPalTypeSystemFile(library, databaseId, fileNumber, type == ENaturalObjectType.DDM);
        // A missing system file counts as inactive as well.
        return systemFile == null || systemFile.getKind() == 3;
    }

    /**
     * Returns whether the file for the SYSTEM library located in a FNAT is used.
     *
     * @param library library to check
     * @param databaseId database id of the file, ignored if name includes database id and file number
     * @param fileNumber file number of the file, ignored if name includes database id and file number
     * @param type object type
     * @return true, The SYSTEM library is located in a FNAT.
     * @throws IOException
     * @throws PalResultException
     */
    private boolean isLibrarySYSTEM_FNAT(String library, int databaseId, int fileNumber, ENaturalObjectType type) throws IOException, PalResultException {

        // Only the library named SYSTEM can qualify.
        if (!"SYSTEM".equals(library))
            return false;

        IPalTypeSystemFile systemFile = getPalTypeSystemFile(library, databaseId, fileNumber, type == ENaturalObjectType.DDM);
        return (systemFile != null && systemFile.getKind() == 1);
    }

    /**
     * Returns whether the natural configuration should not be send to the server during logon.
     * 
     * @return {@code true} when the configuration should not be sent to the server
     */
    private boolean ignoreConfiguration() {
        return ignoreConfiguration;
    }

    /**
     * Returns a new project connection.
     *
     * @param naturalProject the natural project
     * @return the new project connection
     */
    public static NaturalProjectConnection create(INaturalProject naturalProject) {
        return new NaturalProjectConnection(naturalProject, null);
    }

    /**
     * Returns a new project connection.
     *
     * @param naturalProject the natural project
     * @param palSQLIdentification the parameters required for the SQL connection to the SQL Gateway
     * @return the new project connection
     */
    public static NaturalProjectConnection create(INaturalProject naturalProject, IPalSQLIdentification palSQLIdentification) {
        return new NaturalProjectConnection(naturalProject, palSQLIdentification);
    }

    /**
     * Returns the current project.
     */
    @Override
    public INaturalProject getNaturalProject() {
        return naturalProject;
    }

    /**
     * Sets whether the natural configuration should not be send to the server during logon.
     * 
     * @param ignoreConfiguration the value
     */
    public void setIgnoreConfiguration(boolean ignoreConfiguration) {
        this.ignoreConfiguration = ignoreConfiguration;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#map()
     */
    @Override
    public boolean map() {
        return connect(true);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#connect()
     */
    @Override
    public boolean connect() throws ConnectionException {
        return connect(true);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#connect(boolean)
     */
    @Override
    public boolean connect(boolean displayError) throws ConnectionException {
        return connect(EnumSet.of(displayError ? EConnect.DISPLAY_ERROR_DIALOG : EConnect.THROW_ERROR_EXCEPTION));
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#connect(java.util.Set)
     */
    @Override
    public boolean connect(Set<EConnect> howToConnect) throws ConnectionException {
        return connect(howToConnect, new Hashtable<String, String>());
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#connect(java.util.Set, java.util.Map)
     */
    @Override
    public boolean connect(Set<EConnect> howToConnect, Map<String, String> connectParms) throws ConnectionException {
        // An existing connection is kept as is; none of the session caches below are reset.
        if (isConnected()) {
            return true;
        }

        boolean connected = super.connect(howToConnect, connectParms);

        if (connected) {
            try {
                NaturalProjectGeneralProperties generalProperties = getNaturalProject().getProperties().getGeneralProperties();

                super.setArabicShapingContext(generalProperties.isAutoShaping() ? new NaturalServerArabicShaping(generalProperties.getTextDirection()) : null);

                // store login user id, if connection was established from host view
                storeUseridFromMappingDialog();

                // store dbid and fnr
                storeDbidFnr();

                storeServerNaturalVersion();

                setAutomaticLogon(false);

                // These per-session caches must be reset before setConfiguration and any logon.
                // Otherwise logonInternal, setLibrarySearchOrderInternal and isPrivateMode would
                // skip server calls for a session that has not yet seen the library.
                setLastLogonLibraryName("");
                setLastLibrarySearchOrderLibraryName("");
                setLastDevelopmentModeLibraryName("");
                setLastPrivateLibrary(null);
                setIgnoreConfiguration(false);
                libraryInfos.clear();
                setConfiguration(null);

                // This is refreshed only after setConfiguration(null). During that call,
                // isPrivateMode still sees the value from the previous session, which is false on
                // the first connect.
                isSecurityInstalled = isSecurityInstalledInternal();

            } catch (Exception e) {
                // A server warning keeps the connection open but is still thrown, marked as a
                // warning. Any other failure disconnects first.
                if (!(e instanceof PalResultException) || !((PalResultException) e).isWarning()) {
                    disconnect();
                }
                ConnectionException connectionException = new ConnectionException(e.getMessage(), e, FeedBack.getErrorStatus(e.getMessage(), e));
                connectionException.setWarning(e instanceof PalResultException && ((PalResultException) e).isWarning());
                throw connectionException;
            } finally {
                // The connection type is derived even when setup threw, as long as the connection
                // survived.
                if (isConnected()) {
                    updateConnectionType();
                }
            }
        }

        return isConnected();
    }

    /**
     * Store user id from the mapping dialog in the project.
     */
    private void storeUseridFromMappingDialog() {
        // Nothing is written when the IDs already match. A different user ID is taken from the
        // connection and persisted; a persist failure is only logged.
        if (getNaturalProject().getConnectionProperties().getUid().equals(getNdvConnection().getUid())) {
            return;
        }
        // set NDV user ID entered in mapping dialog
        getNaturalProject().getConnectionProperties().setUid(getNdvConnection().getUid());
        try {
            // persist NDV user ID entered in mapping dialog for subsequent connections
            getNaturalProject().getConnectionProperties().setUidPersistent();
        } catch (CoreException e) {
            NaturalLog.logError(e);
        }
    }

    /**
     * Store the entered fnr and dbid.
     */
    private void storeDbidFnr() {
        if (getNaturalProject().getConnectionProperties().getFsecDbId() == getNdvConnection().getFsecDbId()
            && getNaturalProject().getConnectionProperties().getFsecFnr() == getNdvConnection().getFsecFnr()) {
            return;
        }

        // When the FSEC database ID or file number differs from the connection's, the stored
        // password is cleared. The new values are set on the properties here but not persisted.
        getNaturalProject().getConnectionProperties().setPwd("");
        getNaturalProject().getConnectionProperties().setFsecDbId(getNdvConnection().getFsecDbId());
        getNaturalProject().getConnectionProperties().setFsecFnr(getNdvConnection().getFsecFnr());
    }

    /**
     * Store the Natural version number of the server
     */
    private void storeServerNaturalVersion() {
        if (getNaturalProject().getConnectionProperties().getConnectionNatVers() == getPalProperties().getNatVersion()) {
            return;
        }
        getNaturalProject().getConnectionProperties().setConnectionNatVers(getPalProperties().getNatVersion());
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#disconnect()
     */
    @Override
    public void disconnect() {
        if (isConnected()) {
            // The pending private member is written before the connection closes. super.close runs
            // in the finally block even if that write fails, and failures are only logged, never
            // thrown.
            try {
                try {
                    // update private member of the library that was last updated
                    updatePrivateMember();
                } catch (PalResultException e) {
                    throw e;
                } catch (IOException e) {
                    throw e;
                } catch (NaturalProjectException e) {
                    throw e;
                } finally {
                    // close connection
                    super.close();
                }
            } catch (PalResultException e) {
                NaturalLog.logError(e);
            } catch (IOException e) {
                NaturalLog.logError(e);
            } catch (NaturalProjectException e) {
                NaturalLog.logError(e);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#isConnected()
     */
    @Override
    public boolean isConnected() {
        return super.isConnected();
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#isPrivateMode()
     */
    @Override
    public boolean isPrivateMode() {
        return privateMode;
    }

    /**
     * Returns the development mode for the library, taking the NSC definitions into account.
     *
     * @param naturalLibrary the natural library
     * @return true, if private mode is active
     */
    public boolean isPrivateMode(INaturalLibrary naturalLibrary) {
        // Without NSC the mode is the connection-wide flag. With NSC and no library, the project
        // setting is returned without touching that flag.
        if (!isSecurityInstalled) {
            return isPrivateMode();
        }

        if (naturalLibrary == null) {
            return naturalProject.getEnvironmentProperties().isPrivateMode();
        }

        // With NSC the evaluation runs once per library name. A call for another library
        // overwrites the connection-wide flag, so isPrivateMode() reflects the library evaluated
        // last.
        if (!naturalLibrary.getName().equals(getLastDevelopmentModeLibraryName())) {
            try {
                boolean serverDevelopmentMode = true;

                // A mode made mandatory by NSC overrides the library's local setting.
                // serverDevelopmentMode stays true only in that case, so only a mandated mode can
                // raise the conflict dialog.
                if (isNSCPrivateModeMandatory(naturalLibrary)) {
                    setPrivateMode(true);
                } else if (isNSCSharedModeMandatory(naturalLibrary)) {
                    setPrivateMode(false);
                } else {
                    setPrivateMode(naturalLibrary.isPrivateMode());
                    serverDevelopmentMode = false;
                }

                setLastDevelopmentModeLibraryName(naturalLibrary.getName());

                if (serverDevelopmentMode && isPrivateMode() != naturalLibrary.isPrivateMode()) {
                    FeedBack
                        .displayInformation(
                            "Development mode conflict",
                            "The development mode '"
                                + DEVELOPMENT_MODES[isPrivateMode() ? 1 : 0]
                                + "' defined in NSC on the server conflicts with the development mode '"
                                + DEVELOPMENT_MODES[naturalLibrary.isPrivateMode() ? 1 : 0]
                                + "' of the local properties of library '"
                                + naturalLibrary.getName()
                                + "'!\n\nThis conflict will be resolved by changing the development mode of this library's properties according to the NSC definition.");

                    // The NSC mode is written into the library properties and the local NSC
                    // profile, so the conflict does not come back on the next evaluation.
                    updateSecuritySettings(naturalLibrary);

                    // inform this library still has a private library
                    if (!this.privateMode && naturalLibrary.getPrivateName().length() > 0) {
                        if (FeedBack
                            .displayQuestion(
                                "Delete private-mode library",
                                "You have switched from private mode to shared mode. The private-mode library '"
                                    + naturalLibrary.getPrivateName()
                                    + "' of library '"
                                    + naturalLibrary.getName()
                                    + "' still exist on the server. This private-mode library will not be used in shared mode.\r\nDo you want to delete the private-mode library '"
                                    + naturalLibrary.getPrivateName() + "' ?")) {
                            deletePrivateLibrary(naturalLibrary);
                        }
                    }
                }
            } catch (Exception e) {
                // Failures are only logged. The library name is recorded only after the flag was
                // set, so a failure before that point causes a fresh evaluation on the next call.
                NaturalLog.logError(e);
            }
        }

        return isPrivateMode();
    }

    /**
     * Update the library properties, make the library a server security library, and use the server installation state and development mode.
     * 
     * @param naturalLibrary library to update
     * @throws CoreException if properties could not be updated
     */
    private void updateSecuritySettings(INaturalLibrary naturalLibrary) throws CoreException {
        String libraryName = naturalLibrary.getName();

        // The project is marked as a security server, and that setting is persisted.
        naturalProject.getConnectionProperties().setSecurityServer(true);
        naturalProject.getConnectionProperties().setSecurityServerPersistent();

        naturalLibrary.setPrivateModePersistent(isPrivateMode());

        INatsecRuntimeProfileLibrary libraryProfile = naturalProject.getNatsecRuntimeProfileProject().getLibraryProfile(libraryName);

        if (libraryProfile == null) {
            libraryProfile = naturalProject.getNatsecRuntimeProfileProject().insertNewLibraryProfile(libraryName);
        }

        libraryProfile.setPrivateMode(privateMode);

        naturalProject.getNatsecRuntimeProfileProject().updateNatsecPropertiesInXmlDoc();
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#ignoreTimeStamp(boolean)
     */
    @Override
    public void ignoreTimeStamp(boolean inIgnoreTimeStamp) {
        ignoreTimeStamp = inIgnoreTimeStamp;
    }

    /**
     * Gets the timestamp used during the last remote operation.
     *
     * @return the timestamp
     */
    @Override
    public PalTimeStamp getLastTimeStamp() {
        return lastTimeStamp;
    }

    /**
     * Log on to the specified library and set the private library.
     *
     * @param currentLibrary the currently selected library
     * @throws NaturalProjectException if currently not connected with the server.
     */
    @Override
    public void setLibrarySearchOrder(INaturalLibrary currentLibrary) throws NaturalProjectException, PalResultException, IOException {
        logonInternal(currentLibrary);
        setLibrarySearchOrderInternal(currentLibrary);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#getLibrarySearchOrder(com.zallador.naturalone.natural.common.object.
     * external.INaturalLibrary)
     */
    @Override
    public IPalTypeLibId[] getLibrarySearchOrder(INaturalLibrary currentLibrary) {
        return getLibrarySearchOrder(currentLibrary, false);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#getLibrarySearchOrder(com.zallador.naturalone .natural.common.object.external.
     * INaturalLibrary, boolean)
     */
    @Override
    public IPalTypeLibId[] getLibrarySearchOrder(INaturalLibrary currentLibrary, boolean addSystemLibrary) {
        return getLibrarySearchOrder(currentLibrary, addSystemLibrary, false);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#getLibrarySearchOrder(com.zallador.naturalone .natural.common.object.external.
     * INaturalLibrary, boolean, boolean)
     */
    @Override
    public IPalTypeLibId[] getLibrarySearchOrder(INaturalLibrary currentLibrary, boolean addSystemLibrary, boolean forServer) {
        try {
            // No private libraries are created here. PAL errors give an empty array.
            return getLibrarySearchOrderInternal(currentLibrary, addSystemLibrary, forServer, false).getPalLibraries();
        } catch (PalResultException e) {
            return new IPalTypeLibId[0];
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#getLibrarySearchOrderFormat(com.zallador.naturalone
     * .natural.common.object.external.INaturalLibrary, boolean)
     */
    @Override
    public EStepLibFormat getLibrarySearchOrderFormat(INaturalLibrary currentLibrary, boolean addSystemLibrary) {
        try {
            return getLibrarySearchOrderInternal(currentLibrary, addSystemLibrary, true, false).isPrivateModeFormat() ? EStepLibFormat.PRIVATE : EStepLibFormat.SHARED;
        } catch (PalResultException e) {
            return EStepLibFormat.UNKNOWN;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#getLibrarySearchOrderString(com.zallador.naturalone .natural.common.object.external.
     * INaturalLibrary, boolean, boolean)
     */
    @Override
    public String getLibrarySearchOrderString(INaturalLibrary currentLibrary, boolean addSystemLibrary, boolean forServer) {
        return getLibrarySearchOrderString(currentLibrary, addSystemLibrary, forServer, false);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#getLibrarySearchOrderString(com.zallador.naturalone .natural.common.object.external.
     * INaturalLibrary, boolean, boolean, boolean)
     */
    @Override
    public String getLibrarySearchOrderString(INaturalLibrary currentLibrary, boolean addSystemLibrary, boolean forServer, boolean withMode) {
        StringBuilder libraryString = new StringBuilder();

        for (IPalTypeLibId library : getLibrarySearchOrder(currentLibrary, addSystemLibrary, forServer)) {
            // Each entry becomes "NAME;" or "NAME(db,fnr);". A 0/0 system file is omitted, so
            // library MYLIB on 10/20 gives "MYLIB(10,20);".
            libraryString.append(String.format(
                LIBRARY_FORMAT,
                library.getLibrary(),
                ((library.getDatabaseId() == 0) && (library.getFileNumber() == 0)) ? ""
                    : String.format(SYSTEMFILE_FORMAT, library.getDatabaseId(), library.getFileNumber())));
        }

        if (libraryString.length() > 0) {
            // Only the trailing delimiter is removed, so [NSV, MYLIB] gives "NSV;MYLIB".
            libraryString.deleteCharAt(libraryString.length() - 1);
        }

        if (withMode) {
            EStepLibFormat searchOrderFormat = getLibrarySearchOrderFormat(currentLibrary, addSystemLibrary);

            if (searchOrderFormat.equals(EStepLibFormat.PRIVATE) || searchOrderFormat.equals(EStepLibFormat.SHARED)) {
                // Only the first entry is tagged, padded to 8 characters. "NSV;LIB" in private
                // format becomes "NSV     (P);LIB". A single entry has no delimiter and stays
                // untagged.
                int offset = libraryString.indexOf(LIBRARY_DELIMITER_CHAR);

                if (offset >= 0) {
                    String stepLib = libraryString.substring(0, offset);
                    String stepLibWithMode;

                    if (searchOrderFormat.equals(EStepLibFormat.PRIVATE)) {
                        stepLibWithMode = String.format(LIBRARY_PRIVATE_MODE_FORMAT, stepLib);
                    } else {
                        stepLibWithMode = String.format(LIBRARY_SHARED_MODE_FORMAT, stepLib);
                    }

                    libraryString.replace(0, offset, stepLibWithMode);
                }
            }
        }

        return libraryString.toString();
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#isLibraryEmpty(com.zallador.naturalone.natural.common.project.
     * external.INaturalLibrary)
     */
    @Override
    public boolean isLibraryEmpty(INaturalLibrary naturalLibrary) throws NaturalProjectException, IOException, PalResultException {
        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        IPalTypeSystemFile systemFile = getPalTypeSystemFile(naturalLibrary.getName(), naturalLibrary.getDatabaseID(), naturalLibrary.getFileNumber(), false);

        return isLibraryEmpty(systemFile, naturalLibrary.getName());
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#deleteLibrary(com.zallador.naturalone.natural
     * .common.project.external.INaturalLibrary)
     */
    @Override
    public void deleteLibrary(INaturalLibrary naturalLibrary) throws NaturalProjectException, IOException, PalResultException {
        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        IPalTypeSystemFile systemFile = getPalTypeSystemFile(naturalLibrary.getName(), naturalLibrary.getDatabaseID(), naturalLibrary.getFileNumber(), false);

        deleteLibrary(systemFile, naturalLibrary.getName());
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#renameLibrary(com.zallador.naturalone.natural
     * .common.project.external.INaturalLibrary, java.lang.String)
     */
    @Override
    public void renameLibrary(INaturalLibrary naturalLibrary, String newName) throws NaturalProjectException, PalResultException, IOException {
        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        IPalTypeSystemFile systemFile = getPalTypeSystemFile(naturalLibrary.getName(), naturalLibrary.getDatabaseID(), naturalLibrary.getFileNumber(), false);

        IPalTypeObject[] objects = getLibraryObjects(systemFile, naturalLibrary.getName(), "*");

        for (IPalTypeObject object : objects) {
            // Objects are moved one by one into newName on the same system file. Objects of type 8
            // are addressed by their long name.
            move(systemFile, naturalLibrary.getName(), object.getType() == 8 ? object.getLongName() : object.getName(), systemFile, newName,
                object.getType() == 8 ? object.getLongName() : object.getName(), object);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#logon(com.zallador.naturalone.natural.common.project.
     * external.INaturalLibrary)
     */
    @Override
    public void logon(INaturalLibrary naturalLibrary) throws NaturalProjectException, IOException, PalResultException {
        logonInternal(naturalLibrary);
    }

    /**
     * Returns the library information, cached per library name.
     *
     * @param naturalLibrary the natural library
     * @param type the object type
     * @return the library information
     */
    public ILibraryInfo getLibraryInfo(INaturalLibrary naturalLibrary, ENaturalObjectType type) throws NaturalProjectException, IOException, PalResultException {
        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        // The cache is keyed by library name only, so the type affects only the first query for a
        // library. It is cleared on connect.
        ILibraryInfo libraryInfo = libraryInfos.get(naturalLibrary.getName());
        if (libraryInfo != null) {
            return libraryInfo;
        }

        libraryInfo = getLibraryInfo(0, getPalTypeSystemFile(naturalLibrary.getName(), naturalLibrary.getDatabaseID(),
            naturalLibrary.getFileNumber(), isFDDM(type)), naturalLibrary.getName());

        libraryInfos.put(naturalLibrary.getName(), libraryInfo);

        return libraryInfo;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#getCommandGuardInfo(com.zallador.naturalone.natural
     * .common.project.external.INaturalLibrary, com.zallador.naturalone.natural.common.object.external.ENaturalObjectType)
     */
    @Override
    public IPalTypeCmdGuard getCommandGuardInfo(INaturalLibrary naturalLibrary, ENaturalObjectType type) throws NaturalProjectException, IOException, PalResultException {
        return getLibraryInfo(naturalLibrary, type).getCmdGuard();
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#createPrivateLibrary(com.zallador.naturalone.natural
     * .common.project.external.INaturalLibrary, java.lang.String, boolean)
     */
    @Override
    public String createPrivateLibrary(INaturalLibrary naturalLibrary, String privateName, boolean isLSO) throws NaturalProjectException, IOException, PalResultException {
        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        if (naturalLibrary != null) {
            logonInternal(naturalLibrary);
        }

        // Logon runs before the mode check. A library that is not in private mode is rejected;
        // without a library an LSO private library is created.
        if (naturalLibrary != null && !isPrivateMode(naturalLibrary)) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_PRIVATEMODENOTACTIVE, NaturalProjectException.KIND_ERROR, "The project's private mode is not active");
        }

        // Use specified library name (may have a database ID and a file number)
        if (privateName != null && privateName.length() != 0) {
            INaturalLibrary privateLibrary = null;
            try {
                if (naturalLibrary != null) {
                    privateLibrary = NaturalLibrary.create(getNaturalProject(), privateName, naturalLibrary.getDatabaseID(), naturalLibrary.getFileNumber());
                } else {
                    privateLibrary = NaturalLibrary.create(getNaturalProject(), privateName);
                }
            } catch (NaturalLibraryException e) {
                throw new NaturalProjectException(e.getErrorNumber(), e.getErrorKind(), e.getMessage());
            }

            // A given name must refer to an empty library. The 0PRIVATE member written next claims
            // it.
            if (!isLibraryEmpty(privateLibrary)) {
                throw new NaturalProjectException(NaturalProjectException.ERROR_PRIVATELIBRARYEXISTS, NaturalProjectException.KIND_ERROR,
                    "A private-mode library with the specified name already exists");
            }

            try {
                createPrivateMember(naturalLibrary, privateLibrary);
            } catch (IOException | PalResultException ex) {
                throw new NaturalProjectException(NaturalProjectException.ERROR_PRIVATELIBRARYEXISTS, NaturalProjectException.KIND_ERROR,
                    "A private-mode library with the specified name already exists");
            }

            // Store the new name.
            try {
                // The name is stored on the library, or as the project's LSO private library name
                // when there is no library.
                if (naturalLibrary != null) {
                    naturalLibrary.setPrivateName(privateName);
                } else {
                    getNaturalProject().getEnvironmentProperties().setPrivateLibraryName(null, privateName);
                }
                return privateName;
            } catch (NaturalLibraryException e) {
                throw new NaturalProjectException(NaturalProjectException.ERROR_CANNOTCREATERIVATELIBRARY, NaturalProjectException.KIND_ERROR, "Cannot create a private-mode library: " + e.getMessage());
            }
        } else { // Simply create an unused library name
            // Without a given name the normal search and generation in doCreatePrivateName
            // applies.
            return createPrivateName(naturalLibrary, isLSO);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#deletePrivateLibraries()
     */
    @Override
    public void deletePrivateLibraries() throws NaturalProjectException, NaturalLibraryException, ConnectionException {
        INaturalLibrary[] projectLibraries = getProjectLibraries();

        if (projectLibraries.length == 0) {
            return;
        }

        boolean connected = false;

        try {
            // The method connects only when needed and disconnects only if it connected itself.
            if (!isConnected()) {
                connected = connect();
            }

            for (INaturalLibrary naturalLibrary : projectLibraries) {
                try {
                    deletePrivateLibrary(naturalLibrary);
                } catch (PalResultException e) {
                    // When the user cancels after a failed deletion, the remaining libraries are
                    // skipped. The LSO private library below is still deleted.
                    if (!isContinueAfterPrivateLibraryDeleteException(e, naturalLibrary)) {
                        break;
                    }
                } catch (IOException e) {
                    if (!isContinueAfterPrivateLibraryDeleteException(e, naturalLibrary)) {
                        break;
                    }
                }
            }

            try {
                // This deletes the project's LSO private library. Its failures are only printed.
                deletePrivateLibrary(null);
            } catch (IOException | PalResultException e) {
                e.printStackTrace();
            }

        } finally {
            if (connected) {
                disconnect();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#deletePrivateLibrary(com.zallador.naturalone.natural
     * .common.project.external.INaturalLibrary)
     */
    @Override
    public void deletePrivateLibrary(INaturalLibrary naturalLibrary) throws NaturalProjectException, NaturalLibraryException, IOException, PalResultException {
        boolean connected = false;

        try {
            String privateName = "";

            if (naturalLibrary != null) {
                privateName = naturalLibrary.getPrivateName();
            } else {
                privateName = getNaturalProject().getEnvironmentProperties().getPrivateLibraryName(null);
            }

            if (privateName.length() == 0) {
                return;
            }

            // Libraries with an explicit database ID and file number never have their private
            // library deleted here.
            if (naturalLibrary != null && naturalLibrary.getDatabaseID() >= 0 && naturalLibrary.getFileNumber() >= 0) {
                return;
            }

            if (!isConnected()) {
                connected = connect();
            }
            // log on to the library before accessing its private library
            if (naturalLibrary != null) {
                logonInternal(naturalLibrary);
            }

            // The system file is resolved from the private name with the original library's
            // database ID and file number, or -1/-1 for the LSO library.
            IPalTypeSystemFile systemFile = getPalTypeSystemFile(privateName, naturalLibrary != null ? naturalLibrary.getDatabaseID() : -1,
                naturalLibrary != null ? naturalLibrary.getFileNumber() : -1, false);

            deletePrivateLibrary(systemFile, privateName, naturalLibrary != null ? naturalLibrary.getName() : null);

            // The stored name is cleared only after the server deletion succeeded.
            if (naturalLibrary != null) {
                naturalLibrary.setPrivateName(null);
            } else {
                getNaturalProject().getEnvironmentProperties().setPrivateLibraryName(null, null);
            }

        } finally {
            if (connected) {
                disconnect();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#resetPrivateLibraries()
     */
    @Override
    public void resetPrivateLibraries() throws NaturalProjectException, ConnectionException, IOException, PalResultException {
        INaturalLibrary[] projectLibraries = getProjectLibraries();

        if (projectLibraries.length == 0) {
            return;
        }

        boolean connected = false;

        try {
            if (!isConnected()) {
                connected = connect();
            }

            for (INaturalLibrary naturalLibrary : projectLibraries) {
                resetPrivateLibrary(naturalLibrary);
            }

        } finally {
            if (connected) {
                disconnect();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#resetPrivateLibrary(com.zallador.naturalone.natural
     * .common.project.external.INaturalLibrary)
     */
    @Override
    public void resetPrivateLibrary(INaturalLibrary naturalLibrary) throws NaturalProjectException, IOException, PalResultException {
        boolean connected = false;

        try {
            String privateName = naturalLibrary.getPrivateName();

            if (privateName.length() == 0) {
                return;
            }

            // Libraries with an explicit database ID and file number are left alone, as in
            // deletePrivateLibrary.
            if (naturalLibrary.getDatabaseID() >= 0 && naturalLibrary.getFileNumber() >= 0) {
                return;
            }

            if (!isConnected()) {
                connected = connect();
            }
            // log on to the library before accessing its private library
            logonInternal(naturalLibrary);

            IPalTypeSystemFile systemFile = getPalTypeSystemFile(naturalLibrary.getName(), naturalLibrary.getDatabaseID(), naturalLibrary.getFileNumber(), false);

            boolean deleted = false;
            boolean found = false;
            // The system file comes from the original library, while the objects are listed and
            // deleted under the private name.
            IPalTypeObject[] objects = getLibraryObjects(systemFile, privateName, "*");

            for (IPalTypeObject object : objects) {
                // Every object except the 0PRIVATE member of type 4096 is deleted, each one with
                // the original library as base library.
                if (object.getType() == 4096 && object.getName().equals(PRIVATEMEMBER_NAME)) {
                    found = true;
                } else {
                    IFileProperties properties = new ObjectProperties.Builder(object.getName(), object.getType()).natKind(object.getKind()).baseLibrary(naturalLibrary.getName())
                        .build();

                    delete(systemFile, privateName, properties);
                    deleted = true;
                }
            }

            // When something was deleted or the member is missing, the pending library is flushed
            // first. This library's member is then written or rewritten.
            if (deleted || !found) {
                // update previous last private library
                updatePrivateMember();
                // update new last private library
                updatePrivateMember(naturalLibrary);
            }
        } finally {
            if (connected) {
                disconnect();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#exists(com.zallador.naturalone.natural.common.
     * project.external.INaturalObject)
     */
    @Override
    public IPalTypeObject exists(INaturalObject naturalObject) throws IOException, PalResultException, NaturalProjectException {
        return existsInternal(naturalObject, false);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#findNaturalObject(com.zallador.naturalone.natural .common.project.external.INaturalLibrary,
     * java.lang.String, com.zallador.naturalone.natural.common.object.external.ENaturalObjectType, boolean)
     */
    @Override
    public INaturalObject findNaturalObject(INaturalLibrary naturalLibrary, String name, ENaturalObjectType type, boolean searchSteplibs) throws NaturalProjectException, IOException,
        PalResultException {
        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        if (naturalLibrary == null) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NULLPOINTER, NaturalProjectException.KIND_ERROR, "No Natural library specified");
        }

        if (type == null) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NULLPOINTER, NaturalProjectException.KIND_ERROR, "No object type specified");
        }

        if (name == null || name.length() == 0) {
            return null;
        }

        INaturalObject naturalObject = null;

        try {
            // first get by long name if object type has a long name
            if (type.hasLongName() || type == ENaturalObjectType.ANYSOURCE || type == ENaturalObjectType.ANY) {
                naturalObject = findNaturalObjectInternal(naturalLibrary, name, type, true, searchSteplibs);

                if (naturalObject != null) {
                    return naturalObject;
                }

            }
        } catch (NaturalProjectException e) {
            // A long-name lookup that failed with PAL error 82 falls through to the short-name
            // lookup, but only when the text is a valid short name. Every other failure is
            // rethrown.
            if (e.getCause() instanceof PalResultException && ((PalResultException) e.getCause()).getErrorNumber() == 82
                && NaturalObject.checkName(naturalLibrary.getNaturalProject(), name, type)) {
                // get by name
            } else {
                throw e;
            }
        }

        // get by name in case it could be a valid object name
        if (NaturalObject.checkName(naturalLibrary.getNaturalProject(), name, type)) {
            // The short-name lookup also runs after a long-name search that found nothing. The
            // name must pass checkName, otherwise the result stays null.
            naturalObject = findNaturalObjectInternal(naturalLibrary, name, type, false, searchSteplibs);
        }

        return naturalObject;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#findNaturalObjectByName(com.zallador.naturalone .natural.common.project.external.INaturalLibrary,
     * java.lang.String, com.zallador.naturalone.natural.common.object.external.ENaturalObjectType, boolean)
     */
    @Override
    public INaturalObject findNaturalObjectByName(INaturalLibrary naturalLibrary, String objectName, ENaturalObjectType type, boolean searchSteplibs)
        throws NaturalProjectException {
        return findNaturalObjectInternal(naturalLibrary, objectName, type, false, searchSteplibs);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#findNaturalObjectByLongName(com.zallador.naturalone
     * .natural.common.project.external.INaturalLibrary, java.lang.String, com.zallador.naturalone.natural.common.object.external.ENaturalObjectType, boolean)
     */
    @Override
    public INaturalObject findNaturalObjectByLongName(INaturalLibrary naturalLibrary, String longName, ENaturalObjectType type, boolean searchSteplibs)
        throws NaturalProjectException, IOException, PalResultException {
        return findNaturalObjectInternal(naturalLibrary, longName, type, true, searchSteplibs);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#getNaturalLibraries(boolean)
     */
    @Override
    public INaturalLibrary[] getNaturalLibraries(boolean useFnat) throws NaturalProjectException, IOException, PalResultException {
        return getNaturalLibraries(useFnat, null);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#getNaturalLibraries(boolean, java.lang.String)
     */
    @Override
    public INaturalLibrary[] getNaturalLibraries(boolean useFnat, String filter) throws NaturalProjectException, IOException, PalResultException {
        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        List<INaturalLibrary> naturalLibraries = new ArrayList<INaturalLibrary>();

        IPalTypeLibrary[] palLibraries = getLibrariesFirst(getSystemFile(useFnat ? 1 : 2),
            ((filter == null || filter.length() == 0) ? "*" : filter));

        try {
            // Libraries arrive in pages until an empty or null page. terminateRetrieval always
            // runs, even on failure. Names that NaturalLibrary rejects are skipped silently.
            while (palLibraries != null && palLibraries.length > 0) {
                for (IPalTypeLibrary palLibrary : palLibraries) {
                    try {
                        naturalLibraries.add(NaturalLibrary.create(getNaturalProject(), palLibrary.getLibrary()));
                    } catch (NaturalLibraryException e) {
                    }
                }

                palLibraries = getLibrariesNext();
            }
        } finally {
            terminateRetrieval();
        }

        return naturalLibraries.toArray(new INaturalLibrary[0]);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#getDDMs()
     */
    @Override
    public INaturalSource[] getDDMs() throws NaturalProjectException, IOException, PalResultException {
        return getDDMs(null);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#getDDMs(com.zallador.naturalone.natural.common.project
     * .external.INaturalLibrary)
     */
    @Override
    public INaturalSource[] getDDMs(INaturalLibrary inNaturalLibrary) throws NaturalProjectException, IOException, PalResultException {
        INaturalLibrary naturalLibrary = inNaturalLibrary;
        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        // Without a library and without an FDDM system file (kind 6), DDMs are read from the
        // project's system library.
        if (naturalLibrary == null && getSystemFile(6) == null) {
            naturalLibrary = getNaturalProject().getSystemLibrary();
        }

        if (naturalLibrary != null) {
            // log on to the library before reading its DDMs
            logonInternal(naturalLibrary);
        }

        List<INaturalSource> naturalSources = new ArrayList<INaturalSource>();

        // With no library at this point, the FDDM system file is listed with an empty library
        // name.
        IPalTypeObject[] palObjects = getObjectsFirst(
            naturalLibrary == null ? getSystemFile(6) : getPalTypeSystemFile(naturalLibrary.getName(), naturalLibrary.getDatabaseID(), naturalLibrary
                .getFileNumber(), false),
            (naturalLibrary == null) ? "" : naturalLibrary.getName(), "*", 1, NaturalObjectTypes.getPalTypeByType(ENaturalObjectType.DDM));

        try {
            while (palObjects != null && palObjects.length > 0) {
                for (IPalTypeObject palObject : palObjects) {
                    try {
                        String name = palObject.getName();
                        // Empty or invalid short names are replaced by one generated from the long
                        // name.
                        if (name.length() == 0 || !NaturalObject.checkName(getNaturalProject(), name, ENaturalObjectType.DDM)) {
                            NameCommonProvider nameProvider = new NameCommonProvider(NaturalLibrary.create(getNaturalProject(), "SYSTEM"));
                            name = nameProvider.generateDdmShortName(palObject.getLongName());
                        }
                        // Every DDM is created in the project's system library, whichever library
                        // it was read from.
                        INaturalSource naturalSource = NaturalSource.create(getNaturalProject(), getNaturalProject().getSystemLibrary(), name, ENaturalObjectType.DDM);

                        naturalSource.setLongName(palObject.getLongName());
                        ((NaturalSource) naturalSource).setPalObject(palObject);
                        naturalSources.add(naturalSource);

                    } catch (NaturalObjectException e) {
                    } catch (NaturalLibraryException e) {
                    }
                }

                palObjects = getObjectsNext();
            }
        } finally {
            terminateRetrieval();
        }

        return naturalSources.toArray(new INaturalSource[0]);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#lock(com.zallador.naturalone.natural.common.object
     * .external.INaturalObject)
     */
    @Override
    public boolean lock(INaturalObject naturalObject) throws NaturalProjectException {
        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        if (naturalObject == null) {
            return false;
        }

        boolean success = false;

        try {
            IPalTypeSystemFile systemFile = getPalTypeSystemFile(naturalObject.getNaturalLibrary().getName(), naturalObject.getNaturalLibrary().getDatabaseID(), naturalObject
                .getNaturalLibrary().getFileNumber(), naturalObject.getType().isDDMType());

            String name = naturalObject.getType().isDDMType() ? ((INaturalSource) naturalObject).getLongName() : naturalObject.getName();

            if (naturalObject.getType().isErrType()) {
                name = "" + ((INaturalErrorMessage) naturalObject).getLanguage().getCode();
            }
            // The target library may be the private library; getTargetLibraryName can create or
            // repair its member first.
            lock(systemFile, getTargetLibraryName(naturalObject.getNaturalLibrary()), name, 1, NaturalObjectTypes.getPalTypeByType(naturalObject.getType()));

            success = true;

        } catch (Exception e) {
            // Failures are logged. Only NaturalProjectException propagates, and everything else
            // returns false.
            NaturalLog.logError("Locking " + naturalObject.getType().getDesc() + " '" + naturalObject.getName() + "' failed!\n", e);

            if (e instanceof NaturalProjectException) {
                throw (NaturalProjectException) e;
            }
        }

        return success;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#unlock(com.zallador.naturalone.natural.common.object
     * .external.INaturalObject)
     */
    @Override
    public boolean unlock(INaturalObject naturalObject) throws NaturalProjectException {
        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        if (naturalObject == null) {
            return false;
        }

        boolean success = false;

        try {
            IPalTypeSystemFile systemFile = getPalTypeSystemFile(naturalObject.getNaturalLibrary().getName(), naturalObject.getNaturalLibrary().getDatabaseID(), naturalObject
                .getNaturalLibrary().getFileNumber(), naturalObject.getType().isDDMType());

            String name = naturalObject.getType().isDDMType() ? ((INaturalSource) naturalObject).getLongName() : naturalObject.getName();

            if (naturalObject.getType().isErrType()) {
                name = "" + ((INaturalErrorMessage) naturalObject).getLanguage().getCode();
            }

            String library = getTargetLibraryName(naturalObject.getNaturalLibrary());
            // On an FDDM system file the object is unlocked under library SYSTEM.
            if (systemFile.getKind() == 6) {
            	library = "SYSTEM";
            }
            unlock(systemFile, library, name, 1, NaturalObjectTypes.getPalTypeByType(naturalObject.getType()));

            success = true;
        } catch (Exception e) {
            NaturalLog.logError("Unlocking " + naturalObject.getType().getDesc() + " '" + naturalObject.getName() + "' failed!\n", e);

            if (e instanceof NaturalProjectException) {
                throw (NaturalProjectException) e;
            }
        }

        return success;
    }

    /**
     * Unlock an error message. The error message must have been locked for the specified natural library before.
     *
     * @param naturalErrorMessage the natural error message
     * @return true, if successful, false otherwise
     * @throws NaturalProjectException if currently not connected with the server.
     */
    public boolean unlock(INaturalErrorMessage naturalErrorMessage) throws NaturalProjectException {
        return unlock((INaturalObject) naturalErrorMessage);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#isLocked(com.zallador.naturalone.natural.common.
     * object.external.INaturalObject)
     */
    @Override
    public boolean isLocked(INaturalObject naturalObject) throws NaturalProjectException {
        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        if (naturalObject == null) {
            return false;
        }
        
        IPalTypeSystemFile systemFile = null;
        try {
            systemFile = getPalTypeSystemFile(naturalObject.getNaturalLibrary().getName(), naturalObject.getNaturalLibrary().getDatabaseID(), naturalObject
                .getNaturalLibrary().getFileNumber(),
                naturalObject.getType().isDDMType());
        } catch (IOException e) {
        } catch (PalResultException e) {
        }

        // When the system file cannot be resolved, the object counts as not locked.
        if (systemFile == null) {
            return false;
        }

        boolean locked = false;

        try {
            String name = naturalObject.getType().isDDMType() ? ((INaturalSource) naturalObject).getLongName() : naturalObject.getName();

            if (naturalObject.getType().isErrType()) {
                name = "" + ((INaturalErrorMessage) naturalObject).getLanguage().getCode();
            }

            String library = getTargetLibraryName(naturalObject.getNaturalLibrary());
            if (systemFile.getKind() == 6) {
	            library = "SYSTEM";
	        }
            
            isLocked(systemFile, library, name, 1, NaturalObjectTypes.getPalTypeByType(naturalObject.getType()));

            locked = false;

        } catch (IOException e) {
        } catch (PalResultException e) {
            locked = true;
        }

        return locked;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#isLocked(com.zallador.naturalone.natural.common
     * .object.external.INaturalErrorMessage)
     */
    @Override
    public boolean isLocked(INaturalErrorMessage naturalErrorMessage) throws NaturalProjectException {
        return isLocked((INaturalObject) naturalErrorMessage);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#download(com.zallador.naturalone.natural .common.object.external.INaturalObject, boolean)
     */
    @Override
    public String[] download(INaturalObject naturalObject, boolean checkSec) throws NaturalProjectException, IOException, PalResultException {
        // Downloading for saving checks the download permission rather than the read permission.
        return downloadInternal(naturalObject, null, true, checkSec);
    }

    /**
     * Download a Natural object for reading.
     *
     * @param naturalObject the natural object
     * @return the source lines
     */
    public String[] downloadInt(INaturalObject naturalObject) throws NaturalProjectException, IOException, PalResultException {
        // Reads check the read permission, which is less strict than the download permission used
        // by download.
        return downloadInternal(naturalObject, null, false, true);
    }
    
    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#downloadContents(com.zallador.naturalone.natural.common
     * .object.external.INaturalObject)
     */
    @Override
    public byte[] downloadContents(INaturalObject naturalObject) throws NaturalProjectException, IOException, PalResultException {
        return downloadContentsInternal(naturalObject, null, true, true);
    }
    
    /**
     * Download the contents of a Natural object for reading.
     *
     * @param naturalObject the natural object
     * @return the contents
     */
    public byte[] downloadContentsInt(INaturalObject naturalObject) throws NaturalProjectException, IOException, PalResultException {
        return downloadContentsInternal(naturalObject, null, false, true);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#upload(com.zallador.naturalone.natural.common.
     * object.external.INaturalObject, java.lang.String[])
     */
    @Override
    public boolean upload(INaturalObject naturalObject, String[] source) throws NaturalProjectException, IOException, PalResultException {
        return uploadInternal(naturalObject, source, false);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#upload(com.zallador.naturalone.natural.common.
     * object.external.INaturalObject, byte[])
     */
    @Override
    public boolean upload(INaturalObject naturalObject, byte[] contents) throws NaturalProjectException, IOException, PalResultException {
        return uploadInternal(naturalObject, contents, false);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#catalog(com.zallador.naturalone.natural.common
     * .object.external.INaturalSource)
     */
    @Override
    public boolean catalog(INaturalSource naturalSource) throws NaturalProjectException, IOException, PalResultException {
        return catalogInternal(naturalSource, null);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#catalog(com.zallador.naturalone.natural.common
     * .object.external.INaturalSource, java.lang.String[])
     */
    @Override
    public boolean catalog(INaturalSource naturalSource, String[] source) throws NaturalProjectException, IOException, PalResultException {
        return catalogInternal(naturalSource, source);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#stow(com.zallador.naturalone.natural.common.object
     * .external.INaturalSource)
     */
    @Override
    public boolean stow(INaturalSource naturalSource) throws NaturalProjectException, IOException, PalResultException {
        return stowInternal(naturalSource, null);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#stow(com.zallador.naturalone.natural.common.object
     * .external.INaturalSource, java.lang.String[])
     */
    @Override
    public boolean stow(INaturalSource naturalSource, String[] source) throws NaturalProjectException, IOException, PalResultException {
        return stowInternal(naturalSource, source);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#check(com.zallador.naturalone.natural.common.object
     * .external.INaturalSource, java.lang.String[])
     */
    @Override
    public boolean check(INaturalSource naturalSource, String[] source) throws NaturalProjectException, IOException, PalResultException {
        return checkInternal(naturalSource, source);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#scratch(com.zallador.naturalone.natural.common
     * .object.external.INaturalObject)
     */
    @Override
    public boolean scratch(INaturalObject naturalObject) throws NaturalProjectException, IOException, PalResultException {
        return scratch(naturalObject, true);
    }

    /**
     * Scratch a natural object.
     *
     * @param naturalObject the natural object
     * @param checkCommandGuard the check command guard
     * @return true, if successful
     */
    public boolean scratch(INaturalObject naturalObject, boolean checkCommandGuard) throws NaturalProjectException, IOException, PalResultException {
        return deleteInternal(naturalObject, 3, checkCommandGuard);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#purge(com.zallador.naturalone.natural.common.object
     * .external.INaturalObject)
     */
    @Override
    public boolean purge(INaturalObject naturalObject) throws NaturalProjectException, IOException, PalResultException {
        return purge(naturalObject, true);
    }

    /**
     * Purge a natural object.
     *
     * @param naturalObject the natural object
     * @param checkCommandGuard the check command guard
     * @return true, if successful
     */
    public boolean purge(INaturalObject naturalObject, boolean checkCommandGuard) throws NaturalProjectException, IOException, PalResultException {
        return deleteInternal(naturalObject, 1, checkCommandGuard);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#uncat(com.zallador.naturalone.natural.common.object
     * .external.INaturalObject)
     */
    @Override
    public boolean uncat(INaturalObject naturalObject) throws NaturalProjectException, IOException, PalResultException {
        return uncat(naturalObject, true);
    }

    /**
     * Uncatalog a natural object.
     *
     * @param naturalObject the natural object
     * @param checkCommandGuard the check command guard
     * @return true, if successful
     */
    public boolean uncat(INaturalObject naturalObject, boolean checkCommandGuard) throws NaturalProjectException, IOException, PalResultException {
        return deleteInternal(naturalObject, 2, checkCommandGuard);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#checkTimeStamp(com.zallador.naturalone.natural.
     * common.object.external.INaturalObject, java.lang.String[])
     */
    @Override
    public boolean checkTimeStamp(INaturalObject naturalObject, String[] source) throws NaturalProjectException, NaturalObjectException, IOException, PalResultException {
        // Only sources, error messages and, in the overload below, resources are checked. The
        // check is a simulated upload that sends timestamp flags 7.
        if (!(naturalObject instanceof INaturalSource) && !(naturalObject instanceof INaturalErrorMessage)) {
            return false;
        }

        // upload with simulation in order to check the timestamp
        return uploadInternal(naturalObject, (naturalObject instanceof INaturalSource) ? ((INaturalSource) naturalObject).getSourceLines() : ((INaturalErrorMessage) naturalObject)
            .getSourceLines(), true);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#checkTimeStamp(com.zallador.naturalone.natural.
     * common.object.external.INaturalObject, byte[])
     */
    @Override
    public boolean checkTimeStamp(INaturalObject naturalObject, byte[] contents) throws NaturalProjectException, NaturalObjectException, IOException, PalResultException {
        if (!(naturalObject instanceof INaturalResource)) {
            return false;
        }

        // upload with simulation in order to check the timestamp
        return uploadInternal(naturalObject, ((INaturalResource) naturalObject).getContents(), true);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#downloadObjectServerHeader(com.zallador.naturalone
     * .natural.common.object.external.INaturalObject)
     */
    @Override
    public IObjectHeader downloadObjectServerHeader(INaturalObject naturalObject) throws NaturalProjectException {
        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        if (naturalObject == null) {
            return null;
        }

        try {
            IPalTypeSystemFile systemFile = getPalTypeSystemFile(naturalObject.getNaturalLibrary().getName(), naturalObject.getNaturalLibrary().getDatabaseID(), naturalObject
                .getNaturalLibrary().getFileNumber(), naturalObject.getType().isDDMType());

            String name = naturalObject.getType().isDDMType() ? ((INaturalSource) naturalObject).getLongName() : naturalObject.getName();

            if (naturalObject.getType().isErrType()) {
                name = "" + ((INaturalErrorMessage) naturalObject).getLanguage().getCode();
            } else if (naturalObject.getType().isResType()) {
                name = naturalObject.getFileName();
            }

            int type = NaturalObjectTypes.getPalTypeByType(naturalObject.getType());
            int kind = 0;

            switch (type) {
                case 32768:
                    kind = 0;
                    break;

                case 65536:
                    kind = 16;
                    break;

                default:
                    kind = 1;
            }

            return downloadObjectServerHeader(systemFile, naturalObject.getNaturalLibrary().getName(), name, kind, type);

        } catch (PalResultException e) {
            // PAL and IO errors are both reported as error 15 with the original message.
            throw new NaturalProjectException(NaturalProjectException.ERROR_DOWNLOADINGSERVERHEADER, NaturalProjectException.KIND_ERROR, e.getMessage());
        } catch (IOException e) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_DOWNLOADINGSERVERHEADER, NaturalProjectException.KIND_ERROR, e.getMessage());
        }

    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#isSecurityInstalled()
     */
    @Override
    public boolean isSecurityInstalled() {
        return isSecurityInstalled;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#isReadAllowed(com.zallador.naturalone.natural.common
     * .project.external.INaturalLibrary, com.zallador.naturalone.natural.common.object.external.ENaturalObjectType)
     */
    @Override
    public boolean isReadAllowed(INaturalLibrary naturalLibrary, ENaturalObjectType type) throws NaturalProjectException, IOException, PalResultException {
        IPalTypeCmdGuard commandGuard = getCommandGuardInfo(naturalLibrary, type);

        // Without NSC everything is allowed. With NSC, reading needs read permission plus list
        // permission, or list-DDM permission for FDDM types.
        if (commandGuard != null && commandGuard.isNSCInstalled()) {
            if (!commandGuard.isReadAllowed()) {
                return false;
            }

            if (isFDDM(type)) {
                if (!commandGuard.isListDdmAllowed()) {
                    return false;
                }
            } else {
                if (!commandGuard.isListAllowed()) {
                    return false;
                }
            }
        } else {
            return true;
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#isSaveAllowed(com.zallador.naturalone.natural.common
     * .project.external.INaturalLibrary, com.zallador.naturalone.natural.common.object.external.ENaturalObjectType)
     */
    @Override
    public boolean isSaveAllowed(INaturalLibrary naturalLibrary, ENaturalObjectType type) throws NaturalProjectException, IOException, PalResultException {
        IPalTypeCmdGuard commandGuard = getCommandGuardInfo(naturalLibrary, type);

        if (commandGuard != null && commandGuard.isNSCInstalled()) {
            return isFDDM(type) ? commandGuard.isSaveDdmAllowed() : commandGuard.isSaveAllowed();
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#isDownloadAllowed(com.zallador.naturalone.natural
     * .common.project.external.INaturalLibrary, com.zallador.naturalone.natural.common.object.external.ENaturalObjectType)
     */
    @Override
    public boolean isDownloadAllowed(INaturalLibrary naturalLibrary, ENaturalObjectType type) throws NaturalProjectException, IOException, PalResultException {
        IPalTypeCmdGuard commandGuard = getCommandGuardInfo(naturalLibrary, type);

        if (commandGuard != null && commandGuard.isNSCInstalled()) {
            if (!commandGuard.isReadAllowed()) {
                return false;
            }

            if (!commandGuard.isEditAllowed(NaturalObjectTypes.getPalTypeByType(type))) {
                return false;
            }

            if (isFDDM(type)) {
                if (!commandGuard.isListDdmAllowed()) {
                    return false;
                }

                if (!commandGuard.isCopyDdmAllowed()) {
                    return false;
                }
            } else {
                if (!commandGuard.isListAllowed()) {
                    return false;
                }

                if (!commandGuard.isCopyAllowed()) {
                    return false;
                }

                // For non-DDM types, a command guard marked private also forbids downloads.
                if (commandGuard.isPrivate()) {
                    return false;
                }
            }
        } else {
            return true;
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#isCheckAllowed(com.zallador.naturalone.natural.common.
     * project.external.INaturalLibrary, com.zallador.naturalone.natural.common.object.external.ENaturalObjectType)
     */
    @Override
    public boolean isCheckAllowed(INaturalLibrary naturalLibrary, ENaturalObjectType type) throws NaturalProjectException, IOException, PalResultException {
        IPalTypeCmdGuard commandGuard = getCommandGuardInfo(naturalLibrary, type);

        if (commandGuard != null && commandGuard.isNSCInstalled()) {
            return commandGuard.isCheckAllowed();
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#isCatalogAllowed(com.zallador.naturalone.natural
     * .common.project.external.INaturalLibrary, com.zallador.naturalone.natural.common.object.external.ENaturalObjectType)
     */
    @Override
    public boolean isCatalogAllowed(INaturalLibrary naturalLibrary, ENaturalObjectType type) throws NaturalProjectException, IOException, PalResultException {
        IPalTypeCmdGuard commandGuard = getCommandGuardInfo(naturalLibrary, type);

        if (commandGuard != null && commandGuard.isNSCInstalled()) {
            return isFDDM(type) ? commandGuard.isCatalogDdmAllowed() : commandGuard.isCatalogAllowed();
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#isStowAllowed(com.zallador.naturalone.natural.common
     * .project.external.INaturalLibrary, com.zallador.naturalone.natural.common.object.external.ENaturalObjectType)
     */
    @Override
    public boolean isStowAllowed(INaturalLibrary naturalLibrary, ENaturalObjectType type) throws NaturalProjectException, IOException, PalResultException {
        IPalTypeCmdGuard commandGuard = getCommandGuardInfo(naturalLibrary, type);

        if (commandGuard != null && commandGuard.isNSCInstalled()) {
            return isFDDM(type) ? commandGuard.isStowDdmAllowed() : commandGuard.isStowAllowed();
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#isDeleteAllowed(com.zallador.naturalone.natural.
     * common.project.external.INaturalLibrary, com.zallador.naturalone.natural.common.object.external.ENaturalObjectType)
     */
    @Override
    public boolean isDeleteAllowed(INaturalLibrary naturalLibrary, ENaturalObjectType type) throws NaturalProjectException, IOException, PalResultException {
        IPalTypeCmdGuard commandGuard = getCommandGuardInfo(naturalLibrary, type);

        if (commandGuard != null && commandGuard.isNSCInstalled()) {
            return isFDDM(type) ? commandGuard.isDeleteDdmAllowed() : commandGuard.isDeleteAllowed();
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#isNSCPrivateModeMandatory(com.zallador.naturalone
     * .natural.common.project.external.INaturalLibrary)
     */
    @Override
    public boolean isNSCPrivateModeMandatory(INaturalLibrary naturalLibrary) throws NaturalProjectException, IOException, PalResultException {
        IPalTypeCmdGuard commandGuard = getCommandGuardInfo(naturalLibrary, ENaturalObjectType.ANY);

        if (commandGuard != null && commandGuard.isNSCInstalled()) {
            return commandGuard.isPrivateModeMandatory();
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#isNSCSharedModeMandatory(com.zallador.naturalone
     * .natural.common.project.external.INaturalLibrary)
     */
    @Override
    public boolean isNSCSharedModeMandatory(INaturalLibrary naturalLibrary) throws NaturalProjectException, IOException, PalResultException {
        IPalTypeCmdGuard commandGuard = getCommandGuardInfo(naturalLibrary, ENaturalObjectType.ANY);

        if (commandGuard != null && commandGuard.isNSCInstalled()) {
            return commandGuard.isSharedModeMandatory();
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#getNSCPrivateNamPrefix(com.zallador.naturalone.
     * natural.common.project.external.INaturalLibrary)
     */
    @Override
    public String getNSCPrivateNamPrefix(INaturalLibrary naturalLibrary) throws NaturalProjectException, IOException, PalResultException {
        ILibraryInfo libraryInfo = getLibraryInfo(naturalLibrary, ENaturalObjectType.ANY);
        // Without NSC the prefix is "", which makes getPrefix fall back to the local prefix.
        if (libraryInfo != null && libraryInfo.getCmdGuard() != null && libraryInfo.getCmdGuard().isNSCInstalled()) {
            return libraryInfo.getPrivatePrefix();
        }

        return "";
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection#updateNaturalLibraryStepLibs(com.zallador.naturalone
     * .natural.common.project.external.INaturalLibrary)
     */
    @Override
    public boolean updateNaturalLibraryStepLibs(INaturalLibrary naturalLibrary) throws NaturalProjectException, IOException, PalResultException {
        if (!isConnected()) {
            throw new NaturalProjectException(NaturalProjectException.ERROR_NOCONNECTIONTOSERVER, NaturalProjectException.KIND_ERROR, "No connection to server available");
        }

        // Steplibs are synchronised only for projects marked as security servers.
        if (!naturalProject.getConnectionProperties().isSecurityServer()) {
            return false;
        }

        if (naturalLibrary == null) {
            return false;
        }

        // get currently active library
        logonInternal(naturalLibrary);

        // The local order is taken without the server form and without the entry at index 1. It is
        // compared with the server's steplibs, whose index 0 is the NSV steplib.
        IPalTypeLibId[] clientLibraries = getLibrarySearchOrderInternal(naturalLibrary, false, false, false).getPalLibraries(true);
        IPalTypeLibId[] serverLibraries = getStepLibs();

        return updateNaturalLibraryStepLibsInternal(naturalLibrary, clientLibraries, serverLibraries);
    }

    @Override
    public boolean privateMemberEqualsSharedMember(INaturalObject naturalObject) throws NaturalLibraryException, NaturalProjectException, IOException, PalResultException {
        String privateName = naturalObject.getNaturalLibrary().getPrivateName();

        // An empty private name is not caught here; only null returns false.
        if (privateName == null) {
            return false;
        }

        // The private library is created by name only, without the original library's database ID
        // or file number.
        INaturalLibrary privateLibrary = NaturalLibrary.create(getNaturalProject(), privateName);

        if (naturalObject instanceof INaturalResource) {
            byte[] serverLibraryContents = null;
            byte[] privateModeLibraryContents = null;

            // Both copies are downloaded without command-guard checks.
            serverLibraryContents = downloadContentsInternal(naturalObject, null, false, false);
            privateModeLibraryContents = downloadContentsInternal(naturalObject, privateLibrary, false, false);

            return Arrays.equals(serverLibraryContents, privateModeLibraryContents);
        }
        else {
            String[] serverLibraryContents = null;
            String[] privateModeLibraryContents = null;

            serverLibraryContents = downloadInternal(naturalObject, null, false, false);
            privateModeLibraryContents = downloadInternal(naturalObject, privateLibrary, false, false);

            if (naturalObject.getType() == ENaturalObjectType.MAP) {
                // Maps are compared with compareMap, which ignores lines that may differ between
                // the two copies.
                return compareMap(serverLibraryContents, privateModeLibraryContents);

            } else {
                return Arrays.equals(serverLibraryContents, privateModeLibraryContents);

            }

        }

    }

    /**
     * Compares two map sources, ignoring the first line and the map profile lines.
     *
     * @param serverLibraryContents the source in the shared library
     * @param privateModeLibraryContents the source in the private library
     * @return true, if the sources are equal
     */
    private boolean compareMap(String[] serverLibraryContents, String[] privateModeLibraryContents) {
        // A missing copy on either side counts as different. The copies must also have the same
        // number of lines.
        if ((serverLibraryContents == null) || (privateModeLibraryContents == null)) {
            return false;
        } else {
            if (serverLibraryContents.length != privateModeLibraryContents.length) {
                return false;
            }
            for (int i = 0; i < serverLibraryContents.length; i++) {
                // The first line is skipped, and so is every line whose shared-library version
                // contains the map-profile marker. Line i is compared only with line i of the
                // other copy.
                if (i == 0
                    || serverLibraryContents[i].contains("* MAP2: MAP PROFILES *")) {
                    continue;
                }
                boolean ret = serverLibraryContents[i].equals(privateModeLibraryContents[i]);
                if (!ret) {
                    return false;
                }
            }
            return true;
        }
    }
}
