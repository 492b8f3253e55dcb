/*
 * Edit part for a single, non-element data field, resizable only east–west. While active it also
 * listens to the field's colour definition and attributes, not only the field itself. That way
 * colour, representation and IO-characteristics changes reach handlePropertyChange, which redraws
 * this part and, when the field is arrayed, its element parts.
 */
package com.zallador.naturalone.natural.mapeditor.gef.part;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.mapeditor.gef.figures.DataFieldFigure;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class DataFieldPart extends FieldPart {
	public DataFieldPart() {
		// resizable horizontally (east and west) only
		setResizeDirections(PositionConstants.WEST | PositionConstants.EAST);
	}

	@Override
	public void activate() {
		// Super registers the array-manager listener first; the extra listeners on the colour
		// definition and attributes are needed because their events do not come from the field
		// model itself.
		super.activate();
		((IDataField) getModel()).getCd().addPropertyChangeListener(this);
		((IDataField) getModel()).getAttributes().addPropertyChangeListener(this);
	}

	@Override
	public void deactivate() {
		// Removes the same two listeners added in activate, so a deactivated part no longer reacts
		// to attribute changes.
		super.deactivate();
		((IDataField) getModel()).getCd().removePropertyChangeListener(this);
		((IDataField) getModel()).getAttributes().removePropertyChangeListener(this);
	}

	@Override
	protected IFigure createFigure() {
		// Starts with white and black; the real background and text colours are applied later by
		// refreshVisuals.
		return new DataFieldFigure(translateColor(ColorConstants.white), translateColor(ColorConstants.black));
	}

	@Override
	protected void refreshVisuals() {
		super.refreshVisuals();
		final DataFieldFigure figure = (DataFieldFigure) getFigure();
		final IDataField field = (IDataField) getModel();
		final IMap map = field.getMap();
		final IPreferenceStore store = NaturalPreferenceContext.getPreferenceStore();
		// Same read-only rule as for array elements: a write-statement profile or IO
		// characteristics 'O' selects the readonly background preference.
		final boolean isReadonly = map.getProfile().isWriteStatement() || field.getAttributes().getIoCharacteristics() == 'O';
		final RGB fieldBgRgb;
		if (isReadonly) {
			fieldBgRgb = PreferenceConverter.getColor(store, "map.editor.coloring.datafield.readonly.bg");
		} else {
			fieldBgRgb = PreferenceConverter.getColor(store, "map.editor.coloring.datafield.bg");
		}
		figure.setBackgroundColor(new Color(Display.getCurrent(), fieldBgRgb));
		figure.setLabel(field.getName());
		// getRepresentation reads the attributes here, so an 'I' representation changes how the
		// colour definition is mapped.
		figure.setTextColor(translateColor(mapColorDefinition(field.getCd().getCd(), getRepresentation() == 'I')));
	}

	@Override
	protected char getRepresentation() {
		return ((IDataField) getModel()).getAttributes().getRepresentation();
	}

	@Override
	protected void handlePropertyChange(PropertyChangeEvent evt) {
		final String prop = evt.getPropertyName();
		// IO characteristics are handled here, and the event still goes to super so the other
		// property names are dispatched there.
		if ("AD_IOCHARACTERISTICS".equals(prop))
			handleIOCharacteristicsChange(evt);
		super.handlePropertyChange(evt);
	}

	protected void handleIOCharacteristicsChange(PropertyChangeEvent evt) {
		refreshVisuals();
		// Array elements share the field's read-only state, so they must be refreshed too.
		refreshElements();
	}
}
