package com.zallador.naturalone.natural.common.object.external;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParser;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResult;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.auxiliary.parser.external.EProgrammingMode;
import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserPropertiesInternal;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeader;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeaderData;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.NaturalSourceHeaderFactory;
import com.zallador.naturalone.natural.auxiliary.tools.struct.NaturalStruct;
import com.zallador.naturalone.natural.auxiliary.tools.struct.NaturalStructException;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.NaturalSourceEditorInput;
import com.zallador.naturalone.natural.common.parser.internal.EParser;
import com.zallador.naturalone.natural.common.parser.internal.IMessageProvider;
import com.zallador.naturalone.natural.common.parser.internal.IParser;
import com.zallador.naturalone.natural.common.parser.internal.Parser;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.tools.internal.NameCommonProvider;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.parser.internal.NatMessages;
import com.zallador.naturalone.natural.parser.properties.internal.INaturalParserOptionsInternal;
import com.zallador.naturalone.natural.parser.properties.internal.NaturalParserPropertiesInternal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;

/**
 * This class encapsulates a Natural source. It supports the source types of Natural objects.
 * <p>
 * Additionally to the base class, it adds information about the availability of a long name and the
 * actual source.
 * <p>
 * To create a new instance or to save a local object, you may call
 * {@link #validate(INaturalProject, INaturalLibrary, String, ENaturalObjectType)} before.
 */
public class NaturalSource extends NaturalObject implements INaturalSource, IAdaptable
{
    /**
     * Null means the long name is not known yet. getLongName fills it lazily by parsing the
     * source, and hasLongName only looks at this field, so it stays false until that happens or a
     * long name is set.
     */
    private String longName = null;
    /**
     * Source text without its header lines; the header lives in sourceHeader. Null means not
     * loaded, and most operations that load it on demand release it again only if they were the
     * ones that loaded it.
     */
    private String source = null;

    /**
     * Created lazily by getSourceHeader. Setting it back to null makes the next access build a
     * fresh header from the project defaults, and getHeaderData then re-reads a file-backed
     * header.
     */
    private INaturalSourceHeader sourceHeader = null;

    private NaturalObjectParserResult parserResult = null;

    /**
     * One instance per source is enough, because ParserOptions reads type, connection and header
     * live on every call instead of copying them.
     */
    private ParserOptions parserOptions = null;
    private INaturalParserPropertiesInternal parserProperties = null;

    /**
     * Internal class ParserOptions
     */
    private class ParserOptions implements INaturalParserOptionsInternal
    {
        /**
         * The getters below are evaluated on each call, so they follow later changes to the type,
         * the connection or the header data.
         */
        @Override
        public ENaturalObjectType getNaturalObjectType()
        {
            return getType();
        }

        @Override
        public EParserMode getParserMode()
        {
            return getNaturalProject().getConnectionProperties().getConnectionType().getParserMode();
        }

        @Override
        public EProgrammingMode getProgrammingMode()
        {
            // getHeaderData may read the header from the file first if it still holds initial
            // values.
            return getHeaderData().isStructured() ? EProgrammingMode.STRUCTURED_MODE : EProgrammingMode.REPORTING_MODE;
        }

        public char getLineRefSubstitutionCharacter()
        {
            return getHeaderData().getSubstitutionChar();
        }

        /**
         * {@inheritDoc}
         * 
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            return "Type=" + getType() + "\nParserMode=" + getParserMode() + "\nProgrammingMode=" + getProgrammingMode() + "\nSubstitutionCharacter='" + getLineRefSubstitutionCharacter() + "'";
        }
    };

    /**
     * Internal class ParserProperties
     */
    private static class ParserProperties extends NaturalParserPropertiesInternal
    {
        private INaturalSource naturalSource = null;

        /**
         * @param naturalSource the Natural source the properties belong to
         */
        private ParserProperties(INaturalSource naturalSource)
        {
            // Starts from the library's parser properties; the overrides below take precedence
            // only when header data is present.
            super(naturalSource.getNaturalLibrary().getNaturalParserProperties());

            this.naturalSource = naturalSource;
        }

        /**
         * {@inheritDoc}
         * 
         * @see com.zallador.naturalone.natural.parser.properties.internal.NaturalParserPropertiesInternal#getCp()
         */
        @Override
        public String getCp()
        {
            INaturalSourceHeaderData headerData = getNaturalSource().getHeaderData();

            if (headerData != null)
            {
                // A codepage in the header wins over the library's. An empty or blank value falls
                // back to the library setting.
                String cp = headerData.getCodepage().trim();

                if (!cp.isEmpty())
                {
                    return cp;
                }
            }

            return super.getCp();
        }

        /**
         * {@inheritDoc}
         * 
         * @see com.zallador.naturalone.natural.parser.properties.internal.NaturalParserPropertiesInternal#isStructuredMode()
         */
        @Override
        public boolean isStructuredMode()
        {
            INaturalSourceHeaderData headerData = getNaturalSource().getHeaderData();

            if (headerData != null)
            {
                return headerData.isStructured();
            }

            return super.isStructuredMode();
        }

        /**
         * @return naturalSource
         */
        public INaturalSource getNaturalSource()
        {
            return this.naturalSource;
        }
    };

    /**
     * Constructor.
     * 
     * @param naturalProject the associated Natural project
     * @param libraryName the associated library name
     * @param databaseId Natural system file database id of the associated library
     * @param fileNumber Natural system file number of the associated library
     * @param name the short name
     * @param type one of the supported Natural object types
     */
    protected NaturalSource(INaturalProject naturalProject, String libraryName, int databaseId, int fileNumber, String name, ENaturalObjectType type)
    {
        // Used by create with -1 for both databaseId and fileNumber; validate is called with the
        // same values before construction.
        super(naturalProject, libraryName, databaseId, fileNumber, name, type);
    }

    /**
     * Constructor.
     * 
     * @param naturalProject the associated Natural project
     * @param naturalLibrary the associated Natural library
     * @param name the short name
     * @param type one of the supported Natural object types
     */
    protected NaturalSource(INaturalProject naturalProject, INaturalLibrary naturalLibrary, String name, ENaturalObjectType type)
    {
        super(naturalProject, naturalLibrary, name, type);
    }

