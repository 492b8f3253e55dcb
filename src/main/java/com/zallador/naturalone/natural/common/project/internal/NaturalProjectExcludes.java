package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.structure.internal.PropertiesEx;
import com.zallador.naturalone.natural.auxiliary.structure.internal.WorkspaceExcludes;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Excludes of a single Natural one project. Manages the excludes and does
 * ensure permanent storage.
 * 
 */
public class NaturalProjectExcludes extends WorkspaceExcludes {
	/**
	 * List of listeners to excludes changes.
	 */
	private static ArrayList<INaturalProjectExcludesChangedListener> excludesChangedListener = null;
	/**
	 * Resource change listener.
	 */
	private static NaturalProjectExcludesResourceChangeListener resourceChangeListener = null;

	/**
	 * Listeners are called in registration order. A null list means none was ever added.
	 */
	static void callExcludesChangedListener(IResource resource, boolean forced) {
		if (excludesChangedListener == null) {
			return;
		}
		// The list is static, so a change in any project is reported to every registered listener.
		for (int i = 0; i < excludesChangedListener.size(); i++) {
			excludesChangedListener.get(i).listen(resource, forced);
		}
	}

	static void callExcludesChangedListener(INaturalLibrary naturalLibrary, boolean forced) {
		if (excludesChangedListener == null) {
			return;
		}
		for (int i = 0; i < excludesChangedListener.size(); i++) {
			excludesChangedListener.get(i).listen(naturalLibrary);
		}
	}

	/**
	 * Add resource change listener.
	 */
	private static void addResourceChangeListener() {
		// A single listener serves all instances and is registered at most once. If the workspace
		// is unavailable, the field stays null and a later construction tries again.
		if (resourceChangeListener != null) {
			return;
		}

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if (workspace == null) {
			return;
		}

		resourceChangeListener = NaturalProjectExcludesResourceChangeListener.create();
		// Only POST_CHANGE events are subscribed, so the listener sees resource changes after they
		// have been applied.
		workspace.addResourceChangeListener(resourceChangeListener, IResourceChangeEvent.POST_CHANGE);
	}

	/**
	 * The Natural project whose excludes is managed.
	 */
	private INaturalProject naturalProject = null;

	/**
	 * Flag that indicates whether this excludes is managing a cloned project.
	 */
	private boolean isClone = false;

	/**
	 * Creates a new object with the given project and reads the exclude file if
	 * the given boolean value is <code>true</code>.
	 * 
	 * @param naturalProject
	 *            Natural one project
	 * @param readExcludesFile
	 *            <code>true</code>, reads the project's exclude file
	 *            otherwise, <code>false</code>
	 */
	protected NaturalProjectExcludes(INaturalProject naturalProject, boolean readExcludesFile) {
		this(naturalProject, readExcludesFile, false);
	}

	/**
	 * Creates a new object with the given parameters.
	 * 
	 * 
	 * @param naturalProject
	 *            Natural one project
	 * @param readExcludesFile
	 *            flag that indicates whether project's excludes is read from
	 *            file
	 * @param isCloned
	 *            flag that indicates a cloned project
	 */
	protected NaturalProjectExcludes(INaturalProject naturalProject, boolean readExcludesFile, boolean isCloned) {
		// naturalProject must not be null; it is dereferenced before the field is assigned.
		super(naturalProject.getLocation().toString(), naturalProject.getProject().getName(),
				naturalProject.getProjectStructure(), readExcludesFile);
		this.naturalProject = naturalProject;
		isClone = isCloned;
		// Every construction, including clones and getInstance calls, ensures the shared resource
		// change listener is registered.
		addResourceChangeListener();
	}

	/**
	 * Returns the project.
	 * 
	 * @return project.
	 */
	protected INaturalProject getNaturalProject() {
		return naturalProject;
	}

