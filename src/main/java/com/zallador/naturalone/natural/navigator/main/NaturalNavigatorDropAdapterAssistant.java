/*
 * Lets the common navigator accept drops of local selections, workspace resources and file-system
 * paths onto resources. validateDrop and validatePluginTransferDrop only decide whether a drop may
 * happen, while handleDrop and handlePluginTransferDrop carry it out. All four resolve the target
 * through getActualTarget, so dropping on a file means dropping into its parent. The SWT drop
 * operation is mapped to mode 0 for copy or 1 for cut, and link drops are refused. Projects go
 * through the project-copy operation, other resources and files through the operation
 * NaturalNavigatorUtil.createOperation builds, and the target is refreshed one level deep
 * afterwards.
 */
package com.zallador.naturalone.natural.navigator.main;

import com.zallador.naturalone.natural.navigator.handlers.misc.NNVTransfer;
import com.zallador.naturalone.natural.navigator.handlers.misc.NaturalNavigatorCopyProjectOperation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.actions.CopyFilesAndFoldersOperation;
import org.eclipse.ui.actions.MoveFilesAndFoldersOperation;
import org.eclipse.ui.navigator.CommonDropAdapter;
import org.eclipse.ui.navigator.CommonDropAdapterAssistant;
import org.eclipse.ui.part.ResourceTransfer;

public class NaturalNavigatorDropAdapterAssistant extends CommonDropAdapterAssistant {
    /**
     * Shared empty result, returned when the local selection is not structured.
     */
    private static final IResource[] NO_RESOURCES = new IResource[0];
    /**
     * Returned by the operation mapping for link drops; callers answer it with CANCEL_STATUS.
     */
    private static final int INVALID_COMMAND = -1;

    @Override
    public boolean isSupportedType(TransferData aTransferType) {
        return super.isSupportedType(aTransferType) || FileTransfer.getInstance().isSupportedType(aTransferType)
                || NNVTransfer.getInstance().isSupportedType(aTransferType);
    }

    @Override
    public IStatus validateDrop(Object aTarget, int aDropOperation, TransferData aTransferType) {
        // must have a target to continue
        IResource targetResource = NaturalNavigatorUtil.getResource(aTarget);
        // The instanceof test also rejects a null result.
        if (!(targetResource instanceof IResource)) {
            return Status.CANCEL_STATUS;
        }
        // if the target is not accessible then disallow the drop
        if (!targetResource.isAccessible()) {
            return Status.CANCEL_STATUS;
        }
        IContainer destination = getActualTarget(targetResource);
        // can't copy or move to the workspace
        if (destination.getType() == IResource.ROOT) {
            return Status.CANCEL_STATUS;
        }
        int naturalNavigatorOperation = dndOperation2NaturalNavigatorOperation(aDropOperation);
        // abort if invalid command
        if (naturalNavigatorOperation == INVALID_COMMAND) {
            return Status.CANCEL_STATUS;
        }
        // getTargets expects a list of selected objects, so the single drop target is wrapped in a
        // list.
        List<Object> targetResources = new ArrayList<>();
        targetResources.add(targetResource);
        boolean isAllowed = false;
        String message = null;
        // validate resources from the local selection
        if (LocalSelectionTransfer.getTransfer().isSupportedType(aTransferType)) {
            IResource[] dragResources = getSelectedResources();
            IContainer[] targetContainers = NaturalNavigatorUtil.getTargets(dragResources, targetResources);
            // A true result means at least one target container exists, so targetContainers[0]
            // below always finds an element.
            boolean validTarget = isValidTargetContainer(dragResources, targetContainers);
            isAllowed = validTarget;
            if (isAllowed) {
                CopyFilesAndFoldersOperation operation = NaturalNavigatorUtil.createOperation(getShell(),
                        targetContainers[0], naturalNavigatorOperation);
                // validateDestination returns an error message or null; only null allows the drop.
                message = operation.validateDestination(destination, dragResources);
                isAllowed = message == null;
            }
        }
        // validate files dropped from the file system
        else if (FileTransfer.getInstance().isSupportedType(aTransferType)) {
            // A null result from nativeToJava is replaced by an empty array before validation.
            String[] sourceNames = (String[]) FileTransfer.getInstance().nativeToJava(aTransferType);
            if (sourceNames == null) {
                sourceNames = new String[0];
            }
            CopyFilesAndFoldersOperation operation = NaturalNavigatorUtil.createOperation(getShell(), destination,
                    naturalNavigatorOperation);
            message = operation.validateImportDestination(destination, sourceNames);
            isAllowed = message == null;
        }

        return (isAllowed ? Status.OK_STATUS : Status.CANCEL_STATUS);
    }

