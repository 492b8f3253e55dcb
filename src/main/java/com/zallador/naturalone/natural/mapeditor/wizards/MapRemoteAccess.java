package com.zallador.naturalone.natural.mapeditor.wizards;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectConnection;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.paltransactions.internal.UtilityProtocol;
import com.zallador.naturalone.natural.parser.external.EFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Retrieves rule sources and rule names from the server using utility calls.
 */
// CHECKSTYLE:OFF
public class MapRemoteAccess {

    /**
     * Sent as the start-rule name at offset 20 of the free rule list request when all free rules
     * are listed.
     */
    private static final String FIND_ALL = "*"; //$NON-NLS-1$

    // Utility id of the "Find Products" command.
    private static final short PRODUCTS_UTILITY_ID = 99;

    /**
     * Product code placed at offset 32 of the products request, after 32 characters of fixed
     * fields.
     */
    private static final String PRODUCTS_PREDICT = "PRD"; //$NON-NLS-1$

    private static final String PRODUCTS_DATA_ID = "SP"; //$NON-NLS-1$

    private static final String PRODUCTS_VP_NAME = "TPUPVERS"; //$NON-NLS-1$

    /**
     * Upper bound of the accepted product count; a count of 0 or above 50 is read as not
     * installed.
     */
    private static final int PRODUCTS_MAX_OCC = 50;

    // Parameters for the 'GR' (i.e. get rule) utility command.
    private static final short RULESOURCE_UTILITY_ID = 20;

    private static final String RULESOURCE_FUNCTION = "GR"; //$NON-NLS-1$

    /**
     * Lines per reply page; 50 slots of 76 characters starting at offset 73 end at offset 3873,
     * where the reply's return code begins.
     */
    private static final int RULESOURCE_LINES = 50;

    private static final int RULESOURCE_LINE_MAX = 76;

    private static final String RULESOURCE_NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$

    /**
     * Each 76-character line slot starts with 4 characters that are skipped; the text kept is
     * characters 4 to 71 of the slot, 68 in all.
     */
    private static final int RULESOURCE_LINE_NUMBER_OFFSET = 4;

    // Parameters for the 'SF' and 'SA' (i.e. get rule names) utility command
    private static final short RULELIST_UTILITY_ID = 20;

    private static final String RULELIST_FUNCTION_FREE = "SF"; //$NON-NLS-1$

    private static final String RULELIST_FUNCTION_AUTOMATIC = "SA"; //$NON-NLS-1$

    private static final EFormat RULELIST_RETRIEVE_KEYRULES = EFormat._NONE;

    private static final char RULELIST_FORMAT_KEYRULES = 'K';

    /**
     * Fixed request and reply size for 'SF'; the reply's return code is read from offset 3499 on.
     */
    private static final int RULELIST_FREE_BUFFER_LENGTH = 3504;

    /**
     * Fixed request and reply size for 'SA'; 100 names of 32 characters from offset 96 end at
     * 3296, where the return code begins.
     */
    private static final int RULELIST_AUTO_BUFFER_LENGTH = 3301;

    private static final char RULELIST_OPERATOR_OR = '1';

    private static final char RULELIST_OPERATOR_AND = '0';

    /**
     * Most names taken from one reply, whatever count the reply reports.
     */
    private static final int RULELIST_MAX_NUMBER = 100;

    private INaturalProject project;

    private NaturalProjectConnection connection;

    private UtilityProtocol protocol;

    /**
     * Creates a new instance
     */
    public MapRemoteAccess() {
        this(null);
    }

    /**
     * Creates a new instance
     *
     * @param project
     *            the project, transactions should be based on
     */
    public MapRemoteAccess(INaturalProject project) {
        setProject(project);
    }

    /**
     * Checks if Predict is installed on the server.
     *
     * @return <code>true</code> if a Predict installation was detected
     */
    public boolean isPredictInstalled() {

        // Stays false when there is no project, the connection fails or the utility call fails.
        boolean predictInstalled = false;

        // Establish the Predict connection
        if (this.connectToServer()) {
            // Retrieve the products the server is registered for
            predictInstalled = this.getProducts();

            // Close the connection
            this.disconnectFromServer();
        }

        return predictInstalled;
    }

