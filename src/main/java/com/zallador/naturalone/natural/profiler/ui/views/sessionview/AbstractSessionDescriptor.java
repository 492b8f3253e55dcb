/*
 * Links one profiler run, made of its monitor session and its profiler model, to the session
 * views, and tracks the run's status. The constructor registers an inner listener on the model.
 * When the model fires a "SESSION_STATUS" change, the listener stores the new status and passes
 * the descriptor to every registered IModelStatus, which is how ProfilerSessionHistory learns
 * about status changes. Status starts as STARTED, so a new descriptor reports itself active. Name
 * and starting time are placeholders here and are supplied by the subclasses; ordering and the
 * cached time stamp both depend on the subclass's starting time.
 */
package com.zallador.naturalone.natural.profiler.ui.views.sessionview;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.profiler.main.NaturalProfilerPlugin;
import com.zallador.naturalone.natural.profiler.model.internal.ESessionStatus;
import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;
import com.zallador.naturalone.natural.profiler.monitor.manager.IMonitorSession;
import com.zallador.naturalone.natural.profiler.properties.ProfilerModelPropertySource;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertySource;

public class AbstractSessionDescriptor implements Comparable<ISessionDescriptor>, ISessionDescriptor {

    private IProfilerModel profilerModel;
    private IMonitorSession monitorSession;
    private String timestamp;
    private ModelListener modelListener = new ModelListener();
    private List<IModelStatus> modelStatusListener = new ArrayList<IModelStatus>();
    /**
     * Only one of isActive, isError and isCancelled can be true at a time, since all three compare
     * against this single value.
     */
    private ESessionStatus sessionStatus = ESessionStatus.STARTED;
    private INaturalObject naturalObject;

    private void setStatus(ESessionStatus sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    private final class ModelListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent event) {
            // Events for other properties, or whose new value is not an ESessionStatus, are
            // ignored and leave the stored status unchanged.
            if (!event.getPropertyName().equals("SESSION_STATUS")) {
                return;
            }
            if (!(event.getNewValue() instanceof ESessionStatus)) {
                return;
            }
            ESessionStatus sessionStatus = (ESessionStatus) event.getNewValue();
            setStatus(sessionStatus);
            if (NaturalProfilerPlugin.DEBUG_SESSION_STATUS)
                NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler", "---- Session Status:: receive event " + sessionStatus + " descriptor:"
                        + AbstractSessionDescriptor.this);
            // model has informed us about its ( ex-) status, now lets see who is still interested ...
            for (IModelStatus listener : modelStatusListener) {
                // The status is stored before the listeners run, so a listener that queries
                // isActive or isError already sees the new value.
                listener.statusChanged(AbstractSessionDescriptor.this);
            }
        };
    }

    public AbstractSessionDescriptor(IMonitorSession monitorSession, IProfilerModel profilerModel) {
        this.monitorSession = monitorSession;
        this.profilerModel = profilerModel;
        if (NaturalProfilerPlugin.DEBUG_SESSION_STATUS)
            NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler", "---- Session Status:: create descriptor:" + toString());
        // Registering here means the model holds a reference to this descriptor from construction
        // on, until removePropertyChangeListener detaches it.
        addPropertyChangeListener();
    }
    
    public void addPropertyChangeListener() {
        profilerModel.addPropertyChangeListener(modelListener);
	}

	public void removePropertyChangeListener() {
		profilerModel.removePropertyChangeListener(modelListener);
	}

	public Object getAdapter(Class clazz) {
		// A new property source over the model is built on each request, and any other adapter
		// type yields null.
		if (IPropertySource.class.equals(clazz))
			return new ProfilerModelPropertySource<IProfilerModel>(getProfilerModel(), true);
		return null;
	}

    public IMonitorSession getMonitorSession() {
        return monitorSession;
    }

    public String getName() {
        return "DescriptorName";
    }

    public Date getStartingTime() {
        return null;
    }

    public IProfilerModel getProfilerModel() {
        return profilerModel;
    }

    public int compareTo(ISessionDescriptor o) {
        // An active session compares greater than an inactive one; for example, an active
        // descriptor compared with a finished one returns 1. Sessions with the same activity are
        // ordered by starting time, which comes from the subclass override.
        if (isActive() != o.isActive())
            return isActive() ? 1 : -1;
        return getStartingTime().compareTo(o.getStartingTime());
    }

    public INaturalObject getNaturalObject() {
        return naturalObject;
    }

    public void setNaturalObject(INaturalObject naturalObject) {
        this.naturalObject = naturalObject;
    }

    public boolean isError() {
        return sessionStatus == ESessionStatus.ERROR;
    }

    public boolean isCancelled() {
        return sessionStatus == ESessionStatus.CANCELLED;
    }

    public boolean isActive() {
        return sessionStatus == ESessionStatus.STARTED;
    }

    public String getTimeStamp() {
        // The formatted starting time is computed once and cached, so later changes to the
        // starting time do not alter it. The pattern uses hyphens between time fields and a dot
        // before milliseconds, and the result is wrapped in parentheses.
        if (timestamp == null) {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss.SSS");
            timestamp = "(" + formatter.format(getStartingTime()) + ")";
        }
        return timestamp;
    }

    public void addListener(IModelStatus modelProcessingFinished) {
        modelStatusListener.add(modelProcessingFinished);
    }

    public void removeListener(IModelStatus modelProcessingFinished) {
        modelStatusListener.remove(modelProcessingFinished);
    }
}
