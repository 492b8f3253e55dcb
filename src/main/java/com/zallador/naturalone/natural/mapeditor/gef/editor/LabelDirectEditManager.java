/*
 * Opens a text cell editor over a text constant's figure, filled with the constant's current
 * label, drawn in the figure's font and with all text selected. The base DirectEditManager creates
 * an editor of the given class, places it with the locator and then calls initCellEditor.
 */
package com.zallador.naturalone.natural.mapeditor.gef.editor;

import com.zallador.naturalone.natural.mapeditor.model.internal.ITextConstant;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Text;

/**
 * Direct edit of the label of a text constant in a text cell editor placed over its figure.
 */
public class LabelDirectEditManager extends DirectEditManager
{
	public LabelDirectEditManager(GraphicalEditPart source, CellEditorLocator locator)
	{
		super(source, TextCellEditor.class, locator);
	}

	@Override
	protected void initCellEditor()
	{
		// The cast assumes that the edit part's model is an ITextConstant; any other model throws
		// ClassCastException here.
		String label = ((ITextConstant) getEditPart().getModel()).getLabel();
		getCellEditor().setValue(label);
		Text text = (Text) getCellEditor().getControl();
		// The editor uses the figure's font, so the text keeps the size and face of the drawn
		// label while it is edited.
		text.setFont(getEditPart().getFigure().getFont());
		// Because all text is selected, the first keystroke replaces the whole label.
		text.selectAll();
	}
}