	/**
	 * Creates an array of projects, libraries, folders and Natural objects from
	 * a given list.
	 * 
	 * @param excludesList
	 *            list of files, folders, libraries and projects
	 * @return objects with excludes
	 */
	private Object[] excludesListToObjectList(String[] excludesList) {
		List<Object> objectList = new ArrayList<Object>();
		for (String exclude : excludesList) {
			// Entry forms: "/" is the whole project, and a name without a leading slash is a
			// library. A slash path with no dot after its last slash is a folder, such as
			// "/P/a.b/SRC" (last dot at 3, last slash at 7). Any other slash path is a file, such
			// as "/P/LIB/A.NSP".
			if (exclude.equals("/")) {
				objectList.add(getNaturalProject());
			} else if (!exclude.startsWith("/")) {
				try {
					// Entries that cannot be turned into a library or object are dropped, so the
					// result can be shorter than the input. An empty input gives an empty array.
					objectList.add(NaturalLibrary.create(getNaturalProject(), exclude));
				} catch (NaturalLibraryException e) {
					// continue, bad libraries are ignored
				}
			} else if (exclude.lastIndexOf(".") < exclude.lastIndexOf("/")) {
				// Slash paths include the project segment, so they are resolved from the project's
				// parent container rather than from the project itself.
				objectList.add(getNaturalProject().getProject().getParent().getFolder(new Path(exclude)));
			} else {
				try {
					objectList.add(NaturalObject.create(getNaturalProject().getProject().getParent()
							.getFile(new Path(exclude))));
				} catch (NaturalObjectException e) {
					// continue, bad objects are ignored
				} catch (NaturalLibraryException e) {
					// continue, bad files are ignored
				}
			}
		}
		return objectList.toArray(new Object[0]);
	}

	/**
	 * Returns a natural projects excludes object for the given project.
	 * 
	 * @param naturalProject
	 *            Natural one project.
	 * 
	 * @return Natural project excludes object
	 */
	public static NaturalProjectExcludes getInstance(INaturalProject naturalProject) {
		if (naturalProject == null) {
			return null;
		}
		// No caching: every call builds a new instance and reads the excludes file again.
		return new NaturalProjectExcludes(naturalProject, true);
	}

	/**
	 * Adds the given listener as observer to detect excludes changes. Does
	 * nothing if listener is <code>null</code> or already added as observer.
	 * 
	 * @param listener
	 *            listener that is added as observer
	 */
	public static void addChangeListener(INaturalProjectExcludesChangedListener listener) {
		if (listener == null) {
			return;
		}
		if (excludesChangedListener == null) {
			excludesChangedListener = new ArrayList<INaturalProjectExcludesChangedListener>();
		}
		if (excludesChangedListener.contains(listener)) {
			return;
		}

		// The list is created lazily on the first add and is never reset to null by removal.
		excludesChangedListener.add(listener);
	}

	/**
	 * Removes the given listener from observer list. Does nothing if listener
	 * is null or not added as observer.
	 * 
	 * @param listener
	 *            listener that is removed from observer list
	 */
	public static void removeChangeListener(INaturalProjectExcludesChangedListener listener) {
		if (listener == null) {
			return;
		}
		if (excludesChangedListener == null) {
			return;
		}
		if (!excludesChangedListener.contains(listener)) {
			return;
		}
		excludesChangedListener.remove(listener);
	}

	/**
	 * Removes the resource change listener.
	 */
	public static void removeResourceChangeListener() {
		if (resourceChangeListener == null) {
			return;
		}
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if (workspace == null) {
			return;
		}
		// The field is cleared only after a successful removal. With no workspace it stays set,
		// and a later constructor then does not register a second listener.
		workspace.removeResourceChangeListener(resourceChangeListener);
		resourceChangeListener = null;
	}

	/**
	 * Triggers reading file and updates the internal list.
	 */
	@Override
	public void readExcludesFile() {
		super.readExcludesFile();
	}

	/**
	 * Writes the excludes file. The resource change listener gets
	 * ignoreExcludeFileChange set to false.
	 */
	@Override
	public void flush() {
		// This passes false, so the listener does not ignore the resulting excludes file change.
		flush(false);
	}

