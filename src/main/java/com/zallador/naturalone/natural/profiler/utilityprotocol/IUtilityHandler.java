/*
 * Operations on a utility protocol session: version and options, buffer pool and resource setup,
 * event filtering, record buffer retrieval into a buffer processor, and termination or
 * cancellation of the session and its connection.
 */
package com.zallador.naturalone.natural.profiler.utilityprotocol;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.monitor.manager.IMonitorOptions;

import java.util.Collection;

/**
 * The public interface of utility protocol handler class.
 */
public interface IUtilityHandler {

	int getInterfaceVersion();

	void setInterfaceVersion(int pInterfaceVersion);

	IMonitorOptions getOptions();

	void initBufferPool() throws UtilityProtocolException;
	
	void openResource() throws UtilityProtocolException;

	void setEventFilter(Collection<EEventType> pActiveEvents, String pToolID)
			throws UtilityProtocolException;

	void terminate() throws UtilityProtocolException;
	
	void cancel() throws UtilityProtocolException;
	
	/**
	 * Its effect is read back through isRecordRetrievalCancelled, which the retrieval and
	 * terminate runnables check to stop polling or to skip termination.
	 */
	void cancelRecordRetrieval();
	
	boolean isRecordRetrievalCancelled();

	void getRecordBuffers(IBufferProcessor bufferProcessor, int profilerPollWaitTimeSeconds) throws UtilityProtocolException;

	boolean isEndOfData();

	IPalTransactions getConnection();

}
