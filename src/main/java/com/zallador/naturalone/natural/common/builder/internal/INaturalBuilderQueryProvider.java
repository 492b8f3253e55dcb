package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.EQueryResult;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.paltransactions.internal.PalTimeStamp;

/**
 * A provider for query activities related to objects. Implementing class has to query one or more properties of the object or use other details to do the query.
 *
 */
public interface INaturalBuilderQueryProvider {
	
	/**
	 * Execute the query. Return one of the result.
	 * 
	 * @param obj the object
	 * @param timestamp timestamp retrieved from server
	 * @return the result
	 */
	EQueryResult query(INaturalObject obj, PalTimeStamp timestamp);
	
}
