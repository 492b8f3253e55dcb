/*
 * Handles drops onto the NDV server tree, deciding what may be pasted where and starting the
 * paste. validateDrop first checks the target kind and paste permission, then runs a source check
 * chosen by the target's node class. The drag callbacks force DND.DROP_COPY while the first
 * selected node and the target are on different NDV connections, and restore the user's operation
 * once back on the same connection. The fields operationChanged and oldOperation carry this across
 * dragEnter, dragOperationChanged, dragOver and performDrop. performDrop builds a paste context
 * and schedules a user job that does the actual work.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFile;
import com.zallador.naturalone.natural.ide.handlers.IdeCommandJob;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractNdvBase;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;

import java.util.ArrayList;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

/**
 * Viewer drop adapter for the NDV view.
 */
public class NdvViewDropAdapter extends ViewerDropAdapter {

	/**
	 * Kept so performDrop can get the shell for the paste context.
	 */
	private Viewer viewer;
	private INdvView ndvView;
	/**
	 * True while a copy is being forced because source and target are on different connections;
	 * oldOperation holds the operation to restore when that stops.
	 */
	private boolean operationChanged = false;
	private int oldOperation;

	/**
	 * Creates a new instance.
	 *
	 * @param ndvView INdvView
	 */
	protected NdvViewDropAdapter(INdvView ndvView) {
		super(ndvView.getViewer());
		this.viewer = ndvView.getViewer();
		this.ndvView = ndvView;
		// Switches off the superclass's location feedback, so no before/after/on indicator is
		// drawn during the drag.
		setFeedbackEnabled(false);
	}

	/**
	 * @return true or false
	 */
	@Override
	public boolean performDrop(Object data) {
		Object[] selectedObjects;
		selectedObjects = new Object[1];
		// The drop target alone becomes the selection handed to the paste context; the dragged
		// objects come from the transfer data instead.
		selectedObjects[0] = getCurrentTarget();
		CommandContextPaste context;
		if (selectedObjects[0] != null) {
			// The transfer data must be an NdvViewFileDescription, or this cast throws
			// ClassCastException.
			NdvViewFileDescription fileDescription = (NdvViewFileDescription) data;
			if (fileDescription != null) {
				ArrayList<String> updateLibraries;
				Object[] clipboardObjects;
				Job downLoadJob;
				String title;
				int currentOperation = getCurrentOperation();

				operationChanged = false;
				// The flag is reset first so the check runs fresh. Example: source on connection
				// A, target on B gives DROP_COPY; on the same connection the operation passes
				// through unchanged.
				currentOperation = checkForOperationChange(currentOperation);

				title = IdeMessages.NdvViewDropAdapter_CopyingObject;
				clipboardObjects = fileDescription.toObjectArray();
				context = null;
				updateLibraries = new ArrayList<String>();

				// Collects the libraries to refresh after the paste. A group adds its library name
				// and a library adds "*"; plain objects add nothing. Example: two groups from LIB1
				// plus one library gives ["LIB1", "LIB1", "*"].
				for (Object obj : clipboardObjects) {
					if (obj instanceof INdvGroup) {
						INdvGroup node = (INdvGroup) obj;
						updateLibraries.add(node.getLibrary());
					} else if (obj instanceof INdvLibrary) {
						updateLibraries.add("*");
					}
				}

				context = new CommandContextPaste(viewer.getControl().getShell(), selectedObjects, currentOperation,
						updateLibraries);
				// ndvView must really be an NdvView for this cast to succeed.
				context.addRefreshListener((NdvView) ndvView);

				// Only a move gets the moving title; copies and any other operation keep the
				// copying title.
				if (currentOperation == DND.DROP_MOVE) {
					title = IdeMessages.NdvViewDropAdapter_MovingObject;
				}

				downLoadJob = new IdeCommandJob(clipboardObjects, title, context);
				// Marks the job as user-initiated, so it shows in the platform's progress UI.
				downLoadJob.setUser(true);
				downLoadJob.schedule();
			}
		}
		// The result is false even after scheduling. ViewerDropAdapter then sets the event detail
		// to DROP_NONE, so the drag source does not finish a move itself; the scheduled job does
		// the copy or move.
		return false;
	}

