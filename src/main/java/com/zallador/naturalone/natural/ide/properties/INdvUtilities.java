package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.server.external.ISysFile;
import com.zallador.naturalone.natural.common.server.external.ISysProd;
import com.zallador.naturalone.natural.common.server.external.ISysProf;

/**
 * Utilities.
 */
public interface INdvUtilities {

	/**
	 * @return {@link ISysProd}
	 */
	ISysProd getSysProd();

	/**
	 * @return {@link ISysProf}
	 */
	ISysProf getSysProf();

	/**
	 * @return {@link ISysFile}
	 */
	ISysFile getSysFile();
}
