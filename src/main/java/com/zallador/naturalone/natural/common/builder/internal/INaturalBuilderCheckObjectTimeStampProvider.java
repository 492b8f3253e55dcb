package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;

/**
 * A provider for timestamp checks. Implementing class has to query one or more properties of the object or use other details to do the check.
 *
 */
public interface INaturalBuilderCheckObjectTimeStampProvider {
	
	/**
	 * Execute the check. Return true if the timestamp needs to be checked, false if not.
	 * 
	 * @param obj the object
	 * @param details details
	 * @return the status
	 */
	boolean checkObjectTimeStamp(INaturalObject obj, Object details);
	
}