    /**
     * Constructor without a Natural library.
     * 
     * @param naturalProject the associated Natural project
     * @param name the short name / long name (type dependent)
     * @param type one of the supported Natural object types
     */
    protected NaturalSource(INaturalProject naturalProject, String name, ENaturalObjectType type)
    {
        super(naturalProject, name, type);

        // Without a library the name may be a long name. For types that support long names it is
        // also kept as long name, so getLongName returns it without parsing.
        if (type.hasLongName())
        {
            setLongNameInternal(name);
        }
    }

    /**
     * Constructor for creating an instance only.
     * 
     * @param naturalProject the associated Natural project
     */
    protected NaturalSource(INaturalProject naturalProject)
    {
        super(naturalProject);
    }

    /**
     * Constructor.
     * 
     * @param file the associated file
     * 
     * @throws NaturalObjectException if <code>file</code> is <code>null</code>; if
     *             <code>file</code> does not represent a Natural object; if the Natural object
     *             represented by <code>file</code> is not valid; if <code>file</code> represents a
     *             Natural special object
     * @throws NaturalLibraryException if <code>file</code> is located directly under the Natural
     *             project
     */
    protected NaturalSource(IFile file) throws NaturalObjectException, NaturalLibraryException
    {
        super(file);
    }

    /**
     * Verifies if a specified object type is valid for a Natural source.
     * 
     * @param type the object type to verify
     * 
     * @throws NaturalObjectException if <code>type</code> does not identify a source type
     */
    protected static void validateType(ENaturalObjectType type) throws NaturalObjectException
    {
        // The source-type check runs before the base class check, so a non-source type is always
        // reported with this message.
        if (!type.isSrcType())
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_CANNOTCREATEOBJECT, NaturalObjectException.KIND_ERROR, "cannot create NaturalSource instance with specified object type '" + type.getDesc() + "'");
        }

