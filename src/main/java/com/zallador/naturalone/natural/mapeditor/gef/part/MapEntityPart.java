/*
 * Lays out map field and element parts inside their map part. refreshVisuals turns the part's grid
 * rectangle into a layout constraint, picks a font from the representation and optionally adds an
 * attribute placeholder cell. Subclasses supply the representation and array manager; row and
 * column changes simply redo the layout.
 */
package com.zallador.naturalone.natural.mapeditor.gef.part;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.mapeditor.gef.figures.FieldFigure;
import com.zallador.naturalone.natural.mapeditor.gef.policy.MapComponentEditPolicy;
import com.zallador.naturalone.natural.mapeditor.model.FieldArrayManager;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

public abstract class MapEntityPart extends HierarchyPart {
	protected abstract char getRepresentation();
	
	public abstract FieldArrayManager getArrayManager();

	@Override
	protected void refreshVisuals() {
		// The direct parent must be a map part; any other parent fails this cast.
		final MapPart parent = (MapPart) getParent();
		final FieldFigure figure = (FieldFigure) this.figure;
		final Rectangle r = getViewerRect();
		final char representation = getRepresentation();
		// Representation 'C' selects font index 2; every other value, including the blank default,
		// selects 0.
		figure.setFont(parent.getFont(representation == 'C' ? 2 : 0));
        if(parent.showAttributePlaceHolder()) {
            // The placeholder widens the constraint by one grid cell; r is a fresh rectangle from
            // getViewerRect, so changing it is local.
            r.width += parent.getGridSpacing().width;
            final IPreferenceStore store = NaturalPreferenceContext.getPreferenceStore();
			final RGB attributeFieldRgb = PreferenceConverter.getColor(store, "map.editor.coloring.attributePlaceholder.bg");
            figure.setAttributePlaceholderRgb(attributeFieldRgb);
            figure.setShowAttributePlaceHolder(true);
        } else
            figure.setShowAttributePlaceHolder(false);
        // The constraint is set before super, so subclasses' visuals build on the final bounds.
        parent.setLayoutConstraint(this, getFigure(), r);
        super.refreshVisuals();
    }
    
    @Override
    protected void createEditPolicies() {
        installEditPolicy("ComponentEditPolicy", new MapComponentEditPolicy());    
    }

    protected void handleRowChange(PropertyChangeEvent evt) {
    	refreshVisuals();
	}

	protected void handleColumnChange(PropertyChangeEvent evt) {
		refreshVisuals();
	}
}
