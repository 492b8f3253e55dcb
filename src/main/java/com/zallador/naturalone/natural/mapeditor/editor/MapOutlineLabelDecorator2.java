/*
 * Marks modified outline nodes with a dirty overlay, reusing the icon loader of
 * MapOutlineLabelDecorator, and redecorates only when the MODIFIED property changes.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;

/**
 * Custom label provider decoration for updating map outlines with an overlay if they are modified.
 * 
 */
public class MapOutlineLabelDecorator2 extends LabelProvider implements ILightweightLabelDecorator {
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILightweightLabelDecorator
	 */
	public void decorate(Object element, IDecoration decoration) {
		IHierarchyObject obj;

		obj = (IHierarchyObject) element;
		// Unmodified objects get no overlay; elements must be hierarchy objects for the cast to
		// hold.
		if (obj.isModified()) {
			decoration.addOverlay(MapOutlineLabelDecorator
					.getImageDescriptor("icons/dirty_ov.gif")); //$NON-NLS-1$
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object,
	 *      java.lang.String)
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {
		if (!property.equals("MODIFIED")) { //$NON-NLS-1$
			return false;
		}

		// always update the icon of the map model itself
		if (element instanceof IMapModel) {
			// An event without elements tells listeners that all labels may have changed, so every
			// node, including the root shown for the model, is redecorated.
			fireLabelProviderChanged(new LabelProviderChangedEvent(this));
		}
		return true;
	}
}
