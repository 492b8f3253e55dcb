package com.zallador.naturalone.natural.profiler.main;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Class used to handle file operations inside a project in Workspace
 * 
 */
public class FileUtil {

	/**
	 * Search for the first IFile named fileName in IFolder or subFolders
	 * 
	 * @param folder
	 *            The folder source
	 * @param fileName
	 *            The file to be find
	 * @return The File
	 */
	public static IFile findFileInFolder(IFolder folder, final String fileName) {
		// The direct child is checked first, so a match at this level wins over nested ones;
		// otherwise the search goes depth-first in members() order.
		IFile file = folder.getFile(fileName);
		if (file.exists())
			return file;
		try {
			for (IResource t : folder.members()) {
				if (t instanceof IFolder) {
					final IFile fileInSubfolder = findFileInFolder((IFolder) t, fileName);
					if (fileInSubfolder != null)
						return fileInSubfolder;
				}
			}
		} catch (final CoreException e) {
			throw new RuntimeException(e);
		}
		// Reached only when no folder in the whole subtree holds a file of that name.
		return null;
	}

	/**
	 * Creates all missing parent folders of the resource, up to the project.
	 * 
	 * @param res
	 *            The resource whose parent folders shall exist
	 */
	public static void makeSureParentsExist(final IResource res) {
		final IContainer parent = res.getParent();
		// Recursion stops at the project, which is never created here.
		if (parent.getProject().equals(parent)) // project was reached
			return;
		// Ancestors are handled before this parent, so folders get created top-down and each
		// create finds its own parent present.
		makeSureParentsExist(parent);
		// The cast assumes every container below the project is a folder.
		if (!parent.exists()) {
			try {
				((IFolder) parent).create(true, true, null);
			} catch (final CoreException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Deletes the file, if it exists, in the current workspace.
	 * 
	 * @param file
	 *            The file to delete.
	 * @param deleteEmptyParent
	 *            If true also deletes the direct parent folder if it is empty
	 *            as a result of the deletion.
	 */
	public static void deleteFile(final IFile file, final boolean deleteEmptyParent) {
		try {
			if (file.exists()) {
				file.delete(true, null);
			}
			if (!deleteEmptyParent) {
				return;
			}
			// Runs even if the file did not exist, so an already empty parent is still removed.
			if (file.getParent().exists()) {
				if (file.getParent().members().length == 0) {
					file.getParent().delete(true, null);
				}
			}
		} catch (final CoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sets the content of the IFile.
	 * 
	 * @param file
	 *            The IFile to be assigned to .
	 * @param stream
	 *            The new contents of the IFile.
	 */
	public static void setFileContents(final IFile file, final InputStream stream) {
		try {
			if (file.exists()) {
				file.setContents(stream, true, false, null);
			} else {
				// create fails when parent folders are missing, so they are made first.
				makeSureParentsExist(file);
				file.create(stream, true, null);
			}
		} catch (final CoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sets the content of the IFile with a String.
	 * 
	 * @param file
	 *            The IFile to be assigned to .
	 * @param content
	 *            The String contening the new contents of the IFile.
	 */
	public static void setFileContents(final IFile file, final String content) {
		// getBytes() uses the platform default charset.
		setFileContents(file, new ByteArrayInputStream(content.getBytes()));
	}
}
