/*
 * Keeps the library assignments of one Natural project by mapping workspace folder paths to
 * Natural library names, building on the path-keyed properties of WorkspaceStructure. Lookups turn
 * an IFolder into its full path string and hand it to the superclass. Folder discovery walks
 * non-virtual subfolders under the library root container, adds folders whose mapping value equals
 * the library name, and caches the result per name in libraryFolderList. Calls to set update the
 * mapping, clear that cache, refresh the folder and notify the static listeners. One workspace
 * resource change listener is shared by all instances; the first construction that finds a
 * workspace registers it, and removeResourceChangeListener unregisters it.
 */
package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.auxiliary.structure.internal.INaturalLibraryCheck;
import com.zallador.naturalone.natural.auxiliary.structure.internal.WorkspaceStructure;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectStructure;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.internal.resources.Folder;
import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Class to get and set all library assignments of a workspace.
 * An object of this class is associated with a Natural Project.
 */

public class NaturalProjectStructure extends WorkspaceStructure implements INaturalLibraryCheck, INaturalProjectStructure {

	/**
	 * Listeners shared by every instance, created lazily; null means none has been added yet.
	 */
	private static ArrayList<INaturalProjectStructureChangedListener> structureChangedListener = null;
	/**
	 * Shared workspace listener; non-null means it is currently registered, which keeps later
	 * constructions from adding a second one.
	 */
	private static NaturalProjectStructureResourceChangeListener resourceChangeListener = null;

	/**
	 * Caches resolved folders per library name. The map is private, and it is cleared whenever the
	 * mappings change or the paths file is re-read.
	 */
	private HashMap<String, IResource[]> libraryFolderList = new HashMap<>();
	/**
	 * Owning project, used to create libraries, to validate names and to reach the workspace root
	 * through getProject().getParent().
	 */
	private INaturalProject naturalProject = null;

	/**
	 * Hands the superclass the project location, the project root path (null when there is no
	 * IProject or it has no location), the project name and the root folder name.
	 */
	protected NaturalProjectStructure(INaturalProject naturalProject, String rootFolder)
	{
		super(naturalProject.getLocation().toString(),
			 (naturalProject.getProject() != null &&
			  naturalProject.getProject().getLocation() != null?
					naturalProject.getProject().getLocation().toString() : null),
			  naturalProject.getProject().getName(), rootFolder);
		// Makes this object the superclass's name check, so getLibraryCheck().checkName routes to
		// NaturalLibrary.checkName for this project.
		super.setLibraryNameCheck(this);
		this.naturalProject = naturalProject;
		addResourceChangeListener();
	}

	/**
	 * A project without a location stores a null root path instead of failing.
	 */
	void setProject(IProject project)
	{
		setProjectName(project.getName());
		IPath location = project.getLocation();
		setProjectRootPath(location == null? null: location.toString());
	}

	/**
	 * Listeners are called in the order they were added, each receiving the same resource and
	 * flag.
	 */
	static void callStructureChangedListener(IResource resource, boolean projectChanged)
	{
		if (structureChangedListener == null)
		{
			return;
		}

		for (int i = 0; i < structureChangedListener.size(); i++)
		{
			structureChangedListener.get(i).listen(resource, projectChanged);
		}
	}

	/**
	 * Each call builds a new instance. The root folder is "Natural-Libraries" when that folder
	 * exists in the project; otherwise the root name is empty.
	 */
	public static NaturalProjectStructure getInstance(INaturalProject naturalProject)
	{
		if (naturalProject == null)
		{
			return null;
		}

		return new NaturalProjectStructure(naturalProject, naturalProject.getProject().getFolder("Natural-Libraries").exists() ? "Natural-Libraries": "");
	}

	/**
	 * Null listeners and listeners already present (by equals) are ignored, so each is notified at
	 * most once per change.
	 */
	public static void addChangedListener(INaturalProjectStructureChangedListener listener)
	{
		if (listener == null)
		{
			return;
		}

		if (structureChangedListener == null)
		{
			structureChangedListener = new ArrayList<>();
		}

		if (structureChangedListener.contains(listener))
		{
			return;
		}

		structureChangedListener.add(listener);
	}

	/**
	 * Does nothing for null, when no list exists yet, or when the listener was never added.
	 */
	public static void removeChangedListener(INaturalProjectStructureChangedListener listener)
	{
		if (listener == null)
		{
			return;
		}

		if (structureChangedListener == null)
		{
			return;
		}

		if (!structureChangedListener.contains(listener))
		{
			return;
		}

		structureChangedListener.remove(listener);
	}

