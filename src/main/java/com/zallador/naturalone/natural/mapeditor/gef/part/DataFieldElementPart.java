/*
 * Sets the look of one element of an arrayed data field: it reuses the data field's read-only
 * colouring rule but reads the field and its attributes through the owning array manager.
 */
package com.zallador.naturalone.natural.mapeditor.gef.part;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.mapeditor.gef.figures.DataFieldFigure;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class DataFieldElementPart extends FieldElementPart {
    
	@Override
    protected void refreshVisuals() {
        super.refreshVisuals();
        final DataFieldFigure figure = (DataFieldFigure)getFigure();
        final IDataField field = (IDataField)getField();
        final IMap map = field.getMap();
		final IPreferenceStore store = NaturalPreferenceContext.getPreferenceStore();
        // An element is read-only when the map profile is a write statement or the field's IO
        // characteristics are 'O'; either case picks the readonly background preference key.
        final boolean isReadonly =  map.getProfile().isWriteStatement() || field.getAttributes().getIoCharacteristics() == 'O';
        final RGB fieldBgRgb;
		if (isReadonly) {
			fieldBgRgb = PreferenceConverter.getColor(store, "map.editor.coloring.datafield.readonly.bg");
		} else {
			fieldBgRgb = PreferenceConverter.getColor(store, "map.editor.coloring.datafield.bg");
		}
		figure.setBackgroundColor(new Color(Display.getCurrent(), fieldBgRgb));
        // The label appends the element model's string form to the field's, so each element of the
        // same field shows a distinct label.
        figure.setLabel(field.toString() + getModel());
        // Text colour follows the field's colour definition, and representation 'I' is passed on
        // as the second flag to the colour mapping.
        figure.setTextColor(translateColor(mapColorDefinition(field.getCd().getCd(), 
                field.getAttributes().getRepresentation() == 'I')));
    }
}
