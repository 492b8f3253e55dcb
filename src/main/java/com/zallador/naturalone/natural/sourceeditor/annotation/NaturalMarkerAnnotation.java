package com.zallador.naturalone.natural.sourceeditor.annotation;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;

import java.util.Iterator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.eclipse.ui.texteditor.MarkerUtilities;

/**
 * Represents a Natural marker as an annotation.
 */
public class NaturalMarkerAnnotation extends MarkerAnnotation implements INaturalAnnotation
{
    /** Type of an error annotation. */
    public static final String ERROR_ANNOTATION_TYPE =
        "org.eclipse.ui.workbench.texteditor.error";

    /** Type of a warning annotation. */
    public static final String WARNING_ANNOTATION_TYPE =
        "org.eclipse.ui.workbench.texteditor.warning";

    /** Type of an info annotation */
    public static final String INFO_ANNOTATION_TYPE =
        "org.eclipse.ui.workbench.texteditor.info";

    /** Type of a task annotation. */
    public static final String TASK_ANNOTATION_TYPE =
        "org.eclipse.ui.workbench.texteditor.task";

    /** <code>true</code> if the deletion mark of the annotation is ignored. */
    private boolean ignore;

    /**
     * Default constructor.
     * Instantiate a new annotation attach to a Natural Marker.
     * @param marker the instance of the marker, must not be <code>null</code>.
     * @see org.eclipse.ui.texteditor.MarkerAnnotation#MarkerAnnotation(org.eclipse.core.resources.IMarker)
     */
    public NaturalMarkerAnnotation(IMarker marker)
    {
        super(marker);
        String string = null;
        try
        {
            string = marker.getType();
            // Server and runtime error markers start as not deleted; all other markers start
            // marked deleted with the deletion ignored, so they still show in color.
            if (string.equals("com.zallador.naturalone.natural.ide.naturalBuilder.servermarker")
                || string.equals("com.zallador.naturalone.natural.common.execdebug.runtimeerrormarker"))
            {
                markDeleted(false);
                setMarkedIgnoreDeletion(false);
            }
            else
            {
                markDeleted(true);
                setMarkedIgnoreDeletion(true);
            }

        }
        catch (CoreException ex)
        {
            // If the marker type cannot be read, the deletion flags keep their defaults.
            NaturalLog.logError(ex);
        }
    }

    /**
     * Returns <code>true</code> if the annotation ignores the deletion of the marker
     * attach to.
     * @return <code>true</code> if the annotation ignores the deletion
     * of the marker attach to.
     */
    public boolean isMarkedIgnoreDeletion()
    {
        return ignore;
    }

    /**
     * Defines the annotation behaviour for the deletion of the marker attach to.
     * @param magnifier if <code>true</code> the annotation does not take into
     * account the deletion.
     */
    public void setMarkedIgnoreDeletion(boolean magnifier)
    {
        ignore = magnifier;
    }

    /**
     * @see com.zallador.naturalone.natural.sourceeditor.annotation.INaturalAnnotation#getArguments()
     */
    public String[] getArguments()
    {
        return new String[] { };
    }

    /**
     * @see com.zallador.naturalone.natural.sourceeditor.annotation.INaturalAnnotation#getId()
     */
    public int getId()
    {
        final IMarker marker = getMarker();
        if (marker != null && marker.exists())
        {
            if (isProblem())
            {
                // Only warning and error annotations expose the marker's "id" attribute,
                // defaulting to -1 when it is absent.
                return marker.getAttribute("id", -1);
            }
            else
            {
                return -1;
            }
        }
        else
        {
            return -1;
        }
    }

    /**
     * @see com.zallador.naturalone.natural.sourceeditor.annotation.INaturalAnnotation#getMarkerType()
     */
    public String getMarkerType()
    {
        final IMarker marker = getMarker();
        if (marker != null && marker.exists())
        {
            return MarkerUtilities.getMarkerType(getMarker());
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns no overlaid annotations.
     * @return always <code>null</code>.
     */
    public Iterator<INaturalAnnotation> getOverlaidIterator()
    {
        return null;
    }

    /**
     * Returns <code>true</code> if the annotation is an error or a warning.
     * @return <code>true</code> if the annotation type is an error or warning type.
     */
    public boolean isProblem()
    {
        String type = getType();
        return  WARNING_ANNOTATION_TYPE.equals(type)
            || ERROR_ANNOTATION_TYPE.equals(type);
    }

    /**
     * @see Annotation#setType(String)
     */
    public void setType(String type)
    {
        super.setType(type);
    }

    /***
     * @see Annotation#paint(GC, Canvas, Rectangle)
     */
    public void paint(GC gc, Canvas canvas, Rectangle rectangle)
    {
        super.paint(gc, canvas, rectangle);
    }

    /**
     * @see org.eclipse.jface.text.source.Annotation#getType()
     */
    public String getType()
    {
        return super.getType();
    }

    /**
     * @see org.eclipse.ui.texteditor.MarkerAnnotation#isPersistent()
     */
    public boolean isPersistent()
    {
        return super.isPersistent();
    }

    /**
     * @see com.zallador.naturalone.natural.sourceeditor.annotation.INaturalAnnotation#isError()
     */
    public boolean isError()
    {
        return false;
    }

    /**
     * @see com.zallador.naturalone.natural.sourceeditor.annotation.INaturalAnnotation#isWarning()
     */
    public boolean isWarning()
    {
        return false;
    }

    /**
     * @see com.zallador.naturalone.natural.sourceeditor.annotation.INaturalAnnotation#isTask()
     */
    public boolean isTask()
    {
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        final int PRIME = 31;
        int result = super.hashCode();
        // Multiplying the inherited hash keeps equal objects equal in hash, matching equals below.
        result = PRIME * result;
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!super.equals(obj))
        {
            return false;
        }
        // Besides the inherited check, both objects must be of exactly the same class.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        return true;
    }

    /**
     * @see com.zallador.naturalone.natural.sourceeditor.annotation.INaturalAnnotation#isInformation()
     */
    public boolean isInformation()
    {
        return false;
    }

    public String toString()
    {
        // Returns the marker's resource name, or an empty string when no marker is attached.
        String s = "";
        IMarker m = getMarker();
        if (m != null)
        {
            IResource r = m.getResource();
            s = r.getName();
        }
        return s;
    }
}
