/*
 * Scrolling GEF viewer that passes every incoming selection through marshallSelection. Callers may
 * therefore hand it model objects or edit parts, and it still selects and reveals edit parts. Both
 * setSelection and reveal map model objects to their parts through the edit part registry before
 * they delegate to the base viewer.
 */
package com.zallador.naturalone.natural.mapeditor.gef.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Graphical viewer of the map layout. It accepts selections of model objects as well as of edit
 * parts and can scroll a selection into view.
 */
public class MapLayoutViewer extends ScrollingGraphicalViewer
{
	/**
	 * Turns the model objects of a selection into the edit parts of the viewer. Edit parts stay,
	 * objects without a part are left out.
	 */
	public static ISelection marshallSelection(EditPartViewer viewer, ISelection selection)
	{
		List<Object> parts = new ArrayList<Object>();
		// A selection that is not structured gives an empty selection, so setSelection then clears
		// the viewer's selection.
		if (selection instanceof IStructuredSelection)
		{
			for (Object obj : ((IStructuredSelection) selection).toList())
			{
				// The registry maps model objects to their edit parts. An object without a part
				// gives null and is dropped from the result.
				Object part = obj instanceof EditPart ? obj : viewer.getEditPartRegistry().get(obj);
				if (part != null)
				{
					parts.add(part);
				}
			}
		}
		return new StructuredSelection(parts);
	}

	@Override
	public void setSelection(ISelection selection)
	{
		super.setSelection(marshallSelection(this, selection));
	}

	/**
	 * Scrolls each selected element into view.
	 */
	public void reveal(ISelection selection)
	{
		// marshallSelection always returns a StructuredSelection holding only EditParts, so both
		// casts here hold.
		for (Object part : ((IStructuredSelection) marshallSelection(this, selection)).toList())
		{
			reveal((EditPart) part);
		}
	}
}
