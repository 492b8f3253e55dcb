package com.zallador.naturalone.natural.sourceeditor.annotation;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IAnnotationImageProvider;

/**
 * Handles the images of the annotations.
 */
public class NaturalAnnotationImageProvider implements IAnnotationImageProvider
{
    /** Constant for no image.*/
    private static final int NO_IMAGE = 0;

    /** Constant for showing a gray icon. */
    private static final int GRAY_IMAGE = 1;

    /** Constant for a compile Error in a program. */
    private static final int ERROR_IMAGE = 3;

    /** Constant for a warning in a program. */
    private static final int WARNING_IMAGE = 4;

    /** Constant for an info a program. */
    private static final int INFO_IMAGE = 5;

    /** Constant for a Server Error in program. */
    private static final int SERVERERROR_IMAGE = 6;

    /** Constant for a Runtime Error in program. */
    private static final int SERVERRUNTIMEERROR_IMAGE = 7;

    /** Constant for a task. */
    private static final int TASK_IMAGE = 8;

    /** <code>true</code> if the error icon should be visible. */
    private boolean showErrorIcon = true;

    /** Type of the last shown error image. */
    private int cachedImageType;

    /** Last shown error image. */
    private Image cachedImage;

    /** Image registry with gray images. */
    private static ImageRegistry grayImageRegistry;

    /** Image registry with Natural images. */
    private static ImageRegistry naturalImageRregistry =
        NaturalCommonPlugin.getDefault().getImageRegistry();

    /** Image of an error. */
    private static Image errorImage;

    /**
     * @see org.eclipse.ui.texteditor.IAnnotationImageProvider#getImageDescriptor(java.lang.String)
     */
    public ImageDescriptor getImageDescriptor(String imageDescritporId)
    {
        // Do nothing
        return null;
    }

    /**
     * @see org.eclipse.ui.texteditor.IAnnotationImageProvider#getImageDescriptorId(org.eclipse.jface.text.source.Annotation)
     */
    public String getImageDescriptorId(Annotation annotation)
    {
        // Do nothing
        return null;
    }

    /**
     * @see org.eclipse.ui.texteditor.IAnnotationImageProvider#getManagedImage(org.eclipse.jface.text.source.Annotation)
     */
    public Image getManagedImage(Annotation annotation)
    {
        // The returned images are owned by registries and this provider's cache, so callers must
        // not dispose them.
        if (annotation instanceof INaturalAnnotation)
        {
            INaturalAnnotation naturalAnnotation = (INaturalAnnotation) annotation;
            int imageType = getImageType(naturalAnnotation);
            // Display.getCurrent() is null outside the UI thread, so this is expected to run on
            // the UI thread.
            return getImage(naturalAnnotation, imageType, Display.getCurrent());
        }
        return null;
    }

    /**
     * Returns the type of the image.
     *
     * @param annotation the current Natural annotation
     * @return an int which represent the type of the image.
     */
    private int getImageType(INaturalAnnotation annotation)
    {
        int type = NO_IMAGE;
        String string = null;
        boolean ignore = false;
        if (annotation instanceof NaturalMarkerAnnotation)
        {
            NaturalMarkerAnnotation m = (NaturalMarkerAnnotation) annotation;
            try
            {
                if (m.getMarker().exists())
                {
                    if (m.getMarker().getType() == null) {
                        System.out.println("get null");
                    }
                    string = m.getMarker().getType();
                    // Server and runtime error markers return before the deletion check, so they
                    // are never shown gray.
                    if (string.equals("com.zallador.naturalone.natural.ide.naturalBuilder.servermarker"))
                    {
                        return SERVERERROR_IMAGE;
                    }
                    if (string.equals("com.zallador.naturalone.natural.common.execdebug.runtimeerrormarker"))
                    {
                        return SERVERRUNTIMEERROR_IMAGE;
                    }
                }
            }
            catch (CoreException ce)
            {
                NaturalLog.logError(ce);
            }

            // Marker annotations with ignore set keep their normal icon even when marked deleted.
            if (m.isMarkedIgnoreDeletion())
            {
                ignore = true;
            }
        }
        if (annotation.isMarkedDeleted() && !ignore)
        {
            type = GRAY_IMAGE;
        }
        else if (showError(annotation))
        {
            // Any annotation type not matched below still gets the error image.
            type = ERROR_IMAGE;
            if (annotation.getType().equals(NaturalMarkerAnnotation.ERROR_ANNOTATION_TYPE))
            {
                type = ERROR_IMAGE;
            }
            else if (annotation.getType().equals(NaturalMarkerAnnotation.WARNING_ANNOTATION_TYPE))
            {
                type = WARNING_IMAGE;
            }
            else if (annotation.getType().equals(NaturalMarkerAnnotation.INFO_ANNOTATION_TYPE))
            {
                type = INFO_IMAGE;
            }
            else if (annotation.getType().equals(NaturalMarkerAnnotation.TASK_ANNOTATION_TYPE))
            {
                type = TASK_IMAGE;
            }
        }
        return type;
    }

