package com.zallador.naturalone.natural.auxiliary.structure.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.Tools;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * <p>
 * WorkspaceExcludes class provides an API to handling for excluding Natural objects from further processing.
 * <p>
 * The Excludes are stored in a file in the following format:
 * <ul>
 * <li>Global, valid for all objects</li>
 * <li><i>"/"=ThemeSubTypes;ObjectNamePatterns</i></li>
 * <li>LibraryName = Name of a library</li>
 * <li><i>[a-zA-Z]=ThemeSubTypes;ObjectNamePatterns</i></li>
 * <li>Folder = Name of a folder</li>
 * <li><i>Folder/=ThemeSubTypes;ObjectNamePatterns</i></li>
 * <li>File = Name of a file (without type extension)</li>
 * <li><i>File/File.=ThemeSubTypes;ObjectNamePatterns</i></li>
 * <ul>
 * VALUE ::= ThemeSubTypes;ObjectNamePatterns<br>
 * ThemeSubTypes ::= [one or more ThemeSubType characters]<br>
 * ObjectNamePatterns ::= [ObjectNamePattern,...,ObjectNamePattern]<br>
 * ObjectNamePattern ::= [regular expression/filter pattern of object names]
 * </p>
 * <p>
 * ObjectNamePattern: Beginning, ending and individual letters of object names or any combination thereof can be
 * defined. Use an asterisk (*) wildcard to specify any number of characters at the beginning or ending of the object
 * name and a question mark (?) wildcard to specify one character in a specific place. You can enter as many additional
 * filter criteria as you wish, separating the individual criteria with a comma. Example: *.xml, local??.p*, oper*
 * </p>
 */
@SuppressWarnings("nls")
public class WorkspaceExcludes
{
    /**
     * Separator character between parts (SubTypes and object name patterns) of property values
     */
    private static final String         VALUE_SEPARATOR     = ";";

    /**
     * Separator character between the object name patterns
     */
    private static final String         PATTERN_SEPARATOR   = ",";

    /**
     * Indicates running on Windows OS (object names are not case-dependent on Windows)
     */
    private static boolean              isWindows           = Tools.getInstance().isWindows();

    /**
     * Path to the workspace
     */
    private String                      workspacePath       = "";

    /**
     * Name of the Natural project
     */
    private String                      projectName         = "";

    /**
     * Properties of the Excludes file
     */
    private PropertiesEx                properties          = null;

    /**
     * Structure of the workspace
     */
    private WorkspaceStructure          workspaceStructure  = null;

    /**
     * Regular expression match patterns
     */
    private Map<String, String>         matchPatterns       = new HashMap<String, String>();

    /**
     * Default name of the Root Folder
     */
    public static final String          DEFAULT_ROOTNAME    = "Natural-Libraries";

    /**
     * Separator character between library name and source folder
     */
    public static final char            FOLDER_SEPARATOR    = '/';

    /**
     * Prefix character for libraries located directly in the project folder
     */
    public static final char            FOLDER_PREFIX       = '/';

    /**
     * Name of the Excludes file
     */
    public static final String          EXCLUDES_FILENAME   = ".excludes";

    /**
     * Constructor
     * 
     * @param workspacePath
     *        Path to the workspace
     * @param projectName
     *        Name of the project
     * @param workspaceStructure
     *        Structure of the workspace
     * @param readExludesFile
     *        Indicates whether the Excludes file shall be read during instantiation
     */
    protected WorkspaceExcludes(String workspacePath, String projectName, WorkspaceStructure workspaceStructure,
        boolean readExludesFile)
    {
        // The fields must be set before readExcludesFile, because it builds the file path from
        // them.
        setWorkspacePath(workspacePath);
        this.projectName = projectName;
        this.workspaceStructure = workspaceStructure;
        if (readExludesFile)
        {
            readExcludesFile();
        }
    }

    /**
     * Sets workspace path
     * 
     * @param workspacePath
     *        Path of the Natural workspace
     */
    private void setWorkspacePath(String workspacePath)
    {
        this.workspacePath = workspacePath;
    }

    /**
     * Gets workspace path
     * 
     * @return Workspace path
     */
    private String getWorkspacePath()
    {
        return this.workspacePath;
    }

    /**
     * Gets name of the Natural project
     * 
     * @return Name of the project
     */
    private String getProjectName()
    {
        return this.projectName;
    }

    /**
     * Gets structure of the workspace
     * 
     * @return Structure of the workspace
     */
    protected WorkspaceStructure getWorkspaceStructure()
    {
        return this.workspaceStructure;
    }

