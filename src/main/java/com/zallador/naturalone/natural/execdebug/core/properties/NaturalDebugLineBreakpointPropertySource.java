/*
 * Adds a read-only line-number property to the breakpoint property source, in a position category
 * placed between object info and hit-count info. It fills the parent's cached descriptor field
 * itself, so the order it builds is the one shown, and it answers the line-number id itself while
 * passing every other id to the parent. The breakpoint is cast to a line breakpoint each time the
 * line number is read.
 */
package com.zallador.naturalone.natural.execdebug.core.properties;

import com.zallador.naturalone.natural.execdebug.core.breakpoints.internal.NaturalDebugBreakpoint;
import com.zallador.naturalone.natural.execdebug.core.breakpoints.internal.NaturalDebugLineBreakpoint;
import com.zallador.naturalone.natural.execdebug.core.properties.internal.NaturalDebugLineBreakpointConstants;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class NaturalDebugLineBreakpointPropertySource extends NaturalDebugBreakpointPropertySource {
    private static final String PROPERTY_LINENUMBER = "com.zallador.naturalone.natural.execdebug.core"
            + ".properties.breakpoint.linenumber";

    public NaturalDebugLineBreakpointPropertySource(NaturalDebugBreakpoint breakpoint) {
        super(breakpoint);
    }

    /**
     * Cast on each use; a breakpoint that is not a NaturalDebugLineBreakpoint throws
     * ClassCastException only when the line number is requested.
     */
    private NaturalDebugLineBreakpoint getLineBreakpoint() {
        return (NaturalDebugLineBreakpoint) breakpoint;
    }

    /**
     * Builds the whole list rather than appending, so the line number sits between the groups:
     * library, source, type, line number, then skips, breaks, hit count.
     */
    public IPropertyDescriptor[] getPropertyDescriptors() {
        PropertyDescriptor tmpDesc;

        if (propertyDescriptors == null) {
            propertyDescriptors = new ArrayList<IPropertyDescriptor>();
            propertyDescriptors.addAll(getObjInfoDescriptors());
            tmpDesc = new PropertyDescriptor(PROPERTY_LINENUMBER,
                    NaturalDebugLineBreakpointConstants.getBpPropLineNumber());
            tmpDesc.setCategory(NaturalDebugLineBreakpointConstants.getBpPropPosition());
            propertyDescriptors.add(tmpDesc);
            propertyDescriptors.addAll(getHitCountInfoDescriptors());
        }

        return propertyDescriptors.toArray(new PropertyDescriptor[0]);
    }

    public Object getPropertyValue(Object id) {
        if (id instanceof String) {
            String propertyId = (String) id;
            if (propertyId.equals(PROPERTY_LINENUMBER)) {
                try {
                    // Decimal string of the line number, e.g. 42 becomes "42"; a CoreException
                    // while reading it gives null instead of propagating.
                    return Integer.valueOf(getLineBreakpoint().getLineNumber()).toString();
                } catch (CoreException e) {
                    return null;
                }
            }
        }
        return super.getPropertyValue(id);
    }
}
