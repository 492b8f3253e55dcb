/*
 * Static helpers that decide where a navigator selection may be copied or moved, and with which
 * operation. The contains* checks test an array of workspace resources: all files, all library
 * folders, files of a source/error/resource kind or of one exact type, or holding a given
 * library's folder. getTargets combines them with the selected navigator element to return the
 * allowed target containers, or an empty array to refuse. createOperation then picks the copy or
 * move operation class for a chosen container, and getResourceDataFromFileData turns path strings
 * into workspace handles.
 */
package com.zallador.naturalone.natural.navigator.main;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorFile;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorFolder;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorGroupFolder;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorLibrary;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorLibraryFolder;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorNaturalProject;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorRootFolder;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.navigator.contents.NaturalNavigatorContentProviderFactory;
import com.zallador.naturalone.natural.navigator.handlers.misc.NaturalNavigatorCopyFilesAndFoldersOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.CopyFilesAndFoldersOperation;
import org.eclipse.ui.actions.MoveFilesAndFoldersOperation;

public final class NaturalNavigatorUtil
{

	private NaturalNavigatorUtil()
	{
	}

	/**
	 * Returns true at the first resource that maps to a navigator library folder of the given
	 * library, and false for an empty array. getTargets uses it so that a library folder refuses
	 * non-file data containing that library's own folder.
	 */
	public static boolean checkLibrary(IResource[] resourceData, INaturalLibrary naturalLibrary)
	{
		for (IResource resource : resourceData)
		{
			INaturalNavigatorResource naturalResource = NaturalNavigator
						.getNaturalNavigatorResourceFromIResource(resource);
			if (naturalResource instanceof INaturalNavigatorLibraryFolder)
			{
				if (((INaturalNavigatorLibraryFolder) naturalResource).getNaturalLibrary().equals(
							naturalLibrary))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return true if every item in resourceData is a file only
	 */
	public static boolean containsFilesOnly(IResource[] resourceData)
	{
		// An empty array counts as files only and yields true.
		for (IResource resource : resourceData)
		{
			if (!(resource instanceof IFile))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true if resourceData contains only folders representing Libraries
	 */
	public static boolean containsLibrariesOnly(INaturalProject naturalProject, IResource[] resourceData)
	{
		// Anything that is not a folder fails, and folder names are checked with
		// NaturalLibrary.checkName against the given project; an empty array yields true.
		for (IResource resource : resourceData)
		{
			if (resource instanceof IFolder)
			{
				if (!(NaturalLibrary.checkName(naturalProject, resource.getName())))
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true if resourceData contains only files of the given kind
	 */
	public static boolean containsOnlyFilesOfKind(IResource[] resourceData, int kind)
	{
		// Non-file entries are skipped here, unlike containsOnlyFilesOfType, which fails on them.
		// Kind 0 requires source types, 2 error types, and any other value resource types, so a
		// kind of 5 behaves exactly like 1.
		for (IResource resource : resourceData)
		{
			if (resource instanceof IFile)
			{
				switch (kind)
				{
					case 0:
						if (!(NaturalObjectTypes.getTypeByFile(((IFile) resource)).isSrcType()))
						{
							return false;
						}
						break;
					case 2:
						if (!(NaturalObjectTypes.getTypeByFile(((IFile) resource)).isErrType()))
						{
							return false;
						}
						break;
					default:
						if (!(NaturalObjectTypes.getTypeByFile(((IFile) resource)).isResType()))
						{
							return false;
						}
						break;
				}
			}
		}
		return true;
	}

	/**
	 * @return true if resourceData contains only files of the given type
	 */
	public static boolean containsOnlyFilesOfType(IResource[] resourceData, ENaturalObjectType type)
	{
		// Every entry must be a file whose type, as resolved by NaturalObjectTypes, is the given
		// type; a folder anywhere makes the result false.
		for (IResource resource : resourceData)
		{
			if (resource instanceof IFile)
			{
				if (type != NaturalObjectTypes.getTypeByFile(((IFile) resource)))
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Each string is checked as a local file-system path with java.io.File, but the same string
	 * becomes a workspace-root-relative Path for the handle; an entry that is not an existing
	 * regular file, including a missing one, becomes a folder handle. The result has the same
	 * length and order as the input.
	 */
	public static IResource[] getResourceDataFromFileData(String[] fileData)
	{
		IResource[] resourceData = new IResource[fileData.length];
		for (int index = 0; index < fileData.length; index++)
		{
			File file = new File(fileData[index]);
			if (file.isFile())
			{
				resourceData[index] = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(
							fileData[index]));
			}
			else
			{
				resourceData[index] = ResourcesPlugin.getWorkspace().getRoot().getFolder(
							new Path(fileData[index]));
			}
		}
		return resourceData;
	}

	/**
	 * @return all targets for copy or move
	 */
	public static IContainer[] getTargets(IResource[] resourceData, List<Object> selectedResources)
	{
		// Nearly every branch returns on the first pass, so only the first selected element
		// decides; the loop moves on only when an element resolves to no resource.
		for (Object o : selectedResources)
		{
			// A selected file is not a target itself, so its parent container is used instead.
			if (o instanceof INaturalNavigatorFile)
			{
				o = ((INaturalNavigatorFile) o).getParent();
			}
			IResource resource = getResource(o);
			// A closed project yields no targets.
			if (!(resource instanceof IProject && !((IProject) resource).isOpen()))
			{
				List<IContainer> targets = new ArrayList<IContainer>();
				// With root folders hidden, a Natural project stands for itself plus every
				// existing root folder named by the content provider factory, so all of them are
				// offered.
				if (resource instanceof IProject
						&& NaturalProject.isNaturalProject(((IProject) resource))
						&& NaturalNavigator.hideRootFolders())
				{
					targets.add((IContainer) resource);
					for (String rootFolder : NaturalNavigatorContentProviderFactory
								.getRootFolderNames())
					{
						IFolder folder = ((IProject) resource).getFolder(rootFolder);
						if (folder.exists())
						{
							targets.add(folder);
						}
					}
				}
				else if (!((o instanceof INaturalNavigatorNaturalProject) || (o instanceof INaturalNavigatorRootFolder))
							|| !(NaturalNavigator.isLibraryView())
							|| !(NaturalProject.isNaturalProject(resource.getProject()))
							|| !(NaturalProject.getNaturalProject(resource.getProject()).getRoot()
										.equals(resource)))
				{
					// A virtual library has no single folder: files may go into any of the
					// library's folders, and any non-file data is refused.
					if (o instanceof INaturalNavigatorLibrary
							&& ((INaturalNavigatorLibrary) o).isVirtual())
					{
						if (containsFilesOnly(resourceData))
						{
							targets.addAll(Arrays.asList(((INaturalNavigatorLibrary) o)
										.getNaturalLibrary().getFolders(null,
													ENaturalObjectType.ANY, false, true)));
						}
						else
						{
							return new IContainer[0];
						}
					}
					else if (o instanceof INaturalNavigatorGroupFolder
								&& ((INaturalNavigatorGroupFolder) o).isVirtual())
					{
						if (containsFilesOnly(resourceData))
						{
							INaturalNavigatorGroupFolder naturalNavigatorGroup = (INaturalNavigatorGroupFolder) o;
							if (naturalNavigatorGroup.getType().isResType()
										|| containsOnlyFilesOfType(resourceData, naturalNavigatorGroup
													.getType()))
							{
								INaturalNavigatorContainer naturalNavigatorContainer = naturalNavigatorGroup
															.getParent();
								if (naturalNavigatorContainer instanceof INaturalNavigatorLibrary)
								{
									targets.addAll(Arrays.asList(((INaturalNavigatorGroupFolder) o)
												.getNaturalLibrary().getFolders(null,
															ENaturalObjectType.ANY, false, true)));
								}
								else
								{
									targets.add((IContainer) resource);
								}
							}
							else
							{
								return new IContainer[0];
							}
						}
						else
						{
							return new IContainer[0];
						}
					}
					else
					{
						// From here on, a real folder's result is returned at once and is either
						// that folder alone or nothing.
						if (o instanceof INaturalNavigatorFolder && resource instanceof IFolder)
						{
							if (!(o instanceof INaturalNavigatorLibraryFolder)
										|| containsFilesOnly(resourceData)
										|| !(checkLibrary(resourceData,
													((INaturalNavigatorLibraryFolder) o)
																.getNaturalLibrary())))
							{
								// Sub-folders other than RES limit the kind of files: SRC maps to
								// 0 (source), ERR to 2 (error), and any other to 1, which
								// containsOnlyFilesOfKind treats as resource.
								if (NaturalLibrary.isSubFolder(((IFolder) resource))
											&& !(NaturalLibrary.isRESFolder(((IFolder) resource))))
								{
									IFolder folder = (IFolder) resource;
									int kind;
									if (NaturalLibrary.isSRCFolder(folder))
									{
										kind = 0;
									}
									else if (NaturalLibrary.isERRFolder(folder))
									{
										kind = 2;
									}
									else
									{
										kind = 1;
									}
									if (!(containsOnlyFilesOfKind(resourceData, kind)))
									{
										return new IContainer[0];
									}
								}
								else if (NaturalLibrary.isGroupNameFolder(((IFolder) resource))
											&& !(ENaturalObjectType.getTypeByGroupName(
														resource.getName()).isResType()))
								{
									if (containsFilesOnly(resourceData))
									{
										INaturalNavigatorFolder naturalNavigatorFolder = (INaturalNavigatorFolder) o;
										if (!(containsOnlyFilesOfType(resourceData, ENaturalObjectType
													.getTypeByGroupName(naturalNavigatorFolder
																.getFolder().getName()))))
										{
											return new IContainer[0];
										}
									}
									else
									{
										return new IContainer[0];
									}
								}
								targets.add((IContainer) resource);
								return targets.toArray(new IContainer[targets.size()]);
							}
							return new IContainer[0];
						}
						// For other elements a file resource is replaced by its parent, and an
						// element with no resource is skipped so the next selection is tried.
						if (resource != null && !(resource instanceof IContainer))
						{
							resource = resource.getParent();
						}
						if (resource == null)
						{
							continue;
						}
						targets.add((IContainer) resource);
					}
				}
				else if (containsLibrariesOnly(NaturalProject.getNaturalProject(resource.getProject()), resourceData))
				{
					targets.add((IContainer) resource);
				}
				else
				{
					return new IContainer[0];
				}
				return targets.toArray(new IContainer[targets.size()]);
			}
			else
			{
				return new IContainer[0];
			}
		}
		// Reached for an empty selection or when no selected element resolves to a resource.
		return new IContainer[0];
	}

	public static boolean isLinked(IResource[] resources)
	{
		for (int i = 0; i < resources.length; i++)
		{
			if (resources[i].isLinked())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null for anything that is not IAdaptable, including null; an adaptable may still
	 * return a null adapter.
	 */
	public static IResource getResource(Object o)
	{
		if (!(o instanceof IAdaptable))
		{
			return null;
		}
		return (((IAdaptable) o).getAdapter(IResource.class));
	}

	/**
	 * Containers in a Natural project that are folders, or the project's library root folder, get
	 * the Natural operation with cmd passed on. Anything else gets a platform operation: cmd 0
	 * copies, any other value moves.
	 */
	public static CopyFilesAndFoldersOperation createOperation(Shell shell, IContainer container, int cmd)
	{
		CopyFilesAndFoldersOperation operation = null;
		INaturalProject naturalProject = null;
		if (((naturalProject = NaturalProject.getNaturalProject(container.getProject())) != null)
					&& ((naturalProject.getProjectStructure().isLibraryRootFolder(container)) || container instanceof IFolder))
		{
			operation = new NaturalNavigatorCopyFilesAndFoldersOperation(shell, cmd);
		}
		else
		{
			if (cmd == 0)
			{
				operation = new CopyFilesAndFoldersOperation(shell);
			}
			else
			{
				operation = new MoveFilesAndFoldersOperation(shell);
			}
		}
		return operation;
	}
}
