/*
 * Replaces GEF's select-all so that only field edit parts become selected. The run method gets the
 * graphical viewer through the workbench part's adapter and sets a selection built by
 * getFieldEditParts. It then scrolls to that selection when the viewer is a MapLayoutViewer.
 */
package com.zallador.naturalone.natural.mapeditor.gef.editor;

import com.zallador.naturalone.natural.mapeditor.gef.part.FieldPart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.SelectAllAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

public class SelectAllFieldsAction extends SelectAllAction
{
	/**
	 * Kept so that run can ask the part for its viewer.
	 */
	private IWorkbenchPart part;

	public SelectAllFieldsAction(IWorkbenchPart part)
	{
		super(part);
		this.part = part;
	}

	/**
	 * Select all selectable field parts.
	 */
	@Override
	public void run()
	{
		GraphicalViewer viewer = 
			part.getAdapter(GraphicalViewer.class);
		// A part that yields no viewer makes the action do nothing.
		if (viewer != null)
		{
			ISelection selection = new StructuredSelection(getFieldEditParts(viewer));
			viewer.setSelection(selection);
			if (viewer instanceof MapLayoutViewer)
			{
				((MapLayoutViewer) viewer).reveal(selection);
			}
		}
	}

	/**
	 * Retrieve all children of the graphical viewer which are selectable
	 * field editparts.
	 * @param viewer on map
	 * @return list of all selectable field editparts
	 */
	private List<FieldPart> getFieldEditParts(GraphicalViewer viewer)
	{
		List<FieldPart> fieldEditParts = new ArrayList<FieldPart>();
        // Only direct children of the contents part are scanned, so nested edit parts are never
        // selected.
        List<?> children = viewer.getContents().getChildren();
		Iterator<?> iter = children.iterator();
		while (iter.hasNext())
		{
			Object child = iter.next();
			if (child instanceof FieldPart)
			{
				FieldPart fieldPart = (FieldPart) child;
				// Fields that report themselves unselectable are skipped. If nothing qualifies,
				// the empty list produces an empty selection, which clears the current one.
				if (!fieldPart.isSelectable())
				{
					continue;
				}
				fieldEditParts.add((FieldPart) child);
			}
		}

		return fieldEditParts;
	}
}
