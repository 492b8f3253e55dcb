/*
 * Root container of the view tree; it redeclares addChildren so every incoming coverage event is
 * routed through it.
 */
package com.zallador.naturalone.natural.coverage.view.model;

import com.zallador.naturalone.natural.coverage.model.internal.ICoverageEvent;

import java.util.List;

public interface ICoverageObjectContainer extends ICoverageRoot {

	@Override
	public ICoverageRoot addChildren(ICoverageEvent event, List<Class<? extends ICoverageRoot>> classes);

}
