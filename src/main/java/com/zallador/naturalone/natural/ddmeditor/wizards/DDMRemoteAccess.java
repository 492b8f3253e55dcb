/*
 * Lets the DDM wizards query a Natural server: it opens the project's connection, sends
 * fixed-width text requests through a UtilityProtocol to numbered server utilities, and slices the
 * fixed-offset replies into databases, SQL tables, XML doctypes, Predict field descriptions and a
 * DDM modify check. Most public methods run connectToServer, one private retrieve helper and
 * disconnectFromServer, in that order. Overloads taking a connected flag skip both steps and need
 * a connection the caller already opened. Every retrieve helper first replaces the shared protocol
 * field with a fresh UtilityProtocol on the current connection. Paging loops copy each reply back
 * into the request and send it again.
 */
package com.zallador.naturalone.natural.ddmeditor.wizards;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMType;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IDDMRemoteAccess;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IDDMSecCheck;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IField;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IHeader;
import com.zallador.naturalone.natural.auxiliary.ddm.external.INaturalDatabase;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.IPredictField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.PredictField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.PropertyAwareObject;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectConnection;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.ide.dialogs.internal.SqlLogin;
import com.zallador.naturalone.natural.pal.ICUCharsetCoder;
import com.zallador.naturalone.natural.paltransactions.internal.UtilityProtocol;

import java.io.Serializable;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IStatus;

/**
 * State kept between calls: the project, the connection taken from it on the first connect, the
 * protocol of the most recent request, the last SQL utility error message and the SQL indicator
 * fixed at construction.
 */
public class DDMRemoteAccess implements IDDMRemoteAccess
{
    /**
     * Function codes for Predict field lookups. Only the first character of toString is written,
     * at request offset 28, so each code must stay one character long.
     */
    private enum PredictFunction
    {
        PRD_FCT_FIELD_OCC 
        {
            @Override
            public String toString()
            {
                return "1";
            }
        },
        PRD_FCT_FIELD_INFO
        {
            @Override
            public String toString()
            {
                return "2";
            }
        };
    }

    /**
     * Codes for the DDM modify check request: DDMSEC_FCT_MODIFY goes to offset 20 and
     * DDMSEC_CHECK_MODIFIER to offset 21 of the request buffer.
     */
    private enum DDMSecCheckFunction 
    {
        DDMSEC_FCT_MODIFY
        {
            @Override
            public String toString()
            {
                return "M";
            }
        },
        DDMSEC_CHECK_MODIFIER
        {
            @Override
            public String toString()
            {
                return "1";
            }
        };
    };

    /**
     * Orders databases by ascending dbid. The TreeSet in retrieveDatabases relies on it for both
     * sorting and deduplication: two entries with the same dbid compare as 0, so the set keeps
     * only the first one added.
     */
    private static class DatabaseNumberComparator implements Comparator<NaturalDatabase>, Serializable 
    {
        public DatabaseNumberComparator()
        {
            super();
        }

        @Override
        public int compare(NaturalDatabase first, NaturalDatabase second)
        {
            int id1 = first.getDbid();
            int id2 = second.getDbid();

            // Compares instead of subtracting, so dbids far apart with opposite signs cannot
            // overflow into a wrong sign.
            if (id1 < id2)
                return -1;
            else if (id1 > id2)
                return 1;
            else
                return 0;
        }

        private static final long serialVersionUID = 1L;
    }
 
    /**
     * Request settings for the database utility, shared by retrieveDatabases (function 7, paging
     * one database per reply) and retrieveDatabase (function 1, one given dbid). Both send and
     * read back a buffer of DATABASES_BUFFER_LENGTH characters.
     */
    private static final short DATABASES_UTILITY_ID = 16;
    private static final String DATABASE_DATA_ID = "DX";
    private static final int DATABASES_BUFFER_LENGTH = 131;

    private static final String DATABASES_FUNCTION_DBTYPE   = "1";
    private static final String DATABASES_FUNCTION_RETRIEVE = "7";

    /**
     * SQL table utility settings. SQLTABLES_DATA_ID and SQLTABLES_DATA_ID2 select the request
     * layout, and the open systems and mainframe paths use different buffer lengths. A reply whose
     * data id is SQLTABLES_ERROR_DATA_IDENTIFIER carries an error text. On mainframe, such a reply
     * to the first request also switches the reader to the older layout.
     */
    private static final short SQLTABLES_UTILITY_ID = 17;
    private static final String SQLTABLES_DATA_ID = "SQ";
    private static final String SQLTABLES_DATA_ID2 = "SR";
    private static final int SQLTABLES_BUFFER_LENGTH_OS = 4970;
    private static final int SQLTABLES_BUFFER_LENGTH_MF = 4993;
    private static final String SQLTABLES_ERROR_DATA_IDENTIFIER = "XE";
    protected  static final char SQLTABLES_TYPE_TABLE = 'T';
    protected static final char SQLTABLES_TYPE_VIEW = 'V';
    protected static final String SQLTABLES_LOGON = Messages.getString ("NewDDMWizard.LogonToSqlDatabase");

    /**
     * XML doctype utility settings. The data id picks a Unicode or alpha reply, and a return code
     * of XML_DOCTYPES_INCOMPLETE keeps the paging loop going. The four IND constants are the
     * indicator digits that tag the inoid, schema, collection and doctype values of each entry.
     */
    private static final short XML_DOCTYPES_UTILITY_ID = 29;
    private static final String XML_DOCTYPES_UNICODE_DATA_ID = "XU";
    private static final String XML_DOCTYPES_ALPHA_DATA_ID = "XD";
    private static final int XML_DOCTYPES_BUFFER_LENGTH = 4946;
    private static final int XML_DOCTYPES_INCOMPLETE = 1;
    private static final int XML_DOCTYPES_IND_INOID = 1;
    private static final int XML_DOCTYPES_IND_INOSCHEMA = 2;
    private static final int XML_DOCTYPES_IND_INOCOLLECTION = 3;
    private static final int XML_DOCTYPES_IND_INODOCTYPE = 4;
    private static final int XML_DOCTYPE_MAX_IND = 4;

    /**
     * Predict check settings: getProducts sends PRODUCTS_VP_NAME and PRODUCTS_PREDICT and treats a
     * product count from 1 to PRODUCTS_MAX_OCC as installed.
     */
    private static final short PRODUCTS_UTILITY_ID = 99;
    private static final String PRODUCTS_PREDICT = "PRD";
    private static final String PRODUCTS_DATA_ID = "SP";
    private static final String PRODUCTS_VP_NAME = "TPUPVERS";
    private static final int PRODUCTS_MAX_OCC = 50;

    /**
     * Predict field lookup settings used by getPredictFieldInfo. getFields keeps fields whose
     * names start with FIELD_NAME_INDICATOR or FIELD_LENGTH_INDICATOR unchanged.
     * COUNTER_VARIABLE_PREFIX marks generated counter fields, and generateSqlDDM sends
     * NO_TABLE_OWNER when the owner is empty.
     */
    private static final short GETFLD_UTILITY_ID = 99;
    private static final String GETFLD_VP_NAME = "TPUFIELD";
    private static final String GETFLD_DATA_ID = "F1";
    private static final int GETFLD_BUFFER_LENGTH = 353;
    private static final String FIELD_NAME_INDICATOR = "N@";
    private static final String FIELD_LENGTH_INDICATOR = "L@";
    private static final String NO_TABLE_OWNER = "<none>";
    private static final String COUNTER_VARIABLE_PREFIX = "C*";

    /**
     * DDM modify check settings used by retrieveDdmModifiers.
     */
    private static final short DDMSEC_UTILITY_ID = 26;
    private static final String DDMSEC_DATA_ID = "DM";
    private static final int DDMSEC_BUFFER_LENGTH = 5000;

