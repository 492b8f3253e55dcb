/*
 * Converts DDM source text into a typed DDM object model and turns such a model back into source
 * text. Parsing creates one instance per call, because the instance holds the read cursor, the DDM
 * under construction, the Adabas2 flag and the server connection. retrieveDDMType runs first to
 * pick the DDM kind, and may trial-parse the whole source to do so. The parse then resets the
 * cursor, reads the header up to the column-title row, optionally runs the server's DDM security
 * check, and reads the fields. modelToSource writes the header, column titles, fields, predict
 * options and an optional end marker into a buffer, then normalizes every line.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.external;

import com.zallador.naturalone.natural.auxiliary.ddm.AdabasUtil;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Adabas2Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasFileCoupling;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasHeader;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.CommandDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.CommandField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDMSource;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Dl1DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Dl1Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Header;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Messages;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.ProcessDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.ProcessField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.SqlDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.SqlField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.VsamDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.VsamField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.VsamHeader;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.XmlDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.XmlField;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.internal.StringTrimmer;

/**
 * Converts between the Data Definition Module (DDM) source and its object model ({@link IDDM}).
 * <p>
 * Several functions are offered to create a DDM model from the DDM source and to create the DDM
 * source from a DDM model.
 */
public final class DDMSourceManager
{
    /**
     * Callers use only the static methods, each of which builds a fresh instance, so cursor and
     * flag state never carries over from one conversion to the next.
     */
    private DDMSourceManager()
    {
    }

    /**
     * The DDM being built; parseDDMHeader replaces it, so a trial parse in retrieveDDMType is
     * later overwritten by the real parse.
     */
    private DDM                  ddm;
    private DDMSource            ddmSource      = new DDMSource();
    /**
     * Line offset of the DDM text inside a larger source, passed to the cursor on every parseInit.
     */
    private int                  headerSize;
    /**
     * Output buffer, created only by modelToSource; the parse path never touches it.
     */
    private StringBuffer         ddmBuffer;
    /**
     * Chooses Adabas2Field over AdabasField for ADABAS fields. It is set from the server's
     * database version, from an OPTIONS= line, or by a successful retry in the trial parse.
     */
    private boolean              adabas2DDM;
    /**
     * Server used during parsing, or null; it is replaced on every parseInit call.
     */
    private IDDMRemoteAccess     naturalServer;
    /**
     * Result of the last connectToServer call, passed to every server query.
     */
    private boolean              connected      = false;
    /**
     * Used both to split incoming source and in normalizeSourceLines, which must split the same
     * separator that %n writes.
     */
    private static String        lineSeparator  = System.getProperty("line.separator");

    /**
     * Builds a DDM model from the array of strings containing the DDM source, without a Natural
     * server.
     * <p>
     * If the set of fields is not required, it may use the function
     * sourceToModel(String[] ddmSourceLines, boolean parseFields).
     * 
     * @param ddmSourceLines
     *            the array of strings containing the DDM source
     * @return a reference to the {@link IDDM} object.
     * @throws DDMModelInvalidInputException
     *             if the source contains one or more errors.
     */
    public static DDM sourceToModel(String[] ddmSourceLines)
            throws DDMModelInvalidInputException
    {
        // Parses the fields as well, with no server, no line offset and no security check.
        return sourceToModel(ddmSourceLines, true);
    }

    /**
     * Builds a DDM model from the array of strings containing the DDM source. Assigns ddmName as
     * header name if the header name is empty.
     * 
     * @param ddmSourceLines
     *            the array of strings containing the DDM source.
     * @param ddmName
     *            the name to be given to the DDM.
     * @return a reference to the {@link IDDM} object.
     * @throws DDMModelInvalidInputException
     *             if the source contains one or more errors.
     */
    public static DDM sourceToModel(String[] ddmSourceLines, String ddmName)
            throws DDMModelInvalidInputException
    {
        // ddmName is only a fallback: a name already found in the header is kept.
        DDM ddm = sourceToModel(ddmSourceLines, true);
        if (ddm.getHeader().getName().length() == 0)
        {
            ddm.getHeader().setName(ddmName);
        }
        return ddm;
    }

