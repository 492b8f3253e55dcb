/*
 * Looks up an image for a workspace resource by its upper-cased file extension in the common
 * plugin's extension image table, so "nsp" and "NSP" share one entry; non-resources and resources
 * without an extension yield null.
 */
package com.zallador.naturalone.natural.sourceeditor.auxiliary;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

public class NaturalTypesImageProvider {
	
	/**
	 * Returns an image for a natural object.
	 */
	public Image getImageLabel(Object element) {
		IResource natObj = null;
		Image retVal = null;

		if (element instanceof IResource) {
			natObj = (IResource) element;
		}

		if (natObj != null) {
			String fileExtension = natObj.getFileExtension();
			if (fileExtension != null) {
				String extension = fileExtension.toUpperCase();
				retVal = NaturalCommonPlugin.getExtensionImage(extension);
			}
		}
		return retVal;
	}

	public void dispose() {
	}

}