    /**
     * Byte decoded through the project's parser property cp to get the SQL indicator for mainframe
     * projects.
     */
    private static final byte DDM_SQL_INDICATOR_BYTE_MF = 124;
    /**
     * May be null; connectToServer then returns false and every connecting method returns its
     * empty default.
     */
    private INaturalProject project;
    /**
     * Taken from the project on the first connectToServer, unless it was set beforehand through
     * setConnection.
     */
    private NaturalProjectConnection connection;
    /**
     * Replaced by each retrieve helper. connectToServer also writes error details into it when its
     * second connect attempt fails.
     */
    private UtilityProtocol protocol;
    /**
     * Used only by the SQL table path: getSqlTables clears it, and an error reply fills it.
     */
    private String utilityErrorMessage;
    /**
     * '@' is both the default and the value initializeSqlIndicator looks for before deriving a
     * mainframe value.
     */
    private char sqlIndicator = '@';

    /**
     * Leaves the project null, so the SQL indicator stays '@'; setProject later does not derive it
     * again.
     */
    public DDMRemoteAccess()
    {
        this(null);
    }

    /**
     * The SQL indicator is derived here, once, from the project passed in.
     */
    public DDMRemoteAccess(INaturalProject project)
    {
        this.project = project;
        this.initializeSqlIndicator();
    }
    
    public NaturalProjectConnection getConnection()
    {
        return this.connection;
    }

    public void setConnection(NaturalProjectConnection connection)
    {
        this.connection = connection;
    }

    private UtilityProtocol getProtocol()
    {
        return this.protocol;
    }

    private void setProtocol (UtilityProtocol protocol)
    {
        this.protocol = protocol;
    }

    protected String getUtilityErrorMessage()
    {
        return this.utilityErrorMessage;
    }

    protected void setUtilityErrorMessage(String utilityErrorMessage)
    {
        this.utilityErrorMessage = utilityErrorMessage;
    }

    /**
     * Connects the project's connection when host and port are set and it is not already
     * connected, and returns whether it ends up connected. With no project it returns false at
     * once. With host or port missing it only reports the current state, so a connection that is
     * already open still counts.
     */
    public boolean connectToServer()
    {
        INaturalProject project = this.getProject(); 
        if (project == null)
            return false;

        // Reuses a connection set or taken earlier, so repeated calls reconnect the same object.
        if (this.getConnection() == null) 
            this.setConnection(project.getConnection());

        if (hasConnectionParameters() && !this.getConnection().isConnected()) 
        {
            try 
            {
                // After each successful first connect, the SQL identification is replaced with a
                // fresh SqlLogin. A ConnectionException here returns false and skips the second
                // attempt.
                this.getConnection().connect (false);
                this.getConnection().setPalSQLIdentification (new SqlLogin(null));                
            } 
            catch (ConnectionException e) 
            {
                return false;
            }
        }

        // The connection is still closed here only if the first connect returned without throwing
        // yet did not connect. If this retry fails, the failure is reported through the protocol
        // with error 10001.
        if (hasConnectionParameters() && !this.getConnection().isConnected()) 
        {
            try 
            {
                this.getConnection().connect(false);
            } 
            catch (ConnectionException e) 
            {
                this.getProtocol().setNatShortErrorText(e.getMessage());
                this.getProtocol().setNatError(10001);
                return false;
            }
        }

        return this.getConnection().isConnected();
    }

    /**
     * Does nothing when no connection was ever taken or it is already closed, so it can follow a
     * failed connect.
     */
    public void disconnectFromServer()
    {
        if (this.getConnection() == null)
            return;

        if (this.getConnection().isConnected()) 
            this.getConnection().disconnect();
    }

    /**
     * True only for the UNIX, VMS and WINDOWS connection types. Needs a non-null project; its
     * callers reach it only after connectToServer succeeded.
     */
    private boolean isOpenSystemsServer()
    {
        boolean openSystems = false;
        ENaturalProjectConnectionType ndvType = this.getProject().getConnectionProperties().getConnectionType();
        switch (ndvType) 
        {
            case UNIX:
            case VMS:
            case WINDOWS:
                openSystems = true;
                break;
            default:
                openSystems = false;
                break;
        }          
        return openSystems;
    }

    /**
     * Reports the connection's isSecurityInstalled. getDdmSecCheck asks the server only when both
     * this and isOpenSystemsServer are true.
     */
    private boolean isNscInstalled()
    {
        boolean nscInstalled = false;
        nscInstalled = this.getConnection().isSecurityInstalled();
        return nscInstalled;
    }

    /**
     * True only for MAINFRAME. A connection type that is neither this nor an open systems type
     * makes getSqlTables return an empty list.
     */
    public boolean isMainframeServer()
    {
        boolean mainframe = false;
        ENaturalProjectConnectionType ndvType = this.getProject().getConnectionProperties().getConnectionType();
        if (ndvType.equals(ENaturalProjectConnectionType.MAINFRAME)) 
            mainframe = true;
        else
            mainframe = false;
        return mainframe;
    }

    /**
     * Returns 0 unless the caller says it is connected and a connection object exists. The flag is
     * taken as given and is not checked against the connection.
     */
    public int getNatVersion (boolean connected)
    {
        int natVersion = 0;
        if (connected)
        {
            NaturalProjectConnection projectConnection = this.getConnection();
            if (projectConnection != null)
                natVersion = projectConnection.getPalProperties().getNatVersion();
        }

        return natVersion;
    }

    /**
     * Returns an empty list when the connection fails. Otherwise it returns the sorted list from
     * retrieveDatabases and closes the connection again afterwards.
     */
    public List<NaturalDatabase> getDatabaseList()
    {
        List<NaturalDatabase> databases = new ArrayList<>();
        if (this.connectToServer()) 
        {
            databases = retrieveDatabases();
            this.disconnectFromServer();
        }
        return databases;
    }

    /**
     * Pages through the server's databases, one database per reply. Each reply holds an end flag
     * at offset 53 ('Y' ends the list), the dbid at 55-64, a type code at 92 and an open systems
     * version character at 65. Entries with an unknown type code are dropped. The rest go into a
     * set sorted by dbid, so the result is ascending and has no duplicate dbids.
     */
    private List<NaturalDatabase> retrieveDatabases()
    {
        StringBuffer data = new StringBuffer();
        char[] dataArray = new char[DATABASES_BUFFER_LENGTH];
        List<NaturalDatabase> databases = new ArrayList<>();
        DDMType type;
        NaturalDatabase databaseEntry;
        boolean endOfList = false;
        SortedSet<NaturalDatabase> databaseSet = new TreeSet<>(new DatabaseNumberComparator());

        this.setProtocol(new UtilityProtocol(this.getConnection()));
        Arrays.fill(dataArray, ' ');
        data.append(dataArray);
        data.replace(0,2,"00");
        data.replace(2,4,DATABASE_DATA_ID);
        data.replace(13,17,"0000");
        data.replace(20,21,DATABASES_FUNCTION_RETRIEVE);
        data.replace(30,31,"0");
        data.replace(40,41,"0");
        data.replace(50, 51, "0");

        // The request is loaded into the protocol once, before the loop. Later utilityCall calls
        // go out without initandfillUtilityBuffer being called again.
        protocol.initandfillUtilityBuffer(data.toString());

        int rc;                
        do
        {    
            rc = protocol.utilityCall(DATABASES_UTILITY_ID);
            // A nonzero rc ends the loop at once and returns what was collected so far.
            if (rc == 0)
            {
                String outBuffer = protocol.getUtilityBufferStr();
                data.replace(0, DATABASES_BUFFER_LENGTH, outBuffer);
                endOfList = data.charAt(53) == 'Y';
                type = getDatabaseType(data.charAt(92));
                if (type != DDMType.TYPE_UNKNOWN) 
                {
                    databaseEntry = new NaturalDatabase();
                    // A blank or non-numeric dbid field throws NumberFormatException out of the
                    // method.
                    databaseEntry.setDbid(Integer.parseInt(data.substring(55, 65).trim()));
                    databaseEntry.setType(type);
                    // On mainframe the version comes from the same character as the type, so '7'
                    // yields TYPE_ADABAS version 7 and 'A' yields TYPE_ADABAS version 0. On other
                    // servers the version comes from offset 65.
                    databaseEntry.setVersion(this.isMainframeServer() ? getDatabaseVersion(data.charAt(92)): getDatabaseVersion(data.charAt(65)));
                    databaseSet.add(databaseEntry);
                }
            }
        } while ((!endOfList) && (rc == 0));
        // Copies the set in iteration order, which is ascending dbid.
        Iterator<NaturalDatabase> iterator = databaseSet.iterator();
        while (iterator.hasNext())
        {
            databaseEntry = iterator.next();
            databases.add(databaseEntry);
        }        
        return databases;
    }