    /**
     * Builds a DDM model from the array of strings containing the DDM source, without a Natural
     * server.
     * 
     * @param ddmSourceLines
     *            the array of strings containing the DDM source
     * @param parseFields
     *            if true, the fields are added, the DDM is invalid if an error occurs in the field
     *            part. If false, no fields are added.
     * @return a reference to the {@link IDDM} object.
     * @throws DDMModelInvalidInputException
     *             if the source contains one or more errors.
     */
    public static DDM sourceToModel(String[] ddmSourceLines, boolean parseFields)
            throws DDMModelInvalidInputException
    {
        // A null server skips every lookup, connect and disconnect step, so the type and the
        // Adabas2 choice come only from the text.
        return new DDMSourceManager().doSourceToModel(ddmSourceLines, 0, parseFields, null, null, false);
    }

    private DDM doSourceToModel(String[] ddmSourceLines, int headerSize, boolean parseFields,
            IDDMRemoteAccess naturalServer, String ddmLibrary, boolean checkDdmSecurity)
            throws DDMModelInvalidInputException
    {
        // Stored in the field because retrieveDDMType calls parseInit again with it after each
        // server query or trial parse.
        this.headerSize = headerSize;
        parseInit(ddmSourceLines, headerSize, naturalServer);
        try
        {
            // Must run before the header parse, since it may rewind the cursor and sets the
            // Adabas2 flag that newDDMField reads later.
            DDMType ddmType = retrieveDDMType();
            parseDDMHeader(ddmType);
            if (ddmType.equals(DDMType.TYPE_VSAM))
            {
                // Only VSAM headers receive the extended-file tag, and only when a server is
                // present.
                setTag();
            }
            if (checkDdmSecurity)
            {
                // The check runs on the parsed header before any field is read, so a rejected DDM
                // fails without parsing its fields; it uses the server parameter, which must be
                // non-null when checkDdmSecurity is true.
                IDDMSecCheck ddmSecCheck = naturalServer.getDdmSecCheck(ddmLibrary,
                        ddm.getHeader(), isConnected());
                boolean modifyDDM = ddmSecCheck.isDdmModifiable();
                if (!modifyDDM)
                {
                    throw new DDMModelInvalidInputException(
                            Messages.getString("DDMSourceManager.DDMSecCheckRejected")); //$NON-NLS-1$
                }
            }
            if (parseFields)
            {
                parseDDMFields(ddmType);
            }
        }
        catch (DDMModelInvalidInputException e)
        {
            // Every parse error is rethrown with added context: the last field parsed and the most
            // recent source line. Security rejections are rethrown as a fixed NAT message instead.
            String error = getDDMLoadErrorMessage(e);
            throw new DDMModelInvalidInputException(error.toString());
        }
        finally
        {
            // Runs on both success and failure, so each connection made by parseInit is closed
            // before the method returns or throws.
            if (naturalServer != null)
            {
                naturalServer.disconnectFromServer();
            }
        }
        // Runs only after a successful parse; on failure the partly built DDM is dropped.
        ddm.resetChildren();
        return ddm;
    }

    private void setTag()
    {
        if (naturalServer != null)
        {
            // Stays false for servers that are not mainframe servers, so the tag is then written
            // as false rather than left unset.
            boolean extendedFile = false;
            if (naturalServer.isMainframeServer())
            {
                // reduce the Natural version to two digits
                int natVersion = naturalServer.getNatVersion(isConnected());
                // Strips trailing digits until the value is below 99. For example, 922 becomes 92,
                // which sets the flag, while 827 becomes 82, which leaves it clear.
                while (natVersion >= 99)
                {
                    natVersion = natVersion / 10;
                }
                extendedFile = natVersion >= 92;
            }

            Header header = ddm.getHeader();
            // The header type is checked because the VSAM type comes from the source text; only a
            // VsamHeader carries file info.
            if (header instanceof VsamHeader)
            {
                VsamHeader vsamHeader = (VsamHeader) header;
                String tagName = "VSAM_HAS_EXTENDED_FILE";//$NON-NLS-1$
                vsamHeader.getVsamFileInfo().setTag(tagName, extendedFile);
            }
        }
    }

