/*
 * Caches SWT images by descriptor equality, so equal descriptors share one image. The images
 * belong to the registry and are all disposed when the default display is disposed.
 */
package com.zallador.naturalone.natural.sourceeditor.auxiliary;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Creates each image of an image descriptor once and keeps it until the display is disposed.
 */
public class ImageDescriptorRegistry {

	private final Map<ImageDescriptor, Image> registry = new HashMap<ImageDescriptor, Image>();
	private final Display display;

	public ImageDescriptorRegistry() {
		display = Display.getDefault();
		display.disposeExec(this::dispose);
	}

	public synchronized Image get(ImageDescriptor descriptor) {
		// A null descriptor gets the platform's missing-image descriptor, so null never reaches
		// the map or createImage.
		if (descriptor == null)
			descriptor = ImageDescriptor.getMissingImageDescriptor();
		Image image = registry.get(descriptor);
		if (image == null) {
			image = descriptor.createImage(display);
			registry.put(descriptor, image);
		}
		return image;
	}

	private synchronized void dispose() {
		for (Image image : registry.values())
			image.dispose();
		registry.clear();
	}
}
