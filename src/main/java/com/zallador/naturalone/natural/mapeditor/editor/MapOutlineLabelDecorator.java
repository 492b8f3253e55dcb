/*
 * Adds an error overlay to outline nodes from the worse of each node's own error status and its
 * children's, so a problem deep in the tree shows on every ancestor above it. Icons are loaded
 * from the map editor plug-in by path, and the viewer redecorates a node only when its ERRORSTATUS
 * or CHILDERRORSTATUS property changes.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.mapeditor.model.internal.EErrorStatus;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Custom label provider decoration for updating map outlines with error or warnings.
 * 
 * <p>
 * The error status shown here applies to the current hierarchy object and all of its children.
 * 
 */
public class MapOutlineLabelDecorator extends LabelProvider implements ILightweightLabelDecorator {
	/**
	 * Loads a label decoration icon from the plug-in.
	 * 
	 * @param name
	 *            the name of the file
	 * @return the image
	 */
	public static ImageDescriptor getImageDescriptor(String name) {
		// Looks the icon up by plug-in id and relative path on every call; no descriptor is cached
		// here.
		return AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.zallador.naturalone.natural.mapeditor", name); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILightweightLabelDecorator
	 */
	public void decorate(Object element, IDecoration decoration) {
		IHierarchyObject obj;
		EErrorStatus status;

		// Every decorated element is cast to a hierarchy object, so the decorator must only be
		// enabled for such elements.
		obj = (IHierarchyObject) element;
		status = EErrorStatus.max(obj.getErrorStatus(), obj
				.getChildErrorStatus());
		// Critical outranks error, which outranks warning; any other status leaves the node
		// without an overlay.
		if (status == EErrorStatus.CRITICAL) {
			decoration.addOverlay(getImageDescriptor("icons/critical_co.gif")); //$NON-NLS-1$
		} else if (status == EErrorStatus.ERROR) {
			decoration.addOverlay(getImageDescriptor("icons/error_co.gif")); //$NON-NLS-1$
		} else if (status == EErrorStatus.WARNING) {
			decoration.addOverlay(getImageDescriptor("icons/warning_co.gif")); //$NON-NLS-1$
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
		return (property.equals("ERRORSTATUS") || property //$NON-NLS-1$
				.equals("CHILDERRORSTATUS")); //$NON-NLS-1$
	}
}