    /**
     * Gets path of the associated Natural project
     * 
     * @return Path of the Natural project
     */
    private String getProjectPath()
    {
        return getWorkspacePath() + '/' + getProjectName();
    }

    /**
     * Gets the path of the Excludes file
     * 
     * @return Path of the Excludes file
     */
    protected String getExcludesFilePath()
    {
        return getProjectPath() + '/' + EXCLUDES_FILENAME;
    }

    /**
     * Reads the Excludes file and stores the properties internally
     */
    protected synchronized void readExcludesFile()
    {
        // Cleared first so entries deleted from the file do not survive a reload. A missing file
        // or a read error leaves the set empty or only partly loaded.
        getProperties().clear();
        File file = new File(getExcludesFilePath());
        if (!file.exists())
        {
            return;
        }
        try (InputStream inputStream = new FileInputStream(file))
        {
            getProperties().load(inputStream);
        }
        catch (IOException e)
        {
            // ignore
        }
    }

    /**
     * Sets a specific Properties object
     * 
     * @param properties
     *        Properties object
     */
    protected void setProperties(PropertiesEx properties)
    {
        if (this.properties != null)
        {
            // The previous object is emptied, not merely replaced, so any other holder of it also
            // sees it cleared.
            this.properties.clear();
        }
        this.properties = properties;
    }

    /**
     * Gets Properties object that contains all excludes settings of the associated project
     * 
     * @return Properties object
     */
    protected Properties getProperties()
    {
        if (this.properties == null)
        {
            // Created lazily on first access. Every lookup and readExcludesFile go through here,
            // so properties is never null after the first call.
            this.properties = new PropertiesEx()
            {
                private static final long serialVersionUID = 1304448754043361251L;

                @Override
                public synchronized Enumeration<Object> keys()
                {
                    // Returns the keys in sorted order instead of hash order, so anything that
                    // walks keys() sees a stable alphabetical sequence.
                    return Collections.enumeration(new TreeSet<Object>(super.keySet()));
                }
            };
        }
        return this.properties;
    }

