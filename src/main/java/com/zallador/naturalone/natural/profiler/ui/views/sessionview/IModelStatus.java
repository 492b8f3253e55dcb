/*
 * Callback that a session descriptor invokes with itself after its model reports a new session
 * status.
 */
package com.zallador.naturalone.natural.profiler.ui.views.sessionview;

public interface IModelStatus {
    
    public void statusChanged(ISessionDescriptor descriptor);
}