    private String getDDMLoadErrorMessage(DDMModelInvalidInputException e)
    {
        StringBuffer error = new StringBuffer();
        // A security rejection is recognized by its message text, the same localized string that
        // doSourceToModel throws.
        if (!e.getMessage().contains(Messages.getString("DDMSourceManager.DDMSecCheckRejected"))) //$NON-NLS-1$
        {
            // The last field in the list is the last one that parsed fully, since addField runs
            // only after fromSource succeeds. An empty list means the error came before or at the
            // first field.
            int lastIndex = ddm.getFields().size() - 1;
            if (lastIndex >= 0)
            {
                String ddmFieldName = ddm.getFields().get(lastIndex).getName();
                if (ddmFieldName.length() > 0)
                {
                    error.append(String.format("DDM Field: %s%n", ddmFieldName)); //$NON-NLS-1$
                }
            }
            // The line shown is the cursor's previous line, the one most recently consumed when
            // the error occurred.
            error.append(String.format("%s at line:%n\"%s\"", e.getMessage(), //$NON-NLS-1$
                    ddmSource.getPreviousLine().trim()));
        }
        else
        {
            // Replaces the rejection text with a fixed, zero-padded four-digit NAT code followed
            // by a localized message.
            error.append(String.format("NAT%04d %s", 4852, //$NON-NLS-1$
                    Messages.getString("DDMSourceManager.DDMSecMessage"))); //$NON-NLS-1$
        }
        return error.toString();
    }

    /**
     * Builds a DDM model from the array of strings containing a DDM source.
     * 
     * @param ddmSourceLines
     *            the array of strings containing the DDM source.
     * @param headerSize
     *            the line offset of the DDM source.
     * @param ddmName
     *            the name of the DDM.
     * @param naturalServer
     *            the natural server.
     * @return a reference to the {@link IDDM} object.
     * @throws DDMModelInvalidInputException
     *             if the source contains one or more errors.
     */
    public static IDDM sourceToModel(String[] ddmSourceLines, int headerSize, String ddmName,
            IDDMRemoteAccess naturalServer) throws DDMModelInvalidInputException
    {
        // No library and no security check; the name is still applied only when the header has
        // none.
        return sourceToModel(ddmSourceLines, headerSize, ddmName, naturalServer, null, false);
    }

    /**
     * Builds a DDM model from the array of strings containing a DDM source.
     * 
     * @param ddmSourceLines
     *            the array of strings containing the DDM source.
     * @param headerSize
     *            the line offset of the DDM source.
     * @param ddmName
     *            the name of the DDM.
     * @param naturalServer
     *            the natural server.
     * @param ddmLibrary
     *            the library of the DDM.
     * @param checkDDMSec
     *            check Natural DDM Security.
     * @return a reference to the {@link IDDM} object.
     * @throws DDMModelInvalidInputException
     *             if the source contains one or more errors.
     */
    public static IDDM sourceToModel(String[] ddmSourceLines, int headerSize, String ddmName,
            IDDMRemoteAccess naturalServer, String ddmLibrary, boolean checkDDMSec)
            throws DDMModelInvalidInputException
    {
        IDDM IDDM;
        DDMSourceManager ddmSourceManager = new DDMSourceManager();
        IDDM = ddmSourceManager.doSourceToModel(ddmSourceLines, headerSize, true, naturalServer,
                ddmLibrary, checkDDMSec);
        // Same empty-name fallback as the two-argument overload, applied after the server has been
        // disconnected in doSourceToModel.
        if (IDDM.getHeader().getName().length() == 0)
        {
            IDDM.getHeader().setName(ddmName);
        }
        // The SQL indicator character is read from the server after parsing and stored on the
        // model.
        char sqlIndicator = naturalServer.getSqlIndicator();
        ((DDM) IDDM).setSqlIndicator(sqlIndicator);
        return IDDM;
    }

