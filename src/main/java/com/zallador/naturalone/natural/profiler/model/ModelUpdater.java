package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.profiler.main.NaturalProfilerPlugin;
import com.zallador.naturalone.natural.profiler.model.internal.ESessionStatus;
import com.zallador.naturalone.natural.profiler.utilityprotocol.IEventProcessor;

/**
 * The implementation of the {IEventProcessor} interface which is used to update the data collecting model.
 * 
 */
public class ModelUpdater implements IEventProcessor {

	public boolean consolidation;
	public IEventModel datacollectModel;

	/**
	 * Creates a new Model Updater.
	 * @param datacollectModel Data collect model with information of the current session.
	 */
	public ModelUpdater(IEventModel datacollectModel) {
		this.datacollectModel = datacollectModel;
	}

	/**
	 * Adds a profiler event to the profiler model. The event is marked as consolidated according to the
	 * consolidation flag.
	 * 
	 * @param event Profiler event which was received by the Utility Protocol interface.
	 */
	public void processEvent(IBaseEvent event) {
		
		// The current flag is stamped on every event before it is added. In ProfilerModel a
		// consolidated event goes straight to consolidated storage, while any other event is
		// filtered and may be consolidated there.
		event.setConsolidated(isConsolidation());
		// The boolean result is ignored, so an event the model rejects is dropped without notice.
		datacollectModel.addEvent(event);
	}

	/**
	 * According to a changed status event the current session status will be set.
	 * @param status New session status.
	 */
	public void setStatus(ESessionStatus status) {
		
		  // Only the trace output depends on the debug switch. The status is always passed on to
		  // the model.
		  if (NaturalProfilerPlugin.DEBUG_SESSION_STATUS) {
			  NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler", "---- Session Status:: " + status); 
		  }
		  
		datacollectModel.setSessionStatus(status);
	}

	/**
	 * Sets the consolidation flag.
	 * 
	 * @param consolidation Boolean flag
	 */
	public void setConsolidation(boolean consolidation) {
		this.consolidation = consolidation;
	}

	/**
	 * The flag is read per event, so a change affects only events processed afterwards.
	 */
	public boolean isConsolidation() {
		return consolidation;
	}

	/**
	 * @see IEventProcessor#processProperty(EProfilerProperty, String)
	 */
	public void processProperty(EProfilerProperty property, String value) {
		datacollectModel.setPropertyValue(property, value);
	}

}
