/*
 * Gives each outline node an icon and a caption. getImage picks one of three icon files from this
 * plug-in by node type and creates each image only once, keeping it in a map keyed by descriptor;
 * dispose frees every cached image, so images handed out stay valid only until then. getText shows
 * the header name for a DDM and for a header, the field name for a field, and a localized no-name
 * text for anything else. The listener methods do nothing and isLabelProperty returns false, so
 * labels change only when the viewer is refreshed.
 */
package com.zallador.naturalone.natural.ddmeditor.editor;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Header;

import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A label provider for the DDM editor outline view.
 */
public class DDMEditorOutlineLabelProvider implements ILabelProvider {

    /**
     * Caption returned for any element that is not a DDM, header or field.
     */
    private static final String DEFAULT_TEXT = Messages.DDMEditorOutlineLabelProvider_NoName;

    /**
     * This provider owns every Image in the map and must free it in dispose.
     */
    private HashMap<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>();

    private Image getCachedImage(ImageDescriptor descriptor) {
        Image image = imageCache.get(descriptor);
        // The first request for a descriptor creates the image; later requests reuse the same
        // instance.
        if (image == null) {
            image = descriptor.createImage();
            imageCache.put(descriptor, image);
        }
        return image;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.viewers.ILabelProvider#getImage(
     *      java.lang.Object)
     */
    public Image getImage(Object element) {
        ImageDescriptor descriptor = null;
        // The check order decides the icon when an element matches several types.
        if (element instanceof DDM) {
            descriptor = getImageDescriptor("icons/ddm.gif"); //$NON-NLS-1$
        } else if (element instanceof Header) {
            descriptor = getImageDescriptor("icons/header.gif"); //$NON-NLS-1$
        } else if (element instanceof Field) {
            descriptor = getImageDescriptor("icons/field.gif"); //$NON-NLS-1$
        }
        if (descriptor != null) {
            return getCachedImage(descriptor);
        }
        // No icon is shown for unrecognized elements.
        return null;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.viewers.ILabelProvider#getText(
     *      java.lang.Object)
     */
    public String getText(Object element) {

        String textToDisplay = DEFAULT_TEXT;
        if (element instanceof DDM) {
            final DDM ddm = (DDM) element;
            // A DDM node carries its header's name, so the DDM and its header show the same text.
            textToDisplay = ddm.getHeader().getName();
        } else if (element instanceof Header) {
            final Header header = (Header) element;
            textToDisplay = header.getName();
        } else if (element instanceof Field) {
            final Field field = (Field) element;
            textToDisplay = field.getName();
        }
        return textToDisplay;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.viewers.ILabelProvider#
     *      addListener(org.eclipse.jface.viewers.ILabelProviderListener)
     */

    public void addListener(ILabelProviderListener listener) {

    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.viewers.ILabelProvider#dispose()
     */
    public void dispose() {
        // Images hold native resources, so each one is disposed before the map is emptied.
        for (Image image : imageCache.values()) {
            image.dispose();
        }
        imageCache.clear();
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.viewers.ILabelProvider#
     *      isLabelProperty(java.lang.Object, java.lang.String)
     */
    public boolean isLabelProperty(Object element, String property) {
        // Returning false means no property change alone triggers a label update.
        return false;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.viewers.ILabelProvider#
     *      removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
     */
    public void removeListener(ILabelProviderListener listener) {

    }

    /**
     * Gets the image descriptor for the icons and images.
     * 
     * @param name
     *            {@link String}
     * @return {@link ImageDescriptor}
     */
    public static ImageDescriptor getImageDescriptor(String name) {
        // Resolves the path inside this plug-in's bundle; if the file cannot be found the call
        // returns null, and getImage then shows no icon.
        return AbstractUIPlugin.imageDescriptorFromPlugin(
                "com.zallador.naturalone.natural.ddmeditor", name); //$NON-NLS-1$
    }
}