    /**
     * Shows the error type.
     *
     * @param annotation the current Natural annotation type
     * @return <code>true</code> if the error type can be shown, otherwise <code>false</code>
     */
    private boolean showError(INaturalAnnotation annotation)
    {

        return showErrorIcon;
    }

    /**
     * Retuns the error type of the image.
     *
     * @param annotation the current natural annotation
     * @param aImageType the type of the image
     * @param display the actual display which receives the events
     * @return the error image or <code>null</code>
     */
    private Image getImage(INaturalAnnotation annotation, int aImageType, Display display)
    {

        int imageType = aImageType;
        // Only these four types use the single-entry cache; server error images are looked up
        // again on every call.
        if ((imageType == ERROR_IMAGE
            || imageType == INFO_IMAGE
            || imageType == WARNING_IMAGE
            || imageType == TASK_IMAGE)
            && cachedImageType == imageType)
        {
            return cachedImage;
        }
        Image image = null;
        switch (imageType)
        {
            case ERROR_IMAGE :
            case WARNING_IMAGE :
            case INFO_IMAGE :
            case SERVERERROR_IMAGE :
            case SERVERRUNTIMEERROR_IMAGE :
                image = getErrorImage(imageType);
                cachedImageType = imageType;
                cachedImage = image;
                break;
            case TASK_IMAGE :
                image = getTaskImage();
                cachedImageType = imageType;
                cachedImage = image;
                break;
            case GRAY_IMAGE :
                // Gray icons are derived from the workbench's shared problem icons; other
                // annotation types get no gray image.
                ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
                String annotationType = annotation.getType();
                if (NaturalMarkerAnnotation
                    .ERROR_ANNOTATION_TYPE
                    .equals(annotationType)) image = sharedImages.getImage("IMG_OBJS_ERROR_TSK");
                else if (NaturalMarkerAnnotation
                    .WARNING_ANNOTATION_TYPE
                    .equals(annotationType)) image = sharedImages.getImage("IMG_OBJS_WARN_TSK");
                else if (NaturalMarkerAnnotation
                    .INFO_ANNOTATION_TYPE
                    .equals(annotationType)) image = sharedImages.getImage("IMG_OBJS_INFO_TSK");

                if (image != null)
                {
                    ImageRegistry registry = getImageRegistryForGray(display);
                    // Gray copies are keyed by the source image's hash code, so each source image
                    // is grayed only once.
                    String key = Integer.toString(image.hashCode());
                    Image grayImage = registry.get(key);
                    if (grayImage == null)
                    {
                        // The gray copy is created for the given display and owned by the static
                        // registry.
                        grayImage = new Image(display, image, SWT.IMAGE_GRAY);
                        registry.put(key, grayImage);
                    }
                    image = grayImage;
                }
                // Invalidates the cache so the next colored request fetches its image again.
                cachedImageType = -1;
                break;
            case NO_IMAGE :
            default :
                break;
        }
        return image;

    }

    /**
     * Retuns the error images.
     *
     * @param aImageType The type of the image
     * @return the appropriate error image
     */
    private Image getErrorImage(int aImageType)
    {

        switch (aImageType)
        {
            case ERROR_IMAGE :
                errorImage = naturalImageRregistry.get("ERRORDECORATOR");
                break;
            case WARNING_IMAGE :
                errorImage = naturalImageRregistry.get("WARNINGDECORATOR");
                break;
            case INFO_IMAGE :
                errorImage = naturalImageRregistry.get("INFODECORATOR");
                break;

            case SERVERERROR_IMAGE :
                errorImage = naturalImageRregistry.get("SERVERERRORDECORATOR");
                break;

            case SERVERRUNTIMEERROR_IMAGE :
                // Runtime errors share the server error icon.
                errorImage = naturalImageRregistry.get("SERVERERRORDECORATOR");
                break;
        }

        return errorImage;
    }

    private Image getTaskImage()
    {
        IWorkbench workbench = PlatformUI.getWorkbench();
        ISharedImages sharedImages = workbench.getSharedImages();
        return sharedImages.getImage("IMG_OBJS_TASK_TSK");
    }

    /**
     * Retuns an image registry which receives only gray images.
     * @param display the current display
     * @return the new Image registry
     */
    private ImageRegistry getImageRegistryForGray(Display display)
    {
        // Created lazily on first use and shared by all provider instances.
        if (grayImageRegistry == null)
        {
            grayImageRegistry = new ImageRegistry(display);
        }
        return grayImageRegistry;
    }
}