    /**
     * Checks if Predict is registered for the server.
     *
     * @return <code>true</code> if a Predict installation was detected
     */
    private boolean getProducts() {

        boolean predictInstalled = false;
        StringBuffer data = new StringBuffer();
        String outBuffer;
        int rc, utilityRc;
        String utilityRcString, products;
        int numberOfProducts;

        // Prepare the data structure for transfer to the mainframe
        this.setProtocol(new UtilityProtocol(this.getConnection()));

        // Request layout: name at 0, data id at 10, blanks from 12 to 31, product code at 32. The
        // reply carries its return code at 21-24 and the product count at 28-31, inside the blank
        // fields.
        data.append(PRODUCTS_VP_NAME);
        data.append("  "); //$NON-NLS-1$
        data.append(PRODUCTS_DATA_ID);
        data.append("        "); //$NON-NLS-1$
        data.append(" "); //$NON-NLS-1$
        data.append("    "); //$NON-NLS-1$
        data.append("   "); //$NON-NLS-1$
        data.append("    "); //$NON-NLS-1$
        data.append(PRODUCTS_PREDICT);

        // Transmit the buffer
        this.getProtocol().initandfillUtilityBuffer(data.toString());

        // Perform the utility call
        rc = this.getProtocol().utilityCall(PRODUCTS_UTILITY_ID);

        if (rc == 0) {
            outBuffer = this.getProtocol().getUtilityBufferStr();

            // Check the return code
            utilityRcString = outBuffer.substring(21, 25);
            // A non-numeric return code or count field throws NumberFormatException, which is not
            // caught here.
            utilityRc = Integer.parseInt(utilityRcString);
            if (utilityRc == 0) {
                // Extract the result
                products = outBuffer.substring(28, 32);
                numberOfProducts = Integer.parseInt(products);

                // Decide if Predict is installed
                predictInstalled = (numberOfProducts > 0 && numberOfProducts <= PRODUCTS_MAX_OCC);
            }
        }
        return predictInstalled;
    }

    /**
     * Asks server for a list of all free rules names
     *
     * @return List of all free rules names
     */
    public List<String> getPredictFreeRuleNames() {
        List<String> ruleNames = new ArrayList<String>();

        // Establish the Predict connection
        if (this.connectToServer()) {
            // Get the rule names from the list
            ruleNames = this.retrieveFreeRuleNames(FIND_ALL);

            // Close the connection
            this.disconnectFromServer();
        }

        return ruleNames;
    }

    /**
     * Asks server for a list of the selected free rules names
     * @param format
     * @param name
     * @param owner
     * @param keywords
     * @param orOperator
     * @param notKey
     *
     * @return List of the free rules names
     */
    public List<String> getPredictFreeRuleNames(EFormat format, String name,
        String owner, String[] keywords, boolean orOperator, String notKey) {

        List<String> ruleNames = new ArrayList<String>();

        // Establish the Predict connection
        if (this.connectToServer()) {
            // Get the rule names from the list
            ruleNames = this.retrieveFreeRuleNames(format, name, owner, keywords, orOperator, notKey);

            // Close the connection
            this.disconnectFromServer();
        }

        return ruleNames;
    }

    /**
     * Asks server for a list of all automatic rules names
     *
     * @param file
     *            name of the file the rules should be returned for
     * @param field
     *            name of the field the rules should be returned for
     *
     * @return List of all automatic rules names
     */
    public List<String> getPredictAutmaticRuleNames(String file, String field) {

        List<String> ruleNames = new ArrayList<String>();

        // Establish the Predict connection
        if (this.connectToServer()) {
            // Get the rule names from the list
            ruleNames = this.retrieveAutomaticRuleNames(file, field);

            // Close the connection
            this.disconnectFromServer();
        }

        return ruleNames;
    }

    /**
     * Asks the server for the source of a rule.
     *
     * @param ruleName
     *            rule name
     *
     * @return rule source
     */
    public String getPredictRuleSource(String ruleName) {

        StringBuffer sb = new StringBuffer();

        // An empty name returns an empty string without connecting; a null name throws
        // NullPointerException.
        if (ruleName.length() > 0) {
            // Establish the Predict connection
            if (this.connectToServer()) {
                // Get the rule source
                sb.append(this.retrieveRuleSource(ruleName));

                // Close the connection
                this.disconnectFromServer();
            }
        }
        return sb.toString();
    }

