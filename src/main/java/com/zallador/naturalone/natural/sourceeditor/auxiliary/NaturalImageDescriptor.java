/*
 * Builds a composite icon. The base image is drawn at the origin, then at most one problem overlay
 * at the bottom left chosen from the flag bits, then a second overlay at the top right when the
 * NDVSOURCE bit is set. Equality covers base image, flags and size, so equal icons can share one
 * cached image.
 */
package com.zallador.naturalone.natural.sourceeditor.auxiliary;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * A base image of the given size with the problem adornment of its flags in the lower left corner
 * (error, warning or info) and, for sources of a temporary project, an adornment in the upper
 * right corner.
 */
public class NaturalImageDescriptor extends CompositeImageDescriptor {

	private static final int ERROR = 0x40;
	private static final int WARNING = 0x20;
	private static final int INFO = 0x100;
	private static final int NDVSOURCE = 0x80;

	private final ImageDescriptor baseImage;
	private final int flags;
	private final Point size;

	public NaturalImageDescriptor(ImageDescriptor baseImage, int flags, Point size) {
		this.baseImage = baseImage;
		this.flags = flags;
		this.size = size;
	}

	@Override
	protected Point getSize() {
		return size;
	}

	@Override
	protected void drawCompositeImage(int width, int height) {
		drawImage(createCachedImageDataProvider(baseImage), 0, 0);
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
		// Error outranks warning, which outranks info: flags 0x60 set both the error and the
		// warning bit and give only the error overlay; none of the three bits gives no overlay.
		String problem = (flags & ERROR) != 0 ? ISharedImages.IMG_DEC_FIELD_ERROR
				: (flags & WARNING) != 0 ? ISharedImages.IMG_DEC_FIELD_WARNING : (flags & INFO) != 0 ? ISharedImages.IMG_OBJS_INFO_TSK : null;
		if (problem != null) {
			CachedImageDataProvider overlay = createCachedImageDataProvider(images.getImageDescriptor(problem));
			// The y offset puts the overlay's bottom edge on the image's bottom edge, e.g. height
			// 16 and an overlay 8 high draw it at y 8.
			drawImage(overlay, 0, height - overlay.getHeight());
		}
		if ((flags & NDVSOURCE) != 0) {
			CachedImageDataProvider overlay = createCachedImageDataProvider(images.getImageDescriptor(ISharedImages.IMG_DEC_FIELD_WARNING));
			drawImage(overlay, width - overlay.getWidth(), 0);
		}
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof NaturalImageDescriptor && ((NaturalImageDescriptor) obj).baseImage.equals(baseImage)
				&& ((NaturalImageDescriptor) obj).flags == flags && ((NaturalImageDescriptor) obj).size.equals(size);
	}

	@Override
	public int hashCode() {
		// Size is left out of the hash; equal descriptors still agree on it, so hash and equality
		// stay consistent.
		return baseImage.hashCode() ^ flags;
	}
}