    /**
     * Replaces the header name of ddmSource by newDDMName.
     * 
     * @param ddmSource
     *            the source of the DDM.
     * @param newDDMName
     *            the new name of the DDM.
     * @return the source of the DDM with a renamed header name.
     * @throws DDMModelInvalidInputException
     *             if the source contains one or more errors.
     */
    public static String renameDDM(String ddmSource, String newDDMName)
            throws DDMModelInvalidInputException
    {
        // Splits on the platform separator, so each line produced by modelToSource maps back to
        // one array entry.
        String[] ddmSourceLines = ddmSource.split(lineSeparator);
        String newDDMSource = ddmSource;
        IDDM ddm = sourceToModel(ddmSourceLines);
        IHeader ddmHeader = ddm.getHeader();

        // When the name is unchanged, the caller's text is returned as is, without regeneration or
        // line normalization.
        if (!ddmHeader.getName().equals(newDDMName))
        {
            ddmHeader.setName(newDDMName);
            newDDMSource = modelToSource(ddm);
        }

        return newDDMSource;
    }

    private DDMType retrieveDDMType() throws DDMModelInvalidInputException
    {
        boolean ddmTypeFound = false;
        // The ADABAS default is kept only if no TYPE: line exists and neither the server nor the
        // trial parse picks another type.
        DDMType ddmType = DDMType.TYPE_ADABAS;
        setAdabas2DDM(false);

        // Look for ddm TYPE:
        String[] ddmLines = ddmSource.getDdmLines();
        int i = 0;
        // Only the first line containing TYPE: is used; the break at the end of the loop body
        // stops the search there.
        for (; i < ddmSource.getDdmLineCount(); i++)
        {
            if (!ddmLines[i].contains("TYPE:")) //$NON-NLS-1$
            {
                continue;
            }
            ddmTypeFound = true;
            // Assumes the trimmed line starts with the six characters "TYPE: ". For example,
            // "TYPE: VSAM" yields "VSAM" for Header.getDDMType.
            ddmType = Header.getDDMType(ddmLines[i].trim().substring(6));

            if (ddmType == DDMType.TYPE_ADABAS)
            {
                IDDMRemoteAccess server = getNaturalServer();
                if (server != null)
                {
                    AdabasHeader ddmHeader = new AdabasHeader();
                    // A throwaway header is parsed only to read the database id, which the server
                    // needs for its version lookup.
                    ddmHeader.fromSource(ddmSource);
                    int dbid = ddmHeader.getDbid();
                    boolean connected = isConnected();

                    INaturalDatabase database = server.getDatabaseInfo(dbid, connected);
                    int databaseVersion = database.getVersion();
                    // A database version of 8 or higher selects the Adabas2 field layout. For
                    // example, version 8 gives true and version 7 gives false.
                    setAdabas2DDM(databaseVersion >= 8);
                    parseInit(ddmLines, headerSize, server);
                }

                if (!isAdabas2DDM())
                {
                    // Without a server, or with an older version, any OPTIONS= line after the
                    // TYPE: line still marks the DDM as Adabas2.
                    for (int k = i + 1; k < ddmSource.getDdmLineCount(); k++)
                    {
                        if (ddmLines[k].contains("OPTIONS=")) //$NON-NLS-1$
                        {
                            setAdabas2DDM(true);
                            break;
                        }
                    }
                }
            }
            break;
        }

        if (!ddmTypeFound)
        {
            // ask the server for the database type
            IDDMRemoteAccess server = getNaturalServer();
            if (server != null)
            {
                AdabasHeader ddmHeader = new AdabasHeader();
                ddmHeader.fromSource(ddmSource);
                ddmType = server.getDDMType(ddmHeader.getDbid(), isConnected());
                // A server answer of ADABAS or unknown counts as not found, so the trial parse
                // below still decides between the classic and Adabas2 layouts.
                ddmTypeFound = ddmType != DDMType.TYPE_UNKNOWN
                        && ddmType != DDMType.TYPE_ADABAS;
                parseInit(ddmLines, headerSize, server);
            }
        }

        if (!ddmTypeFound)
        {
            // Trial parse: classic ADABAS first, then Adabas2, and SQL if both throw. The first
            // success keeps ADABAS, with the flag as it stood at that point.
            try
            {
                ddmType = DDMType.TYPE_ADABAS;
                parseDDMHeader(ddmType);
                parseDDMFields(ddmType);
            }
            catch (DDMModelInvalidInputException e1)
            {
                setAdabas2DDM(true);
                try
                {
                    // Rewinds before the retry, because the failed attempt left the cursor
                    // mid-source.
                    parseInit(ddmLines, headerSize, naturalServer);
                    parseDDMHeader(ddmType);
                    parseDDMFields(ddmType);
                }
                catch (DDMModelInvalidInputException e2)
                {
                    ddmType = DDMType.TYPE_SQL;
                }
            }
            parseInit(ddmLines, headerSize, naturalServer);
        }
        return ddmType;
    }