    /**
     * Checks if a connection to a Predict product could be established
     *
     * @return <code>true</code> if a connection could be established
     */
    private boolean connectToServer() {

        // Check if the connection has to be established
        NaturalProjectConnection naturalProjectConnection;
        INaturalProject naturalProject = this.getProject();

        if (naturalProject == null) {
            // We have to have a natural project
            return false;
        } else {
            // The connection is taken from the project once and reused by every later call on this
            // instance.
            if (this.getConnection() == null) {
                naturalProjectConnection = naturalProject.getConnection();
                this.setConnection(naturalProjectConnection);
            }
        }

        // Prepare the connection
        if (!this.getConnection().isConnected()) {
            // On a failed connect the message is only printed, and the public callers return false
            // or an empty list.
            try {
                this.getConnection().connect();
            } catch (ConnectionException e) {
                System.out.println(e.getMessage());
                return false;
            }
        }

        // Check the connection
        if (!this.getConnection().isConnected()) {
            try {
                this.getConnection().connect();
            } catch (ConnectionException e) {
                this.getProtocol().setNatShortErrorText(e.getMessage());
                this.getProtocol().setNatError(10001);
                return false;
            }
        }

        return this.getConnection().isConnected();
    }

    /**
     * Closes the connection to Predict + product
     */
    private void disconnectFromServer() {

        // Every public entry point closes the connection again after its request, so each request
        // opens its own session.
        if (this.getConnection().isConnected()) {
            this.getConnection().disconnect();
        }
    }

    /**
     * Retrieves all free rule names from a given Predict + server
     *
     * @param selection
     *            FIND_ALL only
     *
     * @return a list of all rule names
     */
    private List<String> retrieveFreeRuleNames(String selection) {

        List<String> rules;

        rules = this.retrieveFreeRuleNames(RULELIST_RETRIEVE_KEYRULES, FIND_ALL, null,
                null, true, null);

        return rules;
    }

    /**
     * Retrieves free rule names from a given Predict + server
     *
     * @param format
     *            API call format
     * @param name
     * @param ruleLibrary
     * @param keywords
     * @param orOperator
     * @param version
     * @return a list of all (or the selected) rule names
     */
    private List<String> retrieveFreeRuleNames(EFormat format, String name,
        String ruleLibrary, String[] keywords, boolean orOperator, String version) {
        List<String> rules = new ArrayList<String>();
        StringBuffer data = new StringBuffer();
        char[] dataFreeArray = new char[RULELIST_FREE_BUFFER_LENGTH];
        String outBuffer;
        int offset;
        String ruleName, ruleListNumber, errorNr;
        int nReturn = 0;
        int rc;
        int obj_nr;
        int obj_nr_end;
        int obj_nr_processed = 0;
        int i;

        // EFormat._NONE selects key rules ('K'); any other format sends the first character of its
        // format string.
        char dataFormat = format.equals(RULELIST_RETRIEVE_KEYRULES) ? RULELIST_FORMAT_KEYRULES : format.getFormatString().charAt(0);

        // Prepare the data structure for transfer to the mainframe
        this.setProtocol(new UtilityProtocol(this.getConnection()));

        // The request starts as 3504 blanks, so unset fields go out as spaces. Layout: function at
        // 0, start name at 20, format at 52, library at 53, five 32-character keywords from 85,
        // operator at 245, version at 246.
        Arrays.fill(dataFreeArray, ' ');
        data.append(dataFreeArray);

        // Set command id
        data.replace(0, 2, RULELIST_FUNCTION_FREE);
        // Start rule
        data.replace(20, 20 + name.length(), name);
        // Format parameter
        data.setCharAt(52, dataFormat);
        // Rule library
        if (ruleLibrary != null && ruleLibrary.length() > 0) {
            // ruleLibrary has to fit in 32 characters (53 to 84), or it runs into the first
            // keyword field.
            data.replace(53, 53 + ruleLibrary.length(), ruleLibrary);
        }
        // Additional selection params
        if (keywords != null) {
            // When not null, keywords must hold at least 5 entries; the fields start at 85, 117,
            // 149, 181 and 213 and end at 245, where the operator goes.
            i = 0;
            offset = 85;
            while (i < 5) {
                if (keywords[i] != null && keywords[i].length() > 0) {
                    data.replace(offset, offset + keywords[i].length(), keywords[i]);
                }
                i++;
                offset += 32;
            }
        }
        // Operator
        data.setCharAt(245, orOperator ? RULELIST_OPERATOR_OR : RULELIST_OPERATOR_AND);
        // Version
        if (version != null && version.length() > 0) {
            data.replace(246, 246 + version.length(), version);
        }

        // Each reply is copied back as the next request so the server continues where it stopped.
        // Return code 0 means more names follow, 3 means the last page, and anything else ends the
        // loop with the names collected so far.
        do {
            // Transmit the buffer
            this.getProtocol().initandfillUtilityBuffer(data.toString().trim());

            // Perform the utility call
            rc = this.getProtocol().utilityCall(RULELIST_UTILITY_ID);

            if (rc == 0) {
                outBuffer = this.getProtocol().getUtilityBufferStr();

                // Modify output buffer as it is required as next input buffer
                data.replace(0, RULELIST_FREE_BUFFER_LENGTH, outBuffer);

                // Check if all data has already been transmitted
                errorNr = outBuffer.substring(3499).trim();
                nReturn = Integer.parseInt(errorNr);
                if (nReturn == 0 || nReturn == 3) {
                    // found rule names
                    ruleListNumber = outBuffer.substring(287, 293).trim();
                    // The reported count is cumulative: with 100 names already taken and a count
                    // of 130, the next 30 names are read from offset 299.
                    obj_nr = Integer.parseInt(ruleListNumber);
                    if (obj_nr > 0) {
                        int obj_nr_start = obj_nr_processed;
                        obj_nr_end = obj_nr_start + Math.min(RULELIST_MAX_NUMBER, obj_nr - obj_nr_processed);
                        offset = 299;
                        for (i = obj_nr_start; i < obj_nr_end; i++) {
                            ruleName = outBuffer.substring(offset, offset + 32).trim();
                            rules.add(ruleName);
                            offset += 32;
                            obj_nr_processed++;
                        }
                    }
                } else {
                    rc = -1;
                }
            }
        } while (nReturn != 3 && rc == 0);

        return rules;
    }