	/**
	 * Clearing the field lets the next construction register a fresh listener.
	 */
	public static void removeResourceChangeListener()
	{
		if (resourceChangeListener == null)
		{
			return;
		}

		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		if (workspace == null)
		{
			return;
		}

		workspace.removeResourceChangeListener(resourceChangeListener);
		resourceChangeListener = null;
	}

	@Override
	public void activateLibraryRootFolder()
	{
		setRootName("Natural-Libraries");
	}

	@Override
	public void readPathsFile()
	{
		// Properties are emptied first so mappings dropped from the file do not survive the
		// re-read.
		getProperties().clear();
		// The super constructor reads the paths file before this class's fields are set.
		if (libraryFolderList != null)
		{
			libraryFolderList.clear();
		}
		// With the cache cleared, getFolderList resolves folders again against the mappings just
		// read.
		super.readPathsFile();
	}

	@Override
	public boolean checkName(String name)
	{
		return NaturalLibrary.checkName(getNaturalProject(), name);
	}

	/**
	 * Depth-first search over subfolders only; it returns true at the first folder with a
	 * non-empty mapped library name, and false when members() fails.
	 */
	@Override
	public boolean containsLibraryFolder(IFolder folder)
	{
		try
		{
			for (IResource member : folder.members())
			{
				if (!(member instanceof IFolder))
				{
					continue;
				}

				if (getLibraryName((IFolder)member).length() > 0)
				{
					return true;
				}

				if (containsLibraryFolder((IFolder)member))
				{
					return true;
				}
			}
		}
		catch (CoreException e)
		{
			return false;
		}

		return false;
	}

	@Override
	public void deactivateLibraryRootFolder()
	{
		setRootName("");
	}

	@Override
	public String findLibraryName(IFolder folder)
	{
		return super.findLibraryName(folder.getFullPath().toString());
	}