    /**
     * Returns true at the first target container that is not skipped, and false when every
     * container is skipped or the array is empty. With null drag resources, the first container is
     * enough. Otherwise a container is skipped when the resources are linked and it is neither a
     * project nor a folder, or when it is a folder equal to the actual target of any dragged
     * resource. For example, dragging folder A, or a file directly inside A, onto A skips A.
     */
    private boolean isValidTargetContainer(IResource[] aDragResources, IContainer[] aTargetContainers) {
        boolean validTarget = false;
        for (IContainer targetContainer : aTargetContainers) {
            if (aDragResources != null) {
                if (NaturalNavigatorUtil.isLinked(aDragResources) && targetContainer.getType() != IResource.PROJECT
                        && targetContainer.getType() != IResource.FOLDER) {
                    continue;
                }
                if (targetContainer.getType() == IResource.FOLDER) {
                    boolean skip = false;
                    for (int i = 0; i < aDragResources.length; i++) {
                        IContainer dragResource = getActualTarget(aDragResources[i]);
                        if (targetContainer.equals(dragResource)) {
                            skip = true;
                            break;
                        }
                    }
                    if (skip) {
                        continue;
                    }
                    validTarget = true;
                } else {
                    validTarget = true;
                }
            }
            validTarget = true;
            break;
        }
        return validTarget;
    }

    @Override
    public IStatus handleDrop(CommonDropAdapter aDropAdapter, DropTargetEvent aDropTargetEvent, Object aTarget) {
        if (aTarget == null || aDropTargetEvent.data == null) {
            return Status.CANCEL_STATUS;
        }

        int naturalNavigatorOperation = dndOperation2NaturalNavigatorOperation(aDropAdapter.getCurrentOperation());
        // abort if invalid command
        if (naturalNavigatorOperation == INVALID_COMMAND) {
            return Status.CANCEL_STATUS;
        }

        IResource[] resources = null;
        TransferData currentTransfer = aDropAdapter.getCurrentTransfer();
        // For a local selection, the resources come from the selection transfer rather than the
        // event data. detail is set to DROP_NONE so the drag source is not told a move happened on
        // its side; moving is left to the operation below.
        if (LocalSelectionTransfer.getTransfer().isSupportedType(currentTransfer)) {
            resources = getSelectedResources();
            aDropTargetEvent.detail = DND.DROP_NONE;
        }
        else if (ResourceTransfer.getInstance().isSupportedType(currentTransfer)) {
            resources = (IResource[]) aDropTargetEvent.data;
        }
        // file transfers copy the dropped files, resource transfers copy or move resources
        if (FileTransfer.getInstance().isSupportedType(currentTransfer)) {
            performFileDrop(aDropAdapter, aDropTargetEvent.data, naturalNavigatorOperation);
        } else if (LocalSelectionTransfer.getTransfer().isSupportedType(currentTransfer)
                || ResourceTransfer.getInstance().isSupportedType(currentTransfer)) {
            performResourceCopyOrMove(aDropAdapter, resources, naturalNavigatorOperation);
        }

        // The refresh runs one level deep so new children of the target appear. A CoreException
        // from it is ignored because the drop itself has already been performed; a transfer of
        // neither kind above still reaches this refresh and returns OK.
        IResource targetResource = NaturalNavigatorUtil.getResource(aTarget);
        IContainer target = getActualTarget(targetResource);
        if (target != null && target.isAccessible()) {
            try {
                target.refreshLocal(IResource.DEPTH_ONE, null);
            } catch (CoreException e) {
            }
        }
        return Status.OK_STATUS;
    }

    @Override
    public IStatus validatePluginTransferDrop(IStructuredSelection aDragSelection, Object aDropTarget) {
        if (!(aDropTarget instanceof IResource)) {
            return Status.CANCEL_STATUS;
        }
        IResource resource = (IResource) aDropTarget;
        // if the target is not accessible then disallow the drop
        if (!resource.isAccessible()) {
            return Status.CANCEL_STATUS;
        }
        IContainer destination = getActualTarget(resource);
        // can't copy or move to the workspace
        if (destination.getType() == IResource.ROOT) {
            return Status.CANCEL_STATUS;
        }

        String message = null;
        boolean isAllowed = false;
        IResource[] selectedResources = getSelectedResources(aDragSelection);
        if (selectedResources.length == 0) {
            return Status.CANCEL_STATUS;
        }
        MoveFilesAndFoldersOperation operation = new MoveFilesAndFoldersOperation(getShell());
        message = operation.validateDestination(destination, selectedResources);
        isAllowed = message == null;
        return (isAllowed ? Status.OK_STATUS : Status.CANCEL_STATUS);
    }

