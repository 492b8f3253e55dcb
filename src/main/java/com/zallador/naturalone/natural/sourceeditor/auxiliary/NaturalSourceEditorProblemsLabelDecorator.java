package com.zallador.naturalone.natural.sourceeditor.auxiliary;

import com.zallador.naturalone.natural.sourceeditor.main.NaturalSourceEditorPlugin;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class NaturalSourceEditorProblemsLabelDecorator implements
		ILabelDecorator, ILightweightLabelDecorator {

	/**
	 * Ticks are distinct bits, so a severity tick and the temporary-project tick can share one
	 * mask.
	 */
	private static final int ERRORTICK_WARNING = 0x20;	
	private static final int ERRORTICK_ERROR = 0x40;	
	private static final int TICK_NDVSOURCE = 0x80;
	private static final int ERRORTICK_INFO = 0x100;	

	public Image decorateImage(Image image, Object natObj) {
		int adornmentFlags = computeAdornmentFlags(natObj);
		// With no flags the original image is returned unchanged and the registry is not
		// consulted.
		if (adornmentFlags != 0) {
			ImageDescriptor baseImage = new ImageImageDescriptor(image);
			Rectangle bounds = image.getBounds();
			return getRegistry().get(
					new NaturalImageDescriptor(baseImage, adornmentFlags,
							new Point(bounds.width, bounds.height)));
		}
		return image;
	}

	public String decorateText(String text, Object element) {
		return null;
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener lstn) {
	}

	public void decorate(Object element, IDecoration decoration) {
	}
	
	// Logic used for icon decoration.
	
	/**
	 * Returns the adornment flags for the given element, based on the highest
	 * problem marker severity of the resource and its direct children, plus a
	 * flag for resources in a temporary natural project.
	 */
	protected int computeAdornmentFlags(Object natObj) {
		int flags = 0;
		try {
			// DEPTH_ONE covers the resource and its direct children only, so a folder shows the
			// worst problem among its immediate members.
			flags = getTick(natObj, IResource.DEPTH_ONE);
		} catch (CoreException e) {
			//natObj doesn't exist
		}
		// Any CoreException leaves the flags at 0, so the image stays undecorated.
		return flags;
	}

	/**
	 * Returns tick mark based on severity for given natural element
	 * 
	 * @param natObj - natural element
	 * @param depth
	 * @return tick mask values
	 * @throws CoreException
	 */
	private int getTick(Object natObj, int depth) throws CoreException {
		int severity = 0;
		int tick = 0;
        IResource res = null;
		
		
		if (natObj instanceof IResource) {
			res = (IResource)natObj;
		} 
		
        // Elements that are not resources, or are inaccessible, get tick 0.
        if (res != null && res.isAccessible()) {
            // Passing true also counts markers whose type is a subtype of PROBLEM; with no problem
            // markers the result is -1, so no severity tick is set.
            severity = res.findMaxProblemSeverity(IMarker.PROBLEM, true, depth);

            // Only one severity tick is ever set, the highest severity found.
            if (severity == IMarker.SEVERITY_ERROR) {
                tick = ERRORTICK_ERROR;
            } else if (severity == IMarker.SEVERITY_WARNING) {
                tick = ERRORTICK_WARNING;
            } else if (severity == IMarker.SEVERITY_INFO) {
                tick = ERRORTICK_INFO;
            }

            // Check if temporary natural project.
            boolean isTempProject = isTempProject(res);
            if (isTempProject) {
                // ORed rather than assigned so it keeps the severity tick, e.g. ERROR 0x40 | 0x80
                // = 0xC0.
                tick = tick | TICK_NDVSOURCE;
            }

        }
		
		return tick;
	}


	/**
	 * Check is temporary natural project.
	 * @return boolean true if temporary natural project
	 */
	private boolean isTempProject(IResource resource) {
		if (resource == null)
			return false;

		// Temporary projects are recognized solely by this project-name prefix.
		return resource.getProject().getName().startsWith("__nattmp");
	}
	
	private ImageDescriptorRegistry getRegistry() {
		return NaturalSourceEditorPlugin.getDefault()
				.getImageDescriptorRegistry();
	}
}
