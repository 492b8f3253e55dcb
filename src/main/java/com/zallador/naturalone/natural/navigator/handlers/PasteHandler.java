/*
 * Pastes clipboard contents into the navigator and decides whether pasting is enabled. Clipboard
 * data arrives either as workspace resources or as file-system paths. A separate NNVTransfer entry
 * holding the word "Cut" marks a cut, which execute hands to the operation factory as paste mode
 * 1. isEnabled and execute both derive candidate target containers from the clipboard data and the
 * current selection through NaturalNavigatorUtil.getTargets. When several candidates remain,
 * execute asks the user to pick one in a dialog labelled by the inner label provider, and after a
 * cut is pasted the clipboard is emptied.
 */
package com.zallador.naturalone.natural.navigator.handlers;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.navigator.handlers.misc.NNVTransfer;
import com.zallador.naturalone.natural.navigator.handlers.misc.NaturalNavigatorCopyProjectOperation;
import com.zallador.naturalone.natural.navigator.main.NaturalNavigatorUtil;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.actions.CopyFilesAndFoldersOperation;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ResourceTransfer;

public class PasteHandler extends AbstractClipboardHandler {
	/**
	 * Icons are cached in static fields the first time they are requested and are then shared by
	 * every handler instance; the registry belongs to NaturalCommonPlugin.
	 */
	private static ImageRegistry imageRegistry;
	private static Image projectImage;
	private static Image libraryImage;
	private static Image libraryFolderImage;

	private static ImageRegistry getImageRegistry() {
		if (imageRegistry == null) {
			imageRegistry = NaturalCommonPlugin.getDefault().getImageRegistry();
		}
		return imageRegistry;
	}

	private static Image getProjectImage() {
		if (projectImage == null) {
			projectImage = getImageRegistry().get("NATURAL_PROJECT");
		}
		return projectImage;
	}

	private static Image getLibraryImage() {
		if (libraryImage == null) {
			libraryImage = getImageRegistry().get("NATURAL_LIBRARY");
		}
		return libraryImage;
	}

	private static Image getLibraryFolderImage() {
		if (libraryFolderImage == null) {
			libraryFolderImage = getImageRegistry().get("NATURAL_LIBRARYFOLDER");
		}
		return libraryFolderImage;
	}

	/**
	 * Labels the destination choices in the folder-selection dialog. The text is the full
	 * workspace path, so two folders with the same name in different projects stay
	 * distinguishable. The images mark Natural projects, libraries and library subfolders, and
	 * fall back to the decorated workbench icons otherwise.
	 */
	private class SelectContainerDialogLabelProvider extends LabelProvider {
		ILabelProvider labelProvider = null;

		private ILabelProvider getLabelProvider() {
			if (labelProvider == null) {
				labelProvider = WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider();
			}

			return labelProvider;
		}

		@Override
		public void dispose() {
			getLabelProvider().dispose();
		}

		@Override
		public Image getImage(Object element) {
			IResource resource = getResource(element);
			if (resource == null) {
				return getLabelProvider().getImage(element);
			}
			// Resources outside a Natural project keep their ordinary workbench icon.
			INaturalProject naturalProject = NaturalProject.getNaturalProject(((IResource) element).getProject());
			if (naturalProject == null) {
				return getLabelProvider().getImage(element);
			}
			if (resource instanceof IProject) {
				return getProjectImage();
			}

			if (resource instanceof IFolder) {
				IFolder folder = (IFolder) resource;
				// A folder gets the library icon when it is the library root folder or is itself a
				// library. A folder inside a library that is neither gets the library-folder icon,
				// and a folder outside any library keeps its workbench icon.
				if (naturalProject.getProjectStructure().isLibraryRootFolder(folder)) {
					return getLibraryImage();
				}
				INaturalLibrary nGBDCLibrary = naturalProject.getProjectStructure().findNaturalLibrary(folder);
				if (nGBDCLibrary == null) {
					return getLabelProvider().getImage(element);
				}
				if (NaturalLibrary.isLibrary(folder)) {
					return getLibraryImage();
				}
				return getLibraryFolderImage();
			}
			return getLabelProvider().getImage(element);
		}