    /**
     * Maps the type character of a database reply. Any character not listed gives TYPE_UNKNOWN;
     * retrieveDatabases then skips the entry and retrieveDatabase leaves it unfilled.
     */
    private DDMType getDatabaseType (char type)
    {
        DDMType databaseType = DDMType.TYPE_UNKNOWN;
        switch (type)
        {
            case '2':
            case 'O':
                databaseType = DDMType.TYPE_SQL;
                break;
            case '5':
            case '6':
            case '7':
            case '8':
            case 'A':
            case 'B':   
                databaseType = DDMType.TYPE_ADABAS;
                break;
            case 'D':
                databaseType = DDMType.TYPE_DL1;
                break;
            case 'P':
                databaseType = DDMType.TYPE_PROCESS;
                break;
            case 'T':
                databaseType = DDMType.TYPE_XML;
                break;
            case 'V':
                databaseType = DDMType.TYPE_VSAM;
                break;
            default:
                databaseType = DDMType.TYPE_UNKNOWN;
                break;
        }
        return databaseType;
    }

    /**
     * Only the characters '5' to '8' give a version, namely their digit value; every other
     * character gives 0. For example '6' gives 6 and 'B' gives 0.
     */
    private int getDatabaseVersion(char version)
    {
        int databaseVersion = 0;
        Character versionCharacter = version;
        switch (versionCharacter)
        {
            case '5':
            case '6':
            case '7':
            case '8':  
                databaseVersion = Character.digit(version, 10);
                break;
            default:
                databaseVersion = 0;                
        }
        return databaseVersion;
    }

    /**
     * Clears the previous utility error first, so getUtilityErrorMessage reports only this call.
     * Picks the open systems or mainframe reader by connection type. If the connection fails or
     * the type is neither, the list is empty.
     */
    public List<SqlTableItem> getSqlTables (SqlTableSelection selection)
    {
        List<SqlTableItem> sqlTables = new ArrayList<>();
        this.setUtilityErrorMessage("");
        if (this.connectToServer()) 
        {
            if (this.isOpenSystemsServer())
                sqlTables = retrieveSqlTablesOS(selection);
            else if (this.isMainframeServer())
                sqlTables = retrieveSqlTablesMF(selection);
        }
        return sqlTables;
    }

    /**
     * Lists SQL tables on open systems servers by paging. The request holds a five-digit dbid at
     * 20 (for example 7 is sent as 00007), followed by owner and name patterns. Each reply has the
     * SQL return code at 153-156, the entry count at 157-159, and entries 65 characters apart
     * starting at 160: owner 32 characters, name 32, then one type character. For two entries, the
     * owners start at 160 and 225, the names at 192 and 257, and the types are at 224 and 289.
     */
    private List<SqlTableItem> retrieveSqlTablesOS (SqlTableSelection selection)
    {
        StringBuffer data = new StringBuffer();
        char[] dataArray = new char[SQLTABLES_BUFFER_LENGTH_OS];
        int sqlReturnCode = 0;
        List<SqlTableItem> sqlTables = new ArrayList<>();
        SqlTableItem item;

        String dbidString = String.format("%05d", selection.getDbid());
        int rc;
        int numberOfTables = 0;
        int ownerStart;
        int ownerEnd;
        int nameStart;
        int nameEnd;
        int typeOff;

        this.setProtocol(new UtilityProtocol(this.getConnection())); 
        Arrays.fill(dataArray, ' ');
        data.append(dataArray);
        data.replace(0,2,"00");
        data.replace(2,4,SQLTABLES_DATA_ID);
        data.replace(13,17,"0000");
        data.replace(20,25,dbidString);
        data.replace(25,57,selection.getOwner());
        data.replace(57,79,selection.getName());
        // Offsets 153 and 157 are the same positions that are read back as return code and table
        // count.
        data.setCharAt(153, '0');
        data.setCharAt(157, '0');

        do
        {                
            protocol.initandfillUtilityBuffer(data.toString());
            rc = protocol.utilityCall(SQLTABLES_UTILITY_ID);

            if (rc == 0)
            {
                String outBuffer = protocol.getUtilityBufferStr();
                
                String id = outBuffer.substring(2, 4);
                // An error reply still goes on to the parsing below. Its text from offset 24 is
                // kept and logged only when it is not blank.
                if (id.equals(SQLTABLES_ERROR_DATA_IDENTIFIER)) 
                {
                    String utilityErrorMessage = this.getProtocol().getUtilityBufferStr().substring(24).trim(); 
                    if (utilityErrorMessage.length() > 0) 
                    {
                        this.setUtilityErrorMessage(utilityErrorMessage);
                        NaturalLog.log(IStatus.WARNING, IStatus.OK, utilityErrorMessage, null);
                    }
                }

                // The reply becomes the next request, with the data id switched to
                // SQLTABLES_DATA_ID2, so the server receives its own state back on the next call.
                data.replace(0, SQLTABLES_BUFFER_LENGTH_OS, outBuffer);
                data.replace(2,4,SQLTABLES_DATA_ID2);
                numberOfTables = 0;
                    
                // A blank return code or count sets rc to -1, which ends the loop after this
                // reply's entries are read. A nonzero SQL return code ends the loop the same way.
                if (data.substring(153, 157).trim().length() > 0) 
                    sqlReturnCode = Integer.parseInt (data.substring(153, 157).trim());
                else
                    rc = -1;

                if (data.substring(157, 160).trim().length() > 0) 
                    numberOfTables = Integer.parseInt (data.substring(157, 160).trim());
                else
                    rc = -1;

                ownerStart = 160;
                ownerEnd = 192;
                nameStart = 192;
                nameEnd = 224;
                typeOff = 224;

                for (int i = 0; i < numberOfTables; i++)
                {
                    item = new SqlTableItem();
                    item.setOwner(data.substring(ownerStart, ownerEnd).trim());
                    item.setName(data.substring(nameStart, nameEnd).trim());
                    item.setType(data.charAt(typeOff));
                    sqlTables.add(item);

                    ownerStart += 65;
                    ownerEnd += 65;
                    nameStart += 65;
                    nameEnd += 65;
                    typeOff += 65;
                }
            }
        } while ((rc == 0) && (sqlReturnCode == 0));
        return sqlTables;
    }

