/*
 * Read access to one profiler session for the session views: its monitor session, model, display
 * name, starting time and status flags. It also carries listener hooks for status changes and the
 * Natural object linked to the run. Being IAdaptable lets the workbench request a property source
 * for it.
 */
package com.zallador.naturalone.natural.profiler.ui.views.sessionview;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;
import com.zallador.naturalone.natural.profiler.monitor.manager.IMonitorSession;

import java.util.Date;

import org.eclipse.core.runtime.IAdaptable;

public interface ISessionDescriptor extends IAdaptable {

    public IMonitorSession getMonitorSession();

    public String getName();

    /**
     * Redeclared so implementations are expected to give a readable form; the trace output prints
     * descriptors through it.
     */
    @Override
    public String toString();

    public Date getStartingTime();

    public IProfilerModel getProfilerModel();

    public boolean isActive();

    /**
     * Declared here so descriptors typed by this interface can be compared directly. The abstract
     * implementation sorts inactive sessions before active ones and otherwise sorts by starting
     * time.
     */
    public int compareTo(ISessionDescriptor o);

    public INaturalObject getNaturalObject();

    public boolean isCancelled();

    public boolean isError();

    /**
     * A parenthesised, formatted starting time, which the decorator appends after the name.
     */
    public String getTimeStamp();

    public void addListener(IModelStatus modelProcessingFinished);

    public void removeListener(IModelStatus modelProcessingFinished);

    public void setNaturalObject(INaturalObject naturalObject);
}
