package com.zallador.naturalone.natural.ide.propertytester.external;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

/**
 * Property tester for Last Messages markers
 * <p>
 * Property tester for Last Messages markers
 * 
 */

public class LastMsgMarkerPropertyTester extends PropertyTester {
    private static final String ISLASTMSG_MARKER = "isLastMsgMarker";

    /**
     * Tests the content of a receiver object.
     * <p>
     * Tests the content of a receiver object.
     * 
     * @param receiver Object to test
     * @param property name to test against
     * @param args parameters further characterising the property
     * @param expectedValue expected result evaluated for equality
     * 
     * @return <code>true</code> if the receiver is a Last Messages marker, <code>false</code> otherwise
     */

    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // Any other property name yields false, and the expected value is never compared.
        if (property.equals(ISLASTMSG_MARKER)) {
            return isLastMsgMarker(receiver, args);
        }
        return false;
    }

    /**
     * A receiver that is not a marker, has another marker type, or whose type cannot be read
     * yields false. A read failure is logged rather than passed on, so evaluation of the
     * expression goes on.
     */
    private boolean isLastMsgMarker(Object receiver, Object[] args) {
        if (!(receiver instanceof IMarker)) {
            return false;
        }
        IMarker marker = (IMarker) receiver;
        try {
            if (!marker.getType().equals("com.zallador.naturalone.natural.common.lastmsgmarker")) {
                return false;
            }
        } catch (CoreException exception) {
            NaturalLog.logError(exception);
            return false;
        }
        return true;
    }

}