    private void parseInit(String[] ddmSourceLines, int headerSize, IDDMRemoteAccess naturalServer)
    {
        ddmSource.setDdmLines(ddmSourceLines);
        ddmSource.setDdmLineCount(ddmSourceLines.length);
        ddmSource.setCurrentDDMLine(0);
        ddmSource.setLineOffset(headerSize);
        ddmSource.clearSubSuperCommentLines();
        // Receives the whole line array, from which the cursor decides whether the source was
        // generated by Predict.
        ddmSource.setGeneratedByPredict(ddmSourceLines);

        setNaturalServer(naturalServer);
        if (naturalServer != null)
        {
            // Connects again on each call with a server, and the result replaces the previous
            // connected flag.
            setConnected(naturalServer.connectToServer());
        }
    }

    private boolean isConnected()
    {
        return this.connected;
    }

    private void setConnected(boolean connectToServer)
    {
        this.connected = connectToServer;
    }

    private void parseDDMHeader(DDMType ddmType) throws DDMModelInvalidInputException
    {
        // Any type not listed, such as unknown, is parsed as a classic ADABAS DDM.
        switch (ddmType)
        {
        case TYPE_ADABAS:
            ddm = new AdabasDDM();
            break;
        case TYPE_COMMAND:
            ddm = new CommandDDM();
            break;
        case TYPE_PROCESS:
            ddm = new ProcessDDM();
            break;
        case TYPE_SQL:
            ddm = new SqlDDM();
            break;
        case TYPE_VSAM:
            ddm = new VsamDDM();
            break;
        case TYPE_DL1:
            ddm = new Dl1DDM();
            break;
        case TYPE_XML:
            ddm = new XmlDDM();
            break;
        default:
            ddm = new AdabasDDM();
            break;
        }
        Header ddmHeader = ddm.getHeader();
        ddmHeader.fromSource(ddmSource);
        // The DDM keeps a reference to the shared cursor object itself.
        ddm.setDDMSource(ddmSource);

        String ddmLine = ddmSource.peekLine();
        // If the next line is already the column-title row, it is consumed first; the loop then
        // reads lines until another title row appears or the source ends.
        if (isDDMFieldHeader(ddmType, ddmLine))
        {
            ddmLine = ddmSource.getLine(true);
        }
        // The loop body is empty: the condition and the update do all the work of advancing the
        // cursor.
        for (; !isDDMFieldHeader(ddmType, ddmLine) && !ddmSource.isEndOfDDM(); ddmLine = ddmSource
                .getLine(true))
        {
        }

        if (ddmType != DDMType.TYPE_XML)
        {
            // Column mode is set only for the mixed-case title. The regex dots let any characters
            // fill those positions, while the uppercase variant that isDDMFieldHeader accepts
            // leaves it false. XML sources skip this step.
            ddmSource.setColumns(ddmLine
                    .contains("T L DB Name                              F Leng  S D Remark") || //$NON-NLS-1$
                    ddmLine.matches("T L DB N...                              F L...  S D R.....")); //$NON-NLS-1$
        }

        // Consumes the line after the title row, normally the dashed underline, so field parsing
        // starts on the first field line.
        ddmLine = ddmSource.getLine(true);
        // The header's line count is the current cursor position minus the two title lines read
        // just above.
        ddmHeader.setLineCount(ddmSource.getCurrentDDMLine() - 2);
    }