    /**
     * Retrieves all automatic rule names from a given Predict + server
     *
     * @param file
     *            name of the file the rules should be returned for
     * @param field
     *            name of the field the rules should be returned for
     *
     * @return a list of all rule names
     */
    private List<String> retrieveAutomaticRuleNames(String file, String field) {
        // Prepare variables for processing the utility results
        List<String> rules = new ArrayList<String>();
        StringBuffer data = new StringBuffer();
        char[] dataFreeArray = new char[RULELIST_AUTO_BUFFER_LENGTH];
        String outBuffer;
        int offset;
        String ruleName, ruleListNumber, errorNr;
        int nReturn = 0;
        int rc;
        int obj_nr;
        int obj_nr_end;
        int obj_nr_processed = 0;
        int i;

        // Prepare the data structure for transfer to the mainframe
        this.setProtocol(new UtilityProtocol(this.getConnection()));

        // Request layout: function at 0, file at 20, field at 52; the rest stays blank.
        Arrays.fill(dataFreeArray, ' ');
        data.append(dataFreeArray);

        // Set command id
        data.replace(0, 2, RULELIST_FUNCTION_AUTOMATIC);
        // File
        data.replace(20, 20 + file.length(), file);
        // Field
        data.replace(52, 52 + field.length(), field);

        // Same paging as the free rule list: the reply is sent back as the next request until
        // return code 3 or an error.
        do {
            // Transmit the buffer
            this.getProtocol().initandfillUtilityBuffer(data.toString().trim());

            // Perform the utility call
            rc = this.getProtocol().utilityCall(RULELIST_UTILITY_ID);

            if (rc == 0) {
                outBuffer = this.getProtocol().getUtilityBufferStr();

                // Modify output buffer as it is required as next input buffer
                data.replace(0, RULELIST_AUTO_BUFFER_LENGTH, outBuffer);

                // Check if all data has already been transmitted
                errorNr = outBuffer.substring(3296).trim();
                nReturn = Integer.parseInt(errorNr);
                if (nReturn == 0 || nReturn == 3) {
                    // found rule names
                    ruleListNumber = outBuffer.substring(90, 96).trim();
                    // The cumulative count sits at offset 90, and names follow directly from
                    // offset 96.
                    obj_nr = Integer.parseInt(ruleListNumber);
                    if (obj_nr > 0) {
                        int obj_nr_start = obj_nr_processed;
                        obj_nr_end = obj_nr_start + Math.min(RULELIST_MAX_NUMBER, obj_nr - obj_nr_processed);
                        offset = 96;
                        for (i = obj_nr_start; i < obj_nr_end; i++) {
                            ruleName = outBuffer.substring(offset, offset + 32).trim();
                            rules.add(ruleName);
                            offset += 32;
                            obj_nr_processed++;
                        }
                    }
                } else {
                    rc = -1;
                }
            }
        } while (nReturn != 3 && rc == 0);

        return rules;
    }