	@Override
	public void dragEnter(DropTargetEvent event) {
		// Each new drag starts from the user's chosen operation, with no forced copy in effect.
		oldOperation = event.detail;
		this.operationChanged = false;
		super.dragEnter(event);
	}

	public void dragOperationChanged(DropTargetEvent event) {
		// The user changed modifier keys; this new choice becomes the operation to restore later.
		// The forced-copy flag is left as it is.
		oldOperation = event.detail;
		super.dragOperationChanged(event);
	}

	public void dragOver(DropTargetEvent event) {
		// The operation is rewritten before the superclass sees it, so the cursor shows copy while
		// hovering over another connection.
		event.detail = checkForOperationChange(event.detail);
		super.dragOver(event);
	}

	/**
	 * @return new operation
	 */
	private int checkForOperationChange(int operation) {
		// Only the first selected node's connection is compared with the target's.
		Object sel = getSelectedObject();
		Object target = getCurrentTarget();

		int newOperation = operation;
		if (sel instanceof INdvBase && target instanceof INdvBase) {
			INdvBase sourceNode = (INdvBase) sel;
			INdvBase targetNode = (INdvBase) target;

			if (!sourceNode.getNaturalServer().getNdvConnection()
					.equals(targetNode.getNaturalServer().getNdvConnection())) {
				// The copy is forced once per crossing. While the flag stays set, the operation
				// passed in is returned as is.
				if (!operationChanged) {
					this.operationChanged = true;
					newOperation = DND.DROP_COPY;
				}
			} else if (this.operationChanged) {
				// Back on the source's connection, the remembered operation is restored and the
				// flag cleared.
				newOperation = this.oldOperation;
				this.operationChanged = false;
			}
		}
		return newOperation;
	}

	/**
	 * @return true or false.
	 */
	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		// Works in two stages: the target kind and paste permission must allow the drop, then a
		// source check picked by the target's node class must agree.
		boolean isAllowed = false;
		if ((target instanceof INdvLibrary || target instanceof INdvGroup)) {
			isAllowed = NdvViewSelectionUtil.commandAllowedForNode("Paste", target);
		} else if (target instanceof INdvSystemFile) {
			isAllowed = true;
		}

