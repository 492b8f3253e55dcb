/*
 * Pastes map elements from the clipboard into the selected element and places them on the map
 * grid. ModelPaster adds each clipboard object to the container returned by getPasteContainer,
 * queuing field additions and moves in one compound Paste command. execute then computes the
 * bounding box of the pasted fields, shifts it to the last context-menu position or to row and
 * column 1, and runs the queued command. Every live handler sits in a static list so
 * updatePasteHandlers can make all of them re-query enablement.
 */
package com.zallador.naturalone.natural.mapeditor.handlers;

import com.zallador.naturalone.natural.mapeditor.editor.MapEditor;
import com.zallador.naturalone.natural.mapeditor.editor.MapElementMetadata;
import com.zallador.naturalone.natural.mapeditor.editor.MapElementMetadataTransfer;
import com.zallador.naturalone.natural.mapeditor.editor.MapElementTransfer;
import com.zallador.naturalone.natural.mapeditor.gef.commands.FieldAddCommand;
import com.zallador.naturalone.natural.mapeditor.gef.commands.FieldSizeMoveCommand;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldElement;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldList;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapData;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRuleList;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.handlers.HandlerUtil;

public class PasteHandler extends ClipboardHandler {

	/**
	 * Holds one paste operation. target is the first selected element, list receives each object
	 * actually added, and pasteCommand gathers the commands that endPaste executes on the command
	 * stack.
	 */
	private static class ModelPaster {
		private List<IHierarchyObject> list;
		private IHierarchyObject target;
		private CommandStack commandStack;
		private CompoundCommand pasteCommand;

		public ModelPaster(ExecutionEvent event, List<IHierarchyObject> list) {
			ISelection selection = HandlerUtil.getCurrentSelection(event);
			this.list = list;
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection sel = (IStructuredSelection) selection;
				target = (IHierarchyObject) sel.getFirstElement();
			}
			commandStack = getCommandStack(event);
			pasteCommand = new CompoundCommand("Paste");
		}

		public void endPaste() {
			if (commandStack != null) {
				// execute the command that does the actual paste
				commandStack.execute(pasteCommand);
			}

		}

		/**
		 * Collections are flattened recursively. A single object is pasted only when there is a
		 * target and it is a hierarchy object; anything else is skipped.
		 */
		public void paste(Object obj) {
			if (obj instanceof Collection) {
				Iterator<?> iter = ((Collection<?>)obj).iterator();
				while (iter.hasNext()) {
					paste(iter.next());
				}
			} else if (target != null && obj instanceof IHierarchyObject) {
				try {
					pasteModel(target, (IHierarchyObject) obj, list);
				} catch (MapModelException e) {
					e.printStackTrace();
				}
			}
		}

		public IHierarchyObject getTarget() {
			return target;
		}

		/**
		 * Queues a move rather than moving at once. The Rectangle takes column as x and row as y
		 * and keeps the field's current size.
		 */
		public void moveField(IField field, int row, int col) {
			pasteCommand.add(new FieldSizeMoveCommand(field, new Rectangle(col, row, field
					.getWidth(), field.getHeight())));
		}