	/**
	 * Writes the excludes file.
	 * 
	 * @param ignoreExcludeFileChange
	 *            flag that indicates whether listener calls are triggered or
	 *            not.
	 */
	public void flush(boolean ignoreExcludeFileChange) {
		// The file is written first; then the flag is set on the shared listener; only then is the
		// project refreshed. The refresh is what lets Eclipse see the changed excludes file and
		// report it in a POST_CHANGE event, so the flag must already be in place by then. The
		// static listener must be registered at this point.
		super.flush();

		// The listener is shared by every instance, so this flag governs the next excludes file
		// change it sees, whichever project wrote it.
		resourceChangeListener.setIgnoreExcludeFileChange(ignoreExcludeFileChange);

		// Ensure that excludes file becomes visible within Eclipse project.
		try {
			// DEPTH_ONE refreshes only the project and its direct members. A refresh failure is
			// only logged, because the file has already been written at this point.
			getNaturalProject().getProject().refreshLocal(IResource.DEPTH_ONE, null);
		} catch (CoreException e) {
			NaturalLog.logError(e);
		}
	}

	/**
	 * Clones this object and does set the flag that indicates a clone object
	 * too.
	 * 
	 * @return NaturalProjectExcludes
	 */
	@Override
	public NaturalProjectExcludes clone() {
		// The clone does not read the excludes file. It starts from a cloned copy of this object's
		// properties, so edits on it do not change this object's PropertiesEx instance.
		NaturalProjectExcludes excludes = new NaturalProjectExcludes(this.getNaturalProject(), false, true);
		excludes.setProperties((PropertiesEx) this.getProperties().clone());
		return excludes;
	}

	/**
	 * Checks if this object does manage a cloned project.
	 * 
	 * @return <code>true</code> if this object does manage a cloned project,
	 *         otherwise <code>false</code>.
	 */
	public boolean isClone() {
		return isClone;
	}

	/**
	 * Returns the IFile reference to the excludes file.
	 * 
	 * @return Excludes file
	 */
	public IFile getExcludesFile() {
		// This converts the absolute file system path to a project-relative one by dropping as
		// many leading segments as the project location has. For example, "/ws/P/x/y" with project
		// "/ws/P" becomes "x/y". It relies on the excludes file lying under the project location.
		IPath fullExcludesPath = new Path(new File(getExcludesFilePath()).getAbsolutePath());
		IPath projectPath = new Path(getNaturalProject().getProject().getLocation().toString());
		return getNaturalProject().getProject().getFile(fullExcludesPath.removeFirstSegments(projectPath.segmentCount()));
	}

	/**
	 * Adds the exclude instructions to this project. Shall be used only for
	 * exclude instructions that affects the whole project.
	 * 
	 * @param objectTypes
	 *            Natural object types.
	 * @param objectNamePatterns
	 *            Natural object name patterns.
	 */
	public void set(ENaturalObjectType[] objectTypes, String[] objectNamePatterns) {
		// Listeners fire only when the base class reports a change, and never for a clone. Edits
		// staged on a clone therefore stay silent until applied elsewhere.
		if (setProject(objectTypes, objectNamePatterns)) {
			if (!isClone()) {
				callExcludesChangedListener(getNaturalProject().getProject(), true);
			}
		}
	}

	/**
	 * Removes the project.
	 * 
	 * @return <code>true</code>, if entry was found and removed, otherwise
	 *         <code>false</code>.
	 */
	public boolean remove() {
		if (!removeProject()) {
			return false;
		}
		if (!isClone()) {
			callExcludesChangedListener(getNaturalProject().getProject(), true);
		}
		return true;
	}

	/**
	 * Checks whether the project has excluded objects or not.
	 * 
	 * @return <code>true</code> if has excludes, otherwise <code>false</code>.
	 */
	public boolean hasExcludes() {
		return hasProjectExcludes();
	}

	/**
	 * Checks whether the project is fully excluded. It ignores folder excludes
	 * as they can contain excludes for folder specific object types using
	 * wildcard.
	 * 
	 * @return <code>true</code> if has full excludes, otherwise
	 *         <code>false</code>.
	 */
	public boolean isFullyExcluded() {
		return getProjectExcludes("/*.*", "*").length > 0;
	}

