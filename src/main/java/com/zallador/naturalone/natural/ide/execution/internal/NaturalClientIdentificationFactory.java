/*
 * Creates NaturalClientIdentification instances behind the IPalClientIdentification type, using
 * either the default Web I/O server identification or one the caller supplies.
 */
package com.zallador.naturalone.natural.ide.execution.internal;

import com.zallador.naturalone.natural.common.execution.internal.INaturalWebIOServerIdentification;
import com.zallador.naturalone.natural.paltransactions.external.IPalClientIdentification;

public class NaturalClientIdentificationFactory {
	
	public static IPalClientIdentification create() {
		return new NaturalClientIdentification();
	}
	
	public static IPalClientIdentification create(INaturalWebIOServerIdentification aWebIO_Server) {
		return new NaturalClientIdentification(aWebIO_Server);
	}

}