		@Override
		public String getText(Object element) {
			if (element instanceof IContainer) {
				return ((IContainer) element).getFullPath().toString();
			}
			return getLabelProvider().getText(element);
		}
	}

	/**
	 * Converts clipboard file paths to workspace resources before resolving the destination.
	 */
	private IContainer getContainer(String[] aFileData) {
		return getContainer(NaturalNavigatorUtil.getResourceDataFromFileData(aFileData));
	}

	/**
	 * Resolves where to paste: no candidate gives null, exactly one is used directly, and two or
	 * more open a single-choice dialog with the first preselected. Cancelling leaves
	 * getFirstResult without a container, so null is returned and execute pastes nothing. Any
	 * exception is logged and also yields null.
	 */
	private IContainer getContainer(IResource[] aResourceData) {
		try {
			List<Object> selectedResources = getStructuredSelection().toList();
			IContainer[] targetContainers = NaturalNavigatorUtil.getTargets(aResourceData, selectedResources);
			if (targetContainers.length == 0) {
				return null;
			}
			if (targetContainers.length == 1) {
				return targetContainers[0];
			}
			// show the user a select container dialog
			ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(),
					new SelectContainerDialogLabelProvider());
			dialog.setTitle("Folder Selection");
			dialog.setMessage("Select destination folder");
			dialog.setElements(targetContainers);
			dialog.setMultipleSelection(false);
			dialog.setInitialElementSelections(Arrays.asList(new IContainer[] { targetContainers[0] }));
			dialog.setSize(100, 20);
			dialog.open();
			Object result = dialog.getFirstResult();
			if (!(result instanceof IContainer)) {
				return null;
			}
			return (IContainer) result;
		} catch (Exception e) {
			NaturalLog.logError(e);
		}
		return null;
	}

	@Override
	protected boolean isEnabled(ISelection aSelection) {
		if (!super.isEnabled(aSelection)) {
			return false;
		}
		final IResource[][] clipboardData = new IResource[1][];
		// The clipboard is read inside syncExec on the display thread, as SWT requires. The
		// one-element array carries the result out of the Runnable, because a captured local
		// cannot be reassigned.
		getShell().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				ResourceTransfer resTransfer = ResourceTransfer.getInstance();
				clipboardData[0] = (IResource[]) getClipboard().getContents(resTransfer);
			}
		});
		IResource[] resourceData = clipboardData[0];
		// Whether this is a project paste is decided by the first entry alone; after that, every
		// entry must be an open project. For example, a project plus a folder, or a closed
		// project, disables the command. True is returned without a target because execute copies
		// projects without one.
		boolean isProjectRes = resourceData != null && resourceData.length > 0
				&& (resourceData[0].getType() == IResource.PROJECT);
		if (isProjectRes) {
			for (int i = 0; i < resourceData.length; i++) {
				if (resourceData[i].getType() != IResource.PROJECT || !((IProject) resourceData[i]).isOpen()) {
					return false;
				}
			}
			return true;
		}

		// Without resources, the clipboard must offer file-system paths, which are then mapped to
		// workspace resources.
		if (resourceData == null) {
			TransferData[] transfers = getClipboard().getAvailableTypes();
			if (transfers == null) {
				return false;
			}
			FileTransfer fileTransfer = FileTransfer.getInstance();
			boolean validTransfer = false;
			for (int i = 0; i < transfers.length; i++) {
				if (fileTransfer.isSupportedType(transfers[i])) {
					validTransfer = true;
				}
			}
			if (!validTransfer) {
				return false;
			}
			resourceData = NaturalNavigatorUtil.getResourceDataFromFileData((String[]) getClipboard().getContents(
					fileTransfer));
		}

		List<Object> selectedResources = getStructuredSelection().toList();
		IContainer[] targetContainers = NaturalNavigatorUtil.getTargets(resourceData, selectedResources);
		if (targetContainers.length == 0) {
			return false;
		}

		boolean validTarget = false;
		// With a multiple selection, a target only counts when every selected item is a file whose
		// parent is that target, that is, the files were selected inside the destination folder.
		for (IContainer targetContainer : targetContainers) {
			List selResources = getStructuredSelection().toList();
			if (selResources.size() > 1) {
				boolean skip = false;
				for (Object o : selResources) {
					IResource resource = getResource(o);
					if (resource.getType() != IResource.FILE) {
						skip = true;
						break;
					}
					if (!targetContainer.equals(resource.getParent())) {
						skip = true;
						break;
					}
				}
				if (skip) {
					continue;
				}
			}
			if (resourceData == null) {
				validTarget = true;
				break;
			}
			// Linked resources may only be pasted into a project or a folder, which excludes the
			// workspace root as a target.
			if (NaturalNavigatorUtil.isLinked(resourceData) && targetContainer.getType() != IResource.PROJECT
					&& targetContainer.getType() != IResource.FOLDER) {
				continue;
			}
			// A folder cannot be its own destination: pasting folder A while A is a candidate
			// skips A and tries the next candidate.
			if (targetContainer.getType() == IResource.FOLDER) {
				boolean skip = false;
				for (int i = 0; i < resourceData.length; i++) {
					if (targetContainer.equals(resourceData[i])) {
						skip = true;
						break;
					}
				}
				if (skip) {
					continue;
				}
				return true;
			}
			return true;
		}
		return validTarget;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		NNVTransfer nnvTransfer = NNVTransfer.getInstance();
		String command = (String) getClipboard().getContents(nnvTransfer);
		// 0 = copy, 1 = cut
		int pasteMode = 0;
		// Only the exact string "Cut" selects mode 1; a missing or different entry keeps mode 0.
		if (command != null && command.equals("Cut")) {
			pasteMode = 1;
		}

		ResourceTransfer resTransfer = ResourceTransfer.getInstance();
		IResource[] resourceData = (IResource[]) getClipboard().getContents(resTransfer);
		if (resourceData != null && resourceData.length > 0) {
			// As in isEnabled, the first resource decides the project path. Each project is copied
			// through its own project-copy operation, and no target container is asked for.
			if (resourceData[0].getType() == IResource.PROJECT) {
				for (int i = 0; i < resourceData.length; i++) {
					NaturalNavigatorCopyProjectOperation operation = new NaturalNavigatorCopyProjectOperation(getShell());
					operation.copyProject((IProject) resourceData[i]);
				}
			} else {
				IContainer container = getContainer(resourceData);
				if (container == null) {
					return null;
				}
				// pasteMode is handed to NaturalNavigatorUtil.createOperation, which builds the
				// operation used for this target container.
				CopyFilesAndFoldersOperation operation = NaturalNavigatorUtil.createOperation(getShell(), container,
						pasteMode);
				operation.copyResources(resourceData, container);
			}
			// Runs before returning, so resources taken by a cut are pasted only once.
			clearClipboardForCut(pasteMode);
			return null;
		}

		FileTransfer fileTransfer = FileTransfer.getInstance();
		String[] fileData = (String[]) getClipboard().getContents(fileTransfer);
		// Pastes file-system paths; with neither resources nor paths on the clipboard, only the
		// cut cleanup below runs.
		if (fileData != null) {
			IContainer container = getContainer(fileData);
			if (container == null) {
				return null;
			}
			CopyFilesAndFoldersOperation operation = NaturalNavigatorUtil.createOperation(getShell(), container,
					pasteMode);
			operation.copyFiles(fileData, container);
		}

		clearClipboardForCut(pasteMode);
		return null;
	}

	/**
	 * After a cut, replaces the clipboard with a single empty NNVTransfer entry. SWT's setContents
	 * drops the earlier resource and file data, so a second paste finds nothing to move. In copy
	 * mode the clipboard is left untouched so it can be pasted repeatedly.
	 */
	private void clearClipboardForCut(int pasteMode) {
		if (pasteMode == 1) {
			getClipboard().setContents(new Object[] { "" }, new Transfer[] { NNVTransfer.getInstance() }); //$NON-NLS-1$
		}
	}
}