    /**
     * Lists SQL tables on mainframe servers. The first request uses the newer layout with
     * SQLTABLES_DATA_ID2. If the first reply has the error data id, the request is rebuilt in the
     * older layout and sent again, and all later replies are parsed with that layout.
     */
    private List<SqlTableItem> retrieveSqlTablesMF (SqlTableSelection selection)
    {
        StringBuffer data = new StringBuffer();
        char[] dataArray = new char[SQLTABLES_BUFFER_LENGTH_MF];
        int sqlReturnCode = 0;
        List<SqlTableItem> sqlTables = new ArrayList<>();
        SqlTableItem item;

        int rc;
        int numberOfTables = 0;
        int ownerStart = 0;
        int ownerEnd = 0;
        int nameStart = 0;
        int nameEnd = 0;
        int typeOff = 0;
        int sqlReturnCodeBegin = 0;
        int sqlReturnCodeEnd = 0;
        int numberOfTablesBegin = 0;
        int numberofTablesEnd = 0;
        int offsetNextItem = 0;
        boolean useNewInterface = true;
        boolean init = true;

        this.setProtocol(new UtilityProtocol(this.getConnection())); 

        Arrays.fill(dataArray, ' ');
        data.append(dataArray);
        data.replace(0,2,"00");
        data.replace(2,4,SQLTABLES_DATA_ID2);
        data.replace(13,17,"0000");
        data.replace(20,52,selection.getOwner());
        data.replace(52, 83, selection.getName());
        data.setCharAt(148, '0');
        data.setCharAt(152, '0');

        do 
        {                
            protocol.initandfillUtilityBuffer(data.toString());
            rc = protocol.utilityCall(SQLTABLES_UTILITY_ID);

            if (rc == 0)
            {
                String outBuffer = protocol.getUtilityBufferStr();
                if (init)
                {
                    init = false;
                    // an error reply to the first call means the server only knows the old interface
                    String id = outBuffer.substring(2, 4);
                    useNewInterface = !id.equals(SQLTABLES_ERROR_DATA_IDENTIFIER);
                    if (!useNewInterface)
                    {
                        Arrays.fill(dataArray, ' ');
                        data.setLength(0);
                        data.append(dataArray);
                        data.replace(0,2,"00");
                        data.replace(2,4,SQLTABLES_DATA_ID);
                        data.replace(13,17,"0000");
                        data.replace(20,28,selection.getOwner());
                        data.replace(28,46,selection.getName());
                        data.setCharAt(72, '0');
                        data.setCharAt(76, '0');
                    }
                    // continue jumps to the loop condition, where rc is 0 and sqlReturnCode is
                    // still 0, so the rebuilt request is sent in the next pass.
                    if (!useNewInterface) 
                        continue;
                }
                // Newer layout: return code at 148-151, count at 152-154, entries 65 apart from
                // 155 (owner 32, name 32, type 1). Older layout: return code at 72-75, count at
                // 76-78, entries 27 apart from 79 (owner 8, name 18, type 1). So the second older
                // entry has its owner starting at 106, its name at 114 and its type at 132.
                sqlReturnCodeBegin = (useNewInterface)? 148 : 72;
                sqlReturnCodeEnd = (useNewInterface)? 152 : 76;
                numberOfTablesBegin = (useNewInterface)? 152 : 76;
                numberofTablesEnd = (useNewInterface)? 155 : 79;
                ownerStart = (useNewInterface)? 155 : 79;
                ownerEnd = (useNewInterface)? 187 : 87;
                nameStart = (useNewInterface)? 187 : 87;
                nameEnd = (useNewInterface)? 219 : 105;
                typeOff = (useNewInterface)? 219 : 105;
                offsetNextItem = (useNewInterface)? 65 : 27;
                // The reply is copied over the request unchanged. Unlike the open systems reader,
                // the next call sends back the reply's own data id.
                data.replace(0, SQLTABLES_BUFFER_LENGTH_MF, outBuffer);
                numberOfTables = 0;

                // As in the open systems reader, a blank return code or count stops the loop after
                // this reply by setting rc to -1.
                if (data.substring(sqlReturnCodeBegin, sqlReturnCodeEnd).trim().length() > 0) 
                    sqlReturnCode = Integer.parseInt (data.substring(sqlReturnCodeBegin, sqlReturnCodeEnd).trim());
                else
                    rc = -1;

                if (data.substring(numberOfTablesBegin, numberofTablesEnd).trim().length() > 0) 
                    numberOfTables = Integer.parseInt (data.substring(numberOfTablesBegin, numberofTablesEnd).trim());
                else
                    rc = -1;

                for (int i = 0; i < numberOfTables; i++)
                {
                    item = new SqlTableItem();
                    item.setOwner(data.substring(ownerStart, ownerEnd).trim());
                    item.setName(data.substring(nameStart, nameEnd).trim());
                    item.setType(data.charAt(typeOff));
                    sqlTables.add(item);

                    ownerStart += offsetNextItem;
                    ownerEnd += offsetNextItem;
                    nameStart += offsetNextItem;
                    nameEnd += offsetNextItem;
                    typeOff += offsetNextItem;
                }
            }
        } while ((rc == 0) && (sqlReturnCode == 0));

        return sqlTables;
    }

    /**
     * Returns an empty list when the connection fails.
     */
    public List<XmlDoctypeItem> getXmlDoctypes (XmlDoctypeSelection selection)
    {
        List<XmlDoctypeItem> docTypes = new ArrayList<>();
        if (this.connectToServer()) 
            docTypes = retrieveXmlDoctypes(selection);
        return docTypes;
    }

    /**
     * Lists the XML doctypes that match a pattern for one dbid. It keeps paging while the reply's
     * return code at 4940-4943 equals XML_DOCTYPES_INCOMPLETE. Each reply holds a count at 35-39
     * and, from offset 40, that many doctypes of four entries each. Every entry is an indicator
     * digit, a four-digit length and the value. On Unicode servers each character takes two
     * positions, so a length of 0005 reads ten positions, which getXmlDoctypeEntry turns back into
     * five characters.
     */
    private List<XmlDoctypeItem> retrieveXmlDoctypes (XmlDoctypeSelection selection)
    {
        List<XmlDoctypeItem> docTypes = new ArrayList<XmlDoctypeItem>();
        StringBuffer data = new StringBuffer();
        char[] dataArray = new char[XML_DOCTYPES_BUFFER_LENGTH];

        int rc = 0;
        int xmlReturnCode = 0;
        int off = 40;

        boolean xmlDoctypeUnicode = this.isXmlDoctypeUnicode();

        this.setProtocol(new UtilityProtocol(this.getConnection()));

        Arrays.fill(dataArray, ' ');
        data.append(dataArray);
        data.replace(0,2,"00");
        data.replace(2,4, isXmlDoctypeUnicode()? XML_DOCTYPES_UNICODE_DATA_ID: XML_DOCTYPES_ALPHA_DATA_ID);
        data.replace(13,17,"0000");
        data.replace(20,24,String.format("%05d", selection.getDbid()));
        data.replace(25,34,selection.getPattern());
        data.replace(35,39,"00000");
        data.replace(4940,4944,"00000");
        
        do 
        {
            protocol.initandfillUtilityBuffer(data.toString());
            rc = protocol.utilityCall(XML_DOCTYPES_UTILITY_ID);

            if (rc == 0)
            {
                String outBuffer = protocol.getUtilityBufferStr();
                data.replace(0, XML_DOCTYPES_BUFFER_LENGTH, outBuffer);
                // Each reply starts its entries at 40 again, because the whole reply replaced the
                // buffer.
                off = 40;
                // Both numbers are parsed without a blank check, so a blank or non-numeric field
                // throws NumberFormatException out of the method.
                xmlReturnCode = Integer.parseInt (data.substring(4940,4944).trim());
                int numberOfDoctypes = Integer.parseInt(data.substring(35,40).trim());    
                for (int i = 0; i < numberOfDoctypes; i++)
                {
                    XmlDoctypeItem item = new XmlDoctypeItem();                    
                    for (int k = 0; k < XML_DOCTYPE_MAX_IND; k++)
                    {
                        // each entry: one indicator digit, a four digit length, then the value
                        int itemIndicator = Integer.parseInt(Character.toString(data.charAt(off)));
                        off++;
                        int itemLength =  Integer.parseInt(data.substring(off, off + 4).trim());
                        itemLength = ((xmlDoctypeUnicode)? itemLength * 2 : itemLength);
                        off += 4;                        
                        // The indicator, not the entry's position, chooses the item property.
                        // Indicators outside 1-4 set nothing.
                        switch(itemIndicator)
                        {
                            case XML_DOCTYPES_IND_INOID:
                                item.setInoid(this.getXmlDoctypeEntry(data.substring(off, off + itemLength)));
                                off += itemLength;
                                break;
                            case XML_DOCTYPES_IND_INOSCHEMA:
                                item.setSchema(this.getXmlDoctypeEntry(data.substring(off, off + itemLength)));
                                off += itemLength;
                                break;
                            case XML_DOCTYPES_IND_INOCOLLECTION:
                                item.setCollection(this.getXmlDoctypeEntry(data.substring(off, off + itemLength)));
                                off += itemLength;
                                break;
                            case XML_DOCTYPES_IND_INODOCTYPE:
                                item.setDoctype(this.getXmlDoctypeEntry(data.substring(off, off + itemLength)));
                                off += itemLength;
                                break;
                            default:
                                break;                          
                        }
                    }
                    docTypes.add(item);
                }
            }
        } while ((rc == 0) && (xmlReturnCode == XML_DOCTYPES_INCOMPLETE));

        return docTypes;
    }

