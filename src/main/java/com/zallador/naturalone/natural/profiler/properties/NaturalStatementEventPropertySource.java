/*
 * Natural statement events show exactly the rows of the data-collecting event property source,
 * since this class adds no rows of its own.
 */
package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.INaturalStatementEvent;

public class NaturalStatementEventPropertySource<E extends INaturalStatementEvent>
		extends DataCollectingEventPropertySource<E> {

	public NaturalStatementEventPropertySource(E element) {
		super(element);
	}

	public NaturalStatementEventPropertySource(E element, boolean verbose) {
		super(element, verbose);
	}

}
