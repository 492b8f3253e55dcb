/*
 * Holds the list of profiler sessions for the workbench as a lazily created singleton, and
 * broadcasts history events to registered listeners. The first call to getInstance registers two
 * default listeners, one that opens the sessions view and one that opens the model editor.
 * addSession attaches a shared forwarder to each descriptor, which turns the descriptor's status
 * callbacks into sessionStatusChanged events for every listener. removeSession detaches the
 * forwarder again. The listener list is static, so it belongs to the class rather than to the
 * instance.
 */
package com.zallador.naturalone.natural.profiler.ui.views.sessionview;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.profiler.main.NaturalProfilerPlugin;

import java.util.ArrayList;
import java.util.List;

public class ProfilerSessionHistory {

    private static ProfilerSessionHistory instance;
    
	private ModelProcessingFinished modelProcessingFinished = new ModelProcessingFinished();    

	public static ProfilerSessionHistory getInstance() {
		if (instance == null) {
			instance = new ProfilerSessionHistory();
			instance.addListener(new OpenSessionsViewOnSessionStartListener());
			instance.addListener(new OpenEditorOnSessionStartListener());
		}
		return instance;
	}
	
	private static class ModelProcessingFinished implements IModelStatus{

	    public void statusChanged(ISessionDescriptor descriptor) {
	        // model-processing has been finished, so inform all listeners ...
	        for (IProfilerSessionHistoryListener l : listeners.toArray(new IProfilerSessionHistoryListener[0])) {
	            l.sessionStatusChanged(descriptor);
	        }
	    }
	}
	
	private ProfilerSessionHistory() {		
	}
	
	private ArrayList<ISessionDescriptor> sessions = new ArrayList<ISessionDescriptor>();
	
	/**
	 * This list must be static because the static nested forwarder reads it without holding an
	 * instance.
	 */
	private static List<IProfilerSessionHistoryListener> listeners = new ArrayList<IProfilerSessionHistoryListener>();
	
	public void addSession(ISessionDescriptor descriptor) {
		sessions.add(descriptor);
		// Listeners hear about the session before the status forwarder is attached, so a status
		// change that arrives during sessionAdded is not forwarded. Adding the same descriptor
		// twice stores it twice and attaches the forwarder twice, so each status change is then
		// reported twice.
		for (IProfilerSessionHistoryListener listener : listeners) {
			listener.sessionAdded(descriptor);
		}
		descriptor.addListener(modelProcessingFinished);
		
		if ( NaturalProfilerPlugin.DEBUG_INFO ) {
			NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler", "Added trace session " + descriptor.getMonitorSession().getSessionID() + " to " +
			"history");
		}
	}

	public boolean removeSession(ISessionDescriptor descriptor) {
		// Only the first matching entry is removed. If the descriptor is not in the list, no
		// listener is called and false is returned.
		if (sessions.remove(descriptor)) {
			for (IProfilerSessionHistoryListener listener : listeners) {
				listener.sessionRemoved(descriptor);
			}
			descriptor.removeListener(modelProcessingFinished);
			return true;
		} else {
			return false;
		}
	}

	public void addListener(IProfilerSessionHistoryListener listener) {
		listeners.add(listener);
	}

	public boolean removeListener(IProfilerSessionHistoryListener listener) {
		return listeners.remove(listener);
	}

	public ArrayList<ISessionDescriptor> getSessions() {
		// The live list is returned, not a copy, so changes made by callers bypass the listener
		// notifications.
		return sessions;
	}
}
