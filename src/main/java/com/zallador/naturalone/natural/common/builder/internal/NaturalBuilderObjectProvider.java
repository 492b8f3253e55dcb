/*
 * Resolves Natural object names within one library for the builder, first among objects the
 * builder already knows and optionally by downloading them from the server. The public lookup
 * methods all go through getNaturalObjectInt. The local search tries long and short names,
 * choosing by library search order for ANYSOURCE, and the variant with a connection downloads a
 * missing object after an optional confirmation. getSourceOptions wraps a found source with its
 * header-prefixed text for the parser. Failures are not thrown but kept in lastException, which
 * callers read through getLastException.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilderObjectProvider;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilderSourceOptions;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectConnection;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.parser.internal.ISourceOptions;
import com.zallador.naturalone.natural.parser.properties.internal.INaturalParserOptionsInternal;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class NaturalBuilderObjectProvider implements
        INaturalBuilderObjectProvider
{

    /**
     * Library all lookups are relative to; never an unknown library, because setNaturalLibrary
     * substitutes the project's system library.
     */
    protected INaturalLibrary naturalLibrary = null;

    /**
     * Last failure of a download or source read; reset at the start of each such attempt, but
     * lookups without a connection leave it untouched, so it can stem from an earlier call.
     */
    private Exception lastException = null;

    /**
     * When false, local hits from another library are rejected, and the same flag is passed to the
     * server lookup.
     */
    private boolean searchSteplibs = true;

    /**
     * Outcome of the last download confirmation; set back to true by each lookup that gets past
     * the library check.
     */
    private boolean downloadConfirmed = true;

    private INaturalBuilderDownloadConfirmationProvider confirmationProvider = null;

    public NaturalBuilderObjectProvider(INaturalLibrary naturalLibrary)
    {
        setNaturalLibrary(naturalLibrary);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable
    {

        super.finalize();
    }

    /** Implementation of ISourceOptions */
    protected class NaturalBuilderSourceOptions implements
            INaturalBuilderSourceOptions
    {

        /**
         * Null for the empty result of getSourceOptions; the getters then give null parser options
         * and an empty long name.
         */
        private INaturalSource naturalSource = null;

        private String source = "";

        public NaturalBuilderSourceOptions(INaturalSource naturalSource,
                String source)
        {
            this.naturalSource = naturalSource;
            this.source = source;
        }

        public INaturalSource getNaturalSource()
        {
            return naturalSource;
        }

        public INaturalParserOptionsInternal getNaturalParserOptions()
        {
            if (getNaturalSource() == null)
            {
                return null;
            }
            return getNaturalSource().getNaturalParserOptions(false);
        }

        public String getSource()
        {
            return source;
        }

        public String getLongName()
        {
            if (getNaturalSource() == null)
            {
                return "";
            }
            return getNaturalSource().getLongName();
        }

    }

    protected INaturalLibrary getNaturalLibrary()
    {
        return naturalLibrary;
    }

    /**
     * Dereferences its argument, so a null library throws NullPointerException; an unknown library
     * is replaced by its project's system library.
     */
    private void setNaturalLibrary(INaturalLibrary naturalLibrary)
    {
        if (naturalLibrary.isUnknown())
        {
            naturalLibrary = naturalLibrary.getNaturalProject()
                    .getSystemLibrary();
        }
        this.naturalLibrary = naturalLibrary;
    }

    private boolean getSearchSteplibs()
    {
        return searchSteplibs;
    }

    /**
     * Local lookup first; with steplibs off, a local hit from another library makes the call
     * return null without trying the server, and downloadConfirmed keeps its previous value. A
     * local miss with a connection asks the confirmation provider (none means confirmed) and
     * downloads under the upper-cased name; without a connection nothing is downloaded.
     */
    private INaturalObject getNaturalObjectInt(
            INaturalProjectConnection connection, String objectName,
            ENaturalObjectType type, boolean useLongNameOnly)
    {
        INaturalObject currentNaturalObject = getNaturalObjectInt(objectName,
                type, useLongNameOnly);
        if (currentNaturalObject != null
                && getSearchSteplibs() == false
                && !currentNaturalObject.getNaturalLibrary().getName()
                        .equals(getNaturalLibrary().getName()))
        {
            return null;
        }

        downloadConfirmed = true;
        if (currentNaturalObject == null && connection != null)
        {
            if (getConfirmationProvider() != null)
            {
                downloadConfirmed = getConfirmationProvider()
                        .confirmDownload(objectName, type);
            }
            if (downloadConfirmed)
            {
                currentNaturalObject = downloadNaturalObject(connection,
                        objectName.toUpperCase(), type);
            }
        }
        return currentNaturalObject;
    }

    /**
     * Returns null when the project has no builder or builder manager. Names are upper-cased; the
     * long-name search runs for types with long names and for ANYSOURCE. The short-name search
     * runs for ANYSOURCE, or as a fallback when nothing was found and long-name-only mode is off.
     */
    private INaturalObject getNaturalObjectInt(String objectName,
            ENaturalObjectType type, boolean useLongNameOnly)
    {
        INaturalBuilder naturalBuilder = getNaturalBuilder();
        if (naturalBuilder == null)
        {
            return null;
        }
        NaturalBuilderManager naturalBuilderManager = naturalBuilder
                .getNaturalBuilderManager();
        if (naturalBuilderManager == null)
        {
            return null;
        }
        objectName = objectName.toUpperCase();
        INaturalObject currentNaturalObject = null;
        if (type.hasLongName() || type == ENaturalObjectType.ANYSOURCE)
        {
            currentNaturalObject = naturalBuilder.findNaturalObjectByLongName(
                    getNaturalLibrary(), objectName, type);
        }
        // When checkName rejects the name, the long-name result stands, even for ANYSOURCE.
        if ((type == ENaturalObjectType.ANYSOURCE
                || (currentNaturalObject == null && !useLongNameOnly))
                && NaturalObject.checkName(getNaturalLibrary().getNaturalProject(), objectName, type))
        {
            INaturalObject savedNaturalObject = currentNaturalObject;
            currentNaturalObject = naturalBuilder.findNaturalObjectByName(
                    getNaturalLibrary(), objectName, type);
            // For ANYSOURCE a single hit wins. With two hits the long-name object is kept only if
            // its library comes strictly earlier in the search order; otherwise the short-name
            // object is returned. Example: order [A, B], long-name hit in B (index 1), short-name
            // hit in A (index 0): 1 < 0 is false, so the A object is returned. A library missing
            // from the order has index -1 and so counts as earliest.
            if (type == ENaturalObjectType.ANYSOURCE)
            {
                if (currentNaturalObject == null)
                {
                    return savedNaturalObject;
                }
                if (savedNaturalObject == null)
                {
                    return currentNaturalObject;
                }
                List<INaturalLibrary> librarySearchOrder = Arrays
                        .asList(getNaturalLibrary().getNaturalProject()
                                .getEnvironmentProperties()
                                .getLibrarySearchOrder(getNaturalLibrary(),
                                        true));
                if (librarySearchOrder.indexOf(savedNaturalObject
                        .getNaturalLibrary()) < librarySearchOrder
                        .indexOf(currentNaturalObject.getNaturalLibrary()))
                {
                    return savedNaturalObject;
                }
            }
        }
        return currentNaturalObject;
    }

    /**
     * Connects on demand; a failed connect is recorded and logged, and if the connection is still
     * not connected the result is null. A server miss returns null without recording an exception.
     * Source lines come from NaturalProjectConnection.downloadInt and are stored through
     * INaturalSource, so a connection or object of another class raises a ClassCastException. That
     * exception, like the missing-source one, is recorded and null is returned.
     */
    private INaturalObject downloadNaturalObject(
            INaturalProjectConnection connection, String objectName,
            ENaturalObjectType type)
    {

        resetLastException();
        try
        {
            if (!connection.isConnected())
            {
                connection.connect(false);
            }
        }
        catch (ConnectionException e)
        {
            setLastException(e);
            NaturalLog.logError("Error occured while connecting the server: "
                    + e.getMessage(), e);
        }
        if (!connection.isConnected())
        {
            return null;
        }
        INaturalObject naturalObject = null;
        try
        {
            naturalObject = connection.findNaturalObject(getNaturalLibrary(),
                    objectName, type, getSearchSteplibs());
            if (naturalObject == null)
            {
                return null;
            }
            String[] sourceLines = ((NaturalProjectConnection) connection)
                    .downloadInt(naturalObject);
            if (sourceLines == null)
            {
                throw new Exception("Source of "
                        + naturalObject.getType().getDesc().toLowerCase()
                        + " '" + objectName + "' not found on the server");
            }
            ((INaturalSource) naturalObject).setSourceLines(sourceLines);
        }
        catch (Exception e)
        {
            setLastException(e);
            return null;
        }
        return naturalObject;
    }

    protected void setLastException(Exception e)
    {
        lastException = e;
    }

    protected void resetLastException()
    {
        lastException = null;
    }

    /**
     * Can be null for a project without a builder; getNaturalObjectInt checks for that.
     */
    protected INaturalBuilder getNaturalBuilder()
    {
        return NaturalBuilder.getNaturalBuilder(getNaturalLibrary()
                .getNaturalProject());
    }

    private INaturalBuilderDownloadConfirmationProvider getConfirmationProvider()
    {
        return confirmationProvider;
    }

    /**
     * Tells whether the last lookup's download was confirmed; false only when the confirmation
     * provider refused it.
     */
    protected boolean downloadConfirmed()
    {
        return downloadConfirmed;
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.external.INaturalBuilderObjectProvider#start()
     */
    public void start()
    {
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.external.INaturalBuilderObjectProvider#stop()
     */
    public void stop()
    {
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.external.INaturalBuilderObjectProvider#getSourceOptions(String,
     *      ENaturalObjectType)
     */
    public ISourceOptions getSourceOptions(String objectName,
            ENaturalObjectType type)
    {
        // Local lookup only: no connection is passed, so nothing is downloaded.
        INaturalObject currentNaturalObject = getNaturalObject(objectName, type);
        if (currentNaturalObject != null
                && currentNaturalObject instanceof INaturalSource)
        {
            String source = "";
            INaturalSource naturalSource = (INaturalSource) currentNaturalObject;
            resetLastException();
            try
            {
                // Reads from the workspace only when the text is still empty, then adds the source
                // header lines and joins them back into one string. If reading or header building
                // fails, the exception is recorded and the options carry empty text.
                if (naturalSource.getSource().length() == 0)
                {
                    naturalSource.read();
                }
                source = NaturalSource
                        .getSourceFromSourceLines(((NaturalSource) naturalSource)
                                .getSourceHeader().addHeader(
                                        NaturalSource
                                                .getSourceLinesFromSource(naturalSource
                                                        .getSource())));
            }
            catch (NaturalObjectException e)
            {
                setLastException(e);
            }
            catch (IOException e)
            {
                setLastException(e);
            }
            catch (ConnectionException e)
            {
                setLastException(e);
            }
            catch (PalResultException e)
            {
                setLastException(e);
            }
            return new NaturalBuilderSourceOptions(
                    (INaturalSource) currentNaturalObject, source);
        }
        else
        {
            // Unknown names and non-source objects get options with no source object and empty
            // text.
            return new NaturalBuilderSourceOptions(null, "");
        }
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.external.INaturalBuilderObjectProvider#getLastException()
     */
    public Exception getLastException()
    {
        return lastException;
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.external.INaturalBuilderObjectProvider#setSearchSteplibs(boolean)
     */
    public void setSearchSteplibs(boolean searchSteplibs)
    {
        this.searchSteplibs = searchSteplibs;
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.external.INaturalBuilderObjectProvider#getNaturalObject(String,
     *      ENaturalObjectType)
     */
    public INaturalObject getNaturalObject(String objectName,
            ENaturalObjectType type)
    {

        return getNaturalObjectInt(null, objectName, type, false);
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.external.INaturalBuilderObjectProvider#getNaturalObjectByLongName(String,
     *      ENaturalObjectType)
     */
    public INaturalObject getNaturalObjectByLongName(String longName,
            ENaturalObjectType type)
    {
        // Types without long names never match here; long-name-only mode also disables the
        // short-name fallback in getNaturalObjectInt.
        if (!type.hasLongName())
        {
            return null;
        }
        return getNaturalObjectInt(null, longName, type, true);
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.external.INaturalBuilderObjectProvider#getNaturalObject(String,
     *      ENaturalObjectType)
     */
    public INaturalObject getNaturalObject(
            INaturalProjectConnection connection, String objectName,
            ENaturalObjectType type)
    {

        return getNaturalObjectInt(connection, objectName, type, false);
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.external.INaturalBuilderObjectProvider#getNaturalObjectByLongName(String,
     *      ENaturalObjectType)
     */
    public INaturalObject getNaturalObjectByLongName(
            INaturalProjectConnection connection, String longName,
            ENaturalObjectType type)
    {
        if (!type.hasLongName())
        {
            return null;
        }
        return getNaturalObjectInt(connection, longName, type, true);
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.external.INaturalBuilderObjectProvider#setConfirmationProvider(INaturalBuilderDownloadConfirmationProvider)
     */
    public void setConfirmationProvider(
            INaturalBuilderDownloadConfirmationProvider confirmationProvider)
    {

        this.confirmationProvider = confirmationProvider;
    }

}
