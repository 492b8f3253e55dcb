package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.server.external.IListDir;

/**
 * Object utilities.
 */
public interface INdvObjectUtilities {

	/**
	 * Get list of objects in <b>objects</b>.
	 *
	 * @param objects
	 *            {@link INdvObject}
	 * @return {@link IListDir}
	 */
	IListDir getListDir(INdvObject objects);
}