    @Override
    public IStatus handlePluginTransferDrop(IStructuredSelection aDragSelection, Object aDropTarget) {
        IContainer target = getActualTarget((IResource) aDropTarget);
        IResource[] resources = getSelectedResources(aDragSelection);
        MoveFilesAndFoldersOperation operation = new MoveFilesAndFoldersOperation(getShell());
        operation.copyResources(resources, target);
        if (target != null && target.isAccessible()) {
            try {
                target.refreshLocal(IResource.DEPTH_ONE, null);
            } catch (CoreException e) {
            }
        }
        return Status.OK_STATUS;
    }

    // if the target is a file, return the file's parent.
    private IContainer getActualTarget(IResource mouseTarget) {
        if (mouseTarget.getType() == IResource.FILE) {
            return mouseTarget.getParent();
        }
        // Any other type is cast to IContainer, so a project, a folder or the workspace root comes
        // back unchanged.
        return (IContainer) mouseTarget;
    }

    // return the valid resources from the transfer (LocalSelectionTransfer).
    private IResource[] getSelectedResources() {
        ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
        if (selection instanceof IStructuredSelection) {
            return getSelectedResources((IStructuredSelection) selection);
        }
        return NO_RESOURCES;
    }

    // return the resources, or resources adapted from, the selection.
    private IResource[] getSelectedResources(IStructuredSelection aSelection) {
        // Plain resources are kept, adaptable objects are replaced by their IResource adapter, and
        // anything else is dropped, in selection order. For example, a file, a non-adaptable
        // object and an adaptable folder yield two resources.
        ArrayList<Object> selectedResources = new ArrayList<>();
        Iterator<?> i = aSelection.iterator();
        while (i.hasNext()) {
            Object o = i.next();
            if (o instanceof IResource) {
                selectedResources.add(o);
            } else if (o instanceof IAdaptable) {
                IAdaptable adaptable = (IAdaptable) o;
                IResource adaptedResource = adaptable.getAdapter(IResource.class);
                if (adaptedResource != null) {
                    selectedResources.add(adaptedResource);
                }
            }
        }
        return selectedResources.toArray(new IResource[selectedResources.size()]);
    }

    // performs a file drop
    private IStatus performFileDrop(CommonDropAdapter anAdapter, Object data, int aMode) {
        // The target is read from the adapter's current target rather than from handleDrop's
        // argument, then narrowed to a container; the paths in data go to the operation's
        // copyFiles.
        IResource target = NaturalNavigatorUtil.getResource(anAdapter.getCurrentTarget());
        String[] fileData = (String[]) data;
        IContainer container = getActualTarget(target);
        CopyFilesAndFoldersOperation operation = NaturalNavigatorUtil.createOperation(getShell(), container, aMode);
        operation.copyFiles(fileData, container);
        return Status.OK_STATUS;
    }

    // performs a resource copy/move
    private IStatus performResourceCopyOrMove(CommonDropAdapter dropAdapter, IResource[] sources, int aMode) {
        IResource target = NaturalNavigatorUtil.getResource(dropAdapter.getCurrentTarget());
        IContainer container = getActualTarget(target);
        IResource[] resourceData = sources;
        if (resourceData != null && resourceData.length > 0) {
            if (resourceData[0].getType() == IResource.PROJECT) {
                for (int i = 0; i < resourceData.length; i++) {
                    NaturalNavigatorCopyProjectOperation operation = new NaturalNavigatorCopyProjectOperation(getShell());
                    operation.copyProject((IProject) resourceData[i]);
                }
            } else {
                CopyFilesAndFoldersOperation operation = NaturalNavigatorUtil
                        .createOperation(getShell(), container, aMode);
                operation.copyResources(resourceData, container);
            }
        }

        return Status.OK_STATUS;
    }

    // maps a DnD operation to 0 (copy) or 1 (cut), links are rejected
    private int dndOperation2NaturalNavigatorOperation(int dropOperation) {
        if (dropOperation == DND.DROP_LINK) {
            return INVALID_COMMAND;
        }

        // Every operation other than a copy counts as a cut: DROP_COPY gives 0, while DROP_MOVE,
        // DROP_DEFAULT or any other value gives 1.
        return dropOperation == DND.DROP_COPY ? 0 : 1;
    }
}