	/**
	 * Returns null when no library name is found or when NaturalLibrary.create throws.
	 */
	@Override
	public INaturalLibrary findNaturalLibrary(IFolder folder)
	{
		String name = findLibraryName(folder);

		if (name.length() == 0)
		{
			return null;
		}

		try
		{
			return NaturalLibrary.create(getNaturalProject(), name);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	@Override
	public void flush()
	{
		// After the superclass flush, refreshing the project at depth one syncs its direct members
		// with the file system; refresh errors are only logged.
		super.flush();

		try
		{
			getNaturalProject().getProject().refreshLocal(IResource.DEPTH_ONE, null);
		}
		catch (CoreException e)
		{
			NaturalLog.logError(e);
		}
	}

	@Override
	public IFolder[] getFolders(INaturalLibrary library)
	{
		// A null library gives null, not an empty array.
		if (library == null)
		{
			return null;
		}

		return getFolders(library.getNaturalProject().getProject(), library.getName());
	}

	@Override
	public IFolder[] getFolders(IProject project, String name)
	{
		// Names that are empty or fail the name check give an empty list here, hence an empty
		// array.
		IResource[] resourceFolders = getFolderList(project, name);

		if (resourceFolders.length == 0)
		{
			return new IFolder[0];
		}

		List<IFolder> folderList = new ArrayList<>();

		// Resources with an empty name are dropped and every other one is cast to IFolder, so
		// getFolderList must yield folders only.
		for (IResource resourceFolder : resourceFolders)
		{
			if (!resourceFolder.getName().isEmpty())
			{
				folderList.add((IFolder)resourceFolder);
			}
		}
		return folderList.toArray(new IFolder[0]);
	}

	@Override
	public String getLibraryName(IFolder folder)
	{
		return super.getLibraryName(folder.getFullPath().toString());
	}

	@Override
	public String[] getLibraryNames(boolean withPath, boolean getAll)
	{
		return super.getLibraryNames(withPath, getAll);
	}

	@Override
	public INaturalLibrary getNaturalLibrary(IFolder folder)
	{
		// Any exception, including one from getLibraryName, turns into null.
		try
		{
			String name = getLibraryName(folder);

			if (name.length() == 0)
			{
				return null;
			}

			return NaturalLibrary.create(getNaturalProject(), name);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	@Override
	public INaturalLibrary[] getNaturalLibraries(boolean withPath, boolean getAll)
	{
		ArrayList<INaturalLibrary> naturalLibraries = new ArrayList<>();
		String[] names = getLibraryNames(withPath, getAll);

		for (String name : names)
		{
			// Names whose library cannot be created are skipped, so the result can be shorter than
			// the name list.
			try
			{
				naturalLibraries.add(NaturalLibrary.create(getNaturalProject(), name));
			}
			catch (Exception e)
			{
				;
			}
		}

		return naturalLibraries.toArray(new INaturalLibrary[0]);
	}

	@Override
	public IContainer getLibraryRootContainer()
	{
		// If the root name is, say, "/P/Natural-Libraries" (two segments), the first segment is
		// dropped and the folder "Natural-Libraries" of the project is returned; a single-segment
		// root yields the project itself.
		Object container = getNaturalProject().getProject();

		IPath path = new Path(getLibraryRootFolderName());

		if (path.segmentCount() > 1)
		{
			container = getNaturalProject().getProject().getFolder(path.removeFirstSegments(1));
		}

		return (IContainer)container;
	}

	@Override
	public String getLibraryRootFolderName()
	{
		return getProjectFolder() + getRootFolder();
	}

	@Override
	public boolean isDefaultLibraryFolder(IFolder folder)
	{
		// True only for a folder inside the root whose name is a valid library name, whose mapping
		// equals that name and whose parent is the root; a sub folder is first replaced by its
		// parent.
		INaturalProject project = NaturalProject.getNaturalProject(folder.getProject());

		if (project == null)
		{
			return false;
		}

		if (!isWithinLibraryRootFolder(folder))
		{
			return false;
		}

		if (NaturalLibrary.isSubFolder(folder))
		{
			folder = (IFolder)folder.getParent();
		}

		if (NaturalLibrary.checkName(project, folder.getName()) == false)
		{
			return false;
		}

		if (getLibraryName(folder).equals(folder.getName()) == false)
		{
			return false;
		}

		if (isLibraryRootFolder(folder.getParent()) == false)
		{
			return false;
		}

		return true;
	}

	@Override
	public boolean isLibrary(IFolder folder)
	{
		// Same checks as isDefaultLibraryFolder but without the sub folder step and without
		// requiring the parent to be the root, so nested library folders also pass.
		INaturalProject project = NaturalProject.getNaturalProject(folder.getProject());

		if (project == null)
		{
			return false;
		}

		if (!isWithinLibraryRootFolder(folder))
		{
			return false;
		}

		if (NaturalLibrary.checkName(project, folder.getName()) == false)
		{
			return false;
		}

		if (getLibraryName(folder).equals(folder.getName()) == false)
		{
			return false;
		}

		return true;
	}

	@Override
	public boolean isLibraryFolder(IFolder folder)
	{
		// True for a folder inside the root that is not itself a library folder (its name fails
		// the name check and its mapping differs from its name) yet still resolves to a library
		// through findLibraryName.
		INaturalProject project = NaturalProject.getNaturalProject(folder.getProject());

		if (project == null)
		{
			return false;
		}

		if (!isWithinLibraryRootFolder(folder))
		{
			return false;
		}

		if (NaturalLibrary.checkName(project, folder.getName()))
		{
			return false;
		}

		if (getLibraryName(folder).equals(folder.getName()))
		{
			return false;
		}

		if (findLibraryName(folder).length() == 0)
		{
			return false;
		}

		return true;
	}

	@Override
	public boolean isLibraryRootFolder(IContainer container)
	{
		// Plain string comparison, so the container path must match the root name exactly,
		// character for character.
		return container.getFullPath().toString().equals(getLibraryRootFolderName());
	}

	@Override
	public boolean isSubFolder(String fpath)
	{
		// fpath is resolved relative to the library root container, not the workspace root.
		return NaturalLibrary.isSubFolder(getLibraryRootContainer().getFolder(new Path(fpath)));
	}

	@Override
	public boolean isValidFolderName(String fpath)
	{
		return isValidResourceName(fpath, IResource.FOLDER);
	}

	@Override
	public boolean isValidFileName(String fname)
	{
		return isValidResourceName(fname, IResource.FILE);
	}

	@Override
	public boolean isWithinLibraryRootFolder(IFolder folder)
	{
		if (folder == null)
		{
			return false;
		}

		String folderName = folder.getFullPath().toString();
		String s = extractPrefix(folderName);
		int p = s.length();

		if (p <= 0)
		{
			return false;
		}

		return true;
	}

	@Override
	public IFile makeFile(String filePath)
	{
		try
		{
			// A slash is inserted only when filePath lacks one, e.g. "LIB/A" becomes root name +
			// "/LIB/A".
			String fullPathString = getLibraryRootFolderName() + (!filePath.startsWith("/")? '/': "") + filePath;
			IPath path = new Path(fullPathString);

			if (!path.isValidPath(fullPathString))
			{
				return null;
			}

			// The project's parent is the workspace root, so this gets a file handle by absolute
			// path; nothing is created on disk.
			IFile file = naturalProject.getProject().getParent().getFile(path);

			// The internal checkValidPath throws for a path Eclipse would reject as a file; any
			// such failure ends in null.
			try
			{
				((File)file).checkValidPath(path, IResource.FILE, false);
				return file;
			}
			catch (Exception e)
			{
				;
			}
		}
		catch (Exception e)
		{
			;
		}

		return null;
	}

	@Override
	public IFolder makeFolder(String path)
	{
		try
		{
			// Same path building as makeFile, with the result resolved as a folder handle instead.
			String fullPathString = getLibraryRootFolderName() + (!path.startsWith("/")? '/': "") + path;
			IPath fullPath = new Path(fullPathString);

			if (!fullPath.isValidPath(fullPathString))
			{
				return null;
			}

			IFolder folder = naturalProject.getProject().getParent().getFolder(fullPath);

			// Validation uses the folder type, so a path fine for a file can still be rejected
			// here.
			try
			{
				((Folder)folder).checkValidPath(fullPath, IResource.FOLDER, false);
				return folder;
			}
			catch (Exception e)
			{
				;
			}
		}
		catch (Exception e)
		{
			;
		}

		return null;
	}

	@Override
	public void set(IFolder folder, INaturalLibrary library)
	{
		if (folder == null)
		{
			return;
		}

		set(folder, library == null? null: library.getName());
	}

	@Override
	public void set(IFolder folder, String name)
	{
		if (folder == null)
		{
			return;
		}

		// The mapping is updated before the cache is cleared, so no cached list can reflect the
		// old assignment once listeners run.
		super.set(folder.getFullPath().toString(), name);
		libraryFolderList.clear();

		try
		{
			if (folder.exists())
			{
				// Only an existing folder is refreshed; listeners are notified either way with
				// projectChanged true.
				folder.refreshLocal(IResource.DEPTH_ONE, null);
			}
		}
		catch (CoreException e)
		{
			NaturalLog.logError(e);
		}

		callStructureChangedListener(folder, true);
	}

	private static void addResourceChangeListener()
	{
		if (resourceChangeListener != null)
		{
			return;
		}

		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		if (workspace == null)
		{
			return;
		}

		resourceChangeListener = NaturalProjectStructureResourceChangeListener.create();
		// Registered for POST_CHANGE events only.
		workspace.addResourceChangeListener(resourceChangeListener, IResourceChangeEvent.POST_CHANGE);
	}

	private IResource[] findFolders(IProject project, String name)
	{
		ArrayList<IResource> folderList = getFolderListFromRoot(project, name);
		return folderList.toArray(new IResource[0]);
	}

	private INaturalProject getNaturalProject()
	{
		return naturalProject;
	}

	private IResource[] getFolderList(IProject project, String name)
	{
		// Names that are empty or rejected by the name check never reach the scan or the cache.
		if (name == null || name.length() == 0 || !getLibraryCheck().checkName(name))
		{
			return new IResource[0];
		}

		IResource[] folderList = getStoredFolderList(name);

		// Only a non-empty cached list is reused, so a name that resolved to nothing is scanned
		// again on each call.
		if (folderList != null && folderList.length > 0)
		{
			return folderList;
		}

		List<IResource> resources = new ArrayList<>();
		IResource[] resourceFolders = findFolders(project, name);

		for (IResource resource : resourceFolders)
		{
			resources.add(resource);
		}

		// Properties.contains tests values, not keys, so this asks whether any path is mapped to
		// the name; if none is, only scanned folders are stored.
		if (!getProperties().contains(name))
		{
			folderList = resources.toArray(new IResource[0]);
			setStoredFolderList(name, folderList);
			return folderList;
		}

		Enumeration<Object> it = getProperties().keys();

		while (it.hasMoreElements())
		{
			try
			{
				String key = (String)it.nextElement();

				if (key == null)
				{
					continue;
				}

				if (key.length() == 0)
				{
					continue;
				}

				String value = (String)getProperties().get(key);

				if (value == null)
				{
					continue;
				}

				if (!value.equals(name))
				{
					continue;
				}

				// The key is appended without a separator, so it must carry its own leading slash
				// when one is needed.
				String folderPath = getProjectFolder() + getRootFolder() + key;
				IContainer parent = project.getParent();
				resources.add(parent.getFolder(new Path(folderPath)));
			}
			catch (Exception e)
			{
				// A bad entry is printed and skipped; the rest of the mappings are still
				// processed.
				e.printStackTrace();
			}
		}

		folderList = resources.toArray(new IResource[0]);
		setStoredFolderList(name, folderList);
		return folderList;
	}

	private IResource[] getStoredFolderList(String name)
	{
		return libraryFolderList.get(name);
	}

	/**
	 * Recursively collects every descendant named name, plus each child passing isSubFolderName
	 * whose parent folder is itself named name.
	 */
	private ArrayList<IResource> getFolderList(ArrayList<IResource> folderList, IResource folder, String name)
	{
		if (folder == null || !folder.exists())
		{
			return folderList;
		}

		IResource[] files = listFiles(folder);

		for (IResource resource : files)
		{
			if (resource.getName().equals(name) ||
				(folder.getName().equals(name) &&
				isSubFolderName(resource.getName())))
			{
				folderList.add(resource);
			}

			folderList = getFolderList(folderList, resource, name);
		}

		return folderList;
	}

	private ArrayList<IResource> getFolderListFromRoot(IProject project, String name)
	{
		IContainer libParent = getLibraryRootContainer(project);
		// A null container also fails instanceof, so the later null check is reached only with a
		// non-null resource.
		if (!(libParent instanceof IResource)) {
			return new ArrayList<>();
		}
		IResource lib = (IResource)libParent;
		if (lib == null)
		{
			return new ArrayList<>();
		}

		ArrayList<IResource> folderList = new ArrayList<>();
		// Direct children of the root are matched by name only; the recursive overload then
		// searches below each of them.
		IResource[] files = listFiles(lib);

		for (IResource resource : files)
		{
			String resourceName = resource.getName();

			if (resourceName.equals(name))
			{
				folderList.add(resource);
			}

			folderList = getFolderList(folderList, resource, name);

		}
		return folderList;
	}

	private IContainer getLibraryRootContainer(IProject project)
	{
		// Same resolution as the public getLibraryRootContainer but for the given project instead
		// of this structure's own.
		Object container = project;

		IPath path = new Path(getProjectFolder() + getRootFolder());

		if (path.segmentCount() > 1)
		{
			container = project.getFolder(path.removeFirstSegments(1));
		}

		return (IContainer)container;
	}

	private boolean isValidResourceName(String name, int type)
	{
		try
		{
			// Empty names and a bare "/" are rejected before any path is built.
			if (name.length() == 0)
			{
				return false;
			}

			if (name.equals("/"))
			{
				return false;
			}

			String fullPathString = getLibraryRootFolderName() + (!name.startsWith("/")? '/': "") + name;
			IPath fullPath = new Path(fullPathString);

			if (!fullPath.isValidPath(fullPathString))
			{
				return false;
			}

			IResource resource = null;

			// Only FILE and FOLDER are handled; any other type is invalid.
			switch (type)
			{
				case IResource.FILE:
					resource = naturalProject.getProject().getParent().getFile(fullPath);
					break;

				case IResource.FOLDER:
					resource = naturalProject.getProject().getParent().getFolder(fullPath);
					break;

				default:
					return false;
			}

			((Resource)resource).checkValidPath(fullPath, type, false);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private IResource[] listFiles(IResource folder)
	{
		// Non-containers have no members, so they yield an empty array.
		if(!(folder instanceof IContainer)) {
			return new IResource[0];
		}

		try
		{
			List<IResource> files = new ArrayList<>();

			for (IResource resource : ((IContainer)folder).members()) {
				if (resource instanceof IFolder) {
					// Virtual folders are skipped and files are ignored, so the library scans
					// descend only into real folders.
					if (resource.isVirtual()) {
						continue;
					} else {
						files.add(resource);
					}
				}
			}

			return files.toArray(new IResource[0]);
		}
		catch (CoreException e)
		{
			return new IResource[0];
		}
	}

	/**
	 * Replaces any list already stored for the name.
	 */
	private void setStoredFolderList(String name, IResource[] folderList)
	{
		libraryFolderList.put(name, folderList);
	}

}
