/*
 * Takes part in a rename of a folder under a Natural project's library root, and rewrites the
 * project's paths file so that the old folder is assigned the new library name. initialize decides
 * whether to take part and records the original folder and library. createPreChange then builds
 * the paths-file edit from that recorded folder, so initialize must have accepted the element
 * first. createChange contributes nothing, so all of the work is done in the pre-change.
 */
package com.zallador.naturalone.natural.refactor.rename;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.internal.INaturalNavigatorRenameArguments;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectStructure;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameArguments;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEditGroup;

/**
 * The rename participant for library folder renames.
 */
public class NaturalRefactorRenameLibraryFolderParticipant extends
		AbstractNaturalRefactorRenameParticipant {

	/**
	 * Stays null when NaturalLibrary.create fails in initialize.
	 */
	private INaturalLibrary originalNaturalLibrary;
	/**
	 * Set in initialize and read by getPathFileChange; it is null until initialize gets past its
	 * early checks.
	 */
	private IFolder originalFolder;

	/**
	 * Gets the original Natural Library.
	 * 
	 * @return the original Natural Library
	 */
	private INaturalLibrary getOriginalNaturalLibrary() {
		return originalNaturalLibrary;
	}

	/**
	 * Sets the original Natural Library.
	 * 
	 * @param oldNaturalLibrary
	 *            the original Natural Library
	 */
	private void setOriginalNaturalLibrary(INaturalLibrary oldNaturalLibrary) {
		this.originalNaturalLibrary = oldNaturalLibrary;
	}

	/**
	 * Sets the original workspace folder.
	 * 
	 * @param originalFolder
	 *            the original folder
	 */
	private void setOriginalFolder(IFolder originalFolder) {
		this.originalFolder = originalFolder;
	}

	/**
	 * Returns the original workspace folder.
	 * 
	 * @return the original folder
	 */
	private IFolder getOriginalFolder() {
		return originalFolder;
	}

	/**
	 * Returns the path file change.
	 * 
	 * @return the path file change, or <code>null</code> if no change is
	 *         predicted
	 */
	private Change getPathFileChange() {

		try {
			// The cast depends on initialize having accepted only
			// INaturalNavigatorRenameArguments.
			INaturalNavigatorRenameArguments arguments = (INaturalNavigatorRenameArguments) getArguments();
			String newlibraryName = arguments.getNewNaturalResourceName();
			IFolder newFolder = (IFolder) arguments
					.getNewNaturalNavigatorResource().getResource();
			String changeName = "Assign library name '" + newlibraryName
					+ "' to folder '" + newFolder.getName() + "'";
			INaturalProject naturalProject = NaturalProject
					.getNaturalProject(getOriginalFolder().getProject());
			NaturalProjectStructure projectStructure = NaturalProjectStructure
					.getInstance(naturalProject);
			// The paths file location comes from the project structure as a file system path, and
			// is mapped to a workspace IFile below so that TextFileChange can edit it.
			File file = new File(projectStructure.getPathsFilePath());
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IPath location = Path.fromOSString(file.getAbsolutePath());
			IFile pathFile = workspace.getRoot()
					.getFileForLocation(location);
			TextFileChange change = new TextFileChange(changeName, pathFile);
			change.setTextType("natural"); //$NON-NLS-1$
			IFolder oldFolder = getOriginalFolder();
			// The in-memory structure is updated, keyed by the folder as it was before the rename,
			// before it is serialized into the new file contents.
			projectStructure.set(oldFolder, newlibraryName);
			String newPathFileContents = projectStructure.getContents();
			MultiTextEdit edit = new MultiTextEdit();
			// Replaces the whole file from offset 0 to its current length on disk; for example, a
			// 120-byte paths file yields ReplaceEdit(0, 120, newPathFileContents).
			edit.addChild(new ReplaceEdit(0, (int) file.length(),
					newPathFileContents));
			change.setEdit(edit);
			change.addTextEditGroup(new TextEditGroup(changeName, edit));
			return change;
		} catch (Exception e) {
			// Any failure is logged and reported as no change by returning null.
			NaturalLog.logError(e);
		}
		return null;
	}

	@Override
	public RefactoringStatus checkConditions(IProgressMonitor monitor,
			CheckConditionsContext context) throws OperationCanceledException {
		return super.checkConditions(monitor, context);
	}

	@Override
	public Change createPreChange(IProgressMonitor pm) throws CoreException,
			OperationCanceledException {
		// Returned as a pre-change, so the paths file is rewritten before the main rename change
		// runs.
		return getPathFileChange();
	}

	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException,
			OperationCanceledException {
		// No change is contributed after the main rename.
		return null;
	}

	@Override
	protected boolean initialize(Object element) {
		if (!super.initialize(element)) {
			return false;
		}

		// Only folders qualify; file renames are declined here.
		if (!(element instanceof IFolder)) {
			return false;
		}
		IFolder folder = (IFolder) element;
		RenameArguments arguments = getArguments();

		// The new library name is read only from these Natural-specific arguments, so other
		// argument types are declined.
		if (!(arguments instanceof INaturalNavigatorRenameArguments)) {
			return false;
		}

		INaturalNavigatorRenameArguments naturalArguments = (INaturalNavigatorRenameArguments) arguments;
		INaturalProject naturalProject = NaturalProject.getNaturalProject(folder
				.getProject());

		// Folders outside a Natural project are declined.
		if (naturalProject == null) {
			return false;
		}

		// The trailing "/" stops a sibling folder whose name merely begins with the library root
		// name from matching.
		if (!folder.getFullPath().toString().
				startsWith(naturalProject.getProjectStructure().getLibraryRootFolderName() + "/")) { //$NON-NLS-1$
			return false;
		}
		// The participant declines when NaturalLibrary.checkName returns true for the new folder's
		// name.
		if (NaturalLibrary.checkName(naturalProject, (naturalArguments
				.getNewNaturalNavigatorResource().getResource().getName()))) {
			return false;
		}
		String originalLibraryName;
		try {
			setOriginalFolder(folder);
			setOriginalNaturalLibrary(NaturalLibrary.create(folder));
			originalLibraryName = getOriginalNaturalLibrary().getName();
		} catch (NaturalLibraryException e) {
			setOriginalNaturalLibrary(null);
			originalLibraryName = ""; //$NON-NLS-1$
		}
		String newLibraryName = naturalArguments.getNewNaturalResourceName();

		// Declines when the library name would not change, because the paths file would then stay
		// the same.
		if (originalLibraryName.equals(newLibraryName)) {
			return false;
		}

		return true;
	}
}