    /**
     * Sets Excludes for a specified path (project name or partial path with or without object type extension)
     * 
     * @param path
     *        Project name or Partial path with object name and type extension (or "*" for all object types)
     * @param objectTypes
     *        Natural object types
     * @param objectNamePatterns
     *        Regular expressions/filter patterns of object names to be excluded
     * @return <b>true</b> when the object is set successfully, otherwise <b>false</b>
     */
    private boolean set(String path, ENaturalObjectType[] objectTypes, String[] objectNamePatterns)
    {
        String excludesPath = null;
        // The project key "/" is used as is; every other path is mapped through makeExcludesPath
        // and rejected if that yields null.
        if (path.equals("/"))// only project settings
        {
            excludesPath = path;
        }
        else
        {
            excludesPath = makeExcludesPath(path);
            if (excludesPath == null)
            {
                return false;
            }
        }
        String patterns = getObjectNamePatternsString(objectNamePatterns);
        try
        {
            // The value is the type characters, followed by ";" and the comma-joined patterns only
            // when there are patterns. Types "XY" with patterns {"oper*", "x?"} store
            // "XY;oper*,x?"; with no patterns just "XY".
            getProperties().put(excludesPath, getTypesString(objectTypes) + (patterns.length() == 0 ? "" : VALUE_SEPARATOR + patterns));
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Removes the Excludes properties with the given <code>path</code>
     * 
     * @param path
     *        Project name or Partial path with object name and type extension (or "*" for all object types)
     * @return <b>true</b> when an existing entry is removed, otherwise <b>false</b>
     */
    private boolean remove(String path)
    {
        String excludesPath = null;
        if (path.equals("/"))
        {
            excludesPath = path;
        }
        else
        {
            excludesPath = makeExcludesPath(path);
            if (excludesPath == null)
            {
                return false;
            }
        }
        return (getProperties().remove(excludesPath) != null);
    }

    /**
     * Gets Excludes propertiy string with specified <code>path</code>
     * 
     * @param path
     *        Project name or Partial path with object name and type extension (or "*" for all object types)
     * @return Excludes string or null, if the parameters are wrong
     */
    private String getExcludes(String path)
    {
        String excludesPath = null;
        if (path.equals("/"))// only project settings
        {
            excludesPath = path;
        }
        else
        {
            excludesPath = makeExcludesPath(path);
            if (excludesPath == null)
            {
                return null;
            }
        }
        return (String) getProperties().get(excludesPath);
    }

    /**
     * Gets ThemeSubTypes string from Excludes
     * 
     * @param objectTypes
     *        Array of Natural object types
     * @return String containing object types as characters
     */
    private String getTypesString(ENaturalObjectType[] objectTypes)
    {
        if (objectTypes == null)
        {
            return "";
        }
        StringBuilder types = new StringBuilder();
        for (ENaturalObjectType objectType : objectTypes)
        {
            types.append(objectType.getChar());
        }
        return types.toString();
    }

    /**
     * Gets object name patterns string from Excludes
     * 
     * @param objectNamePatterns
     *        Array of object name pattern strings
     * @return String containing the patterns separated by comma
     */
    private String getObjectNamePatternsString(String[] objectNamePatterns)
    {
        if (objectNamePatterns == null || objectNamePatterns.length == 0)
        {
            return "";
        }
        StringBuilder patterns = new StringBuilder();
        for (String objectNamePattern : objectNamePatterns)
        {
            patterns.append(objectNamePattern + PATTERN_SEPARATOR);
        }
        // The array is non-empty here, so this only drops the trailing comma: {"a", "b"} gives
        // "a,b".
        patterns.setLength(patterns.length() - 1);
        return patterns.toString();
    }

    /**
     * Checks whether a specific ThemeObjectType is excluded or not
     * 
     * @param typesString
     *        String containing object type characters
     * @param type
     *        Natural object type to check for exclusion
     * @return <b>true</b> when the object type is excluded, otherwise <b>false</b>
     */
    private boolean isTypeInTypesString(String typesString, ENaturalObjectType type)
    {
        // Besides the exact type character, the ANY character matches every type. The ANYSOURCE,
        // RESOURCE and ERROR characters match whole groups through the isSrcType, isResType and
        // isErrType flags.
        if (typesString.indexOf(type.getChar()) >= 0)
        {
            return true;
        }
        if (typesString.indexOf(ENaturalObjectType.ANY.getChar()) >= 0)
        {
            return true;
        }
        if (typesString.indexOf(ENaturalObjectType.ANYSOURCE.getChar()) >= 0 && type.isSrcType())
        {
            return true;
        }
        if (typesString.indexOf(ENaturalObjectType.RESOURCE.getChar()) >= 0 && type.isResType())
        {
            return true;
        }
        if (typesString.indexOf(ENaturalObjectType.ERROR.getChar()) >= 0 && type.isErrType())
        {
            return true;
        }
        return false;
    }

    /**
     * Checks whether an object name matches any of the specified patterns
     * 
     * @param objectNamePatterns
     *        String containing filter patterns (filter1,filter2,...)
     * @param objectName
     *        Object name to check for matching
     * @return <b>true</b> when the object name matches any of the filter patterns, otherwise <b>false</b>
     */
    private boolean isObjectNameInPatterns(String objectNamePatterns, String objectName)
    {
        if (objectName == null)
        {
            return false;
        }
        // On Windows both the name and, in getMatchPattern, the pattern are lower-cased, so
        // matching ignores case there; elsewhere it is case-sensitive.
        String objectNameLowerCase = objectName;
		if (isWindows)
		{
			objectNameLowerCase = objectName.toLowerCase();
		}
        String[] patterns = objectNamePatterns.split(PATTERN_SEPARATOR);
        for (String pattern : patterns)
        {
            // String.matches must match the whole name, so "oper*" matches names starting with
            // "oper" but not names that merely contain it.
            if (objectNameLowerCase.matches(getMatchPattern(pattern)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets a cached match pattern for a given object name pattern
     * 
     * @param objectNamePattern
     *        Filter pattern that has to be converted into a regular expression
     * @return Adjusted object name pattern
     */
    private String getMatchPattern(String objectNamePattern)
    {
    	String objectNamePatternLowerCase = objectNamePattern;
		if (isWindows)
		{
			objectNamePatternLowerCase = objectNamePattern.toLowerCase();
		}
        // On Windows the cache key is the lower-cased pattern, so "OPER*" and "oper*" share one
        // entry. Entries are never removed.
        String matchPattern = matchPatterns.get(objectNamePatternLowerCase);
        if (matchPattern == null)
        {
            matchPatterns.put(objectNamePatternLowerCase, matchPattern = replaceWildcards(objectNamePatternLowerCase));
        }
        return matchPattern;
    }

    /**
     * Converts filter pattern into a regular expression (replace * and ?)
     * 
     * @param pattern
     *        Filter pattern that has to be converted into a regular expression
     * @return Adjusted object name pattern
     */
    private String replaceWildcards(String pattern)
    {
        // Example: "local??.p*" becomes "local..\.p.*".
        StringBuffer buffer = new StringBuffer();
        for (char current : pattern.toCharArray())
        {
            if (current == '*')
            {
                buffer.append(".*");
            }
            else
            {
                if (current == '?')
                {
                    buffer.append(".");
                }
                else if ("+()^$.{}[]|\\".indexOf(current) != -1)
                {
                    buffer.append('\\').append(current);
                }
                else
                {
                    buffer.append(current);
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Creates the appropriate Excludes key from a file path
     * 
     * @param fullPath
     *        Full file system path
     * @return Excludes file path or null if the <code>fullPath</code> is invalid
     */
    private String makeExcludesPath(String fullPath)
    {
        // An empty prefix means the path could not be mapped to an excludes key. Null makes the
        // callers fail or return null.
        String path = getWorkspaceStructure().extractPrefix(fullPath);
        if (path.length() == 0)
        {
            return null;
        }
        return path;
    }

    /**
     * Checks if a file or folder has an exclude entry
     * 
     * @param file
     *        (Partial) path to the file or folder that has to be tested
     * @param objectName
     *        Name of the object
     * @return <b>true</b> when the given file has settings in excludes, otherwise <b>false</b>
     */
    private boolean isExcluded(String file, String objectName)
    {
        // After this guard the checks run from most specific to broadest: file, folders up to the
        // root, library, project. The first hit ends the search.
        if (file == null || file.length() == 0 || !file.startsWith("/"))
        {
            return false;
        }
        String libraryName = getWorkspaceStructure().findLibraryName(file);
        // A file outside any library is never excluded, not even by project-wide entries, because
        // this check comes first.
        if (libraryName.length() == 0)
        {
            return false;
        }
        // file
        if (getFileExcludes(file).length > 0)
        {
            return true;
        }
        // folder with parents
        if (getFolderExcludes(file, objectName, true, false).length > 0)
        {
            return true;
        }
        // library
        if (getLibraryExcludes(libraryName, file, objectName).length > 0)
        {
            return true;
        }
        // project
        if (getProjectExcludes(file, objectName).length > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Gets an array of single file whose name corresponds to the file parameter if has excludes defined
     * 
     * @param file
     *        (Partial) path to the file or folder that has to be tested
     * @return Array of file. File name or empty array, if no settings were found.
     */
    private String[] getFileExcludes(String file)
    {
        String excludes = getExcludes(file);
        // Only the presence of the exact key counts here; the types and patterns in its value are
        // not consulted.
        return (excludes == null ? new String[0] : new String[]
            { file });
    }

    /**
     * Gets an array of folder names with excludes for a given file path
     * 
     * @param file
     *        (Partial) path of the file that has to be tested
     * @param objectName
     *        Name of the object
     * @param parents
     *        Indicates whether parent folders shall be examined as well
     * @param findAll
     *        Indicates whether the method shall find more than one matching results (<b>true</b>) or shall terminate
     *        after the first finding (<b>false</b>)
     * @return String array with folder names or empty array when no excludes were found
     */
    protected String[] getFolderExcludes(String file, String objectName, boolean parents, boolean findAll)
    {
        int index = file.lastIndexOf('/');
        if (index < 0)
        {
            return new String[0];
        }
        String folder = file.substring(0, index);
        if (folder.length() == 0)
        {
            return new String[0];
        }
        // Only files below the project's root folder can have folder excludes; anything else
        // returns empty before the walk starts.
        String rootFolder = getWorkspaceStructure().getProjectFolder() + getWorkspaceStructure().getRootFolder() + '/';
        if (folder.startsWith(rootFolder) == false)
        {
            return new String[0];
        }
        // Computed once for the whole walk, since the type depends only on the file's extension.
        ENaturalObjectType type = getTypeFromFile(file);
        List<String> folderList = new ArrayList<String>();

        do
        {
            String excludes = getExcludes(folder);
            if (excludes != null)
            {
                String[] values = excludes.split(VALUE_SEPARATOR);
                // split drops trailing empty strings, so only a value made of separators alone
                // gives an empty array. This "continue" still moves on to the parent folder.
                if (values.length == 0)
                {
                    continue;
                }
                // check types
                if (values[0].length() > 0)
                {
                    if (isTypeInTypesString(values[0], type))
                    {
                        folderList.add(folder);
                        // With findAll false the nearest matching folder is the only result. With
                        // findAll true every matching ancestor is collected, nearest first.
                        if (!findAll)
                        {
                            return folderList.toArray(new String[0]);
                        }
                        continue;
                    }
                }
                // check object names
                if (values.length > 1 && values[1].length() > 0)
                {
                    if (isObjectNameInPatterns(values[1], objectName))
                    {
                        folderList.add(folder);
                        if (!findAll)
                        {
                            return folderList.toArray(new String[0]);
                        }
                        continue;
                    }
                }
                // excludes found but not matching
                if (!parents)
                {
                    return new String[0];
                }
            }
        }
        while ((folder = folder.substring(0, folder.lastIndexOf('/'))).startsWith(rootFolder));

        return folderList.toArray(new String[0]);
    }

    /**
     * Gets an array of Library Names if the should be excluded
     * 
     * @param libraryName
     *        Name of the Natural library that has to be tested for excluding
     * @param file
     *        (Partial) path to the file that is going to be tested for excluding
     * @param objectName
     *        Name of the object
     * @return Array of Library Names
     */
    protected String[] getLibraryExcludes(String libraryName, String file, String objectName)
    {
        // Library entries are keyed by the bare library name, not by a path mapped through
        // makeExcludesPath.
        String excludes = (String) getProperties().get(libraryName);
        if (excludes == null)
        {
            return new String[0];
        }
        // check if libraryName:Filter1,Filter2,... values exist
        String[] values = excludes.split(VALUE_SEPARATOR);
        if (values.length == 0)
        {
            return new String[0];
        }
        // check object types
        if (values[0].length() > 0
            && isTypeInTypesString(values[0], getTypeFromFile(file)))
        {
            return new String[]
                { libraryName };
        }
        // check object names
        if (values.length > 1 && values[1].length() > 0
            && isObjectNameInPatterns(values[1], objectName))
        {
            return new String[]
                { libraryName };
        }
        return new String[0];
    }

    /**
     * Gets an array of project "/" if the type should be excluded
     * 
     * @param file
     *        (Partial) path to the file that should be tested for excluding
     * @param objectName
     *        Name of the object
     * @return Array of project "/"
     */
    protected String[] getProjectExcludes(String file, String objectName)
    {
        String excludes = getExcludes("/");
        if (excludes == null)
        {
            return new String[0];
        }
        // check object types
        String[] values = excludes.split(VALUE_SEPARATOR);
        if (values.length == 0)
        {
            return new String[0];
        }
        // The types are checked before the names, so a types mismatch still leaves the name
        // patterns to decide.
        if (values[0].length() > 0
            && isTypeInTypesString(values[0], getTypeFromFile(file)))
        {
            return new String[]
                { "/" };
        }
        // check object names
        if (values.length > 1 && values[1].length() > 0
            && isObjectNameInPatterns(values[1], objectName))
        {
            return new String[]
                { "/" };
        }
        return new String[0];
    }

    /**
     * Gets the Natural object type of the document specified with its file name
     * 
     * @param file
     *        (Partial) path to the file
     * @return Natural object type
     */
    private ENaturalObjectType getTypeFromFile(String file)
    {
        // A path with no '.' is treated as a resource. A path that has a '.' and ends in "*"
        // stands for all object types.
        ENaturalObjectType type = ENaturalObjectType.RESOURCE;
        int index = file.lastIndexOf('.');
        if (index >= 0)
        {
            if (file.endsWith("*"))
            {// * for all object types
                return ENaturalObjectType.ANY;
            }
            type = ENaturalObjectType.getTypeByFileExtension(file.substring(index + 1));
        }
        return type;
    }

    /**
     * Creates WorkspaceExcludes instance for a Natural project in a Natural workspace
     * 
     * @param workspacePath
     *        Path of the Natural workspace
     * @param projectName
     *        Name of the Natural project
     * @param workspaceStructure
     *        Structure of the workspace
     * @return WorkspaceExcludes object or null if specified project or workspace doesn't exist
     */
    public static WorkspaceExcludes create(String workspacePath, String projectName,
        WorkspaceStructure workspaceStructure)
    {
        if (workspacePath == null || workspacePath.length() == 0)
        {
            return null;
        }
        if (projectName == null || projectName.length() == 0)
        {
            return null;
        }
        String workspacePathWithoutSeparator = workspacePath;
        // Only one trailing '/' is dropped, so getProjectPath does not build "//" when joining.
        if (workspacePath.charAt(workspacePath.length() - 1) == '/')
        {
            workspacePathWithoutSeparator = workspacePath.substring(0, workspacePath.length() - 1);
        }
        File file = new File(workspacePathWithoutSeparator);
        if (!file.exists())
        {
            return null;
        }
        file = new File(workspacePathWithoutSeparator + '/' + projectName);
        if (!file.exists())
        {
            return null;
        }
        // readExcludesFile runs in the constructor, so the returned object already holds the
        // file's entries.
        WorkspaceExcludes workspaceExcludes = new WorkspaceExcludes(workspacePathWithoutSeparator, projectName,
            workspaceStructure, true);
        return workspaceExcludes;
    }

    /**
     * Stores the Excludes properties in Excludes file
     */
    public synchronized void flush()
    {
        File file = new File(getExcludesFilePath());
        try
        {
            if (!file.exists())
            {
                // No file is created just to store an empty set.
                if (getProperties().size() == 0)
                {
                    return;
                }
                file.createNewFile();
            }
            // FileOutputStream truncates the file, so it is rewritten entirely from the in-memory
            // entries and any hand-written comments are lost. I/O errors are swallowed, so a
            // failed write goes unnoticed.
            try (OutputStream outputStream = new FileOutputStream(file);)
            {
                getProperties().store(outputStream, "Natural Excludes");
            }
        }
        catch (IOException e)
        {
            // ignore
        }
    }

    @Override
    public String toString()
    {
        // One "key=value" per line, sorted and joined with CRLF; fromString reads this format
        // back.
        return getProperties().entrySet().stream()
            .map(entry -> String.format("%s=%s", (String) entry.getKey(), (String) entry.getValue()))
            .sorted((entry1, entry2) -> entry1.compareTo(entry2))
            .collect(Collectors.joining("\r\n"));
    }

    public synchronized void fromString(String contents)
    {
        getProperties().clear();
        // Lines are split only on CRLF. A line is kept only when splitting on '=' yields exactly
        // two parts, so "key=" with an empty value and any key or value containing '=' are
        // dropped.
        String[] lines = contents.split("\r\n");
        for (String line : lines)
        {
            String[] values = line.split("=");
            if (values.length == 2)
            {
                getProperties().setProperty(values[0], values[1]);
            }
        }
    }

    /**
     * Sets affected object types and pattern filters for project excludes
     * 
     * @param objectTypes
     *        Natural object type(s)
     * @param objectNamePatterns
     *        Regular expressions/filter patterns, which is used to identify the objects to be excluded
     * @return <b>true</b> when the settings has been made successfully, otherwise <b>false</b>
     */
    public boolean setProject(ENaturalObjectType[] objectTypes, String[] objectNamePatterns)
    {
        return set("/", objectTypes, objectNamePatterns);
    }

    /**
     * Removes the project excludes object types and pattern filters
     * 
     * @return <b>true</b> when the settings were removed from Excludes file successfully, otherwise <b>false</b>
     */
    public boolean removeProject()
    {
        return remove("/");
    }

    /**
     * Checks whereas excludes exist for the project or not
     * 
     * @return <b>true</b> when the project has excludes, otherwise <b>false</b>
     */
    public boolean hasProjectExcludes()
    {
        return getExcludes("/") != null;
    }

    /**
     * Gets array of excluded ThemeObjectTypes from a Excludes string
     * 
     * @param excludes
     *        String containing object types
     * @return Array of Natural object types
     */
    public ENaturalObjectType[] getObjectTypesFromExcludes(String excludes)
    {
        if (excludes == null)
        {
            return new ENaturalObjectType[0];
        }
        String[] values = excludes.split(VALUE_SEPARATOR);
        if (values.length == 0)
        {
            return new ENaturalObjectType[0];
        }
        List<ENaturalObjectType> types = new ArrayList<ENaturalObjectType>();
        for (int index = 0; index < values[0].length(); index++)
        {
            // Each character stands for one type; characters that map to _NONE are skipped, not
            // reported.
            ENaturalObjectType type = ENaturalObjectType.getTypeByTypeChar(values[0].substring(index, index + 1));
            if (type != ENaturalObjectType._NONE)
            {
                types.add(type);
            }
        }
        return types.toArray(new ENaturalObjectType[0]);
    }

    /**
     * Gets array of object name patterns to be excluded from an Excludes string
     * 
     * @param excludes
     *        String containing pattern names
     * @return Array of object name patterns
     */
    public String[] getObjectNamePatternsFromExcludes(String excludes)
    {
        if (excludes == null)
        {
            return new String[0];
        }
        String[] values = excludes.split(VALUE_SEPARATOR);
        // A value without ";" holds types only, so there are no patterns.
        if (values.length < 2)
        {
            return new String[0];
        }
        return values[1].split(PATTERN_SEPARATOR);
    }

    /**
     * Gets affected object types for the project
     * 
     * @return Array of excluded types of project
     */
    public ENaturalObjectType[] getObjectTypesFromProject()
    {
        return getObjectTypesFromExcludes(getExcludes("/"));
    }

    /**
     * Gets object name patterns to be excluded from the project
     * 
     * @return Array of object name patterns with excludes
     */
    public String[] getObjectNamePatternsFromProject()
    {
        return getObjectNamePatternsFromExcludes(getExcludes("/"));
    }

    /**
     * Sets affected object types and pattern filters for a library
     * 
     * @param libraryName
     *        Name of the library
     * @param objectTypes
     *        Natural object types
     * @param objectNamePatterns
     *        Regular expressions/filter patterns, which is used to identify the objects to be excluded
     * @return <b>true</b> when the settings has been made successfully, otherwise <b>false</b>
     */
    public boolean setLibraryName(String libraryName, ENaturalObjectType[] objectTypes, String[] objectNamePatterns)
    {
        if (libraryName == null || libraryName.length() == 0)
        {
            return false;
        }
        String patterns = getObjectNamePatternsString(objectNamePatterns);
        try
        {
            // Same value format as in set: the type characters, then ";" and the patterns only if
            // any are given.
            getProperties().put(libraryName, getTypesString(objectTypes) + (patterns.length() == 0 ? "" : VALUE_SEPARATOR + patterns));
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Removes the library excludes
     * 
     * @param libraryName
     *        Name of the Natural library
     * @return <b>true</b> when the settings were removed from Excludes file successfully, otherwise <b>false</b>
     */
    public boolean removeLibraryName(String libraryName)
    {
        if (libraryName == null || libraryName.length() == 0)
        {
            return false;
        }
        return getProperties().remove(libraryName) != null;
    }

    /**
     * Checks whereas library contains objects with excludes
     * 
     * @param libraryName
     *        Name of the Natural library
     * @return <b>true</b> when the library contains objects with excludes, otherwise <b>false</b>
     */
    public boolean hasLibraryNameExcludes(String libraryName)
    {
        return getProperties().get(libraryName) != null;
    }

    /**
     * Gets array of excluded object types for a library
     * 
     * @return Array of object types to be excluded
     */
    public ENaturalObjectType[] getObjectTypesOfLibraryName(String libraryName)
    {
        if (libraryName == null || libraryName.length() == 0)
        {
            return new ENaturalObjectType[0];
        }
        return getObjectTypesFromExcludes((String) getProperties().get(libraryName));
    }

    /**
     * Gets object name patterns to be excluded for a library
     * 
     * @param libraryName
     *        Name of the library
     * @return Array of object name patterns with excludes
     */
    public String[] getObjectNamePatternsOfLibraryName(String libraryName)
    {
        if (libraryName == null || libraryName.length() == 0)
        {
            return new String[0];
        }
        return getObjectNamePatternsFromExcludes((String) getProperties().get(libraryName));
    }

    /**
     * Sets affected object types and pattern filters for a folder
     * 
     * @param folder
     *        (Partial) path to the folder
     * @param objectTypes
     *        Natural object types
     * @param objectNamePatterns
     *        Regular expressions/filter patterns, which is used to identify the objects to be excluded
     * @return <b>true</b> when the settings has been made successfully, otherwise <b>false</b>
     */
    public boolean setFolder(String folder, ENaturalObjectType[] objectTypes, String[] objectNamePatterns)
    {
        if (folder == null || folder.length() == 0)
        {
            return false;
        }
        return set(folder, objectTypes, objectNamePatterns);
    }

    /**
     * Removes the folder excludes object types and pattern filters
     * 
     * @param folder
     *        (Partial) path to the folder
     * @return <b>true</b> when the settings were removed from Excludes file successfully, otherwise <b>false</b>
     */
    public boolean removeFolder(String folder)
    {
        if (folder == null || folder.length() == 0)
        {
            return false;
        }
        return remove(folder);
    }

    /**
     * Checks whereas folder contains objects with excludes
     * 
     * @param folder
     *        (Partial) path to the folder
     * @return <b>true</b> when the folder contains objects with excludes, otherwise <b>false</b>
     */
    public boolean hasFolderExcludes(String folder)
    {
        return getExcludes(folder) != null;
    }

    /**
     * Gets array of excluded ThemeObjectTypes for a folder
     * 
     * @param folder
     *        (Partial) path to the folder
     * @return Array of excluded object types for the folder
     */
    public ENaturalObjectType[] getObjectTypesOfFolder(String folder)
    {
        if (folder == null || folder.length() == 0)
        {
            return new ENaturalObjectType[0];
        }
        return getObjectTypesFromExcludes(getExcludes(folder));
    }

    /**
     * Gets object name patterns to be excluded for a folder
     * 
     * @param folder
     *        (Partial) path to the folder
     * @return Array of object name patterns with excludes
     */
    public String[] getObjectNamePatternsOfFolder(String folder)
    {
        if (folder == null || folder.length() == 0)
        {
            return new String[0];
        }
        return getObjectNamePatternsFromExcludes(getExcludes(folder));
    }

    /**
     * Sets object types for excludes (for all object types)
     * 
     * @param file
     *        (Partial) path to the file
     * @return <b>true</b> when the settings has been made successfully, otherwise <b>false></b>
     */
    public boolean setFile(String file)
    {
        if (file == null || file.length() == 0 || !file.startsWith("/"))
        {
            return false;
        }
        String fullFileName = file;
        // Because the path must start with "/", indexOf('/') is 0, so this holds only when the
        // path contains no '.' at all. "/LIB/PGM" becomes the key form "/LIB/PGM.", while
        // "/LIB/PGM.ext" is kept as is.
        if (file.indexOf('.') < file.indexOf('/')) // no extension at the end
        {
            fullFileName += ".";
        }
        // A file entry always excludes all types and has no name patterns, so its stored value is
        // just the ANY character.
        return set(fullFileName, new ENaturalObjectType[] { ENaturalObjectType.ANY }, null);
    }

    /**
     * Removes excludes for a given file
     * 
     * @param file
     *        (Partial) path to the file
     * @return <b>true</b> when the settings were removed from Excludes file successfully, otherwise <b>false</b>
     */
    public boolean removeFile(String file)
    {
        if (file == null || file.length() == 0 || !file.startsWith("/"))
        {
            return false;
        }
        String fullFileName = file;
        // Same rule as in setFile: a path with no '.' gets a trailing '.' so it hits the key
        // setFile stored.
        if (file.indexOf('.') < file.indexOf('/')) // no extension at the end
        {
            fullFileName += ".";
        }
        return remove(fullFileName);
    }

    /**
     * Checks if a file has excludes
     * 
     * @param file
     *        (Partial) path to the file
     * @return <b>true</b> when the file has settings in excludes, otherwise <b>false</b>
     */
    public boolean hasFileExcludes(String file)
    {
        if (file == null || file.length() == 0 || !file.startsWith("/"))
        {
            return false;
        }
        String fullFileName = file;
        // Same rule as in setFile: a path with no '.' gets a trailing '.' so it hits the key
        // setFile stored.
        if (file.indexOf('.') < file.indexOf('/')) // no extension at the end
        {
            fullFileName += ".";
        }
        return getExcludes(fullFileName) != null;
    }

    /**
     * Checks if a file has specific excludes or is a child of a folder, library or project
     * 
     * @param file
     *            (Partial) path to te file
     * @param objectName
     *            Name of the Natural object
     * @return <b>true</b> when the file has settings in excludes, otherwise <b>false</b>
     */
    public boolean isFileExcluded(String file, String objectName)
    {
        if (file == null || file.length() == 0 || !file.startsWith("/"))
        {
            return false;
        }
        String fullFileName = file;
        // Same rule as in setFile: a path with no '.' gets a trailing '.' so it hits the key
        // setFile stored.
        if (file.indexOf('.') < file.indexOf('/')) // no extension at the end
        {
            fullFileName += ".";
        }
        return isExcluded(fullFileName, objectName);
    }

    /**
     * Returns file, folder, library and project names from the excludes that are responsible for the given object
     * 
     * @param file
     *            (Partial) path to the file to be checked
     * @param objectName
     *            Name of the Natural object
     * @return Array of strings with the names or empty array if there are no excludes
     */
    public String[] getObjectsWithExcludes(String file, String objectName)
    {
        if (file == null || file.length() == 0 || !file.startsWith("/"))
        {
            return new String[0];
        }
        String fullFileName = file;
        // Same rule as in setFile: a path with no '.' gets a trailing '.' so it hits the key
        // setFile stored.
        if (file.indexOf('.') < file.indexOf('/')) // no extension at the end
        {
            fullFileName += ".";
        }
        List<String> excludesList = new ArrayList<String>();
        for (String exclude : getFileExcludes(fullFileName))
        {
            excludesList.add(exclude);
        }
        for (String exclude : getFolderExcludes(fullFileName, objectName, true, true))
        {
            excludesList.add(exclude);
        }
        // Unlike isExcluded, this collects every source in order: the file, all matching folders
        // nearest first, the library, the project.
        for (String exclude : getLibraryExcludes(getWorkspaceStructure().findLibraryName(fullFileName), fullFileName, objectName))
        {
            excludesList.add(exclude);
        }
        for (String exclude : getProjectExcludes(fullFileName, objectName))
        {
            excludesList.add(exclude);
        }
        return excludesList.toArray(new String[0]);
    }
}