    private void parseDDMFields(DDMType ddmType) throws DDMModelInvalidInputException
    {

        // Must run before any field is parsed, because enableMixedCaseShortNames reads the
        // capability this sets.
        testUsageOfMixedCaseShortNames(ddmType);
        // A do-while, so at least one field or option line is parsed even when the header used up
        // the whole source.
        do
        {
            // For ADABAS, any coupling lines before a field are consumed first and kept apart from
            // the field list.
            while (ddmType == DDMType.TYPE_ADABAS && isCoupledField())
            {
                AdabasFileCoupling coupling = new AdabasFileCoupling();
                coupling.fromSource(ddmSource);
                ((AdabasDDM) ddm).getFileCouplings().add(coupling);
            }
            if (!hasPredictOptions())
            {
                Field ddmField = newDDMField(ddmType, ddmSource);
                ddmField.fromSource(ddmSource);
                enableMixedCaseShortNames(ddmField);
                ddm.addField(ddmField);
            }
            else
            {
                // Predict option lines are stored as options, not fields; the cursor is advanced
                // by hand because nothing else reads that line.
                ddm.setPredictOption(getPredictOptionLine());
                ddmSource.getLine(true);
            }
        }
        while (!ddmSource.isEndOfDDM());

        if (ddmType == DDMType.TYPE_ADABAS)
        {
            String line;
            // Queued sub/super comment lines are handled after the main lines. Each pass must
            // remove one queued line, either through the field's fromSource or through the
            // explicit pop, or the loop would never end.
            while ((line = ddmSource.peekSubSuperCommentLine()) != null)
            {
                if (!hasPredictOptions(line))
                {
                    Field ddmField = newDDMField(ddmType, ddmSource);
                    ddmField.fromSource(ddmSource);
                    ddm.addField(ddmField);
                }
                else if (line != null)
                {
                    line = ddmSource.popSubSuperCommentLine();
                    ddm.setPredictOption(getPredictOptionLine(line));
                }
            }
        }
        // Checks the last raw line, not the cursor position, so the marker is found wherever the
        // parse stopped.
        useDDMTerminationLine();
    }

    private Field newDDMField(DDMType ddmType, DDMSource ddmSource)
    {
        Field ddmField;

        switch (ddmType)
        {
        case TYPE_ADABAS:
            // The Adabas2 flag is fixed by retrieveDDMType and applies to every ADABAS field of
            // the DDM.
            ddmField = isAdabas2DDM() ? new Adabas2Field() : new AdabasField();
            break;
        case TYPE_COMMAND:
            ddmField = new CommandField();
            break;
        case TYPE_PROCESS:
            ddmField = new ProcessField();
            break;
        case TYPE_SQL:
            ddmField = new SqlField();
            break;
        case TYPE_VSAM:
            ddmField = new VsamField();
            break;
        case TYPE_DL1:
            ddmField = new Dl1Field();
            break;
        case TYPE_XML:
            ddmField = new XmlField();
            break;
        default:
            ddmField = isAdabas2DDM() ? new Adabas2Field() : new AdabasField();
        }
        // Each field records the cursor's line offset and current line length for use while it
        // parses.
        ddmField.setStartOffsetOfLine(ddmSource.getLineOffset());
        ddmField.setLineLength(ddmSource.getLineLength());
        return ddmField;
    }

    private boolean isAdabas2DDM()
    {
        return this.adabas2DDM;
    }

    private boolean isDDMFieldHeader(DDMType ddmType, String ddmLine)
    {
        boolean fieldHeader;
        if (ddmType == DDMType.TYPE_XML)
        {
            // XML title rows differ from the others: no DB column and a wider length column.
            fieldHeader = ddmLine
                    .contains("T L  Name                             F Leng       D Remark") ||
                    ddmLine.matches("T L  N...                             F L...       D R.....");
        }
        else
        {
            fieldHeader = ddmLine
                    .contains("T L DB Name                              F Leng  S D Remark")//$NON-NLS-1$
                    || ddmLine.matches("T L DB N...                              F L...  S D R.....") //$NON-NLS-1$
                    || ddmLine.contains("TYL  DB  NAME                              F LENG  S D REMARKS"); //$NON-NLS-1$
        }
        return fieldHeader;
    }