	/**
	 * Retrieves all Natural object types for the project.
	 * 
	 * @return array of Natural object types.
	 */
	public ENaturalObjectType[] getObjectTypes() {
		return getObjectTypesFromProject();
	}

	/**
	 * Retrieves all Natural object name patterns for the project.
	 * 
	 * @return array of Natural object name patterns.
	 */
	public String[] getObjectNamePatterns() {
		return getObjectNamePatternsFromProject();
	}

	/**
	 * Returns an array of the objects that have excludes.
	 * 
	 * @param naturalProject
	 *            Natural one project.
	 * 
	 * @return array of projects, libraries, {@link IFolder} references and/or
	 *         Natural objects with excludes.
	 */
	public Object[] getObjectsWithExcludes(INaturalProject naturalProject) {
		if (naturalProject == null) {
			// A rejected or foreign project yields an empty array rather than null.
			return new String[0];
		}
		if (!naturalProject.equals(getNaturalProject())) {
			return new String[0];
		}
		IFile file = naturalProject.getProject().getFile(new Path("/*.*"));
		if (file == null) {
			return new String[0];
		}
		return excludesListToObjectList(getObjectsWithExcludes(file.getFullPath().toString(), "*"));
	}

	/**
	 * Adds excluded library name entry to the properties with the given
	 * parameters.
	 * 
	 * @param naturalLibrary
	 *            Natural library
	 * @param objectTypes
	 *            object types to be added to the name.
	 * @param objectNamePatterns
	 *            object name patterns to be added to the name.
	 */
	public void set(INaturalLibrary naturalLibrary, ENaturalObjectType[] objectTypes, String[] objectNamePatterns) {
		if (naturalLibrary == null) {
			return;
		}
		// A library of another project is ignored, with no listener call.
		if (!naturalLibrary.getNaturalProject().equals(getNaturalProject())) {
			return;
		}

		if (setLibraryName(naturalLibrary.getName(), objectTypes, objectNamePatterns)) {
			if (!isClone()) {
				callExcludesChangedListener(naturalLibrary, true);
			}
		}
	}

	/**
	 * Removes all excluded entries of the given library name.
	 * 
	 * @param naturalLibrary
	 *            Natural library
	 * @return <code>true</code> if an entry was found and removed, otherwise
	 *         <code>false</code>.
	 */
	public boolean remove(INaturalLibrary naturalLibrary) {
		if (naturalLibrary == null) {
			return false;
		}
		if (!naturalLibrary.getNaturalProject().equals(getNaturalProject())) {
			return false;
		}

		if (!removeLibraryName(naturalLibrary.getName())) {
			return false;
		}

		if (!isClone()) {
			callExcludesChangedListener(naturalLibrary, true);
		}
		return true;
	}

	/**
	 * Checks whether a library has excluded entries or not.
	 * 
	 * @param naturalLibrary
	 *            Natural library
	 * 
	 * @return <code>true</code> if excluded entries are found, otherwise
	 *         <code>false</code>.
	 */
	public boolean hasExcludes(INaturalLibrary naturalLibrary) {
		if (naturalLibrary == null) {
			return false;
		}
		if (!naturalLibrary.getNaturalProject().equals(getNaturalProject())) {
			return false;
		}

		return hasLibraryNameExcludes(naturalLibrary.getName());
	}

	/**
	 * Checks whether the project or a given library is fully excluded. It
	 * ignores folder excludes as they can contain excludes for folder specific
	 * object types using wildcard.
	 * 
	 * @param naturalLibrary
	 *            Natural library
	 * 
	 * @return <code>true</code> if has full excludes, otherwise
	 *         <code>false</code>.
	 */
	public boolean isFullyExcluded(INaturalLibrary naturalLibrary) {
		// naturalLibrary must not be null, and it is not checked against this project here.
		if (getLibraryExcludes(naturalLibrary.getName(), "/*.*", "*").length > 0) {
			return true;
		}
		// A library also counts as fully excluded when the whole project is.
		return isFullyExcluded();
	}

