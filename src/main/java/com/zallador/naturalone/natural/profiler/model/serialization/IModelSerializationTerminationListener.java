/*
 * Lets a serializer poll for cancellation and report total and completed work.
 */
package com.zallador.naturalone.natural.profiler.model.serialization;

public interface IModelSerializationTerminationListener {
	
	boolean isCanceled();

	void setWork(int work);

	void addWorked(int worked);
	
}