		protected void pasteModel(IHierarchyObject target, IHierarchyObject source,
				List<IHierarchyObject> list) throws MapModelException {
			// With a command stack, a field going into a map is queued as a FieldAddCommand, so it
			// appears only when endPaste runs. Every other pairing is added to the container
			// immediately. Objects without a container are neither added nor recorded in list.
			IHierarchyObject container = getPasteContainer(target, source);
			if (container != null) {
				if (commandStack != null && container instanceof IMap && source instanceof IField) {
					pasteCommand.add(new FieldAddCommand((IMap)container, (IField)source));
				} else {
					container.addChild(source);
				}
				if (list != null) {
					list.add(source);
				}
			}
		}
	}

	/**
	 * Shared by all instances. The constructor registers each handler and dispose removes it, so a
	 * handler stays referenced here until disposed.
	 */
	private static List<PasteHandler> activePastehandlers = new ArrayList<PasteHandler>();

	public PasteHandler() {
		// registered so that enablement can be updated when the clipboard content changes
		activePastehandlers.add(this);
	}

	@Override
	public void dispose() {
		super.dispose();
		activePastehandlers.remove(this);
	}

	@Override
	protected boolean isEnabled(ISelection selection) {
		// The clipboard must offer a type the map element transfer accepts before the selection is
		// even checked.
		if (getFirstCompatibleDataType(MapElementTransfer.getInstance()) == null) {
			return false;
		}

		return isCompatibleSelection(selection);
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		List<IHierarchyObject> list = new ArrayList<IHierarchyObject>();
		ModelPaster modelPaster = new ModelPaster(event, list);
		modelPaster.paste(getClipboard().getContents(MapElementTransfer.getInstance()));
		if (!list.isEmpty()) {
			Rectangle bounding = new Rectangle(0, 0, 0, 0);
			Iterator<IHierarchyObject> iter = list.iterator();
			while (iter.hasNext()) {
				Object obj = iter.next();
				int col, row, width, height;
				// Only fields, and array elements whose parent is a field array manager, count
				// toward the bounding box. An array element uses the manager's width and height,
				// and any other pasted object is skipped.
				if (obj instanceof IField) {
					col = ((IField) obj).getCol();
					row = ((IField) obj).getRow();
					width = ((IField) obj).getWidth();
					height = ((IField) obj).getHeight();
				}
				else if (obj instanceof IFieldElement && ((IFieldElement) obj).getParent() instanceof IFieldArrayManager) {
					IFieldArrayManager fam = (IFieldArrayManager)((IFieldElement) obj).getParent();
					col = ((IFieldElement) obj).getCol();
					row = ((IFieldElement) obj).getRow();
					width = fam.getWidth();
					height = fam.getHeight();
				}
				else {
					continue;
				}

				// x and y treat 0 as not yet set, so the first element sets them outright.
				// Example: a field at column 5, row 3, width 10, height 1 gives x 5, y 3, width
				// 10, height 1. A second at column 2, row 6, width 4, height 2 then gives x 2, y
				// 3, width 13, height 5.
				int right = bounding.x + bounding.width;
				int bottom = bounding.y + bounding.height;
				bounding.x = bounding.x > 0 ? Math.min(bounding.x, col)
						: col;
				bounding.y = bounding.y > 0 ? Math.min(bounding.y, row)
						: row;
				bounding.width = Math.max(right, col + width)
						- bounding.x;
				bounding.height = Math.max(bottom, row + height)
						- bounding.y;
			}

			// A box with zero width or height, as when no field or array element was pasted, skips
			// both the repositioning and endPaste.
			if (!bounding.isEmpty()) {
				boolean first = true;
				int baseCol = 1, baseRow = 1;
				iter = list.iterator();
				while (iter.hasNext()) {
					try {
						// The base is worked out once, before the first element is taken. It comes
						// from the map's context-menu tags only for a popup menu in the map
						// editor; otherwise it stays at row 1, column 1.
						if (first) {
							IHierarchyObject target = modelPaster.getTarget();
							Object eventTrigger = event.getTrigger();
							if (target != null && eventTrigger instanceof Event
									&& ((Event) eventTrigger).widget instanceof MenuItem) {
								// place the pasted elements at the last context menu position
								MenuItem menuItem = (MenuItem) ((Event) eventTrigger).widget;
								if ((menuItem.getParent().getStyle() & SWT.POP_UP) != 0
										&& HandlerUtil.getActivePart(event) instanceof MapEditor) {
									IMap map = (IMap) target.getModel().getRoot();
									Integer row = (Integer) map.getTag(
											"LAST_CONTEXT_MENU_ROW");
									if (row != null && row.intValue() > 0) {
										baseRow = row;
									}
									Integer col = (Integer) map.getTag(
											"LAST_CONTEXT_MENU_COLUMN");
									if (col != null && col.intValue() > 0) {
										baseCol = col;
									}
									// Shifts the base left or up so the box ends at the map's last
									// column or row. With line size 80, base column 75 and width
									// 13, delta is 7, so the base becomes 68 and the box spans
									// columns 68 to 80.
									int deltaCol = baseCol + bounding.width
											- map.getLineSize() - 1;
									if (deltaCol > 0) {
										baseCol -= deltaCol;
									}
									int deltaRow = baseRow + bounding.height
											- map.getPageSize() - 1;
									if (deltaRow > 0) {
										baseRow -= deltaRow;
									}
								}
							}
							first = false;
						}

						Object obj = iter.next();
						if (obj instanceof IField) {
							IField field = (IField) obj;
							// Each element keeps its offset from the box origin relative to the
							// base, clamped to at least 1. A field at column 5 in a box starting
							// at column 2 lands at column 71 for base 68. Fields move through
							// queued commands, while array elements are set directly.
							modelPaster.moveField(field, 
									Math.max(1, field.getRow() - bounding.y + baseRow),
									Math.max(1, field.getCol() - bounding.x + baseCol));
						}
						else if (obj instanceof IFieldElement) {
							IFieldElement fe = (IFieldElement) obj;
							fe.setCol(Math.max(1, fe.getCol() - bounding.x + baseCol));
							fe.setRow(Math.max(1, fe.getRow() - bounding.y + baseRow));
						}
					} catch (MapModelInvalidInputException ex) {
						assert (false);
					}
				}
				modelPaster.endPaste();
			}

			ISelectionProvider selectionProvider = HandlerUtil.getActiveSite(event)
					.getSelectionProvider();
			if (selectionProvider != null) {
				selectionProvider.setSelection(new StructuredSelection(list.toArray()));
			}
		}

		return null;
	}

	private void updateEnabled() {
		// Signals only an enabled-state change, so listeners read isEnabled again against the
		// current clipboard.
		fireHandlerChanged(new HandlerEvent(this, true, false));
	}

	static void updatePasteHandlers() {
		Iterator<PasteHandler> iter = activePastehandlers.iterator();
		while (iter.hasNext()) {
			PasteHandler handler = iter.next();
			handler.updateEnabled();
		}
	}

	@Override
	protected boolean isCompatibleSelection(ISelection selection) {
		// Every selected element must be a hierarchy object. Every clipboard object, with array
		// elements replaced by their field, must resolve through getPasteContainer to one
		// container across all selected targets. An empty selection, or an empty or non-collection
		// clipboard, disables paste.
		if (!super.isCompatibleSelection(selection)) {
			return false;
		}

		if (!selection.isEmpty()) {
			Object cbData = getClipboard().getContents(MapElementTransfer.getInstance());
			if (cbData instanceof Collection && !((Collection<?>)cbData).isEmpty()) {
				IHierarchyObject container = null;
				Iterator<?> iter = ((IStructuredSelection) selection).iterator();
				while (iter.hasNext()) {
					Object target = iter.next();
					if (!(target instanceof IHierarchyObject)) {
						return false;
					}

					Iterator<?> iterCb = ((Collection<?>)cbData).iterator();
					while (iterCb.hasNext()) {
						Object source = iterCb.next();
						if (source instanceof IFieldElement) {
							source = ((IFieldElement)source).getField();
						}
						if (!(source instanceof IHierarchyObject)) {
							return false;
						}
		
						IHierarchyObject cntr = getPasteContainer((
								(IHierarchyObject) target),
								(IHierarchyObject)source);
						// The first container found is kept and compared by identity with each
						// later one, and any difference disables the command.
						if (container == null) {
							container = cntr;
						} else if (container != cntr) {
							return false;
						}
					}
				}

				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean isCompatibleSelectionElement(IHierarchyObject obj) {
		// The clipboard metadata's element type is matched against the simple names IField, IRule
		// and IMapData to decide which selected kinds accept the paste. Missing metadata, a
		// missing type or any other type makes every element incompatible.
		MapElementMetadata metadata = (MapElementMetadata)getClipboard().getContents(MapElementMetadataTransfer.getInstance());
		if (metadata != null) {
			String elementType = metadata.getElementType();
			if (elementType != null) {
				if (elementType.equals(IField.class.getSimpleName())) {
					if (obj instanceof IFieldList || obj instanceof IMap || obj instanceof IField) {
						return true;
					}
				}
				else if (elementType.equals(IRule.class.getSimpleName())) {
					if (obj instanceof IRuleList || obj instanceof IMap || obj instanceof IField
							|| obj instanceof IRule) {
						return true;
					}
				}
				else if (elementType.equals(IMapData.class.getSimpleName())) {
					if (obj instanceof IMapDataSection || obj instanceof IMapData) {
						return true;
					}
				}
			}
		}

		return false;
	}
}