    /**
     * Generates a DDM source from its object model (see {@link IDDM}).
     * 
     * @param ddm
     *            a reference to the object model {@link IDDM}.
     * @return the generated DDM source.
     */
    public static String modelToSource(IDDM ddm)
    {
        DDMSourceManager manager = new DDMSourceManager();
        // Sections are written in the order the parser reads them: header, titles, couplings and
        // fields, options, then the end marker.
        manager.ddmBuffer = new StringBuffer();
        manager.printDDMHeader((DDM) ddm);
        manager.printFieldHeader((DDM) ddm);
        manager.printFields((DDM) ddm);
        manager.printPredictOptions((DDM) ddm);
        // The end marker is written only when the model carries it. It has no newline of its own;
        // normalizeSourceLines adds one.
        if (((DDM) ddm).getEndOfSourceMarker())
        {
            manager.printTerminationLine((DDM) ddm);
        }
        manager.normalizeSourceLines();
        return manager.ddmBuffer.toString();
    }

    private void normalizeSourceLines()
    {
        // Each line loses its trailing whitespace and then gets one space plus a line separator.
        // For example, "AA  " becomes "AA " followed by a newline.
        String ddmSource = ddmBuffer.toString();
        String[] ddmSourceLines = ddmSource.split(lineSeparator);
        ddmBuffer.setLength(0);
        for (int i = 0; i < ddmSourceLines.length; i++)
        {
            ddmSourceLines[i] = StringTrimmer.trimTrailingWhitespace(ddmSourceLines[i]);
            ddmSourceLines[i] = String.format("%s %n", ddmSourceLines[i]); //$NON-NLS-1$
            ddmBuffer.append(ddmSourceLines[i]);
        }
    }

    private void printDDMHeader(DDM ddm)
    {
        ddmBuffer.append(ddm.getHeader().toSource());
        // Ends the header text and adds a line holding a single space, which normalization keeps
        // as one space.
        ddmBuffer.append(String.format(" %n")); //$NON-NLS-1$
    }

    private void printFieldHeader(DDM ddm)
    {
        if (!(ddm instanceof XmlDDM))
        {
            ddmBuffer
                    .append(String.format("%s%n", "T L DB Name                              F Leng  S D Remark")); //$NON-NLS-1$//$NON-NLS-2$
            ddmBuffer
                    .append(String
                            .format("%s%n", "- - -- --------------------------------  - ----  - - --------------------")); //$NON-NLS-1$//$NON-NLS-2$
        }
        else
        {
            ddmBuffer
                    .append(String.format("%s%n", "T L  Name                             F Leng       D Remark")); //$NON-NLS-1$//$NON-NLS-2$
            ddmBuffer
                    .append(String
                            .format("%s%n", "- -- -------------------------------- - ---------- - ------------------------")); //$NON-NLS-1$//$NON-NLS-2$
        }
    }

    private void printFields(DDM ddm)
    {
        if (ddm instanceof AdabasDDM)
        {
            // Couplings are printed before the fields, matching where the parser expects them.
            for (int i = 0; i < ((AdabasDDM) ddm).getFileCouplings().size(); i++)
            {
                ddmBuffer.append((((AdabasDDM) ddm).getFileCouplings().get(i)).toSource());
            }
        }
        for (int i = 0; i < ddm.getFields().size(); i++)
        {
            ddmBuffer.append(ddm.getFields().get(i).toSource());
        }
    }

    private void printTerminationLine(DDM ddm)
    {
        ddmBuffer.append("******DDM OUTPUT TERMINATED******");//$NON-NLS-1$
    }

