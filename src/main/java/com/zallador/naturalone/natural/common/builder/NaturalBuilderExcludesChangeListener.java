package com.zallador.naturalone.natural.common.builder;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderManager;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderProcessVisitor;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectExcludesChangedListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * This class listens to changes in a project's excludes and performs the
 * required actions.
 */
public class NaturalBuilderExcludesChangeListener implements
		INaturalProjectExcludesChangedListener {

	/**
	 * Private constructor to prevent external instantiation. Use create().
	 */
	private NaturalBuilderExcludesChangeListener() {
	}

	/**
	 * Safely retrieves all files from the container determined by 'current',
	 * possibly recursing to sub-containers.
	 * 
	 * @param files
	 *            The collection of files.
	 * @param current
	 *            The base container from where the recursion is started.
	 * @param includeSubfolders
	 *            to include subfolders.
	 * @return Safe collection.
	 */
	private List<IFile> getFiles(List<IFile> files, IContainer current,
			boolean includeSubfolders) {

		// A null list lets callers start empty. One list is filled through the recursion and
		// returned.
		if (files == null) {
			files = new ArrayList<IFile>();
		}
		try {
			// Only IFolder members are descended, and only when includeSubfolders is set; other
			// container types are skipped.
			for (IResource member : current.members()) {
				if (member instanceof IFile) {
					files.add((IFile) member);
				} else if (includeSubfolders && (member instanceof IFolder)) {
					files = getFiles(files, (IContainer) member,
							includeSubfolders);
				}
			}
		} catch (CoreException e) {
			// A failing members() call is logged, and the files collected so far are still
			// returned, so the result may be partial.
			NaturalLog.logError(e);
		}
		return files;
	}

	/**
	 * Updates the excluded flag of the object's builder data. When an
	 * exclusion is removed, a modified or upload-pending object is processed
	 * again.
	 * 
	 * @param naturalBuilderManager
	 *            Natural Builder Manager.
	 * @param naturalObject
	 *            Natural object.
	 */

	private void handleExclusionChange(
			NaturalBuilderManager naturalBuilderManager,
			INaturalObject naturalObject) {

		// Files that map to no Natural object are skipped.
		if (naturalObject == null) {
			return;
		}

		try {
			NaturalBuilderObject builderObject = NaturalBuilderObject
					.getBuilderObject(naturalObject);

			// The manager is marked dirty only when the excluded flag actually flips, not on every
			// call.
			if (naturalBuilderManager.getNaturalProject().getProjectExcludes()
					.isExcluded(naturalObject)) {
				if (!(builderObject.isExcludedFlag())) {
					builderObject.setExcluded();
					naturalBuilderManager.setDirty();
				}
			} else {
				if (builderObject.isExcludedFlag()) {
				// Both flags are captured before resetExcluded runs, so the decision below uses
				// the state held while excluded.
				boolean isModified = builderObject.isModifiedFlag();
				boolean isUploadCommand = builderObject.isUploadCommand();
				builderObject.resetExcluded();
					naturalBuilderManager.setDirty();
					if (isModified || isUploadCommand) {
						// A modified or upload-pending object is processed right away once it is
						// no longer excluded.
						NaturalBuilderProcessVisitor processVisitor = new NaturalBuilderProcessVisitor(
								naturalBuilderManager.getNaturalBuilder());
						processVisitor.visit(naturalObject);
					}
				}
			}

		} catch (NaturalObjectException e) {
			NaturalLog.logError(e);
		}

	}

	/**
	 * Returns a new instance of the NaturalBuilderExcludesChangeListener
	 * class.
	 * 
	 * @return Reference to NaturalBuilderExcludesChangeListener.
	 */
	public static NaturalBuilderExcludesChangeListener create() {
		return new NaturalBuilderExcludesChangeListener();
	}

	@Override
	public void listen(IResource resource, boolean
	includeSubFolders) {

		if (resource == null) {
			return;
		}
		// Only files and containers are handled; other resource types are ignored.
		if (!(resource instanceof IFile) && !(resource instanceof IContainer)) {
			return;
		}

		INaturalBuilder naturalBuilder = NaturalBuilder
				.getNaturalBuilder(resource.getProject());
		if (naturalBuilder == null) {
			return;
		}

		NaturalBuilderManager naturalBuilderManager = naturalBuilder
				.getNaturalBuilderManager();
		if (naturalBuilderManager == null) {
			return;
		}

		IFile[] files = null;

		// A container is expanded to its files; an empty container gives an empty array and no
		// work.
		if (resource instanceof IContainer) {
			List<IFile> fileList = getFiles(null, (IContainer) resource,
					includeSubFolders);
			files = fileList.toArray(new IFile[0]);
		} else {
			files = new IFile[] { (IFile) resource };
		}

		if (files == null) {
			return;
		}

		for (IFile file : files) {
			handleExclusionChange(naturalBuilderManager,
					naturalBuilder.getNaturalObject(file));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void listen(INaturalLibrary naturalLibrary) {

		if (naturalLibrary == null) {
			return;
		}

		INaturalBuilder naturalBuilder = NaturalBuilder
				.getNaturalBuilder(naturalLibrary.getNaturalProject());
		if (naturalBuilder == null) {
			return;
		}

		NaturalBuilderManager naturalBuilderManager = naturalBuilder
				.getNaturalBuilderManager();
		if (naturalBuilderManager == null) {
			return;
		}

		List<IFile> files = null;

		// Library folders are scanned without recursion into subfolders.
		for (IFolder folder : naturalLibrary.getFolders(null)) {
			files = getFiles(files, folder, false);
		}

		// The list stays null when the library has no folders.
		if (files == null) {
			return;
		}

		for (IFile file : files) {
			handleExclusionChange(naturalBuilderManager,
					naturalBuilder.getNaturalObject(file));
		}
	}
}