        NaturalObject.validateType(type);
    }

    /**
     * Checks if a specified long name is valid for a specified Natural object type in a specified
     * Natural project.
     * 
     * @param naturalProject the Natural project
     * @param longName the long name to validate
     * @param type the Natural object type
     * 
     * @throws NaturalObjectException if <code>longName</code> is not valid
     */
    protected static void validateLongName(INaturalProject naturalProject, String longName, ENaturalObjectType type) throws NaturalObjectException
    {
        if (!checkLongName(naturalProject, longName, type))
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR, "The specified long name '" + longName + "' is invalid");
        }
    }

    /**
     * Validates a file.
     * 
     * @param file the file to validate
     * 
     * @throws NaturalObjectException if <code>file</code> is <code>null</code>; if
     *             <code>file</code> does not represent a Natural object; if the Natural object
     *             represented by <code>file</code> is not valid; if <code>file</code> represents a
     *             Natural special object
     * @throws NaturalLibraryException if <code>file</code> is located directly under the Natural
     *             project
     */
    protected static void validateFile(IFile file) throws NaturalObjectException, NaturalLibraryException
    {
        // Base checks run first, so the type lookup below only runs on a file already accepted as
        // a Natural object.
        NaturalObject.validateFile(file);

        ENaturalObjectType type = NaturalObjectTypes.getTypeByFile(file);

        IFolder parent = null;
        // The parent may not be a folder, for example when the file sits directly in the project;
        // the RES/ERR folder test is then skipped.
        if (file.getParent() instanceof IFolder)
        {
            parent = (IFolder) file.getParent();
        }

        // A file in a RES or ERR folder is rejected even when its type is a source type.
        if (!type.isSrcType() || (parent != null && (NaturalLibrary.isRESFolder(parent) || NaturalLibrary.isERRFolder(parent))))
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_CANNOTCREATEOBJECT, NaturalObjectException.KIND_ERROR, "specified file cannot be used to create an INaturalSource instance");
        }
    }

    /*
     * Methods for adapter implementation of INaturalSource and creating instances.
     */

    /**
     * Creates a new Natural source instance.
     * <p>
     * To validate prerequisites for creating an object, please invoke
     * {@link #validate(INaturalProject, INaturalLibrary, String, ENaturalObjectType)}.
     * 
     * @param naturalProject the associated Natural project
     * @param libraryName the associated library name
     * @param name the short name
     * @param type one of the supported Natural object source types
     * 
     * @return the new Natural source instance
     * 
     * @throws NaturalObjectException if the Natural project does not exist or is not accessible; if
     *             <code>naturalProject</code> does not identify a Natural project; if
     *             <code>name</code> is invalid; if <code>type</code> identifies an unsupported
     *             Natural object type or an error message
     * @throws NaturalLibraryException if the library is invalid
     */
    public static INaturalSource create(INaturalProject naturalProject, String libraryName, String name, ENaturalObjectType type) throws NaturalObjectException, NaturalLibraryException
    {
        // Validation uses the same -1 database id and file number that the instance is built with,
        // so a library accepted here matches the new object.
        validate(naturalProject, libraryName, -1, -1, name, type);

        return new NaturalSource(naturalProject, libraryName, -1, -1, name, type);
    }

    /**
     * Creates a new Natural source instance.
     * <p>
     * To validate prerequisites for creating an object, please invoke
     * {@link #validate(INaturalProject, INaturalLibrary, String, ENaturalObjectType)}.
     * 
     * @param naturalProject the associated Natural project
     * @param naturalLibrary the associated Natural library
     * @param name the short name
     * @param type one of the supported Natural object source types
     * 
     * @return the new Natural source instance
     * 
     * @throws NaturalObjectException if the Natural project does not exist or is not accessible; if
     *             <code>naturalProject</code> does not identify a Natural project; if
     *             <code>name</code> is invalid; if <code>type</code> identifies an unsupported
     *             Natural object type or an error message
     * @throws NaturalLibraryException if <code>naturalLibrary</code> is invalid
     */
    public static INaturalSource create(INaturalProject naturalProject, INaturalLibrary naturalLibrary, String name, ENaturalObjectType type) throws NaturalObjectException, NaturalLibraryException
    {
        validate(naturalProject, naturalLibrary, name, type);

        return new NaturalSource(naturalProject, naturalLibrary, name, type);
    }

    /**
     * Creates a new Natural source instance without a Natural library.
     * <p>
     * To validate prerequisites for creating an object, please invoke
     * {@link #validate(INaturalProject, String, ENaturalObjectType)}.
     * 
     * @param naturalProject the associated Natural project
     * @param name the short name / long name (type dependent)
     * @param type one of the supported Natural object source types
     * 
     * @return the new Natural source instance
     * 
     * @throws NaturalObjectException if the Natural project does not exist or is not accessible; if
     *             <code>naturalProject</code> does not identify a Natural project; if
     *             <code>name</code> is invalid; if <code>type</code> identifies an unsupported
     *             Natural object type or an error message
     */
    public static INaturalSource create(INaturalProject naturalProject, String name, ENaturalObjectType type) throws NaturalObjectException, NaturalLibraryException
    {
        validate(naturalProject, name, type);

        return new NaturalSource(naturalProject, name, type);
    }

    /**
     * Creates a new Natural source instance from a file.
     * 
     * @param file the associated file
     * 
     * @return the new {@link INaturalSource} instance
     * 
     * @throws NaturalObjectException if <code>file</code> is <code>null</code>; if
     *             <code>file</code> does not represent a Natural object; if the Natural object
     *             represented by <code>file</code> is not valid; if <code>file</code> represents a
     *             Natural special object
     * @throws NaturalLibraryException if <code>file</code> is located directly under the Natural
     *             project
     */
    public static INaturalSource create(IFile file) throws NaturalObjectException, NaturalLibraryException
    {
        validate(file);

        return new NaturalSource(file);
    }

    /**
     * Creates a new Natural source instance for a Natural project and does not require any
     * parameters except an existing Natural project.
     * 
     * @param naturalProject the associated Natural project
     * 
     * @return the new Natural source instance
     * 
     * @throws NaturalObjectException if <code>naturalProject</code> is invalid
     */
    public static INaturalSource create(INaturalProject naturalProject) throws NaturalObjectException
    {
        validate(naturalProject);

        return new NaturalSource(naturalProject);
    }

    /*
     * Api methods.
     */

    /**
     * Verifies if the specified parameters of create() are valid.
     * 
     * @param naturalProject the associated Natural project
     * @param naturalLibrary the associated Natural library
     * @param name the short name
     * @param type one of the supported Natural object source types
     * 
     * @throws NaturalObjectException if the Natural project does not exist or is not accessible; if
     *             <code>naturalProject</code> is <code>null</code>; if <code>name</code> is
     *             <code>null</code>; if <code>type</code> is <code>null</code>; if
     *             <code>name</code> is invalid; if <code>type</code> identifies an unsupported
     *             Natural object type or an error message
     * @throws NaturalLibraryException if <code>naturalLibrary</code> is invalid
     */
    public static void validate(INaturalProject naturalProject, INaturalLibrary naturalLibrary, String name, ENaturalObjectType type) throws NaturalObjectException, NaturalLibraryException
    {
        // Checked before naturalLibrary is dereferenced for its name, database id and file number.
        validateNaturalLibrary(naturalLibrary);

        validate(naturalProject, naturalLibrary.getName(), naturalLibrary.getDatabaseID(), naturalLibrary.getFileNumber(), name, type);
    }

    /**
     * Verifies if the specified parameters of create() are valid.
     * 
     * @param naturalProject the associated Natural project
     * @param libraryName the associated library name
     * @param databaseId Natural system file database id of the associated library
     * @param fileNumber Natural system file number of the associated library
     * @param name the short name
     * @param type one of the supported Natural object source types
     * 
     * @throws NaturalObjectException if the Natural project does not exist or is not accessible; if
     *             <code>naturalProject</code> is <code>null</code>; if <code>name</code> is
     *             <code>null</code>; if <code>type</code> is <code>null</code>; if
     *             <code>name</code> is invalid; if <code>type</code> identifies an unsupported
     *             Natural object type or an error message
     * @throws NaturalLibraryException if the library specified by <code>libraryName</code>,
     *             <code>databaseId</code> and <code>fileNumber</code> is invalid
     */
    public static void validate(INaturalProject naturalProject, String libraryName, int databaseId, int fileNumber, String name, ENaturalObjectType type) throws NaturalObjectException, NaturalLibraryException
    {
        // Order matters: the type and project are checked before the library and name checks that
        // use the project.
        validateType(type);
        validateNaturalProject(naturalProject);

        NaturalLibrary.validate(naturalProject, libraryName, databaseId, fileNumber);
        validateName(naturalProject, name, type);
    }

    /**
     * Verifies if the specified parameters of create(INaturalProject, String, ENaturalObjectType)
     * are valid. If <code>name</code> is invalid it may be interpreted as long name, if its type
     * supports this.
     * 
     * @param naturalProject the associated Natural project
     * @param name the short name / long name (type dependent)
     * @param type one of the supported Natural object source types
     * 
     * @throws NaturalObjectException if the Natural project does not exist or is not accessible; if
     *             <code>naturalProject</code> is <code>null</code>; if <code>name</code> is
     *             <code>null</code>; if <code>type</code> is <code>null</code>; if
     *             <code>name</code> is invalid; if <code>type</code> identifies an unsupported
     *             Natural object type or an error message
     */
    public static void validate(INaturalProject naturalProject, String name, ENaturalObjectType type) throws NaturalObjectException
    {
        validateType(type);
        validateNaturalProject(naturalProject);

        // A name that fails as a short name is tried again as a long name, for types that support
        // one.
        try
        {
            validateName(naturalProject, name, type);
        }
        catch (Exception e)
        {
            if (type.hasLongName())
            {
                validateLongName(naturalProject, name, type);
            }
            else if (e instanceof RuntimeException)
            {
                throw (RuntimeException) e;
            }
            else
            {
                throw (NaturalObjectException) e;
            }
        }
    }

    /**
     * Validates a file.
     * 
     * @param file the file to validate
     * 
     * @throws NaturalObjectException if <code>file</code> cannot be used to create a Natural
     *             source
     * @throws NaturalLibraryException if <code>file</code> is located directly under the Natural
     *             project
     */
    public static void validate(IFile file) throws NaturalObjectException, NaturalLibraryException
    {
        validateFile(file);
    }

    /**
     * Invokes struct() of the natural structurer.
     * 
     * @param source the Natural source to be structured
     * @param eMode the programming mode
     * @param lineIndent the line indent to be used
     * @param maxLineWidth the maximum line width to be used
     * 
     * @return the structured source
     * 
     * @throws NaturalObjectException when the structurer fails
     */
    public static String struct(String source, EProgrammingMode eMode, int lineIndent, int maxLineWidth) throws NaturalObjectException
    {
        try
        {
            NaturalStruct naturalStruct = new NaturalStruct();

            // The indent and line width must be set before doStruct runs.
            naturalStruct.setInc(lineIndent);
            naturalStruct.setSourceLineLength(maxLineWidth);

            source = naturalStruct.doStruct('G', eMode, source);
        }
        catch (NaturalStructException e)
        {
            // The structurer exception is wrapped, so callers only handle NaturalObjectException.
            throw new NaturalObjectException(NaturalObjectException.ERROR_WHILESTRUCT, NaturalObjectException.KIND_ERROR, e.getMessage());
        }

        return source;
    }

    /**
     * Invokes struct() of the natural structurer on the complete source.
     * If the source is currently available it gets structured without obtaining it from the file 
     * or the server. The header will not be added again. Instead it is released.
     * 
     * @param lineIndent the line indent to be used
     * @param maxLineWidth the maximum line width to be used
     * 
     * @throws NaturalObjectException when obtaining the Source fails or when the structurer fails
     * @throws IOException when obtaining the Source from local fails
     * @throws PalResultException when obtaining the Source from the server fails
     * @throws ConnectionException when obtaining the Source from the server fails
     */
    @Override
    public void struct(int lineIndent, int maxLineWidth) throws ConnectionException, NaturalObjectException, IOException, PalResultException
    {
        // The programming mode is taken from the header before setSource replaces the source and
        // releases the header. Header data comes from getSourceHeader directly, so no header is
        // read from the file here.
        setSource(struct(getSource(), getSourceHeader().getHeaderData().isStructured() ? EProgrammingMode.STRUCTURED_MODE : EProgrammingMode.REPORTING_MODE, lineIndent, maxLineWidth));
    }

    /**
     * Retrieves the object name from a file.
     * 
     * @param file the file to retrieve the name from
     * 
     * @return the object name, or <code>null</code> if the file name has no extension
     */
    public static String getNameFromFile(IFile file)
    {
        String name = file.getName();
        // No dot, or only a leading dot as in ".project", gives null.
        if (name.indexOf(".") <= 0)
        {
            return null;
        }
        // An empty extension returns the whole file name. Example: for "PGM1.NSP" the extension
        // "NSP" starts at 5, so the end index passed is 4, the position of the dot, which leaves
        // "PGM1".
        if (file.getFileExtension() != null && file.getFileExtension().length() != 0)
        {
            return NaturalStringHelper.xsubstring(name, 0, name.lastIndexOf(file.getFileExtension()) - 1);
        }

        return name;
    }

    /*
     * Implementation for INaturalSource
     */

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#hasLongName()
     */
    @Override
    public boolean hasLongName()
    {
        // An empty string counts as no long name. This never triggers the lazy lookup in
        // getLongName.
        return this.longName != null && this.longName.length() != 0;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#getLongName()
     */
    @Override
    public String getLongName()
    {
        // A cached value, including one set explicitly, is returned without parsing.
        if (this.longName != null)
        {
            return this.longName;
        }

        if (!getType().hasLongName())
        {
            return null;
        }

        // With no loaded source and no file there is nothing to parse, so null is returned without
        // trying to load from elsewhere.
        if (isEmpty() && getFile() == null)
        {
            return null;
        }

        if (!sourceAvailable())
        {
            // Load failures are swallowed; the check below then returns null instead of throwing.
            // A source loaded here stays cached on the object.
            try
            {
                this.source = getSource();
            }
            catch (NaturalObjectException e)
            {
            }
            catch (IOException e)
            {
            }
            catch (PalResultException e)
            {
            }
            catch (ConnectionException e)
            {
            }
        }

        if (!sourceAvailable())
        {
            return null;
        }

        NaturalObjectParser parser = new NaturalObjectParser();

        // As a side effect the parse result becomes the object's current parser result.
        this.parserResult = parser.parse(this.source, getType(), true);

        if (this.parserResult != null && this.parserResult.getLongName() != null)
        {
            this.longName = this.parserResult.getLongName().getName();

            return this.longName;
        }

        return null;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#setLongName(java.lang.String)
     */
    @Override
    public void setLongName(String longName) throws NaturalObjectException
    {
        validateLongName(getNaturalProject(), longName, getType());

        setLongNameInternal(longName);
    }

    /**
     * Sets long name internally.
     * 
     * @param longName the Natural object's long name
     */
    public void setLongNameInternal(String longName)
    {
        this.longName = longName;
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Uses the long name only when it is already known, because hasLongName does not trigger
        // parsing.
        return getNaturalLibrary().getName() + "/" + (hasLongName() ? getLongName() : getName()) + "/" + getType().getChar();
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#getSource()
     */
    @Override
    public String getSource() throws NaturalObjectException, IOException, PalResultException, ConnectionException
    {
        if (!sourceAvailable())
        {
            // Loaded once and kept until released or replaced.
            obtainSource(EDirection.EITHER); // may be loaded from file
        }

        return this.source;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#setSource(java.lang.String)
     */
    @Override
    public void setSource(String source)
    {
        setSource(source, true);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#setSource(java.lang.String,
     *      boolean)
     */
    @Override
    public void setSource(String source, boolean releaseHeader)
    {
        // The old source is dropped first; with releaseHeader false the existing header data is
        // kept and is then updated by extractHeader below.
        releaseSource(releaseHeader);

        // A null source leaves the object with no source, and also with no header when
        // releaseHeader is true.
        if (source == null)
        {
            return;
        }

        String[] sourceLines = getSourceLinesFromSource(source);

        // Header lines are stripped and go into the header data. Only the remaining lines are
        // stored as source.
        if (getSourceHeader().hasHeader(sourceLines))
        {
            boolean renConst = getNaturalProject().getNaturalEditorProperties().isRenConst();
            setSourceInternal(getSourceFromSourceLines(getSourceHeader().extractHeader(sourceLines, renConst)));
        }
        else
        {
            setSourceInternal(getSourceFromSourceLines(sourceLines));
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#sourceAvailable()
     */
    @Override
    public boolean sourceAvailable()
    {
        return this.source != null;
    }

    /**
     * Releases the source without header information.
     * 
     * @param releaseHeader <code>true</code> also release the header
     */
    private void releaseSource(boolean releaseHeader)
    {
        // Clears the loaded text only; the header is kept unless releaseHeader is true.
        this.source = null;

        if (releaseHeader)
        {
            releaseSourceHeader();
        }
    }

    /**
     * Sets the source internally.
     * 
     * @param source the Natural source without header information
     */
    private void setSourceInternal(String source)
    {
        this.source = source;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#getSourceLines()
     */
    @Override
    public String[] getSourceLines() throws NaturalObjectException, IOException, PalResultException, ConnectionException
    {
        return getSourceLinesFromSource(getSource());
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#setSourceLines(java.lang.String[])
     */
    @Override
    public void setSourceLines(String[] sourceLines)
    {
        // Null clears the source but keeps the header. Otherwise extractHeader always runs,
        // without the hasHeader check that setSource performs.
        if (sourceLines == null)
        {
            setSourceInternal(null);
        }
        else
        {
            boolean renConst = getNaturalProject().getNaturalEditorProperties().isRenConst();
            setSourceInternal(getSourceFromSourceLines(getSourceHeader().extractHeader(sourceLines, renConst)));
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#releaseSource()
     */
    @Override
    public void releaseSource()
    {
        releaseSource(true);
    }

    /**
     * Returns the source header, creating it on first access.
     * 
     * @return the source header
     */
    public INaturalSourceHeader getSourceHeader()
    {
        // The header kind depends on the type, and its defaults come from the project.
        if (this.sourceHeader == null)
        {
            this.sourceHeader = NaturalSourceHeaderFactory.get(getType(), getNaturalProject().getSourceHeaderDefaultsProvider());
        }

        return this.sourceHeader;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#getHeaderData()
     */
    @Override
    public INaturalSourceHeaderData getHeaderData()
    {
        INaturalSourceHeaderData headerData = getSourceHeader().getHeaderData();

        // Reads the file header only while the data still has initial values, so an edited or
        // already read header is not overwritten. The object fetched above is returned, so the
        // read only shows if readHeader fills this same data object.
        if (headerData.isInitial() && getFile() != null)
        {
            try
            {
                IFile sourceFile = getFile();
                IPath rawPath = sourceFile.getRawLocation();
                String osPath = rawPath.toOSString();

                // Read errors keep the initial data rather than failing the caller.
                getSourceHeader().readHeader(osPath);
            }
            catch (Exception e)
            {
                // header cannot be read, keep the initial data
            }
        }

        return headerData;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#setHeaderData(com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeaderData)
     */
    @Override
    public void setHeaderData(INaturalSourceHeaderData headerData)
    {
        // Values are copied into this object's own header, so later changes to the argument do not
        // affect this source.
        getSourceHeader().getHeaderData().copy(headerData);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#getNaturalParserOptions(boolean)
     */
    @Override
    public INaturalParserOptionsInternal getNaturalParserOptions(boolean forceRead)
    {
        // Dropping the header forces the next header access to start fresh and, for file-backed
        // sources, to re-read the header from the file.
        if (forceRead)
        {
            releaseSourceHeader();
        }

        if (this.parserOptions == null)
        {
            this.parserOptions = new ParserOptions();
        }

        return this.parserOptions;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#getNaturalParserProperties()
     */
    @Override
    public INaturalParserPropertiesInternal getNaturalParserProperties()
    {
        if (this.parserProperties == null)
        {
            // Built lazily from the library's properties, which must be reachable at that point.
            this.parserProperties = new ParserProperties(this);
        }

        return this.parserProperties;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#parse()
     */
    @Override
    public NaturalObjectParserResult parse() throws NaturalObjectException, IOException, PalResultException, ConnectionException
    {
        // Only the source-type check is done here. The parseable check and the null check follow
        // in parse(NaturalObjectParser).
        if (!getType().isSrcType())
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR, "The object to parse must be a source");
        }

        NaturalObjectParser parser = new NaturalObjectParser();

        return parse(parser);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#parse(com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParser)
     */
    @Override
    public NaturalObjectParserResult parse(NaturalObjectParser parser) throws NaturalObjectException, IOException, PalResultException, ConnectionException
    {
        if (!getType().isSrcType() || !getType().isParsable())
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR, "The object to parse must be a parseable source");
        }

        if (parser == null)
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR, "The specified parser must not be null");
        }

        // Cleared first, so a failed or empty parse leaves no stale result behind.
        this.parserResult = null;

        // READ loads the source only if none is set. The returned flag shows whether this call
        // loaded it, so only that copy is released afterwards and a source set by the caller
        // stays.
        boolean sourceObtained = obtainSource(EDirection.READ);

        // Both an unloaded and an empty source give null, and the parser result stays null.
        if (isEmpty())
        {
            return null;
        }

        this.parserResult = parser.parse(this.source, getType());

        if (sourceObtained)
        {
            releaseSource(true);
        }

        return this.parserResult;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#getParserResult()
     */
    @Override
    public NaturalObjectParserResult getParserResult()
    {
        return this.parserResult;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#releaseParserResult()
     */
    @Override
    public void releaseParserResult()
    {
        this.parserResult = null;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#parseSyntax()
     */
    @Override
    public void parseSyntax()
    {
        parseSyntax(false);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#parseSyntax(boolean)
     */
    @Override
    public void parseSyntax(boolean terminateAfterFirstError)
    {
        // Types that do not support syntax parsing are skipped silently, and so are sources with
        // no existing file, since markers need a file.
        if (!getType().isSyntaxParsable())
        {
            return;
        }

        IFile sourceFile = getFile();

        if (sourceFile == null || !sourceFile.exists())
        {
            return;
        }

        // Messages and task tags are always collected; the terminate flag stops parsing at the
        // first error.
        Set<EParser> configure = terminateAfterFirstError ? EnumSet.of(EParser.MESSAGES, EParser.TASK_TAGS, EParser.TERMINATE_AFTER_FIRST_ERROR) : EnumSet
                .of(EParser.MESSAGES, EParser.TASK_TAGS);

        IParser parser = Parser.getBuilder(this, configure).build();

        // Every install is matched by the uninstall in the finally block, including when parsing
        // throws.
        parser.install();

        try
        {
            boolean sourceObtained = obtainSource(EDirection.EITHER); // may be loaded from file

            boolean renConst = getNaturalProject().getNaturalEditorProperties().isRenConst();

            // The header is added back so the parsed text matches what the file holds, header
            // included.
            parser.parse(getSourceFromSourceLines(getSourceHeader().addHeader(getSourceLines(), renConst)), null);

            if (sourceObtained)
            {
                releaseSource(true);
            }

            // Markers are updated only after a successful parse; an exception skips them.
            parser.updateMarkers();
        }
        catch (Exception e)
        {
            // Errors are logged and not rethrown; callers get no sign that parsing failed.
            NaturalLog.logError(e);
        }
        finally
        {
            parser.uninstall();
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#getSyntaxErrors()
     */
    @Override
    public NatMessages[] getSyntaxErrors()
    {
        // Collects messages only. Unlike parseSyntax it parses the source without its header and
        // does not update markers.
        IParser parser = Parser.getBuilder(this, EnumSet.of(EParser.MESSAGES)).build();

        parser.install();

        try
        {
            parser.parse(getSource(), null);

            IMessageProvider messageProvider = parser.getMessageProvider();

            // Null is returned when the parser has no message provider or no list. An empty array
            // is returned when parsing throws.
            if (messageProvider == null)
            {
                return null;
            }

            List<NatMessages> messages = messageProvider.getMessageList();

            if (messages == null)
            {
                return null;
            }

            // The finally block still uninstalls the parser after this return.
            return messages.toArray(new NatMessages[0]);
        }
        catch (Exception e)
        {
            NaturalLog.logError(e);
        }
        finally
        {
            parser.uninstall();
        }

        return new NatMessages[0];
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#clone()
     */
    @Override
    public INaturalSource clone()
    {
        INaturalSource naturalSource = null;

        try
        {
            // Objects without a known library are recreated through the library-less create, which
            // accepts a long name. Resource types are recreated by file name, and an empty short
            // name falls back to the long name.
            if (isUnknown())
            {
                naturalSource = create(getNaturalProject(), getType().isResType() ? getFileName() : (getName().length() == 0 ? getLongName() : getName()), getType());
            }
            else
            {
                naturalSource = create(getNaturalProject(), getNaturalLibrary(), getType().isResType() ? getFileName() : getName(), getType());
            }

            ((NaturalSource) naturalSource).setFileName(this.fileName);

            ((NaturalSource) naturalSource).setFileInternal(this.file);

            // Long name and source are copied only if already loaded; the clone does not trigger
            // loading.
            if (this.longName != null)
            {
                ((NaturalSource) naturalSource).setLongNameInternal(new String(this.longName));
            }

            if (this.source != null)
            {
                ((NaturalSource) naturalSource).setSourceInternal(new String(this.source));
            }

            // Header data is copied into the clone's own header instead of sharing the header
            // object.
            if (this.sourceHeader != null)
            {
                ((NaturalSource) naturalSource).setHeaderData(this.sourceHeader.getHeaderData());
            }
        }
        catch (Exception e)
        {
            // A failure is logged. The result is then null if creation failed, or a partly filled
            // clone if a later step failed.
            NaturalLog.logError(e);
        }

        return naturalSource;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#edit(int, int,
     *      int)
     */
    public void edit(int line, int column, int length) throws NaturalObjectException, PartInitException
    {
        super.edit(line, column, length);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#edit(java.lang.String,
     *      com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType)
     */
    public void edit(String caller, ENaturalObjectType type) throws NaturalObjectException, PartInitException
    {
        super.edit(caller, type);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#edit(org.eclipse.swt.widgets.Shell,
     *      int, int, int)
     */
    public void edit(Shell shell, int line, int column, int length) throws NaturalObjectException, PartInitException
    {
        super.edit(shell, line, column, length);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#read()
     */
    @Override
    public boolean read() throws NaturalObjectException, IOException
    {
        // readFromFile releases the current source and header first, so a false return leaves the
        // object without source or header.
        String readSource = readFromFile();

        if (readSource == null)
        {
            return false;
        }

        // setSource strips the header lines into the header data.
        setSource(readSource);

        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#save()
     */
    @Override
    public boolean save() throws NaturalObjectException, IOException, CoreException
    {
        return save(true);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#save(boolean)
     */
    @Override
    public boolean save(boolean overwrite) throws NaturalObjectException, IOException, CoreException
    {
        return save(overwrite, false);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#save(org.eclipse.core.runtime.IPath,
     *      boolean)
     */
    @Override
    public boolean save(IPath path, boolean overwrite) throws NaturalObjectException, IOException, CoreException
    {
        return save(path, overwrite, false);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#save(boolean,
     *      boolean)
     */
    @Override
    public boolean save(boolean overwrite, boolean suppressHeader) throws NaturalObjectException, IOException, CoreException
    {
        return save((IPath) null, overwrite, suppressHeader);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#save(org.eclipse.core.runtime.IPath,
     *      boolean, boolean)
     */
    @Override
    public boolean save(IPath path, boolean overwrite, boolean suppressHeader) throws NaturalObjectException, IOException, CoreException
    {
        // Only the loaded source is saved. This method never loads it from the file or server.
        if (this.source == null)
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR, "The object's source must not be null");
        }

        if (getNaturalLibrary() == null || getNaturalLibrary().getName() == null || getNaturalLibrary().getName().length() == 0)
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR, "The object's library must not be null");
        }

        // A DDM without a short name gets one generated from its long name before the existence
        // check, so the check uses the generated name.
        if (getType() == ENaturalObjectType.DDM && getName().length() == 0)
        {
            NameCommonProvider nameProvider = new NameCommonProvider(getNaturalLibrary());

            setName(nameProvider.generateDdmShortName(getLongName()));
        }

        // check if already an object with the specified name and any type exists
        IFile[] existingFiles = getNaturalLibrary().getOtherObjectFiles(getName(), ENaturalObjectType.ANY);
        // Any object type with this name counts as a conflict when overwrite is false. The message
        // names the first match.
        if (!overwrite && existingFiles.length > 0)
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_OBJECTEXISTS, NaturalObjectException.KIND_ERROR, "An object with the name '" + getName() + "' already exists at location '" + existingFiles[0].getFullPath().toString() + "'!");
        }

        // default target path is current folder
        IFile currentFile = getFile();
        // If there is no path and no current file, the path stays null for the base save.
        if (path == null && currentFile != null)
        {
            path = currentFile.getFullPath().removeLastSegments(1);
        }

        // With suppressHeader the saved file holds the bare source, and the header data is left
        // unchanged.
        String[] sourceLines = null;
        if (suppressHeader)
        {
            sourceLines = getSourceLinesFromSource(this.source);
        }
        else
        {
            // Header information is possible

            String objectName = getHeaderData().getName();

            // The header name is only needed when the file name cannot carry the object name. For
            // object PGM1 in "PGM1.NSP" a header name is cleared; in a file whose name is not a
            // valid object name it is set to PGM1.
            if (objectName.length() == 0 && !checkName(getNaturalProject(), getFileNameWithoutFileExtension(), getType()))
            {
                // Header name is empty and file name is not a valid Natural object name

                getHeaderData().setName(getName());
            }
            else if (!getName().equals(getFileNameWithoutFileExtension()) && !getName().equals(objectName))
            {
                // File name does not match Natural object name and object name does not match
                // header name

                getHeaderData().setName(getName());
            }
            else if (getName().equals(getFileNameWithoutFileExtension()) && getHeaderData().getName().length() > 0)
            {
                // File name matches Natural object name and header name is specified

                getHeaderData().setName("");
            }

            // The rename setting is passed to addHeader here and when the header is extracted, so
            // both directions use the same setting.
            boolean renConst = getNaturalProject().getNaturalEditorProperties().isRenConst();

            sourceLines = getSourceHeader().addHeader(getSourceLinesFromSource(this.source), renConst);
        }

        // Always encoded as UTF-8, whatever charset the file reports when it is read.
        super.save(path, getSourceFromSourceLines(sourceLines).getBytes("UTF-8"), overwrite);

        return true;
    }

    /**
     * Downloads the source from the server using the specified connection.
     * 
     * @param connection the connected server access
     * @param useSteplibs <code>true</code> to also search the steplibs
     * 
     * @return <code>true</code> if the download succeeded
     * 
     * @throws NaturalObjectException if the object type is unsupported or the connection is
     *             <code>null</code> or not connected
     * @throws PalResultException if the server reports an error
     */
    public boolean download(INaturalProjectConnection connection, boolean useSteplibs) throws NaturalObjectException, PalResultException
    {
        if (!getType().isSrcType() && !getType().isErrType() && !getType().isResType())
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR, "The object to upload must either be a source, an error message or a resource");
        }

        // A library not attached to a project gives false instead of an exception.
        if (getNaturalLibrary().getNaturalProject() == null)
        {
            // library not available
            return false;
        }

        // Nothing to download when the type is unset or no name is known; getLongName may parse
        // the source to find a long name.
        if (getType() == ENaturalObjectType._NONE || (getName().length() == 0 && (getLongName() == null || getLongName().length() == 0)))
        {
            return false;
        }

        if (connection == null)
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR, "Specified server access must not be null");
        }

        if (!connection.isConnected())
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_SERVERNOTCONNECTED, NaturalObjectException.KIND_ERROR, "Specified server is not connected");
        }

        // The base download does the transfer; the last argument is always true for sources.
        return super.downloadInternal(connection, useSteplibs, true);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#upload(com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection)
     */
    @Override
    public boolean upload(INaturalProjectConnection connection) throws NaturalObjectException, NaturalProjectException, IOException, PalResultException, ConnectionException
    {
        if (!getType().isSrcType() && !getType().isErrType() && !getType().isResType())
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR, "The object to upload must either be a source, an error message or a resource");
        }

        // Objects without a known library are not uploaded, and false is returned before any
        // server check.
        if (isUnknown())
        {
            return false;
        }

        if (getNaturalProject().getProjectExcludes().isExcluded(this))
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_EXCLUDEDFROMSERVERPROCESSING, NaturalObjectException.KIND_ERROR, "The object is excluded from processing in Natural environment");
        }

        if (connection == null)
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR, "Specified server access must not be null");
        }

        if (!connection.isConnected())
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_SERVERNOTCONNECTED, NaturalObjectException.KIND_ERROR, "Specified server is not connected");
        }

        // Loaded only if not present. The flag makes sure only a copy loaded here is released
        // afterwards.
        boolean sourceObtained = obtainSource(EDirection.READ); // may be loaded from file

        if (!sourceAvailable())
        {
            return false;
        }

        // Read-only sources are sent with their header lines; all others are sent without the
        // header.
        boolean success = connection.upload(this, getHeaderData().isReadOnly() ? getSourceHeader().addHeader(getSourceLines()) : getSourceLines());

        if (sourceObtained)
        {
            // Releases the header together with the source, so later header access starts fresh.
            releaseSource();
        }

        return success;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#catalog()
     */
    @Override
    public boolean catalog() throws NaturalObjectException, NaturalProjectException, IOException, PalResultException, ConnectionException
    {
        if (!getType().isSrcType())
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR, "The object to upload must be a source");
        }

        // Uses the project's own connection, connecting it here and always disconnecting it
        // afterwards, even on failure.
        INaturalProjectConnection connection = getNaturalProject().getConnection();

        try
        {
            connect(connection, true);

            return catalog(connection, false);
        }
        finally
        {
            if (connection.isConnected())
            {
                connection.disconnect();
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#catalog(com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection,
     *      boolean)
     */
    @Override
    public boolean catalog(INaturalProjectConnection connection, boolean sendSource) throws NaturalObjectException, NaturalProjectException, IOException, PalResultException
    {
        if (!getType().isSrcType())
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR, "The object to catalog must be a source");
        }

        // Source types that cannot be cataloged give false without contacting the server.
        if (!getType().isCatType())
        {
            return false;
        }

        if (getNaturalProject().getProjectExcludes().isExcluded(this))
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_EXCLUDEDFROMSERVERPROCESSING, NaturalObjectException.KIND_ERROR, "The source is excluded from processing in Natural environment");
        }

        if (connection == null)
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR, "Specified server access must not be null");
        }

        if (!connection.isConnected())
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_SERVERNOTCONNECTED, NaturalObjectException.KIND_ERROR, "Specified server is not connected");
        }

        // With sendSource false the server's own copy is cataloged and no local source is loaded.
        return sendSource ? connection.catalog(this, getHeaderData().isReadOnly() ? getSourceHeader().addHeader(getSourceLines()) : getSourceLines()) : connection.catalog(this);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#stow(boolean)
     */
    @Override
    public boolean stow(boolean sendSource) throws NaturalObjectException, NaturalProjectException, IOException, PalResultException, ConnectionException
    {
        if (!getType().isSrcType())
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR, "The object to upload must be a source");
        }

        // Same connect and disconnect handling as catalog().
        INaturalProjectConnection connection = getNaturalProject().getConnection();

        try
        {
            connect(connection, true);

            return stow(connection, sendSource);
        }
        finally
        {
            if (connection.isConnected())
            {
                connection.disconnect();
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#stow(com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection,
     *      boolean)
     */
    @Override
    public boolean stow(INaturalProjectConnection connection, boolean sendSource) throws NaturalObjectException, NaturalProjectException, IOException, PalResultException
    {
        if (!getType().isSrcType())
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR, "The object to catalog must be a source");
        }

        // Source types that cannot be cataloged give false without contacting the server.
        if (!getType().isCatType())
        {
            return false;
        }

        if (getNaturalProject().getProjectExcludes().isExcluded(this))
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_EXCLUDEDFROMSERVERPROCESSING, NaturalObjectException.KIND_ERROR, "The source is excluded from processing in Natural environment");
        }

        if (connection == null)
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR, "Specified server access must not be null");
        }

        if (!connection.isConnected())
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_SERVERNOTCONNECTED, NaturalObjectException.KIND_ERROR, "Specified server is not connected");
        }

        // Read-only sources are sent with their header lines, as in upload and catalog.
        if (sendSource ? !connection.stow(this, getHeaderData().isReadOnly() ? getSourceHeader().addHeader(getSourceLines()) : getSourceLines()) : !connection.stow(this))
        {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#check(com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection,
     *      boolean)
     */
    @Override
    public boolean check(INaturalProjectConnection connection, boolean sendSource) throws NaturalObjectException, NaturalProjectException, IOException, PalResultException
    {
        if (!getType().isSrcType())
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR, "The object to catalog must be a source");
        }

        // Source types that cannot be cataloged give false without contacting the server.
        if (!getType().isCatType())
        {
            return false;
        }

        if (getNaturalProject().getProjectExcludes().isExcluded(this))
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_EXCLUDEDFROMSERVERPROCESSING, NaturalObjectException.KIND_ERROR, "The source is excluded from processing in Natural environment");
        }

        if (connection == null)
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR, "Specified server access must not be null");
        }

        if (!connection.isConnected())
        {
            throw new NaturalObjectException(NaturalObjectException.ERROR_SERVERNOTCONNECTED, NaturalObjectException.KIND_ERROR, "Specified server is not connected");
        }

        return sendSource ? connection.check(this, getHeaderData().isReadOnly() ? getSourceHeader().addHeader(getSourceLines()) : getSourceLines()) : connection.check(this, null);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#getNaturalSourceEditorInput()
     */
    @Override
    public INaturalSourceEditorInput getNaturalSourceEditorInput()
    {
        return new NaturalSourceEditorInput(this);
    }

    /*
     * Internal methods.
     */

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSourceInternal#readFromFile()
     */
    @Override
    public String readFromFile() throws NaturalObjectException, IOException
    {
        String separator = System.getProperty("line.separator");

        // The current source and header are dropped before reading, so a missing file or a failed
        // read leaves none.
        releaseSource(true);

        IFile sourceFile = getFile();

        if (sourceFile == null)
        {
            return null;
        }

        StringBuilder contents = new StringBuilder();
        BufferedReader reader = null;

        try
        {
            // Decoded with the charset Eclipse reports for the file.
            reader = new BufferedReader(new InputStreamReader(sourceFile.getContents(), sourceFile.getCharset()));

            String line = null;

            while ((line = reader.readLine()) != null)
            {
                // Lines are joined with the platform line separator, with one after the last line
                // too. Example: lines "A" and "B" on a "\n" platform give "A\nB\n".
                contents.append(line + separator);
            }
        }
        catch (CoreException e)
        {
        }
        finally
        {
            if (reader != null)
            {
                reader.close();
            }
        }

        // Reader is null only when opening the contents failed with a CoreException, which is then
        // reported as null rather than thrown.
        if (reader == null)
        {
            return null;
        }

        return contents.toString();
    }

    /*
     * Overridden methods
     */

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    @SuppressWarnings("rawtypes")
    public Object getAdapter(Class adapter)
    {
        try
        {
            // Only INaturalSource is answered here; all other adapter types go to the base class.
            if (INaturalSource.class.equals(adapter))
            {
                return this;
            }
        }
        catch (ClassCastException e)
        {
            // ignore
        }

        return super.getAdapter(adapter);
    }

    /*
     * Convenience methods
     */

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#isEmpty()
     */
    @Override
    public boolean isEmpty()
    {
        // True both when no source is loaded and when the loaded source is empty.
        return this.source == null || this.source.length() == 0;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#releaseSourceHeader()
     */
    @Override
    public void releaseSourceHeader()
    {
        this.sourceHeader = null;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.zallador.naturalone.natural.common.object.external.INaturalSource#retrieveNameFromFile(org.eclipse.core.resources.IFile)
     */
    @Override
    public String retrieveNameFromFile(IFile file)
    {
        return retrieveNameFromFile(getNaturalProject(), file, getType());
    }

    /**
     * Tries to retrieve the name from a file. The name extracted from the file name is returned
     * when it is a valid Natural object name. Otherwise the name header of the source is read; if
     * it is not empty, it will be returned. If neither is available, the name extracted from the
     * file name is returned.
     * 
     * @param naturalProject the associated Natural project
     * @param file the file to be checked
     * @param type the Natural source object type (must be a Natural source object type)
     * 
     * @return the name extracted from a file
     */
    public static String retrieveNameFromFile(INaturalProject naturalProject, IFile file, ENaturalObjectType type)
    {
        // A file name that is a valid object name wins. Otherwise a non-empty header name is used,
        // and failing that the file name is used anyway.
        String name = getNameFromFile(file);

        if (checkName(naturalProject, name, type))
        {
            return name;
        }

        // A separate header instance is used, so reading it does not touch any loaded source
        // object.
        INaturalSourceHeader sourceHeader = NaturalSourceHeaderFactory.get(type, naturalProject.getSourceHeaderDefaultsProvider());

        sourceHeader.readHeader(naturalProject.getLocation().append(file.getFullPath()).toOSString());

        String objectName = sourceHeader.getHeaderData().getName();

        if (objectName.length() > 0)
        {
            return objectName;
        }

        return name;
    }
}