    private void printPredictOptions(DDM ddm)
    {
        for (String predictOption : ddm.getPredictOptions())
        {
            // Writes "* OPT=" and the value, which getPredictOptionLine strips again when parsing.
            ddmBuffer.append(String.format("%c %s%s%n", '*', "OPT=", predictOption)); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private boolean isCoupledField()
    {
        String line = ddmSource.peekLine();
        // A coupling line is recognized by its trimmed prefix, wherever it sits on the line.
        return line.trim().startsWith("Coupled by Field"); //$NON-NLS-1$
    }

    private boolean hasPredictOptions()
    {
        String line = ddmSource.peekLine();
        return hasPredictOptions(line);
    }

    private boolean hasPredictOptions(String line)
    {
        boolean predictOptions = false;
        // Lines no longer than the option offset are never option lines, which also keeps
        // substring in range.
        if (line.length() > DDM.OFFSET_PREDICT_OPTIONS)
        {
            predictOptions = line.substring(DDM.OFFSET_PREDICT_OPTIONS).startsWith("OPT="); //$NON-NLS-1$
        }
        return predictOptions;
    }

    private String getPredictOptionLine()
    {
        String line = ddmSource.peekLine();
        return getPredictOptionLine(line);
    }

    private String getPredictOptionLine(String line)
    {
        // Drops the six characters of "* OPT=" from the trimmed line. For example, "* OPT=ABC"
        // yields "ABC".
        return line.trim().substring((1 + "OPT=".length() + 1)); //$NON-NLS-1$
    }

    private void setAdabas2DDM(boolean adabas2DDM)
    {
        this.adabas2DDM = adabas2DDM;
    }

    private IDDMRemoteAccess getNaturalServer()
    {
        return this.naturalServer;
    }

    private void setNaturalServer(IDDMRemoteAccess naturalServer)
    {
        this.naturalServer = naturalServer;
    }

    private void testUsageOfMixedCaseShortNames(DDMType ddmType)
    {

        IDDMRemoteAccess server = this.getNaturalServer();
        // Reads the database id from the header, so the header must already be parsed.
        int dbid = ddm.getHeader().getDbid();

        switch (ddmType)
        {
        case TYPE_SQL:
        case TYPE_ADABAS:
            int databaseVersion = 0;
            if (server != null)
            {
                INaturalDatabase database = server.getDatabaseInfo(dbid, isConnected());
                databaseVersion = database.getVersion();
            }

            // No server means version 0, which allows mixed-case short names, as does version 8 or
            // higher. For example, version 7 disables them.
            ddmSource.setMixedCaseShortNames(databaseVersion == 0 || databaseVersion >= 8);
            ddm.setMixedCaseShortNames(databaseVersion == 0 || databaseVersion >= 8);
            break;
        default:
            ddmSource.setMixedCaseShortNames(false);
            ddm.setMixedCaseShortNames(false);
        }
    }

    private void enableMixedCaseShortNames(Field field)
    {
        if (field instanceof AdabasField || field instanceof SqlField)
        {
            // The flag is recomputed for each ADABAS or SQL field, so its final value reflects the
            // last such field examined.
            ddm.setMixedCaseShortNamesEnabled(ddm.canUseMixedCaseShortNames());
            if (!ddm.areMixedCaseShortNamesEnabled())
            {
                AdabasField adabasField = (AdabasField) field;
                String shortName = adabasField.getShortName();

                // Empty short names and fields of type '*' leave the flag at the capability value.
                if (shortName.length() > 0 && field.getType() != '*')
                {
                    try
                    {
                        ddm.setMixedCaseShortNamesEnabled(AdabasUtil.isMixedCaseShortName(shortName));
                    }
                    catch (DDMModelInvalidInputException e)
                    {
                        // A failing short-name check is treated as something that cannot happen;
                        // with assertions disabled, the flag keeps the capability value.
                        assert false;
                    }
                }
            }
        }
    }

    private void useDDMTerminationLine()
    {
        int lastIndex = ddmSource.getDdmLineCount() - 1;
        // An empty source leaves the marker setting unchanged.
        if (lastIndex >= 0)
        {
            String lastDDMLine = ddmSource.getDdmLines()[lastIndex];
            boolean hasDDMTerminationLine = lastDDMLine.trim().compareTo(
                    "******DDM OUTPUT TERMINATED******") == 0; //$NON-NLS-1$
            boolean isMainframeServer = naturalServer != null ? naturalServer.isMainframeServer() : false;
            // A mainframe server sets the marker even when the text has no termination line, so
            // modelToSource will then add one.
            ddm.setEndOfSourceMarker(hasDDMTerminationLine || isMainframeServer);
        }
    }
}
