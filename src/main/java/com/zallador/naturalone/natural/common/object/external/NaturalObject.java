package com.zallador.naturalone.natural.common.object.external;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditorAuxilirary;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.AbstractNaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.IObjectHeader;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.ObjectType;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.paltransactions.internal.PalTimeStamp;
import com.zallador.naturalone.natural.parser.properties.internal.NaturalParserIdentifierCheckFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public class NaturalObject extends AbstractNaturalObject implements INaturalObject, IAdaptable {

	/**
	 * The ID of the Eclipse extension point to extend tool tips etc. for Natural objects
	 */
	public static final String NATURAL_OBJECT_ID = "com.zallador.naturalone.natural.common.naturalObject";

	// Direction of action
	protected enum EDirection {
		/**
		 * READ uses the local file and needs one. DOWNLOAD fetches the object from the server.
		 * EITHER reads when a file exists and downloads otherwise.
		 */
		READ,
		DOWNLOAD,
		EITHER
	}

	/**
	 * The name of the object
	 */
	private String name = "";

	/**
	 * The type of the object
	 */
	private ENaturalObjectType type = ENaturalObjectType._NONE;

	/**
	 * The name of the file
	 */
	protected String fileName = null;

	/**
	 * The Natural library this instance applies to
	 */
	private INaturalLibrary naturalLibrary = null;

	/**
	 * The IFile reference
	 */
	protected IFile file = null;

	/**
	 * The PalObject reference
	 */
	protected IPalTypeObject palObject = null;

	/**
	 * HashMap of properties
	 */
	HashMap<QualifiedName, Object> properties = null;

	/**
	 * Constants for time stamp marker
	 */
	private static final String[] TIMESTAMPFORMATS = { "yyyyMMddHHmmssS", "yyyyMMddHHmmss",
			"yyyyMMddHHmm" };
	private static final String TIMESTAMPMARKER = "com.zallador.naturalone.natural.ide.natural"
			+ "Builder.timestampmarker";
	private static final String TIMESTAMPMARKER_ATTRIBUTE = "timestamp";


	/**
	 * Constructor
	 * 
	 * @param naturalProject The Natural project
	 * @param libraryName The name of the Natural library
	 * @param databaseID The database identifier of the Natural library
	 * @param fileNumber The id of the Natural file
	 * @param name The ID of the Natural object
	 * @param type The type of the Natural object
	 */
	protected NaturalObject(INaturalProject naturalProject, String libraryName, int databaseID, int fileNumber,
			String name, ENaturalObjectType type) {

		// try to create the Natural library instance; no checks are done here and
		// a failure is ignored
		try {
			// If library creation fails, the library stays null, and isUnknown() then reports the
			// object as unknown.
			setNaturalLibraryInternal(NaturalLibrary.create(naturalProject, libraryName, databaseID, fileNumber));
		} catch (NaturalLibraryException npe) {
			// library stays unset
		}

		// finally set the ID and the type of the Natural object
		setTypeInternal(type);
		// For resource types, the given name is stored as the file name and the name field stays
		// "". getName() derives the name from the file name.
		if (type.isResType()) {
			setFileName(name);
		} else {
			setNameInternal(name);
		}

	}

	/**
	 * Constructor
	 * 
	 * @param naturalProject The Natural project
	 * @param naturalLibrary The Natural library the object belongs to
	 * @param name The ID of the Natural object
	 * @param type The type of the Natural object
	 */
	protected NaturalObject(INaturalProject naturalProject, INaturalLibrary naturalLibrary, String name,
			ENaturalObjectType type) {

		// Only the library's name, database ID and file number are used. A new library instance is
		// created from them, and the given instance is not kept.
		this(naturalProject, naturalLibrary.getName(), naturalLibrary.getDatabaseID(), naturalLibrary.getFileNumber(),
				name, type);

	}

	/**
	 * Constructor
	 * 
	 * @param naturalProject The Natural project
	 * @param name The ID of the Natural object
	 * @param type The type of the Natural object
	 * 
	 * @remarks The Natural library is set to 'UNKNOWN'
	 */
	protected NaturalObject(INaturalProject naturalProject, String name, ENaturalObjectType type) {

		// try to create the Natural library instance; no checks are done here and
		// a failure is ignored
		try {
			setNaturalLibraryInternal(NaturalLibrary.create(naturalProject, "<Unknown>"));
		} catch (NaturalLibraryException npe) {
			// library stays unset
		}

		// finally set the ID and the type of the Natural object
		setTypeInternal(type);
		if (type.isResType()) {
			setFileName(name);
		} else {
			// Unlike the validate methods, this constructor drops an invalid name silently. The
			// name stays "", and isUnknown() returns true.
			if (checkName(naturalProject, name, type)) {
				setNameInternal(name);
			}
		}
	}

	/**
	 * Constructor (only used internally!)
	 * 
	 * @param naturalProject The Natural project
	 */
	protected NaturalObject(INaturalProject naturalProject) {

		// try to create the Natural library instance
		try {
			// Only the library is set here. The name stays "" and the type stays _NONE, so the
			// object is unknown.
			setNaturalLibraryInternal(NaturalLibrary.create(naturalProject));
		} catch (NaturalLibraryException npe) {
			// library stays unset
		}

	}

	/**
	 * Constructor
	 * 
	 * @param file The corresponding file
	 * 
	 * @remarks The Natural project is retrieved from the file
	 */
	protected NaturalObject(IFile file) {

		// set the file reference
		initializeFileInternal(file);

	}

	//
	// public static creation methods
	//

	/**
	 * Static factory method to create a new Natural object (using scope rules)
	 * 
	 * @param naturalProject The Natural project
	 * @param libraryName The name of the Natural library the object belongs to
	 * @param name The ID of the object
	 * @param type The type of the object
	 * 
	 * @return The instance that has been created
	 * 
	 * @throws NaturalObjectException Thrown if the instance could not be created
	 * @throws NaturalLibraryException Thrown if the instance could not be created
	 * 
	 * @remarks The static factory method should be used instead of constructing instances of
	 *          this class directly. The Natural library the newly created Natural object is
	 *          associated with is resolved via using scope rules.
	 */
	public static INaturalObject create(INaturalProject naturalProject, String libraryName, String name,
			ENaturalObjectType type) throws NaturalObjectException, NaturalLibraryException {

		// Source types go to NaturalSource and error types to NaturalErrorMessage. Every other
		// type, including unknown ones, is created as a resource.
		if (type.isSrcType()) {
			return NaturalSource.create(naturalProject, libraryName, name, type);
		} else if (type.isErrType()) {
			return NaturalErrorMessage.create(naturalProject, libraryName, name);
		} else {
			return NaturalResource.create(naturalProject, libraryName, name);
		}
	}

	/**
	 * Static factory method to create a new Natural object
	 * 
	 * @param naturalProject The Natural project
	 * @param naturalLibrary The Natural library the object belongs to
	 * @param name The ID of the object
	 * @param type The type of the object
	 * 
	 * @return The instance that has been created
	 * 
	 * @throws NaturalObjectException Thrown if the instance could not be created
	 * @throws NaturalLibraryException Thrown if the instance could not be created
	 * 
	 * @remarks The static factory method should be used instead of constructing instances of
	 *          this class directly.
	 */
	public static INaturalObject create(INaturalProject naturalProject, INaturalLibrary naturalLibrary, String name,
			ENaturalObjectType type) throws NaturalObjectException, NaturalLibraryException {

		if (type.isSrcType()) {
			return NaturalSource.create(naturalProject, naturalLibrary, name, type);
		} else if (type.isErrType()) {
			return NaturalErrorMessage.create(naturalProject, naturalLibrary, name);
		} else {
			return NaturalResource.create(naturalProject, naturalLibrary, name);
		}

	}

	/**
	 * Static factory method to create a new Natural object associated with the 'UNKNOWN' library
	 * 
	 * @param naturalProject The Natural project
	 * @param name The ID of the object
	 * @param type The type of the object
	 * 
	 * @return The instance that has been created
	 * 
	 * @throws NaturalObjectException Thrown if the instance could not be created
	 * @throws NaturalLibraryException Thrown if the instance could not be created
	 * 
	 * @remarks The static factory method should be used instead of constructing instances of
	 *          this class directly. The Natural library is initialized with 'UNKNOWN'.
	 */
	public static INaturalObject create(INaturalProject naturalProject, String name, ENaturalObjectType type)
			throws NaturalObjectException, NaturalLibraryException {

		if (type.isSrcType()) {
			return NaturalSource.create(naturalProject, name, type);
		} else if (type.isErrType()) {
			return NaturalErrorMessage.create(naturalProject, name);
		} else {
			return NaturalResource.create(naturalProject, name);
		}

	}

	/**
	 * Static factory method to create a new Natural object from a file
	 * 
	 * @param file The file to create the Natural object from
	 * 
	 * @return The instance that has been created
	 * 
	 * @throws NaturalObjectException Thrown if the instance could not be created
	 * @throws NaturalLibraryException Thrown if the instance could not be created
	 * 
	 * @remarks The static factory method should be used instead of constructing instances of
	 *          this class directly. The Natural project is retrieved from the file. The ID and
	 *          the type of the object are derived from the file.
	 */
	public static INaturalObject create(IFile file) throws NaturalObjectException, NaturalLibraryException {

		ENaturalObjectType type = NaturalObjectTypes.getTypeByFile(file);

		// get folder
		IFolder folder = null;
		// A file directly under the project has no folder, and its kind is decided by the
		// extension alone. Location also overrides the extension: a source extension in a RES or
		// ERR folder, or an error-message extension in a SRC or RES folder, yields a resource.
		if (file.getParent() instanceof IFolder) {
			folder = (IFolder) file.getParent();
		}

		// check for source, error message or resource depending on location as well
		if (type.isSrcType()
				&& (folder == null || !(NaturalLibrary.isRESFolder(folder) || NaturalLibrary.isERRFolder(folder)))) {
			return NaturalSource.create(file);
		} else if (type.isErrType()
				&& (folder == null || !(NaturalLibrary.isSRCFolder(folder) || NaturalLibrary.isRESFolder(folder)))) {
			return NaturalErrorMessage.create(file);
		} else {
			return NaturalResource.create(file);
		}

	}

	/**
	 * Static factory method to create an empty Natural object (with 'UNKNOWN' library)
	 * 
	 * @param naturalProject The Natural project
	 * 
	 * @return The instance that has been created
	 * 
	 * @remarks The static factory method should be used instead of constructing instances of
	 *          this class directly.
	 */
	public static INaturalObject create(INaturalProject naturalProject) throws NaturalObjectException {

		// Validation runs first so that problems surface as exceptions. The constructor itself
		// swallows library errors.
		validate(naturalProject);
		return new NaturalObject(naturalProject);

	}

	//
	// static construction validation methods
	//

	/**
	 * Validates the properties to build a new object
	 * 
	 * @param naturalProject The Natural project
	 * @param naturalLibrary The Natural library
	 * @param name The ID of the object
	 * @param type The type of the object
	 * 
	 * @throws NaturalObjectException Thrown if information is not valid
	 * @throws NaturalLibraryException Thrown if information is not valid
	 */
	public static void validate(INaturalProject naturalProject, INaturalLibrary naturalLibrary, String name,
			ENaturalObjectType type) throws NaturalObjectException, NaturalLibraryException {

		// basic checks
		validateNaturalLibrary(naturalLibrary);

		// check (with inner validation of parameters) natural library for server validity
		validate(naturalProject, naturalLibrary.getName(), naturalLibrary.getDatabaseID(),
				naturalLibrary.getFileNumber(), name, type);

	}

	/**
	 * Validates the properties to build a new object
	 * 
	 * @param naturalProject The Natural project
	 * @param libraryName The name of the Natural library
	 * @param name The ID of the object
	 * @param type The type of the object
	 * 
	 * @throws NaturalObjectException Thrown if information is not valid
	 * @throws NaturalLibraryException Thrown if information is not valid
	 * 
	 */
	public static void validate(INaturalProject naturalProject, String libraryName, int databaseID, int fileNumber,
			String name, ENaturalObjectType type) throws NaturalObjectException, NaturalLibraryException {

		// basic checks
		validateType(type);
		// The checks run in order, and the first failure is thrown: type, then project, then the
		// library on the server, then the name.
		validateNaturalProject(naturalProject);

		// check (with inner validation of parameters) natural library for server validity
		NaturalLibrary.validate(naturalProject, libraryName, databaseID, fileNumber);

		// check name of object for validity
		validateName(naturalProject, name, type);

	}

	/**
	 * Validates the properties to build a new object
	 * 
	 * @param naturalProject The Natural project
	 * @param name The ID of the object
	 * @param type The type of the object
	 * 
	 * @throws NaturalObjectException Thrown if information is not valid
	 * 
	 * @remarks If it can be guaranteed that no exception will be thrown, a new instance
	 *          of the proper Natural object type can be safely created with the same parameters
	 *          afterwards. The Natural library the object belongs to is resolved via using
	 *          scope rules.
	 */
	public static void validate(INaturalProject naturalProject, String name, ENaturalObjectType type)
			throws NaturalObjectException {

		// basic checks
		validateType(type);
		validateNaturalProject(naturalProject);

		// check name of object for validity
		validateName(naturalProject, name, type);

	}

	/**
	 * Validates the properties to build a new object
	 * 
	 * @param naturalProject The Natural project
	 * 
	 * @throws NaturalObjectException Thrown if information is not valid
	 * 
	 * @remarks If it can be guaranteed that no exception will be thrown, a new instance
	 *          can be safely created with the same parameters afterwards.
	 */
	public static void validate(INaturalProject naturalProject) throws NaturalObjectException {

		validateNaturalProject(naturalProject);
		try {
			// Library errors are rethrown as NaturalObjectException with the same number, kind and
			// text, because this overload declares only that exception.
			NaturalLibrary.validate(naturalProject, "<Unknown>");
		} catch (NaturalLibraryException nle) {
			throw new NaturalObjectException(nle.getErrorNumber(), nle.getErrorKind(), nle.getShortText());
		}

	}

	/**
	 * Validates the properties to build a new object
	 * 
	 * @param file The file to build the object from
	 * 
	 * @throws NaturalObjectException Thrown if information is not valid
	 * @throws NaturalLibraryException Thrown if information is not valid
	 * 
	 * @remarks If it can be guaranteed that no exception will be thrown, a new instance
	 *          can be safely created with the same parameters afterwards.
	 */
	public static void validate(IFile file) throws NaturalObjectException, NaturalLibraryException {

		// determine type from file
		ENaturalObjectType type = NaturalObjectTypes.getTypeByFile(file);

		// get folder
		IFolder folder = null;
		// These are the same location rules as in create(IFile), so a file that passes this check
		// is created as the same kind of object.
		if (file.getParent() instanceof IFolder) {
			folder = (IFolder) file.getParent();
		}

		// validate source, error message or resource depending on location as well
		if (type.isSrcType()
				&& (folder == null || !(NaturalLibrary.isRESFolder(folder) || NaturalLibrary.isERRFolder(folder)))) {
			NaturalSource.validate(file);
		} else if (type.isErrType()
				&& (folder == null || !(NaturalLibrary.isSRCFolder(folder) || NaturalLibrary.isRESFolder(folder)))) {
			NaturalErrorMessage.validate(file);
		} else {
			NaturalResource.validate(file);
		}

	}

	//
	// file name, type, and overall name check methods
	//

	/**
	 * Returns the name of the Natural object from the file reference
	 * 
	 * @param file The name to get the name from
	 * 
	 * @return The name or null - if name was not determined
	 * 
	 * @remarks The file name must be correct (i.e. not treated as an resource)
	 */
	public static String getNameFromFile(IFile file) {

		// Returns null when the name contains no dot or starts with one, such as ".project".
		// Otherwise the last occurrence of the extension and the dot before it are cut off:
		// "PROG.NSP" gives "PROG". When the extension is null or empty, for example for a name
		// ending in a dot, the full name is returned.
		String name = file.getName();

		// with no proper extension, the name cant be determined
		if (name.indexOf(".") <= 0) {
			return null;
		}

		// strip file extension
		if (file.getFileExtension() == null || file.getFileExtension().length() == 0) {
			return name;
		} else {
			return NaturalStringHelper.xsubstring(name, 0, name.lastIndexOf(file.getFileExtension()) - 1);
		}

	}

	/**
	 * Returns the type of the Natural object from the file reference
	 * 
	 * @param file The file
	 * 
	 * @return The type derived from the file and its location
	 */
	public static ENaturalObjectType getTypeFromFile(IFile file) {

		// Only source-type extensions can be remapped. A source extension inside a RES or ERR
		// folder within the library root folder is reported as RESOURCE. Files outside a folder,
		// outside a Natural project or outside the library root folder keep the type from their
		// extension.
		ENaturalObjectType type = NaturalObjectTypes.getTypeByFile(file);

		// check if resource extension is valid within source folder
		if (!type.isSrcType()) {
			return type;
		}

		// get container
		IContainer container = file.getParent();
		if (!(container instanceof IFolder)) {
			return type;
		}

		// get Natural project
		INaturalProject naturalProject = NaturalProject.getNaturalProject(file.getProject());
		if (naturalProject == null) {
			return type;
		}

		// check if folder is library root folder
		if (!naturalProject.getProjectStructure().isWithinLibraryRootFolder((IFolder) container)) {
			return type;
		}

		// resource folder and error folder make source folder types resource folder
		if (NaturalLibrary.isRESFolder((IFolder) container)
				|| NaturalLibrary.isERRFolder((IFolder) container)) {
			return ENaturalObjectType.RESOURCE;
		}

		return type;
	}

	/**
	 * Returns the library name from the file reference
	 * 
	 * @param file The file
	 * 
	 * @return The library name or null
	 * 
	 * @remarks Files not within the library root folder structure are not supported
	 */
	public static String getLibraryNameFromFile(IFile file) {

		// file parameter check
		if (file == null) {
			return null;
		}

		// get the natural project
		INaturalProject naturalProject = NaturalProject.getNaturalProject(file.getProject());
		if (naturalProject == null) {
			return null;
		}

		// check if file enclosing folder exists
		IContainer container = file.getParent();
		if (!(container instanceof IFolder)) {
			return null;
		}

		// check if folder is within root folder
		if (!naturalProject.getProjectStructure().isWithinLibraryRootFolder((IFolder) container)) {
			return null;
		}

		// get library name in the usual way
		String libraryName = naturalProject.getProjectStructure().findLibraryName((IFolder) container);
		// An empty library name is returned as null, so callers need only a null check.
		if (libraryName.length() == 0) {
			return null;
		} else {
			return libraryName;
		}

	}

	/**
	 * Returns the type name of the Natural object from the file reference
	 * 
	 * @param file The file
	 * 
	 * @return The type description
	 * 
	 * @remarks The underlying file extension mapping is used.
	 * 
	 * @throws NaturalObjectException If the type of the file is unknown
	 */
	public static String getTypeNameFromFile(IFile file) throws NaturalObjectException {

		ENaturalObjectType type = NaturalObjectTypes.getTypeByFile(file);

		if (type.isUnknown()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR, "The specified file must not be null");
		}

		return type.getDesc();

	}

	/**
	 * Checks whether the name can be used with a Natural object
	 * 
	 * @param naturalProject The Natural project
	 * @param name The name to check
	 * @param type The type to check the name against
	 * 
	 * @return True if the name is valid, otherwise false
	 * 
	 * @remarks Only parameter tests are done here! Context is not taken into account here.
	 */
	public static boolean checkName(INaturalProject naturalProject, String name,
			ENaturalObjectType type) {

		// not null and only uppercase
		if (type != ENaturalObjectType.DDM) {
			// DDM names are accepted here without any check; checkDDMName holds the DDM rules. All
			// other types need a non-null name that is already upper case and valid for the
			// project's parser identifier settings. Without a project, null is passed to the
			// identifier check.
			if (name == null || !name.equals(name.toUpperCase())) {
				return false;
			}

			// check for valid identifier
			if (!NaturalParserIdentifierCheckFactory.check().objectName(name,
					naturalProject == null ? null : naturalProject.getNaturalParserProperties().getParserIdentifier())) {
				return false;
			}
		}
		// everything is ok
		return true;

	}

	/**
	 * This is the DDM variant of checkName. The name must be non-null and upper case, and it is
	 * checked with the DDM-name rules.
	 */
	public static boolean checkDDMName(INaturalProject naturalProject, String name) {

		// not null and only uppercase
		if (name == null || !name.equals(name.toUpperCase())) {
			return false;
		}

		// check for correctness
		if (!NaturalParserIdentifierCheckFactory.check().ddmName(name,
				naturalProject == null ? null : naturalProject.getNaturalParserProperties().getParserIdentifier())) {
			return false;
		}

		// everything is ok
		return true;

	}

	/**
	 * Checks whether the long name can be used
	 * 
	 * @param naturalProject The Natural project
	 * @param longName The long name to check
	 * @param type The type to check the name against
	 * 
	 * @return True if the long name is valid, otherwise false
	 * 
	 * @remarks Only parameter tests are done here! Context is not taken into account here.
	 */
	public static boolean checkLongName(INaturalProject naturalProject, String longName,
			ENaturalObjectType type) {

		// null is allowed, otherwise not empty, at most 32 characters and only uppercase
		if ((longName != null)) {
			// A null long name is accepted. Otherwise the name must have 1 to 32 characters and be
			// upper case. For example, "" or a 33-character name returns false.
			if ((longName.length() == 0 || longName.length() > MAX_LONGNAME_LENGTH || !longName.equals(longName.toUpperCase()))) {
				return false;
			}
		}

		// check for correctness
		if (longName != null) {
			// DDM types are checked against the DDM-name rules instead of the long-name rules.
			if (type.isDDMType()) {
				if (!NaturalParserIdentifierCheckFactory.check().ddmName(longName,
						naturalProject == null ? null : naturalProject.getNaturalParserProperties()
								.getParserIdentifier())) {
					return false;
				}
			} else {
				if (!NaturalParserIdentifierCheckFactory.check().longName(longName,
						naturalProject == null ? null : naturalProject.getNaturalParserProperties()
								.getParserIdentifier())) {
					return false;
				}
			}
		}

		// everything is ok
		return true;

	}

	/**
	 * Returns the source of the Natural object in single string format
	 * 
	 * @param sourceLines The source - given as String array
	 * 
	 * @return The source - given as String
	 */
	public static String getSourceFromSourceLines(String[] sourceLines) {
		// default with proper new line separator is used
		return getSourceFromSourceLines(sourceLines, System.getProperty("line.separator"));
	}

	/**
	 * Returns the source of the Natural object in single string format
	 * 
	 * @param sourceLines The source - given as String array
	 * @param newLine New line string
	 * 
	 * @return The source - given as String
	 */
	public static String getSourceFromSourceLines(String[] sourceLines, String newLine) {

		// Every line gets a separator, including the last. For example, {"A","B"} with "\n" gives
		// "A\nB\n", and an empty array gives "".
		StringBuilder source = new StringBuilder();

		// for all lines to string
		for (String line : sourceLines) {
			source.append(line);
			source.append(newLine);
		}

		return source.toString();

	}

	/**
	 * Returns the source of the Natural object in single line array format
	 * 
	 * @param source The source - given as String
	 * 
	 * @return The source - given as String array
	 */
	public static String[] getSourceLinesFromSource(String source) {

		// default with proper new line separator is used
		return NaturalStringHelper.xsplit(source, System.getProperty("line.separator"));

	}

	/**
	 * Returns an adapter of the type specified
	 * 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Class adapter) {

		// proper class cast - catch any ClassCastException
		try {

			// Only INaturalObject and IFile adapters are supported. The IFile adapter may trigger
			// the lazy file lookup and can be null.
			if (INaturalObject.class.equals(adapter)) {
				return this;
			}
			if (IFile.class.equals(adapter)) {
				return getFile();
			}

		} catch (ClassCastException cce) {
			return null;
		}

		// everything else is not supported
		return null;

	}

	//
	// public accessors for all Natural type objects
	//

	/**
	 * Returns a printable string
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The format is "<library name>/<name>/<type char>". It requires a non-null library.
		// compareTo sorts by this string, so objects order by library first, then name, then type
		// character.
		return getNaturalLibrary().getName() + "/" + getName() + "/" + getType().getChar();
	}

	/**
	 * Returns the key image
	 * 
	 * @see INaturalObject#getTypeImage()
	 */
	@Override
	public Image getTypeImage() {
		return NaturalObjectTypes.getTypeImageByType(type);
	}

	/**
	 * @see INaturalObject#isUnknown()
	 */
	@Override
	public boolean isUnknown() {
		// An object is unknown when the library is missing or unknown, the type is _NONE, or its
		// identifying string is empty. That string is the file name for resource types and the
		// name otherwise.
		return getNaturalLibrary() == null || getNaturalLibrary().isUnknown()
				|| getType() == ENaturalObjectType._NONE
				|| (getType().isResType() ? getFileName().length() == 0 : getName().length() == 0);
	}

	/**
	 * @see INaturalObject#getNaturalProject()
	 */
	@Override
	public INaturalProject getNaturalProject() {
		// The project is not stored in the object. It always comes from the library, which must be
		// set.
		return getNaturalLibrary().getNaturalProject();
	}

	/**
	 * @see INaturalObject#setNaturalProject(INaturalProject)
	 */
	@Override
	public void setNaturalProject(INaturalProject naturalProject) throws NaturalObjectException {
		try {
			getNaturalLibrary().setNaturalProject(naturalProject);
		} catch (NaturalLibraryException nle) {
			throw new NaturalObjectException(nle.getErrorNumber(), nle.getErrorKind(), nle.getShortText());
		}
	}

	/**
	 * @see INaturalObject#setProperty(QualifiedName, Object)
	 */
	@Override
	public void setProperty(QualifiedName qualifiedName, Object property) throws NaturalObjectException {

		// basic parameter check
		if (qualifiedName == null) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR,
					"Specified qualified name must not be null");
		}

		// remove / add properties
		if (property == null) {
			// A null value removes the entry, so getProperty returns null both for a removed
			// property and for one never set.
			getProperties().remove(qualifiedName);
		} else {
			getProperties().put(qualifiedName, property);
		}

	}

	/**
	 * @see INaturalObject#getProperty(QualifiedName)
	 */
	@Override
	public Object getProperty(QualifiedName qualifiedName) throws NaturalObjectException {

		// basic parameter check
		if (qualifiedName == null) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR,
					"Specified qualified name must not be null");
		}

		// return property
		return getProperties().get(qualifiedName);

	}

	//
	// public accessors for all Natural type objects corresponding to the data model
	//

	/**
	 * @see INaturalObject#getNaturalLibrary()
	 */
	@Override
	public INaturalLibrary getNaturalLibrary() {
		return naturalLibrary;
	}

	/**
	 * @see INaturalObject#setNaturalLibrary(INaturalLibrary)
	 */
	@Override
	public void setNaturalLibrary(INaturalLibrary naturalLibrary) throws NaturalObjectException {

		// validate and set the Natural library
		validateNaturalLibrary(naturalLibrary);
		// The library is only checked for null here. setNaturalLibraryInternal skips even that
		// check.
		setNaturalLibraryInternal(naturalLibrary);

	}

	/**
	 * @see INaturalObject#removeNaturalLibrary()
	 */
	@Override
	public void removeNaturalLibrary() throws NaturalLibraryException, NaturalObjectException {

		// re-set the Natural library to an UNKNOWN instance will remove it
		setNaturalLibrary(NaturalLibrary.create(getNaturalProject(), "<Unknown>"));

	}

	/**
	 * @see INaturalObject#getName()
	 */
	@Override
	public String getName() {

		// For resource types, the name is not stored but derived from the file name. For example,
		// "LOGO.PNG" gives "LOGO".
		if (getType().isResType()) {
			// special logic for resources - when file name is valid, name is derived from it
			return getFileNameWithoutFileExtension();
		} else {
			return name;
		}

	}

	/**
	 * @see INaturalObject#setName(String)
	 */
	@Override
	public void setName(final String name) throws NaturalObjectException {

		// check name for validity
		validateName(getNaturalProject(), name, getType());
		// set the name
		setNameInternal(name);

	}

	/**
	 * Re-sets the ID of the object without check, internal use
	 */
	public void setNameInternal(String name) {
		this.name = name;
	}

	/**
	 * Re-sets the object to indicate an unknown name
	 */
	public void resetName() {

		name = "";

	}

	/**
	 * Sets the file name
	 * 
	 * @param fileName The new file name
	 */
	@Override
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @see INaturalObject#getType()
	 */
	@Override
	public ENaturalObjectType getType() {
		return type;
	}

	/**
	 * @see INaturalObject#setType(ENaturalObjectType)
	 */
	@Override
	public void setType(ENaturalObjectType type) throws NaturalObjectException {

		// check type for validity
		validateType(type);
		// setTypeInternal performs no check. Use setType where validation is needed.
		setTypeInternal(type);

	}

	/**
	 * Re-sets the type of the Natural object without check, internal use
	 */
	public void setTypeInternal(ENaturalObjectType type) {
		this.type = type;
	}

	/**
	 * Re-sets the file reference of the Natural object, as for save operations
	 * 
	 * @param file The new file
	 * 
	 * @remarks The caller is responsible for the final save into the file system
	 */
	@Override
	public void setFile(IFile file) throws NaturalObjectException, NaturalLibraryException {

		// validate file
		validateFile(file);

		// set the file
		initializeFileInternal(file);

	}

	/**
	 * @see INaturalObject#getFileExtension()
	 */
	@Override
	public String getFileExtension() {

		// compute extension with default
		if (getType().isResType()) {
			// For resources, the extension is taken after the last dot: "ARCHIVE.TAR.GZ" gives
			// "GZ", and no dot gives "". This branch expects a non-null fileName, unlike
			// getFileExtensionFromFileName. Other types always return the type's fixed extension,
			// whatever the stored file name is.
			int separator = fileName.lastIndexOf(".");
			if (separator < 0) {
				return ""; // $NON-NLS-1$
			} else {
				return NaturalStringHelper.xsubstring(fileName, separator + 1);
			}
		} else {
			return getType().getExt();
		}

	}

	/**
	 * @see INaturalObject#getFileExtensionFromFileName()
	 */
	@Override
	public String getFileExtensionFromFileName() {

		// default is the empty extension
		String extension = ""; //$NON-NLS-1$

		// only if the file name is properly set, the extension can be taken from there
		// when no extension is there, empty extension is returned, too
		if (fileName != null && !fileName.isEmpty()) {
			int separator = fileName.lastIndexOf("."); //$NON-NLS-1$
			if (separator >= 0) {
				extension = NaturalStringHelper.xsubstring(fileName, separator + 1);
			}
		}

		// return extension
		return extension;

	}

	/**
	 * @see INaturalObject#getFile()
	 */
	@Override
	public IFile getFile() {

		// return existing file
		if (file != null) {
			return file;
		}

		// without a Natural library no file can be found
		if (naturalLibrary == null) {
			return null;
		}

		// try obtain one now - can return null, too
		try {
			// The file is looked up lazily by the file name without its extension and by type. A
			// file that is found goes through setFile, which validates it and then re-derives the
			// library, type, name and file name from it. Failures are logged and null is returned,
			// and the lookup is repeated on each call while no file is set.
			IFile tempFile = naturalLibrary.getObjectFile(getFileNameWithoutFileExtension(), type);
			if (tempFile != null) {
				setFile(tempFile);
			}
		} catch (Exception e) {
			// log error and finally return file (null)
			NaturalLog.logError(e);
		}

		// return result
		return file;

	}

	/**
	 * @see INaturalObject#getFileName()
	 */
	@Override
	public String getFileName() {

		// when not an resource the file name is derived
		if (!getType().isResType()) {
			// For source types, the stored file name is reused and the type extension is appended
			// if it is missing. For example, fileName "PROG" with extension "NSP" gives
			// "PROG.NSP", and "PROG.NSP" stays unchanged. With a null or empty stored file name,
			// the result is name + "." + extension. Error types always use name + "." + extension.
			// Resources return the stored file name as it is, which may be null.
			if (getType().isSrcType()) {
				if (fileName == null || fileName.length() == 0) {
					return getName() + "." + getType().getExt();
				} else {
					return fileName
							+ (fileName.endsWith("." + getType().getExt()) ? "" : "." + getType().getExt());
				}
			} else {
				return getName() + "." + getType().getExt();
			}
		} else {
			return fileName;
		}

	}

	/**
	 * @see INaturalObject#getFileNameWithoutFileExtension()
	 */
	@Override
	public String getFileNameWithoutFileExtension() {

		// Only the last extension is stripped. For example, "A.B.NSP" gives "A.B", and a name
		// without a dot comes back unchanged. getFileName() must not return null here.
		String tempFileName = getFileName();
		return tempFileName.lastIndexOf(".") < 0 ? tempFileName : NaturalStringHelper.xsubstring(
				tempFileName,
				0, tempFileName.lastIndexOf("."));

	}

	/**
	 * @see INaturalSource#setSourceLines(String[])
	 * @see INaturalErrorMessage#setSourceLines(String[])
	 */
	public void setSourceLines(String[] thisSourceLines) {
	}

	/**
	 * @see INaturalResource#setContents(byte[])
	 */
	public void setContents(byte[] thisContents) {
	}

	/**
	 * @see INaturalObject#isSRCFolder()
	 */
	@Override
	public boolean isSRCFolder() {

		// get file
		IFile tempFile = getFile();
		if (tempFile == null || !tempFile.exists()) {
			return false; // error - no file
		}

		// get enclosing folder
		IFolder folder = (IFolder) tempFile.getParent();

		// check folder
		if (!NaturalLibrary.isSRCFolder(folder)) {
			return false; // it is not a SRC folder type
		} else {
			return true; // it is a SRC folder type
		}

	}

	/**
	 * @see INaturalObject#isERRFolder()
	 */
	@Override
	public boolean isERRFolder() {

		// get file
		IFile tempFile = getFile();
		if (tempFile == null || !tempFile.exists()) {
			return false; // error - no file
		}

		// get enclosing folder
		IFolder folder = (IFolder) tempFile.getParent();

		// check folder
		if (!NaturalLibrary.isERRFolder(folder)) {
			return false; // it is not a ERR folder type
		} else {
			return true; // it is a ERR folder type
		}

	}

	/**
	 * @see INaturalObject#isRESFolder()
	 */
	@Override
	public boolean isRESFolder() {

		// get file
		IFile tempFile = getFile();
		if (tempFile == null || !tempFile.exists()) {
			return false; // error - no file
		}

		// get enclosing folder
		IFolder folder = (IFolder) tempFile.getParent();

		// check folder
		if (!NaturalLibrary.isRESFolder(folder)) {
			return false; // it is not a RES folder type
		} else {
			return true; // it is a RES folder type
		}

	}

	/**
	 * @see INaturalObject#edit()
	 */
	@Override
	public void edit() throws NaturalObjectException, PartInitException {

		// file reference check
		if (getFile() == null) {
			// Without a file, the call returns silently. Types other than source or error message
			// throw error 2 before any workbench lookup. A missing workbench, window or shell also
			// ends the call without opening anything.
			return;
		}

		// check for source types
		if (!getType().isSrcType() && !getType().isErrType()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR,
					"The Object to edit must be a source (File: " + getFile().toString() + ")");
		}

		// get active workbench
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return;
		}

		// get active window
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null) {
			return;
		}

		// get shell
		Shell shell = window.getShell();
		if (shell == null) {
			return;
		}

		// re-direct to shell version
		edit(shell);

	}

	/**
	 * @see INaturalObject#edit(int, int, int)
	 */
	@Override
	public void edit(int line, int column, int length) throws NaturalObjectException, PartInitException {

		// file reference check
		if (getFile() == null) {
			return;
		}

		// check for source types
		if (!getType().isSrcType() && !getType().isErrType()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR,
					"The Object to edit must be a source (File: " + file.toString() + ")");
		}

		// get active workbench
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return;
		}

		// get active window
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null) {
			return;
		}

		// get shell
		Shell shell = window.getShell();
		if (shell == null) {
			return;
		}

		// re-direct to shell version
		edit(shell, line, column, length);

	}

	/**
	 * @see INaturalObject#edit(Shell)
	 */
	@Override
	public void edit(Shell shell) throws NaturalObjectException, PartInitException {

		// Line and column -1 mean: open the editor only.
		edit(shell, -1, -1, 0);

	}

	//
	// inner class for edit(...) operation
	//

	private class EditRunnable {

		/**
		 * Position mode leaves caller empty and selects a range. Mark-up mode sets caller and type
		 * and marks called objects instead.
		 */
		private Shell shell = null;
		private int line = -1;
		private int column = -1;
		private int length = 0;
		private String caller = "";
		private ENaturalObjectType type;

		/**
		 * Get the actual editor for source lookup as appropriate if breakpoint management is
		 * possible
		 * 
		 * @param part The part to check
		 * 
		 * @return The editor that has been found - otherwise null is returned
		 * 
		 * @remarks The functionality is somewhat limited, but covers most of the relevant cases
		 *          (Natural source editor)
		 */
		private ITextEditor getEditor(IWorkbenchPart part) {

			// editor part
			if (part instanceof ITextEditor) {
				// Only text editors whose input resource has an extension in
				// BREAKPOINT_EXTENSIONS, compared in upper case, are returned. For any other
				// editor the result is null, and no selection is made.
				ITextEditor editorPart = (ITextEditor) part;
				IResource resource = (editorPart).getEditorInput().getAdapter(IResource.class);
				if (resource != null) {
					String extension = resource.getFileExtension();
					if (extension != null && ObjectType.BREAKPOINT_EXTENSIONS.contains(extension.toUpperCase())) {
						return editorPart;
					}
				}
			}

			return null;

		}

		/**
		 * Constructor for position version
		 */
		public EditRunnable(Shell shell, int line, int column, int length) {

			this.shell = shell;

			// remember position
			this.line = line;
			this.column = column;
			this.length = length;

		}

		/**
		 * Constructor for mark up version
		 */
		public EditRunnable(Shell shell, String caller, ENaturalObjectType type) {

			this.shell = shell;

			// remember caller and type
			this.caller = caller;
			this.type = type;

		}

		/* Executes the operation */
		public void edit() {

			// asyncExec runs the block later on the display thread. edit() returns before the
			// editor is open, and failures inside the block do not reach the caller. The active
			// page is looked up only when the block runs.
			shell.getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {

					// get active page
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

					// open the editor
					try {

						IEditorPart part = IDE.openEditor(page, NaturalObject.this.getFile(), true);
						if (caller.isEmpty()) {
							// show the contents of the editor - do this only when for line is given
							if (line < 0 || column < 0) {
								// A negative line or column only opens the editor, without
								// selecting anything.
								return;
							}

							ITextEditor editor = getEditor(part);
							if (editor == null) {
								return;
							}

							// get the document from the editor
							IDocumentProvider documentProvider = editor.getDocumentProvider();
							if (documentProvider == null) {
								return;
							}
							IEditorInput editorInput = part.getEditorInput();
							if (editorInput == null) {
								return;
							}

							IDocument document = documentProvider.getDocument(editorInput);
							if (document == null) {
								return;

							}

							int start;
							try {
								// IDocument line numbers are zero-based. The selection starts at
								// the line's offset plus the column and spans length characters.
								// For example, line 2 starting at offset 40, with column 5 and
								// length 3, selects offsets 45 to 47. A line outside the document
								// throws BadLocationException, and nothing is selected.
								start = document.getLineOffset(line);

								editor.selectAndReveal(start + column, length);
							} catch (BadLocationException e) {
								// position not within the document - nothing is selected
							}
						} else {
							// In mark-up mode (caller not empty), the editor must provide the
							// INaturalSourceEditorAuxilirary adapter.
							INaturalSourceEditorAuxilirary aux = (part
									.getAdapter(INaturalSourceEditorAuxilirary.class));
							aux.setupMarkCalledObjects(caller, type);
						}
					} catch (PartInitException e) {
						// empty catch block because nothing really should be done in that case.
					}
				}
			});
		}

	}

	/**
	 * @see INaturalObject#edit(Shell, int, int, int)
	 */
	@Override
	public void edit(Shell shell, int line, int column, int length) throws NaturalObjectException,
			PartInitException {

		// file reference check
		if (getFile() == null) {
			return;
		}

		// check for source types, i.e. whether calling edit(...) makes sense at all
		if (!getType().isSrcType() && !getType().isErrType()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR,
					"The Object to edit must be a source (File: " + file.toString() + ")");
		}

		// validate shell parameter
		if (!(shell instanceof Shell)) {
			return;
		}

		new EditRunnable(shell, line, column, length).edit();

	}

	@Override
	public void edit(Shell shell, String caller, ENaturalObjectType inType) throws NaturalObjectException,
			PartInitException {
		// file reference check
		if (getFile() == null) {
			return;
		}

		// check for source types, i.e. whether calling edit(...) makes sense at all
		if (!getType().isSrcType() && !getType().isErrType()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR,
					"The Object to edit must be a source (File: " + file.toString() + ")");
		}

		// validate shell parameter
		if (!(shell instanceof Shell)) {
			return;
		}

		new EditRunnable(shell, caller, inType).edit();
	}

	@Override
	public void edit(final String caller, final ENaturalObjectType inType) throws NaturalObjectException,
			PartInitException {

		// file reference check
		if (getFile() == null) {
			return;
		}

		// check for source types
		if (!getType().isSrcType() && !getType().isErrType()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR,
					"The Object to edit must be a source (File: " + file.toString() + ")");
		}

		// get active workbench
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return;
		}

		// get active window
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null) {
			return;
		}

		// get shell
		Shell shell = window.getShell();
		if (shell == null) {
			return;
		}

		// re-direct to shell version
		edit(shell, caller, inType);

	}

	//
	// other public accessors for internal use only
	//

	public boolean sourceAvailable() {
		return false;
	}

	public void releaseSource() {
	}

	public boolean contentsAvailable() {
		return false;
	}

	public void releaseContens() {
	}

	/**
	 * @see INaturalObject#clone()
	 */
	@Override
	public INaturalObject clone() {

		// The copy is built through the static factories, with the unknown library when this
		// object is unknown. The file name and the file reference are then copied directly,
		// without validation. If creation fails, the error is logged and null is returned.
		INaturalObject naturalObject = null;
		try {
			// create new object
			if (isUnknown()) {
				naturalObject = create(getNaturalProject(), getType().isResType() ? getFileName() : getName(), getType());
			} else {
				naturalObject = create(getNaturalProject(), getNaturalLibrary(), getType().isResType() ? getFileName()
						: getName(), getType());
			}

			// set file name / file
			((NaturalObject) naturalObject).setFileName(fileName);
			((NaturalObject) naturalObject).setFileInternal(file);

		} catch (Exception e) {
			NaturalLog.logError(e);
		}

		// finally done
		return naturalObject;
	}

	/**
	 * Sets the corresponding PalObject reference
	 * 
	 * @param palObject The new PalObject
	 */
	public void setPalObject(IPalTypeObject palObject) {
		this.palObject = palObject;
	}

	/**
	 * Returns the corresponding PalObject reference
	 * 
	 * @return The PalObject reference or null
	 */
	public IPalTypeObject getPalObject() {
		return palObject;
	}

	//
	// implementation of methods that are focused on source type object ATM
	//

	/**
	 * @see INaturalSource#read()
	 * @see INaturalErrorMessage#read()
	 * @see INaturalResource#read()
	 */
	@Override
	public boolean read() throws NaturalObjectException, IOException { // NOPMD
		return true;
	}

	/**
	 * @see INaturalResource#readFromFile()
	 */
	@Override
	public String readFromFile() throws NaturalObjectException, IOException {
		// overridden where needed
		return null; // NOPMD
	}

	/**
	 * @see INaturalSource#save()
	 * @see INaturalErrorMessage#save()
	 * @see INaturalResource#save()
	 */
	@Override
	public boolean save() throws NaturalObjectException, IOException, CoreException {
		return save(true); // NOPMD
	}

	//
	// private methods - commonly used
	//

	// property getter with lazy instantiation
	private HashMap<QualifiedName, Object> getProperties() {

		// The map is created on first use, so objects that never use properties carry no map.
		if (properties == null) {
			properties = new HashMap<QualifiedName, Object>();
		}

		return properties;

	}

	//
	// Internal methods, usually used by sub-classes
	//

	/**
	 * Sets the Natural library without evaluating any context information
	 */
	protected void setNaturalLibraryInternal(INaturalLibrary naturalLibrary) {
		this.naturalLibrary = naturalLibrary;
	}

	/**
	 * Obtain source
	 */
	protected boolean obtainSource(EDirection direction) throws NaturalObjectException, IOException,
			PalResultException, ConnectionException {

		// already available
		if (sourceAvailable()) {
			// Returns false when the source is already available. The return value therefore tells
			// whether this call loaded the source, and the caller releases the source only when it
			// did, as checkTimeStamp does.
			return false;
		}

		boolean sourceObtained = false;
		switch (direction) {
		case READ:
			// READ never falls back to a download. Without a file, nothing is obtained.
			if (getFile() == null) {
				return false;
			}
			sourceObtained = read();
			break;
		case DOWNLOAD:
			sourceObtained = download(false);
			break;
		case EITHER:
		default:
			// EITHER prefers the local file and downloads only when there is no file.
			if (getFile() == null) {
				sourceObtained = download(false);
			} else {
				sourceObtained = read();
			}
		}

		// upon success, the caller will need to release the source
		return sourceObtained;

	}

	/**
	 * Obtain contents
	 */
	protected boolean obtainContents(EDirection direction) throws NaturalObjectException, IOException,
			PalResultException, ConnectionException {

		boolean contentsObtained = false;
		switch (direction) {
		case READ:
			if (getFile() == null) {
				return false;
			}
			contentsObtained = read();
			break;
		case DOWNLOAD:
			contentsObtained = download(false);
			break;
		case EITHER:
		default:
			// Unlike obtainSource, only EITHER checks whether contents are already available. READ
			// and DOWNLOAD always fetch the contents again.
			if (!contentsAvailable()) {
				if (getFile() == null) {
					contentsObtained = download(false);
				} else {
					contentsObtained = read();
				}
			}
			break;
		}

		// upon success, the caller will need to release the contents
		return contentsObtained;

	}

	/**
	 * Perform actual save operation
	 * 
	 * @param path The path to save to or null - if original location should be used
	 * @param buffer The contents to save
	 * @param overwrite Whether to overwrite when object already exists
	 * 
	 * @throws NaturalObjectException If save was not successful
	 * @throws CoreException If save was not successful
	 * @throws IOException If save was not successful
	 */
	protected void save(IPath path, byte[] buffer, boolean overwrite) throws NaturalObjectException, CoreException,
			IOException {

		// The competing files are looked up by the file name for RESOURCE and by the object name
		// otherwise, across all object types (ANY). Files of other types that share the name
		// therefore compete, too.
		String currentName = (getType() == ENaturalObjectType.RESOURCE ? getFileName() : getName());

		// get all the file that compete with this object
		IFile[] existingFiles = getNaturalLibrary().getOtherObjectFiles(currentName, ENaturalObjectType.ANY);

		// in non overwrite mode have to check for non existence
		if (!overwrite && existingFiles.length > 0) {
			// In non-overwrite mode, any competing file is an error, including a file at the
			// object's own location.
			throw new NaturalObjectException(NaturalObjectException.ERROR_OBJECTEXISTS, NaturalObjectException.KIND_ERROR, "An object with the name '"
					+ currentName + "' already exists at location '" + existingFiles[0].getFullPath().toString() + "'!");
		}

		// get the appropriate save file - remember current file
		IFile currentFile = getFile();

		// when there was a file - stick to default save path
		if (currentFile != null) {

			// get current file name
			currentName = currentFile.getName();

			// when the file is an other object - this is the new save file
			for (IFile existingFile : existingFiles) {
				// If a competing file has the same file name as the current file, that file
				// becomes the object's file, and its folder becomes the save path. The content is
				// then written over it instead of creating a second copy elsewhere.
				if (currentName.equals(existingFile.getName())) {
					currentFile = existingFile;
					setFileInternal(currentFile);
					path = currentFile.getFullPath().removeLastSegments(1);
					break;
				}
			}
		}

		// get the save file
		IFile tempFile = getSaveFile(path);

		// check whether enclosing folder exists
		if (!tempFile.getParent().exists() && tempFile.getParent() instanceof IFolder) {
			// Missing parent folders are created first, because creating the file in a
			// non-existent folder fails.
			NaturalProject.createFullPath(getNaturalProject(), (IFolder) tempFile.getParent());
		}

		ByteArrayInputStream is = null;
		try {
			// setup input stream for file creation
			is = new ByteArrayInputStream(buffer);

			// set content to new file
			if (tempFile.exists()) {
				// This second existence check covers a target file that was not among the
				// competing files found above.
				if (!overwrite) {
					String pathFile = tempFile.toString();
					throw new NaturalObjectException(NaturalObjectException.ERROR_OBJECTEXISTS, NaturalObjectException.KIND_ERROR, "An object with the name "
							+ getName() + " already exists (path: " + pathFile + ")");
				}
				tempFile.setContents(is, overwrite, true, null);
			} else {
				tempFile.create(is, overwrite, null);
			}

			// set the encoding for the file just saved.
			// just use default if it is what we want anyway.
			if (!getNaturalProject().getProject().getDefaultCharset().equals("UTF-8")) {
				// Saved files always end up as UTF-8. The charset is set explicitly when the
				// project default differs. Otherwise the file-specific setting is cleared so that
				// the file inherits the project's UTF-8 default.
				tempFile.setCharset("UTF-8", null);
			} else {
				tempFile.setCharset(null, null);
			}

			// for new objects, the file is obtained now
			if (file == null) {
				// Only an object without a file adopts the file just written. An existing file
				// reference is kept, even when a save path was given.
				setFileInternal(tempFile);
			}

		} finally {
			if (is != null) {
				is.close();
			}
		}

		// handle duplicate files now
		for (IFile otherFile : existingFiles) {
			// After writing, every competing file found before the write is deleted, except
			// currentFile, or the file just written when there was no current file. Only one file
			// per object name remains in the library.
			if (!(currentFile == null ? tempFile : currentFile).equals(otherFile)) {
				otherFile.delete(true, null);
			}
		}

	}

	/**
	 * Returns the appropriate save file
	 * 
	 * @param path The path to get the file for
	 * 
	 * @return The appropriate save file
	 * 
	 * @throws NaturalObjectException if object library is not set
	 */
	protected IFile getSaveFile(IPath path) throws NaturalObjectException {

		// without a path the object's own location is used
		if (path == null) {

			// if there is a file, this is the saving details to use
			if (getFile() != null) {
				// With no path, the save target is chosen in this order: the object's own file,
				// then an existing file in the library for the name and type, then a new file in
				// the library's default folder for the type. If there is no default folder, the
				// result is null.
				return getFile();
			}

			// check for existing file
			IFile tempFile = getNaturalLibrary().getObjectFile(getFileNameWithoutFileExtension(), getType());
			if (tempFile != null) {
				return tempFile;
			}

			// get the default folder
			IFolder defaultFolder = getNaturalLibrary().getDefaultFolder(getType());
			if (defaultFolder == null) {
				return null;
			}

			// otherwise a new file
			return defaultFolder.getFile(getFileName());

		} else { // relative save or save as command

			// check whether to keep file
			// catches the case that in non overwrite mode, the new file is nevertheless saved
			// to to the same (i.e. the existing) file
			if (getFile() != null && path.equals(getFile().getFullPath().removeLastSegments(1))) {
				// keep this location as the corresponding file is taken over from the object
				return getNaturalProject().getProject().getParent().getFile(new Path(path.toString() + "/" + getFileName()));
			}

			// The path is a full workspace path and is resolved against the project's parent. The
			// library then picks the folder appropriate for the type at or below that location.
			IFolder folder = null;
			try {
				folder = getNaturalLibrary().getAppropriateFolder(
						getNaturalProject().getProject().getParent().getFolder(new Path(path.toString())),
						getType());
			} catch (NaturalLibraryException nle) {
				throw new NaturalObjectException(nle.getErrorNumber(), nle.getErrorKind(), nle.getShortText());
			}
			return getNaturalProject().getProject().getParent().getFile(new Path(folder.getFullPath().toString() + "/" + getFileName()));

		}

	}

	/**
	 * Name determination from a file
	 */
	protected String retrieveNameFromFile(IFile inFile) {
		return getNameFromFile(inFile);
	}

	/**
	 * Download method for download operations including download from private library
	 * 
	 * @param connection The connection to use
	 * @param useSteplibs Whether to search the steplibs as well
	 * @param checkSec Passed on to the source download
	 * 
	 * @return True when the operation was successful otherwise false
	 * 
	 * @throws NaturalObjectException If the precondition is not met
	 * @throws PalResultException
	 * 
	 * @remarks Assuming the connection is already connected
	 */
	protected boolean downloadInternal(INaturalProjectConnection connection, boolean useSteplibs,
			boolean checkSec) throws NaturalObjectException, PalResultException {

		// get appropriate libraries
		INaturalLibrary[] libraries = null;
		// With steplibs, the search order comes from the project's environment properties, with
		// the object's own library passed in. Without steplibs, only the object's own library is
		// tried.
		if (useSteplibs) {
			libraries = getNaturalLibrary().getNaturalProject().getEnvironmentProperties()
					.getLibrarySearchOrder(getNaturalLibrary(), true);
		} else {
			libraries = new INaturalLibrary[] { getNaturalLibrary() };
		}

		// backup base to indicate non existence
		INaturalLibrary savedLibrary = naturalLibrary;

		// download from all libraries and take the first successful
		int index;
		// The naturalLibrary field is switched to each library in turn, because the connection
		// calls take this object and work with its current library. After a successful break, the
		// field stays on the library the object was downloaded from. It is restored when the loop
		// runs to its end, when a download fails, or when a PAL error is thrown.
		for (index = 0; index < libraries.length; index++) {

			// set temporarily library
			naturalLibrary = libraries[index];

			// skip if library is unknown
			if (naturalLibrary.isUnknown()) {
				// Unknown libraries in the search order are skipped without contacting the server.
				// If every library is unknown, the loop ends and true is returned.
				continue;
			}

			// download from server
			try {
				if (getType().isResType()) {
					setContents(connection.downloadContents(this));
					break;
				} else {
					// download from server
					String[] lines = connection.download(this, checkSec);
					if (lines != null) {
						setSourceLines(lines);
						break;
					} else {
						naturalLibrary = savedLibrary;
						return false;
					}
				}
			} catch (NaturalProjectException npe) {
				naturalLibrary = savedLibrary;
				return false; // error
			} catch (IOException ioe) {
				naturalLibrary = savedLibrary;
				return false; // error
			} catch (PalResultException pre) {
				// restore library setting
				naturalLibrary = savedLibrary;
				// evaluate error code thrown
				if (pre.getErrorNumber() == 999) {
					// PAL error 999 stops the search at once. Any other PAL error moves on to the
					// next library, and only the error from the last library is rethrown.
					throw pre;
				}
				// upon end of list exit with PAL result exception
				if (index < libraries.length - 1) {
					continue;
				}
				throw pre;
			}

		}

		// restore backup library if end of loop was reached
		if (index >= libraries.length) {
			naturalLibrary = savedLibrary;
		}

		// be optimistic and report success
		return true;

	}

	/**
	 * Sets / removes the time stamp marker
	 * 
	 * @param date The date to set or null to remove the marker
	 * 
	 * @throws CoreException If marker is not there nor created
	 */
	private void setTimeStampMarker(String date) throws CoreException {

		if (getFile() == null) {
			return; // nothing can be done
		}

		// get marker
		IMarker[] markers = getFile().findMarkers(TIMESTAMPMARKER, true, IResource.DEPTH_INFINITE);
		IMarker marker = null;
		if (markers != null && markers.length > 0) {
			// With more than one marker, all of them are deleted and a single new one is created
			// below. At most one time stamp marker ever remains, so getTimeStamp can read
			// markers[0] without ambiguity.
			if (markers.length > 1) {
				// delete all existing markers to create the correct one
				getFile().deleteMarkers(TIMESTAMPMARKER, true, IResource.DEPTH_INFINITE);
			} else {
				marker = markers[0];
			}
		}
		// This point is reached with no marker, or after the duplicates were deleted. A null date
		// then removes the attribute from the fresh marker.
		if (marker == null) {
			marker = getFile().createMarker(TIMESTAMPMARKER);
		}

		// set the time stamp attribute
		marker.setAttribute(TIMESTAMPMARKER_ATTRIBUTE, date);

	}

	/**
	 * Connection setup for lookup, (down-) load, unload, upload operations
	 * 
	 * @param connection The connection in question - assumed not to be connected
	 * @param setLibrarySearchOrder Whether to set the library search order, too
	 * 
	 * @throws NaturalProjectException In any case, as final disconnect will be done
	 * @throws PalResultException Only if library search order is set
	 * @throws IOException Not caught from the caller, so specified here
	 */
	protected void connect(INaturalProjectConnection connection, boolean setLibrarySearchOrder)
			throws NaturalProjectException, IOException, PalResultException {

		// The steps run in this order: connect, log on to the object's library, and then, only if
		// requested, set the library search order. The callers disconnect in a finally block
		// whenever the connection is still open.
		connection.connect();
		connection.logon(getNaturalLibrary());
		if (setLibrarySearchOrder) {
			connection.setLibrarySearchOrder(getNaturalLibrary());
		}

	}

	/**
	 * Initializes the file reference and set all necessary data accordingly
	 */
	private void initializeFileInternal(IFile inFile) {

		// get container to determine Natural library
		IContainer parent = inFile.getParent();

		// try to determine the Natural library
		try {
			// The parent is cast to IFolder, so the file must lie in a folder. If library creation
			// fails, whatever library was set before is kept.
			setNaturalLibraryInternal(NaturalLibrary.create((IFolder) parent));
		} catch (NaturalLibraryException npe) {
			// library stays unset
		}

		// determine object type
		ENaturalObjectType tempType = getTypeFromFile(inFile);
		setTypeInternal(tempType);

		// determine name
		// always use retrieve method for editor commands processing
		if (NaturalLibrary.isSRCFolder((IFolder) parent)
				|| NaturalLibrary.isERRFolder((IFolder) parent)) {
			// In SRC and ERR folders, the folder decides that the name comes from the file name
			// without its extension. In RES folders the full file name is kept. Elsewhere the type
			// from the extension decides.
			setNameInternal(retrieveNameFromFile(inFile));
		} else if (NaturalLibrary.isRESFolder((IFolder) parent)) {
			setFileName(inFile.getName());
		} else if (tempType.isResType()) {
			setFileName(inFile.getName());
		} else {
			setNameInternal(retrieveNameFromFile(inFile));
		}

		// determine file name
		if (getType().isSrcType()) {
			// Source types also keep their full file name when it contains a dot that is not the
			// first character. getFileName() then returns that name unchanged instead of
			// rebuilding it from the name.
			String tempFileName = inFile.getName();
			if (tempFileName.indexOf(".") > 0) {
				setFileName(tempFileName);
			}
		}

		// set file
		setFileInternal(inFile);

	}

	/**
	 * Saves the Natural Object to a specific path with given overwrite mode
	 * 
	 * @see com.zallador.naturalone.natural.common.object.external.INaturalObject#save(org.eclipse.core.runtime.IPath, boolean)
	 */
	@Override
	public boolean save(IPath path, boolean overwrite) throws NaturalObjectException, IOException, CoreException { // NOPMD

		// overwritten where needed
		return true;

	}

	@Override
	public boolean existsOnServer(boolean useSteplibs) throws NaturalObjectException, PalResultException,
			ConnectionException {

		// check for correct type
		if (!getType().isSrcType() && !getType().isErrType()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR,
					"The object to download must either be a source or an error message");
		}

		// The connection is opened and closed around the call. NaturalProjectException is mapped
		// to NaturalObjectException with the same number and kind, and IOException to
		// ConnectionException.
		INaturalProjectConnection connection = getNaturalProject().getConnection();
		try {
			// no sec information is needed at this point - node is not needed at all
			connect(connection, false);

			return existsOnServer(connection, useSteplibs);

		} catch (NaturalProjectException npe) {
			throw new NaturalObjectException(npe.getErrorNumber(), npe.getErrorKind(), npe.getMessage());
		} catch (IOException ioe) {
			throw new ConnectionException(ioe.getMessage(), ioe.getCause(), new Status(Status.ERROR, "com.zallador"
					+ ".naturalone.natural.ide", 0, ioe.getMessage(), ioe));
		} finally {

			if (connection.isConnected()) {
				connection.disconnect();
			}

		}

	}

	@Override
	public boolean existsOnServer(INaturalProjectConnection connection, boolean useSteplibs)
			throws NaturalObjectException, PalResultException {

		// check for correct type
		if (!getType().isSrcType() && !getType().isErrType()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR,
					"The Object to download must either be a source or an error message");
		}

		// check Natural project for unknown or empty name
		if (getNaturalLibrary().getNaturalProject() == null || name.length() == 0
				|| getType() == ENaturalObjectType._NONE) { // NOPMD
			// Resource types were rejected above, so the name field is the identifying name here.
			return false;
		}

		// basic parameter check
		if (connection == null) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR,
					"Specified server access must not be null");
		}
		if (!connection.isConnected()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_SERVERNOTCONNECTED, NaturalObjectException.KIND_ERROR,
					"Specified server is not connected");
		}

		// get appropriate libraries
		INaturalLibrary[] libraries = null;
		if (useSteplibs) {
			libraries = getNaturalLibrary().getNaturalProject().getEnvironmentProperties()
					.getLibrarySearchOrder(getNaturalLibrary(), true);
		} else {
			libraries = new INaturalLibrary[] { getNaturalLibrary() };
		}

		// backup library
		INaturalLibrary savedLibrary = naturalLibrary;

		// query all libraries
		boolean exists = false;
		int index;
		// This loop switches the library field in the same way as downloadInternal. When an object
		// is found, the field stays on the library where it was found. An IOException counts as
		// "exists" but does not stop the search. Any other exception counts as "not found in this
		// library".
		for (index = 0; index < libraries.length; index++) {

			// set temporarily library
			naturalLibrary = libraries[index];

			try {
				// get header from object on sever
				if (connection.exists(this) != null) {
					exists = true;
					break;
				}
			} catch (IOException ioe) {
				// set exists - with error
				exists = true;
			} catch (Exception e) { // NOPMD
				// IGNORE
				// Keep a look out - we hide the exceptions here!!!
				// set exists to false - no object on server
			}

		}

		// restore backup library if end of loop was reached
		if (index >= libraries.length) {
			// The backup library is restored only when no library reported the object. A hit
			// leaves the object pointing at the library that holds it.
			naturalLibrary = savedLibrary;
		}

		// done
		return exists;

	}

	/**
	 * Downloads the Natural Object from the corresponding server to the local file system
	 * 
	 * @param useSteplibs Whether to search the steplibs as well
	 * 
	 * @throws NaturalObjectException if it's not a source, error message or resource
	 * @throws PalResultException if there's a library search order error
	 * @throws ConnectionException if there's a connection problem
	 */
	@Override
	public boolean download(boolean useSteplibs) throws NaturalObjectException, PalResultException,
			ConnectionException {

		// check for correct type
		if (!getType().isSrcType() && !getType().isErrType() && !getType().isResType()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR,
					"The object to download must either be a source, an error message or a resource");
		}

		INaturalProjectConnection connection = getNaturalProject().getConnection();
		try {
			// no sec information is needed at this point - node is not needed at all
			connect(connection, false);

			// The download through this wrapper always passes true for checkSec.
			return download(connection, useSteplibs, true);

		} catch (NaturalProjectException npe) {
			throw new NaturalObjectException(npe.getErrorNumber(), npe.getErrorKind(), npe.getMessage());
		} catch (IOException ioe) {
			throw new ConnectionException(ioe.getMessage(), ioe.getCause(), new Status(Status.ERROR, "com.zallador"
					+ ".naturalone.natural.ide", 0, ioe.getMessage(), ioe));
		} finally {

			if (connection.isConnected()) {
				connection.disconnect();
			}

		}

	}

	/**
	 * Downloads the Natural Object from the corresponding server to the local file system
	 * 
	 * @param connection The connection to use
	 * @param useSteplibs Whether to search the steplibs as well
	 * @param checkSec Passed on to the source download
	 * 
	 * @return True on success - otherwise false
	 * 
	 * @throws NaturalObjectException if it's not a source, error message or resource or if
	 *             pre-condition (not connected) is not met
	 * @throws PalResultException if there's a library search order error
	 */
	@Override
	public boolean download(INaturalProjectConnection connection, boolean useSteplibs, boolean checkSec)
			throws NaturalObjectException, PalResultException {

		// check for correct type
		if (!getType().isSrcType() && !getType().isErrType() && !getType().isResType()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR,
					"The object to download must either be a source, an error message or a resource");
		}

		// check Natural project for unknown or empty name
		if (getNaturalLibrary().getNaturalProject() == null
				|| getType() == ENaturalObjectType._NONE || (getType().isResType() ? getFileName().length() == 0 // NOPMD
						: getName().length() == 0)) {
			// A missing project, a _NONE type or an empty identifying name returns false instead
			// of throwing.
			return false;
		}

		// basic parameter check
		if (connection == null) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR,
					"Specified server access must not be null");
		}
		if (!connection.isConnected()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_SERVERNOTCONNECTED, NaturalObjectException.KIND_ERROR,
					"Specified server is not connected");
		}

		// perform the download
		return downloadInternal(connection, useSteplibs, checkSec);

	}

	/**
	 * Uploads the Natural Object from the local file system to the corresponding server
	 * 
	 * @throws NaturalProjectException
	 * @throws PalResultException
	 * @throws NaturalObjectException if it's not a source, error message or resource
	 */
	@Override
	public boolean upload() throws NaturalObjectException, NaturalProjectException, IOException,
			PalResultException, ConnectionException {

		// correct type check
		if (!getType().isSrcType() && !getType().isErrType() && !getType().isResType()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR,
					"The object to upload must either be a source, an error message or a resource");
		}

		// check Natural project for unknown
		if (isUnknown()) {
			return false;
		}

		// get server access and connect
		INaturalProjectConnection connection = getNaturalProject().getConnection();
		try {
			// no sec information is needed at this point - node is not needed at all
			connect(connection, false);

			return upload(connection);

		} finally {

			if (connection.isConnected()) {
				connection.disconnect();
			}

		}

	}

	/**
	 * Uploads the Natural Object from the local file system to the corresponding server
	 * 
	 * @throws NaturalObjectException
	 * @throws NaturalProjectException
	 * @throws PalResultException
	 */
	@Override
	public boolean upload(INaturalProjectConnection connection) throws NaturalObjectException,
			NaturalProjectException, IOException, PalResultException, ConnectionException {
		// overridden where needed
		return false;
	}

	/**
	 * Locks the Natural Object on the corresponding server
	 * 
	 * @throws NaturalProjectException
	 * @throws NaturalObjectException
	 * @throws IOException
	 */
	@Override
	public boolean lock() throws NaturalObjectException, NaturalProjectException, IOException,
			PalResultException, ConnectionException {

		// get server access and connect
		INaturalProjectConnection connection = getNaturalProject().getConnection();
		try {
			// perform connect with our personal requirements
			connect(connection, false);

			// finally lock
			return lock(connection);

		} finally {

			if (connection.isConnected()) {
				connection.disconnect();
			}

		}

	}

	/**
	 * Locks the Natural Object on the corresponding server via the connection given
	 * 
	 * @param connection The connection to use
	 * 
	 * @throws NaturalProjectException if natural project exclusion filter test fails
	 * @throws NaturalObjectException if the object is excluded from processing in Natural
	 *             environment, or if any of the parameter is invalid
	 * @throws IOException
	 */
	@Override
	public boolean lock(INaturalProjectConnection connection) throws NaturalObjectException,
			NaturalProjectException, IOException, PalResultException, ConnectionException {

		// check natural project exclusion flag
		if (getNaturalProject().getProjectExcludes().isExcluded(this)) {
			// The exclusion check runs before the connection checks, so an excluded object fails
			// even with a valid connection.
			throw new NaturalObjectException(NaturalObjectException.ERROR_EXCLUDEDFROMSERVERPROCESSING, NaturalObjectException.KIND_ERROR,
					"The source is excluded from processing in Natural environment");
		}

		// basic parameter check
		if (connection == null) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR,
					"Specified server access must not be null");
		}
		if (!connection.isConnected()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_SERVERNOTCONNECTED, NaturalObjectException.KIND_ERROR,
					"Specified server is not connected");
		}

		// perform lock
		return connection.lock(this);

	}

	/**
	 * Unlocks the Natural Object on the corresponding server
	 * 
	 * @throws NaturalProjectException
	 * @throws NaturalObjectException
	 * @throws IOException
	 */
	@Override
	public boolean unlock() throws NaturalObjectException, NaturalProjectException, IOException,
			PalResultException, ConnectionException {

		// get server access and connect
		INaturalProjectConnection connection = getNaturalProject().getConnection();
		try {
			// perform connect with our personal requirements
			connect(connection, false);

			// finally unlock
			return unlock(connection);

		} finally {

			if (connection.isConnected()) {
				connection.disconnect();
			}

		}

	}

	/**
	 * Unlocks the Natural Object on the corresponding server via the connection given
	 * 
	 * @param connection The connection to use
	 * 
	 * @throws NaturalProjectException if natural project exclusion filter test fails
	 * @throws NaturalObjectException if the object is excluded from processing in Natural
	 *             environment, or if any of the parameter is invalid
	 * @throws IOException
	 */
	@Override
	public boolean unlock(INaturalProjectConnection connection) throws NaturalObjectException,
			NaturalProjectException, IOException, PalResultException, ConnectionException {

		// check natural project exclusion flag
		if (getNaturalProject().getProjectExcludes().isExcluded(this)) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_EXCLUDEDFROMSERVERPROCESSING, NaturalObjectException.KIND_ERROR,
					"The source is excluded from processing in Natural environment");
		}

		// basic parameter check
		if (connection == null) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR,
					"Specified server access must not be null");
		}
		if (!connection.isConnected()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_SERVERNOTCONNECTED, NaturalObjectException.KIND_ERROR,
					"Specified server is not connected");
		}

		// perform unlock
		return connection.unlock(this);

	}

	/**
	 * Checks whether the Natural Object on the corresponding server is locked
	 * 
	 * @throws NaturalProjectException
	 * @throws NaturalObjectException
	 * @throws IOException
	 */
	@Override
	public boolean isLocked() throws NaturalObjectException, NaturalProjectException, IOException,
			PalResultException, ConnectionException { // CHECKSTYLE IGNORE THROWS

		// get server access and connect
		INaturalProjectConnection connection = getNaturalProject().getConnection();
		try {
			// perform connect with our personal requirements
			connect(connection, false);

			return isLocked(connection);

		} finally {

			if (connection.isConnected()) {
				connection.disconnect();
			}

		}

	}

	/**
	 * Checks whether the Natural object is locked
	 * 
	 * @param connection The connection to use
	 * 
	 * @return True when the source is locked when checked, otherwise false
	 * 
	 * @throws NaturalObjectException if parameter tests fail
	 * @throws IOException
	 */
	@Override
	public boolean isLocked(INaturalProjectConnection connection) throws NaturalObjectException,
			NaturalProjectException, IOException, PalResultException, ConnectionException {

		// basic parameter check
		if (connection == null) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR,
					"Specified server access must not be null");
		}
		if (!connection.isConnected()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_SERVERNOTCONNECTED, NaturalObjectException.KIND_ERROR,
					"Specified server is not connected");
		}

		// perform lock check
		return connection.isLocked(this);

	}

	/**
	 * Scratches the Natural Object on the corresponding server
	 * 
	 * @throws NaturalProjectException
	 * @throws NaturalObjectException
	 * @throws IOException
	 */
	@Override
	public boolean scratch() throws NaturalObjectException, NaturalProjectException, IOException,
			PalResultException, ConnectionException {

		// get server access and connect
		INaturalProjectConnection connection = getNaturalProject().getConnection();
		try {
			// perform connect with our personal requirements
			connect(connection, false);

			// finally scratch
			return scratch(connection);

		} finally {

			if (connection.isConnected()) {
				connection.disconnect();
			}

		}

	}

	/**
	 * Deletes the Natural object from the corresponding server via the connection given
	 * 
	 * @param connection The connection to use
	 * 
	 * @throws NaturalProjectException if natural project exclusion filter test fails
	 * @throws NaturalObjectException if the object is excluded from processing in Natural
	 *             environment, or if any of the parameter is invalid
	 * @throws IOException
	 */
	@Override
	public boolean scratch(INaturalProjectConnection connection) throws NaturalObjectException,
			NaturalProjectException, IOException, PalResultException {

		// check natural project exclusion flag
		if (getNaturalProject().getProjectExcludes().isExcluded(this)) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_EXCLUDEDFROMSERVERPROCESSING, NaturalObjectException.KIND_ERROR,
					"The object is excluded from processing in Natural environment");
		}

		// basic parameter check
		if (connection == null) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR,
					"Specified server access must not be null");
		}
		if (!connection.isConnected()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_SERVERNOTCONNECTED, NaturalObjectException.KIND_ERROR,
					"Specified server is not connected");
		}

		// perform scratch
		if (!connection.scratch(this)) {
			return false;
		}

		// null time stamp for management correctness
		if (getFile() != null) {
			// A successfully scratched object has its time stamp cleared. The guard keeps
			// setTimeStamp from throwing its "no file" error.
			setTimeStamp(null);
		}

		// done
		return true;

	}

	/**
	 * Checks the time stamp of the Natural Object on the corresponding server
	 * 
	 * @throws NaturalProjectException
	 * @throws NaturalObjectException
	 * @throws IOException
	 */
	@Override
	public boolean checkTimeStamp() throws NaturalObjectException, NaturalProjectException, IOException,
			PalResultException, ConnectionException {

		// correct type check
		if (!getType().isSrcType() && !getType().isErrType() && !getType().isResType()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR,
					"The object to upload must either be a source, an error message or a resource");
		}

		// check Natural project for unknown
		if (isUnknown()) {
			return false;
		}

		// get server access and connect
		INaturalProjectConnection connection = getNaturalProject().getConnection();
		try {
			// no sec information is needed at this point - node is not needed at all
			connect(connection, false);

			return checkTimeStamp(connection);

		} finally {

			if (connection.isConnected()) {
				connection.disconnect();
			}

		}

	}

	/**
	 * Checks the time stamp of the local Natural Object with the corresponding server
	 * 
	 * @throws NaturalObjectException if it's not a source, error message or resource or if
	 *             connection parameter is invalid or if object is excluded from Natural project
	 *             processing
	 * @throws NaturalProjectException
	 * @throws IOException
	 */
	@Override
	public boolean checkTimeStamp(INaturalProjectConnection connection) throws NaturalObjectException,
			NaturalProjectException, IOException, PalResultException, ConnectionException {

		// correct type check
		if (!getType().isSrcType() && !getType().isErrType() && !getType().isResType()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR,
					"The object to upload must either be a source, an error message or a resource");
		}

		// check Natural project for unknown
		if (isUnknown()) {
			return false;
		}
		// check natural project exclusion flag
		if (getNaturalProject().getProjectExcludes().isExcluded(this)) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_EXCLUDEDFROMSERVERPROCESSING, NaturalObjectException.KIND_ERROR,
					"The object is excluded from processing in Natural environment");
		}

		// basic parameter check
		if (connection == null) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR,
					"Specified server access must not be null");
		}
		if (!connection.isConnected()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_SERVERNOTCONNECTED, NaturalObjectException.KIND_ERROR,
					"Specified server is not connected");
		}

		// perform check with the contents for resources, otherwise with the source lines
		boolean success = false;
		// Resources are compared by their raw contents, and other types by their source lines.
		if (getType().isResType()) {


			//obtain contents
			boolean contentsObtained = obtainContents(EDirection.READ);

			//if contents not available, return false
			if (!contentsAvailable()) {
				return false;
			}
			//check the time stamp against the contents
			success = connection.checkTimeStamp(this, ((INaturalResource) this).getContents());

			
			//release contents -clear the buffer
			if (contentsObtained) {
				releaseContens();
			}
		} else {
			// obtain source with src code lines
			boolean sourceObtained = obtainSource(EDirection.READ);

			//if source not available, return false
			if (!sourceAvailable()) {
				return false;
			}
			
			// The source is joined into one string and split again at the platform line separator
			// before it is compared with the server.
			success = connection.checkTimeStamp(this, getSourceLinesFromSource(this instanceof INaturalSource ? ((INaturalSource) this)
					.getSource() : ((INaturalErrorMessage) this).getSource()));

			//release source -clear the buffer
			if (sourceObtained) {
				releaseSource();
			}
		}
		
		return success;
	}

	/**
	 * Downloads the header of the corresponding object on the server
	 * 
	 * @return null indicates that there is no corresponding object on server
	 * 
	 * @throws NaturalObjectException if it's not a source, error message or resource
	 */
	@Override
	public IObjectHeader downloadServerHeader() throws NaturalObjectException {

		// check for correct type
		if (!getType().isSrcType() && !getType().isErrType() && !getType().isResType()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR,
					"The object to upload must either be a source, an error message or a resource");
		}

		// check Natural project for unknown or empty name - returns null
		if (getNaturalLibrary().getNaturalProject() == null
				|| getType() == ENaturalObjectType._NONE || (getType().isResType() ? getFileName().length() == 0 // NOPMD
						: getName().length() == 0)) {
			return null;
		}

		// check Natural project for unknown - returns null
		if (isUnknown()) {
			return null;
		}

		// server header connection
		INaturalProjectConnection connection = getNaturalProject().getConnection();
		try {
			// no sec information is needed at this point - node is not needed at all
			connect(connection, false);

			// perform the header download
			return downloadServerHeader(connection);

		} catch (NaturalProjectException npe) {
			throw new NaturalObjectException(npe.getErrorNumber(), npe.getErrorKind(), npe.getMessage());
		} catch (PalResultException pre) {
			throw new NaturalObjectException(pre.getErrorNumber(), pre.getErrorKind(), pre.getMessage());
		} catch (IOException ioe) {
			throw new ConnectionException(ioe.getMessage(), ioe.getCause(), new Status(Status.ERROR, "com.zallador"
					+ ".naturalone.natural.ide", 0, ioe.getMessage(), ioe));
		} finally {

			if (connection.isConnected()) {
				connection.disconnect();
			}

		}

	}

	/**
	 * Downloads the header of the corresponding object on the server
	 * 
	 * @return null indicates that there is no corresponding object on server
	 * 
	 * @throws NaturalObjectException if it's not a source, error message or resource or if
	 *             parameter check fails
	 */
	@Override
	public IObjectHeader downloadServerHeader(INaturalProjectConnection connection) throws NaturalObjectException {

		// check for correct type
		if (!getType().isSrcType() && !getType().isErrType() && !getType().isResType()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR,
					"The object to upload must either be a source, an error message or a resource");
		}

		// check Natural project for unknown or empty name
		if (getNaturalLibrary().getNaturalProject() == null
				|| getType() == ENaturalObjectType._NONE || (getType().isResType() ? getFileName().length() == 0 // NOPMD
						: getName().length() == 0)) {
			return null;
		}

		// return null in case of natural object is unknown
		if (isUnknown()) {
			return null;
		}

		// basic parameter check
		if (connection == null) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR,
					"Specified server access must not be null");
		}
		if (!connection.isConnected()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_SERVERNOTCONNECTED, NaturalObjectException.KIND_ERROR,
					"Specified server is not connected");
		}

		// perform header download
		try {
			return connection.downloadObjectServerHeader(this);
		} catch (NaturalProjectException npe) {
			// Errors from the header download are reported as error 11 with the original message.
			throw new NaturalObjectException(NaturalObjectException.ERROR_DOWNLOADINGTIMESTAMP, NaturalObjectException.KIND_ERROR, npe.getMessage());
		}

	}

	//
	// Other internal method for package use
	//

	/**
	 * Sets the file
	 * 
	 * @param file The file to set
	 */
	public void setFileInternal(IFile file) {
		this.file = file;
	}

	/**
	 * Sets the time stamp of the Natural objects by changing the corresponding markers time
	 * marker attribute
	 * 
	 * @param timeStamp The new time stamp or null to reset the time stamp
	 * 
	 * @throws NaturalObjectException If the object does not have a file
	 */
	@Override
	public void setTimeStamp(PalTimeStamp timeStamp) throws NaturalObjectException {

		// Setting or clearing a time stamp requires a file. Without one, error 12 is thrown.
		IFile tempFile = getFile();
		if (tempFile == null) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_TIMESTAMP,
					NaturalObjectException.KIND_ERROR, "The object does not have a file");
		}

		try {

			// create new markers when something changes
			if (timeStamp != null && !timeStamp.isEmpty()) {

				Date date = null;
				// each further format adds 10 milliseconds to encode the format used
				int addition = 0;
				// The position of the matching format is encoded in the stored value. Each format
				// that fails to parse adds 10 ms, so format 0 adds nothing, format 1 adds 10 ms
				// and format 2 adds 20 ms. getTimeStamp reads the index back from the second last
				// digit. For example, a string that matches only "yyyyMMddHHmmss" parses to a
				// whole second ending in "000" ms; with 10 added it ends in "010", and the digit 1
				// selects TIMESTAMPFORMATS[1]. Reordering TIMESTAMPFORMATS therefore changes how
				// existing markers are read, and only single-digit indexes can be encoded.
				for (String timeStampFormat : TIMESTAMPFORMATS) {
					try {
						DateFormat dateFormat = new SimpleDateFormat(timeStampFormat);
						date = dateFormat.parse(timeStamp.getCompactString());
						date = new Date(dateFormat.parse(timeStamp.getCompactString()).getTime() + addition); // NOPMD
						break;
					} catch (Exception e) {
						addition += 10;
						continue;
					}
				}

				// no format matched - leave the current marker untouched
				if (date == null) {
					// When no format matches, the method returns early, so the existing marker and
					// its attribute stay as they were.
					return;
				}

				// set time stamp marker
				setTimeStampMarker(Long.toString(date.getTime()));
				return;

			}

		} catch (Exception ce) {
			// in case of any problem the time stamp is removed below
		}

		// remove the time stamp
		try {
			// Passing null removes the time stamp attribute from the marker. The marker itself
			// stays, and getTimeStamp then reads "" and returns null.
			setTimeStampMarker(null);
		} catch (Exception e) {
			// empty block
		}

	}

	/**
	 * Returns the time stamp of the Natural object by evaluating the corresponding markers time
	 * marker attribute
	 * 
	 * @return The time stamp or null if the information is not available or could not be
	 *         evaluated
	 */
	@Override
	public PalTimeStamp getTimeStamp() {

		IFile tempFile = getFile();
		if (tempFile == null) {
			return null;
		}

		// determine time stamp
		try {

			// get markers
			String timeStampString = null;
			IMarker[] markers = tempFile.findMarkers(TIMESTAMPMARKER, true, IResource.DEPTH_INFINITE);
			if (markers != null && markers.length > 0) {
				// Only the first marker is read. A missing attribute yields the default "", which
				// the next check turns into null.
				timeStampString = markers[0].getAttribute(TIMESTAMPMARKER_ATTRIBUTE, "");
			}
			if (timeStampString == null || timeStampString.length() == 0) {
				return null;
			}

			// parse and format string
			String timeString = null;
			// The second last digit of the stored millisecond value selects the format used when
			// the marker was written. For example, "...020" selects TIMESTAMPFORMATS[2]. A digit
			// outside the array range, or text that is not a number, raises an exception here, and
			// the method then returns null. DateFormat.format is given a Long, which it formats as
			// milliseconds since the epoch.
			try {
				// the second last digit is used to determine the format
				DateFormat dateFormat = new SimpleDateFormat(TIMESTAMPFORMATS[Integer.valueOf(""
						+ timeStampString.charAt(timeStampString.length() - 2)).intValue()]);
				timeString = dateFormat.format(Long.valueOf(timeStampString));
			} catch (Exception ex) {
				// empty block
			}

			if (timeString == null) {
				return null;
			}

			return PalTimeStamp.get(timeString);

		} catch (Exception e) {
			NaturalLog.logError(e);
			return null;
		}

	}

	/**
	 * Compares two Natural objects according to their internal String representation
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(INaturalObject naturalObject) {
		return toString().compareTo(naturalObject.toString());
	}

	@Override
	public boolean isObsoleteInPrivateModeLibrary() throws NaturalObjectException, NaturalProjectException,
			IOException, PalResultException, NaturalLibraryException {

		// get server access and connect
		INaturalProjectConnection connection = getNaturalProject().getConnection();
		// Unlike the other wrappers, this one also sets the library search order after logon.
		try {
			// perform connect with our personal requirements
			connect(connection, true);

			// finally check whether obsolete or not
			return isObsoleteInPrivateModeLibrary(connection);

		} finally {

			if (connection.isConnected()) {
				connection.disconnect();
			}

		}

	}

	@Override
	public boolean isObsoleteInPrivateModeLibrary(INaturalProjectConnection connection) throws NaturalObjectException,
			NaturalLibraryException, NaturalProjectException, IOException, PalResultException {
		
		// basic parameter check
		if (connection == null) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR,
					"Specified server access must not be null");
		}

		// correct type check
		if (!getType().isSrcType() && !getType().isErrType() && !getType().isResType()) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR,
					"The object to upload must either be a source, an error message or a resource");
		}

		// check Natural project for unknown or empty name
		if (getNaturalLibrary().getNaturalProject() == null
				|| getType() == ENaturalObjectType._NONE || (getType().isResType() ? getFileName().length() == 0 // NOPMD
						: getName().length() == 0)) {
			// A missing project, a _NONE type or an empty identifying name returns false before
			// any server call.
			return false;
		}

		// check Natural project for unknown
		if (isUnknown()) {
			return false;
		}

		// obtain informtation upon success
		return connection.privateMemberEqualsSharedMember(this);

	}

	//
	// protected static methods
	//

	/**
	 * @param naturalLibrary
	 * @throws NaturalObjectException
	 */
	protected static void validateNaturalLibrary(INaturalLibrary naturalLibrary) throws NaturalObjectException {

		if (naturalLibrary == null) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR,
					"Specified natural library instance must not be null");
		}

	}

	/**
	 * @param naturalProject
	 * @throws NaturalObjectException
	 */
	protected static void validateNaturalProject(INaturalProject naturalProject) throws NaturalObjectException {

		if (naturalProject == null) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR,
					"Specified natural project instance must not be null");
		}

	}

	/**
	 * @param name
	 * @param type
	 * @throws NaturalObjectException
	 */
	protected static void validateName(INaturalProject naturalProject, final String name, final ENaturalObjectType type)
			throws NaturalObjectException {

		// null test
		if (name == null) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR, "Specified name must not be null");
		}

		// check name for validity within given context
		if (!NaturalObject.checkName(naturalProject, name, type)) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR, "Specified name '" + name
					+ "' is invalid");
		}

	}

	/**
	 * @param fileName
	 * @param type
	 * @throws NaturalObjectException
	 */
	protected static void validateFileName(String fileName, ENaturalObjectType type) throws NaturalObjectException {

		// Only resource types require a non-null file name.
		if (type.isResType() && fileName == null) {
			// for resources no null file name is allowed
			throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR,
					"Specified file name must not be null.");
		}

	}

	/**
	 * @param type
	 * @throws NaturalObjectException
	 */
	protected static void validateType(ENaturalObjectType type) throws NaturalObjectException {

		// null test
		if (type == null) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR,
					"Specified type must not be null");
		}
		// check type for validity
		if (!type.isSrcType() && !type.isErrType() && !type.isResType()) {
			// _NONE and any type that is neither source, error message nor resource are rejected.
			throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR, "Specified type '" + type
					+ "' is invalid");
		}

	}

	/**
	 * @param file
	 * @throws NaturalObjectException
	 * @throws NaturalLibraryException
	 */
	protected static void validateFile(IFile file) throws NaturalObjectException, NaturalLibraryException {

		// null test
		if (file == null) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_NULLPOINTER, NaturalObjectException.KIND_ERROR,
					"Specified file must not be null");
		}

		INaturalProject naturalProject = NaturalProject.getNaturalProject(file.getProject());
		validateNaturalProject(naturalProject);

		// enclosing folder test
		IContainer parent = file.getParent();
		// A file directly under the project is rejected, because the library is derived from the
		// enclosing folder.
		if (!(parent instanceof IFolder)) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR, "The file '" + file
					+ "' is not within the expected folder structure");
		}

		// check (with inner validation of parameters) folder for validity
		NaturalLibrary.validate((IFolder) parent);

		// get type from file
		ENaturalObjectType type = NaturalObject.getTypeFromFile(file);

		// validate for source folder
		if (NaturalLibrary.isSRCFolder((IFolder) parent)) {

			// check type for source
			if (!type.isSrcType()) {
				// Files in a SRC folder must have a source-type extension and a valid name.
				throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR,
						"The file name is invalid for Natural sources (File: " + file.toString() + ")");
			}

			// get name and check
			String name = NaturalSource.retrieveNameFromFile(naturalProject, file, type);
			if (!checkName(naturalProject, name, type)) {
				throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR,
						"The file name is invalid for Natural sources (File: " + file.toString() + ")");
			}

		} else if (NaturalLibrary.isERRFolder((IFolder) parent)) {

			// check type for error message
			if (!type.isErrType()) {
				// Files in an ERR folder must have an error-type extension and a valid name.
				throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR,
						"The file name is invalid for Natural error messages (File: " + file.toString() + ")");
			}

			// get name and check
			String name = NaturalObject.getNameFromFile(file);
			if (!checkName(naturalProject, name, type)) {
				throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR,
						"The file name is invalid for Natural error messages (File: " + file.toString() + ")");
			}

		} else if (NaturalLibrary.isRESFolder((IFolder) parent)) {

			// check type - every file type is acceptable
			if (!type.isResType()) {
				// A RES folder accepts any file.
				type = ENaturalObjectType.RESOURCE;
			}

		} else {

			// for non standard folder adopted behaviour of NaturalObject.create(IFile file)
			// used, namely, first, name is retrieved, then check is done
			// every resource file is acceptable - even with name check
			if (!type.isResType()) {
				// In other folders, resource-type files pass without a name check. Other types
				// need a valid name, derived in the same way as in create(IFile).
				String name = (type.isSrcType()) ? NaturalSource.retrieveNameFromFile(naturalProject, file, type)
						: NaturalObject.getNameFromFile(file);
				if (!checkName(naturalProject, name, type)) {
					throw new NaturalObjectException(NaturalObjectException.ERROR_INVALIDPARAMETER, NaturalObjectException.KIND_ERROR,
							"The file name is invalid for Natural sources (File: " + file.toString() + ")");
				}
			}

		}

	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	/**
	 * Deletes the object on the file system - as it as it has never been
	 * 
	 * @throws NaturalObjectException If the object does not have a file
	 * @throws CoreException If deletion is not successful
	 */
	@Override
	public void delete() throws NaturalObjectException, CoreException {

		IFile tempFile = getFile();
		if (tempFile == null) {
			throw new NaturalObjectException(NaturalObjectException.ERROR_OBJECTDOESNOTEXIST,
					NaturalObjectException.KIND_ERROR, "The object does not have a file");
		}
		// With force set, the file is deleted even if it is out of sync with the file system. The
		// object still refers to the deleted file afterwards.
		tempFile.delete(true, null);

	}

	@Override
	public boolean save(boolean overwrite) throws NaturalObjectException, IOException, CoreException { // NOPMD

		// A null path means the object's own location, as resolved by getSaveFile.
		return save(null, overwrite);

	}

}