    /**
     * Reduces the server's Natural version to its leading two digits and treats 62 or above as
     * Unicode. For example, 8232 becomes 823, then 82, and gives true; 611 becomes 61 and gives
     * false.
     */
    private boolean isXmlDoctypeUnicode()
    {
        int natVersion = 0;
        natVersion = this.getConnection().getPalProperties().getNatVersion();
        // reduce the version number to its first two digits
        while (natVersion >= 99) 
            natVersion /= 10;
        
        return (natVersion >= 62);
    }

    /**
     * Extracts the text of one doctype value. Without Unicode, all positions are copied. With
     * Unicode, every second position is taken, starting at 1 when position 1 is not blank. So ' A
     * B' yields 'AB' from positions 1 and 3, and 'A B ' yields 'AB' from positions 0 and 2.
     */
    private String getXmlDoctypeEntry (String buffer)
    {
        StringBuffer sb = new StringBuffer();

        boolean xmlDoctypeUnicode = this.isXmlDoctypeUnicode();
        int len = buffer.length();
        boolean bigEndianMode = len > 1 && buffer.charAt(1) != ' ';
        int startIndex = (xmlDoctypeUnicode && bigEndianMode ? 1 : 0);
        int inc = xmlDoctypeUnicode? 2 : 1;

        for (int i = startIndex; i < len; i += inc)
            sb.append(buffer.charAt(i));
        return sb.toString();
    }

    public INaturalProject getProject()
    {
        return this.project;
    }

    public void setProject (INaturalProject project)
    {
        this.project = project;
    }

    /**
     * Asks the connected server to generate TYPE_ADABAS DDM source lines for a dbid and file
     * number, and returns null when the connection fails. Any failure is rethrown as a plain
     * Exception that carries only the message. The finally block closes the connection in every
     * case once connected.
     */
    public String[] generateAdabasDDM(int dbid, int fnr, String password) throws Exception
    {
        String[] ddmSourceLines  = null;
        if (this.connectToServer())
        {
            INaturalServer pal = this.getConnection();

            try 
            {
                ddmSourceLines = pal.generateAdabasDdm(dbid, fnr, password);               
            } 
            catch (Exception e) 
            {
                throw new Exception(e.getMessage());    
            }
            finally 
            {
                this.disconnectFromServer();
            }            
        }
        return ddmSourceLines;
    }

    /**
     * Works like generateAdabasDDM, but for an SQL table; an empty owner is sent as
     * NO_TABLE_OWNER.
     */
    public String[] generateSqlDDM (int dbid, int fnr, String tableOwner, String tableName) throws Exception
    {
        String[] ddmSourceLines  = null;
        if (this.connectToServer())
        {
            INaturalServer pal = this.getConnection();
            tableOwner = (tableOwner.length() > 0)? tableOwner : NO_TABLE_OWNER;

            try 
            {
               ddmSourceLines = pal.generateSqlDdm(dbid, fnr, tableOwner, tableName);
            } 
            catch (Exception e) 
            {
                throw new Exception(e.getMessage());    
            }
            finally 
            {
                this.disconnectFromServer();
            }            
        }
        return ddmSourceLines;
    }

    /**
     * Works like generateAdabasDDM, but for an XML doctype given by its inoid, schema, collection
     * and doctype values, as listed by getXmlDoctypes.
     */
    public String[] generateXmlDDM (int dbid, int fnr, String inoId, String schema, String collection, String doctype) throws Exception
    {
        String[] ddmSourceLines  = null;
        if (this.connectToServer())
        {
            INaturalServer pal = this.getConnection();
            try 
            {
               ddmSourceLines = pal.generateXmlDdm(dbid, fnr, inoId, schema, collection, doctype);
            } 
            catch (Exception e) 
            {
                throw new Exception(e.getMessage());    
            }
            finally 
            {
                this.disconnectFromServer();
            }
        }
        return ddmSourceLines;
    }

    /**
     * True only for a non-empty host and a positive port; otherwise connectToServer makes no
     * connect attempt.
     */
    private boolean hasConnectionParameters()
    {
        String host = this.getProject().getConnectionProperties().getHost();
        int port = this.getProject().getConnectionProperties().getPort();
        return (host.length() > 0 && port > 0);
    }

    /**
     * Opens and closes its own connection through getDatabaseInfo. Returns TYPE_UNKNOWN directly
     * only when there is no project. Otherwise it returns the type of whatever getDatabaseInfo
     * gives back, including the fresh entry returned when connecting fails.
     */
    public DDMType getDDMType(int dbid)
    {
        DDMType type = DDMType.TYPE_UNKNOWN;
        INaturalProject project = this.getProject(); 
        if(project != null)
        {
            INaturalDatabase database = this.getDatabaseInfo(dbid);
            type = database.getType();
        }
        return type;
    }

    /**
     * Same as getDDMType(int), but leaves connecting to the caller. With connected false, the type
     * comes from a fresh, unfilled database entry.
     */
    public DDMType getDDMType (int dbid, boolean connected)
    {
        DDMType type = DDMType.TYPE_UNKNOWN;
        INaturalProject project = this.getProject(); 
        if(project != null)
        {
            INaturalDatabase database = this.getDatabaseInfo(dbid, connected);
            type = database.getType();
        }
        return type;
    }

    /**
     * Opens a connection just for the product check and closes it again.
     */
    public boolean isPredictInstalled()
    {
        boolean predictInstalled = false;
        if (this.connectToServer())
        {
            predictInstalled = this.getProducts();
            this.disconnectFromServer();
        }
        return predictInstalled;
    }

    /**
     * Looks up the file with an empty field name and base fields only. Only an exception counts as
     * missing, such as response 9 raising the not-found message, and the exception text is logged.
     * A nonzero call or utility return code just ends the lookup, so the file then counts as
     * existing.
     */
    public boolean predictFileExists (String file)
    {
        boolean predictFileExists = false;
        if (this.connectToServer())
        {
            try
            {
                this.getPredictFieldInfo(PredictFunction.PRD_FCT_FIELD_INFO, file, "", true, null);
                predictFileExists = true;
            }
            catch (Exception e)
            {
                predictFileExists = false;
                NaturalLog.logError (e.getMessage(), null);
            }
            this.disconnectFromServer();
        }
        return predictFileExists;
    }

