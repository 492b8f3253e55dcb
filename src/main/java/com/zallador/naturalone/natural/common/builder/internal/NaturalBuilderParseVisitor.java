/*
 * Visitor the builder calls once per object to parse it. For each object it clears old parse
 * markers and reads the source. On the first parse it strips leading four-digit line numbers and
 * adds a source header, then writes the changed text back to the file. It then runs the full
 * parser and moves on to follow-up work: for types with long names it updates the long-name
 * registration, and for copycodes it checks whether the inline subroutines changed, which forces a
 * full dependency rebuild. The new parse result is stored on the builder object before the
 * source's copy is released. Errors are logged and visit still returns true, so the build goes on;
 * it returns false only when progress reports a cancel.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.Tools;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResultCallee;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.renumber.internal.IInsertLabels;
import com.zallador.naturalone.natural.auxiliary.renumber.internal.RenumberSource;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeader;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.NaturalSourceHeaderFactory;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class NaturalBuilderParseVisitor implements INaturalBuilderVisitor
{
    private final INaturalBuilder naturalBuilder;
    private final NaturalBuilderManager naturalBuilderManager;

    private String[] addHeader(INaturalSource naturalSource, String[] sourceLines) throws ConnectionException,
        NaturalObjectException, IOException, PalResultException, CoreException
    {
        INaturalSourceHeader sourceHeader = NaturalSourceHeaderFactory.get(naturalSource.getType(),
            naturalBuilder.getNaturalProject().getSourceHeaderDefaultsProvider());
        return sourceHeader.addHeader(sourceLines);
    }

    /**
     * True only for a non-empty array in which every line begins with four digits. For example,
     * "0010 WRITE" and "0020 END" give true, but a single line without a leading number gives
     * false. An empty source gives false.
     */
    private boolean hasLineNumbers(String[] sourceLines) throws ConnectionException, NaturalObjectException,
        IOException, PalResultException
    {
        if (sourceLines.length == 0)
            return false;

        for (int line = 0; line < sourceLines.length; line++)
        {
            if (!sourceLines[line].matches("^[0-9]{4}.*"))
                return false;
        }
        return true;
    }

    /**
     * Each line is rebuilt as the xsubstring of columns 0 to 4, a blank, and the rest, so the
     * number stands apart from the statement before RenumberSource removes it. The label options
     * are read from the preference store each time RenumberSource asks for them, not once up
     * front.
     */
    private String[] removeLineNumbers(String[] sourceLines)
        throws ConnectionException, NaturalObjectException, IOException, PalResultException, CoreException
    {
        boolean renConst = false;

        ArrayList<StringBuffer> source = new ArrayList<StringBuffer>();
        for (String line : sourceLines)
            source.add(new StringBuffer(NaturalStringHelper.xsubstring(line, 0, 4) + " "
                + NaturalStringHelper.xsubstring(line, 4)));

        return RenumberSource.removeLineNumbers(source, true, renConst, 5, 1, new IInsertLabels()
        {
            @Override
            public boolean isCreateNewLine()
            {
                return NaturalPreferenceContext.getPreferenceStore().getBoolean(
                    "line.number.labels.create.in.new.line");
            }

            @Override
            public String getLabelFormat()
            {
                return NaturalPreferenceContext.getPreferenceStore().getString(
                    "line.number.labels.label.name.format");
            }

            @Override
            public boolean isInsertLabels()
            {
                return NaturalPreferenceContext.getPreferenceStore().getBoolean(
                    "line.number.labels.replace");
            }
        });
    }

    /**
     * The old path is taken from the manager only if the source already has a long name. The new
     * path is built only if the type supports long names and the parsed name passes checkLongName.
     * It is laid out as library|longName~|typeChar: library LIB, name MYNAME and type char X give
     * "LIB|MYNAME~|X". A rejected or absent name leaves the path "", so it compares as "no long
     * name".
     */
    private void handleObjectTypeWithLongName(INaturalSource naturalSource, NaturalBuilderObject naturalBuilderObject)
        throws NaturalObjectException
    {
        String oldObjectPath = "";
        if (naturalSource.hasLongName())
            oldObjectPath = naturalBuilderManager.getObjectPath(naturalSource, false);
        String longName = null;
        if (naturalSource.getType().hasLongName())
        {
            longName = naturalSource.getParserResult().getLongName().getName();
            if (!NaturalSource.checkLongName(naturalBuilderManager.getNaturalProject(), longName,
                naturalSource.getType()))
                longName = null;
        }
        String newObjectPath = "";
        if (longName != null)
        {
            newObjectPath = naturalSource.getNaturalLibrary().getName() + "|" + longName + "~|"
                + naturalSource.getType().getChar();
            naturalBuilder.getConsole().messageOutLn(
                String.format(
                    NaturalBuilderMessages.NaturalBuilderParseVisitor_Formatter_LongName_obj_Found,
                    longName));
        }

        // The old registration and its duplicate markers are removed before the new name is set
        // and registered, so the source is never listed under both paths. Callers are saved first,
        // before anything changes.
        if (!oldObjectPath.equals(newObjectPath))
        {
            naturalBuilderObject.saveCallers();
            if (oldObjectPath.length() > 0)
            {
                // remove unused objectPath
                naturalBuilderManager.removeLongName(naturalSource, oldObjectPath);
                naturalBuilderManager.getDuplicates().removeDuplicateLongNameMarkers(naturalSource);
            }
        }

        // set long name
        if (naturalSource.getType().hasLongName())
            try
            {
                naturalSource.setLongName(longName);
            }
            catch (NaturalObjectException e)
            {
                // Only an invalid-parameter error is tolerated, and it clears the long name. Any
                // other error goes up to visit, which logs it and moves on.
                if (e.getErrorNumber() != NaturalObjectException.ERROR_INVALIDPARAMETER)
                    throw e;
                naturalSource.setLongName(null);
            }

        // naturalSource now has a good long name
        if (!oldObjectPath.equals(newObjectPath))
        {
            if (newObjectPath.length() > 0)
                addLongName(naturalSource, newObjectPath);
            naturalBuilderManager.handleDepenciesForUnknownNaturalObjects(naturalSource);
        }
        else
        {
            if (naturalBuilderObject.isInitialProcessing())
                naturalBuilderManager.handleDepenciesForUnknownNaturalObjects(naturalSource);
        }
    }

    /**
     * A failed registration is handled as a duplicate long name. The console error is printed only
     * when the path holds no object, or holds this same source, that is, when no other object
     * explains the failure.
     */
    private void addLongName(INaturalSource naturalSource, String objectPath)
    {
        if (!naturalBuilderManager.addLongName(naturalSource, objectPath))
        {
            naturalBuilderManager.getDuplicates().handleDuplicateLongName(naturalSource);

            INaturalObject storedNaturalObject = naturalBuilderManager.getNaturalObjectWithLongName(objectPath);
            if (storedNaturalObject == null || storedNaturalObject == naturalSource)
                naturalBuilder.getConsole().errorOutLn(
                    NaturalBuilderMessages.NaturalBuilderParseVisitor_Error_FailedToStoreLongName);
        }
    }

    /**
     * Must run before visit stores the new result on the builder object. At that point the source
     * holds the fresh parse, and the builder object still holds the result from the previous
     * visit. A null from the source counts as empty. Any difference in count, or in name at the
     * same index, asks for a full dependency rebuild, so a reordering counts as a change. For
     * example, [A,B] against [B,A] triggers it.
     */
    private void handleCopycodeSubroutines(INaturalSource naturalSource) throws NaturalObjectException,
        ConnectionException, IOException, PalResultException
    {
        NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalSource);
        NaturalObjectParserResultCallee[] storedInlineSubroutines = naturalSource.getParserResult()
            .getInlineSubroutines();
        if (storedInlineSubroutines == null)
            storedInlineSubroutines = new NaturalObjectParserResultCallee[] {};
        NaturalObjectParserResultCallee[] sourceInlineSubroutines = naturalBuilderObject.getParserResult()
            .getInlineSubroutines();
        if (storedInlineSubroutines.length == sourceInlineSubroutines.length)
        {
            for (int index = 0; index < storedInlineSubroutines.length; index++)
                if (!storedInlineSubroutines[index].getName().equals(sourceInlineSubroutines[index].getName()))
                {
                    naturalBuilderManager.setRebuildFullDependencies(true);
                    return;
                }
        }
        else
            naturalBuilderManager.setRebuildFullDependencies(true);
    }

    // ******************* public methods ****************************************
    public NaturalBuilderParseVisitor(INaturalBuilder naturalBuilder)
    {
        this.naturalBuilder = naturalBuilder;
        this.naturalBuilderManager = naturalBuilder.getNaturalBuilderManager();
    }

    /**
     * Runs only when the header data is initial, meaning the first parse. The lines are replaced
     * only in memory; updateSource writes them to disk later. A failure is reported to the console
     * and logged but does not stop the parse, and then the method returns false.
     */
    private boolean handleLineNumbers(INaturalSource naturalSource) throws ConnectionException, NaturalObjectException,
        IOException, PalResultException
    {
        boolean lineNumbersRemoved = false;
        if (naturalSource.getHeaderData().isInitial()) // first parse of the source
        {
            String[] sourceLines = naturalSource.getSourceLines();
            try
            {
                if (hasLineNumbers(sourceLines))
                {
                    naturalSource.setSourceLines(removeLineNumbers(sourceLines));
                    lineNumbersRemoved = true;
                }
            }
            catch (Exception e)
            {
                naturalBuilder.getConsole().errorOutLn(
                    String.format(NaturalBuilderMessages.NaturalBuilderParseVisitor_LineNumbers_FailedToRemove,
                        e.getMessage()));
                NaturalLog.logError(e);
            }
        }
        return lineNumbersRemoved;
    }

    /**
     * Like handleLineNumbers, it acts only on the first parse and only for types that have a
     * source header. Failures are reported and logged, and then the method returns false.
     */
    private boolean handleSourceHeader(INaturalSource naturalSource) throws ConnectionException, NaturalObjectException,
        IOException, PalResultException
    {
        boolean sourceHeaderAdded = false;
        if (naturalSource.getHeaderData().isInitial()) // first parse of the source
        {
            String[] sourceLines = naturalSource.getSourceLines();
            try
            {
                if (naturalSource.getType().hasSrcHeader())
                {
                    naturalSource.setSourceLines(addHeader(naturalSource, sourceLines));
                    sourceHeaderAdded = true;
                }
            }
            catch (Exception e)
            {
                naturalBuilder.getConsole()
                    .errorOutLn(
                        String.format(NaturalBuilderMessages.NaturalBuilderParseVisitor_SourceHeader_FailedToAdd,
                            e.getMessage()));
                NaturalLog.logError(e);
            }
        }
        return sourceHeaderAdded;
    }

    /**
     * The file path is the project location with the file's full path appended. The header from
     * the source's header object is put back in front of the lines before they are written.
     * refreshLocal then lets the workspace see the file that changed on disk. The cast requires
     * the NaturalSource implementation.
     */
    private void updateSource(INaturalSource naturalSource) throws CoreException, ConnectionException,
        NaturalObjectException, IOException, PalResultException
    {
        IPath filePath = naturalBuilder.getNaturalProject().getLocation()
            .append(naturalSource.getFile().getFullPath());
        Tools.getInstance().writeSource(
            filePath.toFile(),
            NaturalObject.getSourceFromSourceLines(((NaturalSource) naturalSource).getSourceHeader().addHeader(
                naturalSource.getSourceLines())));
        naturalSource.getFile().refreshLocal(IResource.DEPTH_ONE, null);
    }

    public boolean visit(INaturalObject naturalObject)
    {
        try
        {
            naturalBuilder.getProgress().setSubTask(
                String.format(
                    NaturalBuilderMessages.NaturalBuilderParseVisitor_Formatter_Parse_lib_sep_obj,
                    naturalObject.getNaturalLibrary().getName(), "/", naturalObject.getName()));
            NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);

            // remove old marker (including subtypes)
            IFile file = naturalObject.getFile();
            // Parse markers, subtypes included, are removed at every depth before any further
            // checks. Stale errors are therefore cleared even for objects that turn out not to be
            // sources.
            if (file != null)
                file.deleteMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.parsemarker", true,
                    IResource.DEPTH_INFINITE);
            INaturalSource naturalSource = (INaturalSource) naturalObject.getAdapter(INaturalSource.class);
            // Objects with no source adapter need no parse. Returning true lets the visit continue
            // with the next object.
            if (naturalSource == null)
                return true;
            // The source read here is released in the inner finally, on every path, including the
            // early return when parsing fails.
            naturalSource.read();

            try
            {
                // handle line numbers and source header
                boolean lineNumbersRemoved = handleLineNumbers(naturalSource);
                boolean sourceHeaderAdded = handleSourceHeader(naturalSource);
                Exception writingSourceException = null;
                // The file is written only if something changed. A write error is kept rather than
                // thrown, so parsing still runs, and the error is reported with the result
                // messages below.
                if (lineNumbersRemoved || sourceHeaderAdded)
                    try
                    {
                        updateSource(naturalSource);
                    }
                    catch (Exception e)
                    {
                        writingSourceException = e;
                    }

                if (naturalSource.getType().isParsable())
                {        
                    naturalBuilder.getConsole().showDataTime();
                    naturalBuilder.getConsole().messageOut(
                        "\t"
                            + String.format(
                                NaturalBuilderMessages.NaturalBuilderParseVisitor_Formatter_Parsing_typ_lib_sep_obj,
                                naturalSource.getType().getDesc(), naturalSource.getNaturalLibrary().getName(), "/",
                                naturalSource.getName()));
                    naturalSource.parse(naturalBuilder.getNaturalObjectParser());
                    // A null result means parsing failed. Returning here skips the long-name,
                    // copycode and result-storing steps. The source is still released, and
                    // progress is still advanced by the finally blocks.
                    if (naturalSource.getParserResult() == null)
                    // error, so leave
                    {
                        naturalBuilder.getConsole().errorOut(NaturalBuilderMessages.NaturalBuilder_failed);
                        naturalBuilder.getConsole().newLine();
                        return true;
                    }
                    naturalBuilder.getConsole().infoOut(NaturalBuilderMessages.NaturalBuilder_done);
                    naturalBuilder.getConsole().newLine();
                }
                else
                    naturalBuilder.getConsole().messageOutLn(
                        String.format(
                            NaturalBuilderMessages.NaturalBuilderParseVisitor_Formatter_typ_lib_sep_obj_NotParsed,
                            naturalSource.getType().getDesc(), naturalSource.getNaturalLibrary().getName(), "/",
                            naturalSource.getName()));

                if (writingSourceException == null)
                {
                    if (sourceHeaderAdded)
                        naturalBuilder.getConsole().messageOutLn(
                            NaturalBuilderMessages.NaturalBuilderParseVisitor_SourceHeader_Added);
                    if (lineNumbersRemoved)
                        naturalBuilder.getConsole().messageOutLn(
                            NaturalBuilderMessages.NaturalBuilderParseVisitor_LineNumbers_removed);
                }
                else
                {
                    if (lineNumbersRemoved)
                        naturalBuilder.getConsole().errorOutLn(
                            String.format(
                                NaturalBuilderMessages.NaturalBuilderParseVisitor_LineNumbers_FailedToRemove,
                                writingSourceException.getMessage()));
                    if (sourceHeaderAdded)
                        naturalBuilder.getConsole().errorOutLn(
                            String.format(
                                NaturalBuilderMessages.NaturalBuilderParseVisitor_SourceHeader_FailedToAdd,
                                writingSourceException.getMessage()));
                }
            }
            finally
            {
                naturalSource.releaseSource();
            }

            // At most one of these follow-ups runs: long-name handling takes precedence, and the
            // copycode check runs only for types without long names.
            if (naturalSource.getType().hasLongName())
                handleObjectTypeWithLongName(naturalSource, naturalBuilderObject);
            // check inline subroutines of copycodes
            else if (naturalSource.getType() == ENaturalObjectType.COPYCODE)
                handleCopycodeSubroutines(naturalSource);

            // The result is copied to the builder object before the source drops its copy. That
            // keeps it available for comparison on the next visit.
            if (naturalSource.getParserResult() != null)
                naturalBuilderObject.setParserResult(naturalSource.getParserResult());
            naturalSource.releaseParserResult();

            // A cancel is checked only after the object is fully handled. It then returns false,
            // which stops the visit.
            if (naturalBuilder.getProgress().checkCancel())
                return false;
            return true;
        }
        catch (Exception e)
        {
            NaturalLog.logError(e);
            return true; // don't stop on error
        }
        finally
        {
            naturalBuilder.getProgress().worked();
        }
    }
}