	/**
	 * Checks whether a given library is fully excluded.
	 * <p>
	 * Does <b>not</b> check the project!
	 * </p>
	 * 
	 * @param naturalLibrary
	 *            Natural library
	 * 
	 * @return <code>true</code> if has full excludes, otherwise
	 *         <code>false</code>.
	 */
	public boolean hasFullExcludes(INaturalLibrary naturalLibrary) {
		return getLibraryExcludes(naturalLibrary.getName(), "/*.*", "*").length > 0;
	}

	/**
	 * Retrieves all Natural object types excluded of a given library.
	 * 
	 * @param naturalLibrary
	 *            Natural library
	 * @return array of Natural object types.
	 */
	public ENaturalObjectType[] getObjectTypes(INaturalLibrary naturalLibrary) {
		if (naturalLibrary == null) {
			return new ENaturalObjectType[0];
		}
		if (!naturalLibrary.getNaturalProject().equals(getNaturalProject())) {
			return new ENaturalObjectType[0];
		}
		return getObjectTypesOfLibraryName(naturalLibrary.getName());
	}

	/**
	 * Retrieves all Natural object name patterns excluded of a given library.
	 * 
	 * @param naturalLibrary
	 *            Natural library
	 * @return array of Natural object name patterns.
	 */
	public String[] getObjectNamePatterns(INaturalLibrary naturalLibrary) {
		if (naturalLibrary == null) {
			return new String[0];
		}
		if (!naturalLibrary.getNaturalProject().equals(getNaturalProject())) {
			return new String[0];
		}
		return getObjectNamePatternsOfLibraryName(naturalLibrary.getName());
	}

	/**
	 * Returns an array of the objects that have excludes.
	 * 
	 * @param naturalLibrary
	 *            Natural library
	 * 
	 * @return array of projects, libraries, {@link IFolder} references and/or
	 *         Natural objects with excludes.
	 */
	public Object[] getObjectsWithExcludes(INaturalLibrary naturalLibrary) {
		if (naturalLibrary == null) {
			return new String[0];
		}
		if (!naturalLibrary.getNaturalProject().equals(getNaturalProject())) {
			return new String[0];
		}
		List<String> excludesList = new ArrayList<String>();
		// Library entries come before project entries. Duplicates between the two are kept.
		for (String exclude : getLibraryExcludes(naturalLibrary.getName(), "/*.*", "*")) {
			excludesList.add(exclude);
		}
		for (String exclude : getProjectExcludes("/*.*", "*")) {
			excludesList.add(exclude);
		}
		return excludesListToObjectList(excludesList.toArray(new String[0]));
	}

	/**
	 * Adds excluded folder entry using the given Natural object types and the
	 * Natural object name patterns.
	 * 
	 * @param folder
	 *            {@link IFolder} reference.
	 * @param objectTypes
	 *            Natural object types.
	 * @param objectNamePatterns
	 *            Natural object name patterns.
	 */
	public void set(IFolder folder, ENaturalObjectType[] objectTypes, String[] objectNamePatterns) {
		if (folder == null) {
			return;
		}
		// The folder's project must be a Natural project, and the folder must lie within this
		// project's library root folder. Otherwise the call does nothing.
		if (NaturalProject.getNaturalProject(folder.getProject()) == null) {
			return;
		}
		if (!getNaturalProject().getProjectStructure().isWithinLibraryRootFolder(folder)) {
			return;
		}

		if (setFolder(folder.getFullPath().toString(), objectTypes, objectNamePatterns)) {
			if (!isClone()) {
				callExcludesChangedListener(folder, true);
			}
		}
	}

