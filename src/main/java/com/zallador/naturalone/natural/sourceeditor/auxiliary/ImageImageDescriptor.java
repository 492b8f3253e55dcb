/*
 * Wraps an already created image as a descriptor whose equality and hash follow that image, so a
 * registry keyed by descriptors keeps one entry for it.
 */
package com.zallador.naturalone.natural.sourceeditor.auxiliary;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * Image descriptor of an existing image.
 */
public class ImageImageDescriptor extends ImageDescriptor {

	private final Image image;

	public ImageImageDescriptor(Image image) {
		this.image = image;
	}

	@Override
	public ImageData getImageData(int zoom) {
		// Data exists only at 100% zoom; any other zoom gets null, meaning none at that zoom.
		return zoom == 100 ? image.getImageData() : null;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ImageImageDescriptor && ((ImageImageDescriptor) obj).image.equals(image);
	}

	@Override
	public int hashCode() {
		return image.hashCode();
	}
}