		if (isAllowed) {
			// DDM system-file nodes are excluded here so they reach their own, stricter check
			// further down.
			if ((target instanceof INdvSystemFile) && !(target instanceof NdvViewSystemFileDdmNode)) {
				isAllowed = isValidSourceForSystemFileNode(target);
			} else if (target instanceof NdvViewLibraryNode) {
				isAllowed = isValidSourceForLibraryNode(target);
			} else if (target instanceof NdvViewGroupNode) {
				isAllowed = isValidSourceForGroupNode(target);
			} else if (target instanceof NdvViewSystemFileDdmNode) {
				isAllowed = isValidSourceForSystemFileDdmNode(target);
			}
		}
		return isAllowed;
	}

	/**
	 * @return array of objects.
	 */
	private Object[] getSelectedObjects() {
		// Returns null for an empty or unstructured selection. Callers differ on that null: the
		// system-file and library checks allow the drop, while the group and DDM checks refuse it.
		Object[] selectedObjects = null;
		IStructuredSelection structured;
		ISelection selection = getViewer().getSelection();
		if ((selection instanceof IStructuredSelection) && !selection.isEmpty()) {
			structured = (IStructuredSelection) selection;
			selectedObjects = structured.toArray();
		}
		return selectedObjects;
	}

	/**
	 * @return true or false.
	 */
	private boolean isValidSourceForSystemFileNode(Object target) {
		boolean isAllowed = true;
		Object[] selectedObjects = null;
		int type;

		// no objects of type 8 when the root has FDDMs:
		if (hasFddm(target)) {
			type = 0;
			selectedObjects = getSelectedObjects();
			if (selectedObjects != null) {
				for (Object current : selectedObjects) {

					if (current instanceof INdvGroup) {
						INdvGroup selectedGroup = (INdvGroup) current;
						type = selectedGroup.getType();
					} else if (current instanceof INdvObject) {
						INdvObject selectedObject = (INdvObject) current;
						type = selectedObject.getType();
					}

					// The first selected element of type 8 refuses the whole drop.
					if (type == 8) {
						isAllowed = false;
						break;
					}
				}
			}
		}

		return isAllowed;
	}

	/**
	 * @return true or false.
	 */
	private boolean isValidSourceForSystemFileDdmNode(Object target) {
		// Starts as refused, so a missing or empty selection is not allowed.
		boolean isAllowed = false;
		Object[] selectedObjects = null;
		int type;

		// only objects of type 8 to system file DDM node
		// assumption: i can only select groups or objects:
		NdvViewSystemFileDdmNode targetNode = (NdvViewSystemFileDdmNode) target;
		AbstractNdvBase sourceNode = null;
		selectedObjects = getSelectedObjects();
		if (selectedObjects != null) {
			for (Object current : selectedObjects) {
				// Reset for each element, so an element that is neither a group node nor an object
				// stays 0 and refuses the drop.
				type = 0;
				if (current instanceof NdvViewLibraryNode) {
					return false;
				}
				if (current instanceof NdvViewGroupNode) {
					INdvGroup selectedGroup = (INdvGroup) current;
					type = selectedGroup.getType();
					// Selected groups and objects must extend AbstractNdvBase for these casts.
					sourceNode = (AbstractNdvBase) current;
				} else if (current instanceof INdvObject) {
					INdvObject selectedObject = (INdvObject) current;
					type = selectedObject.getType();
					sourceNode = (AbstractNdvBase) current;
				}

				// skip not allowed operation
				if (type != 8) {
					return false;
				}
				// do not allow from same file:
				if (isSameSystemFile(targetNode, sourceNode)) {
					// Two nodes count as the same system file when host, port, database id and
					// file number all match.
					return false;
				}
			}
			// Reached only when every selected element passed both checks.
			isAllowed = true;
		}
		return isAllowed;
	}

	/**
	 * @return true or false.
	 */
	private boolean isValidSourceForLibraryNode(Object target) {
		boolean isAllowed = true;
		Object[] selectedObjects = null;
		String library;
		String targetLibrary;
		NdvViewLibraryNode targetLibraryNode = (NdvViewLibraryNode) target;
		AbstractNdvBase sourceNode = null;

		// Computed once for the target and reused for each selected element.
		boolean hasFddm = hasFddm(target);
		selectedObjects = getSelectedObjects();
		if (selectedObjects != null) {
			for (Object current : selectedObjects) {
				library = null;
				if (current instanceof INdvLibrary) {
					INdvLibrary selectedLibrary = (INdvLibrary) current;
					library = selectedLibrary.getLibrary();
					sourceNode = (AbstractNdvBase) current;
				} else if (current instanceof INdvGroup) {
					INdvGroup selectedGroup = (INdvGroup) current;
					library = selectedGroup.getLibrary();
					sourceNode = (AbstractNdvBase) current;
					if ((selectedGroup.getType() == 8) && hasFddm) {
						isAllowed = false;
						break;
					}
				} else if (current instanceof INdvObject) {
					INdvObject selectedObject = (INdvObject) current;
					library = selectedObject.getLibrary();
					sourceNode = (AbstractNdvBase) current;
					if ((selectedObject.getType() == 8) && hasFddm) {
						isAllowed = false;
						break;
					}
				}
				targetLibrary = targetLibraryNode.getLibrary();
				// do not drop into the same library of the same system file:
				if (isSameLibrary(targetLibraryNode, sourceNode, targetLibrary, library)) {
					isAllowed = false;
					break;
				}
			}
		}
		return isAllowed;
	}

	/**
	 * @return true or false.
	 */
	private boolean isValidSourceForGroupNode(Object target) {
		// Starts as refused: an empty selection, or one with no nonzero type, never allows the
		// drop.
		boolean isAllowed = false;
		String library;
		int selectionType;
		int type;
		Object[] selectedObjects = null;
		NdvViewGroupNode targetGroupNode = (NdvViewGroupNode) target;
		AbstractNdvBase sourceNode = null;
		boolean hasFddm = hasFddm(target);

		selectedObjects = getSelectedObjects();
		if (selectedObjects != null) {
			selectionType = 0;
			for (Object current : selectedObjects) {
				library = null;
				type = 0;
				if (current instanceof NdvViewGroupNode) {
					INdvGroup selectedGroup = (INdvGroup) current;
					type = selectedGroup.getType();
					library = selectedGroup.getLibrary();
					sourceNode = (AbstractNdvBase) current;
				} else if (current instanceof INdvObject) {
					INdvObject selectedObject = (INdvObject) current;
					type = selectedObject.getType();
					library = selectedObject.getLibrary();
					sourceNode = (AbstractNdvBase) current;
				}
				// do not drop into the same library of the same system file:
				if (isSameLibrary(targetGroupNode, sourceNode, targetGroupNode.getLibrary(), library)) {
					return false;
				}
				if (type == 8 && hasFddm) {
					return false;
				}
				// only one type is allowed:
				if (selectionType == 0 && type != 0) {
					// The first nonzero type fixes selectionType, and zeros before it are skipped.
					// Example: types [0,3] give 3, while [3,0] and [3,5] refuse the drop.
					selectionType = type;
				} else if (selectionType != type) {
					return false;
				}
			}
			// The target group's own type must equal the single type found in the selection.
			if (selectionType != 0 && ((NdvViewGroupNode) target).getType() == selectionType) {
				isAllowed = true;
			}
		}
		return isAllowed;
	}

	/**
	 * @return true or false.
	 */
	private boolean hasFddm(Object node) {
		boolean hasFddm = false;
		Object parent = null;

		if (node instanceof AbstractNdvBase) {
			AbstractNdvBase ndvNode = (AbstractNdvBase) node;
			// getParent takes the node itself as its argument. The walk climbs until it reaches an
			// INdvRoot, and every parent met on the way must be an AbstractNdvBase.
			parent = ndvNode.getParent(ndvNode);
			while (parent != null && !(parent instanceof INdvRoot)) {
				parent = ((AbstractNdvBase) parent).getParent(parent);
			}
			// With no root ancestor, or a non-AbstractNdvBase node, the result is false.
			if (parent != null) {
				hasFddm = ((INdvRoot) parent).hasFddm();
			}
		}
		return hasFddm;
	}

	/**
	 * @return true or false.
	 */
	private boolean isSameLibrary(AbstractNdvBase targetNode, AbstractNdvBase sourceNode, String targetLibrary,
			String sourceLibrary) {
		// Any null argument makes the result false.
		if (targetNode != null && sourceNode != null && targetLibrary != null && sourceLibrary != null) {
			if (sourceLibrary.equals(targetLibrary) && isSameSystemFile(targetNode, sourceNode)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true or false.
	 */
	private boolean isSameSystemFile(AbstractNdvBase targetNode, AbstractNdvBase sourceNode) {
		// This compares host (with equals) and port separately, whereas checkForOperationChange
		// compares whole connection objects with equals.
		if (targetNode != null && sourceNode != null
				&& targetNode.getNaturalServer().getNdvConnection().getHost()
						.equals(sourceNode.getNaturalServer().getNdvConnection().getHost())
				&& targetNode.getNaturalServer().getNdvConnection().getPort() == sourceNode.getNaturalServer()
						.getNdvConnection().getPort()
				&& targetNode.getSystemFile().getDatabaseId() == sourceNode.getSystemFile().getDatabaseId()
				&& targetNode.getSystemFile().getFileNumber() == sourceNode.getSystemFile().getFileNumber()) {
			return true;
		}
		return false;
	}
}