    /**
     * Retrieves rules from a given Predict server
     *
     * @param ruleName
     *            rule to be retrieved from server
     *
     * @return the rule source
     */
    private String retrieveRuleSource(String ruleName) {
        // Prepare variable for processing the utility results
        StringBuffer ruleSource = new StringBuffer();
        StringBuffer data = new StringBuffer();
        // Request layout for 'GR': function at 0, blank library at 2-19, rule name at 20-51,
        // format '1' at 52.
        char[] ruleBuffer = new char[32];
        String outBuffer;
        int rc = 0;
        String ruleListNumber, ruleLine, errorNr;
        int i, nReturn, nObjProcessed, nObj, ruleOffset, nObjLinesToProcess, k;
        boolean endOfData = false;

        // Prepare the data structure for transfer to the mainframe
        this.setProtocol(new UtilityProtocol(this.getConnection()));

        // Basic rule selection
        data.append(RULESOURCE_FUNCTION);
        // Library name
        data.append("                  "); //$NON-NLS-1$
        // Rule name
        Arrays.fill(ruleBuffer, ' ');
        // Names longer than 32 characters throw ArrayIndexOutOfBoundsException; shorter ones are
        // padded with blanks.
        for (i = 0; i < ruleName.length(); i++) {
            ruleBuffer[i] = ruleName.charAt(i);
        }
        data.append(ruleBuffer);
        // Format
        data.append('1');

        // Transmit the buffer
        this.getProtocol().initandfillUtilityBuffer(data.toString());

        do {
            // Perform the utility call
            nObjProcessed = 0;
            // Two utility calls are made per pass. nObjProcessed counts the lines taken in this
            // pass, so the second reply adds lines only when its count exceeds the lines already
            // read from the first.
            for (i = 0; i < 2; i++) {
                rc = this.getProtocol().utilityCall(RULESOURCE_UTILITY_ID);

                if (rc == 0) {
                    outBuffer = this.getProtocol().getUtilityBufferStr();

                    // Check if all data has already been transmitted
                    errorNr = outBuffer.substring(3873, 3877).trim();
                    nReturn = Integer.parseInt(errorNr);
                    if (nReturn == 0 || nReturn == 3) {
                        ruleListNumber = outBuffer.substring(67, 72).trim();
                        nObj = Integer.parseInt(ruleListNumber);
                        if (nObj > 0) {
                            // Return code 3 marks the last page; a count of 0 also ends the read.
                            endOfData = nReturn == 3;
                            if (nObjProcessed < nObj) {
                                ruleOffset = 73;
                                nObjLinesToProcess = Math.min(nObj - nObjProcessed, RULESOURCE_LINES);
                                for (k = 0; k < nObjLinesToProcess; k++, nObjProcessed++) {
                                    ruleLine = outBuffer.substring(ruleOffset + RULESOURCE_LINE_NUMBER_OFFSET,
                                            ruleOffset + (RULESOURCE_LINE_MAX - RULESOURCE_LINE_NUMBER_OFFSET));
                                    ruleSource.append(ruleLine);
                                    ruleSource.append(RULESOURCE_NEWLINE);
                                    ruleOffset += RULESOURCE_LINE_MAX;
                                }
                            }
                        } else {
                            endOfData = true;
                        }
                    } else if (i == 1) {
                        endOfData = true;
                    }
                }
            }
        } while (!endOfData && rc == 0);

        int length = ruleSource.length();
        int index = ruleSource.lastIndexOf(RULESOURCE_NEWLINE);
        // Removes the separator appended after the last line; a difference of 1 or 2 covers one-
        // and two-character separators.
        if (index >= 0 && (((length - index) <= 2))) {
            ruleSource.delete(index, length);
        }

        return ruleSource.toString();
    }

    /**
     * @return the connection
     */
    private NaturalProjectConnection getConnection() {
        return this.connection;
    }

    /**
     * @param connection
     *            the connection to set
     */
    private void setConnection(NaturalProjectConnection connection) {
        this.connection = connection;
    }

    /**
     * @return the utility protocol
     */
    private UtilityProtocol getProtocol() {
        return this.protocol;
    }

    /**
     * @param protocol
     *            the utility protocol to set
     */
    private void setProtocol(UtilityProtocol protocol) {
        this.protocol = protocol;
    }

    /**
     * @return the project
     */
    private INaturalProject getProject() {
        return this.project;
    }

    /**
     * @param project
     *            the project to set
     */
    private void setProject(INaturalProject project) {
        this.project = project;
    }
}
// CHECKSTYLE:ON
