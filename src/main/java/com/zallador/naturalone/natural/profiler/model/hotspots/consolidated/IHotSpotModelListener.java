package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

import java.beans.PropertyChangeEvent;

/**
 * Listener interface for the {@link IHotSpotModel}.
 * 
 *
 */
public interface IHotSpotModelListener
{
	/**
	 * Event changed: <li>clear in the model. <li>add/remove of an object from model's root. <br>
	 * 
	 * @param event
	 *                an event which contains the model.
	 */
	void modelChanged(PropertyChangeEvent event);
}