    /**
     * Builds a 35-character request by appending: PRODUCTS_VP_NAME at 0-7, PRODUCTS_DATA_ID at
     * 10-11, blanks up to 31 and PRODUCTS_PREDICT at 32-34. The reply's utility return code at
     * 21-24 must be 0, and the product count at 28-31 must lie between 1 and PRODUCTS_MAX_OCC; for
     * example 0003 gives true and 0000 gives false. Neither field is trimmed, so blanks there
     * throw NumberFormatException.
     */
    private boolean getProducts()
    {
        boolean predictInstalled = false;
        StringBuffer data = new StringBuffer();
        this.setProtocol(new UtilityProtocol(this.getConnection()));

        data.append(PRODUCTS_VP_NAME);
        data.append("  ");
        data.append(PRODUCTS_DATA_ID);
        data.append("        ");
        data.append(" ");
        data.append("    ");
        data.append("   ");
        data.append("    ");
        data.append(PRODUCTS_PREDICT);
        protocol.initandfillUtilityBuffer(data.toString());
        int rc = protocol.utilityCall(PRODUCTS_UTILITY_ID);

        if (rc == 0)
        {
            String outBuffer = protocol.getUtilityBufferStr();
            String utilityRcString = outBuffer.substring(21, 25);
            int utilityRc = Integer.parseInt(utilityRcString);
            
            if (utilityRc == 0)
            {
                String products = outBuffer.substring(28, 32);
                int numberOfProducts = Integer.parseInt(products);    
                predictInstalled = (numberOfProducts > 0 &&  numberOfProducts <= PRODUCTS_MAX_OCC);
            }
        }

        return predictInstalled;
    }

    /**
     * Returns the occurrence count Predict holds for one field of a file. It returns 0 when
     * connecting fails, the lookup throws or nothing comes back, and it closes the connection
     * afterwards.
     */
    public int getOccurrences(String file, String field)
    {
        int numberOfOccurrences = 0;
        List<IField> predictField = new ArrayList<>();
        if (this.connectToServer())
        {
            try
            {
                predictField = getPredictFieldInfo(PredictFunction.PRD_FCT_FIELD_OCC, file, field, true, null);
            }
            catch (Exception e)
            {
                numberOfOccurrences = 0;
            }
            if (predictField.size() > 0)
            {
                numberOfOccurrences = ((PredictField)predictField.get(0)).getOccurrences();
            }
            this.disconnectFromServer();
        }
        return numberOfOccurrences;
    }

    /**
     * Delegates with baseFieldsOnly false, so redefinitions and counter fields are included.
     */
    public List<IField> getFields(IDDM ddm)
    {
        return this.getFields (ddm, false);
    }


    /**
     * Delegates without merging DDM format data into the Predict fields.
     */
    public List<IField> getFields(IDDM ddm, boolean baseFieldsOnly)
    {
        return this.getFields (ddm, baseFieldsOnly, false);
    }

    /**
     * Replaces each DDM field by its Predict description when Predict is installed and knows the
     * file; otherwise it returns the DDM's own fields. Fields of type '*', and names starting with
     * FIELD_NAME_INDICATOR or FIELD_LENGTH_INDICATOR, are kept as they are. A field Predict cannot
     * describe, or whose lookup throws, also stays as the DDM field. Every path returns a new
     * list.
     */
    @Override
    public List<IField> getFields(IDDM ddm, boolean baseFieldsOnly, boolean mergeFields)
    {
        List<IField> fields = new ArrayList<>();
        List<IField> predictFields;

        String file = ddm.getHeader().getName();
        // isPredictInstalled and predictFileExists each open and close their own connection before
        // the field loop connects again.
        if (isPredictInstalled() && this.predictFileExists (file))
        {
            if (this.connectToServer())
            {
                for (IField field : ddm.getFields())
                {
                    String name = field.getName();
                    if(field.getType() == '*' || name.startsWith(FIELD_NAME_INDICATOR)|| name.startsWith(FIELD_LENGTH_INDICATOR))
                    {
                        fields.add(field);
                    }
                    else
                    {
                        try
                        {
                            // One DDM field may expand to several Predict fields: the field
                            // itself, its redefinition fields and generated counter fields. The
                            // cast requires each such DDM field to be a PropertyAwareObject, whose
                            // parent becomes the parent of the first Predict field.
                            predictFields = getPredictFieldInfo(PredictFunction.PRD_FCT_FIELD_INFO, file, name, baseFieldsOnly, ((PropertyAwareObject) field).getParent());
                        }
                        catch (Exception e)
                        {
                            predictFields = new ArrayList<>();
                        }
                        if (predictFields.size() > 0)
                            fields.addAll(predictFields);
                        else
                            fields.add(field);
                    }
                }
                // Counter fields are moved only when the full lookup was requested, since
                // baseFieldsOnly lookups create no counter fields.
                if (!baseFieldsOnly)
                    this.moveCounterVariables(fields);
                this.disconnectFromServer();
                // Merging uses only the DDM data each Predict field holds, so it runs after the
                // connection is closed.
                if (mergeFields)
                    fields = mergeDDMAndPredictFields (fields);
            }
        }
        else
        {
            fields = ddm.getFields();
        }

        return new ArrayList<>(fields);
    }

    /**
     * Copies format, length and precision from the DDM field of the same name into each Predict
     * field, changing the fields in place and returning the same list. If the DDM field is of type
     * 'M' or 'P', a Predict field without occurrences also gets the Field default occurrence count
     * for that type. Fields Predict did not describe, and names missing from the DDM, are left
     * untouched.
     */
    private List<IField> mergeDDMAndPredictFields (List<IField> ddmLines)
    {
        for (IField field: ddmLines)
        {
            if (field instanceof IPredictField)
            {
                PredictField predictField = (PredictField)field;
                DDM ddm = predictField.getDDM();
                Field ddmField = ddm.getHashField(predictField.getName());
                if (ddmField != null)
                {
                    predictField.setFormat(ddmField.getFormat());
                    predictField.setLength(ddmField.getLength());
                    predictField.setPrecision(ddmField.getPrecision());

                    switch (ddmField.getType())
                    {
                        case 'M':
                            if (predictField.getOccurrences() == 0)
                                predictField.setOccurrences(Field.DEFAULT_MU_ARRAY_OCCURRENCES);
                            break;
                        case 'P':
                            if (predictField.getOccurrences() == 0)
                                predictField.setOccurrences(Field.DEFAULT_PE_ARRAY_OCCURRENCES);
                            break;
                    }
                }
            }
        }
        return ddmLines;
    }

    /**
     * Moves each counter field in front of the nearest group before it. A counter is a field named
     * with COUNTER_VARIABLE_PREFIX, at level 2 or deeper, and directly followed by a field of type
     * 'M'. The backward search checks indexes down to 1 for type 'G' or 'P'. The counter is
     * removed and inserted at that group's index with the group's level. Example: [A, G level 1,
     * X, C*M level 2, M] becomes [A, C*M level 1, G, X, M].
     */
    private void moveCounterVariables (List<IField> fields)
    {
        int size = fields.size();
        int newLevel = 1;
        int oldPosition = 0;
        int newPosition = 0;
        for (int i = 0; i < size; i++)
        {
            IField field = fields.get(i); 
            boolean counterFound = false;
            if (field.getName().startsWith(COUNTER_VARIABLE_PREFIX) && field.getLevel() >= 2)
            {
                if (i + 1 < size)
                {
                    field = fields.get(i + 1);
                    if (field.getType() == 'M')
                    {
                        counterFound = true;
                        oldPosition = i;
                    }
                }
            }
        
            if (counterFound) 
            {
                for (int k = oldPosition - 1; k > 0; k--)
                {
                    field = fields.get(k);
                    if ((field.getType() == 'G') || (field.getType() == 'P'))
                    {
                        newPosition = k;
                        newLevel = field.getLevel();
                        break;
                    }
                }
            }
            if (counterFound)
            {
                field = fields.remove(oldPosition);
                // If the model rejects the level, the exception is ignored: the counter keeps its
                // old level but is still moved.
                try
                {
                    field.setLevel(newLevel);   
                }
                catch (DDMModelInvalidInputException e)
                {
                }
                fields.add(newPosition, field);
            }
        }
    }

