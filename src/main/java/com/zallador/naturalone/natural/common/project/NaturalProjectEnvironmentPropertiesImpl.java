package com.zallador.naturalone.natural.common.project;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.auxiliary.project.external.NaturalProjectSystemFile;
import com.zallador.naturalone.natural.auxiliary.project.internal.NaturalFileEnvironmentProperties;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileLibrary;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectEnvironmentPropertiesChangedListener;
import com.zallador.naturalone.natural.common.server.NscSteplibs;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds the environment settings of one Natural project: the project-level steplibs and steplib
 * NSV, the private mode flag and the system files FNAT, FUSER, FSEC, FDDM and FDIC. Values live in
 * fields and are written to project properties keyed by the QualifiedName constants below.
 * Per-library values live under LIBRARY_DETAILS_QUALIFIER_PREFIX, followed by "." and the library
 * name.
 */
public class NaturalProjectEnvironmentPropertiesImpl
	extends NaturalFileEnvironmentProperties
{
	private static final String			SYSFILE_BEGIN				= "[";					//$NON-NLS-1$
	private static final String			SYSFILE_END					= "]";					//$NON-NLS-1$
	private static final String			SYSFILE_SEPARATOR			= ",";					//$NON-NLS-1$
	public final static String			STRING_SEPARATOR			= ";";					//$NON-NLS-1$
	private static final boolean		DEFAULT_PRIVATE_MODE		= false;
	public static final String			LIBRARY_DETAILS_QUALIFIER_PREFIX = "com.zallador.naturalone.natural.common.LIBRARY_DETAILS"; //$NON-NLS-1$
	private static final String			propId								= "com.zallador.natural.common"; //$NON-NLS-1$
	private static final String			LOCAL_NAME_LIB_STEPLIB_NSV			= "LibrarySteplibNSV"; //$NON-NLS-1$
	private static final String			LOCAL_NAME_LIB_STEPLIB_EXTENSIONS	= "LibrarySteplibExtensions"; //$NON-NLS-1$

	/**
	 * Its local name is also the name of the element that insertIntoXmlDoc writes.
	 */
	public static final QualifiedName	ENVIRONMENT_PROPERTIES	= new QualifiedName("com.zallador.natural.common.ENVIRONMENT_PROPERTIES", "EnvironmentProperties"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final QualifiedName	STEPLIBS				= new QualifiedName("com.zallador.natural.common.STEPLIBS", "SteplibExtensions"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final QualifiedName	STEPLIB_NSV				= new QualifiedName("com.zallador.natural.common.STEPLIB_NSV", "SteplibNSV"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final QualifiedName	PRIVATE_MODE			= new QualifiedName("com.zallador.natural.common.PRIVATE_MODE", "privateMode"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final QualifiedName	LIBRARIES_STEPLIBS		= new QualifiedName("com.zallador.natural.common.LIBRARIES_STEPLIBS", "LibrariesSteplibs"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final QualifiedName	LIB_STEPLIB				= new QualifiedName("com.zallador.natural.common.LIB_STEPLIB", "LibrarySteplib"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final QualifiedName	LIB_STEPLIB_NAME		= new QualifiedName("com.zallador.natural.common.LIB_STEPLIB_NAME", "LibrarySteplibName"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final QualifiedName	LIB_STEPLIB_NSV			= new QualifiedName("com.zallador.natural.common.LIB_STEPLIB_NSV", "LibrarySteplibNSV"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final QualifiedName	LIB_STEPLIB_EXTENSIONS	= new QualifiedName("com.zallador.natural.common.LIB_STEPLIB_EXTENSIONS", "LibrarySteplibExtensions"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final QualifiedName	FUSER					= new QualifiedName("com.zallador.natural.common.FUSER", "Fuser"); //$NON-NLS-1$ //$NON-NLS-2$
	
	//
	// fields holding the environment properties
	//
	
	// the Natural project which is related with this environment properties
	private INaturalProject		naturalProject	= null;
	// *STEPLIB EXT
	private INaturalLibrary[]	steplibs		= new INaturalLibrary[0];
	// *STEPLIB NSV
	private INaturalLibrary	steplibNSV	= null;
	// private mode
	private boolean				privateMode		= DEFAULT_PRIVATE_MODE;
	// covered parameter from FNAT
	private NaturalProjectSystemFile	fnat			= new NaturalProjectSystemFile(0, 0);
	// covered parameter from FUSER
	private NaturalProjectSystemFile	fuser			= new NaturalProjectSystemFile(0, 0);
	/**
	 * This is the FUSER reported by getSystemFiles (kind 2). It is kept apart from 'fuser', which
	 * comes from getProjectSystemFiles or from the persisted FUSER property. Steplib NSVs are
	 * always checked against this one, and on a security server it is the starting FUSER of a
	 * library.
	 */
	private NaturalProjectSystemFile	activeFuser		= new NaturalProjectSystemFile(0, 0);
	// covered parameter from FSEC
	private NaturalProjectSystemFile	fsec			= new NaturalProjectSystemFile(0, 0);
	// covered parameter from FDDM
	private NaturalProjectSystemFile	fddm			= new NaturalProjectSystemFile(0, 0);
	// covered parameter from FDIC
	private NaturalProjectSystemFile	fdic			= new NaturalProjectSystemFile(0, 0);

	// here the references of the listener is stored
	private static ArrayList<INaturalProjectEnvironmentPropertiesChangedListener>	propertiesChangedListener = null;

	// #######################################################################
	//
	
	//
	// internal methods and helpers
	//

	/**
	 * call all listener of '{@link #propertiesChangedListener}'
	 */
	private void callPropertiesChangedListener() {
		// The listener list is static and shared by every instance, and it stays null until the
		// first listener is added. Each listener receives the project of the instance whose setter
		// fired.
		if (propertiesChangedListener==null) return;
		for (int index = 0; index<propertiesChangedListener.size(); index++) {
			propertiesChangedListener.get(index).listen(getNaturalProject());
		}
	}

	/**
	 * Get the Natural Project related with this Natural Environment.
	 *
	 * @return Natural Project
	 */
	private INaturalProject getNaturalProject() {
		return naturalProject;
	}

	/**
	 * get the qualified name of the property for library based private mode
	 * @param libraryName
	 * @return
	 */
	private QualifiedName getQualifiedNameForLibraryPrivateMode(String libraryName) {
		String pid = getIdForLibraryProperty(libraryName);
		return new QualifiedName(pid, "LibraryPrivateMode"); //$NON-NLS-1$
	}

	/**
	 * get the qualified name of the property for library based steplibs
	 * @param libraryName
	 * @return
	 */
	private QualifiedName getQualifiedNameForLibrarySteplibs(String libraryName) {
		String pid = getIdForLibraryProperty(libraryName);
		return new QualifiedName(pid, LOCAL_NAME_LIB_STEPLIB_EXTENSIONS);
	}

	/**
	 * get the qualified name of the property for library based nsv steplibs
	 * @param libraryName
	 * @return
	 */
	private QualifiedName getQualifiedNameForLibrarySteplibNSV(String libraryName) {
		String pid = getIdForLibraryProperty(libraryName);
		return new QualifiedName(pid, LOCAL_NAME_LIB_STEPLIB_NSV);
	}

	/**
	 * get the qualified name of the property for library based fuser
	 * @param libraryName
	 * @return
	 */
	private QualifiedName getQualifiedNameForLibraryFuser(String libraryName) {
		String pid = getIdForLibraryProperty(libraryName);
		return new QualifiedName(pid, "NatsecLibraryFuser"); //$NON-NLS-1$
	}

	/**
	 * get the qualified name of the property for the private library name
	 * @param naturalLibrary
	 * @return
	 */
	private QualifiedName getQualifiedNameForPrivateLibrary(INaturalLibrary naturalLibrary) {
		String steplibId = "";  //$NON-NLS-1$
		// With no library the bare prefix is the qualifier, so a null library reads and writes one
		// shared entry.
		if (naturalLibrary != null ) {
			steplibId = LIBRARY_DETAILS_QUALIFIER_PREFIX+"."+naturalLibrary.getName(); //$NON-NLS-1$
		}
		else {
			steplibId = LIBRARY_DETAILS_QUALIFIER_PREFIX;
		}
		return new QualifiedName(steplibId, "steplibPrivateName"); //$NON-NLS-1$
	}

	/**
	 * Get the property qualifier for the given library.
	 *
	 * @param libraryName
	 *            Library name
	 * @return Property qualifier
	 */
	private String getIdForLibraryProperty(String libraryName) {
		// Example: "APP" gives LIBRARY_DETAILS_QUALIFIER_PREFIX + ".APP". All per-library
		// properties share this qualifier and differ only by local name.
		return LIBRARY_DETAILS_QUALIFIER_PREFIX+"."+libraryName; //$NON-NLS-1$
	}

	/**
	 * Converts the given Natural Libraries to a steplibs string.
	 *
	 * @param steplibs
	 *            Steplibs
	 * @return Steplibs string
	 */
	private static String steplibsToString(INaturalLibrary[] steplibs) {
		String separator = STRING_SEPARATOR;
		// Layout is the count, then one "name[dbid,fnr]" entry per library, each followed by ';'.
		// Example: A on (10,32) and B on (-1,-1) give "2;A[10,32];B[-1,-1];", and an empty array
		// gives "0;". The ';' after the last entry is needed, because steplibsFromString only
		// reads entries that end in a separator.
		String result = steplibs.length + separator;

		for (int i = 0; i < steplibs.length; i++) {
			result = result + steplibsToStringInternal(steplibs[i]) + separator;
		}
		return result;
	}

	/**
	 * Converts the given Natural Library to a steplib string.
	 *
	 * @param steplib
	 *            Steplib
	 * @return Steplib string
	 */
	private static String steplibsToStringInternal(INaturalLibrary steplib) {
		return steplib.getName() + SYSFILE_BEGIN + steplib.getDatabaseID() + SYSFILE_SEPARATOR + steplib.getFileNumber() + SYSFILE_END;
	}

	/**
	 * Converts the given steplib NSV to a string.
	 *
	 * @param steplibNSV
	 *            Steplib NSV
	 * @return Steplib NSV string
	 */
	private static String steplibNSVToString(INaturalLibrary steplibNSV) {
		// Null maps to "", which steplibNSVFromString reads back as null.
		if (steplibNSV != null)	return steplibNSV.toString();
		return ""; //$NON-NLS-1$
	}

	private boolean getPrivateModeProperty(INaturalLibrary naturalLibrary) 
			throws CoreException {
		// A natsec runtime profile for the library takes priority. The persisted per-library flag
		// is read only when the project or library has no profile.
		INatsecRuntimeProfileProject natsecProfileProject = naturalLibrary.getNaturalProject().getNatsecRuntimeProfileProject();
		if (natsecProfileProject != null) {
			INatsecRuntimeProfileLibrary natsecProfileLibrary = natsecProfileProject.getLibraryProfile (naturalLibrary.getName());
			if (natsecProfileLibrary != null) {
				return natsecProfileLibrary.isPrivateMode();
			}
		}
		
		// Boolean.valueOf yields false for a missing (null) value and for anything other than
		// "true".
		return Boolean.valueOf(getNaturalProject().readSinglePersistentNaturalProperty(getQualifiedNameForLibraryPrivateMode(naturalLibrary.getName())));
	}

	
	// #######################################################################
	//
	
	//
	// constructor/destructor
	//
	
	/**
	 * Initialise this class.
	 *
	 * @param naturalProject
	 *            Natural Project
	 */
	public NaturalProjectEnvironmentPropertiesImpl(INaturalProject naturalProject) {
		this.naturalProject = naturalProject;
	}

	/**
	 * for clean up
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			// Drops the project reference; the static listener list is left as it is.
			naturalProject	= null;
		}
		finally	{
			super.finalize();
		}
	}

	// #######################################################################
	//
	
	//
	// listener management
	//
	
	/**
	 * add an properties changed listener (if not already added)
	 * @param listener
	 */
	public static void addPropertiesChangedListener(INaturalProjectEnvironmentPropertiesChangedListener listener) {
		if (listener==null) return;
		// The list is created on first add. A listener already present (by equals) is not added
		// again, so it is notified once per change.
		if (propertiesChangedListener==null) propertiesChangedListener = new ArrayList<INaturalProjectEnvironmentPropertiesChangedListener>();
		if (propertiesChangedListener.contains(listener)) return;
		propertiesChangedListener.add(listener);
	}

	/**
	 * remove an properties changed listener (if exists)
	 * @param listener
	 */
	public static void removePropertiesChangedListener(INaturalProjectEnvironmentPropertiesChangedListener listener) {
		if (listener==null) return;
		if (propertiesChangedListener==null) return;
		if (propertiesChangedListener.contains(listener)==false) return;
		propertiesChangedListener.remove(listener);
	}

	// #######################################################################
	//
	
	//
	// methods for extended steplibs management
	//
	
	/**
	 * set the steplibs of the project
	 * @param steplibs
	 */
	public void setSteplibs(INaturalLibrary[] steplibs) {
		// Stores the array as given and notifies listeners. Nothing is persisted until
		// setSteplibsPersistent.
		this.steplibs = steplibs;
		callPropertiesChangedListener();
	}

	/**
	 * get the steplibs related with specific library of the project
	 * @param currentLibrary
	 * @return
	 */
	public INaturalLibrary[] getSteplibs(INaturalLibrary currentLibrary) {
		// Null asks for the project-level steplibs. On a security server steplibs are kept per
		// library, so the persisted per-library property is read. Otherwise every library shares
		// the project-level array.
		if (currentLibrary == null) return steplibs;
		if (this.naturalProject.getConnectionProperties().isSecurityServer()) 
			return getSteplibs(currentLibrary.getName());
		// only for database resource
		return steplibs;
	}

	/**
	 * get the steplibs associated with the project (always empty)
	 * @return
	 */
	public INaturalLibrary[] getSteplibs() {
		// Always a fresh empty array; project-level steplibs come from getSteplibs(null).
		return new INaturalLibrary[0];
	}

	/**
	 * get the steplibs associated with given Natural library
	 * @param libraryName
	 * @return
	 */
	public INaturalLibrary[] getSteplibs(String libraryName) {
		INaturalLibrary[] ns = new INaturalLibrary[0];
		String propertyString = null;
		QualifiedName propertyName = getQualifiedNameForLibrarySteplibs(libraryName);
		try {
			propertyString = 
				getNaturalProject().readSinglePersistentNaturalProperty(propertyName);
		} 
		catch (CoreException e) {
			NaturalLog.logError(e);
		}
		
		// A read failure is logged and treated like a missing property, giving an empty array.
		if (propertyString != null) ns = steplibsFromString(propertyString);

		return ns;
	}

	// #######################################################################
	//
	
	//
	// methods for nsv steplib management
	//

	/**
	 * set steplib nsv
	 * @param steplibNSV
	 */
	public void setSteplibNSV(INaturalLibrary steplibNSV) {
		this.steplibNSV = steplibNSV;
		callPropertiesChangedListener();
	}

	/**
	 * get the steplib nsv of the given library
	 * @param currentLibrary
	 * @return
	 */
	public INaturalLibrary getSteplibNSV(INaturalLibrary currentLibrary) {
		INaturalLibrary returnSteplibNSV = null;
		// Null asks for the project-level NSV. A system library always gets a new library named
		// SYSLIBS. Any other library uses its own persisted NSV and falls back to the
		// project-level one. If creating SYSLIBS throws, the error is logged and null is returned.
		if (currentLibrary == null) return steplibNSV;
		try {
			if (currentLibrary.isSysLibrary()) {
				returnSteplibNSV =
					NaturalLibrary.create(currentLibrary.getNaturalProject(), "SYSLIBS"); //$NON-NLS-1$
			}
			else {
				returnSteplibNSV = getSteplibNSV(currentLibrary.getName());
				if (returnSteplibNSV == null) returnSteplibNSV = steplibNSV;
			}
		}
		catch (Exception e) {NaturalLog.logError(e);}
		return returnSteplibNSV;
	}

	/**
	 * get the library with its fuser
	 * @param libraryName
	 * @return
	 * @throws NaturalLibraryException 
	 */
	public INaturalLibrary getLibraryWithFuser(String libraryName) throws NaturalLibraryException {
		// The library is created with dbid and fnr -1, and these are overwritten only if a FUSER
		// is recorded for it.
		INaturalLibrary naturalLibrary = NaturalLibrary.create(this.getNaturalProject(), libraryName, -1, -1);
		return this.getLibraryWithFuser(naturalLibrary);
	}

	public INaturalLibrary getLibraryWithFuser(INaturalLibrary naturalLibrary) {
	    // Changes and returns the same object that was passed in.
	    INaturalLibrary naturalLibraryWithFuser = naturalLibrary;
		String propertyString = null;
		// A FUSER from the library's natsec runtime profile takes priority over the persisted
		// NatsecLibraryFuser property.
		INatsecRuntimeProfileProject natsecProfileProject = naturalLibraryWithFuser.getNaturalProject().getNatsecRuntimeProfileProject();
		if (natsecProfileProject != null) {
			INatsecRuntimeProfileLibrary natsecProfileLibrary = natsecProfileProject.getLibraryProfile (naturalLibraryWithFuser.getName());
			if (natsecProfileLibrary != null) {
				propertyString = natsecProfileLibrary.getFuser();
			}
		}

		if (propertyString == null) {
			QualifiedName propertyName = getQualifiedNameForLibraryFuser(naturalLibraryWithFuser.getName());
			try {
				propertyString = 
						this.getNaturalProject().
						readSinglePersistentNaturalProperty(propertyName);
			} 
			catch (CoreException e) {NaturalLog.logError(e);}
		}
	
		// Without any recorded FUSER, dbid and fnr stay as they were.
		if (propertyString == null) return naturalLibraryWithFuser;
		
		// expected format: "(dbid,fnr)"
		if (propertyString.startsWith("(") && propertyString.endsWith(")")) {//$NON-NLS-1$ //$NON-NLS-2$
			// Example: "(10,250)" sets dbid 10 and fnr 250. Any other shape is ignored without a
			// log entry, and spaces around a number make Integer.valueOf fail.
			String[] parts = propertyString.substring(1, propertyString.length()-1).split(SYSFILE_SEPARATOR); 
			if (parts.length == 2) {
				try {
					// dbid is set before fnr is parsed, so a bad fnr leaves the new dbid in place;
					// the error is only logged.
					naturalLibraryWithFuser.setDatabaseID(Integer.valueOf(parts[0]));
					naturalLibraryWithFuser.setFileNumber(Integer.valueOf(parts[1]));
				}catch(Exception e){
					NaturalLog.logError(e);
				}
			}	
		}
		return naturalLibraryWithFuser;
	}

	/**
	 * get the steplib nsv for a Natural library
	 * @param libraryName
	 * @return
	 */
	public INaturalLibrary getSteplibNSV(String libraryName) {
		INaturalLibrary ns = null;
		String propertyString = null;
		QualifiedName propertyName = getQualifiedNameForLibrarySteplibNSV(libraryName);
		try {
			propertyString =
				getNaturalProject().readSinglePersistentNaturalProperty(propertyName);
		} 
		catch (CoreException e) {NaturalLog.logError(e);}
		// A missing or empty property gives null.
		if (propertyString != null) ns = steplibNSVFromString(propertyString);
		return ns;
	}
	
	/**
	 * get a resolved list of libraries (search order)<br>
	 * considered are the libraries<br>
	 * 1. the given current library (in case of multiple analyzed libraries, e.g. at rscode relation map creation)<br>
	 * 2. the steplibs of the current library<br>
	 * 3. the steplib nsv of the current library<br>
	 * 4. the system library
	 * @param currentLibrary<br>
	 * 			is the current library
	 * @return
	 */
	public INaturalLibrary[] getLibrarySearchOrder(INaturalLibrary currentLibrary, boolean addSystemLibrary) {
		List<INaturalLibrary> libraries = new ArrayList<INaturalLibrary>();
		 
		// The two flags mean "do not append". The NSV is appended only when system libraries are
		// requested, an NSV exists and it is not already in the list. SYSTEM is appended only when
		// it is not already present.
		INaturalLibrary _steplibNSV = getSteplibNSV(currentLibrary);
		boolean stepLibraryExists = !addSystemLibrary || _steplibNSV == null;
		boolean systemLibraryExists = !addSystemLibrary;
		
		INaturalLibrary[] _steplibs = getSteplibs(currentLibrary);
		if (currentLibrary != null) {
			ENaturalProjectConnectionType connectionType = ENaturalProjectConnectionType._UNKNOWN;
			if (naturalProject.getProperties() != null && naturalProject.getProperties().getConnectionProperties() != null) {
				connectionType = naturalProject.getProperties().getConnectionProperties().getConnectionType();
			}

			// On a mainframe connection the current library is left out when it is also the first
			// steplib, because the loop below adds it there. On any other connection it always
			// comes first.
			if (_steplibs.length == 0 || connectionType != ENaturalProjectConnectionType.MAINFRAME || (!currentLibrary.equals(_steplibs[0]))) {
				libraries.add(currentLibrary);
			}
			if (stepLibraryExists == false && currentLibrary.equals(_steplibNSV)) stepLibraryExists = true;
			if (currentLibrary.getName().equals("SYSTEM")) systemLibraryExists = true; //$NON-NLS-1$
			
		}
		// Example: current APP, steplibs [LIB1, SYSTEM], NSV NSV1 and addSystemLibrary true give
		// [APP, LIB1, SYSTEM, NSV1]. With steplibs [LIB1] the result is [APP, LIB1, NSV1, SYSTEM].
		// The SYSTEM name match here is exact and case-sensitive.
		for(INaturalLibrary library : _steplibs) {
			libraries.add(library);
			if (stepLibraryExists == false && _steplibNSV != null && library.equals(_steplibNSV)) stepLibraryExists = true;
			if (systemLibraryExists == false && library.getName().equals("SYSTEM")) systemLibraryExists = true; //$NON-NLS-1$
		}

		if (addSystemLibrary) {
			try {
				// getSteplibNSV is called again here; for a system library it returns a new
				// SYSLIBS library each time. If creating SYSTEM fails, the exception is swallowed
				// and SYSTEM is simply left out.
				if (stepLibraryExists == false) libraries.add(getSteplibNSV(currentLibrary));
				if (systemLibraryExists == false) libraries.add(NaturalLibrary.create(this.getNaturalProject(), "SYSTEM")); //$NON-NLS-1$
			}
			catch (NaturalLibraryException e) {}
		}
		
		return libraries.toArray(new INaturalLibrary[0]);
	}

	/**
	 * get a resolved list of libraries
	 * @param currentLibrary
	 * @param addSystemLibrary 
	 * @return
	 */
	public String[] getLibrarySearchOrder(String currentLibrary, boolean addSystemLibrary) {
		List<String> resultList = new ArrayList<String>();
		INaturalLibrary currentNaturalLibrary;
		try {
			currentNaturalLibrary = 
					NaturalLibrary.create(this.getNaturalProject(), currentLibrary);
		}
		catch (NaturalLibraryException e) {
			// An invalid name becomes null, which yields the project-level search order.
			currentNaturalLibrary = null;
		}
		INaturalLibrary[] librarySearchOrder = getLibrarySearchOrder(currentNaturalLibrary, addSystemLibrary);
		for (INaturalLibrary naturalLibrary : librarySearchOrder) {
			resultList.add(naturalLibrary.toString());
		}
		return resultList.toArray(new String[0]);
	}

	/**
	 * get the target library, e.g. the private library instead of the given library, e.g. a private version of a public library
	 * @param currentLibrary
	 * @return the private name when the currentLibrary is private, otherwise the currentLibrary itself 
	 */
	public INaturalLibrary getTargetLibrary(INaturalLibrary currentLibrary) {
		// Another library is returned only in private mode and with a non-empty private name. It
		// keeps the dbid and fnr of the current library, and a failed creation falls back to the
		// current library.
		INaturalLibrary targetLibrary = currentLibrary;

		if (!isPrivateMode(currentLibrary)) return targetLibrary;

		String privateName = currentLibrary.getPrivateName();
		if (privateName.length() > 0) {
			try {
				targetLibrary = 
						NaturalLibrary.create(this.getNaturalProject(), privateName, currentLibrary.getDatabaseID(), currentLibrary.getFileNumber());
			}
			catch (NaturalLibraryException e) {}
		}
		return targetLibrary;
	}

	// #######################################################################
	//
	
	// ------------------------------------------------------------
	// getter for properties
	// ------------------------------------------------------------
	
	public NaturalProjectSystemFile getFnat() {
		return this.fnat;
	}

	public NaturalProjectSystemFile getFuser() {
		return this.fuser;
	}

	public NaturalProjectSystemFile getFsec() {
		return this.fsec;
	}

	public NaturalProjectSystemFile getFddm() {
		return this.fddm;
	}

	public NaturalProjectSystemFile getFdic() {
		return this.fdic;
	}

	/**
	 * returns the privat mode of the given library
	 * @param currentLibrary
	 * @return
	 */
	public boolean isPrivateMode(INaturalLibrary currentLibrary) {
		// Per-library private mode applies only on a security server. With a null library, without
		// a security server, or when reading fails, the project-level flag is used.
		if (currentLibrary != null 
				&& this.naturalProject.getConnectionProperties().isSecurityServer()) { // it is private mode for security based projects only
			try {
				return getPrivateModeProperty(currentLibrary);
			} 
			catch (CoreException e) {
				NaturalLog.logError(e);
				return isPrivateMode();
			}
		}

		return isPrivateMode();
	}

	/**
	 * set the private mode of the given library persistent, nothing is done if no library is given
	 */
	public void setPrivateModePersistent(
			INaturalLibrary currentLibrary, boolean developmentMode) {
		
		if (currentLibrary == null) return;

		// Stored as "true" or "false" under the library's LibraryPrivateMode key. It is read back
		// only when the library has no natsec profile.
		QualifiedName propertyName = getQualifiedNameForLibraryPrivateMode(currentLibrary.getName());

		try {
			getNaturalProject().writeSinglePersistentNaturalProperty(propertyName, String.valueOf(developmentMode));
		} 
		catch (CoreException e) {
			NaturalLog.logError(e);
		}
	}

	/**
	 * Make anew Natural Library for the NFN
	 *
	 * @param name
	 *            Name
	 * @param dbid
	 *            DBID
	 * @param fnr
	 *            FNR
	 * @param inFnat
	 *            FNAT
	 * @param inFuser
	 *            FUSER
	 * @return Natural Library for the NFN
	 */

	public INaturalLibrary makeNaturalSteplib(String name, int dbid, int fnr,
			NaturalProjectSystemFile inFnat, NaturalProjectSystemFile inFuser) {

		INaturalLibrary steplib = null;

		// A null or empty name yields null, and the callers skip null results.
		if (name != null && name.length() > 0) {
			int _dbid = dbid;
			int _fnr = fnr;

			// SYSTEM lying exactly on FNAT is stored as (-1,-2). Otherwise a zero dbid or fnr
			// becomes -1, and a steplib on FNAT or on the given FUSER becomes (-1,-1). Example
			// with FNAT (10,21) and FUSER (10,30): SYSTEM on (10,21) gives (-1,-2), APP on (0,30)
			// gives (-1,30), and LIB on (10,30) gives (-1,-1). The SYSTEM name test ignores case
			// but uses the name as passed; only the created library's name is trimmed.
			if (name.equalsIgnoreCase("SYSTEM") //$NON-NLS-1$
					&& dbid == inFnat.getDbid() && fnr == inFnat.getFnr()) {
				_dbid = -1;
				_fnr = -2;
			} else {
				if (_dbid == 0)
					_dbid = -1;
				if (_fnr == 0)
					_fnr = -1;
				// Zeros are replaced before this test, so a zero entry never matches a FNAT or
				// FUSER of (0,0).
				if ((_dbid == inFnat.getDbid() && _fnr == inFnat.getFnr())
						|| (_dbid == inFuser.getDbid() && _fnr == inFuser
								.getFnr())) {
					_dbid = -1;
					_fnr = -1;
				}
			}

			try {
				// A failed creation is logged and null is returned.
				steplib = NaturalLibrary.create(this.getNaturalProject(),
						name.trim(), _dbid, _fnr);
			} catch (NaturalLibraryException e) {
				NaturalLog.logError(e);
			}

		}

		return steplib;
	}

	// #######################################################################
	//
	
	//
	// methods for read and write persistent and server information
	//

	/**
	 * Read steplib properties from Natural Server and set the ENP properties.
	 *
	 * @param naturalServer
	 *            Natural server
	 */
	public void readFromServerAndSetPersistent(INaturalServer naturalServer) {

		// The fields are updated before they are written. A write failure is only logged, leaving
		// memory and properties out of step.
		readFromServer(naturalServer);

		try {
			setPersistent();
		} catch (CoreException e) {
			NaturalLog.logError(e);
		}

	}

	/**
	 * reads all attributes (*STEPLIB,FNAT,NSV...) from 'naturalServer'
	 * @param naturalServer
	 */
	public void readFromServer(INaturalServer naturalServer) {
		
		try {
			// Refreshes fuser, fnat and activeFuser first, because makeNaturalSteplib below
			// compares against them.
			readFromPalNatSystemFiles(naturalServer, false);

			IPalTypeLibId[] palTypeLibId = naturalServer.getStepLibs();
			INaturalLibrary nfnNaturalSteplibNSV = null;
			int nfnNumberOfSteplibs = 0;
			INaturalLibrary[] nfnNaturalSteplibs = new INaturalLibrary[0];
			
			// On a security server steplibs are kept per library (see readFromPalNscSteplibs), so
			// the project-level NSV and steplibs are cleared here.
			if (!this.naturalProject.getConnectionProperties().isSecurityServer()) {
				int numberOfSteplibs = palTypeLibId.length;
				INaturalLibrary[] naturalSteplibs = new INaturalLibrary[numberOfSteplibs];

				// If steplibs installed, create nfnNaturalSteplibNSV and
				// nfnNaturalSteplibs vector
				if (naturalSteplibs.length > 0) {

					// Entry 0 is the NSV. Its server dbid and fnr are ignored, and it is checked
					// against the active FUSER.
					nfnNaturalSteplibNSV = makeNaturalSteplib(palTypeLibId[0]
							.getLibrary().trim().toUpperCase(), -1, -1, fnat,
							activeFuser);

					// Create steplibs vector
					for (int i = 1; i < naturalSteplibs.length; i++) {
						// The later entries keep their own dbid and fnr and are checked against
						// the project FUSER.
						INaturalLibrary newSteplib = makeNaturalSteplib(
								palTypeLibId[i].getLibrary().trim()
										.toUpperCase(), palTypeLibId[i]
										.getDatabaseId(), palTypeLibId[i]
										.getFileNumber(), fnat, fuser);
						if (newSteplib != null) {
							naturalSteplibs[nfnNumberOfSteplibs] = newSteplib;
							nfnNumberOfSteplibs++;
						}
					}

					// Index 0 is never copied into this array, so with n entries at most n-1 slots
					// are filled. The array is then cut to its filled part.
					if (nfnNumberOfSteplibs == numberOfSteplibs) {
						nfnNaturalSteplibs = naturalSteplibs;
					} else {
						nfnNaturalSteplibs = new INaturalLibrary[nfnNumberOfSteplibs];
						for (int i = 0; i < nfnNumberOfSteplibs; i++) {
							nfnNaturalSteplibs[i] = naturalSteplibs[i];
						}
					}
				}
			}

			// Set new steplib properties
			setSteplibNSV(nfnNaturalSteplibNSV);
			// Each setter notifies listeners, so a refresh fires them twice. An IOException or
			// PalResultException earlier leaves the previous values in place.
			setSteplibs(nfnNaturalSteplibs);

		} catch (IOException e) {
			NaturalLog.logError(e);
		} catch (PalResultException e) {
			NaturalLog.logError(e);
		}

	}

	private NaturalProjectSystemFile getProjectFuser(
			INaturalServer naturalServer) {
		try {
			IPalTypeSystemFile[] palTypeSystemFile = naturalServer
					.getProjectSystemFiles();
			for (IPalTypeSystemFile systemFile : palTypeSystemFile) {
				// The first kind-2 entry wins. With none, or on error, (0,0) is returned.
				if (systemFile.getKind() == 2) { // FUSER
					return new NaturalProjectSystemFile(
							systemFile.getDatabaseId(), systemFile
									.getFileNumber());
				}
			}

		} catch (IOException e) {
			NaturalLog.logError(e);
		} catch (PalResultException e) {
			NaturalLog.logError(e);
		}
		return new NaturalProjectSystemFile(0, 0);
	}

	/**
	 * Read systemfiles from Natural Server and set ENP properties.
	 * 
	 * @param naturalServer
	 *            Natural server
	 * @param isAddToExistingProject
	 *            keep the current project FUSER if true
	 */
	private void readFromPalNatSystemFiles(INaturalServer naturalServer,
			boolean isAddToExistingProject) {
		// Read and set Natural system files and their characteristics
		// Read only of no previous Fuser exist
		if (!isAddToExistingProject) {
			// With isAddToExistingProject the FUSER the project already holds is kept. Otherwise
			// it is read again from the server's project system files.
			fuser = getProjectFuser(naturalServer);
		}
		try {
			IPalTypeSystemFile[] palTypeSystemFile = naturalServer
					.getSystemFiles();
			for (int i = 0; i < palTypeSystemFile.length; i++) {
				// Kinds 1, 2, 4, 5 and 6 map to FNAT, active FUSER, FSEC, FDIC and FDDM. Other
				// kinds are ignored, and a kind missing from the reply keeps its old value.
				switch (palTypeSystemFile[i].getKind()) {
				case 1: // FNAT
					fnat = new NaturalProjectSystemFile(palTypeSystemFile[i]
							.getDatabaseId(), palTypeSystemFile[i]
							.getFileNumber());
					break;
				case 2: // FUSER
					activeFuser = new NaturalProjectSystemFile(
							palTypeSystemFile[i].getDatabaseId(),
							palTypeSystemFile[i].getFileNumber());
					break;
				case 4: // FSEC
					fsec = new NaturalProjectSystemFile(palTypeSystemFile[i]
							.getDatabaseId(), palTypeSystemFile[i]
							.getFileNumber());
					break;
				case 5: // FDIC
					fdic = new NaturalProjectSystemFile(palTypeSystemFile[i]
							.getDatabaseId(), palTypeSystemFile[i]
							.getFileNumber());
					break;
				case 6: // FDDM
					fddm = new NaturalProjectSystemFile(palTypeSystemFile[i]
							.getDatabaseId(), palTypeSystemFile[i]
							.getFileNumber());
					break;
				default:
					break;
				}
			}
		} catch (IOException e) {
			NaturalLog.logError(e);
		} catch (PalResultException e) {
			NaturalLog.logError(e);
		}
	}

	public void readFromPalNscSteplibs(INaturalLibrary naturalLibrary,
			INaturalServer naturalServer, boolean setLibraryFuser,
			boolean doLogon, boolean isAddToExistingProject) {

		// Nothing happens unless the connection uses a security server.
		if (this.naturalProject.getConnectionProperties().isSecurityServer()) {

			// Read and set Natural system files and their characteristics
			readFromPalNatSystemFiles(naturalServer, isAddToExistingProject);

			// Starts from the active FUSER. The library's own FUSER replaces it only when the
			// server reports a non-zero dbid and a non-zero fnr. Errors from that lookup are
			// ignored.
			int dbidFromLibrary = activeFuser.getDbid();
			int fnrFromLibrary = activeFuser.getFnr();
			if (setLibraryFuser) {
				try {
					// Read fuser for library
					IPalTypeLibId palTypeLibId = naturalServer
							.getLibraryFuserInfo(naturalLibrary.getName());
					if (palTypeLibId.getDatabaseId() != 0 && palTypeLibId
							.getFileNumber() != 0) {
						dbidFromLibrary = palTypeLibId.getDatabaseId();
						fnrFromLibrary = palTypeLibId.getFileNumber();
					}
				} catch (IOException e) {
				} catch (PalResultException e) {
				}
			}

			// The library is changed only when its FUSER differs from the project FUSER, so
			// libraries on the project FUSER keep their dbid and fnr.
			try {
				// If we have a different fuser write to library and set
				if (setLibraryFuser
						&& (dbidFromLibrary != fuser.getDbid() || fnrFromLibrary != fuser
								.getFnr())) {
					naturalLibrary.setDatabaseID(dbidFromLibrary);
					naturalLibrary.setFileNumber(fnrFromLibrary);
				}
				readNscSteplibsUsingPalInterface(naturalLibrary, naturalServer,
						doLogon);
			} catch (IOException e) {
				NaturalLog.logError(e);
			} catch (PalResultException e) {
				NaturalLog.logError(e);
			} catch (NaturalLibraryException e) {
				NaturalLog.logError(e);
			}
		}
	}

	/**
	 * Read NSC steplibs using PAL interface and set steplib properties of NP.
	 * 
	 * @param currentLibrary
	 *            Current library
	 * @param naturalServer
	 *            Natural server
	 * @param doLogon
	 *            Do native Natural logon after SSE logon
	 */
	private void readNscSteplibsUsingPalInterface(
			INaturalLibrary currentLibrary, INaturalServer naturalServer,
			boolean doLogon) throws IOException, PalResultException {
		
		// Logon comes first so that getStepLibs returns the steplibs of this library.
		if (doLogon) naturalServer.logon(currentLibrary.getName());

		IPalTypeLibId[] palTypeLibId = naturalServer.getStepLibs();

		INaturalLibrary nfnNaturalSteplibNSV = null;
		int nfnNumberOfSteplibs = 0;
		INaturalLibrary[] nfnNaturalSteplibs = new INaturalLibrary[0];
		
		// With an empty reply nothing is written, so the library keeps its persisted NSV, steplibs
		// and private mode.
		int numberOfSteplibs = palTypeLibId.length;
		INaturalLibrary[] naturalSteplibs = new INaturalLibrary[numberOfSteplibs];

		// If steplibs installed, create nfnNaturalSteplibNSV and
		// nfnNaturalSteplibs vector
		if (naturalSteplibs.length > 0) {

			// Unlike readFromServer, the NSV keeps the dbid and fnr reported by the server, and
			// every entry is checked against the active FUSER.
			nfnNaturalSteplibNSV = makeNaturalSteplib(
					palTypeLibId[0].getLibrary().trim().toUpperCase(),
					palTypeLibId[0].getDatabaseId(),
					palTypeLibId[0].getFileNumber(), fnat, activeFuser);

			// Create steplibs vector
			for (int i = 1; i < naturalSteplibs.length; i++) {
				INaturalLibrary newSteplib = makeNaturalSteplib(palTypeLibId[i]
						.getLibrary().trim().toUpperCase(), palTypeLibId[i]
						.getDatabaseId(), palTypeLibId[i].getFileNumber(),
						fnat, activeFuser);
				if (newSteplib != null) {
					naturalSteplibs[nfnNumberOfSteplibs] = newSteplib;
					nfnNumberOfSteplibs++;
				}
			}

			if (nfnNumberOfSteplibs == numberOfSteplibs) {
				nfnNaturalSteplibs = naturalSteplibs;
			} else {
				nfnNaturalSteplibs = new INaturalLibrary[nfnNumberOfSteplibs];
				for (int i = 0; i < nfnNumberOfSteplibs; i++) {
					nfnNaturalSteplibs[i] = naturalSteplibs[i];
				}
			}

			// Set new steplib properties
			currentLibrary.setSteplibNSVPersistent(nfnNaturalSteplibNSV);
			currentLibrary.setSteplibsPersistent(nfnNaturalSteplibs);
			currentLibrary.setSteplibsDefault(nfnNaturalSteplibs);
			// Private mode is stored as whatever the server declares mandatory for this library on
			// its dbid and fnr.
			currentLibrary.setPrivateModePersistent(naturalServer.isPrivateModeMandatory(currentLibrary.getName(), currentLibrary.getDatabaseID(), currentLibrary.getFileNumber()));
		}
	}

	/**
	 * Read NSC steplibs using NSC util interface and set steplib properties of
	 * NP.
	 *
	 * @param naturalLibraries
	 *            Natural libraries
	 * @param naturalServer
	 *            Natural server
	 */
	private void readNscSteplibsUsingUtilityInterface(
			INaturalLibrary[] naturalLibraries,
			INaturalServer naturalServer) {

		int nLength = naturalLibraries.length;
		NscSteplibs nscSteplibs;
		String steplibData[];
		String steplibDataNSV[];

		for (int j = 0; j < nLength; j++) {
			nscSteplibs = new NscSteplibs(0);
			int rc, nscSteplibLen;
			// A library with a non-zero rc or no entries is left as it is.
			rc = nscSteplibs.readSteplibData(naturalLibraries[j].getName(), naturalProject.getConnectionProperties().getUid(), naturalServer);
			nscSteplibLen = nscSteplibs.numberSteplibs();

			if (rc == 0 && nscSteplibLen > 0) {

				INaturalLibrary[] librarySteplibs = new INaturalLibrary[0];
				INaturalLibrary librarySteplibNSV = null;

				// Entry 0 is the NSV, taken by name only. Each later entry is [name, dbid, fnr] as
				// strings and is checked against the project FUSER. A non-numeric dbid or fnr
				// throws NumberFormatException out of this method.
				steplibDataNSV = nscSteplibs.getSteplib(0);
				librarySteplibNSV = makeNaturalSteplib(steplibDataNSV[0]
						.trim().toUpperCase(), -1, -1, fnat, activeFuser);

				INaturalLibrary[] tempLibrarySteplibs = new INaturalLibrary[nscSteplibLen];
				int nfnNumberOfSteplibs = 0;

				for (int i = 1; i < nscSteplibLen; i++) {
					steplibData = nscSteplibs.getSteplib(i);

					INaturalLibrary newSteplib = makeNaturalSteplib(
							steplibData[0].trim().toUpperCase(),
							Integer.parseInt(steplibData[1]),
							Integer.parseInt(steplibData[2]), fnat, fuser);
					if (newSteplib != null) {
						tempLibrarySteplibs[nfnNumberOfSteplibs] = newSteplib;
						nfnNumberOfSteplibs++;
					}
				}
				if (nfnNumberOfSteplibs == nscSteplibLen) {
					librarySteplibs = tempLibrarySteplibs;
				} else {
					librarySteplibs = new INaturalLibrary[nfnNumberOfSteplibs];
					for (int i = 0; i < nfnNumberOfSteplibs; i++) {
						librarySteplibs[i] = tempLibrarySteplibs[i];
					}
				}

				naturalLibraries[j]
						.setSteplibNSVPersistent(librarySteplibNSV);
				naturalLibraries[j].setSteplibsPersistent(librarySteplibs);
				naturalLibraries[j].setSteplibsDefault(librarySteplibs);

			}

		}
	}

	// #######################################################################
	//
	
	//
	// methods coded for read/write of the environment properties
	//

	/**
	 * Converts the given String to a steplibs array.
	 *
	 * @param stringSteplibs
	 *            String for Steplibs
	 * @return Array of Natural Libraries
	 */
	public INaturalLibrary[] steplibsFromString(String stringSteplibs) {
		INaturalLibrary[] resultLib = new INaturalLibrary[0];

		if (stringSteplibs != null
				&& !stringSteplibs.equalsIgnoreCase("")) { //$NON-NLS-1$
			int endIndex = stringSteplibs.indexOf(STRING_SEPARATOR);
			// A string that starts with ';' has no count and gives an empty array.
			if (endIndex == 0) {
				return resultLib;
			}

			// The array length is the stored count. When fewer ';'-terminated entries follow, the
			// remaining slots stay null. Example: "2;A[10,32];" gives an array of two with only
			// slot 0 filled.
			int numLibs = Integer
					.valueOf(stringSteplibs.substring(0, endIndex));

			resultLib = new INaturalLibrary[numLibs];
			int fromIndex = endIndex + 1;
			endIndex = stringSteplibs.indexOf(STRING_SEPARATOR, fromIndex);
			int i = 0;
			INaturalLibrary naturalSteplib = null;

			while (i < numLibs && endIndex != -1) {
				naturalSteplib = null;
				try {
					// Each entry starts as SYSTEM on (-1,-1) and is then overwritten by
					// fromString. An entry that fromString rejects is reported on stderr and kept
					// in the array, not dropped.
					naturalSteplib = NaturalLibrary.create(
							getNaturalProject(), "SYSTEM", -1, -1); //$NON-NLS-1$
				} catch (NaturalLibraryException e) {
					System.err
							.println("NaturalProjectEnvironmentProperties<steplibsFromString()>: new Library creation failed:" + e); //$NON-NLS-1$
					NaturalLog.logError(e);
				}
				try {
					naturalSteplib.fromString(NaturalStringHelper.xsubstring(
							stringSteplibs, fromIndex, endIndex));
				} catch (NaturalLibraryException e) {
					System.err
							.println("NaturalProjectEnvironmentProperties<steplibsFromString>(): invalid persistent steplib :" + e); //$NON-NLS-1$
					System.err
							.println("persistent extended steplibs: " + stringSteplibs); //$NON-NLS-1$
					System.err
							.println("invalid persistent steplib: " + NaturalStringHelper.xsubstring(stringSteplibs, fromIndex, endIndex)); //$NON-NLS-1$
					System.err.println("invalid steplib changed to: " + naturalSteplib.toString()); //$NON-NLS-1$
				}
				resultLib[i] = naturalSteplib;
				fromIndex = endIndex + 1;
				endIndex = stringSteplibs.indexOf(STRING_SEPARATOR, fromIndex);
				i++;
			}
			return resultLib;
		}
		return resultLib;
	}

	/**
	 * Converts the stored Steplibs to a string.
	 *
	 * @return Steplibs string
	 */
	public String steplibsToString() {
		return steplibsToString(steplibs);
	}

	public INaturalLibrary steplibNSVFromString(String stringSteplibNSV) {
		INaturalLibrary resultLib = null;

		// Null or "" gives null. A string that fromString rejects still returns the library after
		// the error is printed.
		if (stringSteplibNSV != null
				&& !stringSteplibNSV.equalsIgnoreCase("")) { //$NON-NLS-1$

			INaturalLibrary naturalSteplib = null;
			try {
				naturalSteplib = NaturalLibrary.create(getNaturalProject(),
						"SYSTEM", -1, -1); //$NON-NLS-1$
			} catch (NaturalLibraryException e) {
				System.err.println(
					"NaturalProjectEnvironmentProperties<steplibNSVFromString()>: new Library creation failed:" + e); //$NON-NLS-1$
				NaturalLog.logError(e);
			}
			try {
				naturalSteplib.fromString(stringSteplibNSV);
			} catch (NaturalLibraryException e) {
				System.err
						.println("NaturalProjectEnvironmentProperties<steplibNSVFromString>(): invalid persistent steplibNSV :" + e); //$NON-NLS-1$
				System.err
						.println("persistent *STEPLIB: " + stringSteplibNSV); //$NON-NLS-1$
			}
			resultLib = naturalSteplib;
			return resultLib;
		}
		return null;
	}

	public String steplibNSVToString() {
		if (steplibNSV != null)
			return steplibNSV.toString();
		return ""; //$NON-NLS-1$
	}

	// #######################################################################
	//
	
	//
	// methods for read/write persistent properties
	//
	
	/**
	 * Set FUSER.
	 *
	 * @exception CoreException
	 *                CoreException
	 */

	public void setFuserPersistent() throws CoreException {
		// Stored through NaturalProjectSystemFile.toString. readPersistentFromWS reads it back
		// with dbidFromSysfileString and fnrFromSysfileString.
		getNaturalProject().writeSinglePersistentNaturalProperty(FUSER, getFuser().toString());
	}

	/**
	 * Set SME private mode.
	 *
	 * @exception CoreException
	 *                CoreException
	 */

	public void setPrivateModePersistent() throws CoreException {
		// Only the project-level flag is written; per-library flags go through
		// setPrivateModePersistent(INaturalLibrary, boolean).
		getNaturalProject().writeSinglePersistentNaturalProperty(
				PRIVATE_MODE, String.valueOf(isPrivateMode()));
	}

	/**
	 * Set steplibs from the SteplibList.
	 *
	 * @exception CoreException
	 *                CoreException
	 */

	public void setSteplibsPersistent() throws CoreException {
		getNaturalProject().writeSinglePersistentNaturalProperty(
				STEPLIBS, steplibsToString());
	}

	public void setSteplibsPersistent(String libraryName, INaturalLibrary[] steplibs) {
		QualifiedName propertyName = getQualifiedNameForLibrarySteplibs(libraryName);
		// A null array is written as "", which getSteplibs(String) turns into an empty array.
		// Listeners are notified only when the write succeeds.
		String propertyString = "";  //$NON-NLS-1$
		if (steplibs != null) propertyString = steplibsToString(steplibs);

		try {
			getNaturalProject().writeSinglePersistentNaturalProperty(propertyName, propertyString);
			callPropertiesChangedListener();
		} 
		catch (CoreException e) {NaturalLog.logError(e);}
	}

	/**
	 * Set extended steplib.
	 *
	 * @exception CoreException
	 *                CoreException
	 */

	public void setSteplibNSVPersistent() throws CoreException {
		getNaturalProject().writeSinglePersistentNaturalProperty(STEPLIB_NSV, steplibNSVToString());
	}

	/**
	 * set fuser of the given library
	 * @param libraryName
	 * @param propertyString
	 */
	public void setLibraryFuserPersistent(String libraryName, String propertyString) {
		QualifiedName propertyName = getQualifiedNameForLibraryFuser(libraryName);
		try {
			getNaturalProject().writeSinglePersistentNaturalProperty(propertyName, propertyString);
		} 
		catch (CoreException e) {NaturalLog.logError(e);}
	}

	/**
	 * Set steplib NSV of the given library.
	 *
	 * @param libraryName
	 * @param steplibNSV
	 */

	public void setSteplibNSVPersistent(String libraryName, INaturalLibrary steplibNSV) {
		QualifiedName propertyName = getQualifiedNameForLibrarySteplibNSV(libraryName);
		// A null NSV is written as "", which getSteplibNSV(String) reads back as null.
		String propertyString = "";  //$NON-NLS-1$
		if (steplibNSV != null) propertyString = steplibNSVToString(steplibNSV);

		try {
			getNaturalProject().writeSinglePersistentNaturalProperty(propertyName, propertyString);
			callPropertiesChangedListener();
		} 
		catch (CoreException e) {NaturalLog.logError(e);}
	}

	/**
	 * Read SME environment properties from properties and set the ENP.
	 *
	 * @exception CoreException
	 *                CoreException
	 */

	public void readPersistentFromWS() throws CoreException {
		// A missing or closed project leaves all fields untouched.
		if (!getNaturalProject().getProject().exists()
				|| !getNaturalProject().getProject().isOpen()) {
			return;
		}

		String tString = getNaturalProject()
				.readSinglePersistentNaturalProperty(STEPLIB_NSV);
		// Missing or empty properties keep the current values. Each setter notifies listeners, but
		// FUSER is assigned directly without notification.
		if (tString != null && tString.length() > 0) {
			setSteplibNSV(steplibNSVFromString(tString));
		}

		tString = getNaturalProject().readSinglePersistentNaturalProperty(
				STEPLIBS);
		if (tString != null && tString.length() > 0) {
			setSteplibs(steplibsFromString(tString));
		}

		tString = getNaturalProject().readSinglePersistentNaturalProperty(
				PRIVATE_MODE);
		if (tString != null && tString.length() > 0) {
			setPrivateMode(Boolean.valueOf(tString));
		}

		tString = getNaturalProject().readSinglePersistentNaturalProperty(
				FUSER);
		if (tString != null && tString.length() > 0) {
			fuser = new NaturalProjectSystemFile(dbidFromSysfileString(tString),
					fnrFromSysfileString(tString));
		}
	}

	/**
	 * Write relevant environment settings in the Eclipse properties.
	 *
	 * @exception CoreException
	 *                CoreException
	 */

	public void setPersistent() throws CoreException {
		// Only project-level values are written here; per-library properties are written by their
		// own setters.
		setSteplibNSVPersistent();
		setSteplibsPersistent();
		setPrivateModePersistent();
		setFuserPersistent();
	}

	public void insertIntoXmlDoc(Document document, Node element) {
		// Element names are the local names of the QualifiedName constants. Children are written
		// in the order NSV, steplibs, per-library steplibs, private mode, FUSER.
		Element elementProperties = document.createElement(ENVIRONMENT_PROPERTIES
				.getLocalName());
		element.appendChild(elementProperties);

		Element eSteplibNSV = document.createElement(STEPLIB_NSV
				.getLocalName());
		eSteplibNSV.setTextContent(steplibNSVToString());
		elementProperties.appendChild(eSteplibNSV);
		
		Element eSteplibs = document.createElement(STEPLIBS.getLocalName());
		eSteplibs.setTextContent(steplibsToString());
		elementProperties.appendChild(eSteplibs);

		insertSteplibLibrariesIntoXmlDoc(document, elementProperties);

		Element ePrivateMode = document.createElement(PRIVATE_MODE
				.getLocalName());
		ePrivateMode.setTextContent((isPrivateMode()).toString());
		elementProperties.appendChild(ePrivateMode);
		
		Element eFuser = document.createElement(FUSER.getLocalName());
		eFuser.setTextContent(getFuser().toString());
		elementProperties.appendChild(eFuser);
	}

	private void insertSteplibLibrariesIntoXmlDoc(Document document, Node element) {
		Element elementLibraries = document.createElement(LIBRARIES_STEPLIBS.getLocalName());
		element.appendChild(elementLibraries);
		
		// Libraries from the last download are preferred; the project's library list is used when
		// there are none.
		INaturalLibrary[] naturalLibraries = getNaturalProject().getNaturalLibrariesAfterDownload();
		if (naturalLibraries == null) 
			naturalLibraries = getNaturalProject().getNaturalLibraries();
		
		for (int i = 0; i < naturalLibraries.length; i++) {
			// Libraries with neither NSV nor steplibs get no element. Within an entry, each child
			// is written only when it has a value.
			if (naturalLibraries[i].getSteplibNSV() == null 
					&& naturalLibraries[i].getSteplibs().length == 0) continue; // skip empty steplib entry

			Element elementLibrary = document.createElement(LIB_STEPLIB.getLocalName());
			elementLibraries.appendChild(elementLibrary);
			
			Element elementLibName = document.createElement(LIB_STEPLIB_NAME.getLocalName());
			elementLibName.setTextContent(naturalLibraries[i].getName());
			elementLibrary.appendChild(elementLibName);
			
			if (naturalLibraries[i].getSteplibNSV() != null) {
				Element elementLibNSV = document.createElement(LIB_STEPLIB_NSV.getLocalName());
				elementLibNSV.setTextContent(naturalLibraries[i].getSteplibNSV().toString());
				elementLibrary.appendChild(elementLibNSV);
			}
			
			if (naturalLibraries[i].getSteplibs().length > 0) {
				Element elementLibExtensions = document.createElement(LIB_STEPLIB_EXTENSIONS.getLocalName());
				elementLibExtensions.setTextContent(steplibsToString(naturalLibraries[i].getSteplibs()));
				elementLibrary.appendChild(elementLibExtensions);
			}
		}
	}

	/**
	 * delete steplibs of all libraries
	 * @throws CoreException
	 */
	public void delLibSteplibsPersistent() throws CoreException {
		INaturalLibrary[] natLibraries = getNaturalProject().getNaturalLibraries();
		for (int i = 0; i < natLibraries.length; i++)		{
			// Writes "" to every library's NSV and steplibs keys, which notifies listeners twice
			// per library.
			setSteplibNSVPersistent(natLibraries[i].getName(), null);
			setSteplibsPersistent(natLibraries[i].getName(), null);
		}
	}

	/**
	 * reset private mode
	 * @throws CoreException
	 */
	public void delUserModePersistent() throws CoreException {
		getNaturalProject().writeSinglePersistentNaturalProperty(PRIVATE_MODE, ""); //$NON-NLS-1$
	}

	/**
	 * remove fuser
	 * @throws CoreException
	 */
	public void delFuserPersistent() throws CoreException {
		getNaturalProject().writeSinglePersistentNaturalProperty(FUSER, ""); //$NON-NLS-1$
	}

	/**
	 * use {@link NaturalProjectEnvironmentPropertiesImpl#hasPrivateLibrary(INaturalLibrary)} instead
	 * returns true when at least one library of the project exists as private library
	 * @return
	 */
	public boolean hasPrivateLibraries() {
		INaturalLibrary[] naturalLibraries = getNaturalProject().getNaturalLibraries();
		if (naturalLibraries.length == 0) return false;
		for (INaturalLibrary naturalLibrary : naturalLibraries) {
			if (hasPrivateLibrary(naturalLibrary)) return true;
		}
		return false;
	}

	/**
	 * Check is the Natural library has private library
	 * @param naturalLibrary
	 * @return true if we have current private library
	 */
	public boolean hasPrivateLibrary(INaturalLibrary naturalLibrary) {
		// True when a non-empty private name is stored for the library; a null library gives
		// false.
		if (naturalLibrary != null && getPrivateLibraryName(naturalLibrary).length() != 0) return true; 
		return false;
	}

	/**
	 * set the private library name of the given naturalLibrary
	 * @param naturalLibrary which library
	 * @param privateName the private name
	 */
	public void setPrivateLibraryName(INaturalLibrary naturalLibrary, String privateName) {
		try {
			// A null or empty name is written as null. With a null library the shared prefix key
			// is written and listeners are not notified.
			naturalProject.writeSinglePersistentNaturalProperty(
					getQualifiedNameForPrivateLibrary(naturalLibrary), 
					privateName != null && privateName.length() != 0 ? privateName : null);
			if (naturalLibrary != null) callPropertiesChangedListener();
		} 
		catch (CoreException e) {
			NaturalLog.logError(e);
		}
	}

	/**
	 * get the private library name related with naturalLibrary
	 * @param naturalLibrary
	 * @return
	 */
	public String getPrivateLibraryName(INaturalLibrary naturalLibrary) {
		String resultString = ""; //$NON-NLS-1$
		try {
			resultString = naturalProject.readSinglePersistentNaturalProperty(getQualifiedNameForPrivateLibrary(naturalLibrary));
		} 
		catch (CoreException e) {
			NaturalLog.logError(e);
		}
		// Never returns null; a missing property or a read error gives "".
		return resultString==null ? "" : resultString; //$NON-NLS-1$
	}

	// --------------------------------------------------

	/**
	 * get the NSV steplib
	 * @return
	 */
	public String getSteplibNSVString() {
		if (steplibNSV != null) return steplibNSV.toString();
		return ""; //$NON-NLS-1$
	}

	/**
	 * set the NSV steplib
	 * @param steplibNSV
	 */
	public void setSteplibNSV(String steplibNSV) {
		// Null or "" sets the project-level NSV to null.
		setSteplibNSV(steplibNSVFromString(steplibNSV));
	}

	/**
	 * use {@link NaturalProjectEnvironmentPropertiesImpl#getSteplibs(INaturalLibrary)} (for the project use 'null' as parameter for 'INaturalLibrary') instead
	 * @return
	 */
	public String getSteplibsString() {
		// Null selects the project-level steplibs.
		return steplibsToString(getSteplibs((INaturalLibrary)null));	
	}

	/**
	 * use {@link NaturalProjectEnvironmentPropertiesImpl#getSteplibs(INaturalLibrary)} (for the project use 'null' as parameter for 'INaturalLibrary') instead
	 * @return
	 */
	public String[] getSteplibsStringArray() {	
		List<String> steplibsList = new ArrayList<String>();
		INaturalLibrary[] steplibsLibraries = getSteplibs((INaturalLibrary)null);
		for (INaturalLibrary steplibsLibrary : steplibsLibraries) {
			steplibsList.add(steplibsLibrary.toString());
		}
		return steplibsList.toArray(new String[0]);
	}

	/**
	 * use {@link NaturalProjectEnvironmentPropertiesImpl#setSteplibs(INaturalLibrary[])} instead
	 * @param steplibs
	 */
	public void setSteplibs(String steplibs) {
		setSteplibs(steplibsFromString(steplibs));
	}

	/**
	 * get private mode
	 * @return
	 */
	public Boolean isPrivateMode() {
		return privateMode;
	}

	/**
	 * set private mode
	 * @param privateMode
	 */
	public void setPrivateMode(boolean privateMode) {
		this.privateMode = privateMode;
		callPropertiesChangedListener();
	}

	public void setFuser(NaturalProjectSystemFile fuser) {
		// Neither notifies listeners nor persists anything.
		this.fuser = fuser;
	}

	/*
	 * methods for NaturalEnvironmentProperties
	 */
	public int getNumberOfLibraries() {
		return getNaturalProject().getNaturalLibraries().length;
	}

	public boolean libraryExists(String libraryName) {
		INaturalLibrary natLibrary = getNaturalProject().getNaturalLibrary(libraryName);
		if (natLibrary == null) return false;
		return true;
	}

	public String getSteplibNSVString(String libraryName) {
		INaturalLibrary naturalSteplibLibrary = getSteplibNSV(libraryName);
		if (naturalSteplibLibrary!=null) return naturalSteplibLibrary.toString();
		return ""; //$NON-NLS-1$
	}

	public void setSteplibNSV(String libraryName, String steplibNSV) {
		// A library that already has a persisted NSV keeps it; only a library without one gets the
		// new value.
		INaturalLibrary stepNSV = getSteplibNSV(libraryName);
		// only set if the library has no steplib NSV yet
		if (stepNSV == null) setSteplibNSVPersistent(libraryName, steplibNSVFromString(steplibNSV));
	}

	/**
	 * use {@link NaturalProjectEnvironmentPropertiesImpl#getSteplibs(INaturalLibrary)} instead
	 * @param libraryName
	 * @return
	 */
	public String getSteplibsString(String libraryName) {
		return steplibsToString(getSteplibs(libraryName));
	}

	/**
	 * use {@link NaturalProjectEnvironmentPropertiesImpl#getSteplibs(INaturalLibrary)} instead
	 * @param libraryName
	 * @return
	 */
	public String[] getSteplibsStringArray(String libraryName) {	
		List<String> steplibsList = new ArrayList<String>();
		INaturalLibrary[] steplibsLibraries = getSteplibs(libraryName);
		for (INaturalLibrary steplibsLibrary : steplibsLibraries) {
			steplibsList.add(steplibsLibrary.toString());
		}
		return steplibsList.toArray(new String[0]);
	}

	public void setSteplibs(String libraryName,String steplibs) {
		// The same rule holds for steplibs: they are written only when the library has none yet.
		INaturalLibrary[] stepList = getSteplibs(libraryName);
		// only set if the library has no steplibs yet
		if (stepList == null || stepList.length == 0) setSteplibsPersistent(libraryName, steplibsFromString(steplibs));
	}

}
