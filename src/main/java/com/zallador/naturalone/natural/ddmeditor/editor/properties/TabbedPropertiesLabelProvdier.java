/*
 * Provides the title icon and text for the DDM editor's tabbed properties view, based on the first
 * element of a structured selection. A DDM, Header or Field each map to a fixed message text and
 * to an icon path inside the editor plug-in. Images are built from plug-in descriptors and cached
 * per descriptor, so each icon is created once. Any other input, including a non-structured or
 * empty selection, yields null for both text and image.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.properties;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Header;

import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Label provider class for the DDM Tabbed Properties  View.
 */
public class TabbedPropertiesLabelProvdier implements ILabelProvider
{
    public static final String STR_DDM = Messages.TabbedPropertiesLabelProvdier_DDM;
    public static final String STR_DDM_HEADER = Messages.TabbedPropertiesLabelProvdier_DdmHeader;
    public static final String STR_DDM_FIELD = Messages.TabbedPropertiesLabelProvdier_DdmField;

    /**
     * Icon paths are relative to the root of the DDM editor plug-in, as resolved by
     * getImageDescriptor.
     */
    public static final String STR_ICON_DDM = "icons/ddm.gif";                             //$NON-NLS-1$
    public static final String STR_ICON_DDM_HEADER = "icons/header.gif";                   //$NON-NLS-1$
    public static final String STR_ICON_FIELD = "icons/field.gif";                         //$NON-NLS-1$

    /**
     * Maps each descriptor to the Image created from it; reuse depends on ImageDescriptor
     * equality, and the empty dispose leaves entries in place.
     */
    private HashMap<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>();

    /**
     * @param imageDescriptor the Image descriptor
     * @return the cached Image
     */
    private Image getCachedImage(ImageDescriptor imageDescriptor)
    {
        // The image is created lazily on the first request for a descriptor, and the same instance
        // is returned afterwards.
        Image image = imageCache.get(imageDescriptor);
        if (image == null)
        {
            image = imageDescriptor.createImage();
            imageCache.put(imageDescriptor, image);
        }
        return image;
    }

    /**
     * Listener handling is a no-op, so this provider never notifies viewers of label changes.
     */
    @Override
    public void addListener(ILabelProviderListener lslistener) { }
 
    @Override
    public void dispose() { }
 
    /**
     * Returning false tells JFace that no property change affects the label.
     */
    @Override
    public boolean isLabelProperty(Object lselement, String lsproperty) { return false; };
 
    @Override
    public void removeListener(ILabelProviderListener lslistener) { };

    /**
     * Return the image for the label of the specified element. 
     */
    public Image getImage(Object element)
    {
        ImageDescriptor imageDescriptor = null;

        // Type checks run in the order DDM, Header, Field, and the first match wins; an empty
        // selection has a null first element, which matches none of them.
        if (element instanceof IStructuredSelection)
        {
            Object selectionElement = ((IStructuredSelection)element).getFirstElement();
            if (selectionElement instanceof DDM)
            {
                imageDescriptor = getImageDescriptor(STR_ICON_DDM);
            }
            else if (selectionElement instanceof Header)
            {
                imageDescriptor = getImageDescriptor(STR_ICON_DDM_HEADER);
            }
            else if (selectionElement instanceof Field)
            {
                imageDescriptor = getImageDescriptor(STR_ICON_FIELD);
            }
           
            // Null is returned when no type matched or no descriptor was produced for the icon
            // path.
            if (imageDescriptor != null)
            {
                return getCachedImage(imageDescriptor);
            }    
        }    
        return null;
    }

    /**
     * Return the label for the specified element.
     * Returns null if no label could be found.
     */
    public String getText(Object element)
    {
        String labelText = null;

        // Uses the same type dispatch as getImage, so the text and icon always come from the same
        // branch.
        if (element instanceof IStructuredSelection)
        {
            Object selectionElement = ((IStructuredSelection)element).getFirstElement();
            if (selectionElement instanceof DDM)
            {
                labelText = STR_DDM;
            }
            else if (selectionElement instanceof Header)
            {
                labelText = STR_DDM_HEADER;
            }
            else if (selectionElement instanceof Field)
            {
                labelText = STR_DDM_FIELD;
            }
        }
        return labelText;
    }

    /**
     * @param name the plug-in relative path of the image
     * @return the image descriptor from the DDM editor plug-in
     */
    public static ImageDescriptor getImageDescriptor(String name)
    {
        // Looks up the image by path inside the bundle with the given plug-in id.
        return AbstractUIPlugin.imageDescriptorFromPlugin(
            "com.zallador.naturalone.natural.ddmeditor", //$NON-NLS-1$
            name);
    }
}
