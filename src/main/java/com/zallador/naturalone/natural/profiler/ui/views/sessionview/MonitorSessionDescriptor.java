/*
 * A session descriptor for a run that a monitor picked up, naming the session after the monitored
 * resource and taking its start time from the monitor session. For example, a resource "ORDERS" in
 * library "LIB1" is shown as "ORDERS [LIB1]".
 */
package com.zallador.naturalone.natural.profiler.ui.views.sessionview;

import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;
import com.zallador.naturalone.natural.profiler.monitor.manager.IMonitorSession;
import com.zallador.naturalone.natural.profiler.monitor.manager.IResourceLocator;

import java.util.Date;

public class MonitorSessionDescriptor extends AbstractSessionDescriptor {

    private IResourceLocator resourceLocator;

    public MonitorSessionDescriptor(IMonitorSession monitorSession, IProfilerModel profilerModel, IResourceLocator resourceLocator) {
        super(monitorSession, profilerModel);
        // This field is set only after the superclass constructor returns, so it is still null
        // while the base constructor registers the model listener and writes its trace.
        this.resourceLocator = resourceLocator;
    }

    public String getName() {
        return resourceLocator.getResourceName() + " [" + resourceLocator.getResourceLibrary() + "]";
    }

    public Date getStartingTime() {
        // The monitor session is asked each time, and nothing is cached here.
        return getMonitorSession().getStartingTime();
    }
}