    /**
     * Pages through Predict's description of one field, or of a whole file when field is empty,
     * sending each reply back as the next request. The reply holds the utility return code at
     * 21-24 and a Predict response at 348-352. Response 9 throws the not-found message, 1 ends the
     * lookup normally, and any other nonzero value throws with the code. A nonzero call or utility
     * return code ends the lookup without an exception and returns what was collected.
     */
    private List<IField> getPredictFieldInfo (PredictFunction function, String file, String field, boolean baseFieldOnly, PropertyAwareObject parent) throws Exception
    {
        PropertyAwareObject o = parent;
        List<PredictField> fields = new ArrayList<>();
        PredictField predictField;

        StringBuffer data = new StringBuffer();
        char[] dataArray = new char[GETFLD_BUFFER_LENGTH];
        String outBuffer = "";
        int rc;
        int utilityRc;
        int response;
        int level;
        int numOfRedef = 0;
        int baseLevel = 0;
        boolean finished = false;
        boolean firstCall = true;

        this.setProtocol(new UtilityProtocol(this.getConnection())); 
        Arrays.fill(dataArray, ' ');
        data.append(dataArray);
        // Request fields are written by offset: GETFLD_VP_NAME from 0, '1' at 8, GETFLD_DATA_ID
        // from 10, '0' at 20, the function character at 28, the file name from 29, the field name
        // from 61 and zeros from 93.
        data.replace(0,7,GETFLD_VP_NAME);
        data.setCharAt(8,'1');
        data.replace(10,11,GETFLD_DATA_ID);
        data.append("        ");
        data.setCharAt(20, '0');
        data.setCharAt(28, function.toString().charAt(0));
        data.replace(29,29 + file.length(), file);
        data.replace(61, 61 + field.length(), field);
        data.replace(93, 97, "00000");

        do
        {
            protocol.initandfillUtilityBuffer(data.toString());
            rc = protocol.utilityCall(GETFLD_UTILITY_ID);

            if (rc != 0)
                break;

            outBuffer = protocol.getUtilityBufferStr();
            data.replace(0, GETFLD_BUFFER_LENGTH, outBuffer);
            utilityRc = Integer.parseInt(outBuffer.substring(21, 25).trim());

            if (utilityRc != 0)
                break;

            String responseStr = outBuffer.substring(348, 353).trim();
            if (responseStr.length() != 0)
            {
                response = Integer.parseInt(outBuffer.substring(348, 353).trim());
                if (response != 0)
                {
                    if (response == 9)
                        throw new Exception(Messages.getString("DDMRemoteAccess.NoPredictFileFound"));
                    else if (response == 1)
                    {
                        finished = true;
                        break;
                    }
                    else
                        throw new Exception (String.format(Messages.getString("DDMRemoteAccess.ResponseCodeFromPredict"),response));
                }
            }
            else
            {
                // With no response code and no field name there is nothing to read, so the lookup
                // stops; this lets predictFileExists return without error.
                if (field.length() == 0)
                    break;
            }

            switch (function)
            {  
                // The occurrence function reads one reply: the count at 98-100 goes into the only
                // field returned.
                case PRD_FCT_FIELD_OCC:
                    predictField = new PredictField();
                    int occ = Integer.parseInt(outBuffer.substring(98, 101).trim());
                    predictField.setOccurrences(occ);
                    fields.add(predictField);
                    finished = true;
                    break;

                // Reply layout for field info: level digit at 99, format at 100, length text at
                // 101-104, field type at 105, counter flag at 106, occurrences at 107-109, name at
                // 61-92 and remarks at 164-193. The value passed to setEditMask is at 194-247, the
                // periodic group flag is at 248, and the first reply also holds the redefinition
                // count at 250-251.
                case PRD_FCT_FIELD_INFO:
                    predictField = new PredictField();
                    level = Integer.parseInt(String.valueOf(outBuffer.charAt(99)).trim());

                    // Only the first reply decides whether to keep reading. With redefinitions,
                    // its level becomes the base level; without them, this field is the only one
                    // returned.
                    if (firstCall)
                    {
                        numOfRedef = Integer.parseInt(outBuffer.substring(250, 252).trim());    
                        if (numOfRedef > 0)
                            baseLevel = level;
                        else
                            finished = true;
                    }

                    char type = outBuffer.charAt(105);
                    // a field back on the base level ends one redefinition
                    if ( !firstCall && ( type != 'R' ) && ( level <= baseLevel ) )                        
                    {
                        // Example: a first field at level 1 with one redefinition sets baseLevel
                        // to 1. A following 'R' field at level 1 and a level 2 field are kept. The
                        // next non-'R' field at level 1 drops the count to 0 and ends the loop
                        // without being added.
                        finished = (--numOfRedef) == 0;                                               
                        if (finished)
                            break;
                    }

                    // Base-only lookups stop after the current field, which is still added.
                    if (baseFieldOnly)
                        finished = true;
                                          
                    String name = outBuffer.substring(61, 93).trim();
                    char format = outBuffer.charAt(100);
                    String lengthStr = outBuffer.substring(101, 105).trim();
                    int length, precision;
                    try
                    {
                        // Length or precision text that cannot be parsed falls back to 0 instead
                        // of failing the lookup; the occurrence count below does the same.
                        length = predictField.parseLength(null, lengthStr);
                    }
                    catch (DDMModelInvalidInputException e)
                    {
                        length = 0;
                    }
                    try
                    {                    
                        precision = predictField.parsePrecision(lengthStr);
                    }
                    catch (DDMModelInvalidInputException e)
                    {                    
                        precision = 0;
                    }

                    try
                    {
                        occ = Integer.parseInt(outBuffer.substring(107, 110).trim());
                    }
                    catch (NumberFormatException e)
                    {
                        occ = 0;
                    }
                    String em = outBuffer.substring(194, 248).trim();
                    String comments = outBuffer.substring(164, 194).trim();

                    // 'R' fields keep only type, level and name. 'G' and 'P' fields add no format
                    // data, and a 'P' field also takes its occurrence generation flag from offset
                    // 248, where 'Y' means true. Every other type carries format, length and
                    // precision.
                    switch (type)
                    {
                        case 'R':
                            predictField.setType('R');
                            predictField.setLevel(level);
                            predictField.setName(name);
                            break;                            
    
                        case 'G':
                        case 'P':
                            predictField.setType(type);
                            predictField.setLevel(level);
                            predictField.setName(name);
                            if (type == 'P')
                            {
                                boolean genOcc = (outBuffer.substring(248, 249).charAt(0) == 'Y');
                                predictField.setGenerateOccurrencesForPeriodicGroup(genOcc);
                            }
                            break;

                    default:
                        predictField.setType(type);
                        predictField.setLevel(level);
                        predictField.setName(name);
                        predictField.setFormat(format);
                        predictField.setLength(length);
                        predictField.setPrecision(precision);
                        break;
                    }

                    // Occurrences, the value from 194-247 and remarks are set only when present,
                    // and never on 'R' fields.
                    if (type != 'R')
                    {
                        if (occ > 0)
                            predictField.setOccurrences(occ);

                        if (em.length() > 0)
                            predictField.setEditMask(em);

                        if (comments.length() > 0)
                            predictField.setRemarks(comments);
                    }

                    // The first field takes the caller's parent and then becomes o, the parent of
                    // every later field from this lookup.
                    if (firstCall)
                    {
                        predictField.setParent(o);
                        o = predictField;
                    }
                    else
                    {
                        predictField.setParent(o);
                    }

                    fields.add(predictField);

                    if (!baseFieldOnly)
                    {
                        // A 'C' flag adds a field named with COUNTER_VARIABLE_PREFIX, so for a
                        // field named AB the counter is named C*AB. It goes before the field just
                        // added, at the same level and with no type set. moveCounterVariables
                        // later looks for exactly this order: the counter followed by the field.
                        if (outBuffer.charAt(106) == 'C')
                        {
                            predictField = new PredictField();
                            predictField.setLevel(level);
                            predictField.setName(String.format("%s%s", COUNTER_VARIABLE_PREFIX, name));
                            predictField.setParent(o);
                            fields.add(fields.size() - 1, predictField);
                        }
                    }
                    firstCall = false;
                    break;

                // Any other function stops after one reply.
                default:
                    finished = true;
                    break;
            }
        } while(!finished);

        return new ArrayList<>(fields);
    }