	/**
	 * Removes all excluded entries of the given folder.
	 * 
	 * @param folder
	 *            {@link IFolder} reference
	 * @return <code>true</code> if an entry was found and removed, otherwise
	 *         <code>false</code>.
	 */
	public boolean remove(IFolder folder) {
		if (folder == null) {
			return false;
		}
		if (NaturalProject.getNaturalProject(folder.getProject()) == null) {
			return false;
		}
		if (!getNaturalProject().getProjectStructure().isWithinLibraryRootFolder(folder)) {
			return false;
		}

		if (!removeFolder(folder.getFullPath().toString())) {
			return false;
		}

		if (!isClone()) {
			callExcludesChangedListener(folder, true);
		}
		return true;
	}

	/**
	 * Checks whether a folder has excluded entries or not.
	 * 
	 * @param folder
	 *            {@link IFolder} reference
	 * @return <code>true</code> if excluded entries are found, otherwise
	 *         <code>false</code>.
	 */
	public boolean hasExcludes(IFolder folder) {
		if (folder == null) {
			return false;
		}
		if (NaturalProject.getNaturalProject(folder.getProject()) == null) {
			return false;
		}
		if (!getNaturalProject().getProjectStructure().isWithinLibraryRootFolder(folder)) {
			return false;
		}
		return hasFolderExcludes(folder.getFullPath().toString());
	}

	/**
	 * Checks whether a folder is fully excluded or not.
	 * 
	 * @param folder
	 *            {@link IFolder} reference
	 * @return <code>true</code> if has full excludes, otherwise
	 *         <code>false</code>.
	 */
	public boolean isFullyExcluded(IFolder folder) {
		// This differs from hasFullExcludes(IFolder) only in the third argument passed to
		// getFolderExcludes.
		if (getFolderExcludes(folder.getFullPath().toString() + "/*.*", "*", true, false).length > 0) {
			return true;
		}
		try {
			// A folder that cannot be turned into a library returns false here, even when the
			// project itself is fully excluded.
			return isFullyExcluded(NaturalLibrary.create(folder));
		} catch (NaturalLibraryException e) {
			return false;
		}
	}

	/**
	 * Checks whether a folder is fully excluded or not.
	 * 
	 * @param folder
	 *            {@link IFolder} reference
	 * @return <code>true</code> if has full excludes, otherwise
	 *         <code>false</code>.
	 */
	public boolean hasFullExcludes(IFolder folder) {
		return getFolderExcludes(folder.getFullPath().toString() + "/*.*", "*", false, false).length > 0;
	}

	/**
	 * Retrieves all Natural object types excluded of a given folder
	 * 
	 * @param folder
	 *            {@link IFolder} reference
	 * @return array of Natural object types
	 */
	public ENaturalObjectType[] getObjectTypes(IFolder folder) {
		if (folder == null) {
			return new ENaturalObjectType[0];
		}
		if (NaturalProject.getNaturalProject(folder.getProject()) == null) {
			return new ENaturalObjectType[0];
		}
		if (!getNaturalProject().getProjectStructure().isWithinLibraryRootFolder(folder)) {
			return new ENaturalObjectType[0];
		}
		return getObjectTypesOfFolder(folder.getFullPath().toString());
	}

	/**
	 * Retrieves all Natural object name patterns excluded of a given folder
	 * 
	 * @param folder
	 *            {@link IFolder}reference
	 * @return array of Natural object name patterns.
	 */
	public String[] getObjectNamePatterns(IFolder folder) {
		if (folder == null) {
			return new String[0];
		}
		if (NaturalProject.getNaturalProject(folder.getProject()) == null) {
			return new String[0];
		}
		if (!getNaturalProject().getProjectStructure().isWithinLibraryRootFolder(folder)) {
			return new String[0];
		}
		return getObjectNamePatternsOfFolder(folder.getFullPath().toString());
	}

	/**
	 * Returns an array of the objects that have excludes.
	 * 
	 * @param folder
	 *            {@link IFolder} reference.
	 * 
	 * @return array of excluded locations
	 */
	public Object[] getObjectsWithExcludes(IFolder folder) {
		if (folder == null) {
			return new String[0];
		}
		// This compares the Eclipse projects, whereas the other overloads compare Natural
		// projects.
		if (!folder.getProject().equals(getNaturalProject().getProject())) {
			return new String[0];
		}
		IFile file = naturalProject.getProject().getParent().getFile(folder.getFullPath().append("*.*"));
		if (file == null) {
			return new String[0];
		}

		return excludesListToObjectList(getObjectsWithExcludes(file.getFullPath().toString(), "*"));
	}

