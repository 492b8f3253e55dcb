/*
 * Marks each session in the sessions tree with its status and start time. The status label is
 * added as a prefix and the parenthesised time stamp as a suffix, so an active session reads as
 * "<active> name (time stamp)". The cast requires that every decorated element is an
 * ISessionDescriptor.
 */
package com.zallador.naturalone.natural.profiler.ui.views.sessionview;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.profiler.main.NaturalProfilerPlugin;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;

public final class ProfileSessionDecorator implements ILightweightLabelDecorator {
    public void decorate(Object element, IDecoration decoration) {
        ISessionDescriptor session = (ISessionDescriptor) element;
        String terminatedString = "";
        // The checks run cancelled, then error, then active. Any other status, including one that
        // has finished normally, falls through to "<terminated>".
        if (session.isCancelled()){
            terminatedString =  "<stopped>";
        }else if (session.isError()){
            terminatedString = "<error>";
        }else if (session.isActive()) {
            terminatedString =  "<active>";
        }else {
        	terminatedString =  "<terminated>";
        }
        decoration.addPrefix(terminatedString + " ");
        decoration.addSuffix(" " + session.getTimeStamp());
        if (NaturalProfilerPlugin.DEBUG_SESSION_STATUS)
            NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler", "---- Session Status:: decorator prefix: " + terminatedString + " of "
                    + element);
    }

    public void addListener(ILabelProviderListener listener) {
    }

    public void dispose() {
    }

    /**
     * No property change triggers a new decoration here; the sessions view updates labels by
     * refreshing the whole viewer when a status changes.
     */
    public boolean isLabelProperty(Object element, String property) {
        return false;
    }

    public void removeListener(ILabelProviderListener listener) {
    }

}