    /**
     * Looks up one dbid with DATABASES_FUNCTION_DBTYPE; the dbid is written unpadded from offset
     * 30, so 42 is sent as 42. Dbid, type and version are filled only when the call succeeds and
     * the type code at 92 is known; otherwise the fresh entry is returned unfilled. The version is
     * read as in retrieveDatabases.
     */
    private NaturalDatabase retrieveDatabase (int dbid)
    {
       StringBuffer data = new StringBuffer();
       char[] dataArray = new char[DATABASES_BUFFER_LENGTH];
       DDMType type;
       NaturalDatabase databaseEntry;
       databaseEntry = new NaturalDatabase();
       String dbidStr = Integer.toString(dbid);

       this.setProtocol(new UtilityProtocol(this.getConnection()));
       Arrays.fill(dataArray, ' ');
       data.append(dataArray);
       data.replace(0,2,"00");
       data.replace(2,4,DATABASE_DATA_ID);
       data.replace(13,17,"0000");
       data.replace(20,21,DATABASES_FUNCTION_DBTYPE);
       data.replace(30,30 + dbidStr.length(), dbidStr);
       data.replace(40,41,"0");
       data.replace(50,51,"0");
       protocol.initandfillUtilityBuffer(data.toString());    
       int rc = protocol.utilityCall(DATABASES_UTILITY_ID);
       if (rc == 0) 
       {
           String outBuffer = protocol.getUtilityBufferStr();
           data.replace(0, DATABASES_BUFFER_LENGTH, outBuffer);
           type = getDatabaseType(data.charAt(92));
           if (type != DDMType.TYPE_UNKNOWN)
           {
               databaseEntry.setDbid(dbid);
               databaseEntry.setType(type);
               databaseEntry.setVersion(this.isMainframeServer() ? getDatabaseVersion(data.charAt(92)): getDatabaseVersion(data.charAt(65)));
           }
      }
      return databaseEntry;
    }

    /**
     * Opens and closes its own connection; returns an unfilled entry when connecting fails.
     */
    public INaturalDatabase getDatabaseInfo(int dbid)
    {
        NaturalDatabase database = new NaturalDatabase();
        if (this.connectToServer()) 
        {
            database = retrieveDatabase(dbid);
            this.disconnectFromServer();
        }
        return database;
    }

    /**
     * Leaves connecting to the caller. With connected false, no request is sent and an unfilled
     * entry is returned.
     */
    public INaturalDatabase getDatabaseInfo(int dbid, boolean connected)
    {
        NaturalDatabase database = new NaturalDatabase();
        if (connected)
            database = retrieveDatabase(dbid);
        return database;
    }

    /**
     * Starts from a default DDMSecCheck and replaces it with the server's answer only on open
     * systems servers with security installed. The connection is closed afterwards.
     */
    public IDDMSecCheck getDdmSecCheck (String library, IHeader ddmHeader)
    {
        IDDMSecCheck ddmSecCheck = new DDMSecCheck();
        if (this.connectToServer())
        {
            if (this.isOpenSystemsServer() && this.isNscInstalled())
               ddmSecCheck = retrieveDdmModifiers(library, ddmHeader);
            this.disconnectFromServer();
        }
        return ddmSecCheck;
    }

    /**
     * Same check, but without opening or closing the connection; the caller's flag is taken as
     * given.
     */
    public IDDMSecCheck getDdmSecCheck (String library, IHeader ddmHeader, boolean connected)
    {
        IDDMSecCheck ddmSecCheck = new DDMSecCheck();
        if (connected)
        {
            if (this.isOpenSystemsServer() && this.isNscInstalled())
               ddmSecCheck = retrieveDdmModifiers(library, ddmHeader);
        }
        return ddmSecCheck;
    }

    /**
     * Asks the server whether the DDM may be modified in the given library. The request carries
     * the two function codes at 20 and 21, the library from 22, the DDM name from 78, and the dbid
     * and file number formatted with three digits. The reply's return code at 772-775 decides
     * setDDMModifiable: 0 means modifiable.
     */
    private IDDMSecCheck retrieveDdmModifiers (String library, IHeader ddmHeader)
    {
        DDMSecCheck ddmSecCheck = new DDMSecCheck();
        boolean state = true;          

        StringBuffer data = new StringBuffer();
        char[] dataArray = new char[DDMSEC_BUFFER_LENGTH];
        String outBuffer = "";

        int rc = 0;
        int nsc_rc = 0;

        this.setProtocol(new UtilityProtocol(this.getConnection()));

        Arrays.fill(dataArray, ' ');
        data.append(dataArray);
        data.replace(0,2,"00");
        data.replace(2,4,DDMSEC_DATA_ID);
        data.replace(13,17,"0000");
        data.replace(20,21,DDMSecCheckFunction.DDMSEC_FCT_MODIFY.toString());
        data.replace(21,22,DDMSecCheckFunction.DDMSEC_CHECK_MODIFIER.toString());
        data.replace(22,30,library);
        data.replace(78,109,ddmHeader.getName());
        data.replace(110,112,String.format("%03d", ddmHeader.getDbid()));
        data.replace(114,116,String.format("%03d", ddmHeader.getFnr()));
        protocol.initandfillUtilityBuffer(data.toString());

        rc = protocol.utilityCall(DDMSEC_UTILITY_ID);
        if (rc == 0) 
        {
           outBuffer = protocol.getUtilityBufferStr();
           data.replace(0, DDMSEC_BUFFER_LENGTH, outBuffer);
           try
           {
                nsc_rc = Integer.parseInt(data.substring(772,776).trim());
           }
           catch (NumberFormatException e)
           {
           }
           state = (nsc_rc == 0);
        }
        ddmSecCheck.setDDMModifiable(state);
            
        return ddmSecCheck;
    }

    /**
     * Returns '@' unless, at construction, a mainframe project with a non-blank parser property cp
     * gave a decoded character.
     */
    public char getSqlIndicator()
    {
        return this.sqlIndicator;
    }
    
    private void setSqlIndicator(char sqlIndicator)
    {
        this.sqlIndicator = sqlIndicator;
    }

    /**
     * Derives the indicator only while it is still '@'. For a mainframe project with parser
     * properties and a non-blank cp, DDM_SQL_INDICATOR_BYTE_MF is decoded through ICUCharsetCoder
     * with that cp. A CharacterCodingException keeps '@', as does any other project or no project
     * at all.
     */
    private void initializeSqlIndicator()
    {
        char c = this.getSqlIndicator();
        if (c == '@') 
        {
            INaturalProject naturalProject = this.getProject();
            if (naturalProject != null) 
            {
                if (naturalProject.getConnectionProperties().getConnectionType().equals(ENaturalProjectConnectionType.MAINFRAME)) 
                {
                    INaturalProjectParserProperties naturalParserProperties = project.getNaturalParserProperties();
                    if (naturalParserProperties != null) 
                    {
                        String cp = naturalParserProperties.getCp();
                        if (!cp.trim().isEmpty()) 
                        {
                            try 
                            {
                                c = ICUCharsetCoder.decode(cp, DDM_SQL_INDICATOR_BYTE_MF);
                            } 
                            catch (CharacterCodingException e) 
                            {
                            }
                        }
                    }
                }
            }
        }
        this.setSqlIndicator(c);
    }
}
