/*
 * Implements a Natural line breakpoint whose workspace marker stores the source line, a line
 * increment and a source header offset. When a PAL spy is built, constructPalBreakpoint turns the
 * source line into a spy line as (line - offset) * increment, and toString turns it back. The
 * constructor must create the marker before any getter can return more than -1.
 */
package com.zallador.naturalone.natural.execdebug.core.breakpoints.internal;

import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSpy;
import com.zallador.naturalone.natural.pal.external.PalTypeDbgSpyFactory;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * A breakpoint on a line in a Natural program - subroutine.
 */

public class NaturalDebugLineBreakpoint extends NaturalDebugBreakpoint implements ILineBreakpoint {
    
    /**
     * Marker attribute keys for the line increment and header offset; both are read back with
     * default 0 in constructPalBreakpoint and toString.
     */
    private static final String BPMARKER_LNINC = "LineInc";
    private static final String BPMARKER_SRCHEADEROFFSET = "SourceHeaderOffset";
    private IPropertySource propertySource = null;

    /**
     * Sets no marker; while getMarker returns null, the line and char getters return -1.
     */
    public NaturalDebugLineBreakpoint() {
    }

    /**
     * @param resource
     * @throws CoreException
     */
    public NaturalDebugLineBreakpoint(final IResource resource, final int lineNumber,
                                       final int lineIncrement,
                                       final int sourceHeaderOffset) throws CoreException {
                                                                         
        // create the marker within a workspace runnable.
        IWorkspaceRunnable wr = new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) throws CoreException {
                // create marker object.
                IMarker marker = createMarker(resource,
                        "com.zallador.naturalone.natural.execdebug.core.natural.markerType.lineBreakpoint");
                // set attributes.
                marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
                // Kept on the marker so that constructPalBreakpoint and toString can later convert
                // between source lines and spy lines.
                marker.setAttribute(BPMARKER_LNINC, lineIncrement);
                marker.setAttribute(BPMARKER_SRCHEADEROFFSET, sourceHeaderOffset);
                marker.setAttribute(IMarker.MESSAGE, "Line Breakpoint: " + resource.getName() + 
                                                     " [line: " + lineNumber + "]");
            }
        };
        // Running under the resource's marker rule makes the marker creation and all four
        // attribute writes one workspace operation.
        run(getMarkerRule(resource), wr);
    }

    /**
     * @return true, if a RunToLine Breakpoint, false otherwise.
     */
    public boolean isRunToLineBreakpoint() {
        return false;
    }

    /**
     * @see NaturalDebugBreakpoint
     * 
     * @param spy
     * @param library
     */
    protected void constructPalBreakpoint(IPalTypeDbgSpy spy, String library) {
        // The parent call runs first, and only the line is set here after it.
        super.constructPalBreakpoint(spy, library);
        try {
            int lineNumber = getLineNumber();
            IMarker marker = getMarker();
            
            int lineInc = marker.getAttribute(BPMARKER_LNINC, 0);
            int sourceHeaderOffset = marker.getAttribute(BPMARKER_SRCHEADEROFFSET, 0);
            
            spy.setLine((lineNumber - sourceHeaderOffset) * lineInc);
        } catch (CoreException e) {
            // If the marker cannot be read, the spy line is not set; the trace is printed and the
            // method returns normally.
            e.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter) {
        if (adapter == IPropertySource.class) {
            if (propertySource == null) {
                propertySource = null;
            }

            return propertySource;
        } else {
            return super.getAdapter(adapter);
        }
    }

    /**
     * @see ILineBreakpoint#getLineNumber()
     * @throws CoreException
     */
    public int getLineNumber() throws CoreException {
        IMarker m = getMarker();
        if (m != null) {
            // Returns -1 when the marker exists but has no line attribute.
            return m.getAttribute(IMarker.LINE_NUMBER, -1);
        } else {
            return -1;
        }
    }

    /**
     * @see ILineBreakpoint#getCharStart()
     * @throws CoreException
     */
    public int getCharStart() throws CoreException {
        IMarker m = getMarker();
        if (m != null) {
            return m.getAttribute(IMarker.CHAR_START, -1);
        } else {
            return -1;
        }
    }

    /**
     * @see ILineBreakpoint#getCharEnd()
     * @throws CoreException
     */
    public int getCharEnd() throws CoreException {
        IMarker m = getMarker();
        if (m != null) {
            return m.getAttribute(IMarker.CHAR_END, -1);
        } else {
            return -1;
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // if no active spy exists yet, build a temporary one from the marker
        if (getSpyActive() == null) {
            IPalTypeDbgSpy spyTmp = PalTypeDbgSpyFactory.newInstance();
            setSpy(spyTmp);
            setSpyActive(spyTmp);
            // With a null library, the spy is filled from the marker alone; it becomes both the
            // spy and the active spy, so later calls reuse it.
            constructPalBreakpoint(getSpyActive(), null);
        }

        // convert the spy line back to the source line using line increment and header offset
        int lineGP = getSpyActive().getLine();
        
        IMarker marker = getMarker();
        int lineInc = marker.getAttribute(BPMARKER_LNINC, 0);
        int sourceHeaderOffset = marker.getAttribute(BPMARKER_SRCHEADEROFFSET, 0);
        
        int line = lineGP;
        if (lineInc > 0) {
            line = (lineGP / lineInc) + sourceHeaderOffset;
        }

        // The library comes from getSpy, while the object comes from getSpyActive.
        String library = getSpy().getLibrary();
        return getSpyActive().getObject() + 
               " [library: " + library + "] (line: " + line + ")";
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Equality and hashing are both left to the parent, so they stay consistent with each
        // other.
        return super.hashCode();
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