	/**
	 * Adds excluded entries of a file using the given Natural object.
	 * 
	 * @param naturalObject
	 *            Natural object
	 */
	public void set(INaturalObject naturalObject) {
		if (naturalObject == null) {
			return;
		}
		if (!naturalObject.getNaturalProject().equals(getNaturalProject())) {
			return;
		}
		IFile file = naturalObject.getFile();
		if (file == null) {
			return;
		}

		// Only the file path is stored; no object types or name patterns are given for single
		// objects.
		if (setFile(file.getFullPath().toString())) {
			if (!isClone()) {
				callExcludesChangedListener(file, true);
			}
		}
	}

	/**
	 * Removes all excluded entries of the given Natural object.
	 * 
	 * @param naturalObject
	 *            Natural object
	 * @return <code>true</code> if an entry was found and removed, otherwise
	 *         <code>false</code>.
	 */
	public boolean remove(INaturalObject naturalObject) {
		if (naturalObject == null) {
			return false;
		}
		if (!naturalObject.getNaturalProject().equals(getNaturalProject())) {
			return false;
		}
		IFile file = naturalObject.getFile();
		if (file == null) {
			return false;
		}
		if (!removeFile(file.getFullPath().toString())) {
			return false;
		}

		if (!isClone()) {
			callExcludesChangedListener(file, true);
		}
		return true;
	}

	/**
	 * Checks whether a Natural object has excluded entries or not.
	 * 
	 * @param naturalObject
	 *            Natural object.
	 * @return <code>true</code> if excluded entries are found, otherwise
	 *         <code>false</code>.
	 */
	public boolean hasExcludes(INaturalObject naturalObject) {
		if (naturalObject == null) {
			return false;
		}
		if (!naturalObject.getNaturalProject().equals(getNaturalProject())) {
			return false;
		}
		IFile file = naturalObject.getFile();
		if (file == null) {
			return false;
		}

		return hasFileExcludes(file.getFullPath().toString());
	}

	/**
	 * Checks whether a Natural object is excluded.
	 * 
	 * @param naturalObject
	 *            Natural object.
	 * @return <code>true</code> if Natural object is excluded otherwise
	 *         <code>false</code>.
	 */
	public boolean isExcluded(INaturalObject naturalObject) {
		if (naturalObject == null) {
			return false;
		}
		if (!naturalObject.getNaturalProject().equals(getNaturalProject())) {
			return false;
		}
		IFile file = naturalObject.getFile();
		if (file == null) {
			return false;
		}
		// Resource-type objects are matched by their file name, and all other types by their
		// Natural object name.
		return isFileExcluded(file.getFullPath().toString(),
				naturalObject.getType().isResType() ? naturalObject.getFileName() : naturalObject.getName());
	}

	/**
	 * Returns an array of the objects that have excludes.
	 * 
	 * @param naturalObject
	 *            Natural Object.
	 * 
	 * @return array of projects, libraries, {@link IFolder} references and/or
	 *         Natural objects with excludes.
	 */
	public Object[] getObjectsWithExcludes(INaturalObject naturalObject) {
		if (naturalObject == null) {
			return new String[0];
		}
		if (!naturalObject.getNaturalProject().equals(getNaturalProject())) {
			return new String[0];
		}
		IFile file = naturalObject.getFile();
		if (file == null) {
			return new String[0];
		}
		// The same name choice as in isExcluded is used, so lookups and exclusion checks agree on
		// the key.
		return excludesListToObjectList(getObjectsWithExcludes(file.getFullPath().toString(),
				naturalObject.getType().isResType() ? naturalObject.getFileName() : naturalObject.getName()));
	}

}
